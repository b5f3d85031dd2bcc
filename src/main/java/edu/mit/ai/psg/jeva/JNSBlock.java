package edu.mit.ai.psg.jeva;

/**
 * { BlockStatement* }: each statement gets the env its predecessor returned; the block's own
 * declarations do not escape it.
 */
public class JNSBlock extends JevaNode implements IStatementNode {

    JNSBlock(int id) {
        super(id);
    }

    public IEnv eval(IEnv env) throws AbruptCompletionException {
        IEnv env1 = env;
        for (int i = 0; i < jjtGetNumChildren(); i++)
            env1 = EvalMethods.eval((IStatementNode) jjtGetChild(i), env1);
        return env;
    }

    public IEnv verifyTypes(IEnv env) throws VerifyingException {
        IEnv env1 = env;
        for (int i = 0; i < jjtGetNumChildren(); i++)
            env1 = EvalMethods.verifyTypes((IStatementNode) jjtGetChild(i), env1);
        return env;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}

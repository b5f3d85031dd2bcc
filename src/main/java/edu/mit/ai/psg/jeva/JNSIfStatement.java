/*
 * Evaluates and type-checks an if statement whose child 0 is the condition, child 1 the
 * then-branch and an optional child 2 the else-branch, and supplies verifyCondition and test,
 * which the loop nodes reuse for their own conditions. verifyTypes must accept the condition as
 * boolean before test runs, because test casts the value straight to Boolean.
 */
package edu.mit.ai.psg.jeva;

/**
 * if (cond) statement [else statement]. Also holds the condition helpers the loops share.
 */
public class JNSIfStatement extends JevaNode implements IStatementNode {

    JNSIfStatement(int id) {
        super(id);
    }

    static void verifyCondition(IJevaNode cond, IEnv env) throws VerifyingException {
        if (EvalMethods.getType((IExpressionNode) cond, env) != TypeMethods.booleanIClass)
            throw new IllegalTypeException(cond, env, "A condition must be boolean");
    }

    static boolean test(IJevaNode cond, IEnv env) throws ThrowException {
        return ((Boolean) EvalMethods.eval((IExpressionNode) cond, env)).booleanValue();
    }

    /**
     * Returns the incoming env rather than any env a branch produced, so a declaration inside
     * either branch stays out of scope after the if.
     */
    public IEnv eval(IEnv env) throws AbruptCompletionException {
        if (test(jnGetChild(0), env))
            EvalMethods.eval((IStatementNode) jjtGetChild(1), env);
        else if (jjtGetNumChildren() > 2)
            EvalMethods.eval((IStatementNode) jjtGetChild(2), env);
        return env;
    }

    public IEnv verifyTypes(IEnv env) throws VerifyingException {
        verifyCondition(jnGetChild(0), env);
        for (int i = 1; i < jjtGetNumChildren(); i++)
            EvalMethods.verifyTypes((IStatementNode) jjtGetChild(i), env);
        return env;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}

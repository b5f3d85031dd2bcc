package edu.mit.ai.psg.jeva;

/**
 * break [IDENT];
 */
public class JNSBreakStatement extends JevaNode implements IStatementNode, JevaParserConstants {

    JNSBreakStatement(int id) {
        super(id);
    }

    /** The label, or null. */
    public String getLabel() {
        Token t = getBeginToken().next;
        return (t.kind == IDENTIFIER) ? t.image : null;
    }

    public IEnv eval(IEnv env) throws BreakException {
        throw new BreakException(getLabel());
    }

    public IEnv verifyTypes(IEnv env) throws VerifyingException {
        verifyTarget(this, getLabel(), false, env);
        return env;
    }

    /**
     * A labelled break or continue needs its label in env; an unlabelled one an enclosing loop
     * (or switch, for a break) in the same body.
     */
    static void verifyTarget(IJevaNode node, String label, boolean isContinue, IEnv env)
        throws VerifyingException
    {
        if (label != null) {
            if (env.lookupLabel(label, isContinue) == null)
                throw new IllegalNameException(node, env, "No " + (isContinue ? "loop" : "statement") + " labelled " + label);
            return;
        }
        for (IJevaNode p = node.jnGetParent(); p instanceof IStatementNode; p = p.jnGetParent())
            if (JNSLabeledStatement.isLoop(p) || (!isContinue && p instanceof JNSSwitchStatement))
                return;
        throw new IllegalConstructException(node, env, (isContinue ? "continue" : "break") + " outside "
                                            + (isContinue ? "a loop" : "a switch or loop"));
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}

package edu.mit.ai.psg.jeva;

/**
 * IDENT : statement. It ends a break with its label; a continue with its label is ended by the
 * loop it labels (see continues).
 */
public class JNSLabeledStatement extends JevaNode implements IStatementNode {

    JNSLabeledStatement(int id) {
        super(id);
    }

    public String getLabel() {
        return getBeginToken().image;
    }

    public IStatementNode getStatement() {
        return (IStatementNode) jjtGetChild(0);
    }

    /** True if e continues loop: it has no label or the label of the statement around the loop. */
    static boolean continues(IJevaNode loop, ContinueException e) {
        IJevaNode p = loop.jnGetParent();
        return e.getLabel() == null
            || (p instanceof JNSLabeledStatement && e.getLabel().equals(((JNSLabeledStatement) p).getLabel()));
    }

    static boolean isLoop(IJevaNode n) {
        return n instanceof JNSWhileStatement || n instanceof JNSDoStatement || n instanceof JNSForStatement;
    }

    public IEnv eval(IEnv env) throws AbruptCompletionException {
        try {
            EvalMethods.eval(getStatement(), env);
        } catch (BreakException e) {
            if (!getLabel().equals(e.getLabel()))
                throw e;
        }
        return env;
    }

    public IEnv verifyTypes(IEnv env) throws VerifyingException {
        EvalMethods.verifyTypes(getStatement(), new EnvLabel(env));
        return env;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }

    /** The frame that makes the label visible while the statement is checked. */
    class EnvLabel extends EnvBase {
        EnvLabel(IEnv next) {
            super(next);
        }

        public IStatementNode lookupLabel(String label, boolean isContinue) {
            if (!label.equals(getLabel()))
                return super.lookupLabel(label, isContinue);
            // a continue needs a labelled loop
            return (!isContinue || isLoop(getStatement())) ? JNSLabeledStatement.this : null;
        }
    }
}

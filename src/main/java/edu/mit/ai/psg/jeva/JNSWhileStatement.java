/*
 * Loops while the shared condition test holds, re-testing after every run of the body. A continue
 * with no label or with this loop's label only moves on to the next test; any other continue
 * propagates. An unlabelled break ends the loop, and a labelled break is left for the enclosing
 * JNSLabeledStatement.
 */
package edu.mit.ai.psg.jeva;

/**
 * while (cond) body.
 */
public class JNSWhileStatement extends JevaNode implements IStatementNode {

    JNSWhileStatement(int id) {
        super(id);
    }

    public IEnv eval(IEnv env) throws AbruptCompletionException {
        try {
            while (JNSIfStatement.test(jnGetChild(0), env)) {
                try {
                    EvalMethods.eval((IStatementNode) jjtGetChild(1), env);
                } catch (ContinueException e) {
                    if (!JNSLabeledStatement.continues(this, e))
                        throw e;
                }
            }
        } catch (BreakException e) {
            if (e.getLabel() != null)
                throw e;
        }
        return env;
    }

    public IEnv verifyTypes(IEnv env) throws VerifyingException {
        JNSIfStatement.verifyCondition(jnGetChild(0), env);
        EvalMethods.verifyTypes((IStatementNode) jjtGetChild(1), env);
        return env;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}

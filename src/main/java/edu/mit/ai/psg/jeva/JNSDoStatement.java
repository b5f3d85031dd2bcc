/*
 * Runs a do-while loop: the body (child 0) runs once before the condition (child 1) is first
 * tested. A ContinueException aimed at this loop ends the current pass and goes on to the test. An
 * unlabelled break ends the loop. Labelled breaks and other continues pass up to enclosing
 * statements.
 */
package edu.mit.ai.psg.jeva;

/**
 * do body while (cond);
 */
public class JNSDoStatement extends JevaNode implements IStatementNode {

    JNSDoStatement(int id) {
        super(id);
    }

    public IEnv eval(IEnv env) throws AbruptCompletionException {
        try {
            do {
                try {
                    EvalMethods.eval((IStatementNode) jjtGetChild(0), env);
                } catch (ContinueException e) {
                    if (!JNSLabeledStatement.continues(this, e))
                        throw e;
                }
            } while (JNSIfStatement.test(jnGetChild(1), env));
        } catch (BreakException e) {
            if (e.getLabel() != null)
                throw e;
        }
        return env;
    }

    public IEnv verifyTypes(IEnv env) throws VerifyingException {
        EvalMethods.verifyTypes((IStatementNode) jjtGetChild(0), env);
        JNSIfStatement.verifyCondition(jnGetChild(1), env);
        return env;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}

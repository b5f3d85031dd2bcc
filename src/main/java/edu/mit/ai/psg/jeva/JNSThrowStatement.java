/*
 * Raises the value of its expression as an interpreted exception by wrapping it in a
 * ThrowException. verifyTypes admits only expressions assignable to Throwable, which the cast in
 * eval relies on.
 */
package edu.mit.ai.psg.jeva;

/**
 * throw expr; (a null value throws a NullPointerException)
 */
public class JNSThrowStatement extends JevaNode implements IStatementNode {

    JNSThrowStatement(int id) {
        super(id);
    }

    public IExpressionNode getExpression() {
        return (IExpressionNode) jjtGetChild(0);
    }

    public IEnv eval(IEnv env) throws ThrowException {
        Throwable t = (Throwable) EvalMethods.eval(getExpression(), env);
        // Throwing null throws a NullPointerException instead, as Java does.
        throw new ThrowException((t == null) ? new NullPointerException() : t);
    }

    public IEnv verifyTypes(IEnv env) throws VerifyingException {
        if (!TypeMethods.isAssignable(TypeMethods.ThrowableIClass, getExpression(), env))
            throw new IllegalTypeException(getExpression(), env, "Only a Throwable can be thrown");
        return env;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}

/*
 * Runs a block while holding the Java monitor of child 0's value, and reports entry and exit to
 * EvalMethods.enteredBody and exittingBody. The exit call receives the abrupt completion, or null
 * on normal completion, and runs while the lock is still held.
 */
package edu.mit.ai.psg.jeva;

/**
 * synchronized (expr) block: the block runs holding the lock of expr's value.
 */
public class JNSSynchronizedStatement extends JevaNode implements IStatementNode {

    JNSSynchronizedStatement(int id) {
        super(id);
    }

    public IEnv eval(IEnv env) throws AbruptCompletionException {
        Object lock = EvalMethods.eval((IExpressionNode) jjtGetChild(0), env);
        // A null lock is raised as a NullPointerException inside the interpreted program, not
        // thrown to the interpreter itself.
        if (lock == null)
            throw new ThrowException(new NullPointerException());
        synchronized (lock) {
            EvalMethods.enteredBody(this, lock, env);
            try {
                EvalMethods.eval((IStatementNode) jjtGetChild(1), env);
            } catch (AbruptCompletionException e) {
                EvalMethods.exittingBody(this, lock, env, e);
                throw e;
            }
            EvalMethods.exittingBody(this, lock, env, null);
        }
        return env;
    }

    public IEnv verifyTypes(IEnv env) throws VerifyingException {
        if (!TypeMethods.isReferenceType(EvalMethods.getType((IExpressionNode) jjtGetChild(0), env)))
            throw new IllegalTypeException(jnGetChild(0), env, "Can only synchronize on an object");
        EvalMethods.verifyTypes((IStatementNode) jjtGetChild(1), env);
        return env;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}

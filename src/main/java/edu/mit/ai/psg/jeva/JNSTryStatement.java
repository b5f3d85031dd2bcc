/*
 * Runs try, catch and finally with the children laid out as the try block, then one parameter and
 * one block per catch, then an optional finally block. The child count is therefore odd without
 * finally and even with it, which hasFinally and catchesEnd rely on. Only ThrowException is
 * matched against catches; break, continue and return pass through, and the finally block still
 * runs.
 */
package edu.mit.ai.psg.jeva;

/**
 * try block (catch (FormalParameter) block)* [finally block]. A catch takes a thrown exception
 * whose class is assignable to its parameter's; the finally block always runs, and its own abrupt
 * completion replaces a pending one.
 */
public class JNSTryStatement extends JevaNode implements IStatementNode {

    JNSTryStatement(int id) {
        super(id);
    }

    boolean hasFinally() {
        return jjtGetNumChildren() % 2 == 0;
    }

    /** Index after the last catch block. */
    int catchesEnd() {
        return hasFinally() ? jjtGetNumChildren() - 1 : jjtGetNumChildren();
    }

    public IEnv eval(IEnv env) throws AbruptCompletionException {
        try {
            EvalMethods.eval((IStatementNode) jjtGetChild(0), env);
        } catch (ThrowException e) {
            IClass thrown = TypeMethods.getIClass(e.getThrown());
            // Catches are tried in source order, and the first whose parameter type accepts the
            // thrown class wins; its block runs with the parameter bound to the thrown object.
            for (int i = 1; i < catchesEnd(); i += 2) {
                JNFormalParameter p = (JNFormalParameter) jjtGetChild(i);
                if (p.getParameterType().isAssignableFrom(thrown)) {
                    EvalMethods.eval((IStatementNode) jjtGetChild(i + 1), p.bindParameter(e.getThrown(), env));
                    return env;
                }
            }
            // No catch matched, so the exception propagates after the finally block runs.
            throw e;
        } finally {
            if (hasFinally())
                EvalMethods.eval((IStatementNode) jjtGetChild(jjtGetNumChildren() - 1), env);
        }
        return env;
    }

    public IEnv verifyTypes(IEnv env) throws VerifyingException {
        EvalMethods.verifyTypes((IStatementNode) jjtGetChild(0), env);
        for (int i = 1; i < catchesEnd(); i += 2) {
            JNFormalParameter p = (JNFormalParameter) jjtGetChild(i);
            // Each catch block is checked in env extended by its parameter, while the finally
            // block gets the plain env.
            IEnv env1 = p.verifyTypes(env);
            if (!TypeMethods.ThrowableIClass.isAssignableFrom(p.getParameterType()))
                throw new IllegalTypeException(p, env, "A catch parameter must be Throwable");
            EvalMethods.verifyTypes((IStatementNode) jjtGetChild(i + 1), env1);
        }
        if (hasFinally())
            EvalMethods.verifyTypes((IStatementNode) jjtGetChild(jjtGetNumChildren() - 1), env);
        return env;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}

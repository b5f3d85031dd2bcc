/*
 * Runs a for loop whose init, cond and update are set by findParts during verifyTypes, so
 * verification must come before eval. The init's returned env is shared by the condition, body and
 * update. The outer env is returned, so the init's locals stay in the loop. A continue for this
 * loop skips to the update, and an unlabelled break ends the loop.
 */
package edu.mit.ai.psg.jeva;

/**
 * for ([init]; [cond]; [update]) body. Which parts are present is read from the tokens; locals
 * of the init are seen only by the loop.
 */
public class JNSForStatement extends JevaNode implements IStatementNode, JevaParserConstants {

    IJevaNode init, cond, update;

    JNSForStatement(int id) {
        super(id);
    }

    void findParts() {
        // Skips "for" and "("; an init is present when the next token is not a semicolon.
        Token semi1 = getBeginToken().next.next, semi2;
        boolean hasInit = semi1.kind != SEMICOLON;
        while (semi1.kind != SEMICOLON)
            semi1 = semi1.next;
        for (semi2 = semi1.next; semi2.kind != SEMICOLON; semi2 = semi2.next)
            ;
        int i = 0;
        // For example, "for (; i < n; ) body" has children cond and body, so cond is child 0 while
        // init and update stay null.
        init = hasInit ? jnGetChild(i++) : null;
        cond = (semi1.next.kind != SEMICOLON) ? jnGetChild(i++) : null;
        update = (semi2.next.kind != RPAREN) ? jnGetChild(i++) : null;
    }

    IStatementNode getBody() {
        return (IStatementNode) jjtGetChild(jjtGetNumChildren() - 1);
    }

    public IEnv eval(IEnv env) throws AbruptCompletionException {
        IEnv env1 = (init == null) ? env : EvalMethods.eval((IStatementNode) init, env);
        try {
            // With no condition, the loop runs until a break or another abrupt completion.
            while (cond == null || JNSIfStatement.test(cond, env1)) {
                try {
                    EvalMethods.eval(getBody(), env1);
                } catch (ContinueException e) {
                    if (!JNSLabeledStatement.continues(this, e))
                        throw e;
                }
                if (update != null)
                    EvalMethods.eval((IStatementNode) update, env1);
            }
        } catch (BreakException e) {
            if (e.getLabel() != null)
                throw e;
        }
        return env;
    }

    public IEnv verifyTypes(IEnv env) throws VerifyingException {
        findParts();
        IEnv env1 = (init == null) ? env : EvalMethods.verifyTypes((IStatementNode) init, env);
        if (cond != null)
            JNSIfStatement.verifyCondition(cond, env1);
        if (update != null)
            EvalMethods.verifyTypes((IStatementNode) update, env1);
        EvalMethods.verifyTypes(getBody(), env1);
        return env;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}

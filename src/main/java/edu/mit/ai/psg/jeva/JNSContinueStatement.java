/*
 * Handles continue with an optional label. getLabel reads the identifier after the keyword.
 * verifyTypes uses break's target check with isContinue true, so only a loop qualifies. eval
 * throws ContinueException for a loop to catch.
 */
package edu.mit.ai.psg.jeva;

/**
 * continue [IDENT];
 */
public class JNSContinueStatement extends JevaNode implements IStatementNode, JevaParserConstants {

    JNSContinueStatement(int id) {
        super(id);
    }

    /** The label, or null. */
    public String getLabel() {
        Token t = getBeginToken().next;
        return (t.kind == IDENTIFIER) ? t.image : null;
    }

    public IEnv eval(IEnv env) throws ContinueException {
        throw new ContinueException(getLabel());
    }

    public IEnv verifyTypes(IEnv env) throws VerifyingException {
        JNSBreakStatement.verifyTarget(this, getLabel(), true, env);
        return env;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}

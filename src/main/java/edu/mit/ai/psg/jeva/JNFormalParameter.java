package edu.mit.ai.psg.jeva;

/**
 * [final] Type IDENT ([ ])*, a parameter of a method, constructor or catch clause.
 */
public class JNFormalParameter extends JevaNode implements JevaParserConstants {

    IClass myType;

    JNFormalParameter(int id) {
        super(id);
    }

    JNType getTypeNode() {
        return (JNType) jjtGetChild(0);
    }

    public boolean isFinal() {
        return getBeginToken().kind == FINAL;
    }

    public String getParameterName() {
        return getTypeNode().getEndToken().image;
    }

    /** The type as computed by the last getParameterType(env) or verifyTypes. */
    public IClass getParameterType() {
        return myType;
    }

    public IClass getParameterType(IEnv env) throws VerifyingException {
        IClass type = getTypeNode().toType(env);
        int dims = 0;
        for (Token t = getTypeNode().getEndToken(); t != getEndToken(); t = t.next)
            if (t.kind == LBRACKET)
                dims++;
        return myType = (dims == 0) ? type : JNType.makeArrayType(type, dims);
    }

    public IEnv bindParameter(Object value, IEnv env) {
        EnvLocalStore store = new EnvLocalStore(isFinal(), false, myType, getParameterName(), env);
        store.initializeValue(value);
        return store;
    }

    /** Binds a store with no value; the name must not be a local already. */
    public IEnv verifyTypes(IEnv env) throws VerifyingException {
        IClass type = getParameterType(env);
        if (env.lookupLocal(getParameterName()) != null)
            throw new IllegalNameException(this, env, "A local variable " + getParameterName() + " has already been declared.");
        return new EnvLocalStore(isFinal(), false, type, getParameterName(), env);
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}

package edu.mit.ai.psg.jeva;

import java.lang.reflect.Array;
import java.lang.reflect.Modifier;

/**
 * IDENT ([ ])* [= initializer], in a field or local variable declaration. The type, finality and
 * constancy are fixed when it is checked (computeField for a field, verifyTypes for a local) and
 * remembered; a constant's value is computed then too, so it can be read with no env.
 */
public class JNSVariableDeclarator extends JevaNode implements JevaParserConstants {

    IClass myType;
    boolean isFinal, isConstant;
    Object myConstantValue;

    JNSVariableDeclarator(int id) {
        super(id);
    }

    public String getName() {
        return getBeginToken().image;
    }

    /** The initializer (an expression or a JNEArrayInitializer), or null. */
    public IJevaNode getInitializer() {
        return (jjtGetNumChildren() == 0) ? null : jnGetChild(0);
    }

    public boolean isConstant() {
        return isConstant;
    }

    /** baseType with the [] written after the name. */
    IClass computeType(IClass baseType) {
        int dims = 0;
        for (Token t = getBeginToken().next; t != getEndToken() && t.kind != ASSIGN; t = t.next)
            if (t.kind == LBRACKET)
                dims++;
        return (dims == 0) ? baseType : JNType.makeArrayType(baseType, dims);
    }

    /**
     * A final primitive or String variable initialized by a constant expression is a constant;
     * its value is computed now.
     */
    void computeConstant(int modifiers, IEnv env) throws VerifyingException {
        IJevaNode init = getInitializer();
        isFinal = Modifier.isFinal(modifiers);
        myConstantValue = null;
        isConstant = isFinal && init instanceof IExpressionNode
            && (myType.isPrimitive() || myType.equals(TypeMethods.StringIClass))
            && EvalMethods.isConstant((IExpressionNode) init, env);
        if (isConstant) {
            try {
                myConstantValue = evalInitializer(env);
            } catch (ThrowException e) {
                throw new VerifyingError((IExpressionNode) init, env, e);
            }
        }
    }

    public InterpretedField computeField(int modifiers, IClass baseType, IEnv env)
        throws VerifyingException
    {
        myType = computeType(baseType);
        computeConstant(modifiers, env);
        return new InterpretedField(modifiers, myType, getName(), this);
    }

    /**
     * Checks the initializer against the type. A field's type was fixed by computeField and env
     * is returned; a local must have a new name, and env comes back extended by its store (holding
     * its value when it is a constant).
     */
    public IEnv verifyTypes(boolean isField, int modifiers, IClass baseType, IEnv env)
        throws VerifyingException
    {
        IJevaNode init = getInitializer();
        if (!isField)
            myType = computeType(baseType);
        if (init instanceof JNEArrayInitializer) {
            if (!myType.isArray())
                throw new IllegalTypeException(init, env, "An array initializer needs an array type, not "
                                               + TypeMethods.toSourceString(myType));
            ((JNEArrayInitializer) init).verifyTypes(myType, env);
        } else if (init != null && !TypeMethods.isAssignable(myType, (IExpressionNode) init, env)) {
            IClass t = EvalMethods.getType((IExpressionNode) init, env);
            throw new IllegalTypeException(init, env, "Cannot assign "
                + (t == null ? "null" : TypeMethods.toSourceString(t)) + " to " + TypeMethods.toSourceString(myType));
        }
        if (isField)
            return env;
        if (env.lookupLocal(getName()) != null)
            throw new IllegalNameException(this, env, "A local variable " + getName() + " has already been declared.");
        computeConstant(modifiers, env);
        // A blank final local takes its value by a later assignment; a final one with an
        // initializer takes no assignment.
        EnvLocalStore store = new EnvLocalStore(isFinal && init != null, isConstant, myType, getName(), env);
        store.initializeValue(myConstantValue);
        return store;
    }

    /** The initial value, converted to the type; the type's default value with no initializer. */
    public Object evalInitializer(IEnv env) throws ThrowException {
        IJevaNode init = getInitializer();
        if (myConstantValue != null)
            return myConstantValue;
        if (init == null)
            return myType.isPrimitive()
                ? Array.get(Array.newInstance(((WrappedClass) myType).unwrapClass(), 1), 0)
                : null;
        if (init instanceof JNEArrayInitializer)
            return ((JNEArrayInitializer) init).evalArray(myType, env);
        Object value = EvalMethods.eval((IExpressionNode) init, env);
        return myType.isPrimitive() ? PrimitiveOperations.castPrimitive(myType, value) : value;
    }

    /** The local's store in env, after verifyTypes, with no value yet. */
    EnvLocalStore bindLocal(IEnv env) {
        return new EnvLocalStore(isFinal, isConstant, myType, getName(), env);
    }

    /** Binds the local in env, after verifyTypes. */
    public IEnv evalLocal(IEnv env) throws ThrowException {
        EnvLocalStore store = bindLocal(env);
        store.initializeValue(evalInitializer(env));
        return store;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}

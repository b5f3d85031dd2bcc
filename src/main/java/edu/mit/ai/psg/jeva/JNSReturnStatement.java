/*
 * Ends a method body by throwing a ReturnException that carries the returned value, or null for a
 * bare return. verifyTypes must run first, because it looks up the enclosing return type and
 * stores it in myReturnType, which eval then uses to convert a primitive value.
 */
package edu.mit.ai.psg.jeva;

/**
 * return [expr]; The value is converted to the method's return type.
 */
public class JNSReturnStatement extends JevaNode implements IStatementNode {

    IClass myReturnType;

    JNSReturnStatement(int id) {
        super(id);
    }

    public IExpressionNode getExpression() {
        return (jjtGetNumChildren() == 0) ? null : (IExpressionNode) jjtGetChild(0);
    }

    public IEnv eval(IEnv env) throws AbruptCompletionException {
        IExpressionNode e = getExpression();
        Object value = (e == null) ? null : EvalMethods.eval(e, env);
        // Converts the value to the declared primitive type, so returning the Integer 5 from a
        // method declared long yields a Long 5.
        if (value != null && myReturnType.isPrimitive())
            value = PrimitiveOperations.castPrimitive(myReturnType, value);
        throw new ReturnException(value);
    }

    public IEnv verifyTypes(IEnv env) throws VerifyingException {
        IExpressionNode e = getExpression();
        myReturnType = env.lookupReturnType();
        if (myReturnType == null)
            throw new IllegalConstructException(this, env, "return outside a method or constructor");
        // A bare return is allowed only when the return type is void, and a value only when it is
        // not.
        if (e == null ? myReturnType != TypeMethods.voidIClass : myReturnType == TypeMethods.voidIClass)
            throw new IllegalTypeException(this, env, (e == null) ? "Missing return value" : "Cannot return a value here");
        if (e != null && !TypeMethods.isAssignable(myReturnType, e, env))
            throw new IllegalTypeException(e, env, "Cannot return this as " + TypeMethods.toSourceString(myReturnType));
        return env;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}

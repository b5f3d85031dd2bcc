/*
 * Implements postfix ++ and -- on a variable or field. computeType checks that the operand may be
 * assigned and is numeric, and keeps its type. eval reads the store and works out the stepped
 * value. It reports the store and old value to preApply before writing, then returns the old
 * value.
 */
package edu.mit.ai.psg.jeva;

/** v++ or v--: stores the next value and yields the old one. */
public class JNEPostfixExpression extends ExpressionNode implements JevaParserConstants {
    static final Integer one = Integer.valueOf(1);

    JNEPostfixExpression(int id) { super(id); }

    public IExpressionStoreNode getStoreNode() {
	return (IExpressionStoreNode) jjtGetChild(0);
    }

    public boolean computeIsConstant(IEnv env) {
	return false;
    }

    public IClass computeType(IEnv env) throws VerifyingException {
	IClass type = EvalMethods.getType(getStoreNode(), env);
	JNEAssignmentExpression.checkStore(getStoreNode(), this, env);
	if (TypeMethods.isNumericType(type))
	    return type;
	throw new IllegalTypeException(this, env, "Postfix " + getStoreNode().getEndToken().image
				       + " requires numeric argument");
    }

    public Object eval(IEnv env) throws ThrowException {
	IStore store = EvalMethods.evalToStore(getStoreNode(), env);
	Object old = store.getValue();
	// The end token tells ++ from --. The result is cast back to the node's type, which is the
	// operand's type from computeType, so the store keeps its variable's type.
	Object val = PrimitiveOperations.castPrimitive(getType(),
	    (getStoreNode().getEndToken().kind == INCR)
	    ? PrimitiveOperations.add(old, one) : PrimitiveOperations.subtract(old, one));
	EvalMethods.preApply(this, env, new Object[] { store, old });
	store.setValue(val);
	return old;
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

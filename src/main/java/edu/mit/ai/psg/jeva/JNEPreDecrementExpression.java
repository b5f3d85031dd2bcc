/*
 * Prefix decrement node. computeType checks that the operand is a storable location of numeric
 * type. eval reads that store, subtracts one, narrows the result back to the operand's type,
 * writes it and returns the new value.
 */
package edu.mit.ai.psg.jeva;

public class JNEPreDecrementExpression extends ExpressionNode {
	
	static final Integer one = new Integer(1);

	JNEPreDecrementExpression(int id) {
		super(id);
	}

	public IExpressionStoreNode
	getStoreNode() {
		return (IExpressionStoreNode) jjtGetChild(0);
	}

	public boolean
	computeIsConstant(IEnv env) {
		// Never constant, because evaluation writes to a variable.
		return false;
	}

	public IClass
	computeType(IEnv env) throws VerifyingException {
		IClass type = EvalMethods.getType(getStoreNode(), env);
		JNEAssignmentExpression.checkStore(getStoreNode(), this, env);
		if (TypeMethods.isNumericType(type))
			return type;

		throw new IllegalTypeException(
			this,
			env,
			"-- Prefix requires numeric argument");
	}

	public Object eval(IEnv env) throws ThrowException {
		IExpressionStoreNode n = getStoreNode();
		IClass t;
		try {
			// eval may only throw ThrowException, so a VerifyingException is wrapped in
			// EvaluatingError.
			t = EvalMethods.getType(n, env);
		} catch (VerifyingException e) {
			throw new EvaluatingError(this, env, e);
		}
		IStore store = EvalMethods.evalToStore(n, env);
		// The cast returns the difference to the operand's own type, for example back to byte for
		// a byte variable.
		Object val =
			PrimitiveOperations.castPrimitive(
				t,
				PrimitiveOperations.subtract(store.getValue(), one));
		// preApply receives the store and its old value before the write happens.
		EvalMethods.preApply(this, env, new Object[] { store, store.getValue() });
		store.setValue(val);
		return val;
	}

	public Object
	jjtAccept(IJevaVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}

/*
 * Evaluates a prefix increment. Checking requires an operand that can be stored to and is numeric.
 * Evaluation reads the store, adds one, narrows the sum to the operand's type, passes the store
 * and old value to EvalMethods.preApply, then writes and returns the new value.
 */
package edu.mit.ai.psg.jeva;

public class JNEPreIncrementExpression extends ExpressionNode {

	static final Integer one = new Integer(1);

	JNEPreIncrementExpression(int id) {
		super(id);
	}

	public IExpressionStoreNode
	getStoreNode() {
		return (IExpressionStoreNode) jjtGetChild(0);
	}

	public boolean
	computeIsConstant(IEnv env) {
		// Never constant, since evaluating it writes to its operand.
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
			"++ Prefix requires numeric argument");
	}

	public Object eval(IEnv env) throws ThrowException {
		IStore store = EvalMethods.evalToStore(getStoreNode(), env);
		Object old = store.getValue();
		// The sum is cast back to the operand's own type; the new value is returned.
		Object val =
			PrimitiveOperations.castPrimitive(
				getType(),
				PrimitiveOperations.add(old, one));
		// Called before setValue, so the store still holds the old value at this point.
		EvalMethods.preApply(this, env, new Object[] { store, old });
		store.setValue(val);
		return val;
	}

	public Object
	jjtAccept(IJevaVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}

package edu.mit.ai.psg.jeva;

/**
 * One level of binary operators: operands are the children, operator i sits between child i-1
 * and child i, and they combine left to right.
 */
public abstract class LeftAssociativeOperatorExpression extends ExpressionNode {
    public LeftAssociativeOperatorExpression(int id) {
	super(id);
    }

    public abstract Object binaryCombine(Token op, Object l, Object r) throws ThrowException;

    public abstract IClass binaryCombineTypes(Token op, IClass l, IClass r);

    /** The operator before operand i (i >= 1). */
    public Token getOperator(int i) {
	return jnGetChild(i - 1).getEndToken();
    }

    public IClass computeType(IEnv env) throws VerifyingException {
	IClass type = EvalMethods.getType(getOperand(0), env);
	for (int i = 1; i < jjtGetNumChildren(); i++) {
	    IClass right = EvalMethods.getType(getOperand(i), env);
	    try {
		type = binaryCombineTypes(getOperator(i), type, right);
	    } catch (IllegalArgumentException e) {
		throw new IllegalTypeException(this, env, e.getMessage());
	    } catch (NullPointerException e) { // a null operand where a primitive is needed
		throw new IllegalTypeException(this, env, "null operand of " + getOperator(i).image);
	    }
	}
	return type;
    }

    public boolean computeIsConstant(IEnv env) throws VerifyingException {
	return areOperandsConstant(env);
    }

    public Object eval(IEnv env) throws ThrowException {
	Object value = EvalMethods.eval(getOperand(0), env);
	for (int i = 1; i < jjtGetNumChildren(); i++)
	    value = binaryCombine(getOperator(i), value, EvalMethods.eval(getOperand(i), env));
	return value;
    }
}

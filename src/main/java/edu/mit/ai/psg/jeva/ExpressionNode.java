package edu.mit.ai.psg.jeva;

/**
 * An expression node. getType(env) computes the type once and keeps it, so getType() answers
 * after checking; a null type is the null literal's, hence the flag.
 */
public abstract class ExpressionNode extends JevaNode implements IExpressionNode {
    IClass myType;
    boolean isTypeComputed = false;

    public ExpressionNode(int id) {
	super(id);
    }

    public IClass getType() {
	return myType;
    }

    public IClass getType(IEnv env) throws VerifyingException {
	if (!isTypeComputed) {
	    myType = computeType(env);
	    isTypeComputed = true;
	}
	return myType;
    }

    public boolean isConstant(IEnv env) throws VerifyingException {
	getType(env);
	return computeIsConstant(env);
    }

    public abstract IClass computeType(IEnv env) throws VerifyingException;

    public abstract boolean computeIsConstant(IEnv env) throws VerifyingException;

    public abstract Object eval(IEnv env) throws ThrowException;

    /** Child i as an expression. */
    IExpressionNode getOperand(int i) {
	return (IExpressionNode) jjtGetChild(i);
    }

    /** True iff every child is a constant expression. */
    boolean areOperandsConstant(IEnv env) throws VerifyingException {
	for (int i = 0; i < jjtGetNumChildren(); i++)
	    if (!EvalMethods.isConstant(getOperand(i), env))
		return false;
	return true;
    }
}

/*
 * Type-checks and evaluates a flat chain of && operands: every operand must be boolean, and eval
 * returns FALSE at the first false operand without evaluating the rest, else TRUE.
 */
package edu.mit.ai.psg.jeva;

/** && over boolean operands, left to right, stopping at the first false. */
public class JNEConditionalAndExpression extends ExpressionNode {
    JNEConditionalAndExpression(int id) { super(id); }

    public IClass computeType(IEnv env) throws VerifyingException {
	for (int i = 0; i < jjtGetNumChildren(); i++)
	    if (EvalMethods.getType(getOperand(i), env) != TypeMethods.booleanIClass)
		throw new IllegalTypeException(this, env, "&& needs boolean operands");
	return TypeMethods.booleanIClass;
    }

    public boolean computeIsConstant(IEnv env) throws VerifyingException {
	return areOperandsConstant(env);
    }

    public Object eval(IEnv env) throws ThrowException {
	// All operands of a && b && c are children of this one node, so short-circuiting covers the
	// whole chain.
	for (int i = 0; i < jjtGetNumChildren(); i++)
	    if (!((Boolean) EvalMethods.eval(getOperand(i), env)).booleanValue())
		return Boolean.FALSE;
	return Boolean.TRUE;
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

/*
 * Parenthesized expression node with no behavior of its own. Its constness, type and value all
 * come from the single inner expression through EvalMethods.
 */
package edu.mit.ai.psg.jeva;

public class JNEParenthesizedExpression extends ExpressionNode {
	
	JNEParenthesizedExpression(int id) {
		super(id);
	}

	public IExpressionNode
	getExpression() {
		// Expects the parser to have attached the inner expression as child 0.
		return (IExpressionNode) jjtGetChild(0);
	}

	public boolean
	computeIsConstant(IEnv env) throws VerifyingException {
		return EvalMethods.isConstant(getExpression(), env);
	}

	public IClass
	computeType(IEnv env) throws VerifyingException {
		return EvalMethods.getType(getExpression(), env);
	}

	public Object
	eval(IEnv env) throws ThrowException {
		return EvalMethods.eval(getExpression(), env);
	}

	public Object
	jjtAccept(IJevaVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}

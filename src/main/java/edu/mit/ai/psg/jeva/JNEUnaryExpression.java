/*
 * Types and evaluates a unary operator taken from the node's first token. computeType allows !
 * only on boolean, ~ only on integral types, and + or - on numeric types. For ! it returns the
 * operand's own type; for the others it returns the unary-promoted type. eval applies negate,
 * complement or not, and treats + as a cast to the promoted type.
 */
package edu.mit.ai.psg.jeva;

/** + - ~ ! applied to one operand; the operator is the begin token. */
public class JNEUnaryExpression extends ExpressionNode implements JevaParserConstants {
    JNEUnaryExpression(int id) { super(id); }

    public IClass computeType(IEnv env) throws VerifyingException {
	IClass t = EvalMethods.getType(getOperand(0), env);
	int op = getBeginToken().kind;
	// A null type fails every case, including the boolean test for !.
	if (op == BANG ? t == TypeMethods.booleanIClass
	    : t != null && (op == TILDE ? TypeMethods.isIntegralType(t) : TypeMethods.isNumericType(t)))
	    return (op == BANG) ? t : TypeMethods.unaryPromoteType(t);
	throw new IllegalTypeException(this, env, "Bad operand type for unary " + getBeginToken().image
				       + ": " + (t == null ? "null" : TypeMethods.toSourceString(t)));
    }

    public boolean computeIsConstant(IEnv env) throws VerifyingException {
	return areOperandsConstant(env);
    }

    public Object eval(IEnv env) throws ThrowException {
	Object v = EvalMethods.eval(getOperand(0), env);
	switch (getBeginToken().kind) {
	case MINUS: return PrimitiveOperations.negate(v);
	case TILDE: return PrimitiveOperations.complement(v);
	case BANG: return PrimitiveOperations.not(v);
	// Unary plus does no arithmetic, only the promotion, so a char operand comes back as an int.
	default: return PrimitiveOperations.castPrimitive(getType(), v);
	}
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

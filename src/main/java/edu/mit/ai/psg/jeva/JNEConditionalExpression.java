/*
 * Types and evaluates c ? a : b. computeType requires a boolean condition and derives the result
 * type from the two branch types; eval evaluates the condition, then only the chosen branch, and
 * converts that value to the derived type.
 */
package edu.mit.ai.psg.jeva;

/** c ? a : b, typed by Java 1.1's rules for the conditional operator. */
public class JNEConditionalExpression extends ExpressionNode {
    JNEConditionalExpression(int id) { super(id); }

    public IClass computeType(IEnv env) throws VerifyingException {
	if (EvalMethods.getType(getOperand(0), env) != TypeMethods.booleanIClass)
	    throw new IllegalTypeException(this, env, "?: needs a boolean condition");
	IExpressionNode a = getOperand(1), b = getOperand(2);
	IClass at = EvalMethods.getType(a, env), bt = EvalMethods.getType(b, env);
	// Identical types give that type, including two null literals, which give null.
	if (at == bt)
	    return at;
	if (at != null && bt != null && TypeMethods.isNumericType(at) && TypeMethods.isNumericType(bt)) {
	    // A byte and a short give short.
	    if ((at == TypeMethods.byteIClass && bt == TypeMethods.shortIClass)
		|| (bt == TypeMethods.byteIClass && at == TypeMethods.shortIClass))
		return TypeMethods.shortIClass;
	    // a small type beside an int constant that fits it keeps the small type
	    if (at != TypeMethods.intIClass && TypeMethods.isAssignable(at, b, env))
		return at;
	    // The mirror case: c ? 1 : s with s a short has type short, since the constant 1 fits a
	    // short.
	    if (bt != TypeMethods.intIClass && TypeMethods.isAssignable(bt, a, env))
		return bt;
	    // Otherwise binary numeric promotion applies, so int and long give long; the condition's
	    // end token is passed as the operator token.
	    return TypeMethods.binaryCombineNumericTypes(getOperand(0).getEndToken(), at, bt);
	}
	// With reference or null branches, a null literal yields the other branch's type; otherwise
	// one branch type must be assignable from the other, and the wider one is the result.
	if ((at == null || !at.isPrimitive()) && (bt == null || !bt.isPrimitive())) {
	    if (at == null || bt == null)
		return (at == null) ? bt : at;
	    if (at.isAssignableFrom(bt))
		return at;
	    if (bt.isAssignableFrom(at))
		return bt;
	}
	throw new IllegalTypeException(this, env, "Incompatible types in ?: "
				       + (at == null ? "null" : TypeMethods.toSourceString(at)) + ", "
				       + (bt == null ? "null" : TypeMethods.toSourceString(bt)));
    }

    public boolean computeIsConstant(IEnv env) throws VerifyingException {
	return areOperandsConstant(env);
    }

    /** The chosen operand, converted to the expression's type when that is primitive. */
    public Object eval(IEnv env) throws ThrowException {
	boolean c = ((Boolean) EvalMethods.eval(getOperand(0), env)).booleanValue();
	Object value = EvalMethods.eval(getOperand(c ? 1 : 2), env);
	// The conversion matters when branch types differ: in c ? 1 : 2L the result type is long, so
	// the chosen int value is converted to long.
	return PrimitiveOperations.castPrimitive(getType(), value);
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

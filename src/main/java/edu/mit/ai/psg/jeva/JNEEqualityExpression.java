/*
 * Type-checks and evaluates a left-associative chain of == and !=. binaryCombineTypes decides
 * whether each pair may be compared, and eval folds the operands from the left, comparing
 * primitive values through PrimitiveOperations.equal and references by identity. After the first
 * comparison the running value is a boolean, so later operators compare booleans.
 */
package edu.mit.ai.psg.jeva;

/**
 * == and != : numbers after promotion, booleans, or references by identity; the operand types
 * must be comparable.
 */
public class JNEEqualityExpression extends LeftAssociativeOperatorExpression
    implements JevaParserConstants
{
    JNEEqualityExpression(int id) { super(id); }

    /** On primitive values; eval compares references itself. */
    public Object binaryCombine(Token op, Object l, Object r) throws ThrowException {
	boolean same = ((Boolean) PrimitiveOperations.equal(l, r)).booleanValue();
	// Comparing same with whether the operator is == flips the answer for !=: equal values give
	// TRUE for == and FALSE for !=.
	return (same == (op.kind == EQ)) ? Boolean.TRUE : Boolean.FALSE;
    }

    public IClass binaryCombineTypes(Token op, IClass l, IClass r) {
	boolean comparable;
	// If either side is primitive, both must be numeric or both boolean; a null literal on either
	// side then makes the pair incomparable.
	if ((l != null && l.isPrimitive()) || (r != null && r.isPrimitive()))
	    comparable = l != null && r != null
		&& ((TypeMethods.isNumericType(l) && TypeMethods.isNumericType(r))
		    || (l == TypeMethods.booleanIClass && r == TypeMethods.booleanIClass));
	else
	    try {
		// Two reference types are comparable when one could be cast to the other; the null literal
		// compares with any reference type.
		if (l != null && r != null)
		    TypeMethods.checkCastTypes(r, l);
		comparable = true;
	    } catch (ClassCastException e) {
		comparable = false;
	    }
	if (!comparable)
	    throw new IllegalArgumentException("Incomparable types: " + (l == null ? "null" : TypeMethods.toSourceString(l))
					       + " " + op.image + " " + (r == null ? "null" : TypeMethods.toSourceString(r)));
	return TypeMethods.booleanIClass;
    }

    /** Primitive operands compare by value; references, boxed ones too, by identity. */
    public Object eval(IEnv env) throws ThrowException {
	Object value = EvalMethods.eval(getOperand(0), env);
	// The left operand's static type picks value or identity comparison: in 1 == 2 == false, ints
	// compare first to false, then that boolean is compared with false, giving TRUE.
	IClass type = getOperand(0).getType();
	for (int i = 1; i < jjtGetNumChildren(); i++) {
	    Object right = EvalMethods.eval(getOperand(i), env);
	    Token op = getOperator(i);
	    value = (type != null && type.isPrimitive()) ? binaryCombine(op, value, right)
		: ((value == right) == (op.kind == EQ)) ? Boolean.TRUE : Boolean.FALSE;
	    type = TypeMethods.booleanIClass;
	}
	return value;
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

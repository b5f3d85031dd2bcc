/*
 * Evaluates <, >, <= and >= left to right. binaryCombine picks the comparison in
 * PrimitiveOperations by the operator token's kind. binaryCombineTypes checks the operand types
 * and always types the node boolean.
 */
package edu.mit.ai.psg.jeva;

/** < > <= >= on numbers, after binary numeric promotion. */
public class JNERelationalExpression extends LeftAssociativeOperatorExpression
    implements JevaParserConstants
{
    JNERelationalExpression(int id) { super(id); }

    public Object binaryCombine(Token op, Object l, Object r) throws ThrowException {
	switch (op.kind) {
	case LT: return PrimitiveOperations.lessThan(l, r);
	case GT: return PrimitiveOperations.greaterThan(l, r);
	case LE: return PrimitiveOperations.lessOrEqual(l, r);
	case GE: return PrimitiveOperations.greaterOrEqual(l, r);
	default: throw new Error("Shouldn't reach here; expected <, >, <= or >=: " + op.image);
	}
    }

    public IClass binaryCombineTypes(Token op, IClass l, IClass r) {
	// The result here is not used; a comparison's type is boolean whatever the operands promote
	// to.
	TypeMethods.binaryCombineNumericTypes(op, l, r);
	return TypeMethods.booleanIClass;
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

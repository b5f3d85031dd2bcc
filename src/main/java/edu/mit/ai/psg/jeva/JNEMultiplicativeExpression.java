/*
 * Multiplication, division and remainder node in the expression tree. binaryCombine picks the
 * PrimitiveOperations call that matches the operator token's kind and applies it to the two
 * operand values. binaryCombineTypes hands result typing to the shared numeric rule in
 * TypeMethods.
 */
package edu.mit.ai.psg.jeva;

public class
JNEMultiplicativeExpression extends LeftAssociativeOperatorExpression implements JevaParserConstants {

	JNEMultiplicativeExpression(int id) {
		super(id);
	}

	public Object
	binaryCombine(Token t, Object l, Object r) throws ThrowException {
		switch (t.kind) {
		case STAR :
			return PrimitiveOperations.multiply(l, r);
		case SLASH :
			return PrimitiveOperations.divide(l, r);
		case REM :
			return PrimitiveOperations.remainder(l, r);
		default :
			// Any other token kind means the parser built this node wrongly, so it raises an Error
			// instead of a ThrowException.
			throw new Error(
				"Parser constructed bad MultiplicativeExpression.\n"
					+ "Expected *,/, or % token: "
					+ t.image);
		}
	}

	public IClass
	binaryCombineTypes(Token t, IClass l, IClass r) {
		return TypeMethods.binaryCombineNumericTypes(t, l, r);
	}

	public Object
	jjtAccept(IJevaVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

}

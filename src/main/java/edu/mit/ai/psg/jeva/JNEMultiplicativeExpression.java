package edu.mit.ai.psg.jeva;

public class
JNEMultiplicativeExpression extends LeftAssociativeOperatorExpression implements JevaParserConstants {

	JNEMultiplicativeExpression(int id) {
		super(id);
	}

	public Object
	binaryCombine(Token t, Object obj1, Object obj2) throws ThrowException {
		// Any token kind other than the three handled means the parser built a malformed node, so
		// it fails with Error rather than a ThrowException.
		switch (t.kind) {
		case STAR :
			return PrimitiveOperations.multiply(obj1, obj2);
		case SLASH :
			return PrimitiveOperations.divide(obj1, obj2);
		case REM :
			return PrimitiveOperations.remainder(obj1, obj2);
		default :
			throw new Error(
				"Parser constructed bad MultiplicativeExpression.\n"
					+ "Expected *,/, or % token: "
					+ t.image);
		}
	}

	public IClass
	binaryCombineTypes(Token t, IClass class1, IClass class2) {
		return TypeMethods.binaryCombineNumericTypes(t, class1, class2);
	}

	public Object
	jjtAccept(IJevaVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

}

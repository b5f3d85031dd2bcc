/*
 * Plugs ^ into the left-associative chain evaluation: types combine by the bitwise rules and
 * values by PrimitiveOperations.xor.
 */
package edu.mit.ai.psg.jeva;

/** ^ on booleans or integral numbers. */
public class JNEExclusiveOrExpression extends LeftAssociativeOperatorExpression {
    JNEExclusiveOrExpression(int id) { super(id); }

    public Object binaryCombine(Token op, Object l, Object r) {
	return PrimitiveOperations.xor(l, r);
    }

    public IClass binaryCombineTypes(Token op, IClass l, IClass r) {
	return TypeMethods.binaryCombineBitwiseTypes(op, l, r);
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

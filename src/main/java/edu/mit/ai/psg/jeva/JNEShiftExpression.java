/*
 * Parse-tree node for a shift operator expression. binaryCombine applies the operator's token to
 * two operand values through PrimitiveOperations. binaryCombineTypes hands the result type to
 * TypeMethods, and jjtAccept dispatches to an IJevaVisitor.
 */
package edu.mit.ai.psg.jeva;

public
class JNEShiftExpression extends LeftAssociativeOperatorExpression
    implements JevaParserConstants
{
    JNEShiftExpression(int i) {
        super(i);
    }

    /**
     * The token kind alone picks the shift of value by distance.
     */
    public Object binaryCombine(Token token, Object value, Object distance) {
        switch (token.kind)
        {
        case LSHIFT:
            return PrimitiveOperations.leftShift(value,distance);
        case RSIGNEDSHIFT:
            return PrimitiveOperations.rightSignedShift(value,distance);
        case RUNSIGNEDSHIFT:
            return PrimitiveOperations.rightUnsignedShift(value,distance);
        }
        // Reached only when the token kind is none of the three shift kinds, since each case
        // returns. The Error message quotes the token's text.
        throw new Error("Shouldn't reach here; Expected one of <<, >>, or " +
                        ">>> for operator: " + token.image);
    }

    public IClass binaryCombineTypes(Token token, IClass l, IClass r) {
        return TypeMethods.binaryCombineShiftTypes(token,l,r);
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
        return v.visit(this,data);
    }
}

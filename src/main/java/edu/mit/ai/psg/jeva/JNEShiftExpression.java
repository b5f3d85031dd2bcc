package edu.mit.ai.psg.jeva;

public
class JNEShiftExpression extends LeftAssociativeOperatorExpression
    implements JevaParserConstants
{
    JNEShiftExpression(int i) {
        super(i);
    }

    /**
     * The token kind alone picks the shift; arg0 is the value shifted and arg1 the shift distance.
     */
    public Object binaryCombine(Token token, Object arg0, Object arg1) {
        switch (token.kind)
        {
        case LSHIFT:
            return PrimitiveOperations.leftShift(arg0,arg1);
        case RSIGNEDSHIFT:
            return PrimitiveOperations.rightSignedShift(arg0,arg1);
        case RUNSIGNEDSHIFT:
                return PrimitiveOperations.rightUnsignedShift(arg0,arg1);
        }
        // Any token kind besides the three shift operators ends here as an unchecked Error.
        throw new Error("Shouldn't reach here; Expected one of <<, >>, or " +
                        ">>> for operator: " + token.image);
    }

    public IClass binaryCombineTypes(Token token, IClass arg0, IClass arg1) {
        return TypeMethods.binaryCombineShiftTypes(token,arg0,arg1);
    }

    public Object jjtAccept(IJevaVisitor arg0, Object arg1) {
        return arg0.visit(this,arg1);
    }
}

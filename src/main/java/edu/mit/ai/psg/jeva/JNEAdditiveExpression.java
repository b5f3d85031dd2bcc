/*
 * Supplies the per-operator step for + and - expressions. binaryCombine computes the value through
 * PrimitiveOperations, and binaryCombineTypes computes the static result type: String for
 * concatenation, otherwise the numeric rule's result.
 */
package edu.mit.ai.psg.jeva;

public class JNEAdditiveExpression extends LeftAssociativeOperatorExpression
    implements JevaParserConstants
{
    JNEAdditiveExpression(int n) { super(n); }
    
    static final IClass stringClass = WrappedClass.wrapClass(String.class);
    
    
    /** The token parameter must either be MINUS or PLUS */
    
    public Object binaryCombine(Token token, Object l, Object r)
        throws ThrowException
    {
        if (token.kind==PLUS) {
            return PrimitiveOperations.add(l, r);
        }
        else if (token.kind==MINUS) {
            return PrimitiveOperations.subtract(l, r);
        }
        else {
            throw new Error("Shouldn't reach here; Expected + or - token: " + token.image);
        }
    }
    

    /** Solves the type of binary arithmetic expressions */
    
    public IClass binaryCombineTypes(Token token,
                                     IClass l,
                                     IClass r)
    {
        // Only + with a String on either side gives String; for example, String + int is String,
        // while String - int goes to the numeric rule.
        if (token.kind==PLUS
            && (stringClass.equals(l) || stringClass.equals(r))) {
            return stringClass;
        }
        else {
            return TypeMethods.binaryCombineNumericTypes(token, l, r);
        }
    }
    
    
    /*---------- JevaNode requirements ----------*/
    
    public Object jjtAccept(IJevaVisitor v, Object data)
    {
        return v.visit(this, data);
    }
    
}

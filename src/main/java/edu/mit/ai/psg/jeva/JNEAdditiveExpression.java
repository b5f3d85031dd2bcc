package edu.mit.ai.psg.jeva;

public class JNEAdditiveExpression extends LeftAssociativeOperatorExpression
    implements JevaParserConstants
{
    JNEAdditiveExpression(int n) { super(n); }
    
    /**
     * The String class is loaded on first use and cached in stringClassObject. That field has no
     * initializer, so the value assigned here is kept.
     */
    static final IClass stringClass
        = WrappedClass.wrapClass((JNEAdditiveExpression.stringClassObject!=null)
                                 ? JNEAdditiveExpression.stringClassObject
                                 : (JNEAdditiveExpression.stringClassObject
                                    = loadClassByName("java.lang.String")));

    static Class stringClassObject;
    
    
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
        // If either operand is a String, + is concatenation and yields String; for example String
        // + int gives String. A - with a String operand falls through to the numeric rules.
        if (token.kind==PLUS
            && (stringClass.equals(l) || stringClass.equals(r))) {
            return stringClass;
        }
        else {
            return TypeMethods.binaryCombineNumericTypes(token, l, r);
        }
    }
    
    
    static Class loadClassByName(String name)
    {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // A missing class is rethrown as an unchecked error, since a static initializer cannot
            // throw ClassNotFoundException.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /*---------- JevaNode requirements ----------*/
    
    public Object jjtAccept(IJevaVisitor v, Object data)
    {
        return v.visit(this, data);
    }
    
}

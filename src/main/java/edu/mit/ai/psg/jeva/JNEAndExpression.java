package edu.mit.ai.psg.jeva;

public class JNEAndExpression extends LeftAssociativeOperatorExpression
{
    JNEAndExpression(int id) { super(id); }
    
    /** The token parameter must be an AND token */
    
    public Object binaryCombine(Token token,
                                Object l,
                                Object r)
    {
        // The token is not examined; this node only ever combines with a single operator.
        return
            PrimitiveOperations.and(l, r);
    }
    
    /** Solves the type of bitwise and expressions */
    
    public IClass binaryCombineTypes(Token token,
                                     IClass l,
                                     IClass r)
    {
        // Operand and result types follow the shared bitwise typing rules.
        return TypeMethods.binaryCombineBitwiseTypes(token, l, r);
    }
    
    
    /*---------- JevaNode requirements ----------*/
    
    public Object jjtAccept(IJevaVisitor v, Object data)
    {
        return v.visit(this, data);
    }
    
}

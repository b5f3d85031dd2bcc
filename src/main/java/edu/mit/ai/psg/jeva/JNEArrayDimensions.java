/*
 * Syntax tree node for array dimensions, whose only behaviour is visitor dispatch in jjtAccept.
 */
package edu.mit.ai.psg.jeva;

public class JNEArrayDimensions extends JevaNode
{
    JNEArrayDimensions(int n) { super(n); }
    
    /*---------- JevaNode requirements ----------*/

    public Object jjtAccept(IJevaVisitor v, Object data)
    {
        return v.visit(this, data);
    }

}

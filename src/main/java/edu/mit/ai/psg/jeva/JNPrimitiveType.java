/*
 * Syntax-tree node for a primitive type, whose first token's text selects the matching primitive
 * class.
 */
package edu.mit.ai.psg.jeva;

public class JNPrimitiveType extends JevaNode {
    JNPrimitiveType(int id) {
	super(id);
    }

    public IClass getNamedType() {
	try {
	    return TypeMethods.nameToPrimitiveIClass(getBeginToken().image);
	} catch (ClassNotFoundException e) {
	    // Rethrown unchecked, since this method declares no exceptions.
	    throw JevaNode.shouldNotHappen(e);
	}
    }
    public Object jjtAccept(IJevaVisitor visitor, Object data) {
	return visitor.visit(this, data);
    }
}

/*
 * Syntax-tree node for a list of names, each resolved to its class in a given environment.
 */
package edu.mit.ai.psg.jeva;

public class JNNameList extends JevaNode {
    JNNameList(int id) {
	super(id);
    }

    IClass[] getIClasses(IEnv env) throws VerifyingException {
	IClass[] iclasses = new IClass[jjtGetNumChildren()];
	for (int i=0; i < iclasses.length; i++) {
	    // Every child must be a JNName or the cast fails; the result keeps the children's order.
	    JNName classNode = (JNName) jjtGetChild(i);
	    iclasses[i] = classNode.getNamedClass(env);
	}
	return iclasses;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
	return visitor.visit(this, data);
    }
}

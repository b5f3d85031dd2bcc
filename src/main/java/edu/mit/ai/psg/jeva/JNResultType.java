/*
 * Parse-tree node for a result type that resolves to the void type or to the type given by its
 * first child.
 */
package edu.mit.ai.psg.jeva;

public class JNResultType extends JevaNode implements JevaParserConstants {
    JNResultType(int id) {
	super(id);
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
	return visitor.visit(this, data);
    }

    public IClass toType(IEnv env) throws VerifyingException {
	// Void is recognised by the node's first token; any other result is resolved by casting child
	// 0 to a type node.
	if (getBeginToken().kind == VOID) return TypeMethods.voidIClass;
	return ((JNType) jjtGetChild(0)).toType(env);
    }
}

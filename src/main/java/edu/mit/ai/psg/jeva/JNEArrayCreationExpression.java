/*
 * Builds new arrays. Type checking resolves the element type, counts brackets for the number of
 * dimensions, requires int lengths, rejects a creation that has both lengths and an initializer,
 * and hands the initializer the full array type. Evaluation either lets the initializer build the
 * array or evaluates the given lengths in order and creates a rectangular array with
 * Array.newInstance, whose unsized trailing dimensions are left null.
 */
package edu.mit.ai.psg.jeva;

import java.lang.reflect.Array;

/**
 * new (PrimitiveType | Name) ArrayDimensions [ArrayInitializer]: the dimensions node's children
 * are the given lengths, its [ tokens the total number of dimensions.
 */
public class JNEArrayCreationExpression extends ExpressionNode implements JevaParserConstants {
    JNEArrayCreationExpression(int id) { super(id); }

    public JNEArrayDimensions getDimensionsNode() {
	return (JNEArrayDimensions) jjtGetChild(1);
    }

    public JNEArrayInitializer getInitializer() {
	return (jjtGetNumChildren() > 2) ? (JNEArrayInitializer) jjtGetChild(2) : null;
    }

    public IClass computeType(IEnv env) throws VerifyingException {
	IJevaNode base = jnGetChild(0);
	IClass elt = (base instanceof JNPrimitiveType) ? ((JNPrimitiveType) base).getNamedType()
	    : ((JNName) base).getNamedClass(env);
	JNEArrayDimensions dimsNode = getDimensionsNode();
	int dims = 0;
	// Counts every [ including unsized ones, so new int[2][] gives two dimensions while the
	// dimensions node has only one length child.
	for (Token t = dimsNode.getBeginToken(); t != dimsNode.getEndToken(); t = t.next)
	    if (t.kind == LBRACKET)
		dims++;
	for (int i = 0; i < dimsNode.jjtGetNumChildren(); i++) {
	    IExpressionNode d = (IExpressionNode) dimsNode.jjtGetChild(i);
	    if (!TypeMethods.isIntExpression(d, env))
		throw new IllegalTypeException(d, env, "Array dimension must be an int");
	}
	IClass type = JNType.makeArrayType(elt, dims);
	if (getInitializer() != null) {
	    if (dimsNode.jjtGetNumChildren() > 0)
		throw new IllegalConstructException(this, env, "Array creation with both dimensions and initializer");
	    getInitializer().verifyTypes(type, env);
	}
	return type;
    }

    public boolean computeIsConstant(IEnv env) {
	return false;
    }

    public Object eval(IEnv env) throws ThrowException {
	IClass type = getType();
	if (getInitializer() != null)
	    return getInitializer().evalArray(type, env);
	JNEArrayDimensions dimsNode = getDimensionsNode();
	int[] lengths = new int[dimsNode.jjtGetNumChildren()];
	for (int i = 0; i < lengths.length; i++) {
	    lengths[i] = ((Number) PrimitiveOperations.castPrimitive(TypeMethods.intIClass,
		EvalMethods.eval((IExpressionNode) dimsNode.jjtGetChild(i), env))).intValue();
	    // All lengths are evaluated and checked before anything is allocated; a negative one
	    // throws NegativeArraySizeException carrying that value.
	    if (lengths[i] < 0)
		throw new ThrowException(new NegativeArraySizeException(String.valueOf(lengths[i])));
	}
	// Strips one array level per given length: for new int[2][], the type int[][] with one length
	// leaves int[], the component class passed to newInstance.
	IClass elt = type;
	for (int i = 0; i < lengths.length; i++)
	    elt = elt.getComponentType();
	return Array.newInstance(JNType.toJavaClass(elt), lengths);
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

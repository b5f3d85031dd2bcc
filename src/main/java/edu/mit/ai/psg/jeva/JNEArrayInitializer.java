package edu.mit.ai.psg.jeva;

import java.lang.reflect.Array;

/**
 * { init, ... }: each init an expression or a nested initializer. It has no type of its own: the
 * declaration or array creation around it says which array type it builds.
 */
public class JNEArrayInitializer extends JevaNode {
    JNEArrayInitializer(int id) { super(id); }

    /** Checks that every element can be assigned to arrayType's component type. */
    public void verifyTypes(IClass arrayType, IEnv env) throws VerifyingException {
	if (!arrayType.isArray())
	    throw new IllegalTypeException(this, env, "Array initializer for a "
					   + TypeMethods.toSourceString(arrayType));
	IClass component = arrayType.getComponentType();
	for (int i = 0; i < jjtGetNumChildren(); i++) {
	    IJevaNode init = jnGetChild(i);
	    if (init instanceof JNEArrayInitializer)
		((JNEArrayInitializer) init).verifyTypes(component, env);
	    else if (!TypeMethods.isAssignable(component, (IExpressionNode) init, env))
		throw new IllegalTypeException(init, env, "Can't put a "
		    + TypeMethods.toSourceString(EvalMethods.getType((IExpressionNode) init, env))
		    + " in a " + TypeMethods.toSourceString(arrayType));
	}
    }

    /** A new array of arrayType holding the elements' values. */
    public Object evalArray(IClass arrayType, IEnv env) throws ThrowException {
	IClass component = arrayType.getComponentType();
	Object array = Array.newInstance(JNType.toJavaClass(component), jjtGetNumChildren());
	for (int i = 0; i < jjtGetNumChildren(); i++) {
	    IJevaNode init = jnGetChild(i);
	    Array.set(array, i, (init instanceof JNEArrayInitializer)
		      ? ((JNEArrayInitializer) init).evalArray(component, env)
		      : PrimitiveOperations.castPrimitive(component, EvalMethods.eval((IExpressionNode) init, env)));
	}
	return array;
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

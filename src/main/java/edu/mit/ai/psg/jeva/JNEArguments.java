package edu.mit.ai.psg.jeva;

/** ( [expr (, expr)*] ): the arguments of a call or of new. */
public class JNEArguments extends JevaNode {
    JNEArguments(int id) { super(id); }

    public IExpressionNode getArgument(int i) {
	return (IExpressionNode) jjtGetChild(i);
    }

    public IClass[] getTypes(IEnv env) throws VerifyingException {
	IClass[] types = new IClass[jjtGetNumChildren()];
	for (int i = 0; i < types.length; i++)
	    types[i] = EvalMethods.getType(getArgument(i), env);
	return types;
    }

    public Object evalArgumentAt(int i, IEnv env) throws ThrowException {
	return EvalMethods.eval(getArgument(i), env);
    }

    /** The values, each converted to its parameter's type when that is primitive. */
    public Object[] evalArguments(IClass[] parameterTypes, IEnv env) throws ThrowException {
	Object[] values = new Object[jjtGetNumChildren()];
	for (int i = 0; i < values.length; i++)
	    values[i] = PrimitiveOperations.castPrimitive(parameterTypes[i], evalArgumentAt(i, env));
	return values;
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

/*
 * Checks expr instanceof T during verification, storing T for eval, and at run time answers
 * whether the value is non-null and an instance of T.
 */
package edu.mit.ai.psg.jeva;

/** expr instanceof Type: true when the value is not null and could be cast to the type. */
public class JNEInstanceOfExpression extends ExpressionNode {
    /**
     * Set by computeType; eval depends on it having run.
     */
    IClass myTargetType;

    JNEInstanceOfExpression(int id) { super(id); }

    public IClass computeType(IEnv env) throws VerifyingException {
	IClass source = EvalMethods.getType(getOperand(0), env);
	IClass target = myTargetType = ((JNType) jjtGetChild(1)).toType(env);
	if (target.isPrimitive() || (source != null && source.isPrimitive()))
	    throw new IllegalTypeException(this, env, "instanceof needs reference types");
	try {
	    // The null literal may be tested against any reference type; otherwise the cast must be
	    // possible, so a String tested against Integer is rejected.
	    if (source != null)
		TypeMethods.checkCastTypes(source, target);
	} catch (ClassCastException e) {
	    throw new IllegalTypeException(this, env, e.getMessage());
	}
	return TypeMethods.booleanIClass;
    }

    public boolean computeIsConstant(IEnv env) {
	return false;
    }

    public Object eval(IEnv env) throws ThrowException {
	Object value = EvalMethods.eval(getOperand(0), env);
	return (value != null && myTargetType.isInstance(value))
	    ? Boolean.TRUE : Boolean.FALSE;
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

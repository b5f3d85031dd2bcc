/*
 * Types and runs a cast: computeType validates the pair of source and target types and returns the
 * target, which eval reads back through getType to choose between a primitive conversion and a
 * run-time instance check.
 */
package edu.mit.ai.psg.jeva;

/** ( Type ) operand: a primitive conversion, or a reference cast checked when it runs. */
public class JNECastExpression extends ExpressionNode {
    JNECastExpression(int id) { super(id); }

    public JNType getTypeNode() {
	return (JNType) jjtGetChild(0);
    }

    public IClass computeType(IEnv env) throws VerifyingException {
	IClass target = getTypeNode().toType(env);
	IClass source = EvalMethods.getType(getOperand(1), env);
	String why = null;
	// A null source type comes from the null literal, which may be cast to any reference type but
	// not to a primitive.
	if (source == null) {
	    if (target.isPrimitive())
		why = "Can't cast null to primitive type";
	} else if (source.isPrimitive() && target.isPrimitive()
		   && (source == TypeMethods.booleanIClass) != (target == TypeMethods.booleanIClass))
	    why = "Can't cast between boolean and numbers";
	else
	    try {
		// Remaining pairs go to checkCastTypes, which signals an impossible cast with
		// ClassCastException; its message becomes the reason.
		TypeMethods.checkCastTypes(source, target);
	    } catch (ClassCastException e) {
		why = e.getMessage();
	    }
	if (why != null)
	    throw new IllegalTypeException(this, env, why + ": (" + TypeMethods.toSourceString(target) + ") "
					   + (source == null ? "null" : TypeMethods.toSourceString(source)));
	return target;
    }

    public boolean computeIsConstant(IEnv env) throws VerifyingException {
	IClass t = getType();
	// Only a cast to a primitive or String type of a constant operand stays constant.
	return (t.isPrimitive() || t == TypeMethods.StringIClass)
	    && EvalMethods.isConstant(getOperand(1), env);
    }

    public Object eval(IEnv env) throws ThrowException {
	Object value = EvalMethods.eval(getOperand(1), env);
	IClass type = getType();
	if (type.isPrimitive())
	    return PrimitiveOperations.castPrimitive(type, value);
	// A null value passes any reference cast; otherwise a mismatch becomes a ClassCastException
	// thrown inside the interpreted program.
	if (value != null && !type.isInstance(value))
	    throw new ThrowException(new ClassCastException(TypeMethods.getIClass(value).getName()
							    + " cannot be cast to " + type.getName()));
	return value;
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

/*
 * Reads and writes array elements. Type checking requires an array-typed first operand and an int
 * index and yields the component type. Evaluation computes the array, then the index, and wraps
 * them in an ElementStore; reading the expression goes through that store, so reads and
 * assignments share one set of null and bounds checks, and each failure is raised as a
 * ThrowException around the matching Java exception.
 */
package edu.mit.ai.psg.jeva;

import java.lang.reflect.Array;

/** array [ index ]: an array element, as a value or as a variable. */
public class JNEArrayAccessExpression extends ExpressionNode implements IExpressionStoreNode {
    JNEArrayAccessExpression(int id) { super(id); }

    public IClass computeType(IEnv env) throws VerifyingException {
	IClass at = EvalMethods.getType(getOperand(0), env);
	if (at == null || !at.isArray())
	    throw new IllegalTypeException(this, env, "Not an array: "
					   + (at == null ? "null" : TypeMethods.toSourceString(at)));
	if (!TypeMethods.isIntExpression(getOperand(1), env))
	    throw new IllegalTypeException(getOperand(1), env, "Array index must be an int");
	return at.getComponentType();
    }

    public boolean computeIsConstant(IEnv env) {
	return false;
    }

    public Object eval(IEnv env) throws ThrowException {
	return evalToStore(env).getValue();
    }

    /** The element store; a null array or a bad index throws when the element is used. */
    public IStore evalToStore(IEnv env) throws ThrowException {
	Object array = EvalMethods.eval(getOperand(0), env);
	int index = ((Number) PrimitiveOperations.castPrimitive(TypeMethods.intIClass,
	    EvalMethods.eval(getOperand(1), env))).intValue();
	// getType() returns the component type kept by computeType, so the expression must have been
	// type checked first.
	return new ElementStore(array, index, getType());
    }

    static class ElementStore implements IStore {
	Object myArray;
	int myIndex;
	IClass myType;

	ElementStore(Object array, int index, IClass type) {
	    myArray = array;
	    myIndex = index;
	    myType = type;
	}

	/**
	 * Runs on each get and set rather than when the store is made; index 3 on an array of length 3
	 * throws ArrayIndexOutOfBoundsException(3).
	 */
	void check() throws ThrowException {
	    if (myArray == null)
		throw new ThrowException(new NullPointerException());
	    if (myIndex < 0 || myIndex >= Array.getLength(myArray))
		throw new ThrowException(new ArrayIndexOutOfBoundsException(myIndex));
	}

	public Object getValue() throws ThrowException {
	    check();
	    return Array.get(myArray, myIndex);
	}

	public void setValue(Object value) throws ThrowException {
	    check();
	    try {
		Array.set(myArray, myIndex, value);
	    } catch (IllegalArgumentException e) {
		throw new ThrowException(new ArrayStoreException(TypeMethods.getIClass(value).getName()));
	    }
	}

	public IClass getType() { return myType; }

	public boolean isFinal() { return false; }

	public boolean isConstant() { return false; }
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

/*
 * Checks and runs an assignment. computeType gets the variable's type, makes sure the target is a
 * non-final variable and that the operator fits both operand types, and returns the variable's
 * type, which eval later reads back through getType(). eval resolves the target to a store, reads
 * its current value and evaluates the right side. It combines the two for a compound operator,
 * casts the result to the variable's type, reports to preApply, and only then writes the store.
 */
package edu.mit.ai.psg.jeva;

/**
 * variable op= value. = needs an assignment conversion; a compound operator combines the
 * variable's value with the right-hand one and casts the result back to the variable's type.
 */
public class JNEAssignmentExpression extends ExpressionNode implements JevaParserConstants {
    JNEAssignmentExpression(int id) { super(id); }

    /**
     * Children are store, operator and value in that order, so the operands are fetched at 0 and 2
     * around the operator node at child 1.
     */
    public IExpressionNode getStoreNode() {
	return getOperand(0);
    }

    public JNEAssignmentOperator getAssignmentOperatorNode() {
	return (JNEAssignmentOperator) jjtGetChild(1);
    }

    public IExpressionNode getValueNode() {
	return getOperand(2);
    }

    /** The target must be a variable, and not a final one. */
    static void checkStore(IExpressionNode store, IJevaNode where, IEnv env) throws VerifyingException {
	if (!(store instanceof IExpressionStoreNode))
	    throw new IllegalTypeException(where, env, "Not a variable: " + store.printToString(false).trim());
	// Only a JNName is checked for finality; any other IExpressionStoreNode passes this test.
	if (store instanceof JNName && ((JNName) store).isFinalVariable(env))
	    throw new IllegalTypeException(where, env, "Can't assign to final "
					   + store.printToString(false).trim());
    }

    public IClass computeType(IEnv env) throws VerifyingException {
	IExpressionNode store = getStoreNode(), value = getValueNode();
	IClass left = EvalMethods.getType(store, env);
	checkStore(store, this, env);
	Token op = getAssignmentOperatorNode().getBeginToken();
	IClass right = EvalMethods.getType(value, env);
	if (op.kind == ASSIGN) {
	    if (!TypeMethods.isAssignable(left, value, env))
		throw new IllegalTypeException(this, env, "Can't assign a "
		    + (right == null ? "null" : TypeMethods.toSourceString(right))
		    + " to a " + TypeMethods.toSourceString(left));
	} else if (!(op.kind == PLUSASSIGN && left == TypeMethods.StringIClass)) {
	    try {
		switch (op.kind) {
		case ANDASSIGN: case ORASSIGN: case XORASSIGN:
		    TypeMethods.binaryCombineBitwiseTypes(op, left, right);
		    break;
		case LSHIFTASSIGN: case RSIGNEDSHIFTASSIGN: case RUNSIGNEDSHIFTASSIGN:
		    TypeMethods.binaryCombineShiftTypes(op, left, right);
		    break;
		// Covers -=, *=, /=, %= and a += whose variable is not a String.
		default:
		    TypeMethods.binaryCombineNumericTypes(op, left, right);
		}
	    } catch (IllegalArgumentException e) {
		throw new IllegalTypeException(this, env, e.getMessage());
	    } catch (NullPointerException e) {
		throw new IllegalTypeException(this, env, "null operand of " + op.image);
	    }
	}
	// The expression's type is always the variable's, even for compound operators: for a byte b, b
	// += 1 has type byte.
	return left;
    }

    public boolean computeIsConstant(IEnv env) {
	// An assignment changes a variable, so it is never a constant expression.
	return false;
    }

    /**
     * Maps a compound operator kind to the PrimitiveOperations routine for its binary operator;
     * plain ASSIGN is not handled here and would reach the Error.
     */
    static Object combine(int kind, Object l, Object r) throws ThrowException {
	switch (kind) {
	case PLUSASSIGN: return PrimitiveOperations.add(l, r);
	case MINUSASSIGN: return PrimitiveOperations.subtract(l, r);
	case STARASSIGN: return PrimitiveOperations.multiply(l, r);
	case SLASHASSIGN: return PrimitiveOperations.divide(l, r);
	case REMASSIGN: return PrimitiveOperations.remainder(l, r);
	case ANDASSIGN: return PrimitiveOperations.and(l, r);
	case ORASSIGN: return PrimitiveOperations.or(l, r);
	case XORASSIGN: return PrimitiveOperations.xor(l, r);
	case LSHIFTASSIGN: return PrimitiveOperations.leftShift(l, r);
	case RSIGNEDSHIFTASSIGN: return PrimitiveOperations.rightSignedShift(l, r);
	case RUNSIGNEDSHIFTASSIGN: return PrimitiveOperations.rightUnsignedShift(l, r);
	default: throw new Error("Shouldn't reach here; not an assignment operator: " + kind);
	}
    }

    public Object eval(IEnv env) throws ThrowException {
	// The store is resolved before the right side is evaluated, so an indexed target's location is
	// fixed first; the current value is read even for plain = because preApply receives it.
	IStore store = EvalMethods.evalToStore((IExpressionStoreNode) getStoreNode(), env);
	int kind = getAssignmentOperatorNode().getBeginToken().kind;
	Object current = store.getValue();
	Object right = EvalMethods.eval(getValueNode(), env);
	// Converts to the variable's type, which compound operators need: for a byte b, b += 1
	// combines as numbers and the result is cast back to byte.
	Object value = PrimitiveOperations.castPrimitive(getType(),
	    (kind == ASSIGN) ? right : combine(kind, current, right));
	// preApply sees the store and its old value, plus the right operand for compound operators,
	// before the store changes.
	EvalMethods.preApply(this, env, (kind == ASSIGN) ? new Object[] { store, current }
			     : new Object[] { store, current, right });
	store.setValue(value);
	// The converted value, not the raw right side, is the expression's value.
	return value;
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

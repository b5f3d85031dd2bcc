/*
 * Implements Java's arithmetic, bitwise, shift, comparison and conversion operators on boxed
 * values, so the interpreter can compute without static types. Most binary operators go through
 * numeric, which picks the widest operand rank, converts both operands with i, l, f or d, and
 * dispatches on an operation code. compare turns an ordering into the Boolean for the relational
 * and equality codes. castPrimitive converts a value to a declared primitive type and is used when
 * a value is returned or initialized.
 */
package edu.mit.ai.psg.jeva;

/**
 * Java's operators on boxed primitive values. The operands' box classes are their types: an
 * operation first applies binary (or unary) numeric promotion, so Byte, Short, Character and
 * Integer compute as int, then Long, Float and Double as themselves.
 */
public class PrimitiveOperations {
    private PrimitiveOperations() {}

    /**
     * The ranks are numbered in widening order, so Math.max of two ranks is the promoted type.
     */
    static final int INT = 0, LONG = 1, FLOAT = 2, DOUBLE = 3;

    static final int ADD = 0, SUB = 1, MUL = 2, DIV = 3, REM = 4,
	AND = 5, OR = 6, XOR = 7, LT = 8, GT = 9, LE = 10, GE = 11, EQ = 12;

    static boolean isNumeric(Object o) {
	return o instanceof Number || o instanceof Character;
    }

    static int rank(Object o) {
	return o instanceof Double ? DOUBLE : o instanceof Float ? FLOAT
	    : o instanceof Long ? LONG : INT;
    }

    /**
     * Characters convert through their char code, because Character is not a Number; every other
     * value converts through Number's conversions.
     */
    static int i(Object o) {
	return o instanceof Character ? ((Character) o).charValue() : ((Number) o).intValue();
    }

    static long l(Object o) {
	return o instanceof Character ? ((Character) o).charValue() : ((Number) o).longValue();
    }

    static float f(Object o) {
	return o instanceof Character ? ((Character) o).charValue() : ((Number) o).floatValue();
    }

    static double d(Object o) {
	return o instanceof Character ? ((Character) o).charValue() : ((Number) o).doubleValue();
    }

    static ThrowException divideByZero() {
	return new ThrowException(new ArithmeticException("/ by zero"));
    }

    /** A numeric, comparison or (integral) bitwise operation after binary numeric promotion. */
    static Object numeric(int op, Object a, Object b) throws ThrowException {
	// Binary numeric promotion: for Byte + Long the maximum rank is LONG, so both become long and
	// the result is a Long; 'A' + Integer 1 computes as int and gives Integer 66.
	switch (Math.max(rank(a), rank(b))) {
	case DOUBLE: {
	    double x = d(a), y = d(b);
	    switch (op) {
	    case ADD: return Double.valueOf(x + y);
	    case SUB: return Double.valueOf(x - y);
	    case MUL: return Double.valueOf(x * y);
	    // Floating division and remainder by zero give infinity or NaN as in Java, so only the
	    // integral branches check for zero.
	    case DIV: return Double.valueOf(x / y);
	    case REM: return Double.valueOf(x % y);
	    // x != x is true only for NaN, which flags an unordered comparison.
	    default: return compare(op, x < y ? -1 : x > y ? 1 : 0, x != x || y != y, x == y);
	    }
	}
	case FLOAT: {
	    float x = f(a), y = f(b);
	    switch (op) {
	    case ADD: return Float.valueOf(x + y);
	    case SUB: return Float.valueOf(x - y);
	    case MUL: return Float.valueOf(x * y);
	    case DIV: return Float.valueOf(x / y);
	    case REM: return Float.valueOf(x % y);
	    default: return compare(op, x < y ? -1 : x > y ? 1 : 0, x != x || y != y, x == y);
	    }
	}
	case LONG: {
	    long x = l(a), y = l(b);
	    switch (op) {
	    case ADD: return Long.valueOf(x + y);
	    case SUB: return Long.valueOf(x - y);
	    case MUL: return Long.valueOf(x * y);
	    case DIV: if (y == 0) throw divideByZero(); return Long.valueOf(x / y);
	    case REM: if (y == 0) throw divideByZero(); return Long.valueOf(x % y);
	    case AND: return Long.valueOf(x & y);
	    case OR: return Long.valueOf(x | y);
	    case XOR: return Long.valueOf(x ^ y);
	    default: return compare(op, x < y ? -1 : x == y ? 0 : 1, false, x == y);
	    }
	}
	default: {
	    int x = i(a), y = i(b);
	    switch (op) {
	    case ADD: return Integer.valueOf(x + y);
	    case SUB: return Integer.valueOf(x - y);
	    case MUL: return Integer.valueOf(x * y);
	    case DIV: if (y == 0) throw divideByZero(); return Integer.valueOf(x / y);
	    case REM: if (y == 0) throw divideByZero(); return Integer.valueOf(x % y);
	    case AND: return Integer.valueOf(x & y);
	    case OR: return Integer.valueOf(x | y);
	    case XOR: return Integer.valueOf(x ^ y);
	    default: return compare(op, x < y ? -1 : x == y ? 0 : 1, false, x == y);
	    }
	}
	}
    }

    /** c orders the operands; with a NaN operand every comparison but != is false. */
    static Boolean compare(int op, int c, boolean nan, boolean equal) {
	boolean r;
	// Only the four ordering codes consult c; every other code, EQ included, answers from equal.
	// With a NaN operand c is 0, so 1.0 <= NaN would come out true, but nan forces it to false.
	switch (op) {
	case LT: r = c < 0; break;
	case GT: r = c > 0; break;
	case LE: r = c <= 0; break;
	case GE: r = c >= 0; break;
	default: return equal ? Boolean.TRUE : Boolean.FALSE;
	}
	return (r && !nan) ? Boolean.TRUE : Boolean.FALSE;
    }

    /** Numeric addition, or string concatenation when either operand is not a number. */
    public static Object add(Object a, Object b) throws ThrowException {
	// Concatenation happens unless both sides are numeric: "a" + 1 gives "a1" and null prints as
	// "null", while 'a' + 'b' is numeric and gives Integer 195.
	if (isNumeric(a) && isNumeric(b))
	    return numeric(ADD, a, b);
	return String.valueOf(a) + String.valueOf(b);
    }

    public static Object subtract(Object a, Object b) throws ThrowException {
	return numeric(SUB, a, b);
    }

    public static Object multiply(Object a, Object b) throws ThrowException {
	return numeric(MUL, a, b);
    }

    public static Object divide(Object a, Object b) throws ThrowException {
	return numeric(DIV, a, b);
    }

    public static Object remainder(Object a, Object b) throws ThrowException {
	return numeric(REM, a, b);
    }

    static Object bitwise(int op, Object a, Object b) {
	if (a instanceof Boolean) {
	    // Boolean &, | and ^ combine two values that are already evaluated, and the right operand
	    // is cast to Boolean as well.
	    boolean x = ((Boolean) a).booleanValue(), y = ((Boolean) b).booleanValue();
	    boolean r = (op == AND) ? (x & y) : (op == OR) ? (x | y) : (x ^ y);
	    return r ? Boolean.TRUE : Boolean.FALSE;
	}
	// numeric throws only for integral division or remainder by zero, which AND, OR and XOR never
	// reach, so a ThrowException here is treated as impossible.
	try {
	    return numeric(op, a, b);
	} catch (ThrowException e) {
	    throw EvalMethods.shouldNotHappen(e);
	}
    }

    public static Object and(Object a, Object b) { return bitwise(AND, a, b); }

    public static Object or(Object a, Object b) { return bitwise(OR, a, b); }

    public static Object xor(Object a, Object b) { return bitwise(XOR, a, b); }

    /** The result has the left operand's promoted type; the distance is masked as Java does. */
    public static Object leftShift(Object a, Object b) {
	// Only the left operand decides the result type. Java masks the shift distance to its low five
	// bits for int and six for long, so Integer 1 << 33 gives 2 and Long 1 << 65 gives 2.
	return (a instanceof Long) ? Long.valueOf(l(a) << l(b)) : (Object) Integer.valueOf(i(a) << l(b));
    }

    public static Object rightSignedShift(Object a, Object b) {
	return (a instanceof Long) ? Long.valueOf(l(a) >> l(b)) : (Object) Integer.valueOf(i(a) >> l(b));
    }

    public static Object rightUnsignedShift(Object a, Object b) {
	return (a instanceof Long) ? Long.valueOf(l(a) >>> l(b)) : (Object) Integer.valueOf(i(a) >>> l(b));
    }

    public static Object lessThan(Object a, Object b) throws ThrowException { return numeric(LT, a, b); }

    public static Object greaterThan(Object a, Object b) throws ThrowException { return numeric(GT, a, b); }

    public static Object lessOrEqual(Object a, Object b) throws ThrowException { return numeric(LE, a, b); }

    public static Object greaterOrEqual(Object a, Object b) throws ThrowException { return numeric(GE, a, b); }

    /** == on two primitive values: numbers after promotion, or booleans. */
    public static Object equal(Object a, Object b) throws ThrowException {
	if (isNumeric(a) && isNumeric(b))
	    return numeric(EQ, a, b);
	// The non-numeric primitives here are booleans, compared with equals. Numeric values are
	// compared after promotion, so Integer 1 == Double 1.0 is true.
	return a.equals(b) ? Boolean.TRUE : Boolean.FALSE;
    }

    public static Object negate(Object a) {
	// Negation promotes like the other unary operators, so a Byte -128 negates to Integer 128.
	switch (rank(a)) {
	case DOUBLE: return Double.valueOf(-d(a));
	case FLOAT: return Float.valueOf(-f(a));
	case LONG: return Long.valueOf(-l(a));
	default: return Integer.valueOf(-i(a));
	}
    }

    public static Object complement(Object a) {
	return (a instanceof Long) ? Long.valueOf(~l(a)) : (Object) Integer.valueOf(~i(a));
    }

    public static Object not(Object a) {
	return ((Boolean) a).booleanValue() ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * Converts a primitive value to the primitive type, with Java's widening and narrowing: (byte)
     * 300 is 44, (char) 65 is 'A', (int) 103.7 is 103. Reference types leave the value alone.
     */
    public static Object castPrimitive(IClass type, Object value) {
	// Booleans and null also pass through unchanged. For numbers, both a double and a long reading
	// are taken, and each target uses the one Java would convert from.
	if (!type.isPrimitive() || value instanceof Boolean || value == null)
	    return value;
	Class t = WrappedClass.unwrapPrimitiveClass(type);
	boolean floating = value instanceof Double || value instanceof Float;
	double dv = d(value);
	long lv = l(value);
	// A floating source follows Java's saturating double-to-int rule, with NaN giving 0, while an
	// integral source wraps, so a Long 4294967297 becomes 1.
	if (t == int.class) return Integer.valueOf(floating ? (int) dv : (int) lv);
	if (t == long.class) return Long.valueOf(floating ? (long) dv : lv);
	if (t == double.class) return Double.valueOf(value instanceof Long ? (double) lv : dv);
	// A long goes to float through f in a single rounding, rather than through double, which could
	// round twice.
	if (t == float.class) return Float.valueOf(value instanceof Double ? (float) dv : f(value));
	// From a floating value Java narrows to int first and then to char, byte or short, which the
	// (int) casts reproduce.
	if (t == char.class) return Character.valueOf(floating ? (char) (int) dv : (char) lv);
	if (t == byte.class) return Byte.valueOf(floating ? (byte) (int) dv : (byte) lv);
	if (t == short.class) return Short.valueOf(floating ? (short) (int) dv : (short) lv);
	return value;
    }
}

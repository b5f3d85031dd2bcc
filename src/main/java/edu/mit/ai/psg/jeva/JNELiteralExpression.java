/*
 * Turns a literal into its type and value. computeType parses the token, range-checks integers,
 * unescapes char and string literals, and stores the value in myValue, which eval then returns.
 * this is looked up again at each eval, and a class literal resolves its Class object on its first
 * eval and keeps it.
 */
package edu.mit.ai.psg.jeva;

import java.math.BigInteger;

/**
 * A literal token, this, or a class literal (ResultType . class). A literal's value is computed
 * once, when its type is.
 */
public class JNELiteralExpression extends ExpressionNode implements JevaParserConstants {
    /**
     * Stays null for the null literal and this, and for a class literal until its first eval.
     */
    Object myValue;
    IClass myNamedType; // of a class literal

    JNELiteralExpression(int id) { super(id); }

    public IClass computeType(IEnv env) throws VerifyingException {
	if (jjtGetNumChildren() > 0) {
	    myNamedType = ((JNResultType) jjtGetChild(0)).toType(env);
	    return TypeMethods.ClassIClass;
	}
	Token t = getBeginToken();
	String s = t.image;
	switch (t.kind) {
	case INTEGER_LITERAL: {
	    // For 0x1FL the L is stripped, then the 0x prefix, leaving digits 1F in radix 16.
	    boolean isLong = s.endsWith("l") || s.endsWith("L");
	    String digits = isLong ? s.substring(0, s.length() - 1) : s;
	    int radix = 10;
	    if (digits.startsWith("0x") || digits.startsWith("0X")) {
		radix = 16;
		digits = digits.substring(2);
	    } else if (digits.length() > 1 && digits.startsWith("0"))
		radix = 8;
	    // A lone 0 stays decimal, while 017 is read as octal 15.
	    BigInteger v = new BigInteger(digits, radix);
	    // hex and octal fill 32 (64) bits; a decimal reaches 2^31 (2^63) only under unary minus
	    BigInteger bound = BigInteger.ONE.shiftLeft(isLong ? 64 : 32);
	    if (radix == 10) {
		boolean negated = jjtGetParent() instanceof JNEUnaryExpression
		    && ((JNEUnaryExpression) jjtGetParent()).getBeginToken().kind == MINUS;
		// A decimal int is bounded by 2^31, raised by one under unary minus, so 2147483648 is
		// legal only as -2147483648.
		bound = BigInteger.ONE.shiftLeft(isLong ? 63 : 31).add(negated ? BigInteger.ONE : BigInteger.ZERO);
	    }
	    if (v.compareTo(bound) >= 0)
		throw new IllegalTypeException(this, env, "Integer number too large: " + s);
	    // intValue and longValue keep the low bits, so hex 0xFFFFFFFF becomes the int -1.
	    myValue = isLong ? (Object) Long.valueOf(v.longValue()) : Integer.valueOf(v.intValue());
	    return isLong ? TypeMethods.longIClass : TypeMethods.intIClass;
	}
	case FLOATING_POINT_LITERAL:
	    if (s.endsWith("f") || s.endsWith("F")) {
		myValue = Float.valueOf(s);
		return TypeMethods.floatIClass;
	    }
	    myValue = Double.valueOf(s);
	    return TypeMethods.doubleIClass;
	case CHARACTER_LITERAL:
	    // The quotes are stripped before unescaping, and the literal's value is the first
	    // resulting character.
	    myValue = Character.valueOf(unescape(s.substring(1, s.length() - 1)).charAt(0));
	    return TypeMethods.charIClass;
	case STRING_LITERAL:
	    // Interning makes equal string literals the same object, which matters since == on
	    // references compares identity.
	    myValue = unescape(s.substring(1, s.length() - 1)).intern();
	    return TypeMethods.StringIClass;
	case TRUE:
	case FALSE:
	    myValue = Boolean.valueOf(t.kind == TRUE);
	    return TypeMethods.booleanIClass;
	case NULL:
	    // The null literal's type is null, which the other expression nodes treat as the type of
	    // null.
	    return null;
	case THIS:
	    if (env.lookupThis() == null)
		throw new IllegalNameException(this, env, "No this here: not in an instance method");
	    // this is typed as the enclosing class, and its value is fetched at each eval.
	    return env.lookupEnclosingClass();
	default:
	    throw new Error("Shouldn't reach here; not a literal: " + s);
	}
    }

    public boolean computeIsConstant(IEnv env) {
	// Only token literals with a value are constant: never null, this or a class literal.
	return myValue != null && jjtGetNumChildren() == 0;
    }

    public Object eval(IEnv env) throws ThrowException {
	if (getBeginToken().kind == THIS && jjtGetNumChildren() == 0)
	    return env.lookupThis();
	// A class literal's Class object is resolved on first eval and cached in myValue.
	if (jjtGetNumChildren() > 0 && myValue == null)
	    myValue = JNType.toJavaClass(myNamedType);
	return myValue;
    }

    /** The characters that Java escapes in a char or string literal stand for. */
    static String unescape(String s) {
	StringBuffer b = new StringBuffer();
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    // Ordinary characters, and a backslash that ends the string, are copied unchanged.
	    if (c != '\\' || i + 1 == s.length()) {
		b.append(c);
		continue;
	    }
	    c = s.charAt(++i);
	    // Single-letter escapes map by position: the index of c in the first string picks the
	    // character in the second.
	    int k = "btnfr\"'\\".indexOf(c);
	    if (k >= 0)
		b.append("\b\t\n\f\r\"'\\".charAt(k));
	    else if (c == 'u') {
		while (s.charAt(i) == 'u') i++;
		// Unicode escapes may repeat the u; the four hex digits after them, such as 0041, give
		// 'A'.
		b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
		// Leaves i on the last hex digit so the loop's increment steps past it.
		i += 3;
	    } else { // octal: up to three digits, at most \377
		int end = i + 1;
		// A first digit 0 to 3 allows three digits, 4 to 7 only two, so \377 is 255 while \477 is
		// \47 followed by the character 7.
		int max = (c <= '3') ? i + 3 : i + 2;
		while (end < max && end < s.length() && s.charAt(end) >= '0' && s.charAt(end) <= '7')
		    end++;
		b.append((char) Integer.parseInt(s.substring(i, end), 8));
		// Leaves i on the last octal digit read, so the loop resumes after it.
		i = end - 1;
	    }
	}
	return b.toString();
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

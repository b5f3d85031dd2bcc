/*
 * A leaf node whose begin token tells JNEAssignmentExpression which assignment operator was
 * written.
 */
package edu.mit.ai.psg.jeva;

/** One of = *= /= %= += -= <<= >>= >>>= &= ^= |= (its begin token). */
public class JNEAssignmentOperator extends JevaNode {
    JNEAssignmentOperator(int id) { super(id); }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

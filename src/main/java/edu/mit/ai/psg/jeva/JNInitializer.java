/*
 * Parse-tree node for an initializer in a class body; its only behaviour is dispatching to a
 * JevaParserVisitor.
 */
package edu.mit.ai.psg.jeva;

public
class JNInitializer extends JevaNode implements IClassBodyDeclaration
{
    JNInitializer(int i) {
        super(i);
    }

    public Object jjtAccept(JevaParserVisitor visitor, Object data) {
        return visitor.visit(this,data);
    }
}

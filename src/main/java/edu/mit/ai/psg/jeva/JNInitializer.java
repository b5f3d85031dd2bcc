package edu.mit.ai.psg.jeva;

public
class JNInitializer extends JevaNode implements IClassBodyDeclaration
{
    JNInitializer(int i) {
        super(i);
    }

    /**
     * Takes a JevaParserVisitor, not the IJevaVisitor used by the other nodes.
     */
    public Object jjtAccept(JevaParserVisitor arg0, Object arg1) {
        return arg0.visit(this,arg1);
    }
}

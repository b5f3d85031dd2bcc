/*
 * Syntax node for a class body; each child is a member declaration, which getDeclaration returns
 * cast to IClassBodyDeclaration.
 */
package edu.mit.ai.psg.jeva;

public class JNDClassBody extends JevaNode {
    JNDClassBody( int id ) { super( id ); }


    /** Accept the visitor. **/
    public Object jjtAccept(IJevaVisitor visitor, Object data) {
      return visitor.visit(this, data);
    }


    public IClassBodyDeclaration getDeclaration( final int i ){
	// Valid indexes run from 0 to getNumDeclarations() - 1.
	return (IClassBodyDeclaration)jjtGetChild( i );
    }


    public final int getNumDeclarations(){
	return jjtGetNumChildren();
    }
}

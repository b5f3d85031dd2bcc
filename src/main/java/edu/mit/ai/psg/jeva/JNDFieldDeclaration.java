package edu.mit.ai.psg.jeva;

import java.lang.reflect.Modifier;
import java.util.Vector;

public class JNDFieldDeclaration extends JevaNode
    implements IClassBodyDeclaration
{
    JNDFieldDeclaration(int n) { super(n); }

    /** Field: type and access/inheritance modifiers */

    IClass baseType = null;
    int modifiers = 0;

    /** Method: do the work and return the list of computed fields  */
    Vector computeFields(IEnv env) throws VerifyingException
    {
        // A null baseType means initialize has not run yet. The type and modifiers are computed
        // once and reused by later calls.
        if (baseType == null)
            initialize(env);
        
        Vector fields = new Vector();
        
        for (int i=0;
             i < this.getNumDeclaratorNodes();
             i++) {
            InterpretedField f =
                getDeclaratorNode(i).computeField(modifiers,
                                                  baseType,
                                                  env);
            fields.addElement(f);
        }
        return fields;
        
    }


    /** Subtree access (to all JNSVariableDeclarator) */
    public JNSVariableDeclarator getDeclaratorNode(int i) {
        // Child 0 is the type node, so declarator i is child i+1.
        return (JNSVariableDeclarator)this.jjtGetChild(i+1);
    }

    /** Field access */
    public int getModifiers() {
        return modifiers;
    }

    /** Gets the number of JNSVariableDeclarator's stored */
    public int getNumDeclaratorNodes() {
        // Minus one for the type node at child 0; every other child is a declarator.
        return this.jjtGetNumChildren()-1;
    }

    /** Subtree access */
    public JNType getTypeNode() {
        return (JNType)this.jjtGetChild(0); 
    }


    private void initialize(IEnv env) throws VerifyingException
    {
        JNType typeNode = this.getTypeNode();
        baseType = typeNode.toType(env);
        
        // first, save the modifier flags
        
        modifiers = 0;
        {
            Token t = this.getBeginToken();
            // Modifier tokens are those from the declaration's first token up to the type's first
            // token. With no modifiers the loop does not run and modifiers stays 0.
            while (t != typeNode.getBeginToken()) {
                modifiers |=
                    ModifierMethods.decodeModifierToken(t);
                t = t.next;
            }
        }
        
        //  Also, if the enclosing class is an interface then we make the
        //  field public static final automatically.
        
        IClass dc = env.lookupEnclosingClass();
        // Interface fields always get public, static and final, whatever was written.
        if (Modifier.isInterface(dc.getModifiers())) {
            modifiers |= Modifier.PUBLIC;
            modifiers |= Modifier.STATIC;
            modifiers |= Modifier.FINAL;
        }
    }
    
    /*---------- JevaNode requirements ----------*/
    
    public Object jjtAccept(IJevaVisitor v, Object data)
    {
        return v.visit(this, data);
    }
}

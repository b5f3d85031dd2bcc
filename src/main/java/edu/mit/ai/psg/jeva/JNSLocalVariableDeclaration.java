/*
 * Declares one or more locals: child 0 is the JNType and each later child a declarator, hence
 * getDeclarator's offset of one. Both eval and verifyTypes pass env through the declarators in
 * order and return the extended env, so in int a = 1, b = a + 1 the second initializer sees a.
 */
package edu.mit.ai.psg.jeva;

import java.lang.reflect.Modifier;

/**
 * [final] Type SVariableDeclarator (, SVariableDeclarator)*: returns env extended by one local per
 * declarator.
 */
public class JNSLocalVariableDeclaration extends JevaNode
    implements IStatementNode, JevaParserConstants {

    JNSLocalVariableDeclaration(int id) {
        super(id);
    }

    public boolean isFinal() {
        return getBeginToken().kind == FINAL;
    }

    public JNSVariableDeclarator getDeclarator(int i) {
        return (JNSVariableDeclarator) jjtGetChild(i + 1);
    }

    public IEnv eval(IEnv env) throws ThrowException {
        for (int i = 0; i < jjtGetNumChildren() - 1; i++)
            env = getDeclarator(i).evalLocal(env);
        return env;
    }

    public IEnv verifyTypes(IEnv env) throws VerifyingException {
        // The base type is resolved once, and each declarator adds its own trailing [] to it.
        IClass baseType = ((JNType) jjtGetChild(0)).toType(env);
        for (int i = 0; i < jjtGetNumChildren() - 1; i++)
            env = getDeclarator(i).verifyTypes(false, isFinal() ? Modifier.FINAL : 0, baseType, env);
        return env;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}

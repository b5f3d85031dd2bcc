/*
 * Runs a switch by jumping to a precomputed child index. verifyTypes checks the selector type and
 * every case label, evaluates each constant label to an int key, and records key to label index in
 * myCases and the default label's index in myDefault. eval then looks up the selector's key,
 * starts at that index and runs each later statement child, skipping label children, so
 * verifyTypes must run before eval.
 */
package edu.mit.ai.psg.jeva;

import java.util.Hashtable;

/**
 * switch (expr) { (SSwitchLabel BlockStatement*)* }: the labels and statements are children after
 * the expression. Control enters after the matching case (or default) and falls through to the
 * end or to an unlabelled break.
 */
public class JNSSwitchStatement extends JevaNode implements IStatementNode {

    /** int value of each case -> index of its label; -1 for no default */
    Hashtable myCases;
    int myDefault;

    JNSSwitchStatement(int id) {
        super(id);
    }

    /**
     * Characters key by their char code and all other values by intValue, so case 'A' and case 65
     * share the key 65 and count as duplicates in one switch.
     */
    static Integer toKey(Object value) {
        return new Integer((value instanceof Character)
                           ? ((Character) value).charValue()
                           : ((Number) value).intValue());
    }

    public IEnv eval(IEnv env) throws AbruptCompletionException {
        Integer start = (Integer) myCases.get(toKey(EvalMethods.eval((IExpressionNode) jjtGetChild(0), env)));
        // With no matching case this is myDefault, which is -1 when there is no default label;
        // both loops below then run nothing.
        int first = (start == null) ? myDefault : start.intValue();
        IEnv env1 = env;
        // A local declared before the entered case is in scope in the rest of the block, with no
        // value until it is assigned.
        for (int i = 1; i < first; i++)
            if (jjtGetChild(i) instanceof JNSLocalVariableDeclaration) {
                JNSLocalVariableDeclaration decl = (JNSLocalVariableDeclaration) jjtGetChild(i);
                for (int j = 0; j < decl.jjtGetNumChildren() - 1; j++)
                    env1 = decl.getDeclarator(j).bindLocal(env1);
            }
        try {
            // Starting at the label's own index does no harm, because labels are not
            // IStatementNode and are skipped; env1 carries declarations forward so later
            // statements see them.
            for (int i = first; i > 0 && i < jjtGetNumChildren(); i++)
                if (jjtGetChild(i) instanceof IStatementNode)
                    env1 = EvalMethods.eval((IStatementNode) jjtGetChild(i), env1);
        } catch (BreakException e) {
            if (e.getLabel() != null)
                throw e;
        }
        // The original env is returned, so locals declared in the switch block do not outlive it.
        return env;
    }

    public IEnv verifyTypes(IEnv env) throws VerifyingException {
        IClass type = EvalMethods.getType((IExpressionNode) jjtGetChild(0), env);
        if (type == null || !TypeMethods.isIntegralType(type) || type == TypeMethods.longIClass)
            throw new IllegalTypeException(jnGetChild(0), env, "A switch needs a char, byte, short or int");
        // Keys are gathered in a local table and stored in myCases only after every label has
        // passed its checks.
        Hashtable cases = new Hashtable();
        myDefault = -1;
        IEnv env1 = env;
        for (int i = 1; i < jjtGetNumChildren(); i++) {
            IJevaNode n = jnGetChild(i);
            if (n instanceof IStatementNode) {
                // Statements are checked in order with env1 passed along, so a local declared
                // under one case is visible under the following ones, matching the binding eval
                // does.
                env1 = EvalMethods.verifyTypes((IStatementNode) n, env1);
            } else if (((JNSSwitchLabel) n).isDefault()) {
                if (myDefault >= 0)
                    throw new IllegalConstructException(n, env, "Duplicate default label");
                myDefault = i;
            } else {
                IExpressionNode e = ((JNSSwitchLabel) n).getExpression();
                if (!EvalMethods.isConstant(e, env1))
                    throw new IllegalConstructException(e, env1, "A case label must be a constant");
                if (!TypeMethods.isAssignable(type, e, env1))
                    throw new IllegalTypeException(e, env1, "A case label must be assignable to " + TypeMethods.toSourceString(type));
                Integer key;
                try {
                    key = toKey(EvalMethods.eval(e, env1));
                } catch (ThrowException x) {
                    throw new VerifyingError(e, env1, x);
                }
                if (cases.put(key, new Integer(i)) != null)
                    throw new IllegalConstructException(n, env1, "Duplicate case label " + key);
            }
        }
        myCases = cases;
        return env;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}

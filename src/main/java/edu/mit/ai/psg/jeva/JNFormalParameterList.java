/*
 * Node for a parameter list whose children are all JNFormalParameter nodes, in declaration order.
 * Binding and type verification pass one env through the children: each child's call returns the
 * env that the next child extends, and the last env is returned. The getters read parameter types
 * or bound values back by position.
 */
package edu.mit.ai.psg.jeva;

public
class JNFormalParameterList extends JevaNode
{
    JNFormalParameterList(int i) {
        super(i);
    }

    public IEnv bindParameters(Object[] args, IEnv env)
    {
        int i;
        // args is indexed by child position, so it needs at least one value per parameter. Extra
        // values are ignored, and too few throw ArrayIndexOutOfBoundsException.
        for (i = 0; i < jjtGetNumChildren(); i++)
            env = ((JNFormalParameter)jjtGetChild(i)).bindParameter(args[i],env);
        return env;
    }

    /**
     * The values bound to the parameters in a body's env.
     */
    public Object[] getParameterValues(IEnv env)
    {
        Object[] values = new Object[jjtGetNumChildren()];
        for (int i = 0; i < values.length; i++)
            values[i] = ((EnvLocalStore) env.lookupLocal(getParameter(i).getParameterName())).getValue();
        return values;
    }

    public JNFormalParameter getParameter(int i) {
        return (JNFormalParameter)jjtGetChild(i);
    }

    public IClass[] getParameterTypes(IEnv env)
        throws VerifyingException
    {
        IClass[] argTypes = new IClass[jjtGetNumChildren()];
        for (int i=0; i<argTypes.length; i++)
            argTypes[i] = ((JNFormalParameter)jjtGetChild(i)).getParameterType(env);
        return argTypes;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this,data);
    }

    public IEnv verifyTypes(IEnv env)
        throws VerifyingException
    {
        for (int i=0; i< jjtGetNumChildren(); i++)
            env = ((JNFormalParameter)jjtGetChild(i)).verifyTypes(env);
        return env;
    }

}

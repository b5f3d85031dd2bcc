package edu.mit.ai.psg.jeva;

public class JNDInitializer extends JevaNode
    implements IClassBodyDeclaration,
               JevaParserConstants
{
    JNDInitializer(int n) { super(n); }
    
 
    /** Evaluates the block inside a procedure boundary named
        "initializer" (with no method); a return is ignored, a throw
        propagates, and any other abrupt completion is an error. */

    public void eval(IEnv env) throws ThrowException
    {
        try {
            // The block runs under its own boundary with a null method, so the initializer is not
            // treated as part of any method.
            EvalMethods.eval(this.getBlock(),
                             new EnvProcedureBoundary("initializer", null, env));
        }
        catch (ReturnException e) {
            // this should be caught at the boundary: ignore it!
        }
        catch (ThrowException e) {
            throw e;
        }
        catch (AbruptCompletionException e) {
            // Break or continue should already have been handled inside the block. Reaching here
            // means the tree is inconsistent.
            throw new Error("Shouldn't reach initializer boundary: " + e);
        }
    }
    
    /** Subtree access */
    public JNSBlock getBlock() {
        return (JNSBlock)jjtGetChild(0);
    }
    
    public boolean isStatic() {
        return getBeginToken().kind == STATIC;
    }


    /*---------- JevaNode requirements ----------*/
    
    public Object jjtAccept(IJevaVisitor v, Object data)
    {
        return v.visit(this, data);
    }
    
    public IEnv verifyTypes(IEnv env) throws VerifyingException
    {
        // Type checking uses the same kind of boundary as eval, so the block is checked in the
        // scope it runs in.
        return EvalMethods.verifyTypes(this.getBlock(),
                                       new EnvProcedureBoundary("initializer",
                                                                null,
                                                                env));
    }
    
}

package edu.mit.ai.psg.jeva;

/**
 * Children are:
 *   JNFormalParameterList
 *   JNNameList (or null)
 *   JNSExplicitConstructorInvocation (or null)
 *   JNSStatement*
 */
public class JNDConstructorDeclaration extends JevaNode
    implements IClassBodyDeclaration, JevaParserConstants
{
    JNDConstructorDeclaration (int i) {
        super(i);
    }

    InterpretedConstructor myConstructor;
    int firstStatementIndex = 1;
    JNSExplicitConstructorInvocation myExplicitConstructorInvocation;

    /** 
     * Precondition:  env has been completely scanned for declarations
     */
    protected InterpretedConstructor computeConstructor (IEnv env)
        throws VerifyingException
    {
        JNFormalParameterList parametersNode = getParametersNode();
        
        int modifierEncoding = 0; 
        Token t = getBeginToken();
        // Every token before the constructor name is decoded as a modifier. The loop stops on the
        // name token, the one just before the parameter list, and leaves it in t.
        while (t.next != parametersNode.getBeginToken()) {
            modifierEncoding |= ModifierMethods.decodeModifierToken(t);
            t = t.next;
        }

        String simpleName = t.image;
        String className =((InterpretedClass) env.lookupEnclosingClass()).getName();

        // The constructor name is compared with the last segment of the class name, e.g. "Inner"
        // for "p.Outer.Inner"; a class name without a dot is compared whole.
        if (! simpleName.equals(className.substring(className.lastIndexOf('.') + 1))) {
            throw new IllegalNameException(this, 
                                           env,
                                           "constructor misnamed as " + simpleName + " in class " + className);
        }

        IClass[] parameterTypes = parametersNode.getParameterTypes(env);
        
        IClass[] checkedExceptions;
        
        // a throws token at the end of the parameters means a throws list follows
        if (parametersNode.getEndToken().kind == THROWS) {
            checkedExceptions = ((JNNameList) jjtGetChild(1)).getIClasses(env);
            // With a throws list at child 1, the explicit invocation sits at child 2; otherwise it
            // is at child 1.
            firstStatementIndex = 2;
        }
        else {
            checkedExceptions = new IClass[0];
        }

        boolean wasEmpty = (firstStatementIndex == jjtGetNumChildren());
        // If there is no explicit this(...) or super(...) first, a super() call is parsed from a
        // template and transplanted: appended if the body was empty, otherwise placed before the
        // first statement. On a repeated call the invocation is already present, so none is added
        // twice.
        if (wasEmpty || 
            ((! (jjtGetChild(firstStatementIndex) instanceof JNSExplicitConstructorInvocation)))
            ) {
            // add an explicit super() call
            
            SimpleNode templateUnit;
            try {
                templateUnit = JevaParser.parseStringCompilationUnit("class " + simpleName + " {" + "\n" +
                                                                     "  " + simpleName + "() { super(); }" + "\n" +
                                                                     "}");
            }
            catch (ParseException e) {
                throw new Error("Shouldn't reach here: " + e);
            }
            
            JNDConstructorDeclaration defaultCon =
                (JNDConstructorDeclaration) 
                    (((JNDClassDeclaration) templateUnit.jjtGetChild(0)).getBodyNode().jjtGetChild(0));
            
            JNSExplicitConstructorInvocation explicitCall =
                (JNSExplicitConstructorInvocation) defaultCon.jjtGetChild(defaultCon.jjtGetNumChildren() - 1);
            
            defaultCon.removeChild(explicitCall);
            
            if (wasEmpty) {
                insertNewChildAt(explicitCall, firstStatementIndex, JevaNode.find2ndTokenBeforeEndBody(this));
            }
            else {
                insertNewChildBefore(explicitCall, jnGetChild(firstStatementIndex));
            }
        }
        
        // From here on, the child at firstStatementIndex is always an explicit constructor
        // invocation.
        this.myExplicitConstructorInvocation = (JNSExplicitConstructorInvocation) jjtGetChild(firstStatementIndex);
        
        myConstructor = new InterpretedConstructor(modifierEncoding, simpleName, parameterTypes, checkedExceptions, this);
        return myConstructor;
    }
    
    public void evalConstructorBody (Object thisObject, Object[] parameterBindings, IEnv env)
        throws ThrowException
    {
        // "this" begins an explicit call to another constructor of this class
        if (myExplicitConstructorInvocation.getBeginToken().kind != THIS) {
            // after explicit call to super, initialize all instance fields of this class
            // before executing rest of constructor body
            // KLOOJ does this happen before or after the explicit super call arguments are evaluated?  can I use untypeChecked fields there?
            ((InterpretedClass) myConstructor.getDeclaringClass()).evalObjectInitializations(thisObject);
        }

        EnvThis thisEnv = new EnvThis(thisObject, env);
        EnvProcedureBoundary procBoundary = new EnvProcedureBoundary(myConstructor.getName(), myConstructor, thisEnv);
        
        IEnv stmtEnv = getParametersNode().bindParameters(parameterBindings, procBoundary);
        
        IEnv bodyEnv = stmtEnv;
        EvalMethods.enteredBody(this, thisObject, bodyEnv);
        try {
            // The loop starts past the explicit invocation, whose arguments are evaluated
            // separately through evalExplicitConstructorCallParameter.
            for (int i = firstStatementIndex + 1; i < jjtGetNumChildren(); i++) {
                stmtEnv = EvalMethods.eval((IStatementNode) jjtGetChild(i), stmtEnv);
            }
        }
        catch (ReturnException e) {
            // A plain return ends the constructor body normally.
            EvalMethods.exittingBody(this, thisObject, bodyEnv, e);
            return;
        }
        catch (ThrowException e) {
            EvalMethods.exittingBody(this, thisObject, bodyEnv, e);
            throw e;
        }
        catch (AbruptCompletionException e) {
            throw new Error("Shouldn't reach here (non-throw abrupt completion from constructor body): " + e);
        }
        EvalMethods.exittingBody(this, thisObject, bodyEnv, null);
    }
    
    public Object evalExplicitConstructorCallParameter (int i, Object[] parameterBindings, IEnv env)
        throws ThrowException
    {
        // There is no EnvThis here, so the arguments of an explicit invocation see only the
        // parameters and the outer scope.
        EnvProcedureBoundary procBoundary = new EnvProcedureBoundary(myConstructor.getName(), myConstructor, env);
        
        IEnv parameterEnv = getParametersNode().bindParameters(parameterBindings, procBoundary);
        
        return myExplicitConstructorInvocation.evalArgumentAt(i, parameterEnv);
    }
    
    public InterpretedConstructor getConstructor () throws IllegalStateException {
        if (myConstructor == null) {
            throw new IllegalStateException("Unverified.");
        }
        return myConstructor;
    }
    
    public int getFirstStatementIndex () {
        // getNumStatementNodes counts the explicit invocation too, so this steps past it. For
        // example, 4 children with firstStatementIndex 1 gives i = 1, and an invocation at child 1
        // makes the result 2.
        int i = jjtGetNumChildren() - getNumStatementNodes();
        if (i < jjtGetNumChildren() && 
            (jjtGetChild(i) instanceof JNSExplicitConstructorInvocation)) 
            return i+1;
        return i;
    }
    
    public int getNumStatementNodes () {
        return jjtGetNumChildren() - firstStatementIndex;
    }
    
    public JNFormalParameterList getParametersNode () {
        return (JNFormalParameterList) jjtGetChild(0);
    }
    
    public IStatementNode getStatementNode (int i) {
        return (IStatementNode) jjtGetChild(i + firstStatementIndex);
    }
    
    public Object jjtAccept (IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
    
    /** 
     * Given an environment (env) of surrounding fields, methods, classes, and variables,
     * as well as the current enclosing 'this' and 'this' class, does some use-before-definition
     * checking plus checking of field assignments.
     *
     * Could possibly do elsewhere : Compile unused variable information, shadowing information, 
     * label matching (of continues and breaks), catch reachability information, etc...
     */
    public IEnv verifyTypes (IEnv env, IEnv thisEnv) throws VerifyingException
    {
        int firstStatement = 0;
        
        if (getNumStatementNodes() > 0 &&
            getStatementNode(0) instanceof JNSExplicitConstructorInvocation) {
            JNSExplicitConstructorInvocation stmtNode = (JNSExplicitConstructorInvocation) getStatementNode(0);
            firstStatement = 1;
            
            // The explicit invocation is checked against env, without 'this', matching how it is
            // evaluated; the remaining statements are checked against thisEnv. Parameters are bound
            // separately for each.
            EnvProcedureBoundary procBoundary = new EnvProcedureBoundary(myConstructor.getName(), myConstructor, env);
            
            IEnv parameterEnvironment = 
                getParametersNode().verifyTypes(procBoundary);
            
            stmtNode.verifyTypes(parameterEnvironment);
        }
    
        EnvProcedureBoundary procBoundary = new EnvProcedureBoundary(myConstructor.getName(), myConstructor, thisEnv);
        
        IEnv stmtEnv = 
            getParametersNode().verifyTypes(procBoundary);
        
        for (int i = firstStatement; i < getNumStatementNodes(); i++) {
            stmtEnv = EvalMethods.verifyTypes(getStatementNode(i), stmtEnv);
        }
        // The caller's thisEnv is returned unchanged, so parameter and local bindings do not leak
        // out.
        return thisEnv;
    }
} // end of JNDConstructorDeclaration

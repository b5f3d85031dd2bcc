/*
 * Models a method declaration in the syntax tree. Its children are the result type at index 0 and
 * the formal parameter list at 1, then a throws list at 2 only when the parameter list ends on a
 * THROWS token, and a block body last when one is present. computeMethod reads these children into
 * an InterpretedMethod kept in myMethod. getMethod, verifyTypes and invoke all read myMethod, so
 * computeMethod must run first. verifyTypes checks modifiers, overriding against every ancestor
 * type and the body's types, while invoke binds arguments and evaluates the body inside its own
 * procedure boundary.
 */
package edu.mit.ai.psg.jeva;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

public class JNDMethodDeclaration extends JevaNode
    implements IClassBodyDeclaration,
               JevaParserConstants
{
    JNDMethodDeclaration(int n) { super(n); }
    
    /**
     * Set only by computeMethod, which passes this node to the InterpretedMethod constructor.
     */
    InterpretedMethod myMethod;
    
    /** Access levels ordered so that an overriding method can't be
        less accessible than the method it overrides. */

    private int accessibilityLevel(int m)
    {
        // Public is 4, protected 3, package 2 and private 1, with package meaning none of the
        // three flags is set. For example, a protected override (3) of a public method (4) fails
        // the check in verifyMethodOverriding because 3 < 4.
        return (Modifier.isPublic(m)
                ? 4
                : (Modifier.isProtected(m)
                   ? 3
                   : (Modifier.isPrivate(m)
                      ? 1
                      : 2))); // package level
    }
    

    /** Method: do the work and return the constructed method  */
    
    protected InterpretedMethod computeMethod(IEnv env)
        throws VerifyingException
    {
        /* Compute the interface information from the method declaration:
           the declared return type, access flags, formal parameters, and
           throws list (if any). */
        
        JNResultType typeNode = getTypeNode();
        IClass returnType = typeNode.toType(env);

        // Modifier bits are OR-ed from every token between the start of the declaration and the
        // start of the result type, so "public static int f()" yields PUBLIC|STATIC.
        int modifiers = 0;
        {
            Token t = this.getBeginToken();
            while (t != typeNode.getBeginToken()) {
                modifiers |= ModifierMethods.decodeModifierToken(t);
                t = t.next;
            }
        }

        //  Note that private methods are also final !
        
        if (Modifier.isPrivate(modifiers)) {
            modifiers |= Modifier.FINAL;
        }
        
        // Methods declared in an interface are made abstract and public whatever was written.
        IMember dc = env.lookupEnclosingClass();
        if (Modifier.isInterface(dc.getModifiers())) {
            modifiers |= Modifier.ABSTRACT;
            modifiers |= Modifier.PUBLIC;
        }
        
        // Every method of a final class is marked final as well, so "static void g()" in a final
        // class ends up STATIC|FINAL.
        if (Modifier.isFinal(dc.getModifiers())) {
            modifiers |= Modifier.FINAL;
        }

        
        // The method name is taken from the image of the last token spanned by the result type
        // node.
        String name = typeNode.getEndToken().image;
        
        IClass[] parameterTypes =
            getParametersNode().getParameterTypes(env);
        
        // A missing throws clause gives an empty array rather than null, so the loops over the
        // exception types during verification simply do nothing.
        IClass[] exceptionTypes;
        {
            JNNameList throwsNode = this.getThrowsNode();
            if (throwsNode!=null) {
                exceptionTypes = throwsNode.getIClasses(env);
            }
            else {
                exceptionTypes = new IClass[0];
            }
        }
        

        // Now construct the (magic) method from this data...
        
        myMethod = new InterpretedMethod(modifiers,
                                         returnType,
                                         name,
                                         parameterTypes,
                                         exceptionTypes,
                                         this);
        return myMethod;
    }
    

    /** Gets the body node (which could be null) */
    public JNSBlock getBody() {
        // Returns null when the last child is not a block; invoke treats that as an Error, and
        // verifyTypes skips body checking.
        Node child = jjtGetChild(jjtGetNumChildren()-1);
        if (child instanceof JNSBlock) {
            return (JNSBlock)child;
        }
        else {
            return null;
        }
    }


    public InterpretedMethod getMethod() {
        return myMethod;
    }
    
    /** Subtree access */
    public JNFormalParameterList getParametersNode() {
        return (JNFormalParameterList)jjtGetChild(1);
    }

    /** Subtree access (could be null) */
    public JNNameList getThrowsNode() {
        // The parameter list node ends on the THROWS keyword only when a throws clause follows, so
        // that token decides whether child 2 is a name list.
        if (getParametersNode().getEndToken().kind == THROWS)
            return (JNNameList)jjtGetChild(2);
        else
            return null;
    }


    /** Subtree access */
    public JNResultType getTypeNode() {
        return (JNResultType)jjtGetChild(0);
    }
    
    /*---------- JevaNode requirements ----------*/
    
    public Object jjtAccept(IJevaVisitor v, Object data)
    {
        return v.visit(this, data);
    }


    /** Called to invoke a given interpreted method.  Pushes the method
        boundary and binds the parameters. */

    public Object invoke(Object[] args, IEnv env)
        throws InvocationTargetException
    {
        // myMethod must already be set by computeMethod, since its name and the method itself
        // label the boundary built below.
        JNSBlock body = getBody();
        if (body==null) {
            throw new Error("Shouldn't reach here: no method body");
        }

        // Arguments are bound in a fresh procedure boundary over env, and the receiver is taken
        // from the caller's env.
        IEnv bodyEnv
            = getParametersNode().bindParameters(args,
                                                 new EnvProcedureBoundary(myMethod.getName(),
                                                                          myMethod,
                                                                          env));
        Object target = env.lookupThis();
        // enteredBody and exittingBody bracket evaluation: exittingBody receives the
        // ReturnException, the ThrowException, or null for a body that falls off its end, but it
        // is not called on the Error path.
        EvalMethods.enteredBody(this, target, bodyEnv);
        try {
            EvalMethods.eval(body, bodyEnv);
        }
        catch (ReturnException e) {
            EvalMethods.exittingBody(this, target, bodyEnv, e);
            // The returned value comes from the ReturnException; a body that completes normally
            // returns null at the end.
            return e.getValue();
        }
        catch (ThrowException e) {
            EvalMethods.exittingBody(this, target, bodyEnv, e);
            // An interpreted throw reaches the caller wrapped in an InvocationTargetException that
            // holds the thrown object, as reflective invocation reports exceptions.
            throw new InvocationTargetException(e.getThrown());
        }
        catch (AbruptCompletionException e) {
            // Any other abrupt completion, such as break or continue, is turned into an Error
            // here.
            throw new Error("Shouldn't reach method boundary: " + e);
        }
        
        EvalMethods.exittingBody(this, target, bodyEnv, null);
        return null;
    }
    

    /**
     * Walks dc, then recursively each of its interfaces and then its superclass. At each type it
     * compares this method with any method of the same name and parameter types declared there.
     * The declaring class itself is skipped, and private matches are ignored.
     */
    private void verifyMethodOverriding(IClass dc, IEnv env)
        throws VerifyingException
    {
        if (dc != myMethod.getDeclaringClass()) {
            try { // see if there's a matching method in class 'dc'
                IMethod m = dc.getDeclaredMethod(myMethod.getName(),
                                                 myMethod.getParameterTypes());
                if (!Modifier.isPrivate(m.getModifiers())) {
                    if (accessibilityLevel(myMethod.getModifiers())
                        < accessibilityLevel(m.getModifiers())) {
                        throw new IllegalConstructException(this, env,
                                                            "Method must be at least as accessible as: " + m);
                    }
                    if (Modifier.isStatic(myMethod.getModifiers())
                        != Modifier.isStatic(m.getModifiers())) {
                        throw new IllegalConstructException(this, env,
                                                            "Static methods cannot override instance methods nor vice versa: " + m);
                    }
                    // Return types must be equal; being assignable is not enough.
                    if (!myMethod.getReturnType().equals(m.getReturnType())) {
                        throw new IllegalTypeException(this, env,
                                                       "Cannot differ only in return type from: " + m);
                    }
                    /* Check for exceptions: every exception thrown by this
                       method must be assignable to some exception thrown
                       by the same-signature method in a parent class. */
                    {
                        IClass[] myThrows = myMethod.getExceptionTypes();
                        IClass[] m_Throws = m.getExceptionTypes();
                        // The labelled continue moves to this method's next thrown type as soon as
                        // one is accepted. For example, FileNotFoundException passes against a
                        // parent that throws IOException, and any Error or RuntimeException
                        // subtype passes even if the parent throws nothing. A type that meets
                        // neither rule raises an error at the i-th child of the throws node.
                        traverse_my_throws:
                        for (int i=0; i<myThrows.length;i++) {
                            for (int j=0; j<m_Throws.length; j++) {
                                if (m_Throws[j].isAssignableFrom(myThrows[i])) {
                                    continue traverse_my_throws;
                                }
                            }
                            if (TypeMethods.ErrorIClass.isAssignableFrom(myThrows[i])
                                || TypeMethods.RuntimeExceptionIClass.isAssignableFrom(myThrows[i]))
                            {
                                continue traverse_my_throws;
                            }
                            throw new IllegalTypeException(this.getThrowsNode().jnGetChild(i), env,
                                                           "Not legal exception type for " + m);
                                
                        }
                    }
                }
            }
            catch (NoSuchMethodException e) {
                // no such method in 'dc': nothing is overridden here
            }
        }
        
        // now we go through all the interfaces and (super) classes:
        
        IClass[] interfaces = dc.getInterfaces();
        for (int i=0; i<interfaces.length; i++) {
            verifyMethodOverriding(interfaces[i], env);
        }
        
        IClass superclass = dc.getSuperclass();
        if (superclass != null) {
            verifyMethodOverriding(superclass, env);
        }
    }

    public IEnv verifyTypes(IEnv env) throws VerifyingException
    {
        // Abstract combined with final, native or synchronized is rejected before any overriding
        // check runs.
        if (Modifier.isAbstract(myMethod.getModifiers())
            && (Modifier.isFinal(myMethod.getModifiers())
                || Modifier.isNative(myMethod.getModifiers())
                || Modifier.isSynchronized(myMethod.getModifiers())))
            throw new IllegalConstructException(this, env,
                                                "Abstract methods can't be final, sychronized, nor native");
        
        // The ancestor walk starts at the declaring class, whose own entry is skipped, so only its
        // interfaces and superclasses are compared.
        verifyMethodOverriding(myMethod.getDeclaringClass(), env);


        // make sure all elements of the throws clause are Throwable:
        {
            IClass[] throwsList = myMethod.getExceptionTypes();
            for (int i=0; i<throwsList.length; i++) {
                // For example, declaring "throws String" fails here, and the error is reported at
                // the throws node's i-th child.
                if (!TypeMethods.ThrowableIClass.isAssignableFrom(throwsList[i])) {
                    throw new IllegalTypeException(this.getThrowsNode().jnGetChild(i), env,
                                                   "Not a Throwable class");
                }
            }
        }
        
        // Parameters are checked in a fresh procedure boundary, and the environment this returns
        // is the one the body is checked in.
        IEnv bodyEnv
            = getParametersNode()
            .verifyTypes(new EnvProcedureBoundary(myMethod.getName(),
                                                  myMethod,
                                                  env));
        
        JNSBlock body = getBody();
        if (body != null) {
            EvalMethods.verifyTypes(body, bodyEnv);
        }
        // The caller's env is returned unchanged, so a method declaration adds no bindings for the
        // declarations that follow it.
        return env;
    }
    
}

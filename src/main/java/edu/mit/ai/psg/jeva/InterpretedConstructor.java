package edu.mit.ai.psg.jeva;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

/** Interpreter-level wrapper for Java constructors */
public class InterpretedConstructor extends InterpretedMember
                                    implements IConstructor {

    IClass[] myParameterTypes = null;

    IClass[] myExceptionTypes = null;

    JNDConstructorDeclaration myConstructorNode;

    public InterpretedConstructor (int modifiers,
                                   String name,
                                   IClass[] parameterTypes,
                                   IClass[] exceptionTypes,
                                   JNDConstructorDeclaration node) {
        super(modifiers, name);
        this.myParameterTypes = parameterTypes;
        this.myExceptionTypes = exceptionTypes;
        this.myConstructorNode = node;
    }

    /* Not in API, but should be in IConstructor !!! */
    void evalConstructorBody (Object thisObj, Object[] args, IEnv env) throws ThrowException {
        myConstructorNode.evalConstructorBody(thisObj,
                                              args,
                                              env);
    }

    /* Not in API, but should be in IConstructor !!! */
    Object evalExplicitConstructorCallParameter (int argIndex, Object[] args, IEnv env) throws ThrowException {
        // !!! is there a better place to do this? need some way to know
        // when the class is "initialized"
        ((InterpretedClass) this.getDeclaringClass()).ensureActivated();

        return myConstructorNode.evalExplicitConstructorCallParameter(
            argIndex,
            args,
            env);
    }

    /**
     * Reflective constructor of the declaring class's proxy, resolved on the first newInstance
     * call and reused afterwards.
     */
    Constructor myConstructor = null;

    /* for use by CodeGenerator */
    public JNDConstructorDeclaration getDeclarationNode() {
        return myConstructorNode;
    }

    public IClass[] getExceptionTypes() {
        return myExceptionTypes;
    }

    public IClass[] getParameterTypes() {
        return myParameterTypes;
    }

    /**
     * Each parameter type must be a WrappedClass or an InterpretedClass; its Java class is the
     * unwrapped class or the proxy class respectively. The proxy must declare a constructor with
     * exactly those parameter classes, otherwise an Error is thrown.
     */
    public Object newInstance (Object[] args) throws InstantiationException,
                                                     IllegalAccessException,
                                                     IllegalArgumentException,
                                                     InvocationTargetException {
        return getProxyConstructor().newInstance(args);
    }

    /**
     * Makes an object as code whose this is creator does: an inner class's object is enclosed by
     * creator, or by the one of creator's enclosing instances that its enclosing class takes.
     */
    public Object newInstance (Object creator, Object[] args) throws InstantiationException,
                                                                     IllegalAccessException,
                                                                     InvocationTargetException {
        IClass outer = ((InterpretedClass) getDeclaringClass()).getEnclosingInstanceClass();
        return newInstance(outer == null ? args :
                           prepend(InterpretedClass.enclosingInstance(creator, outer), args,
                                   new Object[args.length + 1]));
    }

    /** first, then rest, in into (of length rest.length + 1). */
    static Object[] prepend (Object first, Object[] rest, Object[] into) {
        into[0] = first;
        System.arraycopy(rest, 0, into, 1, rest.length);
        return into;
    }

    /**
     * The proxy class's constructor of the same signature, which for an inner class javac gives
     * its enclosing instance as a first parameter.
     */
    public Constructor getProxyConstructor() {
        if (myConstructor == null) {
            IClass outer = ((InterpretedClass) getDeclaringClass()).getEnclosingInstanceClass();
            Class[] parmClasses = InterpretedMethod.proxyClasses(outer == null ? myParameterTypes :
                (IClass[]) prepend(outer, myParameterTypes, new IClass[myParameterTypes.length + 1]));
            ((InterpretedClass) this.getDeclaringClass()).ensureActivated();
            try {
                myConstructor = ((InterpretedClass) this.getDeclaringClass()).getProxyClass().
                                                   getDeclaredConstructor(parmClasses);
            } catch (NoSuchMethodException e) {
                throw new Error("Shouldn't reach here (rep constructor not found) " + e);
            }
            // Non-public proxy constructors cannot be called reflectively unless access is forced.
            if (! Modifier.isPublic(myConstructor.getModifiers()))
                myConstructor.setAccessible(true);
        }
        return myConstructor;
    }

    /**
     * The throws clause is omitted when the exception types are null or empty.
     */
    public String toString() {
        return modifiersString() + this.getDeclaringClass().getName() + "(" +
               typeListString(this.getParameterTypes()) + ")" +
               ((this.getExceptionTypes() == null) || (this.getExceptionTypes().length == 0) ?
                "" :
                " throws " + typeListString(this.getExceptionTypes()));
    }

    public IEnv verifyTypes (IEnv env, IEnv bodyEnv) throws VerifyingException {
        return myConstructorNode.verifyTypes(env, bodyEnv);
    }
}

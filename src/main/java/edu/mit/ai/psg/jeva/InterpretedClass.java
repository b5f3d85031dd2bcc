package edu.mit.ai.psg.jeva;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

/** Interpreter-level wrapper for Java classes.
 * Implements most of the operations in java.lang.Class, generally by
 * ignoring secondary details (classloaders, security restrictions,
 * nested classes, etc.) and just getting the basics right.  */
public class InterpretedClass extends InterpretedMember
                              implements IClass {

    /**
     * Null until the superclass is supplied by the eager constructor or by initializeSuperclass;
     * getSuperclass then tries the lazy computation.
     */
    IClass mySuperclass = null;

    IClass[] myInterfaces = null;

    InterpretedField[] myFields = null;

    InterpretedConstructor[] myConstructors = null;

    InterpretedMethod[] myMethods = null;

    InterpretedClass[] myClasses = null;

    IEnv myEnv = null;

    /* Representation for lazy initialization: if non-null, lazily
       come up with the types *and* evaluate the static initializer */
    JNDClassDeclaration mySource;

    /* used to detect forward references */
    volatile boolean isActivated = false;
    /**
     * Activation state, read and written only under this object's lock: null means not started or
     * finished, a Thread means that thread is running the static initializer, and a Throwable
     * means activation failed.
     */
    Object activationData;

    /* generated from declaration using GenerateProxyClass */
    Class myProxyClass;

    /**
     * Doubles as the zero-argument type list in newInstance and as the empty result of getSigners.
     */
    public static final IClass[] emptyArray = new IClass[0];

    /**
     * Lazy form: all member arrays stay null until computeTypeSignatures on mySource, or the
     * initialize* methods, fill them in.
     */
    public InterpretedClass (int modifiers,
                             String name,
                             JNDClassDeclaration mySource,
                             IEnv myEnv) {
        super(modifiers, name);
        this.mySource = mySource;
        this.myEnv = myEnv;
    }

    /**
     * Eager form: every member array must be non-null, even if empty, because each element is
     * given this class as its declaring class.
     */
    public InterpretedClass (int modifiers,
                             String name,
                             IClass mySuperclass,
                             IClass[] myInterfaces,
                             InterpretedField[] myFields,
                             InterpretedConstructor[] myConstructors,
                             InterpretedMethod[] myMethods,
                             InterpretedClass[] myClasses,
                             IEnv myEnv,
                             JNDClassDeclaration mySource) {
        super(modifiers, name);
        this.mySuperclass = mySuperclass;
        this.myInterfaces = myInterfaces;
        this.myFields = myFields;
        this.myConstructors = myConstructors;
        this.myMethods = myMethods;
        this.myClasses = myClasses;
        this.myEnv = myEnv;
        this.mySource = mySource;

        for (int i = 0; i < myFields.length; i++)
            myFields[i].initializeDeclaringClass(this);
        for (int i = 0; i < myConstructors.length; i++)
            myConstructors[i].initializeDeclaringClass(this);
        for (int i = 0; i < myMethods.length; i++)
            myMethods[i].initializeDeclaringClass(this);
        for (int i = 0; i < myClasses.length; i++)
            myClasses[i].initializeDeclaringClass(this);
        // !!! only do them if mySource == null?
    }

    /**
     * Runs only while fields, methods or constructors are still null, so repeated calls are cheap,
     * and mySource must be non-null when it runs. A verification failure surfaces as a
     * ClassFormatError, a linkage error, because the callers declare no checked exception for it.
     */
    private void computeTypeSignaturesIfNeeded() {
        if (myFields == null ||
            myMethods == null ||
            myConstructors == null)
            try {
                mySource.computeTypeSignatures(myEnv);
            } catch (VerifyingException e) {
                throw new ClassFormatError(myName + ": " + e.toString());
            }
    }

    /* Evaluate the static initializers if necessary */
    public void ensureActivated() {
        // Unlocked fast path. isActivated becomes true only after activation has completed under
        // the lock, and is volatile, so a thread that sees it true also sees the environment.
        if (isActivated) return;
        Error e;
        synchronized (this) {
            // An interrupt does not end the wait; the loop simply keeps waiting until the
            // activating thread finishes.
            while (activationData instanceof Thread
                   && activationData != Thread.currentThread())
                try { wait(); }
                catch (InterruptedException ie) { }

            if (activationData == Thread.currentThread()
                || isActivated)
                // we are being recursively activated, or we already are
                return;

            if (activationData instanceof Throwable)
                throw new NoClassDefFoundError(String.valueOf(activationData));

            // Claim activation before releasing the lock, so the initializer runs without holding
            // it while other threads block in the wait loop above.
            activationData = Thread.currentThread();
        }
        try {

            // The superclass is activated before this class, matching Java initialization order.
            if (mySuperclass instanceof InterpretedClass)
                ((InterpretedClass) mySuperclass).ensureActivated();
                // in case we couldn't tell for sure if it has initializers
            else if (mySuperclass instanceof WrappedClass) {
                Class c = WrappedClass.unwrapClass(mySuperclass);
                Class.forName(c.getName(), true, c.getClassLoader());
                // forces Java to do superclass initialization
            }
            try {
                // activate returns the environment that constructor bodies and instance
                // initializers later evaluate in.
                myEnv = mySource.activate();
            } catch (ThrowException te) {
                // Unwrap the interpreter-level throw so the handler below sees the real throwable.
                throw te.getThrown();
                // may improve stack trace !!!
            }
            synchronized (this) {
                activationData = null;
                isActivated = true;
                notifyAll();
            }
        } catch (Throwable t) {
            // Errors propagate unchanged. Anything else is wrapped in ExceptionInInitializerError,
            // as the JVM does, and if even that allocation runs out of memory, the
            // OutOfMemoryError is recorded instead.
            if (t instanceof Error)
                e = (Error) t;
            else
                try {
                    e = new ExceptionInInitializerError(t);
                } catch (OutOfMemoryError m) {
                    e = m;
                }
            synchronized (this) {
                // isActivated stays false, so waiting threads and later callers hit the Throwable
                // check and get NoClassDefFoundError.
                activationData = e;
                notifyAll();
            }
            throw e;
        }
    }

    /**
     * The parameter types are the proxy constructor's (see getProxiedConstructor). A missing one
     * becomes an unchecked Error because this method declares only ThrowException.
     */
    public void evalConstructorBody (IClass[] types,
                                     Object thisObj,
                                     Object[] args)
                                  throws ThrowException {
        try {
            ((InterpretedConstructor)
                getProxiedConstructor(types))
                .evalConstructorBody(thisObj, args, myEnv);
        } catch (NoSuchMethodException e) {
            throw new Error(String.valueOf(e));
        }
    }

    public Object evalExplicitConstructorCallParameter (int argIndex,
                                                        IClass[] types,
                                                        Object[] args)
                                                      throws ThrowException {
        try {
            return ((InterpretedConstructor)
                getProxiedConstructor(types)
            ).evalExplicitConstructorCallParameter(argIndex, args, myEnv);
        } catch (NoSuchMethodException e) {
            throw new Error(String.valueOf(e));
        }
    }

    public void evalObjectInitializations (Object thisObj)
                                       throws ThrowException {
        mySource.evalObjectInitializations(thisObj, myEnv);
    }

    public ClassLoader getClassLoader() { return null; }

    /**
     * Walks this class, then each superclass, and collects the public nested classes declared at
     * every level, with this class's own classes first.
     */
    public IClass[] getClasses() {
        // We just modify this implementation from Class to find
        // inherited public nested classes.
        Vector v = new Vector();
        for (IClass c = this; c != null; c = c.getSuperclass()) {
            IClass[] declaredClasses = c.getDeclaredClasses();
            for (int i = 0; i < declaredClasses.length; i++)
                if (Modifier.isPublic(declaredClasses[i].getModifiers()))
                    v.addElement(declaredClasses[i]);
        }
        IClass[] result = new IClass[v.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = (IClass) v.elementAt(i);
        return result;
    }

    public IClass getComponentType() {
        return null;
    }

    /**
     * Matches parameter types exactly, element by element with Arrays.equals, and accepts only
     * public constructors. Superclasses are not searched because constructors are not inherited.
     */
    public IConstructor getConstructor (IClass[] argTypes)
                                 throws NoSuchMethodException,
                                        SecurityException {
        if (this.myConstructors == null)
            computeTypeSignaturesIfNeeded();
        for (int i = 0; i < this.myConstructors.length; i++) {
            InterpretedConstructor con = this.myConstructors[i];
            if (Arrays.equals(argTypes, con.getParameterTypes())
                && Modifier.isPublic(con.getModifiers()))
                return con;
        }
        // For example, types {int, java.lang.String} give the message "Foo(int,
        // java.lang.String)".
        throw new NoSuchMethodException(getName() + "(" + parameterTypesString(argTypes) + ")");
    }

    public IConstructor[] getConstructors() throws SecurityException {
        Vector v = new Vector();
        IConstructor[] a = this.getDeclaredConstructors();
        for (int i = 0; i < a.length; i++)
            if (Modifier.isPublic(a[i].getModifiers()))
                v.addElement(a[i]);
        a = new IConstructor[v.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = (IConstructor) v.elementAt(i);
        return a;
    }

    /* for Class Reader */
    public JNDClassDeclaration getDeclarationNode() {
        return mySource;
    }

    public IClass[] getDeclaredClasses() throws SecurityException {
        if (myClasses == null)
            computeTypeSignaturesIfNeeded();
        return myClasses;
    }

    /**
     * Like getConstructor, but matches constructors of any access.
     */
    public IConstructor getDeclaredConstructor (IClass[] argTypes)
                                         throws NoSuchMethodException,
                                                SecurityException {
        if (this.myConstructors == null)
            computeTypeSignaturesIfNeeded();
        for (int i = 0; i < this.myConstructors.length; i++) {
            if (Arrays.equals(argTypes, this.myConstructors[i].getParameterTypes()))
                return this.myConstructors[i];
        }
        throw new NoSuchMethodException(getName() + "(" + parameterTypesString(argTypes) + ")");
    }

    /**
     * The declared constructor that a proxy constructor stands for. The proxy gives its own
     * parameter classes, so an interpreted parameter type arrives as its proxy class.
     */
    private IConstructor getProxiedConstructor (IClass[] types) throws NoSuchMethodException {
        Class[] classes = InterpretedMethod.proxyClasses(types);
        IConstructor[] cons = getDeclaredConstructors();
        for (int i = 0; i < cons.length; i++)
            if (Arrays.equals(classes, InterpretedMethod.proxyClasses(cons[i].getParameterTypes())))
                return cons[i];
        throw new NoSuchMethodException(getName() + "(" + parameterTypesString(types) + ")");
    }

    public IConstructor[] getDeclaredConstructors() throws SecurityException {
        if (this.myConstructors == null)
            computeTypeSignaturesIfNeeded();
        return this.myConstructors;
    }

    public IField getDeclaredField (String name)
                             throws NoSuchFieldException,
                                    SecurityException {
        if (this.myFields == null)
            computeTypeSignaturesIfNeeded();
        for (int i = 0; i < this.myFields.length; i++)
            if (name.equals(this.myFields[i].getName()))
                return this.myFields[i];
        throw new NoSuchFieldException(getName() + "." + name);
    }

    public IField[] getDeclaredFields() throws SecurityException {
        if (this.myFields == null)
            computeTypeSignaturesIfNeeded();
        return this.myFields;
    }

    public IMethod getDeclaredMethod (String name, IClass[] argTypes)
                               throws NoSuchMethodException,
                                      SecurityException {
        if (this.myMethods == null)
            computeTypeSignaturesIfNeeded();
        for (int i = 0; i < this.myMethods.length; i++) {
            if (name.equals(this.myMethods[i].getName())
                && Arrays.equals(argTypes, this.myMethods[i].getParameterTypes()))
                return this.myMethods[i];
        }
        throw new NoSuchMethodException(getName() + "." + name + "(" + parameterTypesString(argTypes) + ")");
    }

    public IMethod[] getDeclaredMethods() throws SecurityException {
        if (this.myMethods == null)
            computeTypeSignaturesIfNeeded();
        return this.myMethods;
    }

    public IEnv getEnv() {
        return myEnv;
    }

    /**
     * Public declared fields take precedence; otherwise the search recurses up the superclass
     * chain. Interfaces are not searched.
     */
    public IField getField (String name)
                     throws NoSuchFieldException,
                            SecurityException {
        if (this.myFields == null)
            computeTypeSignaturesIfNeeded();
        for (int i = 0; i < this.myFields.length; i++)
            if (name.equals(this.myFields[i].getName())
                && Modifier.isPublic(this.myFields[i].getModifiers()))
                return this.myFields[i];

        if (mySuperclass != null)
            return mySuperclass.getField(name);

        throw new NoSuchFieldException(getName() + "." + name);
    }

    /**
     * A public field declared here hides any inherited field of the same name, whatever its type.
     * Own fields come first in the result, then inherited ones.
     */
    public IField[] getFields() throws SecurityException {
        Vector v = new Vector();
        Vector v2 = new Vector();
        IField[] a = getDeclaredFields();
        for (int i = 0; i < a.length; i++) {
            IMember m = a[i];
            if (Modifier.isPublic(m.getModifiers())) {
                v.addElement(m);
                v2.addElement(m.getName().intern());
            }
        }
        // The superclass's list has already dropped the fields its own declarations hide, so only
        // this level's names need checking.
        if (mySuperclass != null) {
            a = mySuperclass.getFields();
            for (int i = 0; i < a.length; i++) {
                IMember m = a[i];
                if (! v2.contains(m.getName().intern()))
                    v.addElement(m);
            }
        }
        IField[] result = new IField [v.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = (IField) v.elementAt(i);
        return result;
    }

    public IClass[] getInterfaces() {
        if (myInterfaces == null)
            computeTypeSignaturesIfNeeded();
        return myInterfaces;
    }

    /**
     * The unconditional call is harmless because computeTypeSignaturesIfNeeded guards itself.
     * Interfaces are not searched.
     */
    public IMethod getMethod (String name, IClass[] argTys)
                       throws NoSuchMethodException, SecurityException {
        computeTypeSignaturesIfNeeded();
        for (int i = 0; i < myMethods.length; i++) {
            InterpretedMethod m = myMethods[i];
            if (name.equals(m.getName())
                && Arrays.equals(argTys, m.getParameterTypes())
                && Modifier.isPublic(m.getModifiers()))
                return m;
        }
        if (mySuperclass != null)
            return mySuperclass.getMethod(name, argTys);
        throw new NoSuchMethodException(getName() + "." + name + "(" + parameterTypesString(argTys) + ")");
    }

    /**
     * An inherited method is dropped when one of this class's public methods has the same name and
     * parameter types; return types are not compared. Own methods come first in the result.
     */
    public IMethod[] getMethods() throws SecurityException {
        Vector methodsList = new Vector();
        IMethod[] methods = this.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++)
            if (Modifier.isPublic(methods[i].getModifiers()))
                methodsList.addElement(methods[i]);
        if (mySuperclass != null) {
            methods = mySuperclass.getMethods();
            // Only the entries declared here, below oldSize, are compared. The superclass result
            // is taken as already free of duplicates, so appended entries are never compared with
            // each other.
            int oldSize = methodsList.size();
            methodListCheck:
            for (int i = 0; i < methods.length; i++) {
                IMethod method = methods[i];
                IClass[] methodArgs = method.getParameterTypes();
                for (int j = 0; j < oldSize; j++) {
                    IMethod declared = (IMethod) methodsList.elementAt(j);
                    if (method.getName().equals(declared.getName())
                        && Arrays.equals(methodArgs, declared.getParameterTypes()))
                        // overloading won't happen or we'd search all decls
                        continue methodListCheck;
                }
                methodsList.addElement(method);
            }
        }
        methods = new IMethod[methodsList.size()];
        for (int i = 0; i < methods.length; i++)
            methods[i] = (IMethod) methodsList.elementAt(i);
        return methods;
    }

    /**
     * Built once and cached. A nested class takes its proxy from the outer class's proxy, matched
     * by name, which requires the declaring class to be an InterpretedClass. A top-level class
     * gets a newly generated proxy.
     */
    protected Class getProxyClass() {
        if (myProxyClass == null) {
            // The superclass proxy must exist first, since this proxy may refer to it.
            if (mySuperclass instanceof InterpretedClass)
                ((InterpretedClass) mySuperclass).getProxyClass();
                // force him to be loaded, because we may snap at that
                // field below
            if (this.getDeclaringClass() != null) {
                Class outerClass = ((InterpretedClass) this.getDeclaringClass()).getProxyClass();
                Class[] sibs = outerClass.getDeclaredClasses();
                String myName = this.getName();
                // A nested proxy's binary name has $ where this name has a dot.
                for (int i = 0; i < sibs.length; i++) {
                    if (myName.equals(sibs[i].getName().replace('$', '.'))) {
                        myProxyClass = sibs[i];
                        break;
                    }
                }
                if (myProxyClass == null)
                    throw new Error("Shouldn't reach here: no nested proxy class "
                        + myName);
            } else {
                myProxyClass = GenerateProxyClass.generateClass(this);
            }
            // An interface's proxy has no $myIClass to initialize.
            if (! isInterface()) try {
                // Passes this wrapper to the proxy's static
                // initializeInterpretedClass(InterpretedClass), which ties the generated class
                // back to its interpreted description.
                Method init = myProxyClass.getMethod(
                    "initializeInterpretedClass",
                    new Class[] { InterpretedClass.class });
                // Reflective calls are refused when the method or its class is not public, so
                // access is forced in that case.
                if (! Modifier.isPublic(init.getModifiers())
                    || ! Modifier.isPublic(myProxyClass.getModifiers()))
                    init.setAccessible(true);
                init.invoke(null, new Object[] { this });
            } catch (NoSuchMethodException e) {
                throw new Error("Shouldn't reach here: " + e);
            } catch (InvocationTargetException e) {
                throw new Error("Shouldn't reach here: " + e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new Error("Shouldn't reach here: " + e);
            }
        }
        return myProxyClass;
    }

    public URL getResource (String name) { return null; }

    public InputStream getResourceAsStream (String name) { return null; }

    /**
     * An empty IClass array serves as the empty Object[] of signers.
     */
    public Object[] getSigners() { return emptyArray; }

    public IClass getSuperclass() {
        if (this.mySuperclass == null)
            computeTypeSignaturesIfNeeded();
        return mySuperclass;
    }

    protected boolean hasProxyClass () {
        return myProxyClass != null;
    }

    /* For use by client who is lazily obtaining the signature of this
       class, and has figured out what the constructors should be. */
    public void initializeConstructors (InterpretedConstructor[] initValue) {
        if (this.myConstructors != null)
            throw new IllegalStateException(getName() + " already has constructors");

        InterpretedConstructor[] cons = initValue;

        for (int i = 0; i < cons.length; i++)
            cons[i].initializeDeclaringClass(this);

        this.myConstructors = cons;
    }

    /* For use by client who is lazily obtaining the signature of this
       class, and has found out what the lexical environment should be.
       Do we really need to keep a reference to the lexscope??? !!! */
    public void initializeEnv (IEnv env) {
        if (this.myEnv != null)
            throw new IllegalStateException(getName() + " already has an Env");
        this.myEnv = env;
    }

    /* For use by client who is lazily obtaining the signature of this
       class, and has figured out what the fields should be. */
    public void initializeFields (InterpretedField[] initValue) {
        if (this.myFields != null)
            throw new IllegalStateException(getName() + " already has fields");

        InterpretedField[] fields = initValue;

        for (int i = 0; i < fields.length; i++)
            fields[i].initializeDeclaringClass(this);

        this.myFields = fields;
    }

    /* For use by client who is lazily obtaining the signature of this
       class, and has figured out what the interfaces should be. */
    public void initializeInterfaces (IClass[] initValue) {
        if (this.myInterfaces != null)
            throw new IllegalStateException(getName() + " already has interfaces");
        this.myInterfaces = initValue;
    }

    /* For use by client who is lazily obtaining the signature of this
       class, and has figured out what the methods should be. */
    public void initializeMethods (InterpretedMethod[] initValue) {
        if (this.myMethods != null)
            throw new IllegalStateException(getName() + " already has methods");

        InterpretedMethod[] meths = initValue;

        for (int i = 0; i < meths.length; i++)
            meths[i].initializeDeclaringClass(this);

        this.myMethods = meths;
    }

    /* For use by client who is lazily obtaining the signature of this
       class, and has figured out what the inner classes are. */
    public void initializeNestedClasses (InterpretedClass[] initValue) {
        if (this.myClasses != null)
            throw new IllegalStateException(getName() + " already has classes");

        InterpretedClass[] classes = initValue;

        for (int i = 0; i < classes.length; i++)
            classes[i].initializeDeclaringClass(this);

        this.myClasses = classes;
    }

    /* For use by client who is lazily obtaining the signature of this
       class, and has found out what the superclass should be. */
    public void initializeSuperclass (IClass initValue) {
        if (this.mySuperclass != null)
            throw new IllegalStateException(getName() + " already has a superclass");
        this.mySuperclass = initValue;
    }

    /* for convenience of main !!! */
    public Object invokeMethod (String name,
                                IClass[] argTys,
                                Object thisObj,
                                Object[] argVals)
                             throws InvocationTargetException {
        try {
            return ((InterpretedMethod)
                getDeclaredMethod(name, argTys)
            ).invokeThis(thisObj, argVals);
        } catch (NoSuchMethodException e) {
            throw new Error("Shouldn't reach here: " + e);
        } catch (SecurityException e) {
            throw new Error("Shouldn't reach here: " + e);
        } catch (IllegalAccessException e) {
            throw new Error("Shouldn't reach here: " + e);
        }
    }

    public boolean isArray() {
        return false;
    }

    public boolean isAssignableFrom (IClass x) {
        return TypeMethods.canWidenReference(this, x);
    }

    /**
     * False for null and for any object that is not an interpreted instance.
     */
    public boolean isInstance (Object o) {
        return (  (o instanceof IInterpretedObject)
               && (isAssignableFrom(((IInterpretedObject) o).getInterpretedClass())));
    }

    /**
     * An inner class's enclosing class, an instance of which encloses each of its objects; null
     * for a top-level or static class, an interface, or a class in an interface.
     */
    public IClass getEnclosingInstanceClass() {
        IClass outer = getDeclaringClass();
        return (outer == null || outer.isInterface() || isInterface() || Modifier.isStatic(myModifiers))
            ? null : outer;
    }

    /**
     * o itself when c takes it, else the nearest enclosing instance of o (an inner class's object)
     * that c takes: the object whose member an unqualified name declared in c names.
     */
    public static Object enclosingInstance(Object o, IClass c) {
        while (o instanceof IInterpretedObject && !c.isInstance(o))
            o = ((IInterpretedObject) o).getEnclosingInstance();
        return o;
    }

    public boolean isInterface() {
        return (Modifier.isInterface(myModifiers));
    }

    public boolean isPrimitive() {
        return false;
    }

    /**
     * Activation happens before the instantiability check, so the static initializers of an
     * abstract class or an interface still run. A missing no-argument declared constructor, of any
     * access, becomes an InstantiationException, and so does an exception thrown by the
     * constructor.
     */
    public Object newInstance() throws InstantiationException,
                                       IllegalAccessException {
        Object rc = null;
        this.ensureActivated();
        if (Modifier.isAbstract(myModifiers)
            || isArray()
            || Modifier.isInterface(myModifiers)
            || isPrimitive())
            throw new InstantiationException("Not instantiable class: " + getName());
        try {
            rc = getDeclaredConstructor(emptyArray).newInstance(emptyArray);
        } catch (NoSuchMethodException e) {
            throw new InstantiationException(String.valueOf(e));
        } catch (InvocationTargetException e) {
            throw new InstantiationException(String.valueOf(e));
        }
        return rc;
    }

    /**
     * For example, {int, java.lang.String} gives "int, java.lang.String"; an empty array gives "".
     */
    private static final String parameterTypesString(IClass[] argTypes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < argTypes.length; i++) {
            sb.append(argTypes[i].getName());
            if (i + 1 < argTypes.length) sb.append(", ");
        }
        return sb.toString();
    }

    /* for use by main to give simple error messages */

    public String toString() {
        // For example, "InterpretedClass_Foo" or "InterpretedInterface_Bar".
        return (this.isInterface() ? "InterpretedInterface_"
                                   : "InterpretedClass_")
               + getName();
    }

    public IEnv verifyTypes (IEnv env) throws VerifyingException {
        return mySource.verifyTypes(env);
    }

}

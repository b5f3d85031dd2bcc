package edu.mit.ai.psg.jeva;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Vector;

/**
 * [target .] IDENT Arguments, or super . IDENT Arguments. The invocation mode is 0 for m(),
 * 1 for a static call through a class name, 2 for a call on a target value, 4 for super.m().
 * The method is chosen when the node is checked, by Java 1.1's overloading rules.
 */
public class JNEMethodInvocationExpression extends ExpressionNode implements JevaParserConstants {
    int myMode;
    IMethod myMethod;
    boolean isArrayClone = false;
    Method mySuperAccessor;

    JNEMethodInvocationExpression(int id) { super(id); }

    public int getInvocationMode() {
	return myMode;
    }

    public IMethod getMethodSignature() {
	return myMethod;
    }

    /** The target, or null for m() and super.m(). */
    public IExpressionNode getTargetExpression() {
	return (jjtGetNumChildren() > 1) ? (IExpressionNode) jjtGetChild(0) : null;
    }

    public JNEArguments getArgumentExpressions() {
	return (JNEArguments) jjtGetChild(jjtGetNumChildren() - 1);
    }

    /** The identifier just before the arguments. */
    public String getMethodName() {
	Token t = getBeginToken();
	while (t.next != getArgumentExpressions().getBeginToken())
	    t = t.next;
	return t.image;
    }

    public IClass computeType(IEnv env) throws VerifyingException {
	IClass[] argTypes = getArgumentExpressions().getTypes(env);
	String name = getMethodName();
	IExpressionNode target = getTargetExpression();
	IClass cls;
	if (target == null && getBeginToken().kind == SUPER) {
	    myMode = 4;
	    cls = env.lookupEnclosingClass();
	    if (!(cls instanceof InterpretedClass) || env.lookupThis() == null)
		throw new IllegalNameException(this, env, "super." + name + " outside instance code");
	    cls = cls.getSuperclass();
	} else if (target == null) {
	    myMode = 0;
	    for (cls = env.lookupEnclosingClass(); cls != null; cls = cls.getDeclaringClass())
		if ((myMethod = findMethod(cls, name, argTypes, this, env)) != null)
		    break;
	    // Inner classes' code reaches their enclosing instances' methods.
	    IClass c = env.lookupEnclosingClass();
	    while (c != cls && c instanceof InterpretedClass && ((InterpretedClass) c).getEnclosingInstanceClass() != null)
		c = c.getDeclaringClass();
	    if (myMethod != null && !Modifier.isStatic(myMethod.getModifiers())
		&& (c != cls || env.lookupThis() == null))
		throw new IllegalNameException(this, env, "Instance method " + name + " called from static code");
	} else if (target instanceof JNName && ((JNName) target).resolve(env) >= JNName.CLASS) {
	    myMode = 1;
	    cls = ((JNName) target).getNamedClass(env);
	} else {
	    myMode = 2;
	    cls = EvalMethods.getType(target, env);
	    if (cls == null || cls.isPrimitive())
		throw new IllegalTypeException(this, env, "No methods on a " + (cls == null ? "null" : cls.getName()));
	    if (cls.isArray()) {
		isArrayClone = name.equals("clone") && argTypes.length == 0;
		cls = TypeMethods.ObjectIClass;
	    }
	}
	if (myMode != 0)
	    myMethod = findMethod(cls, name, argTypes, this, env);
	if (isArrayClone)
	    try {
		myMethod = cls.getDeclaredMethod("clone", argTypes);
	    } catch (NoSuchMethodException e) {
		throw shouldNotHappen(e);
	    }
	if (myMethod == null)
	    throw new IllegalNameException(this, env, "No method " + name + signature(argTypes)
					   + (cls == null ? "" : " in " + TypeMethods.toSourceString(cls)));
	int mod = myMethod.getModifiers();
	if (myMode == 1 && !Modifier.isStatic(mod))
	    throw new IllegalNameException(this, env, "Not a static method: " + myMethod);
	if (myMode == 4 && Modifier.isAbstract(mod))
	    throw new IllegalNameException(this, env, "Abstract method called through super: " + myMethod);
	return isArrayClone ? TypeMethods.ObjectIClass : myMethod.getReturnType();
    }

    static String signature(IClass[] types) {
	StringBuffer b = new StringBuffer("(");
	for (int i = 0; i < types.length; i++)
	    b.append(i > 0 ? ", " : "").append(types[i] == null ? "null" : TypeMethods.toSourceString(types[i]));
	return b.append(")").toString();
    }

    /**
     * The most specific method of cls (its superclasses and interfaces) applicable to argTypes and
     * accessible from here, or null if there is none; ambiguity is an error.
     */
    static IMethod findMethod(IClass cls, String name, IClass[] argTypes, IJevaNode where, IEnv env)
	throws VerifyingException {
	Vector methods = new Vector();
	collectMethods(cls, name, methods);
	if (cls.isInterface())
	    collectMethods(TypeMethods.ObjectIClass, name, methods);
	IClass from = env.lookupEnclosingClass();
	boolean suppress = Jeva.isSuppressingAccessChecks(env);
	Vector applicable = new Vector();
	for (int i = 0; i < methods.size(); i++) {
	    IMethod m = (IMethod) methods.elementAt(i);
	    if (TypeMethods.isApplicable(m, argTypes) && (suppress || JNName.isAccessible(m, from)))
		applicable.addElement(m);
	}
	if (applicable.size() == 0)
	    return null;
	IMethod m = (IMethod) mostSpecific(applicable);
	if (m == null)
	    throw new IllegalNameException(where, env, "Ambiguous call " + name + signature(argTypes));
	// Reflection refuses what Java allows here, such as a protected method of a superclass (of a
	// JDK class, only in a package that its module opens).
	if (m instanceof WrappedMethod && !Modifier.isPublic(m.getModifiers()))
	    ((WrappedMethod) m).wrappedMethod().trySetAccessible();
	return m;
    }

    /** Methods of that name, a subclass's before the ones it overrides, which are left out. */
    static void collectMethods(IClass c, String name, Vector v) {
	for ( ; c != null; c = c.getSuperclass()) {
	    IMethod[] ms = c.getDeclaredMethods();
	    next:
	    for (int i = 0; i < ms.length; i++) {
		if (!name.equals(ms[i].getName())
		    || (ms[i] instanceof WrappedMethod && ((WrappedMethod) ms[i]).wrappedMethod().isSynthetic()))
		    continue;
		for (int j = 0; j < v.size(); j++)
		    if (Arrays.equals(ms[i].getParameterTypes(), ((IMethod) v.elementAt(j)).getParameterTypes()))
			continue next;
		v.addElement(ms[i]);
	    }
	    IClass[] interfaces = c.getInterfaces();
	    for (int i = 0; i < interfaces.length; i++)
		collectMethods(interfaces[i], name, v);
	}
    }

    /** The one member more specific than all the others (a concrete one if tied), or null. */
    static IMember mostSpecific(Vector applicable) {
	IMember best = null;
	for (int i = 0; i < applicable.size(); i++) {
	    IMember m = (IMember) applicable.elementAt(i);
	    boolean maximal = true;
	    for (int j = 0; j < applicable.size() && maximal; j++) {
		IMember o = (IMember) applicable.elementAt(j);
		maximal = (m instanceof IMethod) ? TypeMethods.isMoreSpecific((IMethod) m, (IMethod) o)
		    : TypeMethods.isMoreSpecific((IConstructor) m, (IConstructor) o);
	    }
	    if (maximal && (best == null || Modifier.isAbstract(best.getModifiers())))
		best = m;
	}
	return best;
    }

    public boolean computeIsConstant(IEnv env) {
	return false;
    }

    public Object eval(IEnv env) throws ThrowException {
	boolean isStatic = Modifier.isStatic(myMethod.getModifiers());
	Object target = (myMode == 2) ? EvalMethods.eval(getTargetExpression(), env)
	    : (myMode == 1 || isStatic) ? null
	    : (myMode == 0) ? InterpretedClass.enclosingInstance(env.lookupThis(), myMethod.getDeclaringClass())
	    : env.lookupThis();
	if (isStatic)
	    target = null;
	Object[] args = getArgumentExpressions().evalArguments(myMethod.getParameterTypes(), env);
	Object[] values = isStatic ? args : InterpretedConstructor.prepend(target, args, new Object[args.length + 1]);
	EvalMethods.preApply(this, env, values);
	if (!isStatic && target == null)
	    throw new ThrowException(new NullPointerException());
	if (isArrayClone) {
	    int n = Array.getLength(target);
	    Object copy = Array.newInstance(target.getClass().getComponentType(), n);
	    System.arraycopy(target, 0, copy, 0, n);
	    return copy;
	}
	try {
	    if (myMode == 4 && !isStatic) {
		if (myMethod instanceof InterpretedMethod)
		    return ((InterpretedMethod) myMethod).invokeThis(target, args);
		return getSuperAccessor(env).invoke(target, args);
	    }
	    return myMethod.invoke(target, args);
	} catch (InvocationTargetException e) {
	    throw thrown(e);
	} catch (IllegalAccessException e) {
	    throw new ThrowException(e);
	}
    }

    /** The $super$ method that the enclosing class's proxy has for a compiled super method. */
    Method getSuperAccessor(IEnv env) {
	if (mySuperAccessor == null)
	    try {
		Class proxy = ((InterpretedClass) env.lookupEnclosingClass()).getProxyClass();
		Method m = proxy.getDeclaredMethod("$super$" + myMethod.getName(),
						   WrappedClass.unwrapClasses(myMethod.getParameterTypes()));
		m.setAccessible(true);
		mySuperAccessor = m;
	    } catch (NoSuchMethodException e) {
		throw shouldNotHappen(e);
	    }
	return mySuperAccessor;
    }

    /** What an invoked method or constructor threw, as it travels through the interpreter. */
    static ThrowException thrown(InvocationTargetException e) {
	Throwable t = e.getTargetException();
	return (t instanceof ThrowException) ? (ThrowException) t : new ThrowException(t);
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

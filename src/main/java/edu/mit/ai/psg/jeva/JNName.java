package edu.mit.ai.psg.jeva;

import java.lang.reflect.Array;
import java.lang.reflect.Modifier;

/**
 * IDENT, or qualifier . IDENT where the qualifier is a Name or any primary expression. A simple
 * name is a local, a field, a class or a package, tried in that order; a qualified one is a
 * class or package inside a package, a static field or member class of a class, or a field (or an
 * array's length) of the qualifier's value. What the name stands for is decided when it is
 * checked and kept; evaluation re-reads locals from its own env.
 */
public class JNName extends ExpressionNode implements IExpressionStoreNode {
    static final int LOCAL = 1, FIELD = 2, LENGTH = 3, CLASS = 4, PACKAGE = 5;

    int myKind = 0;
    IClass myVarType;   // LOCAL
    IField myField;     // FIELD
    IClass myClass;     // CLASS

    JNName(int id) { super(id); }

    /** The node's last token. */
    public String getSimpleName() {
	return findTokenBeforeEnd(this).image;
    }

    /** The name as written, like java.util.Vector; null when the qualifier is not a name. */
    String getDottedName() {
	if (jjtGetNumChildren() == 0)
	    return getSimpleName();
	if (!(jjtGetChild(0) instanceof JNName))
	    return null;
	String q = ((JNName) jjtGetChild(0)).getDottedName();
	return (q == null) ? null : q + "." + getSimpleName();
    }

    /** The qualifier when its value is used: not a class or package name. */
    IExpressionNode getTargetExpression() {
	if (jjtGetNumChildren() == 0)
	    return null;
	IJevaNode q = jnGetChild(0);
	return (q instanceof JNName && ((JNName) q).myKind >= CLASS) ? null : (IExpressionNode) q;
    }

    /** Decides, once, what the name stands for; an unknown simple name is taken for a package. */
    int resolve(IEnv env) throws VerifyingException {
	if (myKind != 0)
	    return myKind;
	String name = getSimpleName();
	if (jjtGetNumChildren() == 0) {
	    IStore local = env.lookupLocal(name);
	    if (local != null) {
		myVarType = local.getType();
		return myKind = LOCAL;
	    }
	    try {
		myField = env.lookupField(name);
	    } catch (IllegalAccessException e) {
		throw new IllegalNameException(this, env, "Field not accessible: " + name);
	    }
	    if (myField != null)
		return myKind = FIELD;
	    myClass = env.lookupClass(name);
	    return myKind = (myClass != null) ? CLASS : PACKAGE;
	}
	IExpressionNode q = (IExpressionNode) jjtGetChild(0);
	if (q instanceof JNName) {
	    JNName qn = (JNName) q;
	    int qk = qn.resolve(env);
	    if (qk == PACKAGE) {
		myClass = env.lookupClass(getDottedName());
		return myKind = (myClass != null) ? CLASS : PACKAGE;
	    } else if (qk == CLASS) {
		myField = findField(name, qn.myClass, env);
		if (myField != null) {
		    if (!Modifier.isStatic(myField.getModifiers()))
			throw new IllegalNameException(this, env, "Not a static field: " + getDottedName());
		    return myKind = FIELD;
		}
		myClass = memberClass(qn.myClass, name);
		if (myClass == null)
		    throw new IllegalNameException(this, env, "No field or member class " + getDottedName());
		return myKind = CLASS;
	    }
	}
	IClass qt = EvalMethods.getType(q, env);
	if (qt == null || qt.isPrimitive())
	    throw new IllegalTypeException(this, env, "No field " + name + " in a "
					   + (qt == null ? "null" : qt.getName()));
	if (qt.isArray() && name.equals("length"))
	    return myKind = LENGTH;
	myField = findField(name, qt, env);
	if (myField == null)
	    throw new IllegalNameException(this, env, "No field " + name + " in " + TypeMethods.toSourceString(qt));
	return myKind = FIELD;
    }

    IField findField(String name, IClass cls, IEnv env) throws VerifyingException {
	try {
	    return computeAccessibleField(name, cls, env.lookupEnclosingClass(), env);
	} catch (NoSuchFieldException e) {
	    return null;
	} catch (IllegalAccessException e) {
	    throw new IllegalNameException(this, env, String.valueOf(e.getMessage()));
	}
    }

    /** A class or package name must name a class here. */
    public IClass getNamedClass(IEnv env) throws VerifyingException {
	IClass c = findNamedClass(env);
	if (c == null)
	    throw new IllegalNameException(this, env, "No class " + printToString(false).trim());
	return c;
    }

    IClass findNamedClass(IEnv env) {
	String dotted = getDottedName();
	if (dotted == null)
	    return null;
	IClass c = env.lookupClass(dotted);
	if (c == null && jjtGetNumChildren() > 0) {
	    IClass outer = ((JNName) jjtGetChild(0)).findNamedClass(env);
	    if (outer != null)
		c = memberClass(outer, getSimpleName());
	}
	return c;
    }

    /** The member class of outer (or of a superclass) with that simple name, or null. */
    static IClass memberClass(IClass outer, String name) {
	for (IClass c = outer; c != null; c = c.getSuperclass()) {
	    IClass[] classes = c.getDeclaredClasses();
	    for (int i = 0; i < classes.length; i++) {
		String n = classes[i].getName();
		if (n.endsWith("$" + name) || n.endsWith("." + name))
		    return classes[i];
	    }
	}
	return null;
    }

    /**
     * The field of that name declared in searchClass, its interfaces or superclasses, if fromClass
     * (null: top-level code) may access it, or any field when access checks are suppressed.
     */
    public static IField computeAccessibleField(String name, IClass searchClass, IClass fromClass,
						IEnv env)
	throws NoSuchFieldException, IllegalAccessException {
	IField f = findDeclaredField(name, searchClass);
	if (f == null)
	    throw new NoSuchFieldException(searchClass.getName() + "." + name);
	if (!Jeva.isSuppressingAccessChecks(env) && !isAccessible(f, fromClass))
	    throw new IllegalAccessException(f.getDeclaringClass().getName() + "." + name
					     + " is not accessible from "
					     + (fromClass == null ? "here" : fromClass.getName()));
	// Reflection refuses what Java allows here, such as a protected field of a superclass (of a
	// JDK class, only in a package that its module opens).
	if (f instanceof WrappedField && !Modifier.isPublic(f.getModifiers()))
	    ((WrappedField) f).wrappedField().trySetAccessible();
	return f;
    }

    static IField findDeclaredField(String name, IClass c) {
	for ( ; c != null; c = c.getSuperclass()) {
	    try {
		return c.getDeclaredField(name);
	    } catch (NoSuchFieldException e) {
	    }
	    IClass[] interfaces = c.getInterfaces();
	    for (int i = 0; i < interfaces.length; i++) {
		IField f = findDeclaredField(name, interfaces[i]);
		if (f != null)
		    return f;
	    }
	}
	return null;
    }

    /** Java's access rule for a member used from code in class from (null: top-level code). */
    static boolean isAccessible(IMember m, IClass from) {
	int mod = m.getModifiers();
	IClass dc = m.getDeclaringClass();
	if (Modifier.isPublic(mod) || (dc != null && dc.isInterface()))
	    return true;
	if (Modifier.isPrivate(mod))
	    return from != null && outermost(dc) == outermost(from);
	if (packageOf(dc).equals(from == null ? "" : packageOf(from)))
	    return true;
	return Modifier.isProtected(mod) && from != null && dc.isAssignableFrom(from);
    }

    static IClass outermost(IClass c) {
	while (c.getDeclaringClass() != null)
	    c = c.getDeclaringClass();
	return c;
    }

    static String packageOf(IClass c) {
	String n = outermost(c).getName();
	int dot = n.lastIndexOf('.');
	return (dot < 0) ? "" : n.substring(0, dot);
    }

    /** Whether an assignment to this variable is forbidden. */
    boolean isFinalVariable(IEnv env) {
	if (myKind == LOCAL)
	    return env.lookupLocal(getSimpleName()).isFinal();
	return myKind != FIELD || Modifier.isFinal(myField.getModifiers()) && !isBlankFinalSetHere(env);
    }

    /**
     * A blank final field is set, by its name or this.name (the one literal with fields of the
     * enclosing class), in its own class: an instance field in a constructor or an instance
     * initializer, a static one in a static initializer.
     */
    boolean isBlankFinalSetHere(IEnv env) {
	if (!(myField instanceof InterpretedField)
	    || ((InterpretedField) myField).myDeclarator.getInitializer() != null
	    || myField.getDeclaringClass() != env.lookupEnclosingClass()
	    || jjtGetNumChildren() > 0 && !(jnGetChild(0) instanceof JNELiteralExpression))
	    return false;
	IEnv e = env;
	while (e != null && !(e instanceof EnvProcedureBoundary))
	    e = e.getNext();
	if (e == null)
	    return false;
	IMember m = ((EnvProcedureBoundary) e).myMethodOrConstructor;
	boolean isStatic = Modifier.isStatic(myField.getModifiers());
	return (env.lookupThis() == null) == isStatic && (m == null || !isStatic && m instanceof IConstructor);
    }

    public IClass computeType(IEnv env) throws VerifyingException {
	switch (resolve(env)) {
	case LOCAL:
	    return myVarType;
	case FIELD:
	    if (jjtGetNumChildren() == 0 && !Modifier.isStatic(myField.getModifiers())
		&& env.lookupThis() == null)
		throw new IllegalNameException(this, env, "Instance field in static code: " + getSimpleName());
	    return myField.getType();
	case LENGTH:
	    return TypeMethods.intIClass;
	case CLASS:
	    throw new IllegalNameException(this, env, "A class is not a value: " + myClass.getName());
	default:
	    throw new IllegalNameException(this, env, "Unknown name " + getDottedName());
	}
    }

    /** A local the declaration marked constant, or a static final field of primitive or String type. */
    public boolean computeIsConstant(IEnv env) {
	if (myKind == LOCAL) {
	    IStore s = env.lookupLocal(getSimpleName());
	    return s.isConstant() && s instanceof EnvLocalStore && ((EnvLocalStore) s).getValue() != null;
	}
	if (myKind != FIELD || getTargetExpression() != null)
	    return false;
	int mod = myField.getModifiers();
	IClass t = myField.getType();
	return Modifier.isStatic(mod) && Modifier.isFinal(mod)
	    && (t.isPrimitive() || t == TypeMethods.StringIClass)
	    && (!(myField instanceof InterpretedField) || ((InterpretedField) myField).isConstant());
    }

    /** The object whose field this names: null for a static field. */
    Object evalTarget(IEnv env) throws ThrowException {
	IExpressionNode q = getTargetExpression();
	Object target = (q == null) ? InterpretedClass.enclosingInstance(env.lookupThis(), myField.getDeclaringClass())
	    : EvalMethods.eval(q, env);
	if (myKind == FIELD && Modifier.isStatic(myField.getModifiers()))
	    return null;
	if (target == null)
	    throw new ThrowException(new NullPointerException());
	return target;
    }

    public Object eval(IEnv env) throws ThrowException {
	if (myKind == 0)
	    try {
		getType(env);
	    } catch (VerifyingException e) {
		throw new EvaluatingError(this, env, e);
	    }
	if (myKind == LOCAL)
	    return env.lookupLocal(getSimpleName()).getValue();
	Object target = evalTarget(env);
	if (myKind == LENGTH)
	    return Integer.valueOf(Array.getLength(target));
	return new FieldStore(myField, target).getValue();
    }

    public IStore evalToStore(IEnv env) throws ThrowException {
	if (myKind == LOCAL)
	    return env.lookupLocal(getSimpleName());
	return new FieldStore(myField, evalTarget(env));
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }

    /** A field of one object, or a static field. */
    static class FieldStore implements IStore {
	IField myField;
	Object myTarget;

	FieldStore(IField field, Object target) {
	    myField = field;
	    myTarget = target;
	}

	public Object getValue() throws ThrowException {
	    try {
		return myField.get(myTarget);
	    } catch (IllegalAccessException e) {
		throw new ThrowException(e);
	    }
	}

	public void setValue(Object value) throws ThrowException {
	    try {
		myField.set(myTarget, value);
	    } catch (IllegalAccessException e) {
		throw new ThrowException(e);
	    }
	}

	public IClass getType() { return myField.getType(); }

	public boolean isFinal() { return Modifier.isFinal(myField.getModifiers()); }

	public boolean isConstant() { return false; }
    }
}

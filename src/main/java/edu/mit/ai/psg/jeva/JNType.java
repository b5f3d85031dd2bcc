/*
 * Turns a parsed type into an IClass and builds array types for classes the interpreter defines
 * itself. toType resolves the primitive or named base type, counts the [ tokens and passes both to
 * makeArrayType. makeArrayType hands compiled base types to TypeMethods; for any other base type
 * it builds nested InterpretedArrayClass objects and caches one per component type in a static
 * table. toJavaClass maps any such type back to a real Java class when it is needed at run time.
 */
package edu.mit.ai.psg.jeva;

import java.lang.reflect.Array;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/** (PrimitiveType | Name) followed by one [] per array dimension. */
public class JNType extends JevaNode implements JevaParserConstants {
    JNType(int id) { super(id); }

    /** The number of [ tokens. */
    public int getDimensions() {
	int dims = 0;
	// Counting [ tokens gives one per dimension, so int[][] yields 2.
	for (Token t = getBeginToken(); t != getEndToken(); t = t.next)
	    if (t.kind == LBRACKET)
		dims++;
	return dims;
    }

    public IClass toType(IEnv env) throws VerifyingException {
	IJevaNode base = jnGetChild(0);
	IClass type = (base instanceof JNPrimitiveType) ? ((JNPrimitiveType) base).getNamedType()
	    : ((JNName) base).getNamedClass(env);
	return makeArrayType(type, getDimensions());
    }

    /** The Java class of a type: a compiled class, or an interpreted class's proxy class. */
    static Class toJavaClass(IClass type) {
	if (type instanceof InterpretedClass)
	    return ((InterpretedClass) type).getProxyClass();
	if (type instanceof InterpretedArrayClass)
	    return Array.newInstance(toJavaClass(type.getComponentType()), 0).getClass();
	return WrappedClass.unwrapClass(type);
    }

    /** Array types of interpreted classes, one per component type. */
    static Hashtable interpretedArrayClasses = new Hashtable();

    /** elt with dims array dimensions. */
    static IClass makeArrayType(IClass elt, int dims) {
	if (dims == 0)
	    return elt;
	// Once the element is a wrapped compiled class, TypeMethods builds the whole array type.
	if (elt instanceof WrappedClass)
	    return TypeMethods.makeArrayType(elt, dims);
	// Dimensions are peeled one at a time. For an interpreted class C and dims 2, the inner call
	// yields the cached array type of C, and this call returns the cached array type whose
	// component is that. Caching makes repeated requests for the same type return the same object.
	IClass type = makeArrayType(elt, dims - 1);
	IClass array = (IClass) interpretedArrayClasses.get(type);
	if (array == null)
	    interpretedArrayClasses.put(type, array = new InterpretedArrayClass(type));
	return array;
    }

    /**
     * An array type whose elements are of an interpreted class: its members are Object's, and its
     * Java class (made only when it runs) is an array of the proxy class.
     */
    static class InterpretedArrayClass implements IClass {
	IClass myComponent;
	InterpretedArrayClass(IClass component) { myComponent = component; }
	public String getName() {
	    String c = myComponent.getName();
	    // Follows Java's binary naming: a class p.C gives [Lp.C;, and each further dimension adds
	    // another [, as in [[Lp.C;.
	    return "[" + (myComponent.isArray() ? c : "L" + c + ";");
	}
	public int getModifiers() { return Modifier.PUBLIC | Modifier.FINAL | Modifier.ABSTRACT; }
	public IClass getDeclaringClass() { return null; }
	public IClass getSuperclass() { return TypeMethods.ObjectIClass; }
	/**
	 * Reports the interfaces the Java Object[] class implements, as Java does for every array
	 * type.
	 */
	public IClass[] getInterfaces() { return WrappedClass.wrapClasses(Object[].class.getInterfaces()); }
	public boolean isAssignableFrom(IClass c) { return TypeMethods.canWidenReference(this, c); }
	public boolean isInstance(Object o) { return toJavaClass(this).isInstance(o); }
	public boolean isInterface() { return false; }
	public boolean isPrimitive() { return false; }
	public boolean isArray() { return true; }
	public IClass getComponentType() { return myComponent; }
	public IClass[] getClasses() { return new IClass[0]; }
	public IClass[] getDeclaredClasses() { return new IClass[0]; }
	/**
	 * Members come from Object and none are declared by the array type itself; the constructor
	 * lookups and newInstance always fail.
	 */
	public IField getField(String name) throws NoSuchFieldException {
	    return TypeMethods.ObjectIClass.getField(name);
	}
	public IField[] getFields() { return TypeMethods.ObjectIClass.getFields(); }
	public IField getDeclaredField(String name) throws NoSuchFieldException {
	    throw new NoSuchFieldException(name);
	}
	public IField[] getDeclaredFields() { return new IField[0]; }
	public IMethod getMethod(String name, IClass[] types) throws NoSuchMethodException {
	    return TypeMethods.ObjectIClass.getMethod(name, types);
	}
	public IMethod[] getMethods() { return TypeMethods.ObjectIClass.getMethods(); }
	public IMethod getDeclaredMethod(String name, IClass[] types) throws NoSuchMethodException {
	    throw new NoSuchMethodException(name);
	}
	public IMethod[] getDeclaredMethods() { return new IMethod[0]; }
	public IConstructor getConstructor(IClass[] types) throws NoSuchMethodException {
	    throw new NoSuchMethodException(getName());
	}
	public IConstructor[] getConstructors() { return new IConstructor[0]; }
	public IConstructor getDeclaredConstructor(IClass[] types) throws NoSuchMethodException {
	    throw new NoSuchMethodException(getName());
	}
	public IConstructor[] getDeclaredConstructors() { return new IConstructor[0]; }
	public Object newInstance() throws InstantiationException { throw new InstantiationException(getName()); }
	public ClassLoader getClassLoader() { return null; }
	public Object[] getSigners() { return null; }
	public java.net.URL getResource(String name) { return null; }
	public java.io.InputStream getResourceAsStream(String name) { return null; }
	public String toString() { return "InterpretedArray_" + getName(); }
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

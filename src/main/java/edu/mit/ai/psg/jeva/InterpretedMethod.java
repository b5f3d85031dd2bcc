package edu.mit.ai.psg.jeva;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * A method declared in interpreted source, whose body is run by its declaration node.
 */
public class InterpretedMethod extends InterpretedMember implements IMethod {

    InterpretedMethod( final int modifiers, final IClass returnType,
                       final String name, final IClass[] parameterTypes,
                       final IClass [] exceptionTypes,
                       final JNDMethodDeclaration declarationNode )
    {
        super( modifiers, name );
        myReturnType = returnType;
        myParameterTypes = parameterTypes;
	myExceptionTypes = exceptionTypes;
        myMethodNode = declarationNode;
    }


    private StringBuffer classNames( final IClass [] types ){
        StringBuffer buf = new StringBuffer();
        for( int i = 0; i < types.length; i++ ){
            buf.append( types[ i ].getName() );
            if( i+1 < types.length )
                buf.append( ", " );
        }
        return buf;
    }

    /**
     * Equal when declaring class, name, return type and parameter types all match, with the
     * parameter arrays compared element by element.
     */
    public boolean equals( final Object obj ){
        if( obj instanceof InterpretedMethod ){
            final InterpretedMethod other = (InterpretedMethod)obj;
            return
                getDeclaringClass().equals( other.getDeclaringClass() ) &&
                getName().equals( other.getName() ) &&
                getReturnType().equals( other.getReturnType() ) &&
                Arrays.equals( getParameterTypes(),
                               other.getParameterTypes() );
        }
        return false;
    }

    /**
     * Dynamic dispatch: this walks up from the object's runtime class while it is still a subtype
     * of the declaring class. The first class that declares a method with this name and these
     * parameter types wins.
     */
    IMethod findTargetMethod( final Object object ){
	final IClass objType = TypeMethods.getIClass( object );
	final IClass declaringClass = getDeclaringClass();
	IClass cls = objType;
	// Unlike in Java, if this method was declared in Object
	// and object is an array, we can still get the
	// method from the ObjectIClass.
	if( cls.isArray() ){
	    cls = TypeMethods.ObjectIClass;
	}
	final String name = getName();
	final IClass[] params = getParameterTypes();
	try {
	    // search up the object's class hierarchy until
	    // we find a declaration of this method or until
	    // we leave the subtypes of the declaring class.
	    while( cls != null && declaringClass.isAssignableFrom( cls )){
		try {
		    return
			cls.getDeclaredMethod( name, params );
		} catch( final NoSuchMethodException e1 ){
		    // Continue up the hierarchy.
		    cls = cls.getSuperclass();
		    continue;
		}
	    }
	} catch( final SecurityException e1 ){
	    // Hope for better luck
	    try {
		// cls is wherever the walk stopped, and getMethod sees public methods only.
		return cls.getMethod( name, params );
	    } catch( final NoSuchMethodException e2 ){
	    }
	}
	// When no method was found, an object outside the declaring class is the caller's error.
	// Otherwise it is an internal Error.
	if( !myDeclaringClass.isAssignableFrom( objType )){
	    throw new IllegalArgumentException( "not instanceof " +
						myDeclaringClass.getName() +
						": " +
						object );
	} else
	    throw new Error( "Should never reach here -- method missing: " +
			     objType + "." + name +
			     "(" + classNames( params ) + ")" );
    }

    /** The Java classes that stand for these types: compiled classes, or proxy classes. */
    static Class[] proxyClasses( final IClass[] types ){
	final Class[] classes = new Class[ types.length ];
	for( int i = 0; i < classes.length; i++ )
	    classes[ i ] = JNType.toJavaClass( types[ i ] );
	return classes;
    }

    /** The proxy class's method of the same signature. */
    public Method getProxyMethod(){
	try {
	    return myDeclaringClass.getProxyClass()
		.getDeclaredMethod( getName(), proxyClasses( getParameterTypes() ));
	} catch( final NoSuchMethodException e ){
	    throw new Error( "Shouldn't reach here: no proxy method " + this );
	}
    }

    public JNDMethodDeclaration getDeclarationNode(){
        return myMethodNode;
    }

    public IClass [] getExceptionTypes(){
	return myExceptionTypes;
    }

    public IClass[] getParameterTypes(){
	return myParameterTypes;
    }

    public IClass getReturnType(){
	return myReturnType;
    }

    public Object invoke( final Object object, final Object[] params )
	throws IllegalAccessException, IllegalArgumentException,
	InvocationTargetException, NullPointerException
    {
	// A static, private or final method, or any method of a final class, cannot be overridden, so
	// the lookup is skipped and this body runs directly.
	if( Modifier.isStatic( getModifiers() ) ||
	    Modifier.isPrivate( getModifiers() ) ||
	    Modifier.isFinal( getModifiers() ) ||
	    Modifier.isFinal(getDeclaringClass().getModifiers() )){
	    return invokeThis( object, params );
	} else {
	    // find actual method to invoke.
	    final IMethod method = findTargetMethod( object );
	    // An interpreted override runs its own body. A method from a compiled class is called
	    // through reflection.
	    if( method instanceof InterpretedMethod ){
		// Refuse to invoke abstract methods.
		if( method.getDeclaringClass().isInterface() ||
		    Modifier.isAbstract( method.getModifiers() ) ){
		    throw new Error( "Shouldn't reach here: " +
				     "Unimplemented method: " +
				     object.getClass().getName() + "." +
				     getName() + "(" +
				     classNames( getParameterTypes() ) + ")" );
		} else {
		    return ((InterpretedMethod)method)
			.invokeThis( object, params );
		}
	    } else {
		// Use reflection
		return method.invoke( object, params );
	    }
	}
    }

    /**
     * The declaring class is activated before anything runs. Static methods accept any object,
     * including null; instance methods require an instance of the declaring class. The body runs
     * in an EnvThis that binds object over the class environment.
     */
    Object invokeThis( final Object object, final Object[] params )
	throws IllegalAccessException, IllegalArgumentException,
	InvocationTargetException
    {
        // Interpreted class must be activated before invoking methods
        ((InterpretedClass)getDeclaringClass()).ensureActivated();
	// Check that the object is an instance of the class
	// that declared the method
	if( Modifier.isStatic( getModifiers() ) ||
	    myDeclaringClass.isInstance( object )){
	    final EnvThis et = new EnvThis( object,
					    myDeclaringClass
					    .getEnv() );
	    // A synchronized method holds its object's lock, or its class's proxy's when static,
	    // as the proxy's own synchronized method does.
	    if( Modifier.isSynchronized( getModifiers() ) )
		synchronized( Modifier.isStatic( getModifiers() ) ?
			      myDeclaringClass.getProxyClass() : object ){
		    return myMethodNode.invoke( params, et );
		}
	    return myMethodNode.invoke( params, et );
	} else {
	    throw new IllegalArgumentException( "not instanceof " +
						myDeclaringClass.getName() +
						": " +
						object );
	}
    }

    /**
     * The throws clause is omitted when the exception types are null or empty.
     */
    public String toString(){
        return modifiersString() + getReturnType().getName() + " " +
            getDeclaringClass().getName() + "." + getName() + "(" +
            typeListString( getParameterTypes() ) + ")" +
            ((getExceptionTypes() == null || getExceptionTypes().length == 0 ) ?
             "" :
             " throws " + typeListString( getExceptionTypes() ));
    }

    public IEnv verifyTypes( final IEnv env ) throws VerifyingException {
	return myMethodNode.verifyTypes( env );
    }

    IClass myReturnType;
    IClass[] myParameterTypes;
    IClass [] myExceptionTypes;
    JNDMethodDeclaration myMethodNode;
}

/*
 * Represents a field of an interpreted class by pairing its declared type and declarator node with
 * a reflective Field on the declaring class's proxy class. Constant fields are read by
 * re-evaluating their initializer; all other reads and writes go through that proxy Field, which
 * is looked up lazily and cached in myField. The typed getters and setters first check the field's
 * IClass against the requested primitive type, allowing widening through TypeMethods, and then box
 * or unbox through get and set. Most paths use myDeclaringClass, so initializeDeclaringClass must
 * have been called first.
 */
package edu.mit.ai.psg.jeva;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class InterpretedField
    extends InterpretedMember
    implements IField
{

    public InterpretedField( final int modifiers, final IClass type,
                      final String name,
                      final JNSVariableDeclarator declarator ) {
        super( modifiers, name );
        myType = type;
        myDeclarator = declarator;
    }


    public Object get( final Object obj )
	throws IllegalArgumentException, IllegalAccessException
    {
	if( isConstant() ){
	    // Constant fields return the same value for all objects.
	    // Ensures consistency if the declaring class has not
	    // been activated.
	    try {
		// The initializer is evaluated again on every call, with a null environment, and obj is
		// ignored.
		return myDeclarator.evalInitializer( null );
	    } catch( final ThrowException t ){
		throw new Error( "Shouldn't reach here." );
	    }
	} else {
	    // The first non-constant access resolves the proxy field; later calls reuse the cached
	    // one.
	    if( myField == null ){
                initializeProxyField();
	    }
	    // Reflection ignores obj for a static field, so null is accepted there.
	    return myField.get( obj );
	}
    }


    public boolean getBoolean( final Object obj )
	throws IllegalArgumentException, IllegalAccessException
    {
	// Booleans allow no widening: only a field declared boolean passes, and its value is unboxed
	// from a Boolean.
	if( myType.equals( TypeMethods.booleanIClass ) ){
	    return ((Boolean)get( obj ) ).booleanValue();
	} else
	    throw wrongFieldType( "not boolean" );
    }


    public byte getByte( final Object obj )
        throws IllegalArgumentException, IllegalAccessException
    {
	// The field must hold Numbers (byte, short, int, long, float or double) and be either byte
	// itself or a type that canWidenPrimitive accepts for the pair (byte, field type). The value is
	// then converted with Number.byteValue(). The other numeric getters use the same two-step check
	// with their own type; the setters check the pair (field type, their own type).
	if( isNumberField() ){
	    if( myType.equals( TypeMethods.byteIClass ) ||
		TypeMethods.canWidenPrimitive( TypeMethods.byteIClass, myType ))
		return ((Number)get( obj )).byteValue();
	    else
		throw wrongFieldType( "can't widen to byte" );
	} else
	    throw wrongFieldType( "not a numeric field" );
    }


    public char getChar( final Object obj )
        throws IllegalArgumentException, IllegalAccessException
    {
	// Char needs an exact match, and isNumberField excludes char, so getInt on a char field fails
	// with "not a numeric field".
	if( myType.equals( TypeMethods.charIClass ) ){
	    return ((Character)get( obj )).charValue();
	} else
	    throw wrongFieldType( "not a char field" );
    }


    public double getDouble( final Object obj )
        throws IllegalArgumentException, IllegalAccessException
    {
	if( isNumberField() ){
	    if( myType.equals( TypeMethods.doubleIClass ) ||
		TypeMethods.canWidenPrimitive( TypeMethods.doubleIClass, myType ))
		return ((Number)get( obj )).doubleValue();
	    else
		throw wrongFieldType( "can't widen to double" );
	} else
	    throw wrongFieldType( "not a numeric field" );
    }


    public float getFloat( final Object obj )
        throws IllegalArgumentException, IllegalAccessException
    {
	if( isNumberField() ){
	    if( myType.equals( TypeMethods.floatIClass ) ||
		TypeMethods.canWidenPrimitive( TypeMethods.floatIClass, myType ))
		return ((Number)get( obj )).floatValue();
	    else
		throw wrongFieldType( "can't widen to float" );
	} else
	    throw wrongFieldType( "not a numeric field" );
    }


    public int getInt( final Object obj )
        throws IllegalArgumentException, IllegalAccessException
    {
	if( isNumberField() ){
	    if( myType.equals( TypeMethods.intIClass ) ||
		TypeMethods.canWidenPrimitive( TypeMethods.intIClass, myType ))
		return ((Number)get( obj )).intValue();
	    else
		throw wrongFieldType( "can't widen to int" );
	} else
	    throw wrongFieldType( "not a numeric field" );
    }


    public long getLong( final Object obj )
        throws IllegalArgumentException, IllegalAccessException
    {
	if( isNumberField() ){
	    if( myType.equals( TypeMethods.longIClass ) ||
		TypeMethods.canWidenPrimitive( TypeMethods.longIClass, myType ))
		return ((Number)get( obj )).longValue();
	    else
		throw wrongFieldType( "can't widen to long" );
	} else
	    throw wrongFieldType( "not a numeric field" );
    }


    public short getShort( final Object obj )
        throws IllegalArgumentException, IllegalAccessException
    {
	if( isNumberField() ){
	    if( myType.equals( TypeMethods.shortIClass ) ||
		TypeMethods.canWidenPrimitive( TypeMethods.shortIClass, myType ))
		return ((Number)get( obj )).shortValue();
	    else
		throw wrongFieldType( "can't widen to short" );
	} else
	    throw wrongFieldType( "not a numeric field" );
    }


    public IClass getType(){
        return myType;
    }


    void initializeField( final IEnv env ) throws ThrowException {
	// An interface's fields stay final in its proxy; its constants are read from their
	// initializers.
	if( isConstant() && myDeclaringClass.isInterface() )
	    return;
	if( myField == null )
            initializeProxyField();
	try {
	    // A static field is written with a null receiver; an instance field is written on the
	    // object the environment binds as this.
	    myField.set( Modifier.isStatic( getModifiers() ) ? null :
                         env.lookupThis(),
			 myDeclarator.evalInitializer( env ));
	} catch( final IllegalAccessException e ){
	    // The reflective access failure is rethrown as a ThrowException, the exception type
	    // initializeField declares.
	    throw new ThrowException( e );
	}
    }

    private void initializeProxyField(){
	if( myField == null ){
	    if( !isConstant() ){
		//The declaring class needs to have been initialized
		//in order to get the proxy field.
		myDeclaringClass.ensureActivated();
	    }
	    // Find the field by going up the class hierarchy and
	    // if that fails, among the interfaces.
	    final Class proxyClass = myDeclaringClass.getProxyClass();
	    try {
		Class cls = proxyClass;
		// For each class from the proxy upward, the field is sought among its declared fields,
		// then in the declared fields of each of its direct interfaces, and only then in its
		// superclass. For example, if proxy P extends S and S implements I, which declares the
		// field, the search tries P, P's interfaces and S before finding it in I.
		search:
		while( cls != null ){
		    try {
			myField = cls.getDeclaredField( getName() );
			break;
		    } catch( final NoSuchFieldException e1 ){
			final Class[] interfaces = cls.getInterfaces();
			for( int i = 0; i < interfaces.length; i++ ){
			    try {
				myField =
                                    interfaces[ i ].getDeclaredField( getName() );
				break search;
			    } catch( final NoSuchFieldException e2 ){
				// continue to loop
			    }
			}
			// After Object the superclass is null, which ends the loop with myField still null
			// when nothing matched.
			cls = cls.getSuperclass();
		    }
		}
	    } catch( final SecurityException e ){
		try {
		    // getField finds only public fields, including inherited ones, so it gives a second
		    // route when the declared-member search is refused.
		    myField = proxyClass.getField( getName() );
		} catch( final NoSuchFieldException e2 ){
		    throw new Error( String.valueOf( e2 ));
		}
	    }
	    if( myField == null ){
		throw new Error( "Field "+getName()+" not found" );
	    }
            // If the field is not public, setAccessible(true) may be needed
	    if( !Modifier.isPublic( myField.getModifiers() ))
		myField.setAccessible( true );
	}
    }


    boolean isConstant(){
	// Constancy is decided by the declarator, not by the field's modifiers.
	return myDeclarator.isConstant();
    }


    public void set( final Object obj, final Object value )
	throws IllegalArgumentException, IllegalAccessException
    {
	// Writes never take the constant branch that get uses; they always go to the proxy field.
	if( myField == null ){
            initializeProxyField();
	}
	// The value is passed on without checking it against myType; the typed setters do that check
	// before calling here.
	myField.set( obj, value );
    }


    public void setBoolean( final Object obj, final boolean z )
	throws IllegalArgumentException, IllegalAccessException
    {
	// The two shared Boolean constants are stored, so no new Boolean objects are created.
	if( myType.equals( TypeMethods.booleanIClass ) ){
	    set( obj, z ? Boolean.TRUE : Boolean.FALSE );
	} else
	    throw wrongFieldType( "not boolean" );
    }


    public void setByte( final Object obj, final byte b )
        throws IllegalArgumentException, IllegalAccessException
    {
	// Setters reverse the pair the getters pass: setByte on an int field asks
	// canWidenPrimitive(int, byte), while getByte on an int field asks canWidenPrimitive(byte,
	// int).
	if( isNumberField() ){
	    if( myType.equals( TypeMethods.byteIClass ) ||
		TypeMethods.canWidenPrimitive( myType, TypeMethods.byteIClass ))
		set( obj, new Byte ( b ));
	    else
		throw wrongFieldType( "can't widen from byte" );
	} else
	    throw wrongFieldType( "not a numeric field" );
    }


    public void setChar( final Object obj, final char c )
        throws IllegalArgumentException, IllegalAccessException
    {
	if( myType.equals( TypeMethods.charIClass ) ){
	    set( obj, new Character( c ));
	} else
	    throw wrongFieldType( "not a char field" );
    }


    public void setDouble( final Object obj, final double d )
        throws IllegalArgumentException, IllegalAccessException
    {
	if( isNumberField() ){
	    if( myType.equals( TypeMethods.doubleIClass ) ||
                TypeMethods.canWidenPrimitive( myType, TypeMethods.doubleIClass ))
		set( obj, new Double( d ));
	    else
		throw wrongFieldType( "can't widen from double" );
	} else
	    throw wrongFieldType( "not a numeric field" );
    }


    public void setFloat( final Object obj, final float f )
        throws IllegalArgumentException, IllegalAccessException
    {
	if( isNumberField() ){
	    if( myType.equals( TypeMethods.floatIClass ) ||
                TypeMethods.canWidenPrimitive( myType, TypeMethods.floatIClass ))
		set( obj, new Float( f ));
	    else
		throw wrongFieldType( "can't widen from float" );
	} else
	    throw wrongFieldType( "not a numeric field" );
    }


    public void setInt( final Object obj, final int i )
        throws IllegalArgumentException, IllegalAccessException
    {
	if( isNumberField() ){
	    if( myType.equals( TypeMethods.intIClass ) ||
		TypeMethods.canWidenPrimitive( myType, TypeMethods.intIClass ))
		set( obj, new Integer( i ));
	    else
		throw wrongFieldType( "can't widen from int" );
	} else
	    throw wrongFieldType( "not a numeric field" );
    }


    public void setLong( final Object obj, final long l )
        throws IllegalArgumentException, IllegalAccessException
    {
	if( isNumberField() ){
	    if( myType.equals( TypeMethods.longIClass ) ||
		TypeMethods.canWidenPrimitive( myType, TypeMethods.longIClass ))
		set( obj, new Long( l ));
	    else
		throw wrongFieldType( "can't widen from long" );
	} else
	    throw wrongFieldType( "not a numeric field" );
    }


    public void setShort( final Object obj, final short s )
        throws IllegalArgumentException, IllegalAccessException
    {
	if( isNumberField() ){
	    if( myType.equals( TypeMethods.shortIClass ) ||
		TypeMethods.canWidenPrimitive( myType, TypeMethods.shortIClass ))
		set( obj, new Short( s ));
	    else
		throw wrongFieldType( "can't widen from short" );
	} else
	    throw wrongFieldType( "not a numeric field" );
    }

    public String toString(){
        // For example, a public static int field count in class Foo prints as "public static int
        // Foo.count", since each modifier word already ends in a space.
        return modifiersString() + getType().getName() + " " +
            getDeclaringClass().getName() + "." + getName();
    }

    IEnv verifyTypes( final IEnv env ) throws VerifyingException
    {
        // Array dimensions are removed before verifying: a field of type int[][] hands int to the
        // declarator.
        IClass baseType = myType;
        while( baseType.isArray() ) baseType = baseType.getComponentType();
	return myDeclarator.verifyTypes( true, getModifiers(),
                                         baseType, env );
    }

    private IllegalArgumentException wrongFieldType( final String msg ){
        // For example, getBoolean on an int field x of Foo produces "not boolean: (int)Foo.x".
        return new IllegalArgumentException( msg +
                                             ": (" + myType.getName() +
                                             ")" +
                                             myDeclaringClass.getName() +
                                             "." + myName );
    }

    /**
     * True for a field of type byte, short, int, long, float or double, whose values are Numbers.
     */
    private boolean isNumberField(){
        return TypeMethods.isNumericType( myType ) && !myType.equals( TypeMethods.charIClass );
    }

    /**
     * Declared type of the field, which every typed getter and setter checks.
     */
    IClass myType;
    /**
     * Supplies the initializer that get and initializeField evaluate, and decides whether the
     * field is constant.
     */
    JNSVariableDeclarator myDeclarator;
    /**
     * Null until initializeProxyField resolves the proxy field; afterwards it is never reset.
     */
    Field myField = null;
}

/*
 * Holds the name, modifiers and declaring class that interpreted members share, plus an
 * accessibility flag that can only be changed under the security manager's reflect permission.
 * modifiersString and typeListString build the text that the subclasses' toString methods use.
 */
package edu.mit.ai.psg.jeva;

import java.lang.reflect.Modifier;
import java.lang.reflect.ReflectPermission;

/**
 * State shared by interpreted classes, constructors, fields and methods: modifiers, name and a
 * declaring class.
 */
public abstract class InterpretedMember
    implements IMember, IAccessibleObject
{
    public InterpretedMember( final int modifiers, final String name ){
        myModifiers = modifiers;
        myName = name;
    }

    public IClass getDeclaringClass(){
	return myDeclaringClass;
    }

    public int getModifiers(){
	return myModifiers;
    }

    public String getName(){
	return myName;
    }

    public void initializeDeclaringClass( final InterpretedClass cls ){
	// The declaring class can be set once; a second call throws rather than moving the member to
	// another class.
	if( myDeclaringClass == null ){
	    myDeclaringClass = cls;
	} else
	    throw new IllegalStateException( "already has a declaring class." );
    }

    public boolean isAccessible(){
        return isAccessible;
    }

    public String modifiersString(){
        // At most one access word is printed, checked in the order public, protected, private.
        // Zero modifiers give an empty string, and each word has a trailing space so callers can
        // append the type directly.
        final int modifiers = getModifiers();
        final StringBuffer buf = new StringBuffer();
        if( Modifier.isPublic( modifiers ) )
            buf.append( "public " );
        else if( Modifier.isProtected( modifiers ))
            buf.append( "protected " );
        else if( Modifier.isPrivate( modifiers ))
            buf.append( "private " );
        if( Modifier.isAbstract( modifiers ))
            buf.append( "abstract " );
        if( Modifier.isStatic( modifiers ))
            buf.append( "static " );
        if( Modifier.isFinal( modifiers ))
            buf.append( "final " );
        if( Modifier.isSynchronized( modifiers ))
            buf.append( "synchronized " );
        if( Modifier.isNative( modifiers ))
            buf.append( "native " );
        return buf.toString();
    }

    public void setAccessible( final boolean flag ) throws SecurityException {
        SecurityManager sm = System.getSecurityManager();
        // With a security manager installed, changing the flag requires the suppressAccessChecks
        // reflect permission, and the check runs even when the flag is being set to false.
        if( sm != null ) sm.checkPermission ( reflectPermission );
        isAccessible = flag;
    }

    public static String typeListString( final IClass [] types ){
        final StringBuffer buf = new StringBuffer();
        // Names are separated by ", " with no trailing separator; an empty array gives "".
        for( int i = 0; i < types.length; i++ ){
            buf.append( types[ i ].getName() );
            if( i+1 < types.length )
                buf.append( ", " );
        }
        return buf.toString();
    }

    /**
     * Null until initializeDeclaringClass is called.
     */
    InterpretedClass myDeclaringClass = null;
    int myModifiers;
    String myName;
    // For privilege handling
    boolean isAccessible = false;
    private static ReflectPermission reflectPermission
        = new ReflectPermission( "suppressAccessChecks" );
}

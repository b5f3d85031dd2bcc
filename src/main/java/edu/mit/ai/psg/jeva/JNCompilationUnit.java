/*
 * Root node of a parsed source file, whose children are all declaration nodes. scanDeclarations
 * threads one environment through the declarations in order, computeTypeSignatures and verifyTypes
 * pass the same environment to each, and eval runs a main method. eval throws an Error for a class
 * that has no environment yet, so verification must precede it.
 */
package edu.mit.ai.psg.jeva;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

public class JNCompilationUnit extends JevaNode {
    JNCompilationUnit( int id ) { super( id ); }

    public void computeTypeSignatures( final IEnv env )
        throws VerifyingException
    {
        for( int i = 0; i < getNumDeclarations(); i++ ){
            getDeclaration( i ).computeTypeSignatures( env );
        }
    }


    /**
     * Classes are tried in declaration order. The first public class whose main(String[]) exists
     * and is static is run, and the method returns once that main finishes.
     */
    public void eval( final String[] args, final IEnv env )
	throws ClassNotFoundException, ThrowException
    {
	for( int i = 0; i < getNumDeclarations(); i++ ){
	    if( getDeclaration( i ) instanceof JNDClassDeclaration ){
                InterpretedClass cls = ((JNDClassDeclaration)getDeclaration( i ))
		    .getIClass();
		//consistency check
		if( cls == null || cls.getEnv() == null ){
		    throw new Error( "Unverified " + cls );
		}

                // Find the first public static void main(String[])
		if( Modifier.isPublic( cls.getModifiers() ) ){
                    try {
                        // A class with no such method is skipped by the empty catch below, and a
                        // non-static main is skipped as well.
                        IMethod main =
                            cls.getMethod( "main",
					   new IClass[]{
					       WrappedClass.wrapClass(String[].class)} );
			if( Modifier.isStatic( main.getModifiers() )){
			    try {
				// A static call takes no receiver, and the whole args array is passed as the
				// single argument.
				main.invoke( null, new Object[]{ args } );
                                return;
			    } catch( final InvocationTargetException e ){
				// An interpreted exception (ThrowException) or an Error raised inside main is
				// rethrown unchanged; any other cause is printed and turned into an Error.
				Throwable t = e.getTargetException();
				if( t instanceof ThrowException){
				    throw (ThrowException)t;
				} else if( t instanceof Error ){
				    throw (Error)t;
				}
				t.printStackTrace();
				throw new Error( "Shouldn't reach here: " +
						 t );
			    } catch( final IllegalAccessException e ){
				e.printStackTrace();
				throw new Error( "Shouldn't reach here: " +
						 e );
			    }
			}
                    } catch( final NoSuchMethodException e ){
                    }
		}
	    }
	}
        // Also reached when the unit has no declarations or no public class.
        throw new ClassNotFoundException( "No public class"
                                          + " with method public static void main(String[])" );
    }

    public final IDeclarationNode getDeclaration( final int i ){
	return (IDeclarationNode)jjtGetChild( i );
    }


    public final int getNumDeclarations(){
	return jjtGetNumChildren();
    }


    public Object jjtAccept( final IJevaVisitor visitor,
                             final Object data )
    {
        return visitor.visit( this, data );
    }


    public IEnv scanDeclarations( final IEnv env ) throws VerifyingException {
        IEnv scanEnv = env;
	for( int i = 0; i < getNumDeclarations(); i++ ){
	    // Each declaration receives the environment returned by the one before it, and the last
	    // one is returned.
	    scanEnv = getDeclaration( i ).scanDeclarations( scanEnv );
	}
        return scanEnv;
    }


    public IEnv verifyTypes( final IEnv env ) throws VerifyingException {
        for( int i = 0; i < getNumDeclarations(); i++ ){
	    // The environments returned here are discarded, and the caller's env is returned
	    // unchanged.
	    getDeclaration( i ).verifyTypes( env );
	}
        return env;
    }
}

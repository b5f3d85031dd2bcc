/*
 * Holds one instance of an interpreted class: the interpreted class, the separate super object it
 * wraps, and the environment in which its code runs.
 */
package edu.mit.ai.psg.jeva;

public class InterpretedObject {

    InterpretedObject( final InterpretedClass cls,
		       final Object superObject,
		       final IEnv env ){
        myClass = cls;
	mySuper = superObject;
	myEnv = env;
    }

    IEnv getEnv(){
	return myEnv;
    }

    IClass getIClass(){
        return myClass;
    }

    Object getSuper(){
	return mySuper;
    }

    InterpretedClass myClass;
    Object mySuper;
    IEnv myEnv;
}

/*
 * Traces a program run by the Jeva interpreter, turning eval-hook callbacks into a tree of Trace
 * records. main creates the root record, installs this hook and runs the class on its own thread,
 * then may show an outline window or a REPL. Each visit method gets hook data marking entry,
 * argument application or exit. It pushes a record onto a per-thread stack on entry and pops it on
 * exit, so a thread's entry and exit callbacks must arrive in nested pairs.
 * findInvokedCompiledMethod resolves which compiled method a virtual call reaches and caches the
 * answer per receiver class.
 */
package edu.mit.ai.psg.traveler.jevaHooks;

import edu.mit.ai.psg.jeva.AbruptCompletionException;
import edu.mit.ai.psg.jeva.CompileUnit;
import edu.mit.ai.psg.jeva.EvalMethods;
import edu.mit.ai.psg.jeva.IConstructor;
import edu.mit.ai.psg.jeva.IInterpretedObject;
import edu.mit.ai.psg.jeva.IJevaNode;
import edu.mit.ai.psg.jeva.IMethod;
import edu.mit.ai.psg.jeva.InterpretedMethod;
import edu.mit.ai.psg.jeva.JNDConstructorDeclaration;
import edu.mit.ai.psg.jeva.JNDMethodDeclaration;
import edu.mit.ai.psg.jeva.JNEInstanceCreationExpression;
import edu.mit.ai.psg.jeva.JNEMethodInvocationExpression;
import edu.mit.ai.psg.jeva.JNSSynchronizedStatement;
import edu.mit.ai.psg.jeva.Jeva;
import edu.mit.ai.psg.jeva.JevaVisitorBase;
import edu.mit.ai.psg.jeva.Node;
import edu.mit.ai.psg.jeva.ParseException;
import edu.mit.ai.psg.jeva.ReturnException;
import edu.mit.ai.psg.jeva.ThrowException;
import edu.mit.ai.psg.jeva.TypeMethods;
import edu.mit.ai.psg.jeva.WrappedConstructor;
import edu.mit.ai.psg.jeva.WrappedMethod;
import edu.mit.ai.psg.jevaUI.JevaGUI;
import edu.mit.ai.psg.strings.Stringify;
import edu.mit.ai.psg.traveler.ActivityRecord;
import edu.mit.ai.psg.traveler.CallRecord;
import edu.mit.ai.psg.traveler.Trace;
import edu.mit.ai.psg.traveler.TravelerOutliner;
import edu.mit.ai.psg.ui.outlines.Outliner;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

/** From an evaluation, builds a tree of calls of method invocations,
* method bodies, constructions and synchronizations under an
* ActivityRecord called "TracingCalls".
*/
public class TraceCallsEvalHook extends JevaVisitorBase {
    /**
     * Maps a receiver class to a map from method signature to either the resolved compiled Method
     * or Boolean.FALSE when the implementation is interpreted. It is shared by all threads and
     * instances, and its weak keys let entries drop out once their keys are no longer referenced
     * elsewhere.
     */
    public static Map invokedMethodCache = 
        Collections.synchronizedMap(new WeakHashMap());

    /**
     * Holds the current thread's open records; a null entry stands for a call that is being
     * evaluated but not traced.
     */
    private ThreadLocal localStack = new RecordStackLocal();
    
    /**
     * Returns the compiled method that a call through iMethodSignature actually runs on target, or
     * null when the code that runs is interpreted. Otherwise the lookup walks from target's class
     * up the superclass chain and takes the first class declaring the same name and parameter
     * types. For example, if target is a B extending A and only A declares the method, B throws
     * NoSuchMethodException, A matches, and B's map stores A's method.
     */
    public static java.lang.reflect.Method 
           findInvokedCompiledMethod(Object target, 
				     IMethod iMethodSignature) {
	// Interpreted signatures give null at once, so the casts to WrappedMethod below only ever see
	// wrapped ones.
	if (iMethodSignature instanceof InterpretedMethod)
	    return null;
	// Static, private and final methods can't be overridden.
	int modifiers = iMethodSignature.getModifiers();
	if (Modifier.isStatic(modifiers) || 
	    Modifier.isPrivate(modifiers) || 
	    Modifier.isFinal(modifiers))
	    return ((WrappedMethod)iMethodSignature).wrappedMethod();
	
        Class targetClass = target.getClass();
	// The whole check-then-fill runs under the map's lock, so two threads cannot both create a
	// class map for the same class.
	synchronized (invokedMethodCache) {
	    Map classMap = (Map)invokedMethodCache.get(targetClass);
	    if (classMap != null) {
		Object entry = classMap.get(iMethodSignature);
		if (entry instanceof java.lang.reflect.Method)
		    return (java.lang.reflect.Method)entry;
		// FALSE records an earlier search that ended in an interpreted class; a null entry means
		// the signature has not been searched yet and falls through.
		if (entry == Boolean.FALSE)
		    return null;
	    } else {
		classMap = new WeakHashMap(10);
		invokedMethodCache.put(targetClass, classMap);
	    }
	    
	    // The declared method supplies the name and parameter types that are matched in the
	    // target's class chain.
	    java.lang.reflect.Method methodSignature = 
		((WrappedMethod)iMethodSignature).wrappedMethod();
	    String methodName = methodSignature.getName();
	    Class[] parameterTypes = methodSignature.getParameterTypes();
	    
	    boolean interpreted = false;
	    java.lang.reflect.Method method = null;
	    /// Find the implementation.
	    for (Class searchClass = targetClass;
		 searchClass != null;
		 searchClass = searchClass.getSuperclass()) {
		try {
		    method = 
			searchClass.getDeclaredMethod(methodName, 
						      parameterTypes);
		    // The implementation counts as interpreted when its declaring class implements
		    // IInterpretedObject.
		    interpreted = IInterpretedObject.class.isAssignableFrom(searchClass);
		    break;
		} catch (NoSuchMethodException e) {
		    // Keep trying.
		}
	    }
	    // Reached only when no class from targetClass upward declares that name and those
	    // parameter types.
	    if (method == null)
		throw new Error("Shouldn't happen:  "+targetClass+
				    "has no implementation for "+
				    methodSignature);
	    // Storing FALSE for interpreted implementations lets later calls return null without
	    // searching again.
	    classMap.put(iMethodSignature, 
			 (interpreted ? 
			  Boolean.FALSE :
			  method));
	    
	    return interpreted ? null : method;
	} // end synchronized
    }
    
    /**
     * Expects zero or more +examine or +repl flags, matched ignoring case, then the class name and
     * its arguments. Any other argument starting with '+', or a missing class name, prints usage
     * and exits with status 1.
     */
    public static void main(String []args) throws FileNotFoundException {
        int iArg = 0;
        
	boolean examine = false;
	boolean repl = false;
	
        if (args.length == 0)
            usageExit();
        // An empty argument stops flag parsing and is taken as the class name.
        while (iArg < args.length && 
	       args[iArg].length() > 0 &&
	       args[iArg].charAt(0) == '+') {
            if ("+examine".equalsIgnoreCase(args[iArg]))
		examine = true;
	    else if ("+repl".equalsIgnoreCase(args[iArg]))
		repl = true;
            else
                usageExit();
            iArg++;
        }
        if (iArg >= args.length)
            usageExit();
        
            final String className = args[iArg++];
            final String []classArgs = new String[args.length - iArg];
            System.arraycopy(args, iArg, classArgs, 0, classArgs.length);
            
            // The record is created before the hook is installed and the thread started, so the
            // waiting loop below can watch its children.
            final ActivityRecord record = Trace.beginning("TracingCalls");
	    
            EvalMethods.setEvalHook(new TraceCallsEvalHook());
            CompileUnit.setTempRoot(new File("./proxies"));
            /// Run the program in a separate thread.
            Runnable evaluator = new Runnable() {
		public void run() {
		    /// Run
		    try {
			Jeva.runClass(className, classArgs);
		    } catch (ThrowException te) {
			// ignore
		    } catch (ParseException e) {
			System.err.println(e);
		    } catch (ClassNotFoundException e) {
			System.err.println(e);
		    } catch (Throwable t) {
			t.printStackTrace();
		    }
		}  
	    };
	    
            /// Go!
            Thread evaluatorThread = new Thread(evaluator);
            // The thread starts only after the hook and temp root are set, so evaluation sees
            // both.
            evaluatorThread.start();
	    
	    // Wait until something is recorded or the program has finished.
	    while (record.getChildren().isEmpty() && evaluatorThread.isAlive()) {
		Thread.yield();
	    }
            
	    if (examine) {
		/// Show the tree.
		TravelerOutliner.ensureInitialized();
		Window frame = 
		    Outliner.makeOutlineFrame(record, "Recording. (close this window to exit)");
		frame.addWindowListener(
		    new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
			    // Closing the outline exits the whole JVM, which stops the evaluator even if the
			    // program is still running.
			    System.exit(0);
			}
		    });
	    }
	    
	    if (repl) {
		try {
		    // The REPL environment binds the name "record" to the recorded ActivityRecord. A
		    // failure to start the REPL is reported.
		    JevaGUI.repl
			(0,
				       "Record of "+className+".main("+
			 Stringify.printToString(classArgs)+")", 
			 "record: "+record, 
			 null,
			 null,
			 Jeva.extendEnv(ActivityRecord.class,
					"record", record, 
					Jeva.makeDefaultEnv()));
		} catch (Throwable e) {
		    e.printStackTrace();
		}
	    }
    }
    
    private ActivityRecord popRecord() {
	// Throws EmptyStackException if an exit callback arrives on this thread without a matching
	// entry.
	return (ActivityRecord)(((Stack)localStack.get()).pop());
    }
    
    private void pushRecord(ActivityRecord record) {
	((Stack)localStack.get()).push(record);
    }
    
    private static void usageExit() {
        System.err.println("Use: java edu.mit.ai.psg.traveler.jevaHooks.TraceCallsEvalHook [+examine] [+repl] ClassName [args]");
        System.exit(1);
    }
    
    /**
     * Fallback for every other node kind: it records nothing. Like every visit here, it returns
     * null.
     */
    public Object visit(IJevaNode n, Object data) {
        return null;
    }

    /**
     * Records a constructor body. On entry it pushes a received record built from the proxy
     * constructor and the parameter values read from the body's environment. On exit it pops that
     * record and closes it.
     */
    public Object visit(JNDConstructorDeclaration node, Object data) {
        if (data instanceof EvalMethods.EnteredBodyData) {
            Object target = ((EvalMethods.BodyData)data).getTarget();
            Constructor proxyConstructor = 
                node.getConstructor().getProxyConstructor();
            Object[] argv = 
                node.getParametersNode().
                getParameterValues(((EvalMethods.BodyData)data).getEnv());
            pushRecord(Trace.received(target, proxyConstructor, argv));
        } else if (data instanceof EvalMethods.ExittingBodyData) {
            CallRecord record = (CallRecord)popRecord();
            if (data instanceof EvalMethods.ExittingBodyAbruptlyData) {
                AbruptCompletionException thrown = 
                    ((EvalMethods.ExittingBodyAbruptlyData)data).getThrown();
                // A return statement in a constructor carries no value, so it closes the record
                // the same way a normal end does. Any completion kind other than return or throw
                // raises Error.
                if (thrown instanceof ReturnException)
                    Trace.returningVoid(record);
                else if (thrown instanceof ThrowException)
                    Trace.throwing(record,
				    ((ThrowException)thrown).getThrown());
                else
                    throw new Error("Shouldn't happen --- "+
                                    "Illegal abrupt completion from constructor: "+thrown);
            } else {
                Trace.returningVoid(record);
            }
        }
        return null;
    }

    /**
     * Uses the same entry and exit pairing as the constructor case, for method bodies; reaching
     * the end of the body without a return is recorded as a void return.
     */
    public Object visit(JNDMethodDeclaration node, Object data) {
        if (data instanceof EvalMethods.EnteredBodyData) {
            Object target = ((EvalMethods.BodyData)data).getTarget();
            Method proxyMethod = 
                node.getMethod().getProxyMethod();
            Object[] argv = 
                node.getParametersNode().
                getParameterValues(((EvalMethods.BodyData)data).getEnv());
            pushRecord(Trace.received(target, proxyMethod, argv));
        } else if (data instanceof EvalMethods.ExittingBodyData) {
            CallRecord record = (CallRecord)popRecord();
            if (data instanceof EvalMethods.ExittingBodyAbruptlyData) {
                AbruptCompletionException thrown = 
                    ((EvalMethods.ExittingBodyAbruptlyData)data).getThrown();
                if (thrown instanceof ReturnException)
                    if (TypeMethods.voidIClass.equals(node.getMethod().getReturnType())) {
                        Trace.returningVoid(record);
                    } else {
                        Object returnValue = 
                            ((ReturnException)thrown).getValue();
                        Trace.returning(record, returnValue);
                    }
                else if (thrown instanceof ThrowException)
                    Trace.throwing(record,
				    ((ThrowException)thrown).getThrown());
                else
                    throw new Error("Shouldn't happen --- "+
                                    "Illegal abrupt completion from method: "+thrown);
            } else {
                Trace.returningVoid(record);
            }
        }
        return null;
    }
    
    public Object visit(JNEInstanceCreationExpression jn, 
                        Object data) {
        // Instance creation arrives as three callbacks: one before evaluation, one just before the
        // constructor is applied with the evaluated arguments, and one after, carrying a result or
        // an abrupt completion.
        if (data instanceof EvalMethods.EvalHookPreData) {
	    // Replaced when the call is applied; a call whose receiver or arguments threw pops it.
	    pushRecord(null);
        } else if (data instanceof EvalMethods.PreApplyData) {
	    popRecord();
            Object argv[] = ((EvalMethods.PreApplyData)data).getValues();
	    IConstructor iConstructor = jn.getConstructor();
	    // Only compiled constructors get a record here; others push null, so the post callback
	    // logs nothing for this expression.
	    if (iConstructor instanceof WrappedConstructor) {
		Constructor constructor =
		    ((WrappedConstructor)iConstructor).wrappedConstructor();
		pushRecord(Trace.invokingStatic(constructor, argv));
	    } else {
		pushRecord(null);
	    }
        } else if (data instanceof EvalMethods.EvalHookPostData) {
	    CallRecord record = (CallRecord)popRecord();
	    // A null record means the call was not traced here, so neither its result nor its
	    // exception is logged.
	    if (record != null) {
		if (data instanceof EvalMethods.ResultData) {
		    Trace.returning(record,
				    ((EvalMethods.ResultData)data).
				    getResult());
		} else if (data instanceof EvalMethods.AbruptData) {
		    Trace.throwing((CallRecord)Trace.getCurrentRecord(), 
				   ((EvalMethods.AbruptData)data).
				   getThrown());
		}
	    }
        }
        return null;
    }
    
    public Object visit(JNEMethodInvocationExpression jn, 
                        Object data) {
	IMethod iMethodSignature = jn.getMethodSignature();
        // Handled in the same three stages as instance creation, with a placeholder first, then
        // the real record at apply time, and a pop at the end.
        if (data instanceof EvalMethods.EvalHookPreData) {
	    // Replaced when the call is applied; a call whose receiver or arguments threw pops it.
	    pushRecord(null);
        } else if (data instanceof EvalMethods.PreApplyData) {
	    popRecord();
            Object argv[] = ((EvalMethods.PreApplyData)data).getValues();
            // Static calls take argv as the plain argument list; instance calls carry the receiver
            // in argv[0].
            if (Modifier.isStatic(iMethodSignature.getModifiers())) {
		if (iMethodSignature instanceof WrappedMethod) {
		    java.lang.reflect.Method method = 
			((WrappedMethod)iMethodSignature).wrappedMethod();
		    pushRecord(Trace.invokingStatic(method, argv));
		} else {
		    // static, but interpreted?!?
		    pushRecord(null);
		}
            } else {
                // A null receiver gets no record. Otherwise, for argv {obj, 3, "x"}, the record
                // gets target obj and arguments {3, "x"}.
                Object target = argv[0];
                /// Find the implementation.
                java.lang.reflect.Method invokedMethod = 
		    (target == null ?
		     null :
		     findInvokedCompiledMethod(target, iMethodSignature));
                // A null value here also covers receivers whose implementation is interpreted;
                // only compiled targets are traced at the call site.
                if (invokedMethod != null) {
                    Object[] tempArgv = new Object[argv.length-1];
                    System.arraycopy(argv, 1, tempArgv, 0, tempArgv.length);
                    pushRecord(Trace.invoking(target, invokedMethod, tempArgv));
                } else {
                    // interpreted method!?!
                    pushRecord(null);
                }
            }
        } else if (data instanceof EvalMethods.EvalHookPostData) {
	    CallRecord record = (CallRecord)popRecord();
	    if (record != null) {
		if (data instanceof EvalMethods.ResultData) {
		    // Compiled void methods are closed as void returns, whatever result value the hook
		    // carries.
		    if (record.getMember() instanceof java.lang.reflect.Method &&
			void.class.equals(((java.lang.reflect.Method)
					   record.getMember()).getReturnType()))
			Trace.returningVoid(record);
		    else
			Trace.returning(record,
					((EvalMethods.ResultData)data).
					getResult());
		} else if (data instanceof EvalMethods.AbruptData) {
		    Trace.throwing(record, 
				   ((EvalMethods.AbruptData)data).
				   getThrown());
		}
	    }
        }
        return null;
    }

    /**
     * Records entry to a synchronized block against the method or constructor that encloses it,
     * with the lock target taken from the body data.
     */
    public Object visit(JNSSynchronizedStatement node, Object data) {
        if (data instanceof EvalMethods.EnteredBodyData) {
            Object target = ((EvalMethods.BodyData)data).getTarget();
	    Node parent = node.jjtGetParent();
	    // Climbs to the nearest enclosing method or constructor declaration; member stays null
	    // when there is none.
	    while (parent != null &&
		   !(parent instanceof JNDMethodDeclaration) &&
		   !(parent instanceof JNDConstructorDeclaration))
		parent = parent.jjtGetParent();
	    Member member = 
		(parent instanceof JNDMethodDeclaration ?
		    ((JNDMethodDeclaration)parent).
		    getMethod().
		    getProxyMethod() :
		    (parent instanceof JNDConstructorDeclaration ?
			((JNDConstructorDeclaration)parent).
			getConstructor().
			getProxyConstructor() :
			null));
            pushRecord(Trace.beganSynchronization(target, member));
        } else if (data instanceof EvalMethods.ExittingBodyData) {
            // Pops the block's record on exit, which relies on every call nested inside the block
            // having popped its own record first.
            Trace.exitting(popRecord());
        }
        return null;
    }
}

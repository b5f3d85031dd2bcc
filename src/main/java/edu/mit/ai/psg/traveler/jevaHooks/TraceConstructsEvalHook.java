/*
 * Records what the Jeva interpreter does while it runs a program, by acting as its eval hook. Each
 * handler turns entry and exit events into Trace records. These events come from constructor and
 * method bodies, instance creations, method invocations and synchronized blocks. A per-thread
 * stack pairs each entry with its exit: entries push a record or a null placeholder, and exits pop
 * it and report a return, void return or throw. Calls to compiled code are recorded at the call
 * site, while calls into interpreted code are left to the declaration handlers. main installs the
 * hook, runs the class on a new thread, and can show the recording in an outline window or REPL.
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

public class TraceConstructsEvalHook extends JevaVisitorBase {

	/////////////////////////////////////////////////////////////////////////////
	//class-wide utilities

		public static Map  invokedMethodCache = Collections.synchronizedMap(new WeakHashMap());

		/**
		 * Per-thread stack of open records: every entry event pushes one item and its exit pops
		 * it, so nested calls unwind in order; null items mark calls that are not traced here.
		 */
		private ThreadLocal
		localStack = new ThreadLocal() { public Object initialValue() {
			return new Stack();
		} };

	/**
	 * Returns the compiled Method a call on ths really runs, or null when meth is interpreted or
	 * the running implementation is declared in an interpreted class. Static, private and final
	 * methods cannot be overridden, so their wrapped method is returned without any lookup.
	 */
	public static Method findInvokedCompiledMethod(Object ths, IMethod meth) {
		if (meth instanceof InterpretedMethod)
			return null;

		int methodModifiers = meth.getModifiers();
		if (Modifier.isStatic(methodModifiers) ||
			Modifier.isPrivate(methodModifiers) ||
			Modifier.isFinal(methodModifiers))
			return ((WrappedMethod)meth).wrappedMethod();
		
		Class cls = ths.getClass();
		synchronized (invokedMethodCache) {
			Map m = (Map)invokedMethodCache.get(cls);
			if (m != null) {
				Object cached = m.get(meth);
				// A cached Method means compiled and FALSE means interpreted; a missing entry
				// falls through to the reflective search below.
				if (cached instanceof Method)
					return (Method)cached;
				else if (cached == Boolean.FALSE)
					return null;
			} else {
				m = new WeakHashMap(10);
				invokedMethodCache.put(cls, m);
			}

			Method methodSignature = ((WrappedMethod)meth).wrappedMethod();
			String name = methodSignature.getName();
			Class argClasses[] = methodSignature.getParameterTypes();

			Method implementation = null;
			boolean isInterpreted = false;
			// Walks up from the runtime class; the first class declaring the same name and exact
			// parameter types holds the override that runs. For example, if ths is a Sub whose
			// superclass Base declares foo(int) and Sub does not, the lookup fails on Sub and
			// succeeds on Base.
			while(cls != null) {
				try {
					implementation = cls.getDeclaredMethod(name, argClasses);
					isInterpreted = IInterpretedObject.class.isAssignableFrom(cls);
					break;
				} catch (NoSuchMethodException nsme) {
					cls = cls.getSuperclass();
				}
			}
			if (implementation == null)
				throw new Error("Shouldn't happen:  "+ths.getClass()+"has no implementation for "+methodSignature);

			// Caches the answer per receiver class, so later calls on the same class and method
			// skip the walk.
			m.put(meth, (isInterpreted ? Boolean.FALSE : (Object)implementation));
			return (isInterpreted ? null : implementation);
		}
	}


	/////////////////////////////////////////////////////////////////////////////
	//main

	private static void usageExit() {
		System.err.println("Use: java edu.mit.ai.psg.traveler.jevaHooks.TraceConstructsEvalHook [+examine] [+repl] ClassName [args]");
		System.exit(1);
	}

	public static void main(final String[] args) throws FileNotFoundException {
		boolean doExamine = false;
		boolean doRepl = false;

		if (args.length == 0)
			usageExit();

		int argIndex=0;
		// Leading arguments that start with '+' are flags, matched without regard to case; an
		// unknown flag exits, and an empty argument ends flag parsing.
		while (argIndex < args.length && args[argIndex].length()>0 && args[argIndex].charAt(0) == '+') {
			if ("+examine".equalsIgnoreCase(args[argIndex])) {
				doExamine = true;
			} else if ("+repl".equalsIgnoreCase(args[argIndex])) {
				doRepl = true;
			} else
				usageExit();
			argIndex++;
		}
		if (argIndex >= args.length)
			usageExit();
		final String className = args[argIndex++];
		final String programArgs[] = new String[args.length-argIndex];
		System.arraycopy(args, argIndex, programArgs, 0, programArgs.length);

		// The root record collects all activity, and the hook must be installed before the program
		// starts so that its first calls are seen.
		ActivityRecord record = Trace.beginning("TracingCalls");
		EvalMethods.setEvalHook(new TraceConstructsEvalHook());
		CompileUnit.setTempRoot(new File("./proxies"));
		// The program runs on its own thread so that main can go on to open the viewer or REPL
		// while it runs.
		Thread th = new Thread(new Runnable() {
				public void run() {
					try {
						Jeva.runClass(className, programArgs);
					} catch (ThrowException te) {
					} catch (edu.mit.ai.psg.jeva.ParseException pe) {
						System.err.println(pe);
					} catch (ClassNotFoundException cnf) {
						System.err.println(cnf);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				} });
		th.start();

		// Spins until the program has recorded something under the root or its thread has died, so
		// the viewer does not open on an empty record.
		while (record.getChildren().isEmpty() && th.isAlive())
			Thread.yield();

		if (doExamine) {

			// Install the TravelerOutliner's extensions to the Outliner display:
			TravelerOutliner.ensureInitialized();

			// Create and show an Outliner frame for the recorded actions.
			Window f = Outliner.makeOutlineFrame(record, "Recording. (close this window to exit)");
			// Register a window-listener that will exit when the frame closes.
			f.addWindowListener(new WindowAdapter() {
				// Closing the outline window ends the whole JVM, including the program thread if
				// it is still running.
				public void windowClosing(WindowEvent e) { System.exit(0); } });
		}

		if (doRepl) {
			// Now, we launch a REPL in which the user can poke around the recorded
			//  activity...
			try {
				// Opens a REPL whose environment binds the name record to the root ActivityRecord.
				JevaGUI.repl(
					/* level */
					0,
					/* message */
					"Record of "+className+".main("+Stringify.printToString(programArgs)+")",
					/* prompt */
					"record: "+record,
					/* showSemanticsPane */
					null,
					/* helpURL */
					null,
					/* toplevel */
					Jeva.extendEnv(ActivityRecord.class, "record", record, Jeva.makeDefaultEnv()));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}


	/////////////////////////////////////////////////////////////////////////////
	//specific object handlers

		private ActivityRecord popRecord() {
			// Pops from the calling thread's stack only, so records from different threads never
			// mix.
			return (ActivityRecord)((Stack)localStack.get()).pop();	}
		private void pushRecord(ActivityRecord ar) {
			((Stack)localStack.get()).push(ar);	}

	/**
	 * Node types without a handler of their own are ignored.
	 */
	public Object visit(IJevaNode nd, Object data) {
		return null;
	}

	/**
	 * Entry records the receipt of a call with the proxy constructor and the parameter values;
	 * exit pops that same record. A constructor can only complete abruptly by a return, recorded
	 * as void, or by a throw; any other kind raises an Error.
	 */
	public Object visit(JNDConstructorDeclaration nd,  Object data) {
		if (data instanceof EvalMethods.EnteredBodyData) {
			Object ths = ((EvalMethods.BodyData)data).getTarget();
			Constructor ctor = nd.getConstructor().getProxyConstructor();
			// Arguments are read from the body's environment at entry, before the body can
			// reassign its parameters.
			Object args[] = nd.getParametersNode().getParameterValues(((EvalMethods.BodyData)data).getEnv());
			pushRecord(Trace.received(ths, ctor, args));
		} else if (data instanceof EvalMethods.ExittingBodyData) {
			CallRecord record = (CallRecord)popRecord();
			if (data instanceof EvalMethods.ExittingBodyAbruptlyData) {
				AbruptCompletionException ce= ((EvalMethods.ExittingBodyAbruptlyData)data).getThrown();
				if (ce instanceof ReturnException) {
					Trace.returningVoid(record);
				} else if (ce instanceof ThrowException) {
					Trace.throwing(record, ((ThrowException)ce).getThrown());
				} else
					throw new Error("Shouldn't happen --- Illegal abrupt completion from constructor: "+ce);
			} else {
				Trace.returningVoid(record);
			}
		}

		return null;
	}

	/**
	 * Works like the constructor handler, except that a return carries its value unless the
	 * declared return type is void. Falling off the end of the body is recorded as a void return.
	 */
	public Object visit(JNDMethodDeclaration nd,  Object data) {
		if (data instanceof EvalMethods.EnteredBodyData) {
			Object ths = ((EvalMethods.BodyData)data).getTarget();
			Method meth = nd.getMethod().getProxyMethod();
			Object args[] = nd.getParametersNode().getParameterValues(((EvalMethods.BodyData)data).getEnv());
			pushRecord(Trace.received(ths, meth, args));
		} else if (data instanceof EvalMethods.ExittingBodyData) {
			CallRecord record = (CallRecord)popRecord();
			if (data instanceof EvalMethods.ExittingBodyAbruptlyData) {
				AbruptCompletionException ce= ((EvalMethods.ExittingBodyAbruptlyData)data).getThrown();
				if (ce instanceof ReturnException) {
					if (TypeMethods.voidIClass.equals(nd.getMethod().getReturnType()))
						Trace.returningVoid(record);
					else
						Trace.returning(record, ((ReturnException)ce).getValue());
				} else if (ce instanceof ThrowException) {
					Trace.throwing(record, ((ThrowException)ce).getThrown());
				} else
					throw new Error("Shouldn't happen --- Illegal abrupt completion from method: "+ce);
			} else {
				Trace.returningVoid(record);
			}
		}

		return null;
	}

	/**
	 * Handles three phases of one creation. Pre pushes a placeholder, and PreApply replaces it
	 * with an invokingStatic record when the constructor is compiled. For an interpreted
	 * constructor it pushes null, because that constructor's declaration handler records the call.
	 * Post pops the entry and, if it is not null, records the result or the throw.
	 */
	public Object visit(JNEInstanceCreationExpression nd, Object data) {
		if (data instanceof EvalMethods.EvalHookPreData) {
			// Replaced when the call is applied; a call whose receiver or arguments threw pops it.
			pushRecord(null);
		} else if (data instanceof EvalMethods.PreApplyData) {
			popRecord();
			Object args[] = ((EvalMethods.PreApplyData)data).getValues();
			IConstructor ctor = nd.getConstructor();
			if (ctor instanceof WrappedConstructor) {
				Constructor cctor = ((WrappedConstructor)ctor).wrappedConstructor();
				pushRecord(Trace.invokingStatic(cctor, args));
			} else {
				pushRecord(null);		
			}
		} else if (data instanceof EvalMethods.EvalHookPostData) {
			CallRecord record = (CallRecord)popRecord();
			if (record != null) {
				if (data instanceof EvalMethods.ResultData) {
					Trace.returning(record, ((EvalMethods.ResultData)data).getResult());
				} else if (data instanceof EvalMethods.AbruptData) {
					Trace.throwing((CallRecord)Trace.getCurrentRecord(), ((EvalMethods.AbruptData)data).getThrown());
				}
			}
		}
		return null;
	}

	public Object visit(JNEMethodInvocationExpression nd, Object data) {
		// The signature is read for every phase, though only PreApply uses it.
		IMethod meth = nd.getMethodSignature();
		
		if (data instanceof EvalMethods.EvalHookPreData) {
			// Replaced when the call is applied; a call whose receiver or arguments threw pops it.
			pushRecord(null);
		} else if (data instanceof EvalMethods.PreApplyData) {
			popRecord();
			Object args[] = ((EvalMethods.PreApplyData)data).getValues();
			// A static call has no receiver, so the values are passed through as the arguments;
			// static interpreted methods get a null entry.
			if (Modifier.isStatic(meth.getModifiers())) {
				if (meth instanceof WrappedMethod) {
					Method cmeth = ((WrappedMethod)meth).wrappedMethod();
					pushRecord(Trace.invokingStatic(cmeth, args));
				} else {
					pushRecord(null);
				}
			} else {
				// For an instance call the values array holds the receiver first, then the
				// arguments; values [obj, 1, 2] become receiver obj and arguments [1, 2].
				Object ths = args[0];
				// A null receiver skips the lookup and is left untraced.
				Method cmeth = (ths == null ? null : findInvokedCompiledMethod(ths, meth));
				if (cmeth != null) {
					Object args2[] = new Object[args.length - 1];
					System.arraycopy(args, 1, args2, 0, args2.length);
					pushRecord(Trace.invoking(ths, cmeth, args2));
				} else {
					pushRecord(null);			// an interpreted method
				}
			}
		} else if (data instanceof EvalMethods.EvalHookPostData) {
			CallRecord mcall = (CallRecord)popRecord();
			if (mcall != null) {
				if (data instanceof EvalMethods.ResultData) {
					// A compiled method declared void is recorded as a void return, whatever
					// result value the evaluator passes back.
					if (mcall.getMember() instanceof Method &&
						void.class.equals(((Method)mcall.getMember()).getReturnType()))
						Trace.returningVoid(mcall);
					else
						Trace.returning(mcall, ((EvalMethods.ResultData)data).getResult());
				} else if (data instanceof EvalMethods.AbruptData) {
					Trace.throwing(mcall, ((EvalMethods.AbruptData)data).getThrown());
				}
			}
		}
		return null;
	}

	/**
	 * Walks up the parent chain to the nearest method or constructor declaration to name the
	 * member that holds the lock; member is null when none encloses the statement. Exit reports
	 * the popped record through Trace.exitting.
	 */
	public Object visit(JNSSynchronizedStatement nd, Object data) {
		if (data instanceof EvalMethods.EnteredBodyData) {
			Object ths = ((EvalMethods.BodyData)data).getTarget();
			Node enclosing = nd.jjtGetParent();
			while (enclosing != null && !(enclosing instanceof JNDMethodDeclaration) && !(enclosing instanceof JNDConstructorDeclaration))
				enclosing = enclosing.jjtGetParent();

			Member member = (enclosing instanceof JNDMethodDeclaration ?
						   ((JNDMethodDeclaration)enclosing).getMethod().getProxyMethod() :
						   (enclosing instanceof JNDConstructorDeclaration ?
							((JNDConstructorDeclaration)enclosing).getConstructor().getProxyConstructor() :
							null)
						   );
			pushRecord(Trace.beganSynchronization(ths, member));
		} else if (data instanceof EvalMethods.ExittingBodyData) {
			Trace.exitting(popRecord());
		}

		return null;
	}

} // END OF CLASS

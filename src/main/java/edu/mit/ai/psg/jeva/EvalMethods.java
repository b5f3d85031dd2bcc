package edu.mit.ai.psg.jeva;

/**
 * Evaluation entry points. Every node is evaluated through eval or evalToStore here, so that an
 * evaluation hook, when one is set, is called before and after each node (node.jjtAccept(hook,
 * data) with one of the data classes below), before each application, and on entering and
 * leaving interpreted bodies. With no hook set each call costs a null test.
 */
public class EvalMethods {
    public static IJevaVisitor evalHook = null;

    private EvalMethods() {}

    public static void setEvalHook(IJevaVisitor hook) {
	evalHook = hook;
    }

    public static Error shouldNotHappen(Throwable t) {
	return new Error("Shouldn't happen: " + t);
    }

    //-------------------------------------------------------------
    // checking

    public static IClass getType(IExpressionNode node, IEnv env)
	throws VerifyingException {
	return node.getType(env);
    }

    public static boolean isConstant(IExpressionNode node, IEnv env)
	throws VerifyingException {
	return node.isConstant(env);
    }

    public static IEnv verifyTypes(IStatementNode node, IEnv env)
	throws VerifyingException {
	return node.verifyTypes(env);
    }

    //-------------------------------------------------------------
    // evaluating

    public static Object eval(IExpressionNode node, IEnv env)
	throws ThrowException {
	IJevaVisitor hook = evalHook;
	if (hook == null)
	    return node.eval(env);
	node.jjtAccept(hook, new EvalHookPreData(env));
	Object result;
	try {
	    result = node.eval(env);
	} catch (ThrowException e) {
	    node.jjtAccept(hook, new AbruptData(env, e));
	    throw e;
	}
	node.jjtAccept(hook, new ResultData(env, result));
	return result;
    }

    public static IStore evalToStore(IExpressionStoreNode node, IEnv env)
	throws ThrowException {
	IJevaVisitor hook = evalHook;
	if (hook == null)
	    return node.evalToStore(env);
	node.jjtAccept(hook, new EvalHookPreData(env));
	IStore result;
	try {
	    result = node.evalToStore(env);
	} catch (ThrowException e) {
	    node.jjtAccept(hook, new AbruptData(env, e));
	    throw e;
	}
	node.jjtAccept(hook, new ResultStoreData(env, result));
	return result;
    }

    public static IEnv eval(IStatementNode node, IEnv env)
	throws AbruptCompletionException {
	IJevaVisitor hook = evalHook;
	if (hook == null)
	    return node.eval(env);
	node.jjtAccept(hook, new EvalHookPreData(env));
	IEnv result;
	try {
	    result = node.eval(env);
	} catch (AbruptCompletionException e) {
	    node.jjtAccept(hook, new AbruptData(env, e));
	    throw e;
	}
	node.jjtAccept(hook, new ResultEnvData(env, result));
	return result;
    }

    /** Called by a node just before it applies a method, constructor or assignment. */
    public static void preApply(IJevaNode node, IEnv env, Object[] values) {
	IJevaVisitor hook = evalHook;
	if (hook != null)
	    node.jjtAccept(hook, new PreApplyData(env, values));
    }

    /** Called on entering the body of a method, constructor or synchronized statement. */
    public static void enteredBody(IJevaNode node, Object target, IEnv env) {
	IJevaVisitor hook = evalHook;
	if (hook != null)
	    node.jjtAccept(hook, new EnteredBodyData(env, target));
    }

    /** Called on leaving a body; thrown is null when it completed normally. */
    public static void exittingBody(IJevaNode node, Object target, IEnv env,
				    AbruptCompletionException thrown) {
	IJevaVisitor hook = evalHook;
	if (hook != null)
	    node.jjtAccept(hook, (thrown == null
				  ? new ExittingBodyData(env, target)
				  : new ExittingBodyAbruptlyData(env, target, thrown)));
    }

    //-------------------------------------------------------------
    // check, then evaluate

    public static void evaluate(JNCompilationUnit unit, String[] args)
	throws VerifyingException, ClassNotFoundException, ThrowException {
	evaluate(unit, args, Jeva.makeDefaultEnv());
    }

    public static void evaluate(JNCompilationUnit unit, String[] args, IEnv env)
	throws VerifyingException, ClassNotFoundException, ThrowException {
	IEnv unitEnv = unit.scanDeclarations(env);
	unit.computeTypeSignatures(unitEnv);
	unit.verifyTypes(unitEnv);
	unit.eval(args, unitEnv);
    }

    public static IEnv evaluate(IDeclarationNode node)
	throws VerifyingException, AbruptCompletionException {
	return evaluate(node, Jeva.makeDefaultEnv());
    }

    public static IEnv evaluate(IDeclarationNode node, IEnv env)
	throws VerifyingException, AbruptCompletionException {
	IEnv declEnv = node.scanDeclarations(env);
	node.computeTypeSignatures(declEnv);
	node.verifyTypes(declEnv);
	return declEnv;
    }

    public static Object evaluate(IExpressionNode node)
	throws VerifyingException, ThrowException {
	return evaluate(node, Jeva.makeDefaultEnv());
    }

    public static Object evaluate(IExpressionNode node, IEnv env)
	throws VerifyingException, ThrowException {
	getType(node, env);
	return eval(node, env);
    }

    public static IEnv evaluate(IStatementNode node)
	throws VerifyingException, AbruptCompletionException {
	return evaluate(node, Jeva.makeDefaultEnv());
    }

    public static IEnv evaluate(IStatementNode node, IEnv env)
	throws VerifyingException, AbruptCompletionException {
	verifyTypes(node, env);
	return eval(node, env);
    }

    //-------------------------------------------------------------
    // what a hook receives

    public static class EvalHookData {
	IEnv myEnv;
	EvalHookData(IEnv env) { myEnv = env; }
	public IEnv getEnv() { return myEnv; }
    }

    /** Before a node is evaluated. */
    public static class EvalHookPreData extends EvalHookData {
	EvalHookPreData(IEnv env) { super(env); }
    }

    /** After a node is evaluated. */
    public static class EvalHookPostData extends EvalHookData {
	EvalHookPostData(IEnv env) { super(env); }
    }

    /** An expression's value. */
    public static class ResultData extends EvalHookPostData {
	Object myResult;
	ResultData(IEnv env, Object result) { super(env); myResult = result; }
	public Object getResult() { return myResult; }
    }

    /** The variable that an expression names. */
    public static class ResultStoreData extends EvalHookPostData {
	IStore myStore;
	ResultStoreData(IEnv env, IStore store) { super(env); myStore = store; }
	public IStore getStore() { return myStore; }
    }

    /** A statement that completed normally; getEnv() is the environment it was given. */
    public static class ResultEnvData extends EvalHookPostData {
	IEnv myResultEnv;
	ResultEnvData(IEnv env, IEnv resultEnv) { super(env); myResultEnv = resultEnv; }
	public IEnv getResultEnv() { return myResultEnv; }
    }

    /** A break, continue, return or throw. */
    public static class AbruptData extends EvalHookPostData {
	AbruptCompletionException myThrown;
	AbruptData(IEnv env, AbruptCompletionException thrown) { super(env); myThrown = thrown; }
	public AbruptCompletionException getThrown() { return myThrown; }
    }

    /**
     * Before an application: for an instance call the receiver then the arguments; for a static
     * call or new the arguments; for an assignment the target store, its current value and, for a
     * compound operator, the right-hand value.
     */
    public static class PreApplyData extends EvalHookData {
	Object[] myValues;
	PreApplyData(IEnv env, Object[] values) { super(env); myValues = values; }
	public Object[] getValues() { return myValues; }
    }

    /** The target is the receiver (null when static) or the lock; getEnv() is the body's. */
    public static class BodyData extends EvalHookData {
	Object myTarget;
	BodyData(IEnv env, Object target) { super(env); myTarget = target; }
	public Object getTarget() { return myTarget; }
    }

    public static class EnteredBodyData extends BodyData {
	EnteredBodyData(IEnv env, Object target) { super(env, target); }
    }

    public static class ExittingBodyData extends BodyData {
	ExittingBodyData(IEnv env, Object target) { super(env, target); }
    }

    public static class ExittingBodyAbruptlyData extends ExittingBodyData {
	AbruptCompletionException myThrown;
	ExittingBodyAbruptlyData(IEnv env, Object target, AbruptCompletionException thrown) {
	    super(env, target);
	    myThrown = thrown;
	}
	public AbruptCompletionException getThrown() { return myThrown; }
    }
}

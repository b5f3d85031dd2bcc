/*
 * Checks and runs new C(args). computeType resolves the class, rejects interfaces and abstract
 * classes, and picks a constructor from the argument types, storing it for eval. eval converts the
 * arguments to that constructor's parameter types, reports them to preApply, and calls it, giving
 * an interpreted constructor the current this as well. findConstructor is static and uses its node
 * argument only as the position of its errors.
 */
package edu.mit.ai.psg.jeva;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Vector;

/** new Name Arguments; the constructor is chosen when the node is checked. */
public class JNEInstanceCreationExpression extends ExpressionNode {
    /**
     * Set by computeType, so eval must not run before this node has been checked.
     */
    IConstructor myConstructor;

    JNEInstanceCreationExpression(int id) { super(id); }

    public IConstructor getConstructor() {
	return myConstructor;
    }

    public JNEArguments getArgumentExpressions() {
	return (JNEArguments) jjtGetChild(1);
    }

    public IClass computeType(IEnv env) throws VerifyingException {
	IClass cls = ((JNName) jjtGetChild(0)).getNamedClass(env);
	if (cls.isInterface() || Modifier.isAbstract(cls.getModifiers()))
	    throw new IllegalConstructException(this, env, "Can't instantiate abstract class or interface "
						+ cls.getName());
	myConstructor = findConstructor(cls, getArgumentExpressions().getTypes(env), this, env);
	return cls;
    }

    /** The most specific constructor of cls applicable to argTypes and accessible from here. */
    public static IConstructor findConstructor(IClass cls, IClass[] argTypes, IJevaNode where, IEnv env)
	throws VerifyingException {
	IConstructor[] cs = cls.getDeclaredConstructors();
	IClass from = env.lookupEnclosingClass();
	// When access checks are suppressed, constructors that would be inaccessible from the
	// enclosing class still count as applicable.
	boolean suppress = Jeva.isSuppressingAccessChecks(env);
	Vector applicable = new Vector();
	for (int i = 0; i < cs.length; i++)
	    if (TypeMethods.isApplicable(cs[i], argTypes) && (suppress || JNName.isAccessible(cs[i], from)))
		applicable.addElement(cs[i]);
	String call = cls.getName() + JNEMethodInvocationExpression.signature(argTypes);
	if (applicable.size() == 0)
	    throw new IllegalNameException(where, env, "No constructor " + call);
	// mostSpecific yields null when no applicable constructor is more specific than all the
	// others, which is reported as ambiguity.
	IConstructor c = (IConstructor) JNEMethodInvocationExpression.mostSpecific(applicable);
	if (c == null)
	    throw new IllegalNameException(where, env, "Ambiguous constructor " + call);
	// With checks suppressed, a non-public reflected constructor is made accessible so that
	// newInstance will call it.
	if (suppress && c instanceof WrappedConstructor && !Modifier.isPublic(c.getModifiers()))
	    c.setAccessible(true);
	return c;
    }

    public boolean computeIsConstant(IEnv env) {
	return false;
    }

    public Object eval(IEnv env) throws ThrowException {
	Object[] args = getArgumentExpressions().evalArguments(myConstructor.getParameterTypes(), env);
	EvalMethods.preApply(this, env, args);
	try {
	    // An interpreted constructor receives env's current this along with the arguments; any
	    // other goes through plain newInstance.
	    return (myConstructor instanceof InterpretedConstructor)
		? ((InterpretedConstructor) myConstructor).newInstance(env.lookupThis(), args)
		: myConstructor.newInstance(args);
	} catch (InvocationTargetException e) {
	    // An exception thrown by the constructor body is rethrown as an exception of the
	    // interpreted program.
	    throw JNEMethodInvocationExpression.thrown(e);
	} catch (InstantiationException e) {
	    throw new ThrowException(e);
	} catch (IllegalAccessException e) {
	    throw new ThrowException(e);
	}
    }

    public Object jjtAccept(IJevaVisitor v, Object data) {
	return v.visit(this, data);
    }
}

/*
 * Parses and evaluates Java source held in strings, streams or files, and offers a command-line
 * entry point. Each parseEvalString* method wraps its text in a ByteArrayInputStream and calls the
 * matching parseEvalStream* method. That method parses through the parse* wrappers around
 * JevaParser and passes the tree to EvalMethods.evaluate, with or without a caller-supplied
 * environment. Environments come from makeDefaultEnv and gain one local variable per extendEnv
 * call. The isSuppressing* tests read back the option bits stored in them. main dispatches on its
 * first argument and ends the JVM with status 1 on usage errors and caught failures.
 */
package edu.mit.ai.psg.jeva;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Jeva {
    private static final String copyright = "Copyright (c) 1997,1998,1999" + " Sample Research Group.";
    private static final String noWarranty = "This software is provided ``as is'" + "' without express or implied warranty.";
    private static final String version = "prerelease version of 1999.02.28";
    private static final String homepage = "http://jeva.example/tools/";

    /**
     * Flags that are ORed into the option bits passed to makeDefaultEnv(int); the isSuppressing*
     * methods test them with a bitwise AND, so 3 sets both.
     */
    public static final int isSuppressingPackageNameChecksBit = 1;
    public static final int isSuppressingAccessChecksBit = 2;
    /**
     * Same value as isSuppressingAccessChecksBit, the higher of the two flags defined here.
     */
    public static final int leftmostOptionBit = 2;

    /**
     * Only static members exist; the private constructor blocks instantiation.
     */
    private Jeva() {}

    /**
     * Prints only the throwable's toString, not a stack trace, then exits with status 1.
     */
    private static void errorExit(Throwable t) {
	System.err.println(t);
	System.exit(1);
    }

    /**
     * Both non-final overloads delegate with final_ set to false.
     */
    public static IEnv extendEnv(IClass type,
				 String name,
				 Object value,
				 IEnv env) {
	return extendEnv(false, type, name, value, env);
    }

    public static IEnv extendEnv(Class type,
				 String name,
				 Object value,
				 IEnv env) {
	return extendEnv(false, type, name, value, env);
    }

    /**
     * Validates the arguments, checks that the value fits the declared type, then returns a new
     * store linked to env that holds the initialized binding. Callers must use the returned
     * environment to see the new variable.
     */
    public static IEnv extendEnv(boolean final_,
				 IClass type,
				 String name,
				 Object value,
				 IEnv env) {
	if (null == type)
	    throw new IllegalArgumentException("Null type");
	if (null == name)
	    throw new IllegalArgumentException("Null name");
	if (null == env)
	    throw new IllegalArgumentException("Null env (consider"
	      + " Jeva.makeDefaultEnv())");
	// A name that lookupLocal already finds in env is rejected instead of being shadowed.
	if (null != env.lookupLocal(name))
	    throw new IllegalArgumentException(
	      "A local variable " + name + " has already been declared.");

	// A null value has no runtime type, so bindability is decided by isBindableType with a null
	// value type.
	IClass valueType =
	  (null == value ? null : TypeMethods.getIClass(value));

	// The second test lets a primitive declared type accept a value whose IClass, converted by
	// toPrimitiveIClass, is bindable to it.
	if (!TypeMethods.isBindableType(type, valueType)
	    && !(type.isPrimitive()
		 && TypeMethods.isBindableType(type,
					       TypeMethods
					       .toPrimitiveIClass(valueType))))
	    throw new IllegalArgumentException("Cannot initialize "
	      + type.getName() + " " + name + " "
	      + "with value of type "
	      + (null == valueType ? "null" : valueType.getName()));

	// Final primitives and final Strings are constant.
	boolean isConstant =
	  (final_ && (type.isPrimitive()
		      || type.equals(TypeMethods.StringIClass)));

	// Constant status requires final_ and a primitive or String type, so a final Object binding is
	// final but not constant.
	EnvLocalStore result =
	  new EnvLocalStore(final_, isConstant, type, name, env);
	result.initializeValue(value);
	return result;
    }

    /**
     * Wraps the reflective Class with WrappedClass.wrapClass so every check runs in the IClass
     * overload.
     */
    public static IEnv extendEnv(boolean final_,
				 Class type,
				 String name,
				 Object value,
				 IEnv env) {
	return
	  extendEnv(final_, WrappedClass.wrapClass(type), name, value, env);
    }

    /**
     * Finds the source of className (ClassPathMethods.findSourceFile), parses it as a compilation
     * unit and runs its main with args.
     */
    public static void runClass(String className, String[] args)
      throws ParseException, VerifyingException,
      ClassNotFoundException, ThrowException {
	// A missing source file and a file that cannot be opened both surface as
	// ClassNotFoundException.
	java.io.File source = ClassPathMethods.findSourceFile(className);
	if (source == null)
	    throw new ClassNotFoundException("No source for " + className);
	InputStream in;
	try {
	    in = new java.io.FileInputStream(source);
	} catch (java.io.FileNotFoundException e) {
	    throw new ClassNotFoundException(String.valueOf(e));
	}
	parseEvalStreamCompilationUnit(in, args);
    }

    public static String getCopyright() { return copyright; }
    public static String getHomepage() { return homepage; }
    public static String getNoWarranty() { return noWarranty; }
    public static String getVersion() { return version; }

    /**
     * Nonzero when the access-check flag is set in env's option bits.
     */
    public static final boolean isSuppressingAccessChecks(IEnv env) {
	return (isSuppressingAccessChecksBit
		& env.getOptionBits()) != 0;
    }

    public static final boolean isSuppressingPackageNameChecks(IEnv env) {
	return (isSuppressingPackageNameChecksBit
		& env.getOptionBits()) != 0;
    }

    /**
     * Dispatches on args[0]: -echo, -expression and -statement match case-insensitively. Otherwise
     * args[0] must begin with a Java identifier start character and is taken as a class name.
     * Anything else, including no arguments, prints usage and exits.
     */
    public static void main(String[] args) {
	if (0 == args.length)
	    usageExit();
	else if ("-echo".equalsIgnoreCase(args[0])) {
	    // The -echo flag itself is printed too, so -echo a b prints ["-echo", "a", "b"].
	    System.out.print("[");
	    for (int i = 0; i < args.length; i++) {
		System.out.print("\"" + args[i] + "\"");
		if (i+1 < args.length)
		    System.out.print(", ");
	    }
	    System.out.println("]");
	    return;
	} else if ("-expression".equalsIgnoreCase(args[0])) {
	    if (2 != args.length)
		usageExit();
	    else {
		Object result = null;
		try {
		    // Evaluates without an explicit environment; println prints a null result as null.
		    result = parseEvalStringExpression(args[1]);
		} catch (Throwable t) {
		    errorExit(t);
		}
		System.out.println(result);
	    }
	} else if ("-statement".equalsIgnoreCase(args[0])) {
	    if (2 != args.length)
		usageExit();
	    else {
		try {
		    parseEvalStringStatement(args[1]);
		} catch (Throwable t) {
		    errorExit(t);
		}
	    }
	} else if (0 != args[0].length()
	    && Character.isJavaIdentifierStart(args[0].charAt(0))) {
	    String className = args[0];
	    IEnv env = makeDefaultEnv();
	    Class mainClass = null;
	    try {
		// Resolves the class by evaluating a literal such as Foo.class in env, the same
		// environment that later runs main.
		mainClass = (Class) parseEvalStringExpression(
		  className + ".class", env);
	    } catch (Throwable t) {
		errorExit(t);
	    }
	    try {
		Method mainMethod =
		  mainClass.getMethod("main",
				      String[].class);
		// Requires a public class and a public static void main(String[]); any mismatch, or no
		// such method, ends in noMainMethodExit.
		if (!Modifier.isPublic(mainClass.getModifiers())
		    || !Modifier.isPublic(mainMethod.getModifiers())
		    || !Modifier.isStatic(mainMethod.getModifiers())
		    || !void.class.equals(mainMethod.getReturnType()))
		    noMainMethodExit(mainClass.getName());
	    } catch (NoSuchMethodException e) {
		noMainMethodExit(mainClass.getName());
	    }
	    // Drops the class name, so args {Foo, x, y} become arguments {x, y}.
	    int argCount = args.length - 1;
	    String[] arguments = new String[argCount];
	    System.arraycopy(args, 1,
			     arguments, 0,
			     argCount);
	    try {
		// main is called by evaluating source text, with the argument array bound as the local
		// variable arguments in an extension of env.
		parseEvalStringStatement(className + ".main(arguments);",
					 extendEnv(String[].class,
						   "arguments",
						   arguments,
						   env));
	    } catch (Throwable t) {
		errorExit(t);
	    }
	} else
	    usageExit();
    }

    /**
     * Option bits 0, so both isSuppressing tests return false.
     */
    public static IEnv makeDefaultEnv() {
	return EnvEnd.makeDefaultEnv(0);
    }

    public static IEnv makeDefaultEnv(int optionBits) {
	return EnvEnd.makeDefaultEnv(optionBits);
    }

    private static void noMainMethodExit(String mainClassName) {
	System.err.println(
	  "No public static void main(String[]) method found on class "
	  + mainClassName);
	System.exit(1);
    }

    //-------------------------------------------------------------

    public static void parseEvalStreamCompilationUnit(
      InputStream inputStream, String[] arguments)
      throws ParseException, VerifyingException,
      ClassNotFoundException, ThrowException {
	// Parses the whole stream as a compilation unit before anything is evaluated, so a parse error
	// runs nothing.
	EvalMethods.evaluate(parseStreamCompilationUnit(
	  inputStream), arguments);
    }

    public static void parseEvalStreamCompilationUnit(
      InputStream inputStream, String[] arguments, IEnv env)
      throws ParseException, VerifyingException,
      ClassNotFoundException, ThrowException {
	EvalMethods.evaluate(
	  parseStreamCompilationUnit(inputStream), arguments, env);
    }

    public static IEnv parseEvalStreamDeclaration(
      InputStream inputStream)
      throws ParseException, VerifyingException,
      AbruptCompletionException {
	return EvalMethods.evaluate(
	  parseStreamDeclaration(inputStream));
    }

    public static IEnv parseEvalStreamDeclaration(
      InputStream inputStream, IEnv env)
      throws ParseException, VerifyingException,
      AbruptCompletionException {
	return EvalMethods.evaluate(
	  parseStreamDeclaration(inputStream), env);
    }

    /**
     * The env-free overload declares ThrowException; the overload taking env declares
     * AbruptCompletionException.
     */
    public static Object parseEvalStreamExpression(
      InputStream inputStream)
      throws ParseException, VerifyingException, ThrowException {
	return EvalMethods.evaluate(
	  parseStreamExpression(inputStream));
    }

    public static Object parseEvalStreamExpression(
      InputStream inputStream, IEnv env)
      throws ParseException, VerifyingException,
      AbruptCompletionException {
	return EvalMethods.evaluate(
	  parseStreamExpression(inputStream), env);
    }

    public static IEnv parseEvalStreamStatement(
      InputStream inputStream)
      throws ParseException, VerifyingException,
      AbruptCompletionException {
	return EvalMethods.evaluate(
	  parseStreamStatement(inputStream));
    }

    public static IEnv parseEvalStreamStatement(
      InputStream inputStream, IEnv env)
      throws ParseException, VerifyingException,
      AbruptCompletionException {
	return EvalMethods.evaluate(
	  parseStreamStatement(inputStream), env);
    }

    public static void parseEvalStringCompilationUnit(
      String jevaSource, String[] arguments)
      throws ParseException, VerifyingException,
      ClassNotFoundException, ThrowException {
	// String overloads encode the text with getBytes(), that is, the platform default charset,
	// before parsing.
	parseEvalStreamCompilationUnit(
	  new ByteArrayInputStream(jevaSource.getBytes()), arguments);
    }

    public static void parseEvalStringCompilationUnit(
      String jevaSource, String[] arguments, IEnv env)
      throws ParseException, VerifyingException,
      ClassNotFoundException, ThrowException {
	parseEvalStreamCompilationUnit(
	  new ByteArrayInputStream(jevaSource.getBytes()), arguments, env);
    }

    public static IEnv parseEvalStringDeclaration(
      String jevaSource)
      throws ParseException, VerifyingException,
      AbruptCompletionException {
	return parseEvalStreamDeclaration(
	  new ByteArrayInputStream(jevaSource.getBytes()));
    }

    public static IEnv parseEvalStringDeclaration(
      String jevaSource, IEnv env)
      throws ParseException, VerifyingException,
      AbruptCompletionException {
	return parseEvalStreamDeclaration(
	  new ByteArrayInputStream(jevaSource.getBytes()), env);
    }

    public static Object parseEvalStringExpression(
      String jevaSource)
      throws ParseException, VerifyingException, ThrowException {
	return parseEvalStreamExpression(
	  new ByteArrayInputStream(jevaSource.getBytes()));
    }

    public static Object parseEvalStringExpression(
      String jevaSource, IEnv env)
      throws ParseException, VerifyingException,
      AbruptCompletionException {
	return parseEvalStreamExpression(
	  new ByteArrayInputStream(jevaSource.getBytes()), env);
    }

    public static IEnv parseEvalStringStatement(
      String jevaSource)
      throws ParseException, VerifyingException,
      AbruptCompletionException {
	return parseEvalStreamStatement(
	  new ByteArrayInputStream(jevaSource.getBytes()));
    }

    public static IEnv parseEvalStringStatement(
      String jevaSource, IEnv env)
      throws ParseException, VerifyingException,
      AbruptCompletionException {
	return parseEvalStreamStatement(
	  new ByteArrayInputStream(jevaSource.getBytes()), env);
    }

    //-------------------------------------------------------------

    public static JNCompilationUnit parseStreamCompilationUnit(
      InputStream inputStream)
      throws ParseException {
	// The parse* methods only forward to JevaParser and return the tree without evaluating it.
	return
	  JevaParser.parseStreamCompilationUnit(inputStream);
    }

    public static IDeclarationNode parseStreamDeclaration(
      InputStream inputStream)
      throws ParseException {
	return
	  JevaParser.parseStreamDeclaration(
	    inputStream);
    }

    public static IExpressionNode parseStreamExpression(
      InputStream inputStream)
      throws ParseException {
	return
	  JevaParser.parseStreamExpression(
	    inputStream);
    }

    public static IStatementNode parseStreamStatement(
      InputStream inputStream)
      throws ParseException {
	return
	  JevaParser.parseStreamStatement(
	    inputStream);
    }

    public static JNCompilationUnit parseStringCompilationUnit(
      String jevaSource)
      throws ParseException {
	return JevaParser.parseStringCompilationUnit(jevaSource);
    }

    public static IDeclarationNode parseStringDeclaration(
      String jevaSource)
      throws ParseException {
	return
	  JevaParser.parseStringDeclaration(
	    jevaSource);
    }

    public static IExpressionNode parseStringExpression(
      String jevaSource)
      throws ParseException {
	return
	  JevaParser.parseStringExpression(
	    jevaSource);
    }

    public static IStatementNode parseStringStatement(
      String jevaSource)
      throws ParseException {
	return
	  JevaParser.parseStringStatement(
	    jevaSource);
    }

    //-------------------------------------------------------------

    private static void usageExit() {
	// Prints the accepted argument forms to standard error and exits with status 1.
	System.err.println(
	  "usage: java edu.mit.ai.psg.jeva.Jeva fullClassName [arguments...]\n"
	  + "         runs public static void main(String[]) of class"
	  + " in classpath\n"
	  + "   or: java edu.mit.ai.psg.jeva.Jeva -expression"
	  + " \"java expression\"\n"
	  + "   or: java edu.mit.ai.psg.jeva.Jeva -statement"
	  + " \"java statement\"\n"
	  + "   or: java edu.mit.ai.psg.jeva.Jeva -echo [arguments...]\n"
	  + "         echo what Jeva receives as arguments"
	  + " (to diagnose quoting)\n");
	System.exit(1);
    }
}

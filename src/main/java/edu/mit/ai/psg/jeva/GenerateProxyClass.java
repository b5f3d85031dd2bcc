/*
 * Generates Java source for proxy classes that stand in for interpreter-defined classes, writes it
 * to a temporary directory and compiles it there. generateClass gathers, through ProxyClassSet,
 * the interpreted classes reachable from the requested one that have no proxy yet, emits source
 * for each top-level one with generateSource and records it in the shared static set so later
 * calls skip it. In the emitted class each constructor and method body boxes its arguments with
 * wrapExpressionIfPrimitive, forwards them to the static $myIClass and unboxes the result.
 * SuperInvocationCollector supplies the super calls that get bridge methods. The generated
 * initializeInterpretedClass must run before any forwarding member is called, since those members
 * dereference $myIClass.
 */
package edu.mit.ai.psg.jeva;

import edu.mit.ai.psg.strings.IndentWriter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GenerateProxyClass implements JevaParserConstants
{
  /**
   * Top-level interpreted classes whose source has already been written to the temporary
   * directory; it is static, so it is shared by every call until decache empties it.
   */
  static Set generatedClasses = new HashSet();
  static Set generatedSources = new HashSet();

  /**
   * Appended to the interface list of every generated non-interface class, so each proxy instance
   * can be treated as an IInterpretedObject.
   */
  static IClass IInterpretedObjectIClass = 
    WrappedClass.wrapClass(IInterpretedObject.class);
  
  /**
   * Builds source for an IClass array that describes the parameter types, one wrapClass call per
   * parameter. If toSourceString gives int and java.lang.String, the result is "new
   * edu.mit.ai.psg.jeva.IClass[] {edu.mit.ai.psg.jeva.WrappedClass.wrapClass(int.class),
   * edu.mit.ai.psg.jeva.WrappedClass.wrapClass(java.lang.String.class)}". An empty list gives an
   * empty array.
   */
  static String createParameterTypesArraySource(JNFormalParameterList paramList) {
    StringBuffer result = new StringBuffer();
    result.append("new edu.mit.ai.psg.jeva.IClass[] {");
    for (int i = 0; i<paramList.jjtGetNumChildren(); i++) {
      JNFormalParameter param = paramList.getParameter(i);
      result.append("edu.mit.ai.psg.jeva.WrappedClass.wrapClass(" +
                    TypeMethods.toSourceString(param.getParameterType())+".class)");
      if (i+1<paramList.jjtGetNumChildren()) {
        result.append(", ");
      }
    }
    result.append("}");
    return result.toString();
  }

  /**
   * Builds source for an Object array of the parameter values, boxing primitives, so "(int x,
   * String s)" gives "new Object[] {new Integer(x), s}". The element order matches
   * createParameterTypesArraySource, which the generated calls pass alongside it.
   */
  static String createParameterValuesArraySource(JNFormalParameterList paramList) {
    StringBuffer result = new StringBuffer();
    result.append("new Object[] {");
    for (int i = 0; i<paramList.jjtGetNumChildren(); i++) {
      JNFormalParameter param = paramList.getParameter(i);
      result.append(wrapExpressionIfPrimitive(param.getParameterName(),
                                              param.getParameterType()));
      if (i+1<paramList.jjtGetNumChildren()) {
        result.append(", ");
      }
    }
    result.append("}");
    return result.toString();
  }

  /**
   * Returns "" for no exceptions, else the names with a trailing space, e.g. "throws A, B ", so
   * callers can print it directly before the opening brace.
   */
  static String createThrowsClauseSource(IClass[] exceptions) {
    StringBuffer source = new StringBuffer();
    if (exceptions.length > 0) {
      source.append("throws ");
      for (int i = 0; i<exceptions.length; i++) {
        source.append(exceptions[i].getName());
        if (i+1<exceptions.length) {
          source.append(", ");
        } else {
          source.append(" ");
        }
      }
    }
    return source.toString();
  }

  /**
   * Only forgets which sources were written, so the next generateClass writes them again. Compiled
   * classes are not affected.
   */
  public static void decache() {
    generatedClasses.clear();
  }

  /**
   * Only a WrappedClass can stand for a primitive; any other IClass, including interpreted
   * classes, gets "null".
   */
  public final static String defaultValueSource(IClass iClass) {
    if (iClass instanceof WrappedClass) {
      return defaultValueSource(((WrappedClass) iClass).unwrapClass());
    } else {
      return "null";
    }
  }

  public final static String defaultValueSource(Class aClass) {
    if (Boolean.TYPE == aClass) {
      return "false";
    } else if (Byte.TYPE == aClass) {
      return "0";
    } else if (Short.TYPE == aClass) {
      return "0";
    } else if (Character.TYPE == aClass) {
      return "'\0'";
    } else if (Integer.TYPE == aClass) {
      return "0";
    } else if (Long.TYPE == aClass) {
      return "0L";
    } else if (Float.TYPE == aClass) {
      return "0.0F";
    } else if (Double.TYPE == aClass) {
      return "0.0D";
    }
    return "null";
  }

  /**
   * Nested classes are rejected because their source lives inside the top-level class. When the
   * class is already recorded, no source is written but the compile is still requested.
   */
  public static Class generateClass(InterpretedClass iClass) {
    if (iClass.getDeclaringClass() != null)
      throw new IllegalArgumentException("Not top-level class");
    
    if (!generatedClasses.contains(iClass)) {
      // The compile set includes classes this one refers to, so the written sources can compile
      // together.
      Set compileSet = generateCompileSet(iClass);
      for (Iterator iter = compileSet.iterator(); iter.hasNext();) {
        InterpretedClass compileClass = (InterpretedClass) iter.next();
        // A nested class is written inside its top-level class's source.
        if (compileClass.getDeclaringClass() == null && !generatedClasses.contains(compileClass)) {
          String source = generateSource(compileClass);
          CompileUnit.writeCompilationUnitToTemp(compileClass.getName(), source);
          generatedClasses.add(compileClass);
        }
      }
    }
    
    return CompileUnit.compileFileInTemp(iClass.getName());
  }

  /**
   * Prints names separated by ", " with no trailing separator; an empty array prints nothing.
   */
  static void generateClassList(IClass[] classSet, PrintWriter frame) {
    for (int i = 0; i < classSet.length; i++) {
      frame.print(classSet[i].getName());
      if (i + 1 < classSet.length) frame.print(", ");
    }
  }

  /**
   * Writes one class or interface declaration, recursing for nested classes through an indented
   * writer, so a nested class's text lands inside its enclosing body.
   */
  static void generateClassSource (InterpretedClass iClass, PrintWriter writer) {
    generateModifiersSource(iClass.getModifiers(), writer);
    if (iClass.isInterface()) {
      writer.print("interface ");
    } else {
      writer.print("class ");
    }

    String className = iClass.getName();
    // Only the part after the last dot is a valid declared name. The package line comes from
    // generateSource.
    final int lastDotIndex = className.lastIndexOf('.');
    if (lastDotIndex >= 0)
      className = className.substring(lastDotIndex+1);
      
    writer.print(className + " ");
    
    IClass superClass = iClass.getSuperclass();
    // Omitting "extends" for Object or a null superclass keeps interfaces and root classes valid
    // source.
    if ((superClass != null) && (!TypeMethods.ObjectIClass.equals(superClass))) {
      writer.print("extends " + iClass.getSuperclass().getName() + " ");
    }

    /* If this is an interpreted class, add IInterpretedObject as an
     * interface.  This class is the hook for all the proxy class
     * methods. */
    IClass[] interfaces = iClass.getInterfaces();
  
    if (!iClass.isInterface()) {
      /* If this class isn't an interface (i.e. it's just a normal
       * class) then implement the hook interface to get our special
       * methods to be called. */
      IClass[] allInterfaces = new IClass[interfaces.length+1];
      // Interfaces are left alone, because they cannot implement the hook interface and their
      // members have no bodies that would use it.
      System.arraycopy(interfaces, 0, allInterfaces, 0, interfaces.length);
      allInterfaces[interfaces.length] = IInterpretedObjectIClass;
      interfaces = allInterfaces;
    }

    // An interface lists its superinterfaces after "extends", a class after "implements"; both are
    // skipped when the list is empty.
    if (interfaces.length>0) {
      if (iClass.isInterface()) {
        writer.print("extends ");
      } else {
        writer.print("implements ");
      }
      generateClassList(interfaces, writer);
      writer.print(" ");
    }
    writer.println("{");
    
    PrintWriter bodyWriter = new IndentWriter(writer);

    IField[] fields = iClass.getDeclaredFields();
    for (int i = 0; i < fields.length; i++){
      generateFieldSource(fields[i], bodyWriter);
    }
    
    if (!iClass.isInterface()) {
      // The single static link from the proxy back to its interpreted class, read by every
      // generated forwarding body.
      bodyWriter.println("private static edu.mit.ai.psg.jeva.InterpretedClass $myIClass;");
    }

    IConstructor[] constructors = iClass.getDeclaredConstructors();
    for (int i = 0; i < constructors.length; i++) {
      generateConstructorSource((InterpretedConstructor) constructors[i], bodyWriter);
    }
  
    IMethod[] methods = iClass.getDeclaredMethods();
    for (int i = 0; i < methods.length; i++) {
      generateMethodSource((InterpretedMethod) methods[i], bodyWriter);
    }

    IClass[] classes = iClass.getDeclaredClasses();
    for (int i = 0; i < classes.length; i++) {
      generateClassSource((InterpretedClass) classes[i], bodyWriter);
    }
    
    if (!iClass.isInterface()) {
      bodyWriter.println("public edu.mit.ai.psg.jeva.InterpretedClass getInterpretedClass() { " +
                    "return $myIClass; }");
      // A null result means the class has no enclosing instance, so getEnclosingInstance returns
      // null; otherwise the generated code names Outer.this.
      IClass outer = iClass.getEnclosingInstanceClass();
      bodyWriter.println("public Object getEnclosingInstance() { return " +
                         (outer == null ? "null" : outer.getName() + ".this") + "; }");
      bodyWriter.println("public static void initializeInterpretedClass(" +
                     "edu.mit.ai.psg.jeva.InterpretedClass iClass) {");
      // The generated code accepts only the first initialization; a second call throws
      // IllegalStateException naming the class already stored.
      bodyWriter.println("  if ($myIClass == null) $myIClass = iClass;");
      bodyWriter.println("  else throw new IllegalStateException(\"Already initialized: \"+"+
                     "$myIClass); }");
    }

    /* Generate Super.method functions for each extra method */
    Collection superMethods = SuperInvocationCollector.collectSuperSignatures(iClass);
    // Each signature reached by a super.m() call in this class's instance code gets a private
    // bridge method.
    for (Iterator methodIter = superMethods.iterator(); methodIter.hasNext();) {
      IMethod superMethod = (IMethod) methodIter.next();
      generateSuperMethodSource(superMethod, bodyWriter);
    }
  
    writer.println();
    writer.println("}");
  }

  public static Set generateCompileSet(InterpretedClass iClass) {
    ProxyClassSet result = new ProxyClassSet(20);
    result.addProxyClass(iClass);
    return result;
  }

  /**
   * The generated catch rethrows Error and RuntimeException unchecked, then each declared
   * exception with a cast, so callers see the interpreter's exception as if thrown directly. Any
   * other throwable is printed and wrapped in an Error. Each print of two spaces indents the next
   * if or the final statement.
   */
  static void generateConstructorExceptionRethrows (IClass[] exceptions,
                                                    PrintWriter writer) {
    writer.println("catch (edu.mit.ai.psg.jeva.ThrowException $e) {");
    writer.println("  if ($e.getThrown() instanceof Error) {");
    writer.println("    throw (Error) $e.getThrown(); }");
    writer.println("  if ($e.getThrown() instanceof RuntimeException) {");
    writer.println("    throw (RuntimeException) $e.getThrown();}");
    writer.print("  ");
    for (int i = 0; i < exceptions.length; i++) {
      String exceptionName = exceptions[i].getName();
      writer.println("if ($e.getThrown() instanceof "+exceptionName+") {");
      writer.println("    throw ("+exceptionName+") $e.getThrown(); }");
      writer.print("  ");
    }
    writer.println("$e.getThrown().printStackTrace();");
    writer.println("throw new Error(\"Shouldn't reach here \"+");
    writer.print("                  \"(undeclared exception): \"+");
    writer.println("$e.getThrown());");
    writer.println("}");
  }

  /**
   * A constructor is emitted as its explicit super(...) or this(...) call, whose arguments are
   * computed by the interpreter, then a call that runs the interpreted constructor body on the new
   * object.
   */
  static void generateConstructorSource(InterpretedConstructor iConstructor,
                                        PrintWriter writer) {
    generateModifiersSource(iConstructor.getModifiers(), writer);
    writer.print(iConstructor.getName());

    JNDConstructorDeclaration constructorDeclaration = iConstructor.getDeclarationNode();

    JNFormalParameterList paramList = 
      constructorDeclaration.getParametersNode();

    generateParametersSource(paramList, writer);

    /* Set up our shared data structures */
    
    String evalParamList = createParameterValuesArraySource(paramList);
    String parameterTypesArray = createParameterTypesArraySource(paramList);
    IClass[] exceptionTypes = iConstructor.getExceptionTypes();
    String throwsClause = createThrowsClauseSource(exceptionTypes);
    writer.print(throwsClause);
    
    writer.println("{");

    
    PrintWriter bodyWriter = new IndentWriter(writer);

    /* Run all the initializers for each of the expressions passed to
     * the explicit constructor invocation */
    JNSExplicitConstructorInvocation explicitConstructorInvocation = 
      (JNSExplicitConstructorInvocation) 
      constructorDeclaration.getStatementNode(0);

    SimpleNode explicitConstructorArguments = 
      explicitConstructorInvocation.getArgumentsNode();

    // Prints the invocation's first token, such as super or this, so the proxy calls the same kind
    // of constructor.
    bodyWriter.println(explicitConstructorInvocation.getBeginToken().image);
    bodyWriter.print("(");
    for (int i=0; i<explicitConstructorArguments.jjtGetNumChildren(); i++) {
      IExpressionNode explicitConstructorArgument =
        (IExpressionNode) explicitConstructorArguments.jjtGetChild(i);

      /* Each argument is evaluated inside the run() method of an
       * anonymous object */
      String type = TypeMethods.toSourceString(explicitConstructorArgument.getType());
      // Java requires the explicit constructor call to come first, so no try statement can precede
      // it; each argument instead becomes an expression that builds an anonymous object and calls
      // its run(), which holds the try and catch.
      bodyWriter.println("new Object() {");

      bodyWriter.println("   "+type+" run() "+throwsClause+"{");

      PrintWriter runWriter = new IndentWriter(bodyWriter, "     ");

      runWriter.println("try {");
      runWriter.println("  Object $result =");
      runWriter.println("    $myIClass.evalExplicitConstructorCallParameter");
      // The index i tells the interpreter which argument to evaluate; the parameter types and
      // values let it bind the constructor's parameters first.
      runWriter.println("       ("+i+", "+parameterTypesArray+",");
      runWriter.println("       "+evalParamList+");");
      // For an int argument this prints "return (int) ((Integer)$result).intValue();".
      runWriter.println("  return ("+type+") "+
                     unwrapExpressionIfPrimitive("$result",
                                                 explicitConstructorArgument.getType())+";");
      runWriter.println("}");

      generateConstructorExceptionRethrows(exceptionTypes, runWriter);

      bodyWriter.println(" }");
      
      bodyWriter.print(" }.run()");
      
      if (i+1<explicitConstructorArguments.jjtGetNumChildren()) {
        bodyWriter.print(", ");
      }
    }
    bodyWriter.println(");");

    bodyWriter.println("try {");
    bodyWriter.println("  $myIClass.evalConstructorBody");
    bodyWriter.println("    ("+parameterTypesArray+",");
    // Passing this lets the interpreter run the body against the proxy object being built.
    bodyWriter.println("     this, "+evalParamList+");");

    bodyWriter.print("}");

    generateConstructorExceptionRethrows(exceptionTypes, bodyWriter);

    writer.println();
    writer.println("}");
  }

  static void generateFieldSource (IField iField, PrintWriter writer)
  {
    // Every field gets its type's default value. The interpreter sets fields by reflection, which
    // cannot set a static final field, so final is left out.
    generateModifiersSource(iField.getModifiers() & ~Modifier.FINAL, writer);
    writer.print(TypeMethods.toSourceString(iField.getType()) + " ");
    // For "static final int N" this writes "static int N = 0;": final is removed and the value
    // comes from defaultValueSource.
    writer.println(iField.getName() + " = " + defaultValueSource(iField.getType()) + ";");
  }

  /**
   * Same scheme as generateConstructorExceptionRethrows, but for invokeMethod, which reports the
   * method's own exception wrapped in an InvocationTargetException.
   */
  static void generateMethodExceptionRethrows (IClass[] exceptions,
                                               PrintWriter writer) {
    writer.println("catch (java.lang.reflect.InvocationTargetException $e) {");
    writer.println("  if ($e.getTargetException() instanceof Error) {");
    writer.println("    throw (Error) $e.getTargetException(); }");
    writer.println("  if ($e.getTargetException() instanceof RuntimeException) {");
    writer.println("    throw (RuntimeException) $e.getTargetException(); }");
    writer.print("  ");
    for (int i = 0; i < exceptions.length; i++) {
      String exceptionName = exceptions[i].getName();
      writer.println("if ($e.getTargetException() instanceof "+exceptionName+") {");
      writer.println("    throw ("+exceptionName+") $e.getTargetException(); }");
      writer.print("  ");
    }
    writer.println("$e.getTargetException().printStackTrace();");
    writer.println("throw new Error(\"Shouldn't reach here \"+");
    writer.print("                  \"(undeclared exception): \"+");
    writer.println("$e.getTargetException());");
    writer.println("}");
  }

  /**
   * Writes a method with the interpreted signature whose body hands the call to
   * $myIClass.invokeMethod by name, parameter types, receiver and boxed values.
   */
  static void generateMethodSource(InterpretedMethod method, PrintWriter writer)
  {
    generateModifiersSource(method.getModifiers(), writer);
    writer.print(TypeMethods.toSourceString(method.getReturnType()) + " ");
    writer.print(method.getName());
    JNFormalParameterList paramList = 
      method.getDeclarationNode().getParametersNode();
    generateParametersSource(paramList, writer);

    IClass[] exceptionTypes = method.getExceptionTypes();
    String throwsClause = createThrowsClauseSource(exceptionTypes);
    writer.print(throwsClause);
    // Abstract methods, which include interface methods declared abstract, get no body, matching
    // Java syntax.
    if (Modifier.isAbstract(method.getModifiers())) {
      writer.println(";");
    } else {
      writer.println("{");

      PrintWriter bodyWriter = new IndentWriter(writer);
    
      // Static methods have no instance, so the interpreter receives null as the receiver.
      String receiver = Modifier.isStatic(method.getModifiers()) 
                         ? "null"
                         : "this";

      IClass returnType = method.getReturnType();
      // The comparison is by identity with voidIClass; for void no $result is declared and no
      // return is written.
      String resultDeclarationString = (returnType==TypeMethods.voidIClass)
                                       ? "" : "Object $result = ";
      bodyWriter.println("try {");
      bodyWriter.println("  "+resultDeclarationString+"$myIClass.invokeMethod(\""+
                     method.getName()+"\",");
      bodyWriter.println("                         "+
                     createParameterTypesArraySource(paramList)+",");
      bodyWriter.println("                         "+
                     receiver+", "+createParameterValuesArraySource(paramList)+");");

      if (returnType != TypeMethods.voidIClass) {
        // For a long method this prints "return (long) ((Long)$result).longValue();"; reference
        // types are cast without unboxing.
        bodyWriter.println("  return ("+TypeMethods.toSourceString(returnType)+") "+
                       unwrapExpressionIfPrimitive("$result", returnType)+";");
      }
      bodyWriter.println("}");

      generateMethodExceptionRethrows(exceptionTypes, bodyWriter);

      writer.println();
      writer.println("}");
    }
  }

  /**
   * At most one access modifier is printed, with public taking precedence over protected and
   * private. The rest appear in a fixed order, e.g. "public abstract static ". Other flags, such
   * as interface, are not printed.
   */
  static void generateModifiersSource (int modifiers, PrintWriter writer)
  {
    if (Modifier.isPublic(modifiers)) {
      writer.print("public ");
    } else if (Modifier.isProtected(modifiers)) {
      writer.print("protected ");
    } else if (Modifier.isPrivate(modifiers)) {
      writer.print("private ");
    }
    if (Modifier.isAbstract(modifiers)) writer.print("abstract ");
    if (Modifier.isStatic(modifiers)) writer.print("static ");
    if (Modifier.isFinal(modifiers)) writer.print("final ");
    if (Modifier.isTransient(modifiers)) writer.print("transient ");
    if (Modifier.isVolatile(modifiers)) writer.print("volatile ");
    if (Modifier.isSynchronized(modifiers)) writer.print("synchronized ");
    if (Modifier.isNative(modifiers)) writer.print("native ");
  }

  /**
   * Prints "(int x, String s) " with a trailing space; an empty list gives "() ".
   */
  static void generateParametersSource(JNFormalParameterList paramList,
                                       PrintWriter writer) {
    writer.print("(");
    for (int i = 0; i<paramList.jjtGetNumChildren(); i++) {
      JNFormalParameter param = paramList.getParameter(i);
      writer.print(TypeMethods.toSourceString(param.getParameterType())+" ");
      writer.print(param.getParameterName());
      if (i+1<paramList.jjtGetNumChildren()) {
        writer.print(", ");
      }
    }
    writer.print(") ");
  }

  /**
   * Returns the full text of one compilation unit for a top-level class.
   */
  public static String generateSource(InterpretedClass iClass) {
    StringWriter fileBuffer = new StringWriter();
    PrintWriter writer = new PrintWriter(fileBuffer);

    writer.println("// Generated by edu.mit.ai.psg.jeva.GenerateProxyClass");

    String qualifiedName = iClass.getName();
    int index = qualifiedName.lastIndexOf('.');
    // A name without a dot is in the default package and gets no package line.
    if (index > 0) {
      String packageName = qualifiedName.substring(0, index);
      writer.println("package " + packageName + ";");
    }
  
    generateClassSource(iClass, writer);
    // Flushing before reading the buffer keeps any text still held by the writers from being lost.
    writer.flush();

    return fileBuffer.toString();
  }

  /**
   * Java allows super.m() only inside the subclass, so each collected signature gets a private
   * method that makes that call. For int foo(int) it writes "private int $super$foo(int $param0) {
   * return super.foo( $param0); }", using the IClass names for the types.
   */
  static void generateSuperMethodSource (IMethod method, PrintWriter writer) {
    writer.print("private " + method.getReturnType().getName() + " ");
    writer.print("$super$" + method.getName() + "(");

    IClass[] parameterTypes = method.getParameterTypes();

    for (int i=0; i<parameterTypes.length; i++) {
      writer.print(parameterTypes[i].getName());
      writer.print(" $param"+i);
      if (i+1<parameterTypes.length) {
        writer.print(", ");
      }
    }
    writer.print(") ");
    IClass[] exceptionTypes = method.getExceptionTypes();
    if (exceptionTypes.length > 0) {
      writer.print("throws "); generateClassList(exceptionTypes, writer); writer.print(" ");
    }
  
    writer.println("{");
    writer.print("  ");
    // A void method must not return a value, so return is only written for other types.
    if (!method.getReturnType().equals(TypeMethods.voidIClass)) {
      writer.print("return ");
    }
    writer.print("super." + method.getName() + "(");

    for (int i=0; i<parameterTypes.length; i++) {
      writer.print(" $param"+i);
      if (i+1<parameterTypes.length) {
        writer.print(", ");
      }
    }
    writer.println("); }");
  }

  /**
   * A primitive IClass is assumed to be a WrappedClass, since the cast needs the underlying Class.
   */
  static String unwrapExpressionIfPrimitive(String expression, IClass type) {
    if (!type.isPrimitive()) {
      return expression;
    } else {
      return unwrapExpressionIfPrimitive(expression, ((WrappedClass) type).unwrapClass());
    }
  }

  /**
   * Turns an Object-typed expression into the primitive value it boxes, e.g. "$result" for char
   * becomes "((Character)$result).charValue()". void is primitive but matches no branch, so the
   * expression is returned unchanged.
   */
  public static String unwrapExpressionIfPrimitive(String expression, Class type) {
    if (!type.isPrimitive()) {
      return expression;

    } else if (type == Integer.TYPE) {
      return "((Integer)"+expression+").intValue()";

    } else if (type == Boolean.TYPE) {
      return "((Boolean)"+expression+").booleanValue()";

    } else if (type == Long.TYPE) {
      return "((Long)"+expression+").longValue()";

    } else if (type == Float.TYPE) {
      return "((Float)"+expression+").floatValue()";

    } else if (type == Double.TYPE) {
      return "((Double)"+expression+").doubleValue()";

    } else if (type == Character.TYPE) {
      return "((Character)"+expression+").charValue()";

    } else if (type == Byte.TYPE) {
      return "((Byte)"+expression+").byteValue()";

    } else if (type == Short.TYPE) {
      return "((Short)"+expression+").shortValue()";

    } else {
      return expression;
    }
  }

  /**
   * As with unwrapping, a primitive IClass must be a WrappedClass to reach the Class overload.
   */
  public static String wrapExpressionIfPrimitive(String expression, IClass type) {
    if (!type.isPrimitive()) {
      return expression;
    } else {
      return wrapExpressionIfPrimitive(expression, ((WrappedClass)
                                                    type).unwrapClass());
    }
  }

  /**
   * Boxes a primitive expression by constructing its wrapper, e.g. char c becomes "new
   * Character(c)", so it fits in an Object array; other expressions pass through unchanged.
   */
  public static String wrapExpressionIfPrimitive(String expression, Class type) {
    if (!type.isPrimitive()) {
      return expression;

    } else if (type == Integer.TYPE) {
      return "new Integer("+expression+")";

    } else if (type == Boolean.TYPE) {
      return "new Boolean("+expression+")";

    } else if (type == Long.TYPE) {
      return "new Long("+expression+")";

    } else if (type == Float.TYPE) {
      return "new Float("+expression+")";

    } else if (type == Double.TYPE) {
      return "new Double("+expression+")";

    } else if (type == Character.TYPE) {
      return "new Character("+expression+")";

    } else if (type == Byte.TYPE) {
      return "new Byte("+expression+")";

    } else if (type == Short.TYPE) {
      return "new Short("+expression+")";

    } else {
      return expression;
    }
  }
  

  /**
   * The set of interpreted classes whose proxies must be generated together, filled by following
   * every type a class's declarations mention.
   */
  private static class ProxyClassSet extends HashSet {
    ProxyClassSet() {
      super(20);
    }

    ProxyClassSet(int size) {
      super(size);
    }

    /**
     * Recursion stops at non-interpreted types, classes that already have a proxy, and classes
     * already in the set. The last check ends cycles, such as a class with a field of its own
     * type. A null superclass also fails the instanceof test and ends the recursion. An array
     * type stands for its element type.
     */
    final void addProxyClass(IClass iClass) {
      while (iClass != null && iClass.isArray()) iClass = iClass.getComponentType();
      if (!(iClass instanceof InterpretedClass) ||
          ((InterpretedClass)iClass).hasProxyClass() ||
          contains(iClass)) {
        return;
      }
      // Adding before recursing is what lets the contains check stop a cycle on its second visit.
      add(iClass);
      // The top-level class is written with its nested classes, whose references it needs too.
      addProxyClass(iClass.getDeclaringClass());
      addProxyClasses(iClass.getDeclaredClasses());
      // The superclass and interfaces are needed because the generated extends and implements
      // clauses name them.
      addProxyClass(iClass.getSuperclass());
      IClass[] interfaces = iClass.getInterfaces();
      for (int i = 0; i < interfaces.length; i++) {
        addProxyClass(interfaces[i]);
      }
      // Field, parameter, exception and return types all appear in the generated declarations, so
      // their classes must exist when the sources compile.
      IField[] fields = iClass.getDeclaredFields();
      for (int i = 0; i < fields.length; i++) {
        addProxyClass(fields[i].getType());
      }
      IConstructor[] constructors = iClass.getDeclaredConstructors();
      for (int i = 0; i < constructors.length; i++) {
        addProxyClasses(constructors[i].getParameterTypes());
        addProxyClasses(constructors[i].getExceptionTypes());
      }
      IMethod[] methods = iClass.getDeclaredMethods();
      for (int i = 0; i < methods.length; i++) {
        addProxyClasses(methods[i].getParameterTypes());
        addProxyClasses(methods[i].getExceptionTypes());
        addProxyClass(methods[i].getReturnType());
      }
    }

    final void addProxyClasses(IClass[] classes) {
      for (int i = 0; i < classes.length; i++) {
        addProxyClass(classes[i]);
      }
    }
    
  }

  /**
   * Writes the indent when created and after every line break, so each line, including the first,
   * starts indented. PrintWriter's println(x) overloads call println(), so overriding that one
   * method covers them; the line after the last one is left holding an indent.
   */
  public static class IndentingPrintWriter extends PrintWriter {
    public String indent = "  ";
    IndentingPrintWriter(PrintWriter parentWriter) {
      // Autoflush pushes each finished line to the parent writer at once.
      super(parentWriter, true);
      super.print(indent);
    }
    
    IndentingPrintWriter(PrintWriter parentWriter, String indent) {
      super(parentWriter, true);
      this.indent = indent;
      super.print(indent);
    }

    public void println() {
      ((PrintWriter) out).println();
      this.print(indent);
    }
  }
  
  /**
   * Pairs the syntax node being processed with the throwable raised there, so the report can show
   * where generation failed.
   */
  public static class GeneratingError extends Error {
    public IJevaNode node;
    public Throwable error;
    
    public GeneratingError (final IJevaNode node, final Throwable error) {
      this.node = node;
      this.error = error;
    }

    public String toString() {
      // Names the node kind, checking expression, then declaration, then statement, and gives the
      // begin token's line and column, the node's printed text and the error.
      return "While generating"+
        ((node instanceof IExpressionNode) ? " expression" : 
         (node instanceof IDeclarationNode) ? " declaration" :
         (node instanceof IStatementNode) ? " statement" : "")+
        " at line "+node.getBeginToken().beginLine+
        ", column "+node.getBeginToken().beginColumn+":\n"+
        "  "+node.printToString()+"\n"+
        "Encountered error: \n"+
        "  "+error;
    }
  }
  
    
  /**
   * Walks one class body to find super.m() calls made from instance code of that class itself,
   * producing the signatures that need $super$ bridges.
   */
  static class SuperInvocationCollector extends JevaVisitorBase {
    JNDClassBody myClassBodyNode;
    HashSet superInvocationSignatures = new HashSet();

    SuperInvocationCollector(JNDClassBody classBodyNode) {
      this.myClassBodyNode = classBodyNode;
    }

    /**
     * A fresh collector is used for each class, since it stores the body it treats as its own and
     * keeps what it finds.
     */
    static Collection collectSuperSignatures(InterpretedClass iClass) {
      JNDClassBody classBodyNode = iClass.getDeclarationNode().getBodyNode();
      SuperInvocationCollector collector = new SuperInvocationCollector(classBodyNode);
      collector.visit(classBodyNode,null);
      return collector.getSignatures();
    }

    Set getSignatures() {
      return superInvocationSignatures;
    }

    /**
     * The generic case descends into every child; jjtAccept dispatches each child to the most
     * specific overload below.
     */
    public Object visit(IJevaNode node, Object data) {
      for (int i=0; i<node.jjtGetNumChildren(); i++) {
        node.jnGetChild(i).jjtAccept(this, data);
      }
      return null;
    }

    /**
     * Nested classes are skipped here because they get their own bridges when generateClassSource
     * reaches them.
     */
    public Object visit(JNDClassDeclaration node, Object data) {
      /* Don't recurse into inner classes */
      return null;
    }

    public Object visit(JNDFieldDeclaration node, Object data) {
      // Static members are skipped because Java does not allow super in a static context.
      if (Modifier.isStatic(node.getModifiers())) {
        return null;
      } else {
        return visit((IJevaNode) node, data);
      }
    }


    public Object visit(JNDInitializer node, Object data) {
      if (node.isStatic()) {
        return null;
      } else {
        return visit((IJevaNode) node, data);
      }
    }


    public Object visit(JNDMethodDeclaration node, Object data) {
      if (Modifier.isStatic(node.getMethod().getModifiers())) {
        return null;
      } else {
        return visit((IJevaNode) node, data);
      }
    }



    public Object visit(JNEMethodInvocationExpression node, Object data) {
      // Children are handled first, so calls nested inside the arguments are checked as well.
      super.visit(node, data);
      /* Invocation mode 4 is a super.method() call */
      if (node.getInvocationMode() == 4) {
        Node parent = node.jjtGetParent();

        // The walk goes up to the first enclosing class body or class declaration. Only a call
        // whose nearest one is this class's body is recorded, and the set keeps each equal
        // signature once.
        while (parent != null) {
          if (parent == myClassBodyNode) {
            /* The method is an immediate subnode of this class --
               add the signature to our list */
            superInvocationSignatures.add(node.getMethodSignature());
            break;
          } else if (parent instanceof JNDClassDeclaration) {
            /* The method is embedded in an inner class */
            break;
          } else {
            parent = parent.jjtGetParent();
          }
        }
      }
      return null;
    }
  }
}

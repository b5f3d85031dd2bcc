package edu.mit.ai.psg.jeva;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A CompileUnit contains static methods for writing and compiling
 * of Java Compilation Units.  A compilation unit (also known as a
 * source file or .java file) may contain multiple Top Level Classes,
 * class and interface declarations.  However when using dynamically
 * generated class, the tendency is to put only one public Java Class in
 * one file, as represented by this class' <code>compile</code> method.
 * <code>compileFileInTemp</code> handles multiple top level classes
 * and/or interfaces.
 * <p>
 * The general version of the compile method in this class calls the
 * javac compiler as an in-process object (such as by calling
 * methods on sun.tools.javac.Main).
 * <p>
 * If in-process calls are not available, then the compile method can
 * fall back to use the "javac" command via the "exec" system command.
 */
public class CompileUnit {

  /**
   * When true, generated files are not scheduled for deletion on exit.
   */
  public static boolean suppressClassFileDeletion = false;

  /**
   * Set this Array of Strings, if needed, to force inclusion of javac options
   * and pass them to the CompilerCommand objects.
   */
  public static String[] javacOptions = {"-g"};

/**
  * Execute the javac compiler.
  * This initialization tries the compiler in the same process, then in an
  * external process.
  */
  public static CompilerCommand[] compilers = { // define interface below
    new JavaCInProcess(),           // try sun.tools.javac.Main in same process first
    new CompilerInOwnProcess("javac"), // then the javac command
  };


  static ClassLoader tempLoader= null;
  static File tempRoot = null;


  /** debug level:  at 0 the written source files are deleted on exit */
  static int dbgLev = 1;


  /**
    * Standard entry point for creating Classes from Java source files
    * @param className     Fully qualified, including packages, with "<code>.</code>".
    * @param compilationUnit String representing contents of a java source file.
   * @return the constructed Class.
     */
  public static Class compile(final String className,
                        final String compilationUnit)
  {
    return compile(className, compilationUnit, System.out, System.err);
  }


  /**
   * Standard entry point for creating Java Classes from Java source files.
   *
   * @param className
   *        Fully qualified, including packages, with "<code>.</code>".
   * @param compilationUnit
   *        String representing contents of a java source file.
   * @param outStream
   *        stream receiving the javac compiler output, if there is any.
   * @param errStream
   *        stream receiving error messages, if there are any.
   * @return the constructed Class.
   */
  public static Class compile(final String className,
                        final String compilationUnit,
                        final OutputStream outStream,
                        final OutputStream errStream)
  {
    writeCompilationUnitToTemp(className, compilationUnit);
    return compileFileInTemp(className, outStream, errStream);
  }


  /**
    * Standard entry point after file is in TempRoot.
    * Does not use ResolveClass (done instead by loadClassUsingTemp).
    * @param className     Fully qualified, including packages, with "<code>.</code>".
    * @return the constructed Class.
    */
  public static Class compileFileInTemp(final String className)
  {
    return compileFileInTemp(className, System.out, System.err);
  }


  /**
   * Standard entry point after file is in TempRoot.
   * Does not use ResolveClass (done instead by loadClassUsingTemp).
   *
   * @param className
   *        Fully qualified, including packages, with "<code>.</code>".
   * @param outStream
   *        stream receiving the javac compiler output, if there is any.
   * @param errStream
   *        stream receiving error messages, if there are any.
   * @return the constructed Class.
   */
  public static Class compileFileInTemp(final String className,
                                  final OutputStream outStream,
                                  final OutputStream errStream)
  {
    // tempRoot must already be set, by writeCompilationUnitToTemp or setTempRoot.
    String rootFileName= tempRoot.getPath() + File.separator +
                   ClassPathMethods.dotsToSeparators(className);
    String javaFileName= rootFileName + ".java";
    String classFileName= rootFileName + ".class";
    // tempRoot comes first so classes already generated there are found before the normal class
    // path.
    String classPath= tempRoot.getPath()+ File.pathSeparator
                      + java.lang.System.getProperty("java.class.path");
    String args[] = {
      "-classpath", classPath,
      javaFileName
    };


    for (int i = 0, len = compilers.length;  i < len;  i++) {
      try {
        // Options go first: with the defaults the arguments are {"-g", "-classpath", classPath,
        // javaFileName}.
        String[] allArgs= new String[javacOptions.length + args.length];
        System.arraycopy(javacOptions,0,allArgs,0,javacOptions.length);
        System.arraycopy(args,0,allArgs,javacOptions.length,args.length);
        boolean isCompiled=
        compilers[i].compile(allArgs, outStream, errStream);
        // A false return throws an Error, which catch (Exception) does not catch, so a real
        // compile failure aborts here rather than trying the next compiler.
        if (isCompiled)
            return(loadClassUsingTemp(className));
          else
            throw new Error("compile failed: "+javaFileName);
        }
      catch (Exception ex) {
        // just try the next one in our list of compilers
        } }
    // if none work then abort
    throw new Error("no working compilers in "+Arrays.asList(compilers));
    }


  /**
    * Get the date so we can decide whether to recompile.
    * @throws SecurityException  if cannot read file system
    * @return long representing milliseconds since Jan 1, 1970,
    *         or 0 if the class file isn't there.
    */
  public static long dateClassInTemp(String className) {
     // File.lastModified returns 0 when the file does not exist.
     File file= new File(tempRoot,
                    ClassPathMethods.dotsToSeparators(className)+".class");
    return(file.lastModified());
  }

  /**
    * Initialize Class `tempLoader` for this class and package.
    */
  static void initializeTempLoader() throws IOException {
   // Created once, after tempRoot, because the loader reads class files from it.
   if (tempLoader == null) {
    initializeTempRoot();
    tempLoader = new TempClassLoader(); }
  }

  /**
    * Initialize location for constructed classes
    */
  static void initializeTempRoot() throws IOException {
   // Skipped when setTempRoot has already chosen a root.
   if (tempRoot == null) {  // setTempRoot may already have set it
    File tempFile =
    File.createTempFile("proxies",
            null, null); // defaults
    // createTempFile reserves a unique name; deleting the file frees that name for use as a
    // directory.
    tempFile.delete();  // get tempfile name we can use for directory
    tempFile.mkdir();   // head for tempfiles
    // deleteOnExit removes a directory only if it is empty at exit.
    tempFile.deleteOnExit();  // arrange cleanup for generated classes
    tempRoot = tempFile; }
  }


  /** Use TempClassLoader to resolve and load class */
  public static Class loadClassUsingTemp(String className)  {
    Class tempClass= null;
    try { initializeTempLoader(); }
      catch (IOException ex)
        { throw EvalMethods.shouldNotHappen(ex); }
    try {  tempClass= tempLoader.loadClass(className);
     }
    catch (ClassNotFoundException e)
      { throw new Error(e+"");
        }
    return(tempClass);
  }


  /** Overrides the tempRoot directory after checking that it can be written and read */
  public static void setTempRoot(File newTempRoot) {
    // A missing directory is created; an existing non-directory is rejected.
    if (!newTempRoot.exists())
      newTempRoot.mkdir();
    else
      if (!newTempRoot.isDirectory()) {
        throw new IllegalArgumentException("Not a file directory: "+
                                            newTempRoot); }
    try {
      File testFile;
        // Math.rint returns a double, so names look like "test417.0.temp"; the loop retries until
        // the name is unused.
        do {
          testFile = new File(newTempRoot,"test"+
                             Math.rint(Math.random()*1000)+".temp"); }
          while (testFile.exists());
      testFile.createNewFile();
      testFile.deleteOnExit();
      // now test it writes right
      FileOutputStream oStream =
        new FileOutputStream(testFile); // throws FileNotFoundException
      PrintWriter printer = new PrintWriter(oStream);
      String testString= "Testing, testing,\n  1,2.3...";
      printer.print(testString);
      printer.close();  oStream.close();
      InputStream iStream =
        new FileInputStream(testFile);
      byte[] testBytes= new byte[testString.length()];
      int nRead= iStream.read(testBytes,0,testBytes.length);
      iStream.close();
      testFile.delete();
      }
    catch (IOException e)
      { throw new IllegalArgumentException(e.toString()); }
    // past exceptions, success:
    tempRoot = newTempRoot;
    // A caller-chosen root keeps generated directories and class files after exit.
    suppressClassFileDeletion= true;
    }



  /**
   * Write compilationUnit where we get to read and compile it.
   * File is rooted in tempRoot, creating {.}* directories as appropriate.
   * @param className     Fully qualified, including packages, with "<code>.</code>".
   */
  public static void writeCompilationUnitToTemp(String className,
                                     String compilationUnit)
  {
    try {
      initializeTempRoot();
      // "a.b.C" gives package "a.b" and simple name "C"; with no dot the package is null and the
      // whole name is simple.
      int lastDotIndex = className.lastIndexOf('.');
      String pkgName =
        (lastDotIndex < 0
         ? null
         : className.substring(0,lastDotIndex));
      String simpleName =
        (lastDotIndex < 0
         ? className
         : className.substring(lastDotIndex+1) );
      // We write the class definition (.java file) to a file, so we can
      // compile it by invoking javac and load it as a normal class.
      File file = new File(tempRoot,
        ClassPathMethods.dotsToSeparators(className)+".java");
      // For a name with no package this is tempRoot itself.
      File dir = file.getParentFile();
      dir.mkdirs();
      if (!suppressClassFileDeletion)
        dir.deleteOnExit();
      // If the file already exists this returns false, and the stream below overwrites it.
      file.createNewFile();
      // Source files are deleted on exit only when dbgLev is 0; the default 1 keeps them.
      if (dbgLev==0)
        file.deleteOnExit();
      FileOutputStream stream =
        new FileOutputStream(file);
      PrintWriter printer = new PrintWriter(stream);
      printer.println(compilationUnit);
      // The writer is closed first so its buffered text reaches the file before javac reads it.
      printer.close();   // flush output, allow access
      stream.close();
    }
    catch (IOException e) {
      System.err.println(e);
      throw new Error(e.toString()); }
  }


  /** A way of running a Java compiler. */
  public interface CompilerCommand {
    /** method that performs compilation, called with following args:
      * @param args   compiler options and Java source files to be compiled.
      * @param outStream   destination for compiler output messages
      * @param errStream   destination for compiler error messages
      * @return true if the compilation succeeded, false otherwise
      */
    boolean compile(String[] args, OutputStream outStream, OutputStream errStream)
                throws SecurityException, IllegalStateException;
  }


  /** Runs sun.tools.javac.Main in the same process. */
  static public class JavaCInProcess implements CompilerCommand {
    public boolean warnIfNoJavaCInClassPath= true;

    public boolean compile(String[] args, OutputStream outStream, OutputStream errStream)
                  throws SecurityException, IllegalStateException {
      try {
      // Looked up by name so this class loads even when sun.tools.javac is absent.
      Class javacMainClass= Class.forName("sun.tools.javac.Main");
     Constructor javacMainConstructor=
       javacMainClass.getConstructor(
       OutputStream.class,
      String.class);
      Object javacInstance=
        javacMainConstructor.newInstance(new Object[] {outStream,""});
      Method compileMethod=
        javacMainClass.getMethod("compile",
            String[].class);
      Boolean rc= (Boolean)compileMethod.invoke(javacInstance, new Object[] {args});
    return rc.booleanValue();    // success of the compile by return code convention
    }
    catch (ClassNotFoundException e)
      { if (warnIfNoJavaCInClassPath) {
          System.err.println(
           "Warning:  calling javac in-process failed:\n "+e+
           "\n(may need:"+
           "  java -classpath \"$JAVA_HOME/lib/tools.jar;$CLASSPATH\" )");
          // The warning prints only once per instance.
          warnIfNoJavaCInClassPath= false; }
        // Every reflective failure becomes IllegalStateException, so compileFileInTemp moves on to
        // the next compiler.
        throw illegalState(e); }
    catch (InstantiationException e)
      { throw illegalState(e); } // fallback to exec of javac
    catch (NoSuchMethodException e)
      { throw illegalState(e); }
    catch (IllegalAccessException e)
      { throw illegalState(e); }
    catch (IllegalArgumentException e)
      { throw illegalState(e); }
    catch (InvocationTargetException e)
      { throw illegalState(e); }
    }

    private IllegalStateException illegalState(Throwable e) {
      return new IllegalStateException(e+""); }

    public String toString()  {
      return "JavaCInProcess()"; }
  }


  /** works with javac command
    *  or with "java -classpath \"$JAVA_HOME/lib/tools.jar\" sun.tools.javac.Main" .
    */
  static public class CompilerInOwnProcess implements CompilerCommand {
    String compilerName;
    public CompilerInOwnProcess(String compilerCommandName)
     { compilerName= compilerCommandName; }

   public boolean compile( String[] args, OutputStream outStream,
                            OutputStream errStream)
                     throws SecurityException,java.lang.IllegalStateException {
    try {
    // The compiler name is split into words; each argument stays one word, spaces and all.
    StringTokenizer nameWords= new StringTokenizer(compilerName);
    String[] commandLine= new String[nameWords.countTokens()+args.length];
    for (int i=0; nameWords.hasMoreTokens(); i++)
        commandLine[i]= nameWords.nextToken();
    System.arraycopy(args,0,commandLine,commandLine.length-args.length,args.length);

    Process compilerProc= Runtime.getRuntime().exec(commandLine);
    // Both output streams are drained concurrently so the child cannot block on a full pipe before
    // waitFor returns, and both are copied out before this returns.
    Thread outPipe= new Thread( new Pipe(compilerProc.getInputStream(),outStream));
    Thread errPipe= new Thread( new Pipe(compilerProc.getErrorStream(),errStream));
    outPipe.start();
    errPipe.start();
    int resultCode= compilerProc.waitFor();
    outPipe.join();
    errPipe.join();
    // Exit code 0 means success.
    return (resultCode==0); }
    catch (java.io.IOException e)
      { throw new IllegalStateException(e+""); }
    catch (InterruptedException e)
      { throw new IllegalStateException(e+""); }
    }

    public String toString()  {
      return (getClass().getName()+"("+compilerName+")"); }
    }


  /** Loads classes from temp. */
  static class TempClassLoader extends ClassLoader {
    /**
     * Static and keyed by name only, so once a name is defined, a later recompiled .class of that
     * name is not reloaded.
     */
    static Map loadedClasses= new HashMap(20); // remember defined classes
                      // to avoid defining them twice
    public Class loadClass(String name) throws ClassNotFoundException {
      return loadClass(name,true); }
    public synchronized Class loadClass(String name, boolean resolve)
      throws ClassNotFoundException {
        Class theClass= (Class)loadedClasses.get(name); // reuse if possible
        if (theClass==null) {
          File file= new File(tempRoot,
                   ClassPathMethods.dotsToSeparators(name)+".class");
          // If the file is missing or cannot be read, theClass stays null and the class is loaded
          // through Class.forName.
          if (file.exists())
           try {
            // The class file is scheduled for deletion unless setTempRoot turned that off.
            if (!suppressClassFileDeletion)
              file.deleteOnExit();
            int length= (int)file.length();
            byte[] bytes= new byte[length];
            InputStream inStr= new FileInputStream(file);
            try {
              inStr.read(bytes,0,length); }
            finally { inStr.close(); }
            theClass= defineClass(name,bytes,0,length);
            loadedClasses.put(name,theClass); // remember so we don't repeat it
            } // if exists
           catch(IOException e) { } // ignore for now
        } // if defined class not reused
      if (theClass!=null) {
        // loadClass(String) always passes true.
        if (resolve)
          resolveClass(theClass);  // resolve now
        return theClass; }
      else
        return(Class.forName(name)); // load normally
    }
  }


  /** Pipe is for threading output */
   static class Pipe implements Runnable {
     InputStream inStr;
     OutputStream outStr;
     Pipe(InputStream in, OutputStream out)
       { inStr= in; outStr= out; }
     public void run() {
       try {
         int b;
         // Copies byte by byte until end of stream; an IOException silently ends copying.
         while ((b= inStr.read())!= -1)
                outStr.write(b);
        }
        catch (IOException e) { } // stop copying on failure
    }
}
}

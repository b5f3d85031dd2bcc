package edu.mit.ai.psg.jeva;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Maps class names to source files.
 */
public class ClassPathMethods {
  /** "a.b.C" gives "a/b/C" with this platform's separator. */
  public static String dotsToSeparators(String name) {
    return name.replace('.', File.separatorChar);
  }

  /**
   * The source file of a class: the class name's dots as folders, then ".java", looked for in
   * the current folder, then in each folder of the class path; null if there is none.
   */
  public static File findSourceFile(String className) {
    String relative = dotsToSeparators(className) + ".java";
    String path = "." + File.pathSeparator + System.getProperty("java.class.path", "");
    StringTokenizer folders = new StringTokenizer(path, File.pathSeparator);
    while (folders.hasMoreTokens()) {
      File file = new File(folders.nextToken(), relative);
      if (file.isFile())
        return file;
    }
    return null;
  }
}

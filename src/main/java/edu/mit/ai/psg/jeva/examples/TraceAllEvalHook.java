package edu.mit.ai.psg.jeva.examples;

import edu.mit.ai.psg.jeva.AbruptCompletionException;
import edu.mit.ai.psg.jeva.BreakException;
import edu.mit.ai.psg.jeva.ContinueException;
import edu.mit.ai.psg.jeva.EvalMethods;
import edu.mit.ai.psg.jeva.IClassBodyDeclaration;
import edu.mit.ai.psg.jeva.IDeclarationNode;
import edu.mit.ai.psg.jeva.IEnv;
import edu.mit.ai.psg.jeva.IJevaNode;
import edu.mit.ai.psg.jeva.JNELiteralExpression;
import edu.mit.ai.psg.jeva.JNName;
import edu.mit.ai.psg.jeva.JNSBlock;
import edu.mit.ai.psg.jeva.JNSVariableDeclarator;
import edu.mit.ai.psg.jeva.Jeva;
import edu.mit.ai.psg.jeva.JevaVisitorBase;
import edu.mit.ai.psg.jeva.ReturnException;
import edu.mit.ai.psg.jeva.ThrowException;
import edu.mit.ai.psg.strings.Indent;
import edu.mit.ai.psg.strings.IndentWriter;
import edu.mit.ai.psg.strings.Prettify;
import edu.mit.ai.psg.strings.Stringify;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

/**
 * Serve as an EvalMethods.evalHook for tracing.  A new instance is
 * created.
 *
 * <pre>
 *   import edu.mit.ai.psg.jeva.EvalMethods;
 *   public class Foo { public static void main(String[] args) {
 *      EvalMethods.evalHook = new TraceAllEvalHook();
 *      Jeva.parseEvalStringStatement("for (int i = 0; i<2; i++) { if (i%2==1) break; } ");
 *   }}
 * </pre>
 *
 * @see TraceCallsEvalHook
 */
public class TraceAllEvalHook
  extends JevaVisitorBase
{
  /**
   * Each pre-eval event pushes an indenting writer on top of the current one and each post-eval
   * event pops it. The bottom writer stays as long as pre and post events come in pairs.
   */
  final PrintWriterStack printWriterStack = new PrintWriterStack(this);

  /**
   * Create tracing EvalHook.
   */
  public TraceAllEvalHook () {
    printWriterStack.push(new PrintWriter(System.err));
  }
  public TraceAllEvalHook (PrintWriter out) {
    printWriterStack.push(out);
  }

  public static void main (String args[]) {
    String src = "for (int i = 0; i < 2; i++) {\n  if (i % 2 == 1) break;\n}";
    EvalMethods.evalHook = new TraceAllEvalHook();
    try {
      Jeva.parseEvalStringStatement(src);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Pre data opens a nested level and post data closes it. A post event without a matching pre
   * event pops the base writer, and the next topWriter call then throws EmptyStackException.
   * Always returns null.
   */
  public Object trace (IJevaNode node, Object data) {
    if (data instanceof EvalMethods.EvalHookPreData) {
      PrintWriter out = printWriterStack.topWriter();
      // The arrow goes to the enclosing writer before the push, so it sits at the parent's indent
      // and the node text follows on the same line.
      out.print("->");
      out = new IndentWriter(out, "| ");
      printWriterStack.push(out);

      String nodeString = node.printToString();

      nodeString = Indent.trimNewlines(nodeString);   // strip newlines at the ends
      String indent = Indent.leadingWhitespace(nodeString);
      nodeString = Indent.unindent(indent, nodeString);

      out.println(nodeString);

      // Names and literals get no binding dump.
      if (node instanceof JNName ||
          node instanceof JNELiteralExpression) {
        // do nothing, variable refs not interesting, literals change nothing
      } else {

        Collection freeNames =
          FreeSimpleNamesCollector.collect(node);

        if (freeNames.size() > 0) {
          // toplevel node env
          IEnv env = ((EvalMethods.EvalHookData)data).getEnv();

          // A TreeMap prints the bindings sorted by name. Free name nodes that print the same
          // collapse into one entry.
          Map bindings = new TreeMap();
          // sorted by name

          for (Iterator e = freeNames.iterator(); e.hasNext(); ) {
            JNName fnode = (JNName) e.next();
            // Evaluating a free name can throw, for example if it is not yet bound. "?" is
            // recorded instead so tracing never aborts the evaluation.
            try {
              bindings.put(fnode.printToString(false),
                           Stringify.printToString(fnode.eval(env)));
            } catch (Throwable x) {
              // okay to silently ignore
              bindings.put(fnode.printToString(false), "?");
            }
          }
          out.println(Prettify.string(bindings.toString()));
        }
      }
    } else if (data instanceof EvalMethods.EvalHookPostData) {
      // Pops the writer pushed by the matching pre event and flushes its output before the result
      // is printed at the parent's level.
      printWriterStack.popWriter().flush();
      PrintWriter out = printWriterStack.topWriter();

      out.print("<- ");
      
      if (data instanceof EvalMethods.ResultData) {
        (new IndentWriter(out, "   ")).println
          (Stringify.printToString(((EvalMethods.ResultData)data).getResult()));
      } else if (data instanceof EvalMethods.ResultEnvData) {
        out.println();
      } else if (data instanceof EvalMethods.ResultStoreData) {
        String n = ((EvalMethods.ResultStoreData)data).getStore().getClass().getName();
        // Prints the simple class name, so "x.y.Z" becomes "<Z>". With no dot, lastIndexOf gives
        // -1 and the whole name is kept.
        out.println("<"+n.substring(n.lastIndexOf('.')+1)+">");
      } else if (data instanceof EvalMethods.AbruptData) {
        AbruptCompletionException x = 
          ((EvalMethods.AbruptData)data).getThrown();

        if (x instanceof ReturnException) {
          out.print("return ");
          (new IndentWriter(out, "        ")).println
            (Stringify.printToString(((ReturnException)x).getValue()));
        } else if (x instanceof ThrowException) {
          out.print("throw ");
          (new IndentWriter(out, "       ")).println
            (Stringify.printToString(((ThrowException)x).getThrown()));
        } else if (x instanceof BreakException) {
          out.println("break "+((BreakException)x).getLabel());
        } else if (x instanceof ContinueException) {
          out.println("continue "+((ContinueException)x).getLabel());
        } else {
          out.println("<<unrecogized AbruptCompletion>>");
        }
      } else {
        out.println();
      }
      out.flush();
    }

    return null;
  }

  public Object visit (IJevaNode node, Object data) { return trace(node, data); }

  /**
   * Literals are not traced: nothing is printed and nothing is pushed.
   */
  public Object visit (JNELiteralExpression expr, Object data) { return data; }

  public Object visit (JNName node, Object data) {
    if (node.jjtGetNumChildren() == 0) {
      // Bare names are skipped. Qualified names are traced.
      return data;  // just bareword names w/o effect
    } else {
      return visit((IJevaNode) node, data); // treat like any other compound expr
    }
  }

  // Stack of PrintWriters with typed accessors.
  static class PrintWriterStack
    extends Stack
  {
    private final TraceAllEvalHook hook;

    PrintWriterStack (TraceAllEvalHook hook) { this.hook = hook; }

    /**
     * Every element must be a PrintWriter, or these casts throw ClassCastException.
     */
    public PrintWriter popWriter () { return (PrintWriter) super.pop(); }
    public PrintWriter topWriter () { return (PrintWriter) super.peek(); }
  }

  /**
   * Collects the set of simple-name nodes in the tree rooted at the given
   * node that have no compound-name parents and are not declared as
   * local variables within that tree.
   */
  public static class FreeSimpleNamesCollector
    extends JevaVisitorBase
  {
    Set freeNamesSet = new HashSet();

    FreeSimpleNamesCollector () { }

    public static Collection collect (IJevaNode node) {
      FreeSimpleNamesCollector fnc = new FreeSimpleNamesCollector();
      // The visit data is a NameEnv chain of names declared so far. It starts as null, meaning
      // nothing is declared.
      node.jjtAccept(fnc, null);
      return fnc.freeNamesSet;
    }

    public Object visit (IClassBodyDeclaration node, Object data) {
      // declarations are not traversed
      return data;
    }

    public Object visit (IDeclarationNode node, Object data) {
      // declarations are not traversed
      return data;
    }

    public Object visit (IJevaNode node, Object data) {
      // The env returned by each child is passed to the next child, so a declared name is bound
      // only for later siblings. In "int x = 1; x + y", only y is free.
      for (int i = 0; i < node.jjtGetNumChildren(); i++) {
        data = ((IJevaNode) (node.jjtGetChild(i))).jjtAccept(this, data);
      }
      return data;
    }
    
    public Object visit (JNName node, Object env) {
      // shortcut some cases:
      if (node.jjtGetNumChildren() == 0 &&
          ! (node.jjtGetParent() instanceof JNName)  // not n.foo or a.b.c etc
          ) {
        if (! NameEnv.isDefinedName(node.printToString(false), (NameEnv) env)) {
          // The set holds nodes, not names, so two uses of y give two entries.
          freeNamesSet.add(node);
        }
        return env;
      }

      return visit((IJevaNode) node, env);
    }

    // a block establishes a new lexical env; its declarations do not
    // escape it.
    public Object visit (JNSBlock node, Object env) {
      visit((IJevaNode) node, env); // recurse over children in new lexical env
      // Declarations made inside the block are dropped here.
      return env; // use onward in old lexical env
    }
    
    public Object visit (JNSVariableDeclarator node, Object env) {
      // distinguish init: from local:
      NameEnv nenv = new NameEnv(node.getName(), (NameEnv) env); // local
      // The name is pushed before the initializer is visited, so "int x = x" does not report x as
      // free.
      if (node.getInitializer() != null)
        return node.getInitializer().jjtAccept(this, nenv); // init:
      else return nenv;
    }

    public static class NameEnv {
      String name;
      NameEnv next;
      NameEnv (String name, NameEnv next) { this.name = name; this.next = next; }

      static boolean isDefinedName (String name, NameEnv env) {
        // A null env means nothing is defined, so this returns false.
        for (; env != null; env = env.next)
          if (env.name.equals(name)) 
            return true;
        return false;
      }
    }
  }
}

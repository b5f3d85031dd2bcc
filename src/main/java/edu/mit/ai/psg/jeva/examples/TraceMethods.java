package edu.mit.ai.psg.jeva.examples;

import edu.mit.ai.psg.jeva.AbruptCompletionException;
import edu.mit.ai.psg.jeva.BreakException;
import edu.mit.ai.psg.jeva.ContinueException;
import edu.mit.ai.psg.jeva.EvalMethods;
import edu.mit.ai.psg.jeva.IClassBodyDeclaration;
import edu.mit.ai.psg.jeva.IDeclarationNode;
import edu.mit.ai.psg.jeva.IEnv;
import edu.mit.ai.psg.jeva.IExpressionNode;
import edu.mit.ai.psg.jeva.IJevaNode;
import edu.mit.ai.psg.jeva.IStore;
import edu.mit.ai.psg.jeva.JNEArguments;
import edu.mit.ai.psg.jeva.JNEAssignmentExpression;
import edu.mit.ai.psg.jeva.JNEMethodInvocationExpression;
import edu.mit.ai.psg.jeva.JNName;
import edu.mit.ai.psg.jeva.JNSBlock;
import edu.mit.ai.psg.jeva.JNSVariableDeclarator;
import edu.mit.ai.psg.jeva.JNType;
import edu.mit.ai.psg.jeva.JevaNode;
import edu.mit.ai.psg.jeva.JevaVisitorBase;
import edu.mit.ai.psg.jeva.ReturnException;
import edu.mit.ai.psg.jeva.ThrowException;
import edu.mit.ai.psg.jeva.Token;
import edu.mit.ai.psg.strings.Indent;
import edu.mit.ai.psg.strings.IndentWriter;
import edu.mit.ai.psg.strings.Prettify;
import edu.mit.ai.psg.strings.Stringify;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Some common methods used to send output to a PrintWriter
 * when traces are enabled.
 * <p>
 * This used by TraceAllEvalHook and other subclasses of TraceEvalHookBase.
 */
public class TraceMethods {

    /**
     * Length limit used when printing result values.  The default is 3.
     */
    public static int resultStringLengthLimit = 3;
    /**
     * Depth limit used when printing result values.  The default is 2.
     */
    public static int resultStringDepthLimit = 2;

    /**
     * Translate an expression node to a string where all child expressions
     * are replaced with the printString of the corresponding evaluated value
     * in the Object array.
     * @param pw replace source expressions by their values in the PrintWriter
     * @param node IExpressionNode
     * @param fromToken the token from which source printing starts
     * @param values the values to print
     * @param valNum index of the first value to use
     * @return the index of the next unused value
     */
    public static int printSubstitutingExpressions(PrintWriter pw,
						   IJevaNode node,
						   Token fromToken,
						   Object[] values,
						   int valNum) {
	// Any error here prints the exception's class name inline and returns the index reached, so
	// one bad node does not stop the trace.
	try {
	    // An assignment prints as its target store and the value,
	    // and for a compound operator also the operator character
	    // followed by the further value.
	    if (node instanceof JNEAssignmentExpression) {
		// Assignment values are ordered as follows: the target store, the current value, and, for
		// a compound operator, the right-hand value.
		pw.print(resultString((IStore)values[valNum++]));
		pw.print(" = ");
		pw.print(resultString(values[valNum++]));
		String opTokenImage= ((JNEAssignmentExpression) node).getAssignmentOperatorNode().getBeginToken().image;
		if (!"=".equals(opTokenImage)) {
		    // Only the operator's first character is printed, so "+=" shows as " + ".
		    pw.print(" "+opTokenImage.substring(0, 1)+" ");
		    pw.print(resultString(values[valNum++]));
		}
	    } else {
		int firstChildNum = 0;
		int lastChildNum = node.jjtGetNumChildren()-1;
		// For a static call through a target, child 0 takes no value slot. Its tokens are copied
		// as plain source by the loop below.
		if (node instanceof JNEMethodInvocationExpression
		    && ((JNEMethodInvocationExpression) node).getTargetExpression() != null
		    && Modifier.isStatic(((JNEMethodInvocationExpression)node).getMethodSignature().getModifiers())) {
			firstChildNum++;
		}
		// An instance call without a target has its implicit receiver as the first value, and no
		// source to print it in.
		if (node instanceof JNEMethodInvocationExpression
		    && ((JNEMethodInvocationExpression) node).getTargetExpression() == null
		    && !Modifier.isStatic(((JNEMethodInvocationExpression)node).getMethodSignature().getModifiers())) {
			valNum++;
		}
		for (int childNum = firstChildNum; childNum <= lastChildNum; childNum++) {
		    IJevaNode child = node.jnGetChild(childNum);
		    if (child instanceof IExpressionNode) {
			// Source tokens between children are copied unchanged, so operators and punctuation
			// stay in place around the substituted values.
			while (fromToken != child.getBeginToken()) { // copy source tokens up to the child
			    JevaNode.printToken(fromToken, pw, true);
			    fromToken = fromToken.next;
			}
			// Special tokens before the child are printed so the spacing follows the source.
			JevaNode.printSpecialTokens(fromToken, pw);
			pw.print(resultString(values[valNum++]));
			fromToken = child.getEndToken();
		    }
		    else if (child instanceof JNEArguments) {
			// The arguments node recurses with the same array and index, so argument values are
			// used in order after any earlier ones.
			valNum = printSubstitutingExpressions(pw, child, fromToken,
							      values, valNum);
			fromToken = child.getEndToken();
		    }
		}
		while (fromToken != node.getEndToken()) { // copy the remaining source tokens
		    JevaNode.printToken(fromToken, pw, true);
		    fromToken = fromToken.next;
		}
	    }
	} catch (Throwable t) {
            pw.println("<<"+t.getClass().getName()+">>");
	}
        // Returns the next unused index so a recursive caller can continue from it.
        return valNum;
    }

    /**
     * Translate a value to a human-readable string with limited length
     * and depth.
     *
     * @param result an Object that is the result of an evaluation
     * @return the printable string
     */
    public static String resultString(Object result) {
	// Stores print only as their simple class name, so a class named x.y.Z prints as "<Z>".
	if (result instanceof IStore) {
	    String typeName = result.getClass().getName();
	    return "<"+typeName.substring(typeName.lastIndexOf('.')+1)+">";
        } else {
            // Both limits are the public static fields above, so changing them affects every
            // trace.
            return Prettify.string(0,
                                   Stringify.printToString(resultStringLengthLimit,
                                                           result),
                                   Prettify.widthLimit,
                                   resultStringDepthLimit,
                                   resultStringLengthLimit,
                                   Prettify.shorterNotFaster,
                                   Prettify.defaultSyntax);
        }
    }

    /**
     * Prints the source of an application with its subexpressions
     * replaced by the values they evaluated to, just before the
     * application is performed.
     *
     * @param pw put trace in PrintWriter top element of Stack
     * @param node node to be applied
     * @param preApplyData data gathered just prior to being applied
     */
    public static void traceApplications(PrintWriter pw,
					 IJevaNode node,
					 Object preApplyData) {
        // Any other data is ignored and prints nothing.
        if (preApplyData instanceof EvalMethods.PreApplyData) {
            Object[] values = ((EvalMethods.PreApplyData) preApplyData).getValues();
            StringWriter sw = new StringWriter();
            PrintWriter bufw = new PrintWriter(sw);
	    // The returned index is not needed. Printing starts at the node's first token with value
	    // 0.
	    printSubstitutingExpressions(bufw, node, node.getBeginToken(), values, 0);
            bufw.flush();
            sw.flush();
            // Surrounding newlines are trimmed and the common leading whitespace is removed, so a
            // multi-line node prints flush at the current indent.
            String nodeString = Indent.trimNewlines(sw.toString());
            pw.println(Indent.unindent(Indent.leadingWhitespace(nodeString),
                                       nodeString));
        }
    }

    /**
     * Collects the free simple names of the node and prints their values.
     */
    public static void traceFreeNames(PrintWriter iw,
				      IJevaNode node,
				      Object evalHookData) {
	Collection freeNames;
	// Names come from the source tree, not from the environment. A name declared earlier in the
	// same node is not included.
	freeNames = FreeSimpleNamesCollector.collect(node);
	if (freeNames.size() > 0) {
	    IEnv env = ((EvalMethods.EvalHookData) evalHookData).getEnv();
	    // The TreeMap sorts the output by name. Several occurrences of one name collapse into a
	    // single entry.
	    SortedMap map = new TreeMap();
	    Iterator iter = freeNames.iterator();
	    while (iter.hasNext()) {
		JNName freeNameNode = (JNName) iter.next();
		try {
		    // Each name is evaluated in the hook's environment. A failure records "?" and the
		    // remaining names are still shown.
		    map.put(freeNameNode.getSimpleName(),
			    resultString(freeNameNode.eval(env)));
		} catch (Throwable e) {
		    map.put(freeNameNode.printToString(false), "?");
		}
	    }
	    // Output looks like {b=true, i=1}.
	    iw.println(Prettify.string(map.toString()));
	}
    }

    /**
     * Print the result of the evaluation at the end of the visit
     * to this node.
     * <p>
     * Sometimes evaluation does not produce results, i.e. if data is an
     * instance of ResultEnvData, results are not available.
     * @param pw PrintWriter stream for output of this method
     * @param node IJevaNode being visited
     * @param evalHookPostData ResultData, ResultEnvData, ResultStoreData
     * or AbruptData object
     */
    public static void tracePostData(PrintWriter pw, IJevaNode node, Object evalHookPostData) {
        // ResultEnvData carries no value, so it only ends the line.
        if (evalHookPostData instanceof EvalMethods.ResultData) {
            pw.println(resultString(((EvalMethods.ResultData) evalHookPostData).getResult()));
        } else if (evalHookPostData instanceof EvalMethods.ResultEnvData) {
            pw.println();
        } else if (evalHookPostData instanceof EvalMethods.ResultStoreData) {
            IStore store = ((EvalMethods.ResultStoreData) evalHookPostData).getStore();
            pw.println(resultString(store));
        } else if (evalHookPostData instanceof EvalMethods.AbruptData) {
            AbruptCompletionException thrown =
                ((EvalMethods.AbruptData) evalHookPostData).getThrown();
            // Return and throw values use Stringify directly, without the result length and depth
            // limits.
            if (thrown instanceof ReturnException) {
                pw.print("return ");
                PrintWriter iw = new IndentWriter(pw, "       ");
                iw.println(Stringify.printToString(((ReturnException) thrown).getValue()));
            } else if (thrown instanceof ThrowException) {
                pw.print("throw ");
                PrintWriter iw = new IndentWriter(pw, "      ");
                iw.println(Stringify.printToString(((ThrowException) thrown).getThrown()));
            } else if (thrown instanceof BreakException) {
                pw.println("break "+((BreakException) thrown).getLabel());
            } else if (thrown instanceof ContinueException) {
                pw.println("continue "+((ContinueException) thrown).getLabel());
            } else {
		pw.println("<<unrecogized AbruptCompletion>>");
            }
        } else {
            // Unknown post data still ends the line, so the "<- " line is not left open.
            pw.println();
        }
    }

    /**
     * Print the source code of this node to the PrintWriter.
     *
     * @param iw put trace in PrintWriter top element of Stack
     * @param node IJevaNode being visited
     */
    public static void traceSource(PrintWriter iw, IJevaNode node, Object evalHookData) {
        // This uses the same trimming as traceApplications, so source lines and substituted lines
        // align.
        String nodeString = Indent.trimNewlines(node.printToString());
        iw.println(Indent.unindent(Indent.leadingWhitespace(nodeString),
                                   nodeString));
    }

    /**
     * FreeSimpleNamesCollector.collect(node) returns a collection
     * of the name nodes that are free in the node tree.  This allows
     * tracing functions like inspection for values of free names.  For
     * example, evaluation of
     * <code>if (aBoolean) { .. }</code>
     * would display <code>{aBoolean=true}</code>
     * followed by the evaluation of the if statement.
     * <p>
     * Traversal of the tree is short-circuited whenever a named type
     * or declaration node is entered.
     */
    public static class FreeSimpleNamesCollector extends JevaVisitorBase {
        FreeSimpleNamesCollector() {
            // instances are made by collect()
        }

        Set freeNamesSet = new HashSet();

        /**
         * The visitor's data is the NameEnv chain of names in scope. It starts as null, meaning
         * nothing is declared.
         */
        public static Collection collect(IJevaNode node) {
            FreeSimpleNamesCollector collector = new FreeSimpleNamesCollector();
            node.jjtAccept(collector, null);
            return collector.freeNamesSet;
        }

        /**
         * Do not traverse into type declarations
         */
        public Object visit(IClassBodyDeclaration node, Object data) {
            return data;
        }

        /**
         * Do not traverse into declarations of methods, fields
         */
        public Object visit(IDeclarationNode node, Object data) {
            return data;
        }

        public Object visit(IJevaNode node, Object data) {
            // Data is threaded through the children, so a declarator's name stays in scope for
            // later siblings. In "{int i = 1; i = i + 1;}" the later i is not free.
            for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                data = node.jnGetChild(i).jjtAccept(this, data);
            }
            return data;
        }

        public Object visit(JNEMethodInvocationExpression node, Object data) {
            IExpressionNode target = node.getTargetExpression();
            // For a call without a target or a static call, the target is not searched. Only the
            // arguments supply free names.
            if ((target == null)
                || (Modifier.isStatic(node.getMethodSignature().getModifiers()))) {
                // without a target, or for a static method, only the
                // arguments are searched for free names
                return node.getArgumentExpressions().jjtAccept(this, data);
            }
            // instance method call with a target
            return visit((IJevaNode) node, data);
        }

        public Object visit(JNName node, Object data) {
            // A simple name has no children; it is free unless it was
            // declared in an enclosing scope.  Other names are visited
            // through their children.
            if ((node.jjtGetNumChildren() == 0)
                // skip simple names that are part of a qualified name
                && (!(node.jjtGetParent() instanceof JNName))) {
                String simpleName = node.getSimpleName();
                // isDefinedName returns false for a null chain, so at the top level every simple
                // name is free.
                if (!NameEnv.isDefinedName(simpleName, (NameEnv) data)) {
                    freeNamesSet.add(node);
                }
                return data;
            }
            return visit((IJevaNode) node, data);
        }

        /**
         * Names declared inside the block do not stay in scope after it.
         */
        public Object visit(JNSBlock node, Object data) {
            // The block's resulting scope is dropped, so names declared inside it do not reach the
            // siblings after it.
            visit((IJevaNode) node, data);
            return data;
        }

        /**
         * Adds the declared name to the scope and visits only the
         * initializer, if there is one.
         */
        public Object visit(JNSVariableDeclarator node, Object data) {
            // The name is added before the initializer is visited, so it counts as bound inside
            // its own initializer.
            data = new NameEnv(node.getName(), (NameEnv) data);
            if (node.getInitializer() != null) {
                return node.getInitializer().jjtAccept(this, data);
            }
            // Returning the extended chain lets the following siblings see the new name.
            return data;
        }

        /**
         * Do not traverse into types.
         */
        public Object visit(JNType node, Object data) {
            return data;
        }

        /**
         * List of simple names currently in scope, i.e. all that have
         * been declared in blocks and are still active.
         */
        public static class NameEnv {
            String name;
            NameEnv next;
            NameEnv(String name, NameEnv next) {
                this.name = name;
                this.next = next;
            }
            /**
             * This is a linear walk. Only presence matters, so shadowed duplicates need no special
             * handling.
             */
            static boolean isDefinedName(String name, NameEnv env) {
                while (env != null) {
                    if (env.name.equals(name)) {
                        return true;
                    }
                    env = env.next;
                }
                return false;
            }
            static String printToString(NameEnv env) {
                StringBuffer buf = new StringBuffer("{");
                while (env != null) {
                    buf.append(env.name + (env.next != null ? ", " : ""));
                    env = env.next;
                }
                return buf + "}";
            }
        }
    }
}

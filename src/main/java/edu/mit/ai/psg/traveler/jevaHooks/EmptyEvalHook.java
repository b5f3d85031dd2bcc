/*
 * Runs a named class under the Jeva interpreter with an eval hook whose visit ignores every node,
 * so the program is evaluated without anything being recorded. main takes the first argument as
 * the class name and passes the rest to that class.
 */
package edu.mit.ai.psg.traveler.jevaHooks;

import edu.mit.ai.psg.jeva.CompileUnit;
import edu.mit.ai.psg.jeva.EvalMethods;
import edu.mit.ai.psg.jeva.IJevaNode;
import edu.mit.ai.psg.jeva.Jeva;
import edu.mit.ai.psg.jeva.JevaVisitorBase;
import edu.mit.ai.psg.jeva.ParseException;
import edu.mit.ai.psg.jeva.ThrowException;

import java.io.File;
import java.io.FileNotFoundException;

/** An eval hook that does nothing for any node.
*/
public class EmptyEvalHook extends JevaVisitorBase {
    public static void main(String []args) throws FileNotFoundException {
        if (args.length == 0) {
            System.err.println("Use: java edu.mit.ai.psg.traveler.jevaHooks.EmptyEvalHook ClassName [args]");
            System.exit(1);
        }
        String className = args[0];
        // The class's own arguments are everything after the first; with one argument this is an
        // empty array.
        String []classArgs = new String[args.length - 1];
        System.arraycopy(args, 1, classArgs, 0, classArgs.length);
        
        EvalMethods.setEvalHook(new EmptyEvalHook());
        /// Run
        try {
            // The interpreter's temporary root is set to ./proxies, relative to the working
            // directory, before the class runs.
            CompileUnit.setTempRoot(new File("./proxies"));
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
    
    /**
     * Returns null for every node, whatever hook data arrives.
     */
    public Object visit(IJevaNode n, Object data) {
        return null;
    }
}

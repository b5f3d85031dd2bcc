/*
 * Times two ways of getting the same integer sum from the Jeva interpreter. One way splices values
 * into source text and reparses it for every evaluation. The other parses once per outer iteration
 * and evaluates in a default environment extended with price and tax bindings. main warms up both
 * paths, runs timed comparisons, then scales the counts to show marginal costs.
 */
import edu.mit.ai.psg.jeva.EvalMethods;
import edu.mit.ai.psg.jeva.IEnv;
import edu.mit.ai.psg.jeva.IExpressionNode;
import edu.mit.ai.psg.jeva.Jeva;
import edu.mit.ai.psg.jeva.ParseException;
import edu.mit.ai.psg.jeva.ThrowException;
import edu.mit.ai.psg.jeva.VerifyingException;

/**
 * DemoEvalWithEnv demonstrates the costs
 * of building and updating an environment for each of a number of Java
 * expression parses and evaluates, compared with reparsing the
 * expression for each evaluation.
 * Output is to System.out.
 */
public class DemoEvalWithEnv {

public static void main(String[] args) {
  // verify gross consistencies between two methods
  int nExprs = 100;
  int nEvals = 10;
  System.out.println("pre-running to load classes and invoke JIT on Jeva classes");
  // Small warm-up runs whose results are discarded, so class loading and JIT compilation are not
  // counted in the timed runs.
  runByReparsingForEachEval(10,30);
  runByMakingEnvForEachEval(10,30);
  System.out.println("...done");

  System.out.println("--- Timed runs ---");

  timeRunByReparsingForEachEval(nExprs, nEvals);
  timeRunByMakingEnvForEachEval(nExprs, nEvals);

  System.out.println("--- Repeat to check for consistency between runs ---");

  timeRunByReparsingForEachEval(nExprs, nEvals);
  timeRunByMakingEnvForEachEval(nExprs, nEvals);

  System.out.println("--- Check for consistency between methods ---");

  // This run does as many evaluations as the timed runs, but its total differs because iEval is
  // always 0, so each evaluation gives (int)(100*1.03) = 103.
  timeRunByMakingEnvForEachEval(nExprs*nEvals,1);

  System.out.println("--- Vary to show marginal costs: Reparsing ---");
  timeRunByReparsingForEachEval(nExprs, nEvals);
  timeRunByReparsingForEachEval(2*nExprs, nEvals);
  timeRunByReparsingForEachEval(3*nExprs, nEvals);

  System.out.println("--- Vary to show marginal costs: Making Envs ---");

  System.out.println("Vary nExprs:");
  timeRunByMakingEnvForEachEval(nExprs, nEvals);
  timeRunByMakingEnvForEachEval(2*nExprs, nEvals);
  timeRunByMakingEnvForEachEval(3*nExprs, nEvals);

  System.out.println("Vary nEvals:");
  timeRunByMakingEnvForEachEval(nExprs, nEvals);
  timeRunByMakingEnvForEachEval(nExprs, 2*nEvals);
  timeRunByMakingEnvForEachEval(nExprs, 3*nEvals);

}



public static int runByMakingEnvForEachEval(int nExprs, int nEvals) {
  int total = 0;
  // Built once and shared; each evaluation wraps it in fresh tax and price bindings, so no binding
  // carries over between evaluations.
  IEnv defaultEnv = Jeva.makeDefaultEnv();
  try {
    for (int iExpr = 0; iExpr<nExprs; iExpr++) {
      // The same text is parsed again on every outer iteration, so the parse cost is paid nExprs
      // times.
      IExpressionNode expr = Jeva.parseStringExpression(
          "(int)(price*(1.0+tax))");
      for (int iEval = 0; iEval<nEvals; iEval++) {
        // iExpr is ignored
        final int pr = 100*(1+iEval);
        final double tx = .03 + .01* iEval;
        Integer result =
          (Integer)EvalMethods.evaluate(
            expr,
            Jeva.extendEnv(
                    int.class, "price", new Integer(pr),
                    Jeva.extendEnv(
                         double.class, "tax", new Double(tx), defaultEnv)));

        total += result.intValue();
        }
      }
  }
  catch (ParseException e) {
    // Checked Jeva exceptions are rethrown as Error carrying only the message, so callers need no
    // handlers.
    throw new Error(e+""); }
  catch (VerifyingException e) {
    throw new Error(e+""); }
  catch (ThrowException e) {
    throw new Error(e+""); }
  return total;
}



public static int runByReparsingForEachEval(int nExprs, int nEvals) {
  int total = 0;
  try {
    for (int iExpr = 0; iExpr<nExprs; iExpr++) {
      for (int iEval = 0; iEval<nEvals; iEval++) {
        final int pr = 100*(1+iEval);
        final double tx = .03 + .01* iEval;
        Integer result =
          (Integer)Jeva.parseEvalStringExpression(
            "(int)("+pr+"*(1.0+"+tx+"))");  // iExpr ignored
        total += result.intValue();
        }
      }
  }
  catch (ParseException e) {
    throw new Error(e+""); }
  catch (VerifyingException e) {
    throw new Error(e+""); }
  catch (ThrowException e) {
    throw new Error(e+""); }
  return total;
}




static final void timeRunByMakingEnvForEachEval(int nExprs, int nEvals) {
  int result;

  System.out.println("Parse "+ nExprs + ", eval each "+ nEvals +
    " times in different envs:");

  // Collecting first lowers the chance that garbage from earlier runs is collected inside the
  // timed interval.
  System.gc();
  long startTime = System.currentTimeMillis();

  result =  runByMakingEnvForEachEval(nExprs, nEvals);

  long duration = System.currentTimeMillis()-startTime;
  // Dividing by the double literal 1000. prints the milliseconds as fractional seconds.
  System.out.println("Result: "+result+
                     ", duration: "+duration/1000.+"sec");
  }



static final void timeRunByReparsingForEachEval(int nExprs, int nEvals) {
  int result;

  System.out.println("Parse and eval " +
    nExprs+"*"+nEvals+" expressions:");

  System.gc();
  long startTime = System.currentTimeMillis();

  result = runByReparsingForEachEval(nExprs, nEvals);

  long duration = System.currentTimeMillis()-startTime;
  System.out.println("Result: "+result+
                     ", duration: "+duration/1000.+"sec");
  }

}

/*
 * Assigns each parse-tree node kind a small integer id, 0 through 64, and keeps a parallel table
 * of printable names for those ids. The id doubles as the index into jjtNodeName, so code holding
 * only a node's kind number can look up its label by position. The two lists must stay in step: a
 * constant added, removed or reordered without the same change to the array makes every later
 * lookup return the wrong name.
 */
package edu.mit.ai.psg.jeva;

public interface JevaParserTreeConstants
{
  /**
   * Ids run from 0 upward with no gaps and no repeats, which is what lets them serve directly as
   * array indices below.
   */
  public int JJTCOMPILATIONUNIT = 0;
  /**
   * Id 1 is paired with the name "void" rather than with a node class of its own, and
   * JevaParserVisitor has no visit overload named for it.
   */
  public int JJTVOID = 1;
    public int JJTDPACKAGEDECLARATION= 2;
    public int JJTDIMPORTDECLARATION = 3;
    public int JJTDCLASSDECLARATION = 4;
	public int JJTDCLASSBODY = 5;
	public int JJTDFIELDDECLARATION = 6;
	public int JJTSVARIABLEDECLARATOR = 7;
	public int JJTEARRAYINITIALIZER = 8;
	public int JJTDMETHODDECLARATION = 9;
	public int JJTFORMALPARAMETERLIST = 10;
	public int JJTFORMALPARAMETER = 11;
	public int JJTDCONSTRUCTORDECLARATION = 12;
	public int JJTSEXPLICITCONSTRUCTORINVOCATION = 13;
    public int JJTDINITIALIZER = 14;
    public int JJTTYPE = 15;
	public int JJTPRIMITIVETYPE = 16;
    public int JJTRESULTTYPE = 17;
	public int JJTNAME = 18;
	public int JJTNAMELIST = 19;
	public int JJTEASSIGNMENTEXPRESSION = 20;
	public int JJTEASSIGNMENTOPERATOR = 21;
	public int JJTECONDITIONALEXPRESSION = 22;
	public int JJTECONDITIONALOREXPRESSION = 23;
	public int JJTECONDITIONALANDEXPRESSION = 24;
	public int JJTEINCLUSIVEOREXPRESSION = 25;
	public int JJTEEXCLUSIVEOREXPRESSION = 26;
	public int JJTEANDEXPRESSION = 27;
	public int JJTEEQUALITYEXPRESSION = 28;	
	public int JJTEINSTANCEOFEXPRESSION = 29;
	public int JJTERELATIONALEXPRESSION = 30;
	public int JJTESHIFTEXPRESSION = 31;	
	public int JJTEADDITIVEEXPRESSION = 32;
	public int JJTEMULTIPLICATIVEEXPRESSION = 33;
	public int JJTEUNARYEXPRESSION = 34;
	public int JJTEPREINCREMENTEXPRESSION = 35;
	public int JJTEPREDECREMENTEXPRESSION = 36;
	public int JJTEPOSTFIXEXPRESSION = 37;
	public int JJTECASTEXPRESSION = 38;
	public int JJTEMETHODINVOCATIONEXPRESSION = 39;
	public int JJTEPARENTHESIZEDEXPRESSION = 40;
	public int JJTEARRAYACCESSEXPRESSION = 41;
	public int JJTELITERALEXPRESSION = 42;
	public int JJTEARGUMENTS = 43;
	public int JJTEINSTANCECREATIONEXPRESSION = 44;
	public int JJTEARRAYCREATIONEXPRESSION = 45;
	public int JJTEARRAYDIMENSIONS = 46;
	public int JJTSLABELEDSTATEMENT = 47;
	public int JJTSBLOCK = 48;
	public int JJTSLOCALVARIABLEDECLARATION = 49;
	public int JJTSEMPTYSTATEMENT = 50;
	public int JJTSEXPRESSIONSTATEMENT = 51;
	public int JJTSSWITCHSTATEMENT = 52;
	public int JJTSSWITCHLABEL = 53;
	public int JJTSIFSTATEMENT = 54;
	public int JJTSWHILESTATEMENT = 55;
	public int JJTSDOSTATEMENT = 56;
	public int JJTSFORSTATEMENT = 57;
	public int JJTSEXPRESSIONSTATEMENTLIST = 58;
	public int JJTSBREAKSTATEMENT = 59;
	public int JJTSCONTINUESTATEMENT = 60;
	public int JJTSRETURNSTATEMENT = 61;
	public int JJTSTHROWSTATEMENT = 62;
	public int JJTSSYNCHRONIZEDSTATEMENT = 63;
	public int JJTSTRYSTATEMENT = 64;

  /**
   * Indexed by the constants above: for example JJTSBLOCK is 48 and jjtNodeName[48] is "SBlock",
   * while JJTCOMPILATIONUNIT is 0 and gives "CompilationUnit". The array holds 65 entries, one per
   * id; the trailing comma after the last name adds no element, so the largest valid index is 64,
   * JJTSTRYSTATEMENT.
   */
  public String[] jjtNodeName = {
    "CompilationUnit",
    "void",
    "DPackageDeclaration",
    "DImportDeclaration",
    "DClassDeclaration",
    "DClassBody",
    "DFieldDeclaration",
    "SVariableDeclarator",	
    "EArrayInitializer",
    "DMethodDeclaration",
    "FormalParameterList",
    "FormalParameter",
    "DConstructorDeclaration",
    "SExplicitConstructorInvocation",
    "DInitializer",
    "Type",
    "PrimitiveType",
    "ResultType",
    "Name",
    "NameList",
    "EAssignmentExpression",
    "EAssignmentOperator",
    "EConditionalExpression",
    "EConditionalOrExpression",
    "EConditionalAndExpression",
    "EInclusiveOrExpression",
    "EExclusiveOrExpression",
    "EAndExpression",
    "EEqualityExpression",
    "EInstanceOfExpression",
    "ERelationalExpression",
    "EShiftExpression",
    "EAdditiveExpression",
    "EMultiplicativeExpression",
    "EUnaryExpression",
    "EPreIncrementExpression",
    "EPreDecrementExpression",
    "EPostfixExpression",
    "ECastExpression",
    "EMethodInvocationExpression",
    "EParenthesizedExpression",
    "EArrayAccessExpression",
    "ELiteralExpression",
    "EArguments",
    "EInstanceCreationExpression",
    "EArrayCreationExpression",
    "EArrayDimensions",
    "SLabeledStatement",
    "SBlock",
    "SLocalVariableDeclaration",
    "SEmptyStatement",
    "SExpressionStatement",
    "SSwitchStatement",
    "SSwitchLabel",
    "SIfStatement",
    "SWhileStatement",
    "SDoStatement",
    "SForStatement",
    "SExpressionStatementList",
    "SBreakStatement",
    "SContinueStatement",
    "SReturnStatement",
    "SThrowStatement",
    "SSynchronizedStatement",
    "STryStatement",
  };
}

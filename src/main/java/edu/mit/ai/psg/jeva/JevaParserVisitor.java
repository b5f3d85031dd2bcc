/*
 * Declares the contract for walking a parse tree: one visit overload per concrete node class, each
 * taking the node plus a caller-supplied data object and returning an Object. Apart from "void",
 * every name in JevaParserTreeConstants.jjtNodeName has a matching JN-prefixed overload here, 64
 * in all, plus a final overload for SimpleNode. An implementer decides what the data argument
 * carries and what the return value means; the interface fixes neither.
 */
package edu.mit.ai.psg.jeva;

/**
 * Overloads are listed alphabetically by node class name, not in tree-constant order; a new node
 * kind needs its own method here, and every concrete implementing class must then supply it or
 * stop compiling.
 */
public interface
JevaParserVisitor
{
  /**
   * Nothing in these signatures constrains data or the result: as far as the interface goes, null
   * is as acceptable as any other value for either.
   */
  public Object       visit(JNCompilationUnit node, Object             data);
  public Object       visit(JNDClassBody node, Object                     data);
  public Object       visit(JNDClassDeclaration node, Object             data);
  public Object       visit(JNDConstructorDeclaration node, Object             data);
  public Object       visit(JNDFieldDeclaration node, Object             data);
  public Object       visit(JNDImportDeclaration node, Object             data);
  public Object       visit(JNDInitializer node, Object             data);
  public Object       visit(JNDMethodDeclaration node, Object             data);
  public Object       visit(JNDPackageDeclaration node, Object             data);
  /**
   * Because these are overloads rather than one method, Java picks which one runs from the
   * compile-time type of the argument, not the node's runtime class; a caller that wants a
   * specific method must hold the node at its concrete type.
   */
  public Object       visit(JNEAdditiveExpression node, Object             data);
  public Object       visit(JNEAndExpression node, Object             data);
  public Object       visit(JNEArguments node, Object             data);
  public Object       visit(JNEArrayAccessExpression node, Object             data);
  public Object       visit(JNEArrayCreationExpression node, Object             data);
  public Object       visit(JNEArrayDimensions node, Object             data);
  public Object       visit(JNEArrayInitializer node, Object             data);
  public Object       visit(JNEAssignmentExpression node, Object             data);
  public Object       visit(JNEAssignmentOperator node, Object             data);
  public Object       visit(JNECastExpression node, Object             data);
  public Object       visit(JNEConditionalAndExpression node, Object             data);
  public Object       visit(JNEConditionalExpression node, Object             data);
  public Object       visit(JNEConditionalOrExpression node, Object             data);
  public Object       visit(JNEEqualityExpression node, Object             data);
  public Object       visit(JNEExclusiveOrExpression node, Object             data);
  public Object       visit(JNEInclusiveOrExpression node, Object             data);
  public Object       visit(JNEInstanceCreationExpression node, Object         data);
  public Object       visit(JNEInstanceOfExpression node, Object             data);
  public Object       visit(JNELiteralExpression node, Object             data);
  public Object       visit(JNEMethodInvocationExpression node, Object             data);
  public Object       visit(JNEMultiplicativeExpression node, Object             data);
  public Object       visit(JNEParenthesizedExpression node, Object             data);
  public Object       visit(JNEPostfixExpression node, Object             data);
  public Object       visit(JNEPreDecrementExpression node, Object             data);
  public Object       visit(JNEPreIncrementExpression node, Object             data);
  public Object       visit(JNERelationalExpression node, Object             data);
  public Object       visit(JNEShiftExpression node, Object             data);
  public Object       visit(JNEUnaryExpression node, Object             data);
  public Object       visit(JNFormalParameter node, Object             data);
  public Object       visit(JNFormalParameterList node, Object             data);
  public Object       visit(JNName node, Object             data);
  public Object       visit(JNNameList node, Object             data);
  public Object       visit(JNPrimitiveType node, Object             data);
  public Object       visit(JNResultType node, Object             data);
  public Object       visit(JNSBlock node, Object             data);
  public Object       visit(JNSBreakStatement node, Object             data);
  public Object       visit(JNSContinueStatement node, Object             data);
  public Object       visit(JNSDoStatement node, Object             data);
  public Object       visit(JNSEmptyStatement node, Object             data);
  public Object       visit(JNSExplicitConstructorInvocation node, Object             data);
  public Object       visit(JNSExpressionStatement node, Object             data);
  public Object       visit(JNSExpressionStatementList node, Object             data);
  public Object       visit(JNSForStatement node, Object             data);
  public Object       visit(JNSIfStatement node, Object             data);
  public Object       visit(JNSLabeledStatement node, Object             data);
  public Object       visit(JNSLocalVariableDeclaration node, Object             data);
  public Object       visit(JNSReturnStatement node, Object             data);
  public Object       visit(JNSSwitchLabel node, Object             data);
  public Object       visit(JNSSwitchStatement node, Object             data);
  public Object       visit(JNSSynchronizedStatement node, Object             data);
  public Object       visit(JNSThrowStatement node, Object             data);
  public Object       visit(JNSTryStatement node, Object             data);
  public Object       visit(JNSVariableDeclarator node, Object             data);
  public Object       visit(JNSWhileStatement node, Object             data);  
  public Object       visit(JNType node, Object             data);
  /**
   * A call whose argument is statically typed SimpleNode resolves to this overload whatever the
   * object's runtime class, so it serves as the catch-all for code that does not know a node's
   * exact class.
   */
  public Object       visit(SimpleNode node, Object             data);
}

/*
 * Routes every concrete node visit through a small set of category methods so a subclass can
 * intercept a whole group of node kinds with one override. Each JN-specific method casts its node
 * to a category type, which makes overload resolution pick that category's method; statements go
 * to IStatementNode, class members to IClassBodyDeclaration, package and import declarations to
 * IDeclarationNode, expressions to IExpressionNode, and structural pieces straight to IJevaNode.
 * All paths end in the abstract visit(IJevaNode), the one method a subclass must supply. Each cast
 * only works if the node class implements the cast type; otherwise the call throws
 * ClassCastException.
 */
package edu.mit.ai.psg.jeva;

/**
 * Default implementations of all IJevaVisitor methods which forward each concrete
 * node type to a more general visit method, ending at visit(IJevaNode).  Derivative
 * visitor implementations can override only the visitor methods they care about.
 */
public abstract class JevaVisitorBase implements IJevaVisitor
{
    //
    // IJevaVisitor implementation
    //

    protected Object visit(IClassBodyDeclaration node, Object arg)
    {
        // Category methods are protected, not public, so only this class, its subclasses and the
        // package reach them; overriding this one catches constructor, field, initializer and
        // method declarations, plus nested class declarations, in one place.
        return visit((IJevaNode) node, arg);
    }

    protected Object visit(IDeclarationNode node, Object arg)
    {
        // Receives package and import declarations and top-level class declarations.
        return visit((IJevaNode) node, arg);
    }

    protected Object visit(IExpressionNode node, Object arg)
    {
        // Receives every expression kind, including the operator kinds passed on by the
        // LeftAssociativeOperatorExpression method and also JNName, so an override here sees both
        // operator nodes and bare names.
        return visit((IJevaNode) node, arg);
    }

    /**
     * Every default path ends here, so a subclass that overrides nothing else sees every node in
     * this one method; the cast to IJevaNode in each caller is what selects this overload instead
     * of a more specific one.
     */
    public abstract Object visit(IJevaNode node, Object arg);

    protected Object visit(IStatementNode node, Object arg)
    {
        // Receives every statement kind, blocks and explicit constructor invocations included.
        return visit((IJevaNode) node, arg);
    }

    public Object visit(JNCompilationUnit node, Object arg)
    {
        // The compilation unit, the class body and helper pieces such as arguments, array
        // dimensions, array initializers, parameters, types and variable declarators belong to no
        // category and go directly to the base method.
        return visit((IJevaNode) node, arg);
    }

    public Object visit(JNDClassBody node, Object arg)
    {
        return visit((IJevaNode) node, arg);
    }

    public Object visit(JNDClassDeclaration node, Object arg)
    {
        // Determine if this is a top-level class or an inner class.
        Node parent = node.jjtGetParent();
        // A JNCompilationUnit parent marks a top-level class, handled as a declaration, and a node
        // with no parent is treated the same way. Any other parent, such as the class body of an
        // enclosing class, makes it a member routed to the IClassBodyDeclaration method.
        if( parent == null || parent instanceof JNCompilationUnit )
            return visit( (IDeclarationNode) node, arg);
        else
            return visit( (IClassBodyDeclaration) node, arg);
    }

    public Object visit(JNDConstructorDeclaration node, Object arg)
    {
        return visit((IClassBodyDeclaration) node, arg);
    }

    public Object visit(JNDFieldDeclaration node, Object arg)
    {
        return visit((IClassBodyDeclaration) node, arg);
    }

    public Object visit(JNDImportDeclaration node, Object arg)
    {
        return visit((IDeclarationNode) node, arg);
    }

    public Object visit(JNDInitializer node, Object arg)
    {
        return visit((IClassBodyDeclaration) node, arg);
    }

    public Object visit(JNDMethodDeclaration node, Object arg)
    {
        return visit((IClassBodyDeclaration) node, arg);
    }

    public Object visit(JNDPackageDeclaration node, Object arg)
    {
        return visit((IDeclarationNode) node, arg);
    }

    public Object visit(JNEAdditiveExpression node, Object arg)
    {
        // The cast selects the protected LeftAssociativeOperatorExpression method, which goes on
        // to the IExpressionNode one, so an override there handles the additive, multiplicative,
        // shift, relational, equality, and, exclusive-or and inclusive-or kinds together.
        return visit((LeftAssociativeOperatorExpression) node, arg);
    }

    public Object visit(JNEAndExpression node, Object arg)
    {
        return visit((LeftAssociativeOperatorExpression) node, arg);
    }

    public Object visit(JNEArguments node, Object arg)
    {
        return visit((IJevaNode) node, arg);
    }

    public Object visit(JNEArrayAccessExpression node, Object arg)
    {
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNEArrayCreationExpression node, Object arg)
    {
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNEArrayDimensions node, Object arg)
    {
        return visit((IJevaNode) node, arg);
    }

    public Object visit(JNEArrayInitializer node, Object arg)
    {
        return visit((IJevaNode) node, arg);
    }

    public Object visit(JNEAssignmentExpression node, Object arg)
    {
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNEAssignmentOperator node, Object arg)
    {
        return visit((IJevaNode) node, arg);
    }

    public Object visit(JNECastExpression node, Object arg)
    {
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNEConditionalAndExpression node, Object arg)
    {
        // The three conditional expression kinds skip the LeftAssociativeOperatorExpression step
        // and go straight to the expression category, so an override of that step does not see
        // them.
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNEConditionalExpression node, Object arg)
    {
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNEConditionalOrExpression node, Object arg)
    {
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNEEqualityExpression node, Object arg)
    {
        return visit((LeftAssociativeOperatorExpression) node, arg);
    }

    public Object visit(JNEExclusiveOrExpression node, Object arg)
    {
        return visit((LeftAssociativeOperatorExpression) node, arg);
    }

    public Object visit(JNEInclusiveOrExpression node, Object arg)
    {
        return visit((LeftAssociativeOperatorExpression) node, arg);
    }

    public Object visit(JNEInstanceCreationExpression node, Object arg)
    {
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNEInstanceOfExpression node, Object arg)
    {
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNELiteralExpression node, Object arg)
    {
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNEMethodInvocationExpression node, Object arg)
    {
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNEMultiplicativeExpression node, Object arg)
    {
        return visit((LeftAssociativeOperatorExpression) node, arg);
    }

    public Object visit(JNEParenthesizedExpression node, Object arg)
    {
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNEPostfixExpression node, Object arg)
    {
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNEPreDecrementExpression node, Object arg)
    {
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNEPreIncrementExpression node, Object arg)
    {
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNERelationalExpression node, Object arg)
    {
        return visit((LeftAssociativeOperatorExpression) node, arg);
    }

    public Object visit(JNEShiftExpression node, Object arg)
    {
        return visit((LeftAssociativeOperatorExpression) node, arg);
    }

    public Object visit(JNEUnaryExpression node, Object arg)
    {
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNFormalParameter node, Object arg)
    {
        return visit((IJevaNode) node, arg);
    }

    public Object visit(JNFormalParameterList node, Object arg)
    {
        return visit((IJevaNode) node, arg);
    }

    public Object visit(JNName node, Object arg)
    {
        // Names are routed as expressions, unlike NameList and Type, which go to IJevaNode, so an
        // expression handler also receives them.
        return visit((IExpressionNode) node, arg);
    }

    public Object visit(JNNameList node, Object arg)
    {
        return visit((IJevaNode) node, arg);
    }

    public Object visit(JNPrimitiveType node, Object arg)
    {
        return visit((IJevaNode) node, arg);
    }

    public Object visit(JNResultType node, Object arg)
    {
        return visit((IJevaNode) node, arg);
    }

    public Object visit(JNSBlock node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSBreakStatement node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSContinueStatement node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSDoStatement node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSEmptyStatement node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSExplicitConstructorInvocation node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSExpressionStatement node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSExpressionStatementList node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSForStatement node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSIfStatement node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSLabeledStatement node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSLocalVariableDeclaration node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSReturnStatement node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSSwitchLabel node, Object arg)
    {
        // Switch labels are routed to IJevaNode rather than IStatementNode, so a
        // statement-category override does not see them, although it does see the enclosing switch
        // statement.
        return visit((IJevaNode) node, arg);
    }

    public Object visit(JNSSwitchStatement node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSSynchronizedStatement node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSThrowStatement node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSTryStatement node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNSVariableDeclarator node, Object arg)
    {
        return visit((IJevaNode) node, arg);
    }

    public Object visit(JNSWhileStatement node, Object arg)
    {
        return visit((IStatementNode) node, arg);
    }

    public Object visit(JNType node, Object arg)
    {
        return visit((IJevaNode) node, arg);
    }

    protected Object visit(LeftAssociativeOperatorExpression node, Object arg)
    {
        // These are all treated like any other IExpressionNode
        return visit((IExpressionNode) node, arg);
    }
}

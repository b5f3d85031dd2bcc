/*
 * Checks the parser's node trees, token boundaries, round-trip printing, tree editing, token-kind
 * numbers, and error reports. The `tree` helper renders a node as its node-type name followed by
 * its own token images and its rendered children in source order, so one string pins a whole
 * subtree. The tests parse strings or streams through the `Jeva` entry points for compilation
 * units, declarations, statements and expressions. They then compare `tree` output and
 * `printToString` output with the source. A node's end token is the first token after it, as the
 * begin/end assertions show.
 */
package edu.mit.ai.psg.jeva;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import org.junit.Test;

/**
 * Implemented only so token kinds such as `EOF` and `PUBLIC`, node ids, and `jjtNodeName` can be
 * used without qualification.
 */
public class JevaParserTest implements JevaParserConstants, JevaParserTreeConstants {

    /** Node name, then its own tokens and its children in source order. */
    static String tree(IJevaNode n) {
        // `jjtNodeName` is indexed by node id to get the node type's name.
        StringBuffer sb = new StringBuffer(jjtNodeName[n.getId()]).append("(");
        Token t = n.getBeginToken();
        String sep = "";
        // Runs once per child plus one extra pass, when i equals the child count, for the tokens
        // after the last child.
        for (int i = 0; i <= n.jjtGetNumChildren(); i++) {
            // Stops at the next child's first token or, on the last pass, at the node's end token,
            // which lies just past the node.
            Token stop = i < n.jjtGetNumChildren() ? n.jnGetChild(i).getBeginToken() : n.getEndToken();
            // Copies the node's own tokens up to, but not including, `stop`; separators start
            // after the first token.
            for (; t != stop; t = t.next, sep = " ")
                sb.append(sep).append(t.image);
            if (i < n.jjtGetNumChildren()) {
                sb.append(sep).append(tree(n.jnGetChild(i)));
                // Resumes at the token just past the child, since the child's tokens are already
                // in its own rendering.
                t = n.jnGetChild(i).getEndToken();
                sep = " ";
            }
        }
        return sb.append(")").toString();
    }

    /**
     * Packs in a doc comment, two declarators with a trailing `[]`, a line comment, this() and
     * super() calls, an abstract method with throws, a static initializer, an array return type
     * with a final parameter, and a nested class.
     */
    static final String SOURCE =
        "/** doc */\n"
        + "public abstract class A extends java.lang.Object implements Runnable, Cloneable {\n"
        + "    int a[], b = 2; // comment\n"
        + "    A() { this(1); }\n"
        + "    A(int x) throws Exception { super(); }\n"
        + "    public abstract void f() throws Error;\n"
        + "    static { b = 4; }\n"
        + "    int[] g(final int x) { return null; }\n"
        + "    static class Inner { }\n"
        + "}";

    @Test
    public void compilationUnit() throws ParseException {
        String src = "package p;\nimport java.util.*;\n" + SOURCE + "\ninterface I extends J, K { }";
        // The trailing comment hangs on `EOF`, which is past the end, so the printout equals `src`
        // exactly.
        JNCompilationUnit cu = Jeva.parseStringCompilationUnit(src + "\n// end\n");
        assertEquals(src, cu.printToString());
        assertEquals(EOF, cu.getEndToken().kind);
        // These are the package, the import, class A and interface I.
        assertEquals(4, cu.jjtGetNumChildren());
        // Qualified names nest to the left, so java.util becomes Name(Name(java) . util).
        assertEquals("DImportDeclaration(import Name(Name(java) . util) . * ;)", tree(cu.jnGetChild(1)));
        assertEquals("DClassDeclaration(interface I extends NameList(Name(J) , Name(K)) DClassBody({ }))",
                     tree(cu.jnGetChild(3)));
        // Child 2 is class A; inside it, the extends Name is 0, the implements NameList is 1, and
        // the body is 2.
        IJevaNode body = cu.jnGetChild(2).jnGetChild(2);
        // Comments never appear, because `tree` prints token images only; "int a[], b = 2" stays a
        // single field declaration.
        String[] members = {
            "DFieldDeclaration(Type(PrimitiveType(int)) SVariableDeclarator(a [ ]) , SVariableDeclarator(b = ELiteralExpression(2)) ;)",
            "DConstructorDeclaration(A FormalParameterList(( )) { SExplicitConstructorInvocation(this EArguments(( ELiteralExpression(1) )) ;) })",
            "DConstructorDeclaration(A FormalParameterList(( FormalParameter(Type(PrimitiveType(int)) x) )) throws NameList(Name(Exception)) { SExplicitConstructorInvocation(super EArguments(( )) ;) })",
            "DMethodDeclaration(public abstract ResultType(void) f FormalParameterList(( )) throws NameList(Name(Error)) ;)",
            "DInitializer(static SBlock({ SExpressionStatement(EAssignmentExpression(Name(b) EAssignmentOperator(=) ELiteralExpression(4)) ;) }))",
            "DMethodDeclaration(ResultType(Type(PrimitiveType(int) [ ])) g FormalParameterList(( FormalParameter(final Type(PrimitiveType(int)) x) )) SBlock({ SReturnStatement(return ELiteralExpression(null) ;) }))",
            "DClassDeclaration(static class Inner DClassBody({ }))"};
        // Checked first so an extra or missing member fails here rather than as an index error.
        assertEquals(members.length, body.jjtGetNumChildren());
        for (int i = 0; i < members.length; i++)
            assertEquals(members[i], tree(body.jnGetChild(i)));
    }

    @Test
    public void beginAndEndTokens() throws ParseException {
        IJevaNode c = (IJevaNode) Jeva.parseStringDeclaration(SOURCE);
        // The doc comment is not a regular token, so the class begins at `public`.
        assertEquals(PUBLIC, c.getBeginToken().kind);
        IJevaNode body = c.jnGetChild(2);
        // Child 0 is the Name java.lang.Object; its end token is the `implements` that follows it.
        assertEquals(IMPLEMENTS, c.jnGetChild(0).getEndToken().kind);
        // f is member 3, the abstract method, and g is member 5.
        IJevaNode f = body.jnGetChild(3), g = body.jnGetChild(5);
        assertEquals("f", f.jnGetChild(0).getEndToken().image);      // the method name
        // f's parameter list ends at the following `throws`, and g's parameter list ends at the
        // `{` of its body.
        assertEquals(THROWS, f.jnGetChild(1).getEndToken().kind);
        assertEquals(LBRACE, g.jnGetChild(1).getEndToken().kind);
        // From the parameter list to the FormalParameter to its Type, whose end token is the
        // parameter name.
        assertEquals("x", g.jnGetChild(1).jnGetChild(0).jnGetChild(0).getEndToken().image);
        assertEquals(LBRACE, body.jnGetChild(1).jnGetChild(0).getEndToken().kind);
        // a node that adopts an earlier one begins with it
        IJevaNode e = (IJevaNode) Jeva.parseStringExpression("a.b.m(x)++");
        // The postfix node takes in the method call parsed before it, so both begin at "a".
        assertEquals("a", e.getBeginToken().image);
        assertEquals("a", e.jnGetChild(0).getBeginToken().image);
        // The adopted child prints without the `++`.
        assertEquals("a.b.m(x)", e.jnGetChild(0).printToString());
    }

    /** Inserted before everything, a node leads the root's tokens. */
    @Test
    public void insertBeforeTheFirstToken() throws ParseException {
        JNCompilationUnit cu = Jeva.parseStringCompilationUnit("class A { }");
        JNCompilationUnit other = Jeva.parseStringCompilationUnit("import java.util.*; class B { }");
        IJevaNode imp = other.jnGetChild(0);
        // The import is detached from `other` before it is inserted into `cu`.
        other.removeChild(imp);
        cu.insertNewChildBefore(imp, cu.jnGetChild(0));
        // The import leads the printout with no space before "class A". `other` keeps only class
        // B, and `trim` removes any whitespace left around it.
        assertEquals("import java.util.*;class A { }", cu.printToString());
        assertEquals("class B { }", other.printToString().trim());
    }

    @Test
    public void tokenKinds() throws ParseException {
        // Pins each token kind to a fixed number, so a grammar change that renumbers tokens fails
        // here.
        int[] kinds = {ABSTRACT, CLASS, _DEFAULT, EXTENDS, FINAL, IMPLEMENTS, INTERFACE, NATIVE, PRIVATE,
                       PROTECTED, PUBLIC, STATIC, SUPER, SYNCHRONIZED, THIS, THROWS, TRANSIENT, VOID,
                       VOLATILE, WHILE, PLUS, MINUS, STAR, SLASH, REM, LSHIFT, RSIGNEDSHIFT, RUNSIGNEDSHIFT};
        int[] numbers = {5, 12, 15, 19, 21, 27, 31, 33, 37, 38, 39, 42, 43, 45, 46, 48, 49, 52, 53, 54,
                         90, 91, 92, 93, 97, 98, 99, 100};
        assertArrayEquals(numbers, kinds);
        IJevaNode e = (IJevaNode) Jeva.parseStringExpression("a << b >> c >>>/* c */d");
        assertEquals(RSIGNEDSHIFT, e.jnGetChild(1).getEndToken().kind);
        assertEquals(MULTI_LINE_COMMENT, e.jnGetChild(3).getBeginToken().specialToken.kind);
        // The switch's children are the selector, then one label each for `case` and `default`.
        IJevaNode s = (IJevaNode) Jeva.parseStringStatement("switch (k) { case 1: default: }");
        assertEquals(CASE, s.jnGetChild(1).getBeginToken().kind);
        assertEquals(_DEFAULT, s.jnGetChild(2).getBeginToken().kind);
    }

    @Test
    public void expression() throws ParseException {
        // Each pair is source and expected tree. Same-precedence operators stay in one flat node,
        // as in "a + b - ...", and lower precedence encloses higher.
        String[][] cases = {
            {"x = y ? a || b && c : d", "EAssignmentExpression(Name(x) EAssignmentOperator(=) EConditionalExpression(Name(y) ? EConditionalOrExpression(Name(a) || EConditionalAndExpression(Name(b) && Name(c))) : Name(d)))"},
            {"a | b ^ c & d == e", "EInclusiveOrExpression(Name(a) | EExclusiveOrExpression(Name(b) ^ EAndExpression(Name(c) & EEqualityExpression(Name(d) == Name(e)))))"},
            {"o instanceof String != a < b", "EEqualityExpression(EInstanceOfExpression(Name(o) instanceof Type(Name(String))) != ERelationalExpression(Name(a) < Name(b)))"},
            {"a + b - -c * d % ++e", "EAdditiveExpression(Name(a) + Name(b) - EMultiplicativeExpression(EUnaryExpression(- Name(c)) * Name(d) % EPreIncrementExpression(++ Name(e))))"},
            {"(int) x + (String[]) o + (a) + b", "EAdditiveExpression(ECastExpression(( Type(PrimitiveType(int)) ) Name(x)) + ECastExpression(( Type(Name(String) [ ]) ) Name(o)) + EParenthesizedExpression(( Name(a) )) + Name(b))"},
            {"a[i][j] += f().g(this.x)", "EAssignmentExpression(EArrayAccessExpression(EArrayAccessExpression(Name(a) [ Name(i) ]) [ Name(j) ]) EAssignmentOperator(+=) EMethodInvocationExpression(EMethodInvocationExpression(f EArguments(( ))) . g EArguments(( Name(ELiteralExpression(this) . x) ))))"},
            {"java.awt.Color.red.getGreen()", "EMethodInvocationExpression(Name(Name(Name(Name(java) . awt) . Color) . red) . getGreen EArguments(( )))"},
            {"super.m('\\n', \"a\\\"b\", 0x1F, 10L, 1.5e3f)", "EMethodInvocationExpression(super . m EArguments(( ELiteralExpression('\\n') , ELiteralExpression(\"a\\\"b\") , ELiteralExpression(0x1F) , ELiteralExpression(10L) , ELiteralExpression(1.5e3f) )))"},
            {"new java.util.Vector()", "EInstanceCreationExpression(new Name(Name(Name(java) . util) . Vector) EArguments(( )))"},
            {"new int[n][] == new int[] {1}", "EEqualityExpression(EArrayCreationExpression(new PrimitiveType(int) EArrayDimensions([ Name(n) ] [ ])) == EArrayCreationExpression(new PrimitiveType(int) EArrayDimensions([ ]) EArrayInitializer({ ELiteralExpression(1) })))"},
            {"int.class == void.class", "EEqualityExpression(ELiteralExpression(ResultType(Type(PrimitiveType(int))) . class) == ELiteralExpression(ResultType(void) . class))"},
        };
        for (int i = 0; i < cases.length; i++) {
            IJevaNode e = (IJevaNode) Jeva.parseStringExpression(cases[i][0]);
            assertEquals(cases[i][1], tree(e));
            // Printing must give back the exact source text, spacing included.
            assertEquals(cases[i][0], e.printToString());
        }
        // Exercises the stream entry point rather than the string one.
        IJevaNode s = (IJevaNode) Jeva.parseStreamExpression(new ByteArrayInputStream("i--".getBytes()));
        assertEquals("EPostfixExpression(Name(i) --)", tree(s));
    }

    @Test
    public void statement() throws ParseException {
        // The for case shows an empty condition leaving just "; ;", and the labeled loop keeps its
        // label as a plain token.
        String[][] cases = {
            {"final int n = 2, m[];", "SLocalVariableDeclaration(final Type(PrimitiveType(int)) SVariableDeclarator(n = ELiteralExpression(2)) , SVariableDeclarator(m [ ]) ;)"},
            {"l: for (int i = 0; ; i++, j--) continue l;", "SLabeledStatement(l : SForStatement(for ( SLocalVariableDeclaration(Type(PrimitiveType(int)) SVariableDeclarator(i = ELiteralExpression(0))) ; ; SExpressionStatementList(EPostfixExpression(Name(i) ++) , EPostfixExpression(Name(j) --)) ) SContinueStatement(continue l ;)))"},
            {"for (;;) ;", "SForStatement(for ( ; ; ) SEmptyStatement(;))"},
            {"if (a) while (b) break; else do x(); while (c);", "SIfStatement(if ( Name(a) ) SWhileStatement(while ( Name(b) ) SBreakStatement(break ;)) else SDoStatement(do SExpressionStatement(EMethodInvocationExpression(x EArguments(( ))) ;) while ( Name(c) ) ;))"},
            {"switch (k) { case 1: return; default: throw e; }", "SSwitchStatement(switch ( Name(k) ) { SSwitchLabel(case ELiteralExpression(1) :) SReturnStatement(return ;) SSwitchLabel(default :) SThrowStatement(throw Name(e) ;) })"},
            {"synchronized (this) { try { } catch (E e) { } finally { } }", "SSynchronizedStatement(synchronized ( ELiteralExpression(this) ) SBlock({ STryStatement(try SBlock({ }) catch ( FormalParameter(Type(Name(E)) e) ) SBlock({ }) finally SBlock({ })) }))"},
        };
        for (int i = 0; i < cases.length; i++) {
            IJevaNode s = (IJevaNode) Jeva.parseStringStatement(cases[i][0]);
            assertEquals(cases[i][1], tree(s));
            assertEquals(cases[i][0], s.printToString());
        }
        IJevaNode s = (IJevaNode) Jeva.parseStreamStatement(new ByteArrayInputStream("int n = 2;".getBytes()));
        // Only the node type is checked for the stream statement parse.
        assertEquals(JJTSLOCALVARIABLEDECLARATION, s.getId());
    }

    @Test
    public void invalidInput() {
        // Each input is malformed for the entry point used. For example, two classes are not one
        // declaration, and an interface cannot use `implements`.
        String[] exprs = {"a +", "1 = 2", "a b", "\"abc", "new A"};
        String[] stmts = {"a + b;", "try { }", "int n = ;"};
        String[] decls = {"class A { int f() }", "class A { } class B { }", "interface I implements J { }"};
        // One index runs over all three arrays, with offsets choosing the array and the element.
        for (int i = 0; i < exprs.length + stmts.length + decls.length; i++) {
            try {
                if (i < exprs.length)
                    Jeva.parseStringExpression(exprs[i]);
                else if (i < exprs.length + stmts.length)
                    Jeva.parseStringStatement(stmts[i - exprs.length]);
                else
                    Jeva.parseStringDeclaration(decls[i - exprs.length - stmts.length]);
                // Reached only when a bad input parsed without error.
                fail("accepted input " + i);
            } catch (ParseException e) {
                assertTrue(e.getMessage(), e.getMessage().indexOf("line 1, column") >= 0);
            }
        }
    }
}

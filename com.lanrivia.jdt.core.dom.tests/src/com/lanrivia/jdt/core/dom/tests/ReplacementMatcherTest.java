/*
 * Tests expression pattern matching with custom DOM nodes: a pattern built from an expression
 * wildcard and a number node is matched against parsed source through a replacement matcher. The
 * wildcard records the subtree it matched under its name. The number node matches integer literals
 * by value, in any radix or with a long suffix, but not floating literals. The pattern nodes must
 * also carry node type codes that no JDT node class uses.
 */
package com.lanrivia.jdt.core.dom.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTMatcher;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CPExpressionWildcard;
import org.eclipse.jdt.core.dom.CPNumberEquivlent;
import org.eclipse.jdt.core.dom.CPReplacementMatcher;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.junit.Test;

public class ReplacementMatcherTest {
    /**
     * Parses the text alone as an expression, so patterns can be matched without a surrounding
     * class.
     */
    private static Expression parse(String source) {
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setKind(ASTParser.K_EXPRESSION);
        parser.setSource(source.toCharArray());
        return (Expression) parser.createAST(null);
    }

    /** The pattern <code>${value} * 16</code>. */
    private static InfixExpression pattern() {
        // Each call builds a fresh AST, so every test gets its own pattern tree.
        AST ast = AST.newAST(AST.getJLSLatest(), false);
        InfixExpression pattern = ast.newInfixExpression();
        pattern.setOperator(InfixExpression.Operator.TIMES);
        pattern.setLeftOperand(new CPExpressionWildcard(ast, "${value}"));
        pattern.setRightOperand(new CPNumberEquivlent(ast, 16));
        return pattern;
    }

    @Test
    public void wildcardRecordsTheMatchedExpression() {
        CPReplacementMatcher matcher = new CPReplacementMatcher();
        assertTrue(pattern().subtreeMatch(matcher, parse("(x + 1) * 16")));
        // The wildcard is bound to the whole left operand, and the parenthesized expression keeps
        // its parentheses when printed.
        assertEquals("(x + 1)", matcher.getWildcards().get("${value}").toString());
    }

    @Test
    public void numberMatchesDecimalAndHexLiterals() {
        assertTrue(pattern().subtreeMatch(new CPReplacementMatcher(), parse("y * 0x10")));
        assertTrue(pattern().subtreeMatch(new CPReplacementMatcher(), parse("y * 16L")));
        assertFalse(pattern().subtreeMatch(new CPReplacementMatcher(), parse("y * 17")));
        assertFalse(pattern().subtreeMatch(new CPReplacementMatcher(), parse("y * 16.0")));
    }

    @Test
    public void numberMatchesOctalLiteralsByTheirValue() {
        // 020 is octal for 16, so it matches. 016 is octal for 14, so it does not, even though its
        // digits read as 16.
        assertTrue(pattern().subtreeMatch(new CPReplacementMatcher(), parse("y * 020")));
        assertFalse(pattern().subtreeMatch(new CPReplacementMatcher(), parse("y * 016")));
    }

    @Test
    public void patternNodesHaveTypesOfTheirOwn() {
        AST ast = AST.newAST(AST.getJLSLatest(), false);
        int wildcard = new CPExpressionWildcard(ast, "${v}").getNodeType();
        int number = new CPNumberEquivlent(ast, 1).getNodeType();
        // Scans type codes 1 to 199. nodeClassForType throws IllegalArgumentException for codes
        // JDT does not define, and those are skipped. Only codes that have a JDT class are
        // compared with the two pattern types.
        for (int type = 1; type < 200; type++) {
            try {
                org.eclipse.jdt.core.dom.ASTNode.nodeClassForType(type);
                assertTrue(type != wildcard && type != number);
            } catch (IllegalArgumentException notAJdtType) {
            }
        }
        // Other matchers see no match.
        assertFalse(pattern().subtreeMatch(new ASTMatcher(), parse("y * 16")));
    }
}

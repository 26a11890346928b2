/*
 * Checks the constant folding, constant detection and unwrapping of ExpressionUtilities on
 * expressions parsed on their own from source text. Each case parses a fresh expression and
 * asserts either its folded value or null where it must not fold.
 */
package com.lanrivia.eclipse.analysis.utilities.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrivia.eclipse.analysis.utilities.ast.ExpressionUtilities;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.SimpleName;
import org.junit.Test;

/**
 * Expressions are parsed without bindings, so every value comes from the utilities' own folding.
 */
public class ExpressionUtilitiesTest
{
	/**
	 * Parses the text as a lone expression at the latest language level, with no progress monitor.
	 */
	private static Expression parse(String source)
	{
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		parser.setKind(ASTParser.K_EXPRESSION);
		parser.setSource(source.toCharArray());
		return (Expression) parser.createAST(null);
	}

	private static Object value(String source)
	{
		return ExpressionUtilities.resolveConstantExpressionValue(parse(source));
	}

	@Test
	public void foldsCastsPrefixesAndConditionals()
	{
		// 300 does not fit a byte: 300 - 256 = 44, and the result keeps the Byte type of the cast.
		assertEquals(Byte.valueOf((byte) 44), value("(byte) 300"));
		assertEquals(Integer.valueOf(97), value("(int) 'a'"));
		assertEquals(Integer.valueOf(14), value("0xE"));
		// Sixteen hex F digits set all 64 bits, which as a two's-complement long is -1.
		assertEquals(Long.valueOf(-1), value("0xFFFFFFFFFFFFFFFFL"));
		// Unary plus and complement promote char and byte to int, so these yield Integer, with ~0
		// giving -1, rather than Character or Byte.
		assertEquals(Integer.valueOf(65), value("+'A'"));
		assertEquals(Integer.valueOf(-5), value("-(5)"));
		assertEquals(Integer.valueOf(-1), value("~(byte) 0"));
		assertEquals(Boolean.TRUE, value("!false"));
		// Bitwise complement is not defined on a floating-point operand, so nothing folds.
		assertNull(value("~1.5"));
		// only the chosen branch must be constant
		assertEquals(Integer.valueOf(1), value("true ? 1 : x"));
		// A condition that is not constant leaves no branch chosen, so the whole conditional has
		// no value.
		assertNull(value("x ? 1 : 2"));
		// The Java source holds a backslash-t escape, which must decode to a real tab character.
		assertEquals("a\tb", value("\"a\\tb\""));
	}

	@Test
	public void infixIsConstantByItsOperandsButNotEvaluated()
	{
		assertTrue(ExpressionUtilities.isConstantExpression(parse("1 + 2 * -3")));
		assertFalse(ExpressionUtilities.isConstantExpression(parse("1 + foo()")));
		assertFalse(ExpressionUtilities.isConstantExpression(parse("1 + 2 + foo()")));
		// An infix expression counts as constant above, yet folding it gives no value.
		assertNull(value("1 + 2"));
	}

	@Test
	public void unwrapStripsCastsAndParentheses()
	{
		Expression expression = parse("((int) (x))");
		Expression unwrapped = ExpressionUtilities.unwrap(expression);
		assertTrue(unwrapped instanceof SimpleName);
		assertEquals("x", ((SimpleName) unwrapped).getIdentifier());
		// Unwrapping an expression that is already bare gives back the same node.
		assertSame(unwrapped, ExpressionUtilities.unwrap(unwrapped));
	}
}

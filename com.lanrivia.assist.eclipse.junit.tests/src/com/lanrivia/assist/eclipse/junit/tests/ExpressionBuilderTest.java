package com.lanrivia.assist.eclipse.junit.tests;

import static org.junit.Assert.assertEquals;

import com.lanrivia.assist.eclipse.junit.model.util.ExpressionBuilder;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.Expression;
import org.junit.Test;

/** Values of an existing test, as the test case parser reads them back into expressions. */
public class ExpressionBuilderTest
{
    @Test
    public void stringLiteralIsReadBackAsItsValue()
    {
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setKind(ASTParser.K_EXPRESSION);
        parser.setSource("\"say \\\"hi\\\"\"".toCharArray());
        assertEquals("\"say \\\"hi\\\"\"", ExpressionBuilder.buildExpression((Expression) parser.createAST(null)).getSource());
    }
}

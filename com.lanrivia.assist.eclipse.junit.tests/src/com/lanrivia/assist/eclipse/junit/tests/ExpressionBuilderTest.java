package com.lanrivia.assist.eclipse.junit.tests;

import static org.junit.Assert.assertEquals;

import com.lanrivia.assist.eclipse.junit.model.util.ExpressionBuilder;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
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

    /** A class literal is read back as that class's literal, as generated values write it. */
    @Test
    public void classLiteralIsReadBackAsTheNamedClass() throws Exception
    {
        ICompilationUnit unit = TestProjects.addSource(TestProjects.create("Literals", "17"), "p", "Kinds",
            "package p;\npublic class Kinds {\n  Object kind = Kinds.class;\n}\n");
        Expression literal = ((VariableDeclarationFragment) Asts.parseType(unit).getFields()[0].fragments().get(0)).getInitializer();
        assertEquals("p.Kinds.class", ExpressionBuilder.buildExpression(literal).getSource());
    }
}

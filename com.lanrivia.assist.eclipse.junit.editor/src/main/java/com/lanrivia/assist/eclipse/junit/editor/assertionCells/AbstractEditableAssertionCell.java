/*
 * Base for editable grid cells that each wrap one unit-test assertion, or stand in for one not yet
 * written. The constructor classifies the cell into ASSERTION_TYPE. It reads the method name of an
 * existing assertion or, when there is none, the text of a template taken from the column or
 * passed in. Subclasses branch on that code to display and parse cell text through getSource and
 * setSource. The shared comparator orders cells by where their assertions sit in the source.
 */
package com.lanrivia.assist.eclipse.junit.editor.assertionCells;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.junit.model.existing.AssertionMatrix;
import com.lanrivia.assist.eclipse.junit.model.existing.AssertionTemplate;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTest;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestAssertion;

import java.util.Comparator;

import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;

/**
 * An abstract class to copy assertions to and from. This holds all of the incidental values that define an assertion.
 */
public abstract class AbstractEditableAssertionCell
{
    /**
     * Assigned exactly once in the constructor to one of the codes below; an unrecognised name
     * throws instead, so a constructed cell holds one of these ten codes.
     */
    public final int ASSERTION_TYPE;
    public final int ASSERT_TRUE = 0;
    public final int ASSERT_FALSE = 1;
    public final int ASSERT_NULL = 2;
    public final int ASSERT_NOT_NULL = 3;
    public final int ASSERT_FAIL = 4;
    public final int ASSERT_EQUALS = 5;
    public final int ASSERT_NOT_EQUALS = 6;
    public final int ASSERT_SAME = 7;
    public final int ASSERT_NOT_SAME = 8;
    public final int ASSERT_OTHER = 9;

    /**
     * Null for a cell whose assertion does not exist yet; NewAssertionTypeAssertionCell fills it
     * once setSource creates one.
     */
    protected ExistingUnitTestAssertion assertion;
    protected ExistingUnitTest test;
    protected AssertionMatrix.Column column;
    protected AssertionTemplate assertionTemplate;

    public AbstractEditableAssertionCell(ExistingUnitTestAssertion assertion)
    {
        this(assertion, null, null, null);
    }

    public AbstractEditableAssertionCell(ExistingUnitTestAssertion assertion, ExistingUnitTest test,
        AssertionMatrix.Column column, AssertionTemplate assertionTemplate)
    {
        this.assertion = assertion;
        this.test = test;
        this.column = column;
        this.assertionTemplate = assertionTemplate;

        // An existing assertion is classified by exact method name: "assertTrue" maps to
        // ASSERT_TRUE, while a name such as "assertArrayEquals" falls through to ASSERT_OTHER.
        if (assertion != null)
        {
            String methodName = assertion.getMethodName();
            if (methodName.equals("assertTrue"))
            {
                ASSERTION_TYPE = ASSERT_TRUE;
            }
            else if (methodName.equals("assertFalse"))
            {
                ASSERTION_TYPE = ASSERT_FALSE;
            }
            else if (methodName.equals("fail"))
            {
                ASSERTION_TYPE = ASSERT_FAIL;
            }
            else if (methodName.equals("assertEquals"))
            {
                ASSERTION_TYPE = ASSERT_EQUALS;
            }
            else if (methodName.equals("assertNotEquals"))
            {
                ASSERTION_TYPE = ASSERT_NOT_EQUALS;
            }
            else if (methodName.equals("assertNull"))
            {
                ASSERTION_TYPE = ASSERT_NULL;
            }
            else if (methodName.equals("assertNotNull"))
            {
                ASSERTION_TYPE = ASSERT_NOT_NULL;
            }
            else if (methodName.equals("assertSame"))
            {
                ASSERTION_TYPE = ASSERT_SAME;
            }
            else if (methodName.equals("assertNotSame"))
            {
                ASSERTION_TYPE = ASSERT_NOT_SAME;
            }
            else if (methodName.startsWith("assert"))
            {
                ASSERTION_TYPE = ASSERT_OTHER;
            }
            else
            {
                // A name that does not start with "assert" and is not "fail" has no code, so
                // construction is refused.
                throw new IllegalStateException("method name \"" + methodName + "\" unknown");
            }
        }
        else
        {
            // Without an assertion, a column's template takes precedence over the one passed in.
            // If both are null, the toString call below cannot run, so callers must supply one of
            // them.
            if (column != null)
            {
                this.assertionTemplate = column.getTemplate();
            }
            String templateStr = this.assertionTemplate.toString();
            // Template text is matched by prefix because the arguments follow the method name. For
            // example, text starting "assertNotNull" does not match the "assertNull" test, since
            // the two differ after "assertN".
            if (templateStr.startsWith("assertTrue"))
            {
                ASSERTION_TYPE = ASSERT_TRUE;
            }
            else if (templateStr.startsWith("assertFalse"))
            {
                ASSERTION_TYPE = ASSERT_FALSE;
            }
            else if (templateStr.startsWith("fail"))
            {
                ASSERTION_TYPE = ASSERT_FAIL;
            }
            else if (templateStr.startsWith("assertEquals"))
            {
                ASSERTION_TYPE = ASSERT_EQUALS;
            }
            else if (templateStr.startsWith("assertNotEquals"))
            {
                ASSERTION_TYPE = ASSERT_NOT_EQUALS;
            }
            else if (templateStr.startsWith("assertNull"))
            {
                ASSERTION_TYPE = ASSERT_NULL;
            }
            else if (templateStr.startsWith("assertNotNull"))
            {
                ASSERTION_TYPE = ASSERT_NOT_NULL;
            }
            else if (templateStr.startsWith("assertSame"))
            {
                ASSERTION_TYPE = ASSERT_SAME;
            }
            else if (templateStr.startsWith("assertNotSame"))
            {
                ASSERTION_TYPE = ASSERT_NOT_SAME;
            }
            else if (templateStr.startsWith("assert"))
            {
                ASSERTION_TYPE = ASSERT_OTHER;
            }
            else
            {
                throw new IllegalStateException("template with method name \"" + templateStr + "\" unknown");
            }
        }
    }

    /*
     * these functions are used to produce different values for different assertions
     */
    public abstract String getSource();

    /**
     * In both subclasses, true means the text was applied to the test and false means it was
     * refused for this assertion type.
     */
    public abstract boolean setSource(String newExpectedString) throws JavaModelException;

    /**
     * Existing-assertion cells answer false; a new-assertion cell answers true when it has no
     * column.
     */
    public abstract boolean isFromBlankColumn();

    /**
     * @return template for creating blank assertions
     */
    public AssertionTemplate getAssertionTemplate()
    {
        return assertionTemplate;
    }

    public ExistingUnitTestAssertion getAssertion()
    {
        return assertion;
    }

    // comparator ordering cells by the source position of their assertions
    public static final Comparator SORT_BY_ASSERTION_SOURCE_POSITION =
        new Comparator()
        {
            // Cells with no assertion sort first, then cells whose assertion has no syntax node,
            // then the rest by node position. For example, a blank cell compared with one holding
            // an assertion gives -1, and two blank cells give 0.
            public int compare(Object object1, Object object2)
            {
                ExistingUnitTestAssertion firstAssertionCell =
                    ((AbstractEditableAssertionCell) object1).getAssertion();
                ExistingUnitTestAssertion secondAssertionCell =
                    ((AbstractEditableAssertionCell) object2).getAssertion();

                if (firstAssertionCell == null && secondAssertionCell == null) return 0;
                if (firstAssertionCell == null) return -1;
                if (secondAssertionCell == null) return 1;

                ASTNode firstASTNode = firstAssertionCell.getASTNode();
                ASTNode secondASTNode = secondAssertionCell.getASTNode();

                if (firstASTNode == null && secondASTNode == null) return 0;
                if (firstASTNode == null) return -1;
                if (secondASTNode == null) return 1;

                // Both nodes are present here, so the order comes from the shared position
                // comparator in the AST utilities.
                return ASTNodeUtilities.SORT_BY_POSITION.compare(firstASTNode, secondASTNode);
            }
        };
}

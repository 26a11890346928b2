/*
 * Cell for an assertion that already exists in a test. getSource shows its expected value, or a
 * fixed word derived from the assertion type when it has none. setSource writes an edited value
 * back, deletes the assertion when the text is empty, or refuses the edit.
 */
package com.lanrivia.assist.eclipse.junit.editor.assertionCells;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestAssertion;

import org.eclipse.jdt.core.JavaModelException;

/**
 * An assertion cell derived from an existing assertion.
 */
public class EditableExpectedAssertionCell extends AbstractEditableAssertionCell
{
    public EditableExpectedAssertionCell(ExistingUnitTestAssertion assertion)
    {
        super(assertion);
        if (assertion == null)
        {
            CodeProTestsEditorPlugin.log(new IllegalArgumentException("assertion cannot be null"));
        }
    }

    public String getSource()
    {
        // With no expected expression the cell shows a marker. For example, assertNotNull shows "!
        // null", the same text NewAssertionTypeAssertionCell accepts for that type.
        if (assertion.getExpected() == null)
        {
            String methodName = assertion.getMethodName();

            if (ASSERTION_TYPE == ASSERT_TRUE)
            {
                return "true";
            }
            else if (ASSERTION_TYPE == ASSERT_FALSE)
            {
                return "false";
            }
            else if (ASSERTION_TYPE == ASSERT_NOT_NULL)
            {
                return "! null";
            }
            else if (ASSERTION_TYPE == ASSERT_NULL)
            {
                return "null";
            }
            else if (ASSERTION_TYPE == ASSERT_FAIL)
            {
                return "failure";
            }
            else if (ASSERTION_TYPE == ASSERT_OTHER)
            {
                if (assertion.canHaveExpectedValue())
                {
                    return assertion.getExpected();
                }
                else
                {
                    // Drops the six-character "assert" prefix, so "assertArrayEquals" shows as
                    // "ArrayEquals".
                    return methodName.substring(6); // assert is 6 chars
                }
            }
            else
            {
                // Reached for the equals and same families when no expected value exists; the
                // problem is logged and the cell shows empty text instead of failing.
                CodeProTestsEditorPlugin
                    .log(new IllegalStateException("Don't know what to do with \"" + methodName + "\""));
                return "";
            }
        }
        else
        {
            return assertion.getExpected();
        }
    }

    public boolean setSource(String newExpectedString) throws JavaModelException
    {
        // Clearing the cell removes the assertion from the test and counts as an applied change.
        if (newExpectedString.equals(""))
        {
            assertion.deleteAssertion();
            return true;
        }
        else if ((ASSERTION_TYPE == ASSERT_TRUE) || (ASSERTION_TYPE == ASSERT_FALSE)
            || (ASSERTION_TYPE == ASSERT_NOT_NULL) || (ASSERTION_TYPE == ASSERT_NULL)
            || (ASSERTION_TYPE == ASSERT_FAIL))
        {
            // These types show only fixed markers, so any non-empty text leaves them unchanged.
            return false;
        }
        else if (assertion.canHaveExpectedValue())
        {
            assertion.setExpected(newExpectedString);
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isFromBlankColumn()
    {
        return false;
    }
}

/*
 * Cell for a grid position whose test has no assertion of its column's kind yet. It shows empty
 * text, and setSource checks the typed text against the assertion type fixed by the template in
 * the base constructor. Accepted text makes the template create the assertion in the test, and the
 * new assertion is kept in the assertion field. Text that does not fit is refused with false.
 */
package com.lanrivia.assist.eclipse.junit.editor.assertionCells;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.assist.eclipse.junit.model.existing.AssertionTemplate;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTest;

import org.eclipse.jdt.core.JavaModelException;

/**
 * An assertion cell without an assertion yet. Setting its source creates a new assertion in the test from the
 * assertion template.
 */
public class NewAssertionTypeAssertionCell extends AbstractEditableAssertionCell
{
    public NewAssertionTypeAssertionCell(ExistingUnitTest test, AssertionTemplate assertionTemplate)
    {
        // Passing neither an assertion nor a column makes the base class classify the cell from
        // this template's text.
        super(null, test, null, assertionTemplate);
        if (assertionTemplate == null)
        {
            throw new IllegalStateException();
        }
    }

    public String getSource()
    {
        // No assertion exists yet to supply a value.
        return "";
    }

    public boolean setSource(String newExpectedString) throws JavaModelException
    {
        // Empty text is logged and refused.
        if (newExpectedString.equals(""))
        {
            CodeProTestsEditorPlugin.log(new IllegalStateException());
            return false;
        }
        // Value-free types accept only their marker word, compared ignoring case (for example
        // "TRUE" for assertTrue), and create the assertion with a single empty argument.
        if (ASSERTION_TYPE == ASSERT_TRUE)
        {
            if (newExpectedString.equalsIgnoreCase("true"))
            {
                assertion = this.assertionTemplate.createAssertion(test, new String[]
                {
                    ""
                });
                return true;
            }
            return false;
        }
        else if (ASSERTION_TYPE == ASSERT_FALSE)
        {
            if (newExpectedString.equalsIgnoreCase("false"))
            {
                assertion = this.assertionTemplate.createAssertion(test, new String[]
                {
                    ""
                });
                return true;
            }
            return false;
        }
        else if (ASSERTION_TYPE == ASSERT_FAIL)
        {
            // Both "fail" and "failure" are accepted; "failure" is the word
            // EditableExpectedAssertionCell shows for fail.
            if (!newExpectedString.equalsIgnoreCase("fail") && !newExpectedString.equalsIgnoreCase("failure"))
            {
                return false;
            }
            assertion = this.assertionTemplate.createAssertion(test, new String[]
            {
                ""
            });
            return true;
        }
        else if (ASSERTION_TYPE == ASSERT_EQUALS)
        {
            // Types that compare against a value pass the typed text as the template's only
            // argument.
            assertion = this.assertionTemplate.createAssertion(test, new String[]
            {
                newExpectedString
            });
            return true;
        }
        else if (ASSERTION_TYPE == ASSERT_NOT_EQUALS)
        {
            assertion = this.assertionTemplate.createAssertion(test, new String[]
            {
                newExpectedString
            });
            return true;
        }
        else if (ASSERTION_TYPE == ASSERT_NULL)
        {
            if (newExpectedString.equalsIgnoreCase("null"))
            {
                assertion = this.assertionTemplate.createAssertion(test, new String[]
                {
                    ""
                });
                return true;
            }
            return false;
        }
        else if (ASSERTION_TYPE == ASSERT_NOT_NULL)
        {
            // The spaced and unspaced forms are both accepted, so "! null" as shown by
            // EditableExpectedAssertionCell and "!null" both work.
            if (!newExpectedString.equalsIgnoreCase("! null") && !newExpectedString.equalsIgnoreCase("!null"))
            {
                return false;
            }
            assertion = this.assertionTemplate.createAssertion(test, new String[]
            {
                ""
            });
            return true;
        }
        else if (ASSERTION_TYPE == ASSERT_SAME)
        {
            assertion = this.assertionTemplate.createAssertion(test, new String[]
            {
                newExpectedString
            });
            return true;
        }
        else if (ASSERTION_TYPE == ASSERT_NOT_SAME)
        {
            assertion = this.assertionTemplate.createAssertion(test, new String[]
            {
                newExpectedString
            });
            return true;
        }
        else if (ASSERTION_TYPE == ASSERT_OTHER)
        {
            assertion = this.assertionTemplate.createAssertion(test, new String[]
            {
                newExpectedString
            });
            return true;
        }
        // Every code the base constructor assigns has a branch above, so this is only a logged
        // guard.
        CodeProTestsEditorPlugin.log(new IllegalStateException());
        return false;
    }

    public boolean isFromBlankColumn()
    {
        // This class's constructor passes a null column, so unless the protected field is set
        // elsewhere this reports true.
        if (this.column == null)
        {
            return true;
        }
        return false;
    }
}

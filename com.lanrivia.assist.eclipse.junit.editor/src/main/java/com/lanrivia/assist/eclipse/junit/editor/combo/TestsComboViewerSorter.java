package com.lanrivia.assist.eclipse.junit.editor.combo;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Orders the test groups of the combo by their target method, written "Class.method(types)",
 * whether or not a group already has tests.
 */
public class TestsComboViewerSorter extends ViewerSorter
{
    public int compare(Viewer viewer, Object first, Object second)
    {
        String firstName = TestsComboLabelProvider.targetUnitTestGroupToString(first);
        String secondName = TestsComboLabelProvider.targetUnitTestGroupToString(second);
        return getComparator().compare(firstName, secondName);
    }
}

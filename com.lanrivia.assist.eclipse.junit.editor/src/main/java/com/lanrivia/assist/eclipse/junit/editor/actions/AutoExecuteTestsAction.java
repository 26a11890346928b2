package com.lanrivia.assist.eclipse.junit.editor.actions;

import com.lanrivia.assist.eclipse.junit.editor.preferences.TestsEditorPreferences;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Toggles whether the tests of the edited test case are executed automatically after each change.
 * The state is the editor's "autoExecTests" preference.
 */
public class AutoExecuteTestsAction extends Action
{
    public AutoExecuteTestsAction(ImageDescriptor image, boolean checked)
    {
        super("Execute Tests Automatically", AS_CHECK_BOX);
        setImageDescriptor(image);
        setToolTipText("Execute Tests Automatically");
        setChecked(checked);
    }

    public void run()
    {
        TestsEditorPreferences.getDefault().setExecutionToggle(isChecked());
    }
}

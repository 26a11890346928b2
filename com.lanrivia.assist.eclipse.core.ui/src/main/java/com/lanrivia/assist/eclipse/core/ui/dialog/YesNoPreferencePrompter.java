package com.lanrivia.assist.eclipse.core.ui.dialog;

import com.lanrivia.eclipse.analysis.utilities.ui.dialog.YesNoPrompter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that prompts the user to select Yes or No.
 * This prompter has the option of allowing the user to permanently
 * select one of the options.
 * 
 * @see YesNoPrompter
 */
public class YesNoPreferencePrompter extends YesNoPrompter {

	public static final String DEFAULT_SAVE_PREFERENCE_TEXT = "Don't ask me again";

	private String _savePreferenceText;
	boolean _savePreference = false;
	
    /**
     * Prompt the user with a "Yes" / "No" dialog.
     * The defaultYes value determines the default selection in the dialog.
     * The checkbox for saving the selection shows the default text.
     * 
     * @param shell the windows shell
     * @param dialogTitle the dialog title
     * @param dialogMessage the dialog message
     * @param defaultYes true if default should be Yes button, false otherwise
     * @return true if the Yes button was selected, false if the No button was selected
     */
    public static boolean confirm(Shell shell, String dialogTitle, String dialogMessage, boolean defaultYes) {
    	// defaultYes maps to button index 0 (Yes) or 1 (No). The prompter is local, so the
    	// checkbox state is not returned; construct the prompter directly and call
    	// getSavePreference after open() to read it.
    	YesNoPreferencePrompter prompter = new YesNoPreferencePrompter(shell, dialogTitle, dialogMessage, defaultYes ? 0 : 1);
    	// Only a result of 0 counts as Yes; every other return value from open() is treated as No.
    	if(prompter.open() == 0) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Prompt the user with a "Yes" / "No" dialog.
     * The defaultYes parameter determines what the default selection
     * in the dialog is.  Allow the user to select a preference for not
     * asking the question again.
     * 
     * @param shell the windows shell
     * @param dialogTitle the dialog title
     * @param dialogMessage the dialog message
     * @param savePreferenceText the text to display for saving a permanent preference
     * @param defaultYes true if default should be Yes button, false otherwise
     * @return true if the Yes button was selected, false if the No button was selected
     */
    public static boolean confirm(Shell shell, String dialogTitle, String dialogMessage,  String savePreferenceText, boolean defaultYes) {
    	YesNoPreferencePrompter prompter = new YesNoPreferencePrompter(shell, dialogTitle, dialogMessage, savePreferenceText, defaultYes ? 0 : 1);
    	if(prompter.open() == 0) {
    		return true;
    	} else {
    		return false;
    	}
    }

    /**
     * Constructs a prompter to prompt the user with a "Yes" / "No" dialog.
     * The defaultIndex parameter determines what the default selection
     * in this dialog is.  The checkbox for saving the selection shows
     * the default text.
     * 
     * @param shell the windows shell
     * @param dialogTitle the dialog title
     * @param dialogMessage the dialog message
     * @param defaultIndex the index of the default button (0 for Yes, 1 for No)
     */
	public YesNoPreferencePrompter(
		Shell shell,
		String dialogTitle,
		String dialogMessage,
		int defaultIndex) {
		// Passing the default text means this constructor always shows the checkbox.
		this(shell, dialogTitle, dialogMessage, DEFAULT_SAVE_PREFERENCE_TEXT, defaultIndex);
	}
    
	/**
     * Constructs a prompter to prompt the user with a "Yes" / "No" dialog.
     * The defaultIndex parameter determines what the default selection
     * in this dialog is.  Allows the user to specify that they do NOT want
     * to be asked this question again in the future.
     * 
     * @param shell the windows shell
     * @param dialogTitle the dialog title
     * @param dialogMessage the dialog message
     * @param savePreferenceText the text to display for saving a permanent preference
     * @param defaultIndex the index of the default button (0 for Yes, 1 for No)
     */
	public YesNoPreferencePrompter(
		Shell shell,
		String dialogTitle,
		String dialogMessage,
		String savePreferenceText,
		int defaultIndex) {
		super(shell, dialogTitle, dialogMessage, defaultIndex);
		// A null text means no checkbox is added; see createButtonBarField.
		_savePreferenceText = savePreferenceText;
	}

	/**
	 * (non-Javadoc)
	 * @see com.lanrivia.eclipse.analysis.utilities.ui.dialog.YesNoPrompter#createButtonBarField(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createButtonBarField(Composite parent) {
		// Without text, the parent's button bar field is used, no checkbox exists, and
		// getSavePreference stays false.
		if(_savePreferenceText == null) {
			return super.createButtonBarField(parent);
		}
		final Button checkbox = new Button(parent, SWT.CHECK);
		checkbox.setText(_savePreferenceText);
		
		GridData checkboxData = new GridData();
		checkboxData.horizontalIndent = 12;
		checkbox.setLayoutData(checkboxData);
		
		checkbox.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Updated on every toggle, so the field holds the last checkbox state and can
				// still be read after the dialog has closed.
				_savePreference = checkbox.getSelection();
			}
		});
		return checkbox;
	}
	
	/**
	 * Returns false unless the user left the checkbox ticked, so it is only meaningful after
	 * open() has returned.
	 */
	public boolean getSavePreference() {
		return _savePreference;
	}

}

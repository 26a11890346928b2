package com.lanrivia.assist.eclipse.javadoc.preferences;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.Flag;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.FlagUtil;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.core.ui.dialog.InputPrompter;
import com.lanrivia.assist.eclipse.core.ui.util.ButtonManager;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Provide a user interface for determining how a specific class member and a family of
 * tags for the member should be processed.
 */
public class MemberOptionPage implements JavadocOptionsPage {

/**
 * Constructor for MemberOptionPage
 * 
 * @param prefs The preferences object for this member.
 * @param label The label of this page.
 */
public MemberOptionPage(JavadocPreferences prefs, String label) {
	super();
	_label = label;
	_preferences = prefs;
}

/** The indentation factor, in pixels, of each additional option level. */
public static int INDENT = 16;

private JavadocPreferences _preferences;
private String _label;

/**
 * Return the label of this page.
 *
 * @return The label.
 */
public String getLabel() {
	return _label;
}

/**
 * Return the preferences object for this member.
 *
 * @return The preferences object.
 */
public JavadocPreferences getPreferences() {
	return _preferences;
}

/**
 * Provide a brief description of this object.
 *
 * @return The description.
 */
public String getDescription() {
	// A label of "Fields" gives "Set options for fields".
	return new StringBuffer("Set options for ").append(getLabel().toLowerCase()).
		toString();
}

private ButtonManager _buttonManager;

/**
 * Return the visibilities controlled by this options page. 
 * 
 * @return The visibilities controlled by this page.
 */
public Flag[] getVisibility() {
	// Valid only after createControl, which creates the button manager.
	return FlagUtil.toFlagArray(Arrays.asList(_buttonManager.getSelections()));
}

/**
 * Set the visibilities shown by this page.
 * 
 * @param flags The visibilities to select.
 */
public void setVisibility(Flag[] flags) {
	// Requires createControl to have run first; before that the button manager is null.
	_buttonManager.setSelections(flags);
}

/** The list of known tags for this member. */
protected List knownTagsList;

/**
 * Set the known tags for this member.
 *
 * @param knownTags The new known tags for this member.
 */
public void setKnownTags(String[] knownTags) {
	// Clears the list first, so a call replaces the tags rather than adding to them.
	knownTagsList.removeAll();
	// Sorts the caller's array in place, ignoring case, so the list shows the tags in that order.
	Arrays.sort(knownTags, String.CASE_INSENSITIVE_ORDER);
	for (int i = 0; i < knownTags.length; i++)
		knownTagsList.add(knownTags[i]);
}

/**
 * Get the locally known tags for this member.
 *
 * @return The known tags for this member.
 */
public String[] getKnownTags() {
	// The tags are returned in displayed order, including any added or removed since the last
	// setKnownTags.
	return knownTagsList.getItems();
}

/**
 * Called when the changes are accepted; this implementation has nothing to save.
 *
 * @return True always, this will always succeed.
 */
public boolean performOk() {
	return true;
}

/** The remove button. */
protected Button removeButton;

/**
 * Restore the defaults of this page; this implementation does nothing.
 */
public void performDefaults() {
}

/** 
 * @see JavadocOptionsPage#createControl(Composite);
 */
public Composite createControl(Composite parent) {
	Composite result = new Composite(parent, SWT.NONE);
	result.setLayout(new GridLayout());
	GridData data = new GridData();
	result.setLayoutData(data);

	createSections(result);
								
	return result;
}

/**
 * Create the sections of the page.
 *
 * @param parent The parent to which the new children belong.
 */
protected void createSections(Composite parent) {
	createVisibilitySection(parent);
	createOptionsSection(parent);
	createKnownTagsSection(parent);
}

/**
 * Create the visibility section.
 *
 * @param parent The parent of the new section.
 */
protected void createVisibilitySection(Composite parent) {
	Group group = new Group(parent, SWT.NONE);
	group.setText("Checked Visibilities");
	GridLayout groupLayout = new GridLayout();
	groupLayout.numColumns = 2;
	group.setLayout(groupLayout);
	GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
	group.setLayoutData(gridData);
    
	Flag[] flags = FlagUtil.VISIBILITY_FLAGS;

	// A new manager is created on every call. Selections set before this point are lost.
	_buttonManager = new ButtonManager();
		
	// Force the buttons to display in two columns
	for (int i = 0; i < flags.length; ++i) {
		Button button = new Button(group, SWT.CHECK);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		button.setLayoutData(data);

		Flag flag = flags[i];
	
		button.setText(flag.getLabel());
		_buttonManager.register(button, flag);
	}	
}

/**
 * Create the options section.  This implementation does nothing; subclasses may
 * override with their own implementation.
 *
 * @param parent The parent to which the new children belong.
 */
protected void createOptionsSection(Composite parent) {
}
	
/**
 * Create the known tags section.
 *
 * @param parent The parent to which the new children belong.
 */
protected void createKnownTagsSection(Composite parent) {
	Composite editor = new Composite(parent, SWT.SHADOW_ETCHED_IN);
	editor.setLayoutData(new GridData(GridData.FILL_BOTH));
	GridLayout layout = new GridLayout();
	layout.numColumns = 2;
	editor.setLayout(layout);
	
	Label label = new Label(editor, SWT.NONE);
	label.setText("Valid Javadoc tags:");

	GridData data = new GridData();
	data.horizontalSpan = 2;
	label.setLayoutData(data);
	
	// Multi-select, so the remove handler must deal with several indices.
	knownTagsList = new List(editor, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
	
	data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
	// Spans the three rows holding the Add button, the Remove button and the filler label.
	data.verticalSpan = 3;
	data.horizontalIndent = INDENT;
	data.heightHint = 130;
	knownTagsList.setLayoutData(data);
	knownTagsList.addSelectionListener(
		new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Remove is enabled only while at least one tag is selected.
				removeButton.setEnabled(knownTagsList.getSelectionCount() > 0);
			}
		});
	
	Button addButton = new Button(editor, SWT.PUSH);
	addButton.setText("Add...");
	data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	addButton.setLayoutData(data);
	
	addButton.addSelectionListener(
		new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				addButtonSelected();
			}
		});
	
	removeButton = new Button(editor, SWT.PUSH);
	removeButton.setText("Remove");
	// Starts disabled because nothing is selected when the list is first shown.
	removeButton.setEnabled(false);
	
	data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	removeButton.setLayoutData(data);
	
	removeButton.addSelectionListener(
		new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int[] indexes = knownTagsList.getSelectionIndices();
	
				// Removes from the highest index down, so earlier removals do not shift indices
				// still to come. With [1, 3] selected, removing 1 first would make 3 point to the
				// old item 4.
				for (int i = indexes.length - 1; i >= 0; --i)
					knownTagsList.remove(indexes[i]);
				removeButton.setEnabled(knownTagsList.getSelectionCount() > 0);
			}
		});
	
	// The filler takes the third row beside the list, so the list can grow vertically while the
	// buttons stay at their natural height.
	Label filler = new Label(editor, SWT.NONE);
	data = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
	filler.setLayoutData(data);
}

/**
 * Respond to the add... button being pressed.
 */
protected void addButtonSelected() {
	InputPrompter prompter = new InputPrompter(
		knownTagsList.getShell(),
		"Enter a value",
		"Enter a comma-separated list of the values to be added to the list",
		null,
		"") {
		
		protected Text textField;
				
		// Intercepts OK so invalid input shows a warning and keeps the prompt open. Other buttons,
		// and OK when no text field was found, pass straight through.
		protected void buttonPressed(int buttonId) {
			if (buttonId == IDialogConstants.OK_ID && textField != null) {
				String text = textField.getText();
				String result = validateText(text);
				if (result == null)
					super.buttonPressed(buttonId);
				else {
					MessageDialog dialog =
						new MessageDialog(
							getShell(),
							"Warning",
							null,
							result,
							MessageDialog.WARNING,
							new String[] { "OK" },
							0);
					dialog.open();					
				}
			}
			else
				super.buttonPressed(buttonId);
		}
		
		protected org.eclipse.swt.widgets.Control createDialogArea(Composite parent) {
			Control dialogArea = super.createDialogArea(parent);
			// Searches the parent depth-first and keeps the first Text found. Input is only
			// validated if this lookup succeeds.
			textField = findTextField(parent);
			return dialogArea;
		}
		
		protected Text findTextField(Composite parent) {
			Control[] children = parent.getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof Text)
					return (Text) children[i];
				if (children[i] instanceof Composite) {
					Text text = findTextField((Composite) children[i]);
					if (text != null)
						return text;
				}
			}
			
			return null;
		}
		
		protected String validateText(String text) {
			String[] values = StringUtilities.splitString(text, ",", true);
			for (int i = 0; i < values.length; i++) {
				String result =	validateSingleValue(values[i]);
				if (result != null)
					return result;
			}
			
			return null;
		}
		
		protected String validateSingleValue(String text) {
			// Only values already in the list are rejected; the input is not checked against
			// itself.
			if (knownTagsList.indexOf(text) >= 0)
				return new StringBuffer("The string \"")
					.append(text)
					.append("\" is already in the list.")
					.toString();
			
			return null;
		}
		};
	
	if (prompter.open() == Window.OK) {
		// A snapshot taken before any insertion, so the insertion indices refer to the original
		// order.
		String[] oldValues = knownTagsList.getItems();

		String[] newValues =
			StringUtilities.splitString(
				prompter.getValue(),
				",",
				true);
			
		// Sorted so the loop below can go from the largest value to the smallest.
		Arrays.sort(newValues, String.CASE_INSENSITIVE_ORDER);

		int index = oldValues.length - 1;
		// Goes from the largest value down. Each insertion lands at or before the previous one, so
		// earlier insertions never shift later positions. With old [b, d] and new [a, c, e]: e
		// goes at 2, c at 1, a at 0, giving [a, b, c, d, e].
		for (int i = newValues.length - 1; i >= 0; --i) {
			index = findInsertionIndex(newValues[i], oldValues, index);
			knownTagsList.add(newValues[i], index);
		}
	}
}

/**
 * Determine the appropriate insertion point of the value into the list.  The new value is 
 * to be inserted backwards from a specified index as far forward as it can go before it
 * encounters a value that compares lower than the new value.
 *
 * @param value The value to insert.
 * @param origValues The values to search.
 * @param index The starting index.
 * @return The insertion index.
 */
protected int findInsertionIndex(
	String value,
	String[] origValues,
	int index) {

	// Clamped to the array bounds. An empty array skips the loop and returns 0. A value equal to
	// an existing one is placed after it.
	for (int i = Math.min(index, origValues.length - 1); i >= 0; --i)
		if (value.compareToIgnoreCase(origValues[i]) >= 0)
			return i + 1;
	
	return 0;
}
}

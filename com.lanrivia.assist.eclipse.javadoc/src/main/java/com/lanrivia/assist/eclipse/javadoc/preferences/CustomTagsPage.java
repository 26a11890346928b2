/*
 * Builds and drives a preference panel where the user keeps an ordered list of custom Javadoc tag
 * names. The SWT list tagList is the working model: the add, edit, remove and move handlers change
 * it directly, and after each change updateButtons enables only the buttons that suit the current
 * selection. A new or edited name must pass isValidName through validateName; then checkName
 * strips leading '@' and rejects duplicates and standard tags. The list is loaded from the
 * preferences when the controls are built and written back only by performOk, so createControl
 * must run before performOk or performDefaults.
 */
package com.lanrivia.assist.eclipse.javadoc.preferences;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Presentation piece for editing the list of custom tags.
 * <p>
 * The following cases must handled in manipulating the list (in process and
 * on the backing model):
 * <ul>
 * <li> the selection indices are sorted </li>
 * <li> upon selection, the buttons are updated in the obvious manner </li>
 * <li> the indices/elements are unique </li>
 * </ul>
 * </p>
 */
public class CustomTagsPage implements JavadocOptionsPage
{
	private JavadocPreferences preferences;
	private String label;
	
	/**
	 * Working copy of the tag names, which performOk saves in display order; names added or edited
	 * here are stored without a leading '@'.
	 */
	List tagList;
	private Button addTagButton;
	private Button editTagButton;
	private Button removeButton;
	private Button moveUpButton;
	private Button moveDownButton;
	/**
	 * Standard tag names are kept with their '@' prefix, so checkName puts an '@' back on the
	 * stripped name before looking it up.
	 */
	private static final Set predefinedTags = new HashSet();
	static {
		predefinedTags.add("@author"); //$NON-NLS-1$
		predefinedTags.add("@exception"); //$NON-NLS-1$
		predefinedTags.add("@param");	//$NON-NLS-1$
		predefinedTags.add("@return");	//$NON-NLS-1$
		predefinedTags.add("@see"); //$NON-NLS-1$
		predefinedTags.add("@throws"); //$NON-NLS-1$
		predefinedTags.add("@value"); //$NON-NLS-1$
		predefinedTags.add("@version"); //$NON-NLS-1$
	}

	public CustomTagsPage(JavadocPreferences prefs, String aLabel) 
	{
		this.preferences = prefs;
		this.label = aLabel;
	}
		
	public String getLabel() 
	{
		return label; 
	}

	public String getDescription() 
	{
		// For a label "Custom Tags" this yields "Set options for custom tags".
		return "Set options for " + getLabel().toLowerCase(); //$NON-NLS-1$
	}

	/**
	 * Wraps the content in its own single-column composite and returns it to the caller.
	 */
	public Composite createControl(Composite parent) 
	{
		Composite result = new Composite(parent, SWT.NONE);
		result.setLayout(new GridLayout());
		GridData data = new GridData();
		result.setLayoutData(data);
		
		createContent(result);
		
		return result;
	}

	void createContent(Composite parent)
	{
		Label label = new Label(parent, SWT.SHADOW_NONE);
		label.setText("Custom tags:"); //$NON-NLS-1$
		
		// Two-column panel: the list fills the left column, and a top-aligned column of buttons
		// sits on the right.
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		GridData data = new GridData(GridData.FILL_BOTH);
		layout.numColumns = 2;
		panel.setLayout(layout);
		panel.setLayoutData(data);
		
		tagList = new List(panel, SWT.MULTI|SWT.BORDER);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalIndent = 16;
		tagList.setLayoutData(data);
		
		Composite pane = new Composite(panel, SWT.NONE);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		pane.setLayout(layout);
		pane.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		
		addTagButton = new Button(pane, SWT.PUSH);
		addTagButton.setText("Add..."); //$NON-NLS-1$
		addTagButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		editTagButton = new Button(pane, SWT.PUSH);
		editTagButton.setText("Edit..."); //$NON-NLS-1$
		editTagButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		// Empty label with height hint 4 acts as a spacer between the add/edit buttons and the
		// move buttons.
		label = new Label(pane, SWT.NONE);
		data = new GridData();
		data.heightHint = 4;
		label.setLayoutData(data);
		moveUpButton = new Button(pane, SWT.PUSH|SWT.UP);
		moveUpButton.setText("Up"); //$NON-NLS-1$
		moveUpButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		moveDownButton = new Button(pane, SWT.PUSH|SWT.DOWN);
		moveDownButton.setText("Down"); //$NON-NLS-1$
		moveDownButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		// Second spacer, separating the move buttons from Remove.
		label = new Label(pane, SWT.NONE);
		data = new GridData();
		data.heightHint = 4;
		label.setLayoutData(data);
		removeButton = new Button(pane, SWT.PUSH);
		removeButton.setText("Remove"); //$NON-NLS-1$
		removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		tagList.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected( SelectionEvent event )
			{
				updateButtons();
			}
		});
		
		addTagButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent event) 
			{
				InputDialog dialog = new InputDialog(tagList.getShell(), "Add Custom Tag", //$NON-NLS-1$
					"Enter a name to add to the custom tag list", null, null); //$NON-NLS-1$
				dialog.open();
				// getValue is null when the dialog is cancelled, so nothing changes.
				String newName = dialog.getValue();
				if (newName == null) 
				{
					return;
				}
				if (validateName(newName)) 
				{
					// checkName returns the name without leading '@', or null after showing an
					// error; a null old name means any existing match counts as a duplicate.
					newName = checkName(newName, null);
					if (newName != null)
					{
						tagList.add(newName);
						// Selecting only the new entry replaces the previous selection, so the
						// buttons then reflect a single selection.
						tagList.setSelection(new String[] {newName});
						updateButtons();
					}
				}
			}
		});
		
		editTagButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent event) 
			{
				// Edit is enabled only for a single selection, so this is the index of that one
				// item.
				int index = tagList.getSelectionIndex();
				String oldName = tagList.getItem(index);
				InputDialog dialog = new InputDialog(tagList.getShell(), "Edit Custom Tag", //$NON-NLS-1$
					"Edit the name of the custom tag", oldName, null); //$NON-NLS-1$
				dialog.open();
				String newName = dialog.getValue();
				if (newName == null) 
				{
					return;
				}
				if (validateName(newName)) 
				{
					// Passing the old name lets an unchanged name through the duplicate check,
					// even when it is typed again with a leading '@'.
					newName = checkName(newName, oldName);
					if (newName != null)
					{
						// Removing and then inserting at the same index keeps the entry's
						// position, and re-selecting restores the one-item selection that the
						// removal lost.
						tagList.remove(index);
						tagList.add(newName, index);
						tagList.select(index);
						updateButtons();
					}
				}
			}
		});
		
		moveUpButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent event) 
			{
				moveSelectionUp();
				updateButtons();
			}
		});
		
		moveDownButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent event) 
			{
				moveSelectionDown();
				updateButtons();
			}
		});
		
		removeButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent event) 
			{
				// Removes every selected entry in one call; updateButtons then reflects whatever
				// selection remains.
				tagList.remove(tagList.getSelectionIndices());
				updateButtons();
			}
		});
		
		// The list is loaded after the listeners are attached; setItems fires no selection event,
		// so updateButtons is called directly to set the buttons for the empty selection.
		tagList.setItems(preferences.getCustomTags());
		
		updateButtons();
	}
	
	/**
	 * Shows an error and returns false when isValidName rejects the text; both dialog handlers
	 * call this before checkName, so checkName never sees an empty or all-'@' name.
	 */
	boolean validateName(String newName) 
	{
		if (!isValidName(newName)) 
		{
			String msg = "The name \"" + newName + "\" is not a valid tag name."; //$NON-NLS-1$ //$NON-NLS-2$
			MessageDialog.openError(tagList.getShell(), "Invalid Tag Name", msg); //$NON-NLS-1$
			return false;
		}
		return true;
	}
	
	String checkName(final String newName, String oldName) 
	{
		String name = newName;
		// Strips every leading '@', so "@@since" becomes "since".
		while (name.startsWith("@")) //$NON-NLS-1$
		{
			name = name.substring(1);
		}
		
		String[] tags = tagList.getItems();
		for (int i = 0; i < tags.length; i++) 
		{
			if (tags[i].equals(name)) 
			{
				// A match is an error only when it is not the entry being edited; with oldName
				// null, every match is rejected.
				if (!tags[i].equals(oldName)) 
				{
					String msg = "The name \"" + name + "\" is already defined."; //$NON-NLS-1$ //$NON-NLS-2$
					MessageDialog.openError(tagList.getShell(), "Duplicate Tag Name", msg); //$NON-NLS-1$
					return null;
				}
			}
		}
		// Example: "@param" is stripped to "param", then "@param" is found here and rejected.
		if (predefinedTags.contains("@" + name)) //$NON-NLS-1$
		{
			String msg = "The name \"" + name + "\" is a standard tag name."; //$NON-NLS-1$ //$NON-NLS-2$
			MessageDialog.openError(tagList.getShell(), "Predefined Tag Name", msg); //$NON-NLS-1$
			return null;
		}
		return name;
	}
	
	/**
	 * Enables Edit only for one selected item, Remove for any selection, and each move button only
	 * when that move would change the order; with nothing selected, all four are disabled.
	 */
	void updateButtons() 
	{
		int count = tagList.getItemCount();
		int[] selection = tagList.getSelectionIndices();
		if (selection.length == 0) 
		{
			editTagButton.setEnabled(false);
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			removeButton.setEnabled(false);
			return;
		}
		
		boolean canMoveUp = false;
		boolean canMoveDown = false;
		int lastIndex = count - 1;
		// For ascending indices, Up is possible unless the selection is exactly the top block
		// 0..n-1: {0,1} gives false, while {0,2} gives true.
		for (int i = 0; i < selection.length; i++) 
		{
			if (selection[i] != i) 
			{
				canMoveUp = true;
			}
		}
		// Scanning from the end, lastIndex steps past selected items already packed at the bottom,
		// and any other selected item can move down; with 5 items, {3,4} gives false and {2,4}
		// gives true.
		for (int i = selection.length - 1; i >= 0; i--) 
		{
			if (selection[i] == lastIndex) 
			{
				lastIndex--;
			}
			else 
			{
				canMoveDown = true;
			}
		}
		
		editTagButton.setEnabled(selection.length == 1);
		moveUpButton.setEnabled(canMoveUp);
		moveDownButton.setEnabled(canMoveDown);
		removeButton.setEnabled(true);
	}

	public boolean performOk() 
	{
		// Saves the names in their displayed order.
		preferences.setCustomTags(tagList.getItems());
		return true;
	}

	public void performDefaults() 
	{
		// Replaces only the working list; the stored preferences change on a later performOk.
		tagList.setItems(preferences.getDefaultCustomTags());
	}
	
	boolean isValidName(String name) 
	{
		if (name == null) 
		{
			return false;
		}
		int i = 0;
		int len = name.length();
		if (len == 0) 
		{
			return false;
		}
		do 
		{
			if (name.charAt(i) != '@') 
			{
				for (int j = i; j < len; j++) 
				{
					char c = name.charAt(j);
					if (Character.isISOControl(c) || Character.isSpace(c)) 
					{
						return false;
					}
				}
				return true;
			}
		}
		while (++i != len);
		
		return false;
	}

	void moveSelectionDown()
	{
		// The selected names are captured first so the selection can be restored by name after
		// setItems; this relies on the names in the list being distinct.
		String[] selectedTags = tagList.getSelection();
		String[] list = tagList.getItems();
		int[] selectedIndices = tagList.getSelectionIndices();
		// Sorted ascending and walked from the highest index, so each selected item swaps with the
		// unselected item below it before the next one moves.
		Arrays.sort(selectedIndices);
		int lastIndex = list.length-1;
		for (int i = selectedIndices.length-1; i >= 0; i--)
		{
			int selectedIndex = selectedIndices[i];
			// Items already packed at the bottom stay put; with A B C D and B, D selected, D
			// stays, lastIndex becomes 2, and B swaps with C, giving A C B D.
			if (selectedIndex == lastIndex)
			{
				lastIndex--;
			}
			else
			{
				String temp = list[selectedIndex];
				list[selectedIndex] = list[selectedIndex+1];
				list[selectedIndex+1] = temp;
			}
		}
		tagList.setItems(list);
		tagList.setSelection(selectedTags);
	}

	void moveSelectionUp()
	{
		String[] selectedTags = tagList.getSelection();
		String[] list = tagList.getItems();
		int[] selectedIndices = tagList.getSelectionIndices();
		Arrays.sort(selectedIndices);
		for (int i = 0; i < selectedIndices.length; i++)
		{
			int selectedIndex = selectedIndices[i];
			// Index i counts the selected items above this one, so an item stays only when the
			// selection fills the top up to it; with A B C D and A, C selected, A stays and C
			// swaps with B, giving A C B D.
			if (selectedIndex != i)
			{
				String temp = list[selectedIndex];
				list[selectedIndex] = list[selectedIndex-1];
				list[selectedIndex-1] = temp;
			}
		}
		tagList.setItems(list);
		tagList.setSelection(selectedTags);
	}

	/**
	 * Moves the selection to the top in its current relative order by inserting at index 0 from
	 * the last selected name back to the first; B and D from A B C D give B D A C.
	 */
	void moveSelectionTop()
	{
		String[] selectedTags = tagList.getSelection();
		tagList.remove(tagList.getSelectionIndices());
		for (int i = selectedTags.length-1; i >= 0; i--)
		{
			tagList.add(selectedTags[i], 0);
		}
		tagList.setSelection(selectedTags);
	}

	/**
	 * Removes the selected items and appends them in their current relative order, so B and D from
	 * A B C D give A C B D.
	 */
	void moveSelectionBottom()
	{
		String[] selectedTags = tagList.getSelection();
		tagList.remove(tagList.getSelectionIndices());
		for (int i = 0; i < selectedTags.length; i++)
		{
			tagList.add(selectedTags[i]);
		}
		tagList.setSelection(selectedTags);
	}
}

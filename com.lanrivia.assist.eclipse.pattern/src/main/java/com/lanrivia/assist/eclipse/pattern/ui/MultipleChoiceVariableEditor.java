/*
 * Edits one variable by offering a set of radio-button choices. Each choice carries a typed value
 * and may hold its own nested components, which are laid out beneath it and enabled only while
 * that choice is selected. selectedIndex is the shared state: it is seeded from
 * initiallySelectedIndex, changed by the radio-button listener built in createControls, and read
 * by getTypedValue, setEnabled and the metadata methods. Bindings, metadata and edit listeners are
 * passed down to every Choice, which in turn passes them to its children. createControls must run
 * before restoreFromMetadata, which reads each choice's radio button; releaseControls detaches
 * those buttons again.
 */
package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.event.EditListener;
import com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

public class MultipleChoiceVariableEditor extends AbstractVariableEditor implements BooleanAccessor {
	
	
	/**
	 * Number of radio buttons per grid row. createControls divides by it, so it must be positive
	 * before controls are created.
	 */
	protected int numColumns;
	protected Choice[] choices;
	/**
	 * This is the choice selected when controls are created. selectedIndex is the live selection
	 * and must index into choices whenever getTypedValue, the metadata methods or the selection
	 * listener run.
	 */
	protected int initiallySelectedIndex;
	protected int selectedIndex;
	
	protected Label labelField;
	protected Button[] radioButtons;
	
	/**
	 * Appended to the variable name to form the metadata key for the selected index. For example,
	 * variable "kind" stores its value text under "kind" and its index under "kind.index".
	 */
	protected static final String INDEX_SUFFIX = ".index";
	
	
	/**
	 * Edit listeners are registered on every choice rather than on this editor, so an edit is
	 * reported through whichever choice fires it. Choices added later by addChoice do not receive
	 * listeners registered earlier.
	 */
	public void addEditListener(EditListener listener) {
		for (int i = 0; i < choices.length; i++) {
			choices[i].addEditListener(listener);
		}
	}
	
	public void removeEditListener(EditListener listener) {
		for (int i = 0; i < choices.length; i++) {
			choices[i].removeEditListener(listener);
		}
	}
	
	
	public int getNumColumns() {
		return numColumns;
	}
	
	public void setNumColumns(int columnCount) {
		numColumns = columnCount;
	}
	
	public Choice[] getChoices() {
		return choices;
	}
	
	public void setChoices(Choice[] newChoices) {
		choices = newChoices;
	}
	
	/**
	 * Grows the array by one copy per call and keeps the earlier order; choices must already be
	 * non-null.
	 */
	public void addChoice(Choice choice) {
		int count = choices.length;
		Choice[] newChoices = new Choice[count + 1];
		System.arraycopy(choices, 0, newChoices, 0, count);
		newChoices[count] = choice;
		choices = newChoices;
	}
	
	public int getInitiallySelectedIndex() {
		return initiallySelectedIndex;
	}
	
	/**
	 * Also moves the live selection, so getTypedValue reflects the new index even before controls
	 * exist.
	 */
	public void setInitiallySelectedIndex(int index) {
		initiallySelectedIndex = index;
		selectedIndex = index;
	}
	
	
	/**
	 * True only when the selected choice's value has the boolean type and holds true; any other
	 * type yields false.
	 */
	public boolean getValue() {
		TypedValue value = getTypedValue();
		
		if (value.getType() == TypeManager.BOOLEAN_TYPE && ((Boolean) value.getValue()).booleanValue()) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public TypedValue getTypedValue() {
		return choices[selectedIndex].getTypedValue();
	}
	
	
	
	/**
	 * Adds the editor's own bindings, then each choice's boolean selection binding and its
	 * children's bindings.
	 */
	public void addBindingsTo(Map bindings) {
		super.addBindingsTo(bindings);
		
		for (int i = 0; i < choices.length; i++) {
			choices[i].addBindingsTo(bindings);
		}
	}
	
	
	/**
	 * Stores the selected value's text under the variable name and the index under the name plus
	 * INDEX_SUFFIX; only the index is read back by restoreFromMetadata.
	 */
	public void saveToMetadata(MetadataBlock metadata) {
		metadata.put(getVariableName(), getTypedValue().toString());
		metadata.put(getVariableName() + INDEX_SUFFIX, selectedIndex);
		
		for (int i = 0; i < choices.length; i++) {
			choices[i].saveToMetadata(metadata);
		}
	}
	
	public void restoreFromMetadata(MetadataBlock metadata) {
		// Falls back to the current selection when no index was saved.
		selectedIndex = metadata.getInteger(getVariableName() + INDEX_SUFFIX, selectedIndex);
		
		for (int i = 0; i < choices.length; i++) {
			// setSelection does not notify selection listeners, so children enablement is
			// recomputed after this loop.
			choices[i].radioButton.setSelection(i == selectedIndex);
			choices[i].restoreFromMetadata(metadata);
		}
		
		// Recomputes enablement so that only the restored choice's children are active.
		setEnabled(shouldBeEnabled());
	}
	
	
	/**
	 * Combines the requested state with shouldBeEnabled. Each choice's children are enabled only
	 * when the editor is enabled and that choice is the selected one; for example, with selection
	 * 1 only choice 1's children are on. The null checks allow calls before controls or choices
	 * exist.
	 */
	public void setEnabled(boolean enabled) {
		boolean beEnabled = enabled && shouldBeEnabled();
		boolean enableChildren;
		
		if (labelField != null) {
			labelField.setEnabled(beEnabled);
		}
		
		if (choices != null) {
			for (int i = 0; i < choices.length; i++) {
				choices[i].setEnabled(beEnabled);
				
				enableChildren = beEnabled && selectedIndex == i;
				UserInterfaceComponent[] children = choices[i].getChildren();
				for (int j = 0; j < children.length; j++) {
					children[j].setEnabled(enableChildren);
				}
			}
		}
	}
	
	
	
	/**
	 * Focuses the first radio button, not necessarily the selected one.
	 */
	public void setFocus() {
		if (radioButtons != null && radioButtons.length > 0) {
			radioButtons[0].setFocus();
		}
	}
	
	
	
	/**
	 * @see UserInterfaceComponent
	 */
	public int preferedColumnCount() {
		return 1;
	}
	
	public void createControls(final Composite parent, final int style) {
		Composite buttonPanel;
		Composite panel;
		Button radioButton;
		Choice choice;
		GridLayout layout;
		GridData data;
		UserInterfaceComponent[] children;
		
		setShell(parent.getShell());
		
		// Resets the live selection so a rebuilt control set starts from the initial choice.
		selectedIndex = initiallySelectedIndex;
		
		String labelText = getLabel();
		
		// Create the label field only if there is a label.
		if (labelText != null) {
			labelField = new Label(parent, SWT.NONE);
			labelField.setText(labelText);
			// In the three-column layout the label spans all three columns.
			if (style == SINGLE_COLUMN_LAYOUT) {
				data = new GridData(GridData.FILL_HORIZONTAL);
			} else {
				data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
				data.horizontalSpan = 3;
			}
			labelField.setLayoutData(data);
		}
		
		buttonPanel = new Composite(parent, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = numColumns;
		layout.makeColumnsEqualWidth = true;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonPanel.setLayout(layout);
		if (style == SINGLE_COLUMN_LAYOUT) {
			data = new GridData(GridData.FILL_HORIZONTAL);
		} else {
			data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			data.horizontalSpan = 3;
		}
		// Indents the buttons when they sit under a label.
		if (labelText != null) {
			data.horizontalIndent = 12;
		}
		buttonPanel.setLayoutData(data);
		
		
		final int _CHOICE_COUNT = choices.length;
		
		radioButtons = new Button[_CHOICE_COUNT];
		
		int index;
		// Ceiling division: for example, 5 choices in 3 columns give (5 + 2) / 3 = 2 rows.
		int rowCount = (_CHOICE_COUNT + (numColumns - 1)) / numColumns;
		for (int row = 0; row < rowCount; row++) {
			boolean hasChildren = false;
			
			// Each row is built in two passes: first a grid row of radio buttons, then, if any
			// choice in it has children, a grid row of child panels beneath the matching buttons.
			index = row * numColumns;
			for (int i = 0; i < numColumns; i++, index++) {
				if (index < _CHOICE_COUNT) {
					choice = choices[index];
					
					radioButton = new Button(buttonPanel, SWT.RADIO);
					radioButton.setText(choice.getLabel());
					radioButton.setSelection(selectedIndex == index);
					radioButton.setToolTipText(choice.getTooltip());
					radioButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
					// On selection, disables the previously selected choice's children, enables
					// the new one's, updates selectedIndex and reports an edit through the new
					// choice. Events for a button being deselected are ignored by the getSelection
					// check, and reselecting the current choice changes nothing.
					radioButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							if (e.widget instanceof Button) {
								Button radioButton = (Button) e.widget;
								if (radioButton.getSelection()) {
									int index = indexOf(radioButton);
									if (index >= 0 && selectedIndex != index) {
										// Deactivate the old choice.
										UserInterfaceComponent[] children = choices[selectedIndex].getChildren();
										for (int i = 0; i < children.length; i++) {
											children[i].setEnabled(false);
										}
										
										// Activate the new choice.
										selectedIndex = index;
										children = choices[selectedIndex].getChildren();
										for (int i = 0; i < children.length; i++) {
											children[i].setEnabled(true);
										}
										
										choices[selectedIndex].fireEditedEvent();
									}
								}
							}
						}
						
						// Maps the event's widget back to its choice index by identity, returning
						// -1 if it is not one of this editor's buttons.
						protected int indexOf(Widget radioButton) {
							for (int i = 0; i < radioButtons.length; i++) {
								if (radioButtons[i] == radioButton) {
									return i;
								}
							}
							return -1;
						}
					});
					radioButtons[index] = radioButton;
					// Hands the button to the choice, which also registers itself as a selection
					// listener on it.
					choice.setRadioButton(radioButton);
					choice.setEnabled(choice.shouldBeEnabled());
					
					// Keep track of whether any choice in this row has children.
					if (choice.getChildren().length > 0) {
						hasChildren = true;
					}
				} else {
					// Fills the rest of a short last row only when a child row will follow, so the
					// child panels start in the first column under their buttons. For example, 5
					// choices in 3 columns put one spacer after the fifth button.
					if (hasChildren) {
						// Add an additional spacer since at least one choice
						// has children.
						new Label(buttonPanel, SWT.NONE);
					}
				}
			}
			
			if (hasChildren) {
				index = row * numColumns;
				// Creates one panel per choice in the row, including choices with no children, so
				// that each panel sits under its button's column.
				for (int i = 0; i < numColumns && index < _CHOICE_COUNT; index++, i++) {
					choice = choices[index];
					
					children = choice.getChildren();
					// The panel gets as many columns as its widest child prefers, and at least 1.
					// For example, children preferring 1 and 3 columns give 3 columns and
					// THREE_COLUMN_LAYOUT.
					int columnCount = 1;
					for (int j = 0; j < children.length; j++) {
						columnCount = Math.max(columnCount, children[j].preferedColumnCount());
					}
					
					int styleForChildren;
					if (columnCount == 1) {
						styleForChildren = SINGLE_COLUMN_LAYOUT;
					} else {
						styleForChildren = THREE_COLUMN_LAYOUT;
					}
					
					panel = new Composite(buttonPanel, SWT.NONE);
					layout = new GridLayout();
					layout.numColumns = columnCount;
					layout.marginHeight = 0;
					layout.marginWidth = 0;
					panel.setLayout(layout);
					data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
					data.horizontalIndent = 16;
					panel.setLayoutData(data);
					
					for (int j = 0; j < children.length; j++) {
						children[j].createControls(panel, styleForChildren);
						// Children of unselected choices start disabled.
						children[j].setEnabled(selectedIndex == index);
					}
				}
			}
		}
		
		// This final pass applies the editor-level enablement on top of the per-choice child
		// state.
		setEnabled(shouldBeEnabled());
		
		update();
	}
	
	
	/**
	 * Detaching the buttons also removes each choice's selection listener from its old button.
	 */
	public void releaseControls() {
		super.releaseControls();
		
		for (int i = 0; i < choices.length; i++) {
			choices[i].setRadioButton(null);
		}
		
		labelField = null;
		radioButtons = null;
	}
	
	
	
	/**
	 * Looks for a choice whose value equals the given one, with the last match winning when
	 * several do. If one is found, only that choice's radio button is enabled; otherwise nothing
	 * changes.
	 */
	protected void setValue(TypedValue value) {
		int selectedValue = -1;
		
		// Find the choice whose value matches.
		for (int i = 0; i < choices.length; i++) {
			if (choices[i].getTypedValue().isEqualTo(value)) {
				selectedValue = i;
			}
		}
		
		if (selectedValue >= 0) {
			for (int i = 0; i < choices.length; i++) {
				choices[i].setEnabled(selectedValue == i);
			}
		}
	}
	
	
	
	/**
	 * One option: its typed value, an optional name bound to whether its button is selected, and
	 * nested components shown under it. It listens to its own radio button and reports every
	 * selection event it receives as an edit.
	 */
	public static class Choice extends AbstractVariableEditor implements BooleanAccessor, SelectionListener {
		
		
		protected String name;
		protected String label;
		protected String tooltip;
		protected TypedValue value;
		
		protected UserInterfaceComponent[] children;
		
		protected Button radioButton;
		
		protected static final UserInterfaceComponent[] EMPTY_CHILDREN = new UserInterfaceComponent[0];
		
		
		public Choice(String name, String label, String tooltip, TypedValue value) {
			this(name, label, tooltip, value, EMPTY_CHILDREN);
		}
		
		public Choice(String name, String label, String tooltip, TypedValue value, UserInterfaceComponent[] children) {
			this.name = name;
			this.label = label;
			this.tooltip = tooltip;
			this.value = value;
			this.children = children;
		}
		
		
		public String getLabel() {
			return label;
		}
		
		public String getTooltip() {
			return tooltip;
		}
		
		/**
		 * Reads the button state, so it is false whenever no button is attached.
		 */
		public boolean getValue() {
			if (radioButton != null) {
				return radioButton.getSelection();
			} else {
				return false;
			}
		}
		
		public TypedValue getTypedValue() {
			return value;
		}
		
		public UserInterfaceComponent[] getChildren() {
			return children;
		}
		
		
		/**
		 * Moves this choice's selection listener from the old button to the new one; passing null
		 * just detaches it.
		 */
		public void setRadioButton(Button button) {
			if (radioButton != null) {
				radioButton.removeSelectionListener(this);
			}
			radioButton = button;
			if (radioButton != null) {
				radioButton.addSelectionListener(this);
			}
		}
		
		
		
		public void addBindingsTo(Map bindings) {
			if (name != null && radioButton != null) {
				// Binds the name to TRUE or FALSE from the button. This is skipped without a name
				// or before controls exist, while the children are still bound either way.
				bindings.put(name, new TypedValue(TypeManager.BOOLEAN_TYPE, radioButton.getSelection() ? Boolean.TRUE : Boolean.FALSE));
			}
			
			for (int i = 0; i < children.length; i++) {
				children[i].addBindingsTo(bindings);
			}
		}
		
		
		public void saveToMetadata(MetadataBlock metadata) {
			String name = getVariableName();
			if (name != null) {
				// An attached button is required whenever a variable name is set.
				metadata.put(name, radioButton.getSelection());
			}
			
			for (int i = 0; i < children.length; i++) {
				children[i].saveToMetadata(metadata);
			}
		}
		
		/**
		 * Only the children are restored; the owning editor sets this choice's button selection.
		 */
		public void restoreFromMetadata(MetadataBlock metadata) {
			for (int i = 0; i < children.length; i++) {
				children[i].restoreFromMetadata(metadata);
			}
		}
		
		
		public void setFocus() {
			if (radioButton != null) {
				radioButton.setFocus();
			}
		}
		
		public void setEnabled(boolean enabled) {
			// Only the radio button is affected; the owning editor enables the children
			// separately.
			boolean beEnabled = enabled && shouldBeEnabled();
			
			if (radioButton != null) {
				radioButton.setEnabled(beEnabled);
			}
		}
		
		
		
		protected void setValue(TypedValue value) {
		}
		
		
		
		// SelectionListener
		
		
		public void widgetSelected(SelectionEvent event) {
			fireEditedEvent();
		}
		
		public void widgetDefaultSelected(SelectionEvent event) {
			
		}
		
	}
	
}

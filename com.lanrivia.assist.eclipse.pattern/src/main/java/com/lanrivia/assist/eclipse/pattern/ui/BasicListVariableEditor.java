package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock;
import com.lanrivia.assist.eclipse.pattern.script.ListType;
import com.lanrivia.assist.eclipse.pattern.script.Type;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.assist.eclipse.pattern.util.ValidationResult;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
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
 * An abstract superclass for VariableEditors that produce lists of values.
 */
public abstract class BasicListVariableEditor extends AbstractVariableEditor {
  /** The tooltip for the controls */
  protected String tooltip;
  /** The label for the add button */
  protected String addButtonLabel;
  /** The tooltip for the add button */
  protected String addTooltip;
  /** The label for the remove button */
  protected String removeButtonLabel;
  /** The tooltip for the remove button */
  protected String removeTooltip;
  /** Indicates whether the list/placard icons should be arranged horizontally or vertically */
  protected int orientation = SWT.VERTICAL;
  /** If false, at least one item must be in the list (the default), if true, there can
      be zero items in the list. */
  protected boolean emptyAllowed = false;
  /** If true, the user can move items in the list (false by default). */
  protected boolean userOrdered = false;
  /** The initial list of strings to show in the list */
  protected String[] initialValueStrings = DEFAULT_INITIAL_VALUE_STRINGS;

  /** The main label */
  protected Label labelField;
  /** The main widget */
  protected List listControl;
  /** The viewer interface for the main widget */
  protected ListViewer listViewer;
  /** The button for adding items to the list */
  protected Button addButton;
  /** The button for removing items from the list */
  protected Button removeButton;
  /** The button for moving items to the top of the list [userOrdered lists only] */
  protected Button topButton;
  /** The button for moving items up in the list [userOrdered lists only] */
  protected Button upButton;
  /** The button for moving items down in the list [userOrdered lists only] */
  protected Button downButton;
  /** The button for moving items to the bottom of the list [userOrdered lists only] */
  protected Button bottomButton;

  /** The default label for the add button */
  protected static final String DEFAULT_ADD_BUTTON_LABEL = "Add..."; //$NON-NLS-1$
  /** The default label for the remove button */
  protected static final String DEFAULT_REMOVE_BUTTON_LABEL = "Remove"; //$NON-NLS-1$
  /** The default values in the list */
  protected static final String[] DEFAULT_INITIAL_VALUE_STRINGS = new String[0];

  /**
   * Creates a new VariableEditor instance.
   */
  public BasicListVariableEditor() {
    super();
  }

  /**
   * Gets the tooltip for the controls.
   * 
   * @return the tooltip for the controls.
   */
  public String getTooltip() {
    return tooltip;
  }

  /**
   * Sets the tooltip for the controls.
   * 
   * @param text the new value
   */
  public void setTooltip(String text) {
    this.tooltip = text;
  }

  /**
   * Gets the label for the add button.
   * 
   * @return the label for the add button.
   */
  public String getAddButtonLabel() {
    // Only null falls back to the default; an empty string is used as given.
    if (addButtonLabel == null) {
      return DEFAULT_ADD_BUTTON_LABEL;
    } else {
      return addButtonLabel;
    }
  }

  /**
   * Sets the label for the add button.
   * 
   * @param label the new label for the add button.
   */
  public void setAddButtonLabel(String label) {
    this.addButtonLabel = label;
  }

  /**
   * Gets the tooltip for the add button.
   * 
   * @return the tooltip for the add button.
   */
  public String getAddTooltip() {
    return addTooltip;
  }

  /**
   * Sets the tooltip for the add button.
   * 
   * @param text the new value
   */
  public void setAddTooltip(String text) {
    this.addTooltip = text;
  }

  /**
   * Gets the label for the remove button.
   * 
   * @return the label for the remove button.
   */
  public String getRemoveButtonLabel() {
    if (removeButtonLabel == null) {
      return DEFAULT_REMOVE_BUTTON_LABEL;
    } else {
      return removeButtonLabel;
    }
  }

  /**
   * Sets the label for the remove button.
   * 
   * @param label the new label for the remove button.
   */
  public void setRemoveButtonLabel(String label) {
    this.removeButtonLabel = label;
  }

  /**
   * Gets the tooltip for the remove button.
   * 
   * @return the tooltip for the remove button.
   */
  public String getRemoveTooltip() {
    return removeTooltip;
  }

  /**
   * Sets the tooltip for the remove button.
   * 
   * @param text the new value
   */
  public void setRemoveTooltip(String text) {
    this.removeTooltip = text;
  }

  /**
   * Gets the orientation of the list/placard GUI elements (either <tt>SWT.HORIZONTAL</tt> for horizontal oriented 
   * elements, or <tt>SWT.VERTICAL</tt> for vertical oriented elements)
   *   
   * @return the orientation.
   */
  public int getOrientation() {
    // A user-ordered list always uses the horizontal layout, whatever orientation was set. Because
    // of this, the move buttons are only ever built in the horizontal layout.
    if (getUserOrdered()) {
      return SWT.HORIZONTAL;
    } else {
      return orientation;
    }
  }

  /**
   * Sets the orientation of the list/placard GUI elements (either <tt>SWT.HORIZONTAL</tt> for horizontal oriented 
   * elements, or <tt>SWT.VERTICAL</tt> for vertical oriented elements)
   * 
   * @param orientation the desired orientation.
   */
  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  /**
   * Gets whether the list can be empty or not.  If false, at least one item must be in the list (the default),
   * if true, there can be zero items in the list.
   * 
   * @return <tt>true</tt>, if the list can be empty, or <tt>false</tt> if there must be at least one item in the list
   */
  public boolean getEmptyAllowed() {
    return emptyAllowed;
  }

  /**
   * Sets whether the list can be empty or not.  If false, at least one item must be in the list (the default),
   * if true, there can be zero items in the list.
   * 
   * @param allowed <tt>true</tt>, if the list can be empty, or <tt>false</tt> if there must be at least one item in the list
   */
  public void setEmptyAllowed(boolean allowed) {
    emptyAllowed = allowed;
  }

  /**
   * Gets whether the user can reorder the elements in the list.  If false (the default), the order of the list 
   * elements is "fixed" and cannot be changed by the user.
   * 
   * @return <tt>true</tt>, if the list is user-ordered, or <tt>false</tt> if the directive order cannot be changed
   */
  public boolean getUserOrdered() {
    return userOrdered;
  }

  /**
   * Sets whether the user can reorder the elements in the list.  If false (the default), the order of the list 
   * elements is "fixed" and cannot be changed by the user.
   * 
   * @param isUserOrdered true if the list is user-ordered, or false if the directive order cannot be changed.
   */
  public void setUserOrdered(boolean isUserOrdered) {
    userOrdered = isUserOrdered;
  }

  /**
   * Gets the string values used to initialize the list.
   * 
   * @return the list of initial values
   */
  public String[] getInitialValueStrings() {
    return initialValueStrings;
  }

  /**
   * Sets the values used to initialize the list.
   * 
   * @param stringList the desired values for the list in string form.
   */
  public void setInitialValueStrings(String[] stringList) {
    this.initialValueStrings = stringList;
  }

  /**
   * Gets the initial values for the list.
   * 
   * @return the list of initial values
   */
  public abstract Object[] getInitialValues();

  /**
   * Gets the content provider for the list.
   * 
   * @return the content provider for the list
   */
  public ListContentProvider getContentProvider() {
    // Null until createControls has built the viewer; once built, the provider is always the
    // ListContentProvider installed there.
    if (listViewer == null) {
      return null;
    }
    return (ListContentProvider) listViewer.getContentProvider();
  }

  /**
   * Gets the current list of value of the editor (including any unapplied edits).
   * 
   * @return the current list of value of the editor (including any unapplied edits).  If there are no values,
   *   an empty array is returned.
   */
  public Object[] getValues() {
    ListContentProvider provider = getContentProvider();
    // Before controls exist, this returns an empty array instead of null.
    if (provider == null) {
      return new Object[0];
    }
    return provider.getElements(null);
  }

  /**
   * Gets the Type of the list elements of the editor's value
   */
  public abstract Type getListElementType();

  /**
   * Gets the value of the editor (including any unapplied edits) as a typed value.
   * 
   * @return the value of the editor (including any unapplied edits)
   */
  public TypedValue getTypedValue() {
    Type elementType = getListElementType();
    Object[] values = getValues();
    int valueCount = values.length;
    // An empty list yields a list-typed value holding a zero-length array.
    TypedValue[] typedValues = new TypedValue[valueCount];
    for (int i=0; i < valueCount; i++) {
      typedValues[i] = new TypedValue(elementType, values[i]);
    }
    return new TypedValue(new ListType(elementType), typedValues);
  }

  /**
   * Gets the array of string values for the list (including any unapplied edits).
   * 
   * @return the array of string values for the list (including any unapplied edits)
   */
  public String[] getStringValues() {
    Type elementType = getListElementType();
    Object[] values = getValues();
    int valueCount = values.length;
    String[] elements = new String[valueCount];
    for (int i=0; i < valueCount; i++) {
      elements[i] = elementType.toString(values[i]);
    }
    return elements;
  }


  /**
   * Saves the current value of the editor to the given metadata block, keyed by variable name.
   * 
   * @param metadata the metadata block into which the current value is saved
   */
  public void saveToMetadata(MetadataBlock metadata) {
    TypedValue value = getTypedValue();
    // An invalid value is not written, so any earlier entry under this variable name stays as it
    // was.
    if (value.isValid()) {
      metadata.put(getVariableName(), value.toString());
    }
  }

  /**
   * Restores the current value of the editor from the given metadata block, and selects the values
   * associated with the editor's variable name.
   * 
   * @param metadata the metadata block containing the values to be restored
   */
  public void restoreFromMetadata(MetadataBlock metadata) {
    // Note that the value is a list of Strings (this is a 'ListViewer with Strings' VariableEditor)
    String value = metadata.get(getVariableName());
    if (value == null) {
      return;
    }

    // Restore the values from the list string
    String[] values = StringUtilities.splitString(value, ",", true);
    int[] indexes = new int[values.length];
    ListContentProvider provider = (ListContentProvider) listViewer.getContentProvider();
    for (int i=0; i < values.length; i++) {
      if (!provider.containsElement(values[i])) {
        provider.addElement(values[i]);
      }
      indexes[i] = provider.indexOf(values[i]);
    }
    listViewer.refresh();
    listControl.setSelection(indexes);
  }

  /**
   * Sets whether the editor's controls should be enabled
   * 
   * @param enabled if <tt>true</tt>, the editor's controls are enabled.
   */
  public void setEnabled(boolean enabled) {
    boolean beEnabled = enabled && shouldBeEnabled();
    if (labelField != null) {
      labelField.setEnabled(beEnabled);
    }
    if (listControl != null) {
      listControl.setEnabled(beEnabled);
    }
    if (addButton != null) {
      addButton.setEnabled(beEnabled);
    }
    // When enabled, the remove and move buttons follow the current selection rather than all being
    // switched on.
    if (beEnabled) {
      updateButtons();
    } else {
      if (removeButton != null) {
        removeButton.setEnabled(beEnabled);
      }
      if (topButton != null) {
        topButton.setEnabled(beEnabled);
      }
      if (upButton != null) {
        upButton.setEnabled(beEnabled);
      }
      if (downButton != null) {
        downButton.setEnabled(beEnabled);
      }
      if (bottomButton != null) {
        bottomButton.setEnabled(beEnabled);
      }
    }
  }

  /**
   * Sets keyboard focus on the editor's controls.
   */
  public void setFocus() {
    if (listControl != null) {
      listControl.setFocus();
    }
  }

  /**
   * Determines if the contents of the editor are complete or correct, and if so, whether there are any warnings.
   * 
   * @return A ValidationResult indicating whether the state of the editor is storable as a valid component type value
   */
  public ValidationResult validate() {
    if (listControl != null) {
      // Before controls exist there is nothing to check, so the editor counts as valid.
      if (listControl.getItemCount() <= 0 && !emptyAllowed) {
        return ValidationResult.error(getMissingValueMessage());
      }
    }
    return ValidationResult.valid();
  }

  /**
   * Returns the preferred column count for the VariableEditor on the wizard page.
   * 
   * @return the preferred column count for the VariableEditor on the wizard page.
   */
  public int preferedColumnCount() {
    // The vertical layout wraps everything in its own three-column composite, which takes one
    // parent cell. The horizontal layout puts label, list and buttons straight into three parent
    // columns.
    if (getOrientation() == SWT.VERTICAL) {
      return 1;
    } else {
      return 3;
    }
  }

  /**
   * Creates all the VariableEditor's SWT controls.
   * 
   * @param parent the parent Composite
   * @param style the layout style of the editor within the parent
   */
  public void createControls(Composite parent, int style) {
    setShell(parent.getShell());

    // Collect necessary information
    String labelText = getLabel();
    GridData data;
    int listHeight;
    // In the horizontal layout this is the number of rows in the button column, and the list spans
    // all of them. Unordered: Add, Remove, filler = 3. Ordered: Add, Remove, separator, Top, Up,
    // Down, Bottom, filler = 8. Change it together with the buttons.
    if (getUserOrdered()) {
      listHeight = 8;
    } else {
      listHeight = 3;
    }

    Composite editor;
    if (getOrientation() == SWT.VERTICAL) {
      // Create the sub-widgets inside a new composite, since there are three columns
      // (and client's may only supply a one or two-column parent composite)
      editor = new Composite(parent, SWT.NONE);
      GridLayout editorLayout = new GridLayout();
      editorLayout.numColumns = 3;
      editorLayout.marginHeight = 0;
      editorLayout.marginWidth = 0;
      editor.setLayout(editorLayout);
      if (style == GridData.BEGINNING) {
        data = new GridData(GridData.FILL_BOTH);
      } else {
        data = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
        data.horizontalSpan = 3;
      }
      editor.setLayoutData(data);
    } else {
      editor = parent;
    }

    // Label
    if (labelText != null) {
      labelField = new Label(editor, SWT.NONE);
      labelField.setText(labelText);
      data = new GridData();
      if (getOrientation() == SWT.VERTICAL) {
        data.horizontalSpan = 3;
      } else {
        data.verticalAlignment = SWT.BEGINNING;
      }
      labelField.setLayoutData(data);
    }

    // List
    listControl = new List(editor, SWT.BORDER | SWT.MULTI);
    listControl.setToolTipText(getTooltip());
    data = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
    if (getOrientation() == SWT.VERTICAL) {
      data.horizontalSpan = 3;
    } else {
      if (labelText == null) {
        // Without a label, the list takes over the first column too, keeping the three-column grid
        // filled.
        data.horizontalSpan = 2;
      }
      data.verticalSpan = listHeight;
    }
    listControl.setLayoutData(data);
    listControl.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        updateButtons();
      }
    });

    // List viewer
    listViewer = new ListViewer(listControl);
    // Hash lookup needs consistent equals and hashCode on elements. addElement refuses duplicates.
    listViewer.setUseHashlookup(true);
    listViewer.setLabelProvider(createLabelProvider());
    listViewer.setContentProvider(new ListContentProvider(getInitialValues()));
    // The input is only a placeholder; ListContentProvider ignores it and serves its own array.
    listViewer.setInput(this);

    // Add button
    if (getOrientation() == SWT.VERTICAL) {
      // An empty cell that grabs the spare width, pushing Add and Remove to the right end of the
      // row.
      Label filler = new Label(editor, SWT.NONE);
      data = new GridData(GridData.FILL_HORIZONTAL);
      filler.setLayoutData(data);
    }
    addButton = new Button(editor, SWT.NONE);
    addButton.setText(getAddButtonLabel());
    addButton.setToolTipText(getAddTooltip());
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    addButton.setLayoutData(data);
    addButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        addButtonSelected();
        updateButtons();
      }
    });

    // Remove button
    if (getOrientation() == SWT.HORIZONTAL && labelText != null) {
      Label filler = new Label(editor, SWT.NONE);
      data = new GridData(GridData.FILL_VERTICAL);
      data.verticalSpan = listHeight-1;
      filler.setLayoutData(data);
    }
    removeButton = new Button(editor, SWT.NONE);
    removeButton.setText(getRemoveButtonLabel());
    removeButton.setToolTipText(getRemoveTooltip());
    // Starts disabled because nothing is selected yet; updateButtons enables it later.
    removeButton.setEnabled(false);
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    removeButton.setLayoutData(data);
    removeButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        // Elements are collected before any removal, so later indices are not shifted by earlier
        // removals.
        int[] indices = listControl.getSelectionIndices();
        if (indices.length > 0) {
          Object[] values = new Object[indices.length];
          for (int i=0; i < indices.length; i++) {
            values[i] = listViewer.getElementAt(indices[i]);
          }
          getContentProvider().removeAll(values);
          listViewer.refresh();
          updateButtons();
          fireEditedEvent();
        }
      }
    });

    // Controls for ordered lists
    if (getUserOrdered()) {
      // Separator
      Label separator = new Label(editor, SWT.HORIZONTAL | SWT.SEPARATOR);
      data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      separator.setLayoutData(data);

      // Top button
      topButton = new Button(editor, SWT.NONE);
      topButton.setText("Top");
      topButton.setToolTipText("Move selected items to the top of the list");
      data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      topButton.setLayoutData(data);
      topButton.setEnabled(false);
      topButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
          // Set up
          ListContentProvider contentProvider = (ListContentProvider) listViewer.getContentProvider();
          Object[] list = contentProvider.getElements(null);
          int count = list.length;
          boolean[] moveToTop = new boolean[count];
          int[] selectedIndices = listControl.getSelectionIndices();
          for (int i=0; i < selectedIndices.length; i++) {
            // Relies on SWT selection indices being distinct and within the list. Items keep their
            // relative order, so [a,b,c,d] with {1,3} selected becomes [b,d,a,c].
            moveToTop[selectedIndices[i]] = true;
          }
          // Rearrange items
          Object[] newList = new Object[list.length];
          int topIndex = 0;
          // The first unselected item goes right after the selected block, which occupies slots 0
          // to selectedIndices.length-1.
          int bottomIndex = selectedIndices.length;
          for (int i=0; i < count; i++) {
            if (moveToTop[i]) {
              newList[topIndex++] = list[i];
            } else {
              newList[bottomIndex++] = list[i];
            }
          }
          // Update
          contentProvider.setElements(newList);
          listViewer.refresh();
          updateButtons();
          fireEditedEvent();
        }
      });

      // Up button
      upButton = new Button(editor, SWT.NONE);
      upButton.setText("Up");
      upButton.setToolTipText("Move selected items one space up in the list");
      data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      upButton.setLayoutData(data);
      upButton.setEnabled(false);
      upButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
          // Set up
          ListContentProvider contentProvider = (ListContentProvider) listViewer.getContentProvider();
          Object[] list = contentProvider.getElements(null);
          int[] selectedIndices = listControl.getSelectionIndices();
          // Ascending order is required: each selected item swaps with the slot above before the
          // next one moves, so a selected block moves up as a unit. With [a,b,c,d] and {2,3}
          // selected, the result is [a,c,d,b].
          Arrays.sort(selectedIndices);
          // Rearrange each selected item one space up
          for (int i=0; i < selectedIndices.length; i++) {
            int selectedIndex = selectedIndices[i];
            // Selected items already packed at the top (index equal to rank) stay put; this also
            // keeps index 0 from swapping with -1. With {0,1,3} selected, only d moves, giving
            // [a,b,d,c].
            if (selectedIndex != i) {
              Object temp = list[selectedIndex];
              list[selectedIndex] = list[selectedIndex-1];
              list[selectedIndex-1] = temp;
            }
          }
          // Update
          contentProvider.setElements(list);
          listViewer.refresh();
          updateButtons();
          fireEditedEvent();
        }
      });

      // Down button
      downButton = new Button(editor, SWT.NONE);
      downButton.setText("Down");
      downButton.setToolTipText("Move selected items one space down in the list");
      data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      downButton.setLayoutData(data);
      downButton.setEnabled(false);
      downButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
          // Set up
          ListContentProvider contentProvider = (ListContentProvider) listViewer.getContentProvider();
          Object[] list = contentProvider.getElements(null);
          int[] selectedIndices = listControl.getSelectionIndices();
          Arrays.sort(selectedIndices);
          int lastIndex = list.length-1;
          // Rearrange each selected item one space down
          for (int i=selectedIndices.length-1; i >= 0; i--) {
            int selectedIndex = selectedIndices[i];
            if (selectedIndex == lastIndex) {
              lastIndex--;
            } else {
              Object temp = list[selectedIndex];
              list[selectedIndex] = list[selectedIndex+1];
              list[selectedIndex+1] = temp;
            }
          }
          // Update
          contentProvider.setElements(list);
          listViewer.refresh();
          updateButtons();
          fireEditedEvent();
        }
      });

      // Bottom button
      bottomButton = new Button(editor, SWT.NONE);
      bottomButton.setText("Bottom");
      bottomButton.setToolTipText("Move selected items to the bottom of the list");
      data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      bottomButton.setLayoutData(data);
      bottomButton.setEnabled(false);
      bottomButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
          // Set up
          ListContentProvider contentProvider = (ListContentProvider) listViewer.getContentProvider();
          Object[] list = contentProvider.getElements(null);
          int count = list.length;
          boolean[] moveToBottom = new boolean[count];
          int[] selectedIndices = listControl.getSelectionIndices();
          for (int i=0; i < selectedIndices.length; i++) {
            moveToBottom[selectedIndices[i]] = true;
          }
          // Rearrange items
          Object[] newList = new Object[list.length];
          int topIndex = 0;
          // Selected items fill the last selectedIndices.length slots in their original order, so
          // [a,b,c,d] with {0,2} selected becomes [b,d,a,c].
          int bottomIndex = count-selectedIndices.length;
          for (int i=0; i < count; i++) {
            if (moveToBottom[i]) {
              newList[bottomIndex++] = list[i];
            } else {
              newList[topIndex++] = list[i];
            }
          }
          // Update
          contentProvider.setElements(newList);
          listViewer.refresh();
          updateButtons();
          fireEditedEvent();
        }
      });
    }

    // Extra, empty label to maintain layout structure
    if (getOrientation() == SWT.HORIZONTAL) {
      Label filler = new Label(editor, SWT.NONE);
      data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
      filler.setLayoutData(data);
    }

    // Runs after every button exists, so updateButtons sees the full set.
    setEnabled(shouldBeEnabled());
    update();
  }

  /**
   * Deletes all the VariableEditor's SWT controls
   */
  public void releaseControls() {
    super.releaseControls();
    labelField = null;
    listControl = null;
    addButton = null;
    removeButton = null;
    topButton = null;
    bottomButton = null;
    upButton = null;
    downButton = null;
  }

  /**
   * Creates the label provider for the main list.
   * 
   * @return the label provider for the main list.
   */
  protected ILabelProvider createLabelProvider() {
    return new LabelProvider();
  }

  /**
   * Called when the "Add..." button is selected; implemented by subclasses.
   */
  protected abstract void addButtonSelected();

  /**
   * Updates the buttons.
   */
  protected void updateButtons() {
    if (listControl == null) {
      return;
    }
    
    // Set some useful variables
    int[] selectionIndices = listControl.getSelectionIndices();
    boolean something = selectionIndices.length > 0;
    
    // Enable/disable common buttons
    if (removeButton != null) {
      removeButton.setEnabled(something);
    }
    
    // Enable/disable ordered buttons
    int lastIndex = ((ListContentProvider) listViewer.getContentProvider()).getElements(null).length - 1;
    boolean canMoveUp = false;
    boolean canMoveDown = false;
    // Up and Top are enabled unless the selection is exactly the block 0..n-1. This relies on the
    // indices being in ascending order. An empty selection disables every move button.
    for (int i=0; i < selectionIndices.length; i++) {
      if (selectionIndices[i] != i) canMoveUp = true;
    }
    // Walk from the bottom so that a block of selected items at the end is recognized
    for (int i=selectionIndices.length-1; i >= 0; i--) {
      if (selectionIndices[i] == lastIndex) {
        lastIndex--;
      } else {
        canMoveDown = true;
      }
    }
    if (topButton != null) {
      topButton.setEnabled(canMoveUp);
    }
    if (upButton != null) {
      upButton.setEnabled(canMoveUp);
    }
    if (downButton != null) {
      downButton.setEnabled(canMoveDown);
    }
    if (bottomButton != null) {
      bottomButton.setEnabled(canMoveDown);
    }
  }

  /**
   * This should be used by subclasses to set the editor's current content to that of the
   * given TypedValue.
   * 
   * @param typedValue the desired value for the editor
   */
  protected void setValue(TypedValue typedValue) {
    // Accepts an ArrayList or Object[] whose entries are TypedValues and stores their unwrapped
    // values. Any other value leaves the list unchanged. Requires the viewer to exist.
    Object value = typedValue.getValue();
    ArrayList elements = null;
    if (value instanceof ArrayList) {
      elements = new ArrayList();
      ArrayList list = (ArrayList)value;
      for (int i=0; i < list.size(); i++) {
        elements.add(((TypedValue)list.get(i)).getValue());
      }
    } else if (value instanceof Object[]) {
      elements = new ArrayList();
      Object[] array = (Object[])value;
      for (int i=0; i < array.length; i++) {
        elements.add(((TypedValue)array[i]).getValue());
      }
    }
    if (elements != null) {
      ListContentProvider provider = (ListContentProvider) listViewer.getContentProvider();
      provider.setElements(elements.toArray());
    }
  }


  // Nested Classes
  
  public static class ListContentProvider implements IStructuredContentProvider {
    protected Object[] elements;
    
    public ListContentProvider(Object[] initialElements) {
      this.elements = initialElements;
    }
    
    public boolean containsElement(Object element) {
      int count = elements.length;
      for (int i=0; i < count; i++) {
        // Stored elements must be non-null, because equals is called on each one.
        if (elements[i].equals(element)) {
          return true;
        }
      }
      return false;
    }
    
    public int indexOf(Object element) {
      int count = elements.length;
      for (int i=0; i < count; i++) {
        if (elements[i].equals(element)) {
          return i;
        }
      }
      // Returns -1 when the element is absent.
      return -1;      
    }
    
    public void addElement(Object element) {
      // Duplicates are ignored, so each value appears at most once via this path.
      if (containsElement(element)) return;
      int count = elements.length;
      Object[] newElements = new Object[count+1];
      System.arraycopy(elements, 0, newElements, 0, count);
      newElements[count] = element;
      elements = newElements;
    }
    
    public void removeAll(Object[] elementsToRemove) {
      ArrayList elementList = new ArrayList(elements.length);
      for (int i=0; i < elements.length; i++) {
        elementList.add(elements[i]);
      }
      for (int i=0; i < elementsToRemove.length; i++) {
        // Each entry removes only the first equal element; entries that are not present are
        // ignored.
        elementList.remove(elementsToRemove[i]);
      }
      this.elements = elementList.toArray();
    }
    
    public void setElements(Object[] newElements) {
      this.elements = newElements;
    }
    
    /**
     * The argument is ignored; the same internal array is always returned, without a copy.
     */
    public Object[] getElements(Object inputElement) {
      return elements;
    }
    
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
    
    public void dispose() {
    }
  }
}

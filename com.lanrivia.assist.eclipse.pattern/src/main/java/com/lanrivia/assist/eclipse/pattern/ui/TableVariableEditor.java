package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock;
import com.lanrivia.assist.eclipse.pattern.script.Aggregate;
import com.lanrivia.assist.eclipse.pattern.script.AggregateType;
import com.lanrivia.assist.eclipse.pattern.script.ListType;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.assist.eclipse.pattern.util.ValidationResult;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.layout.AutoResizeTableLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Variable editor for editing a list of aggregates of fields types.
 */
public class TableVariableEditor extends AbstractVariableEditor {
    /** The descriptions for the columns in the table */
    protected ColumnDescription[] columnDescriptions;

    /** The template type variable for each element in the list */
    protected AggregateType listElementType;

    /**
     * The tooltip to display on the table control.<br>
     * <br>
     * Default is no tooltip.
     */
    protected String tooltip;

    /**
     * The label of the add button.<br>
     * <br>
     * Default is "Add...".
     */
    protected String addButtonLabel;

    /**
     * The tooltip to display on the add button.<br>
     * <br>
     * Default is no tooltip.
     */
    protected String addTooltip;

    /**
     * The label of the remove button.<br>
     * <br>
     * Default is "Remove".
     */
    protected String removeButtonLabel;

    /**
     * The tooltip to display on the remove button.<br>
     * <br>
     * Default is no tooltip.
     */
    protected String removeTooltip;

    /**
     * The way in which the add and remove buttons are arranged with respect to the table.<br>
     * <br>
     * Default is vertical (below the table).
     */
    protected int orientation = SWT.VERTICAL;

    /**
     * Determines whether the list is allowed to remain empty.<br>
     * <br>
     * Default is false (list may not be empty).
     */
    protected boolean emptyAllowed = false;

    /**
     * Determines whether buttons for reordering the list are created and displayed.<br>
     * <br>
     * Default is false (no reorder buttons).
     */
    protected boolean userOrdered = false;

    /** The initial list of values in string form */
    protected String[][] initialValueStrings = DEFAULT_INITIAL_VALUE_STRINGS;

    /** The label that describes the editor as a whole */
    protected Label labelField;

    /** The table that displays the list values */
    protected Table tableControl;

    /** The tableViewer for the table control */
    protected TableViewer tableViewer;

    /** The add button */
    protected Button addButton;

    /** The remove button */
    protected Button removeButton;

    /** The move selected items to the top of the list button */
    protected Button topButton;

    /** The move selected items up one space in the list button */
    protected Button upButton;

    /** The move selected items down one space in the list button */
    protected Button downButton;

    /** The move selected items to the bottom of the list button */
    protected Button bottomButton;

    /** The default button label for the add button */
    protected static final String DEFAULT_ADD_BUTTON_LABEL = "Add...";

    /** The default button label for the remove button */
    protected static final String DEFAULT_REMOVE_BUTTON_LABEL = "Remove";

    /** The default initial values (none) */
    protected static final String[][] DEFAULT_INITIAL_VALUE_STRINGS = new String[0][];

    /** The suffix used for variable name describing the count of the number of values in the list */
    protected static final String COUNT_SUFFIX = ".count";

    /** The separator for columns when saving and restoring list values */
    protected static final String COLUMN_SEPARATOR = ",";

    /**
     * Constructs a new TableVariableEditor.
     * 
     * @param columnDescriptions
     *            describes each column in the table
     */
    public TableVariableEditor(ColumnDescription[] columnDescriptions) {
        // The aggregate type's field names are taken in column order, so they line up with the
        // column properties and cell editors built later.
        this.columnDescriptions = columnDescriptions;
        String[] names = new String[columnDescriptions.length];
        for (int i = 0; i < columnDescriptions.length; i++) {
            names[i] = columnDescriptions[i].getFieldName();
        }
        this.listElementType = new AggregateType(names);
    }

    /**
     * Returns the tooltip to display on the table control. Returns null if no tooltip is to be displayed.
     * 
     * @return the tooltip
     */
    public String getTooltip() {
        return this.tooltip;
    }

    /**
     * Sets the tooltip to display on the table control. Use null to display no tooltip.
     * 
     * @param text
     *            the tooltip to display
     */
    public void setTooltip(String text) {
        this.tooltip = text;
    }

    /**
     * Returns the label of the Add button.
     * 
     * @return the Add button label
     */
    public String getAddButtonLabel() {
        // A null label falls back to the default, so setAddButtonLabel(null) restores "Add...".
        if (this.addButtonLabel == null) {
            return DEFAULT_ADD_BUTTON_LABEL;
        }
        return this.addButtonLabel;
    }

    /**
     * Sets the label of the Add button.
     * 
     * @param label
     *            the label of the Add button
     */
    public void setAddButtonLabel(String label) {
        this.addButtonLabel = label;
    }

    /**
     * Returns the tooltip for the add button. Returns null if there is no tooltip for the add button.
     * 
     * @return the add button tooltip
     */
    public String getAddTooltip() {
        return this.addTooltip;
    }

    /**
     * Sets the tooltip to display on the add button. Use null to display no tooltip.
     * 
     * @param text
     *            the tooltip to display
     */
    public void setAddTooltip(String text) {
        this.addTooltip = text;
    }

    /**
     * Returns the label of the Remove button.
     * 
     * @return the Remove button label
     */
    public String getRemoveButtonLabel() {
        // A null label falls back to the default, so setRemoveButtonLabel(null) restores "Remove".
        if (this.removeButtonLabel == null) {
            return DEFAULT_REMOVE_BUTTON_LABEL;
        }
        return this.removeButtonLabel;
    }

    /**
     * Sets the label of the Remove button.
     * 
     * @param label
     *            the label of the Remove button
     */
    public void setRemoveButtonLabel(String label) {
        this.removeButtonLabel = label;
    }

    /**
     * Returns the tooltip for the remove button. Returns null if there is no tooltip for the remove button.
     * 
     * @return the remove button tooltip
     */
    public String getRemoveTooltip() {
        return this.removeTooltip;
    }

    /**
     * Sets the tooltip to display on the remove button. Use null to display no tooltip.
     * 
     * @param text
     *            the tooltip to display
     */
    public void setRemoveTooltip(String text) {
        this.removeTooltip = text;
    }

    /**
     * Returns the way in which the add and remove buttons are arranged with respect to the table (SWT.HORIZONTAL or
     * SWT.VERTICAL). A user ordered editor is always horizontal.
     * 
     * @return the way in which the add and remove buttons are arranged with respect to the table
     */
    public int getOrientation() {
        // The reorder buttons are laid out only in the horizontal arrangement, so a user-ordered
        // editor overrides any orientation that was set.
        if (getUserOrdered()) {
            return SWT.HORIZONTAL;
        }
        return this.orientation;
    }

    /**
     * Sets the way in which the add and remove buttons are arranged with respect to the table. Should be either
     * SWT.HORIZONTAL (buttons beside the table) or SWT.VERTICAL (buttons below the table).
     * 
     * @param orientation
     *            the way in which the add and remove buttons are arranged with respect to the table
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Returns whether the list is allowed to end up empty. Returns false if an empty list will result in an error and
     * the wizard will not be allowed to finish.
     * 
     * @return whether the list is allowed to end up empty
     */
    public boolean getEmptyAllowed() {
        return this.emptyAllowed;
    }

    /**
     * Sets whether the list is allowed to end up empty. Pass true if an empty list should not result in an error and
     * the wizard will be allowed to finish.
     * 
     * @param allowed
     *            whether the list is allowed to end up empty
     */
    public void setEmptyAllowed(boolean allowed) {
        this.emptyAllowed = allowed;
    }

    /**
     * Returns whether the editor allows items in the list to be moved around in an order defined by the user. Returns
     * false if the list order is determined by the order in which list elements were added to the list.
     * 
     * @return whether the list order can be changed by the user
     */
    public boolean getUserOrdered() {
        return this.userOrdered;
    }

    /**
     * Sets whether the editor allows items in the list to be moved around in an order defined by the user. Pass false if
     * the list order is determined by the order in which list elements were added to the list.
     * 
     * @param isUserOrdered
     *            whether the list order can be changed by the user
     */
    public void setUserOrdered(boolean isUserOrdered) {
        this.userOrdered = isUserOrdered;
    }

    /**
     * Returns the initial list of values for the variable as an array of arrays of column values. Returns empty array
     * if there are no initial values for the variable and the editor will not present any values when first opened.
     * 
     * @return the initial array of value strings or empty array if there are no values
     */
    public String[][] getInitialValueStrings() {
        return this.initialValueStrings;
    }

    /**
     * Sets the initial list of values for the variable as an array of arrays of column values. Pass an empty array if
     * there are no initial values for the variable and the editor should present no values when first opened; do not
     * pass null.
     * 
     * @param strings
     *            the inital list of values, one for each element of the list
     */
    public void setInitialValueStrings(String[][] strings) {
        this.initialValueStrings = strings;
    }

    /**
     * Gets the initial list of values given to the editor, transposed into an array of aggregates.
     * 
     * @return the array of initial value aggregates, one for each row
     */
    public Aggregate[] getInitialValues() {
        // Each row of strings becomes one aggregate, parsed column by column.
        int rowCount = this.initialValueStrings.length;
        Aggregate[] result = new Aggregate[rowCount];
        for (int i = 0; i < rowCount; i++) {
            result[i] = createValue(this.initialValueStrings[i]);
        }
        return result;
    }

    /**
     * Returns the string representing the given aggregate.
     * 
     * @param agg
     *            the aggregate to represent
     * @return a string representing the aggregate
     */
    protected String createValueString(Aggregate agg) {
        StringBuffer buffer = new StringBuffer();

        // write the aggregate
        for (int i = 0; i < this.columnDescriptions.length; i++) {
            ColumnDescription desc = this.columnDescriptions[i];
            String name = desc.getFieldName();
            Object value = agg.getField(name);
            // Every column must have a field set, since a missing field would leave value null
            // here. Each value is followed by the separator, including the last one, so the values
            // "a" and "b" are saved as "a,b,".
            buffer.append(value.toString());
            buffer.append(COLUMN_SEPARATOR);
        }

        return buffer.toString();
    }

    /**
     * Returns the aggregate represented by the given string.
     * 
     * @param columns
     *            the string representation of the aggregate
     * @return the aggregate with the given string representation
     */
    protected Aggregate createValue(String columns) {
        // parse the array of column strings
        String[] columnStrings = StringUtilities.splitString(columns, COLUMN_SEPARATOR, true);
        // This split must undo the joining done in createValueString, with the same separator and
        // column order.
        return createValue(columnStrings);
    }

    /**
     * Returns an aggregate with the given column strings as values.
     * 
     * @param columnStrings
     *            the string representation of each column value
     * @return the aggregate with the given string values for each column
     */
    protected Aggregate createValue(String[] columnStrings) {
        // aggregate to represent the list element
        Aggregate agg = new Aggregate();

        // set the field values on the aggregate using the parsed column values
        for (int i = 0; i < columnStrings.length; i++) {
            // Column strings are matched to columnDescriptions by position. More strings than
            // columns throws ArrayIndexOutOfBoundsException, and fewer strings leave the trailing
            // fields unset.
            ColumnDescription desc = this.columnDescriptions[i];
            String name = desc.getFieldName();
            TypedValue value = desc.parseValue(columnStrings[i]);
            agg.setField(name, value);
        }
        return agg;
    }

    /**
     * Returns the table's content provider.
     * 
     * @return the content provider of the table
     */
    public TableContentProvider getContentProvider() {
        if (this.tableViewer == null) {
            return null;
        }
        return (TableContentProvider) this.tableViewer.getContentProvider();
    }

    /**
     * Returns the current list of values.
     * 
     * @return the current list of values
     */
    public Object[] getValues() {
        TableContentProvider provider = getContentProvider();
        if (provider == null) {
            // An empty array is returned when no viewer has been created yet by createControls.
            return new Object[0];
        }
        return provider.getElements(null);
    }

    /**
     * Returns the value of the variable as a list typed value.
     * 
     * @return the value of the variable
     * @see AbstractVariableEditor#getTypedValue
     */
    public TypedValue getTypedValue() {
        Object[] values = getValues();
        int valueCount = values.length;

        // wrap each element in a typed value according to their aggregate type
        TypedValue[] typedValues = new TypedValue[valueCount];
        for (int i = 0; i < valueCount; i++) {
            // Every element is wrapped with the same aggregate type, whose fields follow the
            // column order given to the constructor.
            typedValues[i] = new TypedValue(this.listElementType, values[i]);
        }

        // create the list value typed value
        return new TypedValue(new ListType(this.listElementType), typedValues);
    }

    /**
     * Saves the current value of the variable to the given metadata block.
     * 
     * @param metadata
     *            the metadata block to store the variable value in
     * @see AbstractVariableEditor#saveToMetadata
     */
    public void saveToMetadata(MetadataBlock metadata) {
        // When the value is not valid, nothing is written, so any earlier saved entries stay as
        // they were.
        if (!getTypedValue().isValid()) {
            return; // value is invalid - cannot save
        }

        // first save the count of elements in the list
        TableContentProvider provider = (TableContentProvider) this.tableViewer.getContentProvider();
        Object[] items = provider.getElements(null);
        int count = items.length;
        // The keys are the variable name plus the suffix for the count and plus ".0", ".1" and so
        // on for each row. For example, two rows in variable "items" are stored under
        // "items.count", "items.0" and "items.1".
        metadata.put(this.getVariableName() + COUNT_SUFFIX, count);

        // save each value as a string with columns separated by a comma
        for (int i = 0; i < count; i++) {
            Aggregate agg = (Aggregate) items[i];
            metadata.put(this.getVariableName() + "." + i, createValueString(agg));
        }
    }

    /**
     * Restores the value of the variable from the given metadata block by setting the value of the variable to the
     * previously saved value of the variable. If the variable was not yet saved, the previous value is not modified and
     * the information in the metadata block is ignored.
     * 
     * @param metadata
     *            the metadata block containing the previously saved value of the variable
     * @see AbstractVariableEditor#restoreFromMetadata
     */
    public void restoreFromMetadata(MetadataBlock metadata) {
        TableContentProvider provider = (TableContentProvider) this.tableViewer.getContentProvider();

        // get the count of elements to restore
        int count = metadata.getInteger(this.getVariableName() + COUNT_SUFFIX, -1); // -1 = not saved
        // A stored count of -1, or no stored count at all, means the value was never saved, and
        // the current rows are kept.
        if (count < 0) {
            return; // no previous count
        }

        int[] indexes = new int[count];

        // restore each value from the given metadata block
        for (int i = 0; i < count; i++) {
            // the previous value as a string with columns separated by a comma
            String string = metadata.get(this.getVariableName() + "." + i);
            // Returning here keeps the rows already restored by this loop and skips the selection
            // update below.
            if (string == null) {
                // all other values are likely missing as well - abort restore
                return;
            }

            // the aggregate represented by the string
            Aggregate agg = createValue(string);
            // Restored rows are appended to the current contents rather than replacing them.
            // addElement skips an element equal to one already present.
            provider.addElement(agg);
            // For a skipped duplicate, indexOf returns the row of the existing equal element, so
            // that row is the one selected.
            indexes[i] = provider.indexOf(agg);
        }

        // update the selection
        this.tableViewer.refresh();
        this.tableControl.setSelection(indexes);
    }

    /**
     * Enables or disables the editor based on the state of the variable. A disabled editor is unable to receive
     * whatever input it would normally receive.
     * 
     * @param enabled
     *            true to enable, false to disable
     */
    public void setEnabled(boolean enabled) {
        // When enabled, updateButtons decides Remove and the move buttons from the current
        // selection instead of switching them all on. When disabled, every control is switched
        // off.
        boolean beEnabled = enabled && shouldBeEnabled();

        if (this.labelField != null) {
            this.labelField.setEnabled(beEnabled);
        }
        if (this.tableControl != null) {
            this.tableControl.setEnabled(beEnabled);
        }
        if (this.addButton != null) {
            this.addButton.setEnabled(beEnabled);
        }
        if (beEnabled) {
            updateButtons();
        } else {
            if (this.removeButton != null) {
                this.removeButton.setEnabled(beEnabled);
            }
            if (this.topButton != null) {
                this.topButton.setEnabled(beEnabled);
            }
            if (this.upButton != null) {
                this.upButton.setEnabled(beEnabled);
            }
            if (this.downButton != null) {
                this.downButton.setEnabled(beEnabled);
            }
            if (this.bottomButton != null) {
                this.bottomButton.setEnabled(beEnabled);
            }
        }
    }

    /**
     * Gives focus to the editor.
     * 
     * @see AbstractVariableEditor#setFocus
     */
    public void setFocus() {
        if (this.tableControl != null) {
            this.tableControl.setFocus();
        }
    }

    /**
     * Validates the value of the editor. An error results if the list is empty but an empty list is not allowed.
     * 
     * @return an error if the list is empty but should not be, otherwise valid
     */
    public ValidationResult validate() {
        // return an error if the list is empty but should not be
        if ((this.tableControl != null) && (this.tableControl.getItemCount() <= 0) && !this.emptyAllowed) {
            // Before createControls has run, or after releaseControls, tableControl is null and
            // the value is always reported as valid.
            return ValidationResult.error(getMissingValueMessage());
        }
        return ValidationResult.valid();
    }

    /**
     * Returns the recommended number of columns for this editor.
     * 
     * @return the recommended number of columns
     */
    public int preferedColumnCount() {
        // The horizontal layout uses three grid columns (label, table and buttons), while the
        // vertical one nests them in its own composite.
        if (getOrientation() == SWT.VERTICAL) {
            return 1;
        }
        return 3;
    }

    /**
     * Creates the controls for the editor as children of the given parent control.
     * 
     * @param parent
     *            the parent SWT widget
     * @param style
     *            the style of the label for the editor
     * @see AbstractVariableEditor#createControls
     */
    public void createControls(Composite parent, int style) {
        setShell(parent.getShell());

        String labelText = getLabel();
        int listHeight;
        // In the horizontal layout the table spans this many grid rows. With reorder buttons the
        // right-hand column holds Add, Remove, the separator, Top, Up, Down, Bottom and a final
        // filler, which makes 8 rows. Without them it holds Add, Remove and the filler, which
        // makes 3.
        if (getUserOrdered()) {
            listHeight = 8;
        } else {
            listHeight = 3;
        }
        GridData data;

        Composite editor;
        if (getOrientation() == SWT.VERTICAL) {
            editor = new Composite(parent, SWT.NONE);
            GridLayout editorLayout = new GridLayout();
            editorLayout.numColumns = 3;
            editorLayout.marginHeight = 0;
            editorLayout.marginWidth = 0;
            editor.setLayout(editorLayout);

            // Any style other than 1 makes the composite fill horizontally and span three columns
            // of the parent.
            if (style == SINGLE_COLUMN_LAYOUT) {
                data = new GridData(GridData.FILL_BOTH);
            } else {
                data = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
                data.horizontalSpan = 3;
            }
            editor.setLayoutData(data);

        } else {
            editor = parent;
        }

        // label field
        if (labelText != null) {
            this.labelField = new Label(editor, SWT.NONE);
            this.labelField.setText(labelText);
            data = new GridData();
            if (getOrientation() == SWT.VERTICAL) {
                data.horizontalSpan = 3;
            } else {
                data.verticalAlignment = SWT.BEGINNING;
            }
            this.labelField.setLayoutData(data);
        }

        // table field
        this.tableControl = new Table(editor, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.FULL_SELECTION);
        this.tableControl.setToolTipText(getTooltip());
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
        if (getOrientation() == SWT.VERTICAL) {
            data.horizontalSpan = 3;
        } else {
            // Without a title label, the table takes over the first column as well as its own.
            if (labelText == null) {
                data.horizontalSpan = 2;
            }
            data.verticalSpan = listHeight;
        }
        // The height is sized to listHeight rows. For example, a 3-row list with 18-pixel items
        // asks for 54 pixels.
        data.heightHint = this.tableControl.getItemHeight() * listHeight;
        this.tableControl.setLayoutData(data);

        // set up the layout of the table control, create the columns, add column content providers
        AutoResizeTableLayout layout = new AutoResizeTableLayout(this.tableControl);
        this.tableControl.setLayout(layout);
        this.tableControl.setHeaderVisible(true);
        this.tableControl.setLinesVisible(true);

        int totalWeight = 0;
        for (int i = 0; i < this.columnDescriptions.length; i++) {
            totalWeight += this.columnDescriptions[i].getWeight();
        }
        for (int i = 0; i < this.columnDescriptions.length; i++) {
            TableColumn tc = new TableColumn(this.tableControl, SWT.NONE);
            ColumnDescription desc = this.columnDescriptions[i];
            tc.setText(desc.getLabel());
            // Each column receives its share of the total weight as a whole percentage, rounded
            // down. Weights 1 and 3 give 25 and 75, and weights 1, 1 and 1 give 33 each. The total
            // weight must not be zero.
            ColumnWeightData columnLayoutData = new ColumnWeightData((100 * this.columnDescriptions[i].getWeight())
                    / totalWeight, true);
            layout.addColumnData(columnLayoutData);
        }

        this.tableControl.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // When the user selects an item in the table, enable or disable buttons as needed
                updateButtons();
            }
        });

        // add a tableViewer to make updating the list easier
        this.tableViewer = new TableViewer(this.tableControl);

        // Set up support for hashing the label provider for increased speed, content provider, input, cell editors, cell modifier, and properties
        this.tableViewer.setUseHashlookup(true); // speed up label refreshes
        this.tableViewer.setLabelProvider(createLabelProvider());
        // The content provider must be set before setInput, because setting the input asks the
        // provider for its elements. The input object itself is ignored by getElements.
        this.tableViewer.setContentProvider(new TableContentProvider(getInitialValues()));
        this.tableViewer.setInput(this);
        // Cell editors, column properties and table columns all follow the order of
        // columnDescriptions, so index i refers to the same column in each. The properties are
        // field names, which the cell modifier passes to getField and setField.
        this.tableViewer.setCellEditors(createCellEditors(this.tableViewer.getTable()));
        this.tableViewer.setCellModifier(new TableCellModifier());
        this.tableViewer.setColumnProperties(createColumnProperties());

        // In the vertical layout this empty label takes the first of the three columns, which
        // pushes Add and Remove into columns two and three under the table.
        if (getOrientation() == SWT.VERTICAL) {
            Label filler = new Label(editor, SWT.NONE);
            filler.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }

        // add button
        this.addButton = new Button(editor, SWT.NONE);
        this.addButton.setText(getAddButtonLabel());
        this.addButton.setToolTipText(getAddTooltip());
        this.addButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        this.addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                addButtonSelected();
                updateButtons();
            }
        });

        // This filler sits in the first column under the title label and spans the remaining
        // listHeight - 1 rows. When there is no title, the table spans two columns instead, so no
        // filler is created.
        if ((getOrientation() == SWT.HORIZONTAL) && (labelText != null)) {
            Label filler = new Label(editor, SWT.NONE);
            data = new GridData(GridData.FILL_VERTICAL);
            data.verticalSpan = listHeight - 1;
            filler.setLayoutData(data);
        }

        // remove button
        this.removeButton = new Button(editor, SWT.NONE);
        this.removeButton.setText(getRemoveButtonLabel());
        this.removeButton.setToolTipText(getRemoveTooltip());
        this.removeButton.setEnabled(false);
        this.removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        this.removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // The selected rows are turned into elements because removeAll matches by equals
                // on the elements themselves, not by row position.
                int[] indices = TableVariableEditor.this.tableControl.getSelectionIndices();
                if (indices.length > 0) {
                    // convert the selected indexes to value arrays (this is somehow necessary as the table uses a content provider)
                    Object[] values = new Object[indices.length];
                    for (int i = 0; i < indices.length; i++) {
                        values[i] = TableVariableEditor.this.tableViewer.getElementAt(indices[i]);
                    }
                    // removeAll drops only the first equal element for each entry it receives.
                    getContentProvider().removeAll(values);
                    TableVariableEditor.this.tableViewer.refresh();
                    updateButtons();
                    fireEditedEvent();
                }
            }
        });

        if (getUserOrdered()) {
            // create a spacer control (effectively, a horizontal line above the buttons for changing the order of the list)
            Label separator = new Label(editor, SWT.SEPARATOR | SWT.HORIZONTAL);
            separator.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

            // top button
            this.topButton = new Button(editor, SWT.NONE);
            this.topButton.setText("Top");
            this.topButton.setToolTipText("Move selected items to the top of the list");
            this.topButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            this.topButton.setEnabled(false);
            this.topButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    TableVariableEditor.TableContentProvider contentProvider = (TableVariableEditor.TableContentProvider) TableVariableEditor.this.tableViewer.getContentProvider();
                    Object[] list = contentProvider.getElements(null);
                    int count = list.length;
                    boolean[] moveToTop = new boolean[count];

                    // figure out which items need to be moved to the top and which are on the bottom
                    int[] selectedIndices = TableVariableEditor.this.tableControl.getSelectionIndices();
                    for (int i = 0; i < selectedIndices.length; i++) {
                        moveToTop[selectedIndices[i]] = true;
                    }

                    // move the items that will be on top
                    Object[] newList = new Object[list.length];
                    // This is a stable partition. Selected rows fill slots from 0 and the rest
                    // fill slots from the selection count onward, so each group keeps its relative
                    // order. For example, [a, b, c, d] with {1, 3} selected becomes [b, d, a, c].
                    int topIndex = 0;
                    int bottomIndex = selectedIndices.length;
                    for (int i = 0; i < count; i++) {
                        if (moveToTop[i] == true) {
                            newList[topIndex++] = list[i];
                        } else {
                            newList[bottomIndex++] = list[i];
                        }
                    }
                    contentProvider.setElements(newList);
                    TableVariableEditor.this.tableViewer.refresh();
                    updateButtons();
                    fireEditedEvent();
                }
            });

            // up button
            this.upButton = new Button(editor, SWT.NONE);
            this.upButton.setText("Up");
            this.upButton.setToolTipText("Move selected items one space up in the list");
            this.upButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            this.upButton.setEnabled(false);
            this.upButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    TableVariableEditor.TableContentProvider contentProvider = (TableVariableEditor.TableContentProvider) TableVariableEditor.this.tableViewer.getContentProvider();
                    Object[] list = contentProvider.getElements(null);

                    // get the selected items
                    int[] selectedIndices = TableVariableEditor.this.tableControl.getSelectionIndices();
                    Arrays.sort(selectedIndices);

                    // swap the selected items' adjacent neighbor up
                    for (int i = 0; i < selectedIndices.length; i++) {
                        // The indices are sorted above, so the first i selected items that already
                        // sit at rows 0 to i-1 form a block packed at the top and stay put. For
                        // example, with {0, 1, 3} selected, rows 0 and 1 stay and row 3 swaps with
                        // row 2. Because of this, selectedIndex - 1 is never negative.
                        int selectedIndex = selectedIndices[i];
                        // if a previous item was moved up to this location don't try to move it up further
                        if (selectedIndex != i) {
                            // The swap writes straight into the array returned by getElements,
                            // which is the provider's own array. The setElements call below hands
                            // back that same array.
                            Object temp = list[selectedIndex];
                            list[selectedIndex] = list[selectedIndex - 1]; // never -1 since an item at index i is not moved
                            list[selectedIndex - 1] = temp;
                        }
                    }
                    contentProvider.setElements(list);
                    TableVariableEditor.this.tableViewer.refresh();
                    updateButtons();
                    fireEditedEvent();
                }
            });

            // down button
            this.downButton = new Button(editor, SWT.NONE);
            this.downButton.setText("Down");
            this.downButton.setToolTipText("Move selected items one space down in the list");
            this.downButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            this.downButton.setEnabled(false);
            this.downButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    TableVariableEditor.TableContentProvider contentProvider = (TableVariableEditor.TableContentProvider) TableVariableEditor.this.tableViewer.getContentProvider();
                    Object[] list = contentProvider.getElements(null);

                    // get the selected items
                    int[] selectedIndices = TableVariableEditor.this.tableControl.getSelectionIndices();
                    Arrays.sort(selectedIndices);

                    // swap the selected items down one space
                    int lastIndex = list.length - 1;
                    // The loop walks the selection from the bottom up. lastIndex marks the highest
                    // row still free, so a block already packed at the end is left in place. With
                    // five rows and {1, 4} selected, row 4 stays (lastIndex becomes 3) and row 1
                    // swaps with row 2.
                    for (int i = selectedIndices.length - 1; i >= 0; i--) {
                        int selectedIndex = selectedIndices[i];
                        if (selectedIndex == lastIndex) {
                            // if a previous item was moved to this location don't try to move it further
                            lastIndex--;
                        } else {
                            Object temp = list[selectedIndex];
                            list[selectedIndex] = list[selectedIndex + 1];
                            list[selectedIndex + 1] = temp;
                        }
                    }

                    contentProvider.setElements(list);
                    TableVariableEditor.this.tableViewer.refresh();
                    updateButtons();
                    fireEditedEvent();
                }
            });

            // bottom button
            this.bottomButton = new Button(editor, SWT.NONE);
            this.bottomButton.setText("Bottom");
            this.bottomButton.setToolTipText("Move selected items to the bottom of the list");
            this.bottomButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            this.bottomButton.setEnabled(false);
            this.bottomButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    TableVariableEditor.TableContentProvider contentProvider = (TableVariableEditor.TableContentProvider) TableVariableEditor.this.tableViewer.getContentProvider();
                    Object[] list = contentProvider.getElements(null);
                    int count = list.length;
                    boolean[] moveToBottom = new boolean[count];

                    // figure out which items need to be moved to the bottom and which are on the top
                    int[] selectedIndices = TableVariableEditor.this.tableControl.getSelectionIndices();
                    for (int i = 0; i < selectedIndices.length; i++) {
                        moveToBottom[selectedIndices[i]] = true;
                    }

                    // move the items that will be on the bottom
                    Object[] newList = new Object[list.length];
                    int topIndex = 0;
                    // This mirrors the Top button. Unselected rows fill from 0 and selected rows
                    // fill from count minus the selection size. For example, [a, b, c, d] with {0,
                    // 2} selected becomes [b, d, a, c].
                    int bottomIndex = count - selectedIndices.length;
                    for (int i = 0; i < count; i++) {
                        if (moveToBottom[i] == true) {
                            newList[bottomIndex++] = list[i];
                        } else {
                            newList[topIndex++] = list[i];
                        }
                    }
                    contentProvider.setElements(newList);
                    TableVariableEditor.this.tableViewer.refresh();
                    updateButtons();
                    fireEditedEvent();
                }
            });
        }

        // This is the last filler in the button column. It completes the listHeight rows that the
        // table spans.
        if (getOrientation() == SWT.HORIZONTAL) {
            Label filler = new Label(editor, SWT.NONE);
            filler.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
        }

        // The enabled state is applied after every control exists, so updateButtons sees the final
        // set of buttons.
        setEnabled(shouldBeEnabled());
        update();
    }

    /**
     * Releases the SWT resources used by this widget.
     */
    public void releaseControls() {
        super.releaseControls();
        // Clearing these fields makes the null checks in setEnabled, setFocus, validate and
        // updateButtons treat the editor as having no controls. tableViewer is not cleared.
        this.labelField = null;
        this.tableControl = null;
        this.addButton = null;
        this.removeButton = null;
        this.topButton = null;
        this.bottomButton = null;
        this.upButton = null;
        this.downButton = null;
    }

    /**
     * Creates the cell editors used by the table.
     * 
     * @param parent
     *            the parent widget for the cell editors
     */
    protected CellEditor[] createCellEditors(Composite parent) {
        // Each column description supplies its own cell editor, in column order.
        ArrayList result = new ArrayList();
        for (int i = 0; i < this.columnDescriptions.length; i++) {
            result.add(this.columnDescriptions[i].createCellEditor(parent));
        }
        return (CellEditor[]) result.toArray(new CellEditor[result.size()]);
    }

    /**
     * Creates the column properties used by the table.
     */
    protected String[] createColumnProperties() {
        ArrayList result = new ArrayList();
        for (int i = 0; i < this.columnDescriptions.length; i++) {
            result.add(this.columnDescriptions[i].getFieldName());
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Returns a new label provider to use with the table viewer.
     * 
     * @return a new label provider to use for the table
     */
    protected ILabelProvider createLabelProvider() {
        return new TableLabelProvider(this);
    }

    /**
     * Event handler for when the Add button is pressed.
     * 
     * @see TableVariableEditor#createControls
     */
    protected void addButtonSelected() {
        // add a new item with default values
        int rowCount = this.tableViewer.getTable().getItemCount() + 1; // pass 1 for the first row, 2 for the second, etc
        // The default value receives the 1-based position of the new row. With two rows already
        // present, the new row gets 3.
        Aggregate agg = new Aggregate();
        for (int i = 0; i < this.columnDescriptions.length; i++) {
            ColumnDescription desc = this.columnDescriptions[i];
            String name = desc.getFieldName();
            TypedValue value = desc.getDefaultValue(rowCount);
            agg.setField(name, value);
        }

        // add the value to the content provider, update the table, and notify listeners
        getContentProvider().addElement(agg);
        // If an equal element was already present, addElement leaves the list unchanged and the
        // refresh shows no new row.
        this.tableViewer.refresh();
        fireEditedEvent();
    }

    /**
     * Enables whatever user-reorderable buttons need to be enabled, and disables the buttons that should be disabled.
     * This method depends on the current selection(s) in the list.
     */
    protected void updateButtons() {
        if (this.tableControl == null) {
            return;
        }

        int[] selectionIndices = this.tableControl.getSelectionIndices();
        // enable or disable the remove button based on whether something is currently selected in the table
        if (this.removeButton != null) {
            this.removeButton.setEnabled(selectionIndices.length > 0);
        }

        boolean canMoveUp = false;
        boolean canMoveDown = false;

        // The count comes from the content provider, which matches the table after each refresh.
        int lastIndex = ((TableContentProvider) this.tableViewer.getContentProvider()).getElements(null).length - 1;
        for (int i = 0; i < selectionIndices.length; i++) {
            // canMoveUp is set once the i-th selected index differs from i, meaning the selection
            // is not a block packed at the top. This relies on getSelectionIndices returning
            // indices in ascending order, because unlike the move listeners this method does not
            // sort them.
            if (selectionIndices[i] != i) {
                canMoveUp = true;
            }
            // walk the selection from the bottom up so items already at the end are skipped
            if (selectionIndices[selectionIndices.length - 1 - i] == lastIndex) {
                // Reading the indices from the end, each one that equals lastIndex extends a block
                // packed at the bottom. With five rows and {3, 4} selected, the result is
                // canMoveUp true and canMoveDown false. An empty selection leaves both false.
                lastIndex = lastIndex - 1;
            } else {
                canMoveDown = true;
            }
        }

        if (this.topButton != null) {
            this.topButton.setEnabled(canMoveUp);
        }
        if (this.upButton != null) {
            this.upButton.setEnabled(canMoveUp);
        }
        if (this.downButton != null) {
            this.downButton.setEnabled(canMoveDown);
        }
        if (this.bottomButton != null) {
            this.bottomButton.setEnabled(canMoveDown);
        }
    }

    /**
     * Sets the value of the variable for editing by the user, specified by the given typed value.
     * 
     * @param typedValue
     *            the typed value of the variable
     * @see AbstractVariableEditor#setValue
     */
    protected void setValue(TypedValue typedValue) {
        // Only an ArrayList or an Object[] of typed values is accepted. Each entry is unwrapped to
        // its raw value. Any other value leaves the current rows unchanged.
        Object value = typedValue.getValue();
        ArrayList elements = null;

        if (value instanceof ArrayList) {
            elements = new ArrayList();
            ArrayList list = (ArrayList) value;
            for (int i = 0; i < list.size(); i++) {
                elements.add(((TypedValue) list.get(i)).getValue());
            }
        } else if (value instanceof Object[]) {
            elements = new ArrayList();
            Object[] array = (Object[]) value;
            for (int i = 0; i < array.length; i++) {
                elements.add(((TypedValue) array[i]).getValue());
            }
        }

        // Only the provider's array is replaced here. The viewer is not refreshed by this method.
        if (elements != null) {
            TableContentProvider provider = (TableContentProvider) this.tableViewer.getContentProvider();
            provider.setElements(elements.toArray());
        }
    }

    /**
     * Class for providing text and images to display in a list viewer.
     */
    protected static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
        final TableVariableEditor editor;

        /**
         * Constructs a new TableLabelProvider.
         * 
         * @param editor
         *            the table editor for which this is the label provider
         */
        protected TableLabelProvider(TableVariableEditor editor) {
            this.editor = editor;
        }

        /**
         * Returns the text to represent the given value in the list.
         * 
         * @param element
         *            the logical element to represent
         */
        public String getColumnText(Object element, int columnIndex) {
            Aggregate agg = (Aggregate) element;
            ColumnDescription desc = this.editor.columnDescriptions[columnIndex];
            TypedValue value = agg.getField(desc.getFieldName());
            // A column whose field was never set is shown as empty text.
            return (value == null) ? "" : value.toString();
        }

        /**
         * Returns an image to represent the given element in the list.
         * 
         * @param element
         *            the logical element to represent
         * @see ITableLabelProvider#getColumnImage
         */
        public Image getColumnImage(Object element, int columnIndex) {
            // no images
            return null;
        }
    }

    /**
     * Class for providing a list of elements to display in the list viewer.
     */
    public static class TableContentProvider implements IStructuredContentProvider {
        /** The modifiable list of values to display */
        protected Object[] elements;

        /**
         * Constructs a new TableContentProvider.
         * 
         * @param initialElements
         *            the elements to display initially
         */
        public TableContentProvider(Object[] initialElements) {
            // The array is kept as given, not copied, and later changes made through this provider
            // replace it with new arrays or modify it in place.
            this.elements = initialElements;
        }

        /**
         * Checks whether the provider contains the given element.
         * 
         * @param element
         *            the value to look for
         * @return true if the list contains the value
         */
        public boolean containsElement(Object element) {
            int count = this.elements.length;
            for (int i = 0; i < count; i++) {
                // equals is called on the stored elements, so none of them may be null.
                if (this.elements[i].equals(element)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the index of the given element in the provider.
         * 
         * @param element
         *            the value to look for
         * @return the index of the value, or -1 if the list does not contain it
         */
        public int indexOf(Object element) {
            int count = this.elements.length;
            for (int i = 0; i < count; i++) {
                if (this.elements[i].equals(element)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Adds the given element to the list of elements. If the element is already in the list, it is unmodified.
         * 
         * @param element
         *            the element to add to the list if it isn't already in the list
         */
        public void addElement(Object element) {
            // Elements are unique by equals. The array grows by copying, one slot per added
            // element.
            if (containsElement(element)) {
                return;
            }

            // Add the new object to the array of elements
            int count = this.elements.length;
            Object[] newElements = new Object[count + 1];
            System.arraycopy(this.elements, 0, newElements, 0, count);
            newElements[count] = element;
            this.elements = newElements;
        }

        /**
         * Removes the given values from the list of values, if they are in the list.
         * 
         * @param elementsToRemove
         *            the values to remove from the list
         */
        public void removeAll(Object[] elementsToRemove) {
            // remove the given elements from the list
            ArrayList elementList = new ArrayList(this.elements.length);
            for (int i = 0; i < this.elements.length; i++) {
                elementList.add(this.elements[i]);
            }

            for (int i = 0; i < elementsToRemove.length; i++) {
                // ArrayList.remove(Object) removes only the first equal element, so duplicates in
                // the argument remove one match each.
                elementList.remove(elementsToRemove[i]);
            }

            this.elements = elementList.toArray();
        }

        /**
         * Sets the elements in the list of elements to the given elements.
         * 
         * @param newElements
         *            a list of new elements
         */
        public void setElements(Object[] newElements) {
            this.elements = newElements;
        }

        /**
         * Returns the elements of the list. The input is ignored.
         * 
         * @return the list of elements, if any
         * @see IStructuredContentProvider#getElements
         */
        public Object[] getElements(Object ignored) {
            // This returns the internal array itself. The Up and Down listeners rely on that when
            // they swap entries in place.
            return this.elements;
        }

        /**
         * Notifies this provider that the given viewer's input has been switched to a different element.
         * 
         * @see IStructuredContentProvider#inputChanged
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // do nothing
        }

        /**
         * Disposes any resources used by this content provider.
         * 
         * @see IStructuredContentProvider#dispose
         */
        public void dispose() {
            // do nothing
        }
    }

    /**
     * Cell modifier for the table
     */
    protected class TableCellModifier implements ICellModifier {
        /**
         * Returns whether the given property of the given element can be modified.
         * 
         * @param element
         *            the logical element to modify
         * @param property
         *            the name of the property to modify
         * @return true if the property of the element can be modified, false if modification of the property of the
         *         element is not allowed
         */
        public boolean canModify(Object element, String property) {
            // Every cell of every row is editable.
            return true;
        }

        /**
         * Returns the value for the given property of the element. The value should be in an editable form.
         * 
         * @param element
         *            the element to retrieve the value from
         * @param property
         *            the name of the property
         * @return the element's property as an editable value
         */
        public Object getValue(Object element, String property) {
            // The property is the column's field name, as set by createColumnProperties.
            Aggregate agg = (Aggregate) element;
            return agg.getField(property);
        }

        /**
         * Modifies the given property with the given value for the given item.
         * 
         * @param element
         *            the element to modify
         * @param property
         *            the name of the property to modify
         * @param value
         *            the new value of the property
         */
        public void modify(Object element, String property, Object value) {
            // In modify, JFace passes the table Item rather than the element, which is why the
            // aggregate is read from the item's data.
            Item item = (Item) element;
            Aggregate agg = (Aggregate) item.getData();
            agg.setField(property, (TypedValue) value);
            // Only the edited property of this element is updated in the viewer, not the whole
            // table.
            TableVariableEditor.this.tableViewer.update(agg, new String[] { property });
        }
    }
}

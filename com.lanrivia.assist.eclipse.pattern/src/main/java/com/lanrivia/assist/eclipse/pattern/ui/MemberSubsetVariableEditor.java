package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.event.EditEvent;
import com.lanrivia.assist.eclipse.pattern.event.EditListener;
import com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock;
import com.lanrivia.assist.eclipse.pattern.script.ListType;
import com.lanrivia.assist.eclipse.pattern.script.Type;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.assist.eclipse.pattern.util.ValidationResult;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.layout.AutoResizeTableLayout;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Provides access to a list of methods whose members come from a type chosen in some associated
 * TypeVariableEditor. A MethodVariableEditor would appear as a table of methods and the user could
 * select a subset of the methods. The subset would be stored as a list of methods.
 * <p>
 * This class implements the
 * {@link com.lanrivia.assist.eclipse.pattern.event.EditListener} interface to receive
 * notification when the linked
 * {@link com.lanrivia.assist.eclipse.pattern.ui.TypeVariableEditor} changes. The
 * TypeVariableEditor should be associated with this editor via
 * {@link com.lanrivia.assist.eclipse.pattern.ui.MemberSubsetVariableEditor#setTypeEditor}.
 * <p>
 * This class is not intended to be subclassed by clients.
 */
public class MemberSubsetVariableEditor extends AbstractVariableEditor implements EditListener {
    /**
     * A descriptive tooltip to provide more specific information about the component. This is used
     * for information not captured in the pattern description. This can be null for no tooltip.
     */
    protected String                  tooltip;

    /**
     * The orientation of the label in the left column of the gui. The label is always left
     * justified.
     */
    protected int                     orientation     = 512;

    /**
     * Specifies if this editor allows an empty set to be chosen by the user. If true, then an empty
     * set is allowed, if false then the pattern instantiation fails if the user does not make a
     * selection.
     */
    protected boolean                 emptyAllowed    = false;

    /**
     * Specifies the type of variable made available by this component -- either methods or fields.
     * The default variable type is METHOD.
     */
    protected Type                    variableType    = TypeManager.METHOD_TYPE;

    /** An int specifying the visibilities to include. Default is ALL_VISIBILITIES. */
    protected int                     includedVisibilities = ALL_VISIBILITIES;

    /**
     * An int specifying how inherited methods are to be treated. The possible values are:
     * NEVER_INCLUDED (exclude super class methods), USER_INCLUDED (super class methods
     * conditionally included, the user makes the choice), or ALWAYS_INCLUDED (include super class
     * methods). The default policy is NEVER_INCLUDED.
     */
    protected int                     inheritedMethodPolicy;

    /**
     * The TypeVariableEditor that is used to find the parent type to search to find it methods. If
     * this value is null, then the components can not determine the necessary parent type and those
     * components that need a parent will be disabled.
     */
    protected TypeVariableEditor      typeEditor;

    /**
     * The label to be displayed in the gui to the left of the selection widget.
     */
    protected Label                   labelField;

    /**
     * The table that is to be displayed in the gui where the user can choose the methods. Each
     * table item is associated with a field or method.
     */
    protected Table                   methodTable;

    /**
     * The TableViewer that has the table that is to be displayed in the gui where the user can
     * choose the methods.
     */
    protected TableViewer             methodTableViewer;

    /**
     * A button that may be displayed in the gui if the user has the choice of whether to include
     * inherited methods in the viewer.
     */
    protected Button                  showInheritedMethods;

    /**
     * Identifies methods or fields that are public.
     * <p>
     * <code>
     * public void foo() {}
     * </code>
     */
    public static final int           PUBLIC_VISIBILITY    = 1;

    /**
     * Identifies methods or fields that are package visible.
     * <p>
     * <code>
     * void foo() {}
     * </code>
     */
    public static final int           PACKAGE_VISIBILITY   = 2;

    /**
     * Identifies methods or fields that are protected.
     * <p>
     * <code>
     * protected void foo() {}
     * </code>
     */
    public static final int           PROTECTED_VISIBILITY = 4;

    /**
     * Identifies methods or fields that are private.
     * <p>
     * <code>
     * private void foo() {}
     * </code>
     */
    public static final int           PRIVATE_VISIBILITY   = 8;

    /** Identifies all members are to be included. */
    public static final int           ALL_VISIBILITIES     = PUBLIC_VISIBILITY + PACKAGE_VISIBILITY
                                                                   + PROTECTED_VISIBILITY
                                                                   + PRIVATE_VISIBILITY;

    /** Identifies inherited members are never to be included. */
    public static final int           NEVER_INCLUDED       = 0;

    /** Identifies inherited members are to be included depending on the user's choice. */
    public static final int           USER_INCLUDED        = 1;

    /** Identifies inherited members are always included. */
    public static final int           ALWAYS_INCLUDED      = 2;

    /**
     * Get the text of the tooltip that is to be displayed when the cursor is in this editor.
     * 
     * @return The descriptive text that is to be displayed, or null if no tooltip is to be
     *         displayed.
     * @see #setTooltip
     */
    public String getTooltip() {
        return tooltip;
    }

    /**
     * Set the text of the tooltip that is to be displayed when the cursor is in this editor.
     * 
     * @param text
     *            This is the text that is to be displayed. If null, then there is not tooltip.
     * 
     * @see #getTooltip
     */
    public void setTooltip(String text) {
        tooltip = text;
    }

    /**
     * Get the orientation of the editor. This specifies where the editor and its text should be
     * aligned within the view.
     * 
     * @return the orientation style bits.
     * 
     * @see #setOrientation
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Set the orientation of the editor.
     * 
     * @see #getOrientation
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Get a flag specifying if the value of is allowed to be empty. If true, then the editor's
     * value can be empty. If false (the default case), then a validation error will occur if no
     * item is checked. New items can not be created by the user.
     * 
     * @return true if the value is allowed to be empty, false if values must be choosen.
     * 
     * @see #setEmptyAllowed
     */
    public boolean getEmptyAllowed() {
        return emptyAllowed;
    }

    /**
     * Set the flag specifying if the value of is allowed to be empty.
     * 
     * @see #getEmptyAllowed
     */
    public void setEmptyAllowed(boolean allowed) {
        emptyAllowed = allowed;
    }

    /**
     * Get the type of variable for this editor -- either fields or methods.
     * 
     * @return the variable type.
     */
    public Type getVariableType() {
        return variableType;
    }

    /**
     * Set the variable type -- either fields or methods.
     * 
     * @see #getVariableType
     */
    public void setVariableType(Type type) {
        variableType = type;
    }

    /**
     * Get the visibilities to be included in the viewer. This value indicates for which visibility
     * type the editor should find methods or fields in the parent class. If multiple visibilities
     * are to be included, they should be included or (|) together, eg:
     * <code>
     * getVisibility() | PUBLIC_VISIBILITY | PRIVATE_VISIBILITY
     * </code>
     * The default value is ALL_VISIBILITIES.
     * 
     * @return A combination of the integer constants PUBLIC_VISIBILITY, PACKAGE_VISIBILITY,
     *         PROTECTED_VISIBILITY, or PRIVATE_VISIBILTY or'ed together.
     */
    public int getVisibility() {
        return includedVisibilities;
    }

    /**
     * Returns true if fields of the specified visibility are are included.
     */
    public boolean includesVisibility(int visibility) {
        // Any shared bit counts. For example, PUBLIC_VISIBILITY | PRIVATE_VISIBILITY (1 + 8 = 9)
        // includes both 1 and 8. Passing 0 always gives false.
        if ((includedVisibilities & visibility) > 0)
            return true;
        else
            return false;
    }

    /**
     * Set the visibilities to be included in the viewer.
     * 
     * @param visibility
     *            A combination of the integer constants PUBLIC_VISIBILITY, PACKAGE_VISIBILITY,
     *            PROTECTED_VISIBILITY, or PRIVATE_VISIBILITY or'ed together.
     * 
     * @see #getVisibility
     */
    public void setVisibility(int visibility) {
        includedVisibilities = visibility;
    }

    /**
     * Get the inheritence policy for the components, e.g. determines whether methods are defined
     * only for the chosen class or for all of its super classes.
     * 
     * @return The policy to follow when dealing with inherited methods. This is one of the
     *         following integer constants:
     *         <dl>
     *         <dt>ALWAYS_INCLUDED</dt>
     *         <dd>All inherited methods are included in the viewer.</dd>
     *         <dt>USER_INCLUDED</dt>
     *         <dd>The user can decide if inherited methods are included in the viewer.</dd>
     *         <dt>NEVER_INCLUDED</dt>
     *         <dd>Inherited methods are never included in the viewer. This is the default.</dd>
     *         </dl>
     * @see #setInheritedMethodPolicy
     */
    public int getInheritedMethodPolicy() {
        return inheritedMethodPolicy;
    }

    /**
     * Set the Inheritence policy.
     */
    public void setInheritedMethodPolicy(int policy) {
        inheritedMethodPolicy = policy;
    }

    /**
     * Returns if inherited methods are to be displayed or not. This value depends on the
     * InheritencePolicy: if policy is ALWAYS_INCLUDED, then this is always true; if the policy is
     * NEVER_INCLUDED, then this is always false; and if the policy is USER_INCLUDED, then this is
     * true if the showInheritedMethods button is selected and false otherwise.
     */
    public boolean includeInheritedMethods() {
        // ALWAYS_INCLUDED is checked, then NEVER_INCLUDED. Any other policy value falls through
        // and is treated as the user's choice.
        if (inheritedMethodPolicy == ALWAYS_INCLUDED)
            return true;

        if (inheritedMethodPolicy == NEVER_INCLUDED)
            return false;

        // The check box exists only while controls exist and the policy is USER_INCLUDED. Without
        // it, inherited members stay hidden.
        if (showInheritedMethods != null) // if policy is USER_INCLUDED
            return showInheritedMethods.getSelection();
        else
            return false;
    }

    /**
     * Gets the the TypeVariableEditor that is used to find the parent type to search to find it
     * methods.
     * <p>
     * This implementation will return the TypeVariableEditor fmor which this is set via
     * {@link com.lanrivia.assist.eclipse.pattern.ui.MemberSubsetVariableEditor#setTypeEditor}.
     * 
     * @return the TypeVariableEditor associated with this editor.
     */
    public TypeVariableEditor getTypeEditor() {
        return typeEditor;
    }

    /**
     * Sets the the TypeVariableEditor that is used to find the parent type to search to find it
     * methods.
     * 
     * @param editor
     *            The TypeVariableEditor to be used to find the type to search.
     */
    public void setTypeEditor(TypeVariableEditor editor) {
        // Detach from the previous editor first, so its edits no longer refresh this table.
        // Passing the same editor again removes this listener and then adds it back once.
        if (typeEditor != null) {
            typeEditor.removeEditListener(this);
        }

        typeEditor = editor;

        // Null is accepted and leaves this editor with no linked type, so the table shows no
        // members.
        if (typeEditor != null) {
            typeEditor.addEditListener(this);
        }
    }

    /**
     * Get the members that are checked in the table.
     * 
     * @return the fields or methods that are selected.
     * 
     * @see #getTypedValue
     */
    public Object[] getValue() {
        // Before controls exist, the result is an empty array rather than null.
        ArrayList values = new ArrayList();
        if (methodTable != null) {
            TableItem[] items = methodTable.getItems();
            for (int i = 0; i < items.length; i++) {
                // Only checked rows count. The order follows the sorted table rows, not the order
                // in which the user checked them.
                if (items[i].getChecked()) {
                    values.add(items[i].getData());
                }
            }
        }
        return values.toArray();
    }

    /**
     * Gets the value stored in this component. This returns the value in a TypedValue so that it
     * can be used when evaluating a pattern.
     * 
     * @return The ITypedValue associated with this editor, a list of variableType.
     */
    public TypedValue getTypedValue() {
        // Get the methods chosen by the user

        Object[] methods = getValue();
        int methodCount = methods.length;
        // Each member is wrapped with the element type, and the array is typed as a list of that
        // type. An empty selection still yields an empty list value.
        TypedValue[] values = new TypedValue[methodCount];
        for (int i = 0; i < methodCount; i++) {
            values[i] = new TypedValue(variableType, methods[i]);
        }

        // Return an ListTypeValue.

        return new TypedValue(new ListType(variableType), values);
    }

    /**
     * Save the value associated with this component in a Metadata object. This editor saves the
     * selected methods in a string separated by commas. This string is associated with the value of
     * this editor's variable name. Parameters are delimited by a "!" within the parens.
     * For instance, "foo(Bar!Baz)" specifies the method foo whose parameters are of type Bar and
     * Baz, in that order.
     */
    public void saveToMetadata(MetadataBlock metadata) {
        Object[] selectedMembers = getValue();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < selectedMembers.length; ++i) {
            if (i > 0)
                buffer.append(",");
            // Anything that is not an IField is treated as an IMethod, since the content provider
            // supplies only those two kinds.
            if (!(selectedMembers[i] instanceof IField)) {
                IMethod method = (IMethod) selectedMembers[i];
                // Parameter types are kept in the signature form returned by getParameterTypes.
                // That is also the form passed to getMethod when the value is restored.
                String[] paramTypes = method.getParameterTypes();
                buffer.append(method.getElementName()); // method name
                buffer.append("("); // open paren
                for (int j = 0; j < paramTypes.length; ++j) {
                    // "!" separates parameters because "," already separates members. For example,
                    // a method foo with two parameters and a field count are saved as
                    // "foo(P1!P2),count".
                    if (j > 0)
                        buffer.append("!");
                    buffer.append(paramTypes[j]);
                }
                buffer.append(")"); // close paren
            } else { // is a field
                IField field = (IField) selectedMembers[i];
                buffer.append(field.getElementName());
            }
        }

        // An empty selection is stored as an empty string rather than being left out.
        metadata.put(getVariableName(), buffer.toString());
    }

    /**
     * Take the value associated with this component stored in a Metadata object and make that the
     * value associated with the gui editor. If the value of the associated TypeVariableEditor is
     * not a type then nothing happens. The specified methods are retieved
     * using the associated TypeVariableEditor. This editor expects the methods to be saved in a
     * string separated by commas. This string is associated with the value of this editor's
     * variable name. Parameters are delimited by a "!" within the parens. For instance,
     * "foo(Bar!Baz)" specifies the method foo whose parameters are of type Bar and Baz, in that
     * order.
     */
    public void restoreFromMetadata(MetadataBlock metadata) {
        // Get the value of this editor. Nothing happens if there is
        // no value.

        String value = metadata.get(getVariableName());
        // A missing key leaves the current check marks unchanged.
        if (value == null)
            return;

        // Get the inputted type variable (through a TypeVariableEditor).
        // If there is no such type then nothing happens.

        if (typeEditor == null || !(typeEditor.getValue() instanceof IType)) {
            return;
        }
        // Reached only when the linked editor holds an IType. Otherwise the saved names cannot be
        // looked up, and nothing is restored.
        IType type = (IType) typeEditor.getValue();

        // Convert the comma separated list of method/field strings into an
        // array list of methods.

        ArrayList members = new ArrayList();
        String memberNames[] = StringUtilities.splitString(value, ",", true);

        // Parse each method/field found and add the appropriate method/field object to
        // the members list.

        for (int i = 0; i < memberNames.length; ++i) {
            // A "(" after at least one character marks a method. An entry without one, or starting
            // with it, is looked up as a field name.
            int index = memberNames[i].indexOf("(");
            if (index > 0) { // if succeeded it is a method
                String methodName = memberNames[i].substring(0, index);
                // Drops the name, the "(" and the last character, which is taken to be the closing
                // ")".
                String parameterList = memberNames[i].substring(index + 1,
                    memberNames[i].length() - 1);
                String[] paramTypes = StringUtilities.splitString(parameterList, "!", true);
                IMethod method = type.getMethod(methodName, paramTypes);
                // Members the type no longer has are dropped without notice, so stale entries
                // simply stay unchecked.
                if (method.exists())
                    members.add(method);
            } else { // must be a field
                IField field = type.getField(memberNames[i]);
                if (field.exists())
                    members.add(field);
            }
        }

        // Set the checked property for each method item in the table/tree.
        TableItem[] items = methodTable.getItems();
        for (int i = 0; i < items.length; i++) {
            // Every row is reset, so rows not named in the metadata become unchecked. Matching
            // uses contains, that is, equals between the looked-up handles and the row data.
            items[i].setChecked(members.contains(items[i].getData()));
        }
    }

    /**
     * Sets the value to the specified typed value. The TypedValue should conform to the type of
     * this editor.
     */
    protected void setValue(TypedValue typedValue) {
    }

    /**
     * Set the enabled state of this component.
     */
    public void setEnabled(boolean enabled) {
        // The label and table are enabled only when the caller asks for it and shouldBeEnabled
        // agrees.
        boolean beEnabled = enabled && shouldBeEnabled();
        if (labelField != null)
            labelField.setEnabled(beEnabled);
        methodTable.setEnabled(beEnabled);
        if (showInheritedMethods != null)
            showInheritedMethods.setEnabled(enabled);
    }

    /**
     * If the editor has focus, give the focus to the first editable field.
     */
    public void setFocus() {
        if (methodTable != null) {
            methodTable.setFocus();
        }
    }

    /**
     * Validate the setting of this component.
     */
    public ValidationResult validate() {
        // Without controls there is nothing to check, and when an empty choice is allowed no check
        // is needed.
        if (methodTable == null || emptyAllowed)
            return ValidationResult.valid();

        // Make sure there is something in the table.

        TableItem[] items = methodTable.getItems();
        // An empty table passes validation, since nothing could be checked. This happens, for
        // example, when no type is chosen yet.
        if (items.length == 0)
            return ValidationResult.valid(); // no items in list

        // Make sure one of these items is checked.

        for (int i = 0; i < items.length; i++) {
            if (items[i].getChecked())
                return ValidationResult.valid();
        }

        // Reached only when rows exist and none of them is checked.
        return ValidationResult.error(getMissingValueMessage());
    }

    /**
     * For layout consideration, all users of the Composite (including this component) must have
     * the same number of columns as the number of mandatory columns in the Composite. This is the
     * default value.
     * 
     * @return 1, the prefered number of columns
     */
    public int preferedColumnCount() {
        return 1;
    }

    /**
     * Create the controls for this component.
     * 
     * @param parent
     *            the Composite in which the controls should be placed.
     * @param style
     *            the component style: 1 for horizontal (single column), any other value for
     *            vertical (3 columns).
     */
    public void createControls(Composite parent, int style) {
        setShell(parent.getShell());

        // Only display a label if one is specified.

        GridData gridData;
        String labelText = getLabel();
        // A null label means no label row at all, so the table is the first widget of this
        // component.
        if (labelText != null) {
            labelField = new Label(parent, SWT.NULL);
            labelField.setText(labelText);
            if (style == SINGLE_COLUMN_LAYOUT) // horizontal
                gridData = new GridData(GridData.FILL_HORIZONTAL);
            else {
                gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
                gridData.horizontalSpan = 3;
            }
            labelField.setLayoutData(gridData);
        }

        // Create the table in which to put the methods.

        methodTable = new Table(parent, SWT.SINGLE | SWT.CHECK | SWT.BORDER | SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.FULL_SELECTION);
        methodTable.setHeaderVisible(false);
        methodTable.setLinesVisible(false);
        if (style == SINGLE_COLUMN_LAYOUT) { // horizontal
            gridData = new GridData(GridData.FILL_BOTH);
        } else {
            gridData = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
            gridData.horizontalSpan = 3; // all three columns should be used
        }
        gridData.heightHint = 72; // show 4 or 5 lines, not 1
        methodTable.setLayoutData(gridData);

        methodTable.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Only check-box toggles count as edits. Selecting a row without changing its
                // check mark fires no event.
                if (e.detail == SWT.CHECK) {
                    fireEditedEvent();
                }
            }
        });

        AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(methodTable);
        methodTable.setLayout(tableLayout);

        // The single column takes all the weight, with a 100-pixel minimum width.
        tableLayout.addColumnData(new ColumnWeightData(100, 100, false));

        TableColumn nameColumn = new TableColumn(methodTable, SWT.LEFT, 0);
        nameColumn.setResizable(true);
        nameColumn.setText("Methods");

        // create the content viewer for the table.

        methodTableViewer = new TableViewer(methodTable);
        // Hash lookup maps elements to rows by equals and hashCode, which the member handles must
        // keep consistent.
        methodTableViewer.setUseHashlookup(true);
        methodTableViewer.addFilter(new ViewerFilter() {
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                return true;
            }
        });
        methodTableViewer.setLabelProvider(new MemberLabelProvider());
        methodTableViewer.setContentProvider(new MemberContentProvider());
        // The editor itself is the input. getElements reads the linked type editor on every call,
        // so a refresh is enough to pick up a new type.
        methodTableViewer.setInput(this);
        // Rows are sorted by their label text, which also sets the order of getValue.
        methodTableViewer.setSorter(new MemberViewerSorter(this));

        // if a button is to be used, add it now.

        if (inheritedMethodPolicy == USER_INCLUDED) {
            // The check box is created only for USER_INCLUDED. Under the other policies the user
            // has no choice to make.
            showInheritedMethods = new Button(parent, SWT.CHECK);
            showInheritedMethods.setText("Show inherited methods");
            if (style == SINGLE_COLUMN_LAYOUT) // horizontal
                gridData = new GridData(GridData.FILL_HORIZONTAL);
            else {
                gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
                gridData.horizontalSpan = 3;
            }
            showInheritedMethods.setLayoutData(gridData);
            showInheritedMethods.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Cache the currently selected items so that the table will get
                    // properly updated.

                    Object[] selectedMethods = getValue();
                    // Refresh the viewer and then restore the selection.

                    methodTableViewer.refresh();

                    // The refresh may rebuild rows, so check marks are restored from the elements
                    // captured before it. The match is by identity, through includes.
                    TableItem[] items = methodTable.getItems();
                    for (int i = 0; i < items.length; i++) {
                        items[i].setChecked(includes(selectedMethods, items[i].getData()));
                    }
                }
            });
        }

        // Enabled the widgets as necessary.

        setEnabled(shouldBeEnabled());
    }

    /**
     * Release any controls created for this editor.
     */
    public void releaseControls() {
        super.releaseControls();
        labelField = null;
        methodTable = null;
        showInheritedMethods = null;
    }

    /**
     * Receive notification that the linked TypeVariableEditor has been edited.
     * <p>
     * When other editors in the view have changed their selection, refresh the viewer. Basically,
     * this method just refreshes the viewer.
     * 
     * @param e
     *            The event describing the edit of the linked TypeVariableEditor.
     */
    public void edited(EditEvent e) {
        if (methodTableViewer != null) {
            // Ignored until the viewer exists. A refresh asks the content provider again for the
            // members of the type now chosen.
            methodTableViewer.refresh();
        }
    }

    /**
     * Tests if an elements is already contained in an array of elements.
     * 
     * @param array
     *            The array of elements (typically methods) to be tested.
     * @param target
     *            The target element that is to be tested to be in the list.
     * @return true if the target is already in the list, false otherwise.
     */
    protected boolean includes(Object[] array, Object target) {
        for (int i = 0; i < array.length; i++) {
            // Compares by identity, not equals, so only the very same element objects match.
            if (array[i] == target) {
                return true;
            }
        }
        return false;
    }

    /**
     * LabelProvider for the member selection table.
     */
    static public class MemberLabelProvider extends LabelProvider implements ITableLabelProvider {
        /**
         * One provider supplies both image and text for every column index. The sorter compares
         * this same text.
         */
        protected JavaElementLabelProvider baseProvider = new JavaElementLabelProvider(2050);

        /** Return the image for the element */
        public Image getColumnImage(Object element, int columnIndex) {
            return baseProvider.getImage(element);
        }

        /** Return the text for the element */
        public String getColumnText(Object element, int columnIndex) {
            return baseProvider.getText(element);
        }
    }

    /**
     * ContentProvider that provides the field/method elements for the table. The data that makes up
     * the the table are an array of IFields or IMethods that need to be displayed.
     */
    public class MemberContentProvider implements IStructuredContentProvider {
        /**
         * Shared empty result, returned when no type is chosen or the variable type is neither
         * method nor field.
         */
        protected Object[] EMPTY_LIST = new Object[0]; // A list with no elements

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        /** Create the list of members that are to be displayed. */
        public Object[] getElements(Object parent) {
            Object value = (typeEditor == null) ? null : typeEditor.getValue();
            // Anything other than an IType, including null, gives an empty table.
            if (!(value instanceof IType))
                return EMPTY_LIST;
            IType type = (IType) value;

            // If specified, add all of the methods

            if (variableType == TypeManager.METHOD_TYPE) {
                // The variable type is compared by reference against the TypeManager constants.
                return getMethods(type);
            } // if

            // If specified, add all of the fields

            if (variableType == TypeManager.FIELD_TYPE) {
                return getFields(type);
            } //if

            return EMPTY_LIST;
        }

        /** Create the list of IMethods for all of the constructors that are to be displayed. */
        protected Object[] getConstructors(IType type) {
            ArrayList constructorList = new ArrayList();
            addConstructorsForType(type, constructorList);
            return (IMethod[]) constructorList.toArray(new IMethod[constructorList.size()]);
        }

        /** Get the constructors for the specified type */
        protected void addConstructorsForType(IType type, ArrayList constructorList) {
            try {
                boolean isInterface = type.isInterface();

                IMethod[] methods = type.getMethods();
                for (int i = 0; i < methods.length; i++) {
                    IMethod method = methods[i];
                    if (method.isConstructor()) {
                        if (includedVisibility(method.getFlags(), isInterface))
                            constructorList.add(method);
                    }
                }
            } catch (JavaModelException e) {
            };
        }

        /** Create the list of IFields for all of the fields that are to be displayed. */
        protected Object[] getFields(IType type) {
            ArrayList fieldList = new ArrayList();
            // Field names already listed. The type itself is visited before its supertypes, so its
            // own field hides an inherited field of the same name.
            HashSet fieldNames = new HashSet(); // list of names added
            getFields(type, fieldList, fieldNames);
            return (IField[]) fieldList.toArray(new IField[fieldList.size()]);
        }

        /** Get the fields for the specified type */
        protected void getFields(IType type, ArrayList fieldList, HashSet fieldNames) {
            try {
                // Add all of the fields of the current class (that are of the
                // FieldVisibilities).

                addFieldsForType(type, fieldList, fieldNames);

                // If specified, add all of the inerited fields (of the FieldVisibilities)

                if (includeInheritedMethods()
                        && !type.getFullyQualifiedName().equals("java.lang.Object")) {

                    // Get the fields from the super class.

                    String superclassName = type.getSuperclassName();
                    // A null superclass name is mapped to java.lang.Object, so Object's members
                    // are still reached. The walk stops at Object itself.
                    if (superclassName == null)
                        superclassName = "java.lang.Object";

                    // A supertype that cannot be resolved is skipped, and the walk continues with
                    // the interfaces.
                    IType superclass = resolveType(superclassName, type);
                    if (superclass != null) {
                        getFields(superclass, fieldList, fieldNames);
                    }

                    // Get the fields from the super interfaces.

                    String[] interfaceNames = type.getSuperInterfaceNames();
                    // Superinterfaces are visited after the whole superclass chain, so on a name
                    // clash the member found through the class wins.
                    for (int i = 0; i < interfaceNames.length; i++) {
                        IType implementedInterface = resolveType(interfaceNames[i], type);
                        if (implementedInterface != null) {
                            getFields(implementedInterface, fieldList, fieldNames);
                        }
                    }
                } //if
            } catch (JavaModelException e) {
            };
        }

        /** Get the fields for the specified type */
        protected void addFieldsForType(IType type, ArrayList fieldList, HashSet fieldNames) {
            // A JavaModelException ends the listing for this type only. Whatever was collected
            // before it is kept.
            try {
                boolean isInterface = type.isInterface();

                IField[] fields = type.getFields();
                for (int i = 0; i < fields.length; i++) {
                    IField field = fields[i];
                    if (includedVisibility(field.getFlags(), isInterface)) {
                        String fieldName = field.getElementName();
                        // The first field seen with a name wins, and later ones with that name are
                        // skipped.
                        if (!fieldNames.contains(fieldName)) {
                            fieldList.add(field);
                            fieldNames.add(fieldName);
                        } // if
                    } // if
                }
            } catch (JavaModelException e) {
            };
        }

        /** Create the list of IMethods for all of the methods that are to be displayed. */
        protected Object[] getMethods(IType type) {
            ArrayList methodList = new ArrayList();
            // Keys come from getSignature, which resolves parameter names. An override therefore
            // hides the superclass method it matches, even when the parameter types are written
            // differently.
            HashSet signatures = new HashSet(); // signatures already added
            getMethods(type, methodList, signatures);
            return (IMethod[]) methodList.toArray(new IMethod[methodList.size()]);
        }

        /** Get the methods for the specified type */
        protected void getMethods(IType type, ArrayList methodList, HashSet signatures) {
            try {
                // Add all of the methods of the current class (that are of the
                // MethodVisibilities).

                addMethodsForType(type, methodList, signatures);

                // If specified, add all of the inerited methods (of the MethodVisibilities)

                if (includeInheritedMethods()
                        && !type.getFullyQualifiedName().equals("java.lang.Object")) {

                    // Get the methods from the super class.

                    String superclassName = type.getSuperclassName();
                    if (superclassName == null)
                        superclassName = "java.lang.Object";

                    IType superclass = resolveType(superclassName, type);
                    if (superclass != null) {
                        getMethods(superclass, methodList, signatures);
                    }

                    // Get the methods from the super interfaces.

                    String[] interfaceNames = type.getSuperInterfaceNames();
                    for (int i = 0; i < interfaceNames.length; i++) {
                        IType implementedInterface = resolveType(interfaceNames[i], type);
                        if (implementedInterface != null) {
                            getMethods(implementedInterface, methodList, signatures);
                        }
                    }
                } // if
            } catch (JavaModelException e) {
            };
        }

        /** Get the methods for the specified Type */
        protected void addMethodsForType(IType type, ArrayList methodList, HashSet signatures) {
            try {
                boolean isInterface = type.isInterface();

                IMethod[] methods = type.getMethods();
                for (int i = 0; i < methods.length; i++) {
                    IMethod method = methods[i];
                    // Constructors are never listed among the methods.
                    if (!method.isConstructor()) {
                        if (includedVisibility(method.getFlags(), isInterface)) {
                            String signature = getSignature(method);
                            if (!signatures.contains(signature)) {
                                methodList.add(method);
                                signatures.add(signature);
                            } // if
                        } // if
                    } // if
                }
            } catch (JavaModelException e) {
            };
        }

        /** Return true if the specified visibility is specified to be included */
        protected boolean includedVisibility(int flags, boolean isInterface) {
            // Members of an interface count as public whatever their flags say, since they are
            // implicitly public.
            if (Flags.isPublic(flags) || isInterface)
                return includesVisibility(PUBLIC_VISIBILITY);
            else if (Flags.isProtected(flags))
                return includesVisibility(PROTECTED_VISIBILITY);
            else if (Flags.isPrivate(flags))
                return includesVisibility(PRIVATE_VISIBILITY);
            else // package visible
                return includesVisibility(PACKAGE_VISIBILITY);
        }

        /** Generate a string that can be used to determine if the methods are consistent */
        protected String getSignature(IMethod method) {
            IType type = method.getDeclaringType();
            String[] parameterTypes = method.getParameterTypes();
            StringBuffer buffer = new StringBuffer();
            buffer.append(method.getElementName());
            buffer.append("(");
            for (int i = 0; i < parameterTypes.length; i++) {
                if (i > 0)
                    buffer.append(",");
                // getElementType removes array dimensions, so each parameter is written by its
                // base type, followed by its array dimensions.
                String elementType = Signature.getElementType(parameterTypes[i]);
                // 'L' starts a resolved reference signature and 'Q' an unresolved one. The text
                // between that letter and the trailing ';' is resolved to a qualified name, so
                // "QBar;" and a resolved form of the same type give the same key.
                if ((elementType.charAt(0) == 'L') || (elementType.charAt(0) == 'Q')) {
                    // This needs to be a full type name -- ugh!
                    String typeName = elementType.substring(1, elementType.length() - 1);
                    typeName = typeName.replace('/', '.');
                    IType parameterType = resolveType(typeName, type);
                    // When the name cannot be resolved, the raw signature text is used instead.
                    if (parameterType == null)
                        buffer.append(parameterTypes[i]);
                    else
                        buffer.append(parameterType.getFullyQualifiedName());
                } else { // it is a primitive type
                    // Primitive signatures are written by name, for example "I" becomes "int".
                    buffer.append(Signature.toString(elementType));
                } // if
                for (int d = Signature.getArrayCount(parameterTypes[i]); d > 0; d--)
                    buffer.append("[]");
            } // for
            buffer.append(")");
            return buffer.toString();
        }

    } // class MemberContentProvider

    /**
     * The comparator class for sorting the viewer.
     */
    static public class MemberViewerSorter extends ViewerSorter {
        final MemberSubsetVariableEditor editor;

        /** The constructor for the MemberViewerSorter */
        public MemberViewerSorter(MemberSubsetVariableEditor editor) {
            this.editor = editor;
        }

        /** Compare the two elements */
        public int compare(Viewer viewer, Object e1, Object e2) {
            // The viewer's label provider must be an ITableLabelProvider. Only the first column's
            // text is used as the sort key.
            ITableLabelProvider labelProvider = ((ITableLabelProvider) ((ContentViewer) viewer)
                    .getLabelProvider());
            String label1 = labelProvider.getColumnText(e1, 0);
            String label2 = labelProvider.getColumnText(e2, 0);
            // collator comes from ViewerSorter, so the order follows locale rules rather than
            // plain character codes.
            return collator.compare(label1, label2);
        } // method
    } // class
} // class

package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock;
import com.lanrivia.assist.eclipse.pattern.script.ListType;
import com.lanrivia.assist.eclipse.pattern.script.Type;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.assist.eclipse.pattern.util.SubtypeHierarchyScope;
import com.lanrivia.assist.eclipse.pattern.util.ValidationResult;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * VariableEditor for collecting a list of types with a common hierarchy that
 * have a common base class or interface.
 */
 
public class HierarchicalTypeListVariableEditor extends AbstractVariableEditor
{
    /**
     * Shown as the tree's tooltip; may be null.
     */
    protected String tooltip;
    protected Type variableType;
    protected String rootTypeName;
    protected String addButtonLabel;
    protected String addTooltip;
    protected String removeButtonLabel;
    protected String removeTooltip;
    /**
     * SWT.VERTICAL stacks the label, tree and buttons; any other value places them side by side.
     * It also drives preferedColumnCount.
     */
    protected int orientation = SWT.VERTICAL;
    protected boolean emptyAllowed = false;
    /**
     * Defaults to one shared empty array. getInitialValue returns this same array, not a copy.
     */
    protected String[] initialValueStrings = DEFAULT_INITIAL_VALUE_STRINGS;
    protected SelectionAccessor accessor;
 
    // working data
    protected Label labelField;
    protected Tree hierarchyTree;
    protected TreeViewer hierarchyViewer;
    protected Button addHierarchyButton;
    protected Button removeButton;
    /**
     * IType roots shown at the top level of the tree. The add button appends to it, the remove
     * button deletes from it, and restoreFromMetadata appends to it. The content provider reads it
     * directly, so the viewer must be refreshed after a change.
     */
    protected ArrayList rootTypes = new ArrayList();

    /**
     * Constants
     */
 
    protected static final String ROOT_TYPES_SUFFIX = ".rootTypes";
    protected static final String DEFAULT_ADD_BUTTON_LABEL = "Add Hierarchy...";
    protected static final String DEFAULT_REMOVE_BUTTON_LABEL = "Remove";
    protected static final String[] DEFAULT_INITIAL_VALUE_STRINGS = new String[0];

    /**
     * Constructs a <code>HierarchicalTypeListVariableEditor</code>.
     */
 
    public HierarchicalTypeListVariableEditor()
    {
    } // end HierarchicalTypeListVariableEditor

    /**
     * Returns the tooltip.
     */
 
    public String getTooltip()
    {
        return tooltip;
    } // end getTooltip

    /**
     * Sets the tooltip.
     * @param text new tooltip
     */
 
    public void setTooltip(String text)
    {
        this.tooltip = text;
    } // end setTooltip
 
    /**
     * Returns the type of objects in the list.
     */
 
    public Type getVariableType()
    {
        return variableType;
    } // end getVariableType
 
    /**
     * Sets the type of objects in the list
     * @param type new variable type
     */
 
    public void setVariableType(Type type)
    {
        this.variableType = type;
    } // end setVariableType
 
    /**
     * Returns the root type for the hierarchy. This is the absolute root
     * type that is common to every item in the hierarchy being edited.
     */
 
    public String getRootTypeName()
    {
        return rootTypeName;
    } // end getRootTypeName
 
    /**
     * Sets the root type name for the hierarchy.
     * @param typeName new root type name
     */
 
    public void setRootTypeName(String typeName)
    {
        this.rootTypeName = typeName;
    } // end setRootTypeName
 
    /**
     * Returns the add button label.
     */
 
    public String getAddButtonLabel()
    {
        if (addButtonLabel == null) {
            return DEFAULT_ADD_BUTTON_LABEL;
        }
 
        return addButtonLabel;
    } // end getAddButtonLabel
 
    /**
     * Sets the add button label.
     * @param label new add button label
     */
 
    public void setAddButtonLabel(String label)
    {
        this.addButtonLabel = label;
    } // end setAddButtonLabel
 
    /**
     * Returns the tooltip for the add button.
     */ 
    public String getAddTooltip()
    {
        return addTooltip;
    } // end getAddTooltip
 
    /**
     * Sets the tooltip for the add button.
     * @param text new add button tooltip
     */
 
    public void setAddTooltip(String text)
    {
        this.addTooltip = text;
    } // end setAddTooltip
 
    /**
     * Returns the remove button label.
     */
 
    public String getRemoveButtonLabel()
    {
        if (removeButtonLabel == null) {
            return DEFAULT_REMOVE_BUTTON_LABEL;
        }
 
        return removeButtonLabel;
    } // end getRemoveButtonLabel
 
    /**
     * Sets the remove button label.
     * @param label new remove button label
     */
 
    public void setRemoveButtonLabel(String label)
    {
        this.removeButtonLabel = label;
    } // end setRemoveButtonLabel
 
    /**
     * Returns the tooltip for the remove button.
     */
 
    public String getRemoveTooltip()
    {
        return removeTooltip;
    } // end getRemoveTooltip
 
    /**
     * Sets the tooltip for the remove button.
     * @param text new tooltip
     */
 
    public void setRemoveTooltip(String text)
    {
        this.removeTooltip = text;
    } // end setRemoveTooltip
 
    /**
     * Returns the orientation.
     */
 
    public int getOrientation()
    {
        return orientation;
    } // end getOrientation
 
    /**
     * Sets the orientation.
     * @param orientation new SWT.HORIZONTAL or SWT.VERTICAL
     */
 
    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
    } // end setOrientation
 
    /**
     * Returns <code>true</code> if the list can be empty.
     */
 
    public boolean getEmptyAllowed()
    {
        return emptyAllowed;
    } // end getEmptyAllowed
 
    /**
     * Sets whether the list can be empty.
     * @param allowed true to allow an empty list
     */ 
    public void setEmptyAllowed(boolean allowed)
    {
        this.emptyAllowed = allowed;
    } // end setEmptyAllowed
 
    /**
     * Returns the names of the classes that are selected in the hierarchy.
     */
 
    public String[] getInitialValueStrings()
    {
        return initialValueStrings;
    } // end getInitialValueStrings
 
    /**
     * Sets the names of the classes that are selected in the hierarchy.
     * @param stringList names of the selected types
     */ 
    public void setInitialValueStrings(String[] stringList)
    {
        initialValueStrings = stringList;
    }
 
    /**
     * Returns the accessor used for selecting things in the UI.
     */
 
    public SelectionAccessor getAccessor()
    {
        return accessor;
    } // end getAccessor
 
    /**
     * Sets the accessor used for selecting things in the UI.
     * @param accessor accessor to use for selecting things
     */
    public void setAccessor(SelectionAccessor accessor)
    {
        this.accessor = accessor;
    } // end setAccessor
 
    /**
     * Returns the initial value.
     */
 
    public String[] getInitialValue()
    {
        return initialValueStrings;
    } // end getInitialValue

    /**
     * Returns the types that are currently selected.
     */
 
    public IType[] getSelectedTypes()
    {
        ArrayList selectedTypes = new ArrayList();
        // These are the highlighted rows, not the checked ones; getValues reports checked rows.
        // hierarchyTree must exist, since there is no null check here.
        TreeItem[] selection = hierarchyTree.getSelection();

        for (int i = 0; i < selection.length; i++) {
            Object selectedData = selection[i].getData();
            // Rows whose data is not an IType are skipped.
            if (selectedData instanceof IType) {
                selectedTypes.add((IType)selectedData);
            }
        }
 
            // convert list to IType array and return
 
            IType[] selectedTypesArray = new IType[selectedTypes.size()];
            selectedTypesArray = (IType[])selectedTypes.toArray(selectedTypesArray);
            return selectedTypesArray;
    } // end getSelectedTypes
 
    /**
     * Returns the current value.
     */
 
    public IType[] getValues()
    {
        ArrayList selectedTypes = new ArrayList();

        // Before createControls or after releaseControls there is no tree, and the result is an
        // empty array.
        if (hierarchyTree != null) {
            TreeItem[] items = hierarchyTree.getItems();
            for (int i = 0; i < items.length; i++) {
                // Depth-first, so a checked parent comes before its checked descendants. Only rows
                // the viewer has created are visited.
                addCheckedItemsTo(items[i], selectedTypes);
            }
        }
 
            // convert list to IType array and return
 
            IType[] selectedTypesArray = new IType[selectedTypes.size()];
            selectedTypesArray = (IType[])selectedTypes.toArray(selectedTypesArray);
            return selectedTypesArray;
    } // end getValues
 
    /**
     * Returns the current value.
     */
 
    public TypedValue getTypedValue()
    {
        // convert list to TypedValue array
 
        IType[] selectedTypes = getValues();
        // With nothing checked this yields an empty list value, not null.
        int typeCount = selectedTypes.length;
        TypedValue[] elements = new TypedValue[typeCount];

        for (int i = 0; i < typeCount; i++) {
            // Every element is tagged with variableType, whatever kind of type was checked.
            elements[i] = new TypedValue(variableType, selectedTypes[i]);
        }
 
            // convert array to a TypedValue and return
 
            ListType listType = new ListType(variableType);
            return new TypedValue(listType, elements);
    } // end getTypedValue
 
    /**
     * Stores customizations to the metadata block.
     */
 
    public void saveToMetadata(MetadataBlock metadata)
    {
        StringBuffer buffer = new StringBuffer();
 
            // store array of root types
 
            for (int i=0; i < rootTypes.size(); i++) {
                if (i > 0) {
                    buffer.append(",");
                }
                // Root names are joined with commas and no spaces, for example
                // "java.util.List,java.util.Map". An empty root list stores "" rather than leaving
                // the key absent.
                buffer.append(((IType)rootTypes.get(i)).getFullyQualifiedName());
            }
            metadata.put(getVariableName()+ROOT_TYPES_SUFFIX, buffer.toString());
 
            // store selected types
 
            IType[] selectedTypes = getValues();
            buffer = new StringBuffer();
            for (int i=0; i < selectedTypes.length; i++) {
                if (i > 0) {
                    buffer.append(",");
                }
                buffer.append(selectedTypes[i].getFullyQualifiedName());
            }
            // The checked types are stored under the bare variable name, using the same comma
            // format.
            metadata.put(getVariableName(), buffer.toString());
    } // end saveToMetadata
 
    /**
     * Restores customizations from the metadata block.
     */
 
    public void restoreFromMetadata(MetadataBlock metadata)
    {
            IType objectType;
            try {
                // accessor and its project must be non-null. If java.lang.Object cannot be found
                // or the lookup throws, nothing is restored.
                objectType = accessor.getProject().findType("java.lang.Object");
            }
            catch (JavaModelException exception) {
                objectType = null;
            }
            if (objectType == null) {
                return;
            }
 
            // restore array of root types
 
            String value = metadata.get(getVariableName()+ROOT_TYPES_SUFFIX);
            // Without a root key, the selection is not restored either.
            if (value == null) {
                return;
            }
        String[] typeNames = StringUtilities.splitString(value, ",", true);
        for (int i=0; i < typeNames.length; i++) {
            IType type = resolveType(typeNames[i], objectType);
            if (type != null) {
                // Names that do not resolve are dropped silently. The resolved roots are appended
                // to any roots already present.
                rootTypes.add(type);
            }
        }
 
            // restore selected types
 
            value = metadata.get(getVariableName());
            if (value == null) {
                return;
            }
        ArrayList selectedTypes = new ArrayList();
        typeNames = StringUtilities.splitString(value, ",", true);
        for (int i=0; i < typeNames.length; i++) {
            IType type = resolveType(typeNames[i], objectType);
            if (type != null) {
                selectedTypes.add(type);
            }
        }
 
        // hierarchyTree must exist here. selectItemsIn also clears the check on every row that is
        // not in the list.
        hierarchyViewer.refresh();
        TreeItem[] items = hierarchyTree.getItems();
        for (int i = 0; i < items.length; i++) {
            selectItemsIn(items[i], selectedTypes);
        }
    } // end restoreFromMetadata
 
    /**
     * Enables or disables the editor.
     */
 
    public void setEnabled(boolean enabled)
    {
            // The editor is enabled only if both the caller and shouldBeEnabled agree. All
            // controls except labelField must already exist.
            boolean beEnabled = enabled && shouldBeEnabled();

            if (labelField != null) {
                labelField.setEnabled(beEnabled);
            }
            hierarchyTree.setEnabled(beEnabled);
            addHierarchyButton.setEnabled(beEnabled);
            if (beEnabled) {
                // When enabled, Remove still depends on whether a root row is highlighted.
                updateRemoveButton();
            } else {
                removeButton.setEnabled(beEnabled);
            }
    } // end setEnabled
 
    /**
     * Sets the focus in this editor.
     */ 
    public void setFocus()
    {
            if (hierarchyTree != null) {
                hierarchyTree.setFocus();
            }
    } // end setFocus
 
    /**
     * Validates the values that have been entered.
     */
 
    public ValidationResult validate()
    {
            // The read-only check runs on every checked type; an empty list is an error only when
            // it is not allowed.
            if (hierarchyTree != null) {
                boolean hasValue = false;
                TreeItem[] items = hierarchyTree.getItems();
                for (int i = 0; i < items.length; i++) {
                    // The first invalid subtree wins. A null result means that subtree has nothing
                    // checked.
                    ValidationResult result = validate(items[i]);
                    if (result != null) {
                        if (!result.isValid()) {
                            return result;
                        }
                        hasValue = true;
                    }
                }
                if (!hasValue && !emptyAllowed) {
                    return ValidationResult.error(getMissingValueMessage());
                }
            }
            return ValidationResult.valid();
    } // end validate
 
    /**
     * Returns the number of columns used by this editor.
     */
 
    public int preferedColumnCount()
    {
            // Matches the three-column grid built in createControls.
            if (orientation == SWT.VERTICAL) {
                return 1;
            }
 
            return 3;
    } // end preferedColumnCount
 
    /**
     * Creates and initializes the controls used for this editor.
     */
 
    public void createControls(Composite parent, int style)
    {
            setShell(parent.getShell());
            String labelText = getLabel();
 
            // create top level composite
 
            Composite editor = new Composite(parent, SWT.NONE);
            GridLayout editorLayout = new GridLayout();
            editorLayout.numColumns = 3;
            editorLayout.marginHeight = 0;
            editorLayout.marginWidth = 0;
            editor.setLayout(editorLayout);
 
            GridData data;
            // Style 1 lets the editor fill both ways. Any other style spans the parent's three
            // columns instead.
            if (style == SINGLE_COLUMN_LAYOUT) {
                data = new GridData(GridData.FILL_BOTH);
            } else {
                data = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
                data.horizontalSpan = 3;
            }
            editor.setLayoutData(data);
 
            // create label control
 
            if (labelText != null || orientation == SWT.HORIZONTAL) {
                labelField = new Label(editor, SWT.NONE);
                if (labelText != null) {
                    labelField.setText(labelText);
                }
                data = new GridData();
                if (orientation == SWT.VERTICAL) {
                    data.horizontalSpan = 3;
                } else {
                    // Spans both button rows, leaving the third column for Add above Remove.
                    data.verticalSpan = 2;
                }
                labelField.setLayoutData(data);
            }
 
            // create hierarchy tree
 
            hierarchyTree = new Tree(editor, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK);
            hierarchyTree.setToolTipText(getTooltip());
            data = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
            if (orientation == SWT.VERTICAL) {
                data.horizontalSpan = 3;
            } else {
                data.verticalSpan = 2;
            }
            hierarchyTree.setLayoutData(data);
            hierarchyTree.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    // Toggling a checkbox changes the value; other selection changes do not.
                    if (event.detail == SWT.CHECK) {
                        fireEditedEvent();
                    } else {
                        updateRemoveButton();
                    }
                }
            });
 
            hierarchyViewer = new TreeViewer(hierarchyTree);
            // Hash lookup lets the viewer map each IType to its row quickly.
            hierarchyViewer.setUseHashlookup(true);
            hierarchyViewer.addFilter(new ViewerFilter() {
                public boolean select(Viewer viewer, Object parentElement, Object element) {
                    return true;    // allow everything through
                }
            });
            hierarchyViewer.setLabelProvider(new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT));
            hierarchyViewer.setContentProvider(new HierarchyContentProvider());
            // The content provider ignores this input and reads rootTypes directly.
            hierarchyViewer.setInput(this);
 
            // add a return area to get the next button to move to the next line
 
            if (orientation == SWT.VERTICAL) {
                // In vertical layout this empty cell fills the first column, so Add and Remove sit
                // in columns two and three.
                Label filler = new Label(editor, SWT.NONE);
                filler.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            }
 
            // create add button
 
            addHierarchyButton = new Button(editor, SWT.PUSH);
            addHierarchyButton.setText(getAddButtonLabel());
            addHierarchyButton.setToolTipText(getAddTooltip());
            addHierarchyButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            addHierarchyButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    SelectionDialog dialog = null;
                    Shell shell = getShell();
                    int searchType = IJavaElementSearchConstants.CONSIDER_CLASSES_AND_INTERFACES;
                    // The constants are compared by identity. Any other variableType searches both
                    // classes and interfaces.
                    if (variableType == TypeManager.CLASS_TYPE) {
                        searchType = IJavaElementSearchConstants.CONSIDER_CLASSES;
                    } else if (variableType == TypeManager.INTERFACE_TYPE) {
                        searchType = IJavaElementSearchConstants.CONSIDER_INTERFACES;
                    }
                    try {
                        IType rootType = getRootType();
                        IJavaSearchScope searchScope;
                        // With no root type set, or one that cannot be found, any type in the
                        // workspace can be chosen. Otherwise the choice is limited to subtypes of
                        // the root.
                        if (rootType == null) {
                            searchScope = SearchEngine.createWorkspaceScope();
                        } else {
                            searchScope = new SubtypeHierarchyScope(rootType);
                        }
                        // The final false asks for single selection.
                        dialog = JavaUI.createTypeDialog(
                                shell,
                                new ProgressMonitorDialog(shell),
                                searchScope,
                                searchType,
                                false);
 
                        // initialize the dialog
 
                        dialog.setTitle("Select a type");
                        dialog.setMessage("Choose the root of the hierarchy to be added:");
                        if (dialog.open() == Window.CANCEL) {
                            return;
                        }
                        Object[] types = dialog.getResult();
                        // The chosen types are appended without checking for duplicates. No edited
                        // event fires, because no checkbox changed.
                        if (types != null && types.length > 0) {
                            for (int i = 0; i < types.length; i++) {
                                rootTypes.add(types[i]);
                            }
                            hierarchyViewer.refresh();
                        }
                    } catch (JavaModelException exception) {
                        // On a search failure the dialog is never shown, and the error is only
                        // logged.
                        Logger.log(exception);
                    }
                } // end widgetSelected
            });
 
            // create remove button
 
            removeButton = new Button(editor, SWT.PUSH);
            removeButton.setText(getRemoveButtonLabel());
            removeButton.setToolTipText(getRemoveTooltip());
            removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            removeButton.setEnabled(false);
            removeButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    // The highlight is gone after the refresh, so the button is disabled up front
                    // instead of being re-evaluated.
                    removeButton.setEnabled(false);
                    IType[] selectedTypes = getSelectedTypes();
                    for (int i = 0; i < selectedTypes.length; i++) {
                        // Highlighted rows that are not roots are ignored, because
                        // ArrayList.remove simply returns false for them.
                        rootTypes.remove(selectedTypes[i]);
                    }
                    hierarchyViewer.refresh();
                    // Fired because checked rows under a removed root drop out of the value.
                    fireEditedEvent();
                } // end widgetSelected
            });
 
            // Sets the initial enablement once all controls exist, since setEnabled dereferences
            // every one of them.
            setEnabled(shouldBeEnabled());
            update();
    } // end createControls
 
    /**
     * Releases the controls used for this editor.
     */
 
    public void releaseControls()
    {
        super.releaseControls();
 
        // Clearing these fields makes getValues, setFocus and validate treat the editor as having
        // no controls.
        labelField = null;
        hierarchyTree = null;
        hierarchyViewer = null;
        addHierarchyButton = null;
        removeButton = null;
    } // end releaseControls
 
    /**
     * Sets the current value.
     */
 
    protected void setValue(TypedValue typedValue)
    {
            // not supported for this editor
    } // end setValue
 
    /**
     * Returns the root type.
     */
 
    protected IType getRootType()
    {
        // Returns null when no name is set, there is no project, the type is not found, or the
        // lookup throws. accessor itself must be non-null.
        if (rootTypeName != null) {
            IJavaProject project = accessor.getProject();
            if (project != null) {
                try {
                    return project.findType(rootTypeName);
                } catch (JavaModelException exception) {
                }
            }
        }
        return null;
    } // end getRootType
 
    /**
     * Returns true if this is checked or has a checked child.
     */
 
    protected boolean isCheckedOrHasCheckedDescendent(TreeItem item)
    {
            // Stops at the first checked row found.
            if (item.getChecked()) {
                return true;
            }
 
            TreeItem[] children = item.getItems();
            for (int i = 0; i <children.length; i++) {
                if (isCheckedOrHasCheckedDescendent(children[i])) {
                    return true;
                }
            }
            return false;
    } // end isCheckedOrHasCheckedDescendent
 
    /**
     * Validates the subtree underneath the item.
     */
 
    protected ValidationResult validate(TreeItem item)
    {
            // A checked row is judged on its own type; its descendants are not inspected. Checked
            // rows must hold an IType.
            if (item.getChecked()) {
                IType type = (IType)item.getData();
                // Binary types, such as those from a jar, and read-only types cannot be edited, so
                // they fail validation.
                if (type.isBinary() || type.isReadOnly()) {
                    return ValidationResult.error(
                            "The type \"" + type.getElementName() + "\" is not valid because it is read-only.");
                }
                return ValidationResult.valid();
            }
 
            boolean hasValue = false;
            TreeItem[] children = item.getItems();
            for (int i = 0; i < children.length; i++) {
                ValidationResult result = validate(children[i]);
                if (result != null) {
                    if (!result.isValid()) {
                        return result;
                    }
                    hasValue = true;
                }
            }
 
            if (hasValue) {
                return ValidationResult.valid();
            }
 
            // Null, not valid, tells the caller that nothing in this subtree was checked.
            return null;
    } // end validate
 
    /**
     * Adds the data associated with all checked items in the subtree of
     * the hierarchy to the list.
     */
 
    protected void addCheckedItemsTo(TreeItem item, ArrayList dataList)
    {
            if (item.getChecked()) {
                // A checked parent and a checked child are both added, parent first.
                dataList.add(item.getData());
            }
 
            TreeItem[] children = item.getItems();
            for (int i = 0; i < children.length; i++) {
                addCheckedItemsTo(children[i], dataList);
            }
    } // end addCheckedItemsTo
 
    /**
     * Selects the items in the tree that appear in the list.
     */
 
    protected void selectItemsIn(TreeItem item, ArrayList itemsToSelect)
    {
            // Membership uses equals, so equal IType handles match even if they are different
            // instances.
            item.setChecked(itemsToSelect.contains(item.getData()));
            TreeItem[] children = item.getItems();
            for (int i = 0; i < children.length; i++) {
                selectItemsIn(children[i], itemsToSelect);
            }
    } // end selectItemsIn
 
    /**
     * Updates the remove button state.
     */
 
    protected void updateRemoveButton()
    {
        IType[] selectedTypes = getSelectedTypes();
        for (int i = 0; i < selectedTypes.length; i++) {
            // Remove only deletes roots, so it is enabled only when a highlighted row is a root.
            if (rootTypes.indexOf(selectedTypes[i]) >= 0) {
                removeButton.setEnabled(true);
                return;
            }
        }
        removeButton.setEnabled(false);
    } // end updateRemoveButton
 
    /**
     * ContentProvider for the hierarchy viewer. The root is a fixed set of types,
     * one or more (rootTypes). The children are the children of the selected item.
     * The parent is the super class.
     */
 
    public class HierarchyContentProvider implements ITreeContentProvider
    {
        /**
         * The caches are keyed by IType and kept for the life of the provider. A subtype gets its
         * parent's hierarchy, so a subtree needs only one hierarchy computation.
         */
        protected HashMap hierarchyMap = new HashMap();
        protected HashMap parentMap = new HashMap();
        protected HashMap childrenMap = new HashMap();
        protected final IType[] EMPTY_CHILDREN = new IType[0];

        /**
         * Returns the elements that are displayed in the viewer.
         */
 
        public Object[] getElements(Object inputElement)
        {
            IType[] rootTypesArray = (IType[])rootTypes.toArray(new IType[rootTypes.size()]);
            // Sorted by simple name, ignoring case, so "list" sorts before "Map" regardless of
            // package.
            Arrays.sort(rootTypesArray, new Comparator() {
                public int compare(Object firstResource, Object secondResource) {
                    String firstName = ((IType)firstResource).getElementName();
                    String secondName = ((IType)secondResource).getElementName();
                    return firstName.compareToIgnoreCase(secondName);
                     
                }
             } );
            return rootTypesArray;
        } // end getElements
 
        /**
         * Returns the children of the parent element.
         */
 
        public Object[] getChildren(Object parent)
        {
            if (parent instanceof IType) {
                try {
                    IType type = (IType)parent;
                    // A cached array is reused even when it is empty.
                    Object[] children = (Object[])childrenMap.get(type);
                    if (children == null) {
                        ITypeHierarchy hierarchy = getHierarchy(type);
                        children = hierarchy.getSubtypes(type);
                        childrenMap.put(type, children);
                        for (int i=0; i < children.length; i++) {
                            // Each child records the tree parent that produced it. getParent then
                            // returns that parent rather than recomputing it.
                            hierarchyMap.put(children[i], hierarchy);
                            parentMap.put(children[i], type);
                        }
                        return children;
                    }
                    return children;
                } catch (JavaModelException exception) {
                }
            }
            // Non-types and types whose hierarchy cannot be computed show as leaves.
            return EMPTY_CHILDREN;
        } // end getChildren
 
        /**
         * Returns the parent of the element.
         */
 
        public Object getParent(Object element)
        {
            if (element instanceof IType) {
                try {
                    IType type = (IType)element;
                    Object parent = parentMap.get(type);
                    if (parent == null) {
                        ITypeHierarchy hierarchy = getHierarchy(type);
                        // Used only for a type that was never listed as a child. A null superclass
                        // is stored, but it reads back as a miss and is recomputed.
                        parent = hierarchy.getSuperclass(type);
                        parentMap.put(type, parent);
                    }
                    return parent;
                } catch (JavaModelException exception) {
                }
            }
            return null;
        } // end getParent
 
        /**
         * Returns true if there are children.
         */ 
        public boolean hasChildren(Object element)
        {
            // This computes and caches the children, so the first call for each row can build a
            // type hierarchy.
            if (getChildren(element).length > 0) {
                return true;
            }
            return false;
        } // end hasChildren
 
        /**
         * Disposes of any resources used by the provider.
         */ 
        public void dispose()
        {
        } // end dispose
 
        /**
         * Updates the provider when the input is changed.
         */
 
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        } // end inputChanged

        /**
         * Returns the type hierarchy for the type.
         */
 
        protected ITypeHierarchy getHierarchy(IType type) throws JavaModelException
        {
            ITypeHierarchy hierarchy = (ITypeHierarchy)hierarchyMap.get(type);
            if (hierarchy == null) {
                // A null monitor means the computation runs without progress reporting or
                // cancellation. The result is cached under this type.
                hierarchy = type.newTypeHierarchy(null);
                hierarchyMap.put(type, hierarchy);
            }
            return hierarchy;
        } // end getHierarchy
    } // end HierarchyContentProvider
}

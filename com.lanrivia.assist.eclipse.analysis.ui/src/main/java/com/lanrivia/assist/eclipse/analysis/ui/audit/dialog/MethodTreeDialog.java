/*
 * Lets the user edit the groups of method signatures stored on an audit rule, shown in a tree with
 * a check box on each row. The constructor reads the groups from the rule. The content and label
 * providers show groups as parent rows and their method descriptors as child rows, and each check
 * box mirrors a selected flag. Each button handler changes the groups array or a group's contents
 * and then calls refreshTreeView to rebuild the rows and re-derive the parent check boxes.
 * InputDialogs with the two validators check typed names and signatures, and okPressed passes the
 * groups array back to the rule.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.dialog;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptorCollection;
import com.lanrivia.assist.eclipse.analysis.audit.util.TaintedInputSourceMethodsUtilities;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Widgets are built only in createDialogArea, so the tree, viewer and button fields stay null
 * until the dialog is opened, and the listeners assume they are set.
 */
public class MethodTreeDialog extends Dialog {
    private TreeViewer treeViewer;
    /**
     * The SWT tree behind treeViewer, read by the listeners and by getSelectedItem, which copes
     * with it being null.
     */
    Tree tree;

    protected Button addGroupButton;
    protected Button renameGroupButton;
    protected Button removeGroupButton;
    protected Button addMethodButton;
    protected Button removeMethodButton;
    protected Button renameMethodButton;
    protected Button defaultButton;

    protected AuditRule auditRule;
    /**
     * A button handler replaces this array with a new one when a group is added or removed or
     * defaults are restored, so refreshTreeView passes it to the viewer again instead of relying
     * on the earlier input.
     */
    protected MethodDescriptorCollection[] groups;
    /**
     * Read by SignatureValidator; when true, every signature must end with a parenthesised
     * parameter list.
     */
    private final boolean requiresParameters;

    public MethodTreeDialog(final Shell parentShell, final AuditRule auditRule) {
        // The two-argument form requires a parameter list in signatures.
        this(parentShell, auditRule, true);
    }

    public MethodTreeDialog(final Shell parentShell, final AuditRule auditRule,
        final boolean requiresParameters) {
        super(parentShell);
        // Adds SWT.RESIZE to the inherited style so the user can resize the shell; getInitialSize
        // gives the starting size.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.auditRule = auditRule;
        this.groups = TaintedInputSourceMethodsUtilities.getMDC(auditRule);
        this.requiresParameters = requiresParameters;
    }

    /**
     * Tri-state rule for a group row: an empty group or one with no selected methods is unchecked,
     * a fully selected group is checked, and a partly selected group is checked and grayed, which
     * SWT draws as a partial mark. The cast assumes the item holds a group, so this is called only
     * for top-level rows.
     */
    private void setParentCheckBox(final TreeItem parentItem) {
        final MethodDescriptorCollection group
            = (MethodDescriptorCollection) parentItem.getData();
        if (group.isEmpty()) {
            parentItem.setGrayed(false);
            parentItem.setChecked(false);
        } else if (group.areAllMethodsSelected()) {
            parentItem.setGrayed(false);
            parentItem.setChecked(true);
        } else if (group.areNoMethodsSelected()) {
            parentItem.setGrayed(false);
            parentItem.setChecked(false);
        } else {
            parentItem.setChecked(true);
            parentItem.setGrayed(true);
        }
    }

    private void setChildCheckBox(final TreeItem childItem) {
        final MethodDescriptor method = (MethodDescriptor) childItem.getData();
        // Items whose data is null are left untouched, so a child row the viewer has not yet bound
        // to a descriptor is skipped.
        if (method != null) {
            childItem.setChecked(method.isSelected());
        }
    }

    protected Control createDialogArea(final Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        container.setLayout(gridLayout);
        // SWT.CHECK puts a box on every row, and SWT.SINGLE allows at most one selected row, which
        // getSelectedItem relies on.
        treeViewer = new TreeViewer(container, SWT.BORDER | SWT.SINGLE | SWT.CHECK);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        tree = treeViewer.getTree();
        tree.setLayoutData(gridData);
        treeViewer.setLabelProvider(new MethodSignatureWrapperGroupLabelProvider(this));
        treeViewer.setContentProvider(new MethodSignatureWrapperGroupContentProvider(this));
        treeViewer.setInput(groups);
        // An empty ViewerSorter orders elements by their label text, so groups and methods appear
        // alphabetically rather than in array or set order.
        treeViewer.setSorter(new ViewerSorter() {
        });

        // setInput has already created the top-level items, so their check boxes can be set now;
        // child items appear only on expansion and are handled by the tree listener below.
        final TreeItem[] parentItem = tree.getItems();
        for (int i = 0; i < parentItem.length; i++) {
            setParentCheckBox(parentItem[i]);
        }

        // When a parent node is expanded, ensure that each child's check box is accurate
        tree.addTreeListener(new TreeListener() {
            public void treeExpanded(final TreeEvent event) {
                final TreeItem treeItem = (TreeItem) event.item;
                if (treeItem.isDisposed()) { return; }
                final TreeItem[] children = treeItem.getItems();
                for (int i = 0; i < children.length; i++) {
                    setChildCheckBox(children[i]);
                }
            }

            public void treeCollapsed(final TreeEvent event) {
                // Do nothing
            }
        });

        // Add a selection listener for the tree
        tree.addSelectionListener(new SelectionListener() {

            public void widgetSelected(final SelectionEvent event) {
                // SWT.CHECK in detail means the click toggled a box; any other selection event is
                // a plain row selection, handled in the else branch.
                if (event.detail == SWT.CHECK) {
                    // If a check box is selected, set it
                    final TreeItem treeItem = (TreeItem) event.item;
                    // The checked state read here is the new state after SWT toggled the box.
                    final boolean selected = treeItem.getChecked();
                    if (treeItem.getData() instanceof MethodDescriptorCollection) {
                        // A click on a group clears the partial gray state. An empty group is
                        // forced back to unchecked because it has no methods to select. The new
                        // state is then pushed to every method through setSelected, and the
                        // visible child boxes are redrawn from the model.
                        treeItem.setGrayed(false);
                        final MethodDescriptorCollection group
                            = (MethodDescriptorCollection) treeItem.getData();
                        if (group.isEmpty()) {
                            treeItem.setChecked(false);
                        }
                        group.setSelected(selected);
                        final TreeItem children[] = treeItem.getItems();
                        for (int i = 0; i < children.length; i++) {
                            setChildCheckBox(children[i]);
                        }
                    } else if (treeItem.getData() instanceof MethodDescriptor) {
                        final MethodDescriptor method
                            = (MethodDescriptor) treeItem.getData();
                        method.setSelected(selected);
                        // After one method changes, the parent row is recomputed with the
                        // tri-state rule, for example becoming grayed when one of three methods is
                        // unchecked.
                        setParentCheckBox(treeItem.getParentItem());
                    } else {
                        throw new IllegalStateException("Illegal data type: "
                            + treeItem.getData());
                    }
                } else {
                    final TreeItem treeItem = (TreeItem) event.item;
                    // A group row enables the group buttons and disables Rename Method and Remove
                    // Method. A method row does the reverse. Add Method stays enabled for both
                    // because its handler finds the group through a method's parent.
                    if (treeItem.getData() instanceof MethodDescriptorCollection) {
                        addGroupButton.setEnabled(true);
                        renameGroupButton.setEnabled(true);
                        removeGroupButton.setEnabled(true);
                        addMethodButton.setEnabled(true);
                        renameMethodButton.setEnabled(false);
                        removeMethodButton.setEnabled(false);
                    } else if (treeItem.getData() instanceof MethodDescriptor) {
                        addGroupButton.setEnabled(true);
                        removeGroupButton.setEnabled(false);
                        renameGroupButton.setEnabled(false);
                        addMethodButton.setEnabled(true);
                        renameMethodButton.setEnabled(true);
                        removeMethodButton.setEnabled(true);
                    } else {
                        throw new IllegalStateException("Illegal data type: "
                            + treeItem.getData());
                    }
                }
            }

            public void widgetDefaultSelected(final SelectionEvent event) {
                // Do nothing
            }
        });

        // Add the panel for the buttons
        final Composite composite = new Composite(container, SWT.NONE);
        // The button column neither grabs nor fills horizontal space, so the tree, laid out with
        // FILL_BOTH, takes the extra width.
        gridData = new GridData(SWT.LEFT, SWT.TOP, false, true);
        composite.setLayoutData(gridData);
        composite.setLayout(new GridLayout());
        // This one GridData, with a 115-pixel width hint, is shared by every button below, so they
        // all get the same width.
        gridData = new GridData(SWT.LEFT, SWT.TOP, true, true);
        gridData.widthHint = 115;


        // Add group to the panel
        addGroupButton = new Button(composite, SWT.PUSH);
        addGroupButton.setLayoutData(gridData);
        addGroupButton.setText("Add Group");
        addGroupButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(final SelectionEvent event) {
                // Get a list of groups currently set
                final String[] groupNames = new String[groups.length];
                for (int i = 0; i < groups.length; i++) {
                    groupNames[i] = groups[i].getName();
                }

                final InputDialog dialog = new InputDialog(tree.getShell(),
                    "Add Method Group", "Enter the name of the group to add:",
                    "", new MethodTreeDialog.GroupNameValidator(groupNames));
                if (dialog.open() == Window.OK) {
                    final String newMethod = dialog.getValue();

                    // Resize the current array
                    final MethodDescriptorCollection[] newGroups
                        = new MethodDescriptorCollection[groups.length + 1];
                    // The array grows by one and the new, empty group goes at the end; its box
                    // shows unchecked because setParentCheckBox treats an empty group as
                    // unchecked.
                    System.arraycopy(groups, 0, newGroups, 0, groups.length);
                    newGroups[groups.length] = new MethodDescriptorCollection(newMethod);

                    // Refresh the tree
                    groups = newGroups;
                    refreshTreeView();
                }

            }
        });
        // Add Group needs no selection and starts enabled. The other buttons start disabled and
        // are enabled by the tree's selection listener once a row is chosen.
        addGroupButton.setEnabled(true);

        // Rename Group
        renameGroupButton = new Button(composite, SWT.PUSH);
        renameGroupButton.setLayoutData(gridData);
        renameGroupButton.setText("Rename Group");
        renameGroupButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent event) {
                // Null when no single row is selected, in which case the click does nothing.
                final TreeItem selectedTreeItem = getSelectedItem();
                if (selectedTreeItem == null) { return; }

                // The cast assumes a group row is selected; the selection listener enables this
                // button only for group rows.
                final MethodDescriptorCollection selectedGroup
                    = (MethodDescriptorCollection) selectedTreeItem.getData();

                // Get a list of groups currently set
                final String[] groupNames = new String[groups.length];
                for (int i = 0; i < groups.length; i++) {
                    groupNames[i] = groups[i].getName();
                }

                // The current name is the default text. groupNames also contains that name, so OK
                // is accepted only for a name different from every existing group, the current one
                // included.
                final InputDialog dialog = new InputDialog(tree.getShell(),
                    "Add Method Group", "Enter the name of the group to add:",
                    selectedGroup.getName(),
                    new MethodTreeDialog.GroupNameValidator(groupNames));
                if (dialog.open() == Window.OK) {
                    final String newMethodGroupName = dialog.getValue();
                    // The new name is written straight to the group, not through renameTreeItem,
                    // and refreshTreeView then shows it.
                    selectedGroup.setName(newMethodGroupName);
                    refreshTreeView();
                }
            }
        });
        renameGroupButton.setEnabled(false);

        // Remove Group
        removeGroupButton = new Button(composite, SWT.PUSH);
        removeGroupButton.setLayoutData(gridData);
        removeGroupButton.setText("Remove Group");
        removeGroupButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent event) {
                final TreeItem selectedTreeItem = getSelectedItem();
                if (selectedTreeItem == null) { return; }
                // Passing empty text makes renameTreeItem remove the selected group instead of
                // renaming it.
                renameTreeItem(selectedTreeItem, "");
            }
        });
        removeGroupButton.setEnabled(false);

        // Add Method
        addMethodButton = new Button(composite, SWT.PUSH);
        addMethodButton.setLayoutData(gridData);
        addMethodButton.setText("Add Method");
        addMethodButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(final SelectionEvent event) {
                final TreeItem selectedTreeItem = getSelectedItem();
                if (selectedTreeItem == null) { return; }

                final MethodDescriptorCollection groupToAddMethodTo;
                // A method row counts as its parent group, so a method can be added from either
                // kind of row.
                if (selectedTreeItem.getData() instanceof MethodDescriptorCollection) {
                    groupToAddMethodTo
                        = (MethodDescriptorCollection) selectedTreeItem.getData();
                } else if (selectedTreeItem.getData() instanceof MethodDescriptor) {
                    final MethodDescriptor methodDescriptor
                        = (MethodDescriptor) selectedTreeItem.getData();
                    groupToAddMethodTo = methodDescriptor.getParent();
                } else {
                    return;
                }
                // Only the target group's existing signatures are passed, so the same signature
                // can still exist in another group.
                final String[] methods = groupToAddMethodTo.getMethodDescriptorArray();
                final InputDialog dialog = new InputDialog(tree.getShell(),
                    "Add Method", "Enter the signature of the method to be added:", "",
                    new MethodTreeDialog.SignatureValidator(methods));
                if (dialog.open() == Window.OK) {
                    final String newMethod = dialog.getValue();
                    // A new method starts selected, so its group's box becomes checked or grayed
                    // after the refresh.
                    groupToAddMethodTo.add(new MethodDescriptor(newMethod, true));
                    refreshTreeView();
                }
            }
        });
        addMethodButton.setEnabled(false);

        // Rename Method
        renameMethodButton = new Button(composite, SWT.PUSH);
        renameMethodButton.setLayoutData(gridData);
        renameMethodButton.setText("Rename Method");
        renameMethodButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent event) {
                final TreeItem selectedTreeItem = getSelectedItem();
                if (selectedTreeItem == null) { return; }

                // The cast assumes a method row; the selection listener enables this button only
                // for method rows.
                final MethodDescriptor methodDescriptor
                    = (MethodDescriptor) selectedTreeItem.getData();
                final MethodDescriptorCollection groupToAddMethodTo
                    = methodDescriptor.getParent();
                final String[] methods = methodDescriptor.getParent()
                    .getMethodDescriptorArray();
                // The default text is the current encoding, which is also in methods, so the
                // dialog accepts only a signature that differs from all in the group.
                final InputDialog dialog = new InputDialog(tree.getShell(),
                    "Add Method", "Enter the signature of the method to be added:",
                    methodDescriptor.getEncoding(),
                    new MethodTreeDialog.SignatureValidator(methods));
                if (dialog.open() == Window.OK) {
                    final String newSignature = dialog.getValue();
                    // A rename is done as a removal followed by an add. renameTreeItem with empty
                    // text removes the old descriptor, then a new descriptor with the new
                    // signature keeps the old selected flag.
                    renameTreeItem(selectedTreeItem, "");
                    groupToAddMethodTo.add(
                        new MethodDescriptor(newSignature, methodDescriptor.isSelected()));
                    refreshTreeView();
                }
            }
        });
        renameMethodButton.setEnabled(false);

        // Remove Method
        removeMethodButton = new Button(composite, SWT.PUSH);
        removeMethodButton.setLayoutData(gridData);
        removeMethodButton.setText("Remove Method");
        removeMethodButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent event) {
                final TreeItem selectedTreeItem = getSelectedItem();
                if (selectedTreeItem == null) { return; }
                // As with Remove Group, empty text makes renameTreeItem delete the selected method
                // from its group.
                renameTreeItem(selectedTreeItem, "");
            }
        });
        removeMethodButton.setEnabled(false);

        // Default Button
        defaultButton = new Button(composite, SWT.PUSH);
        defaultButton.setLayoutData(gridData);
        defaultButton.setText("Restore Defaults");
        defaultButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent event) {
                // Restoring the defaults writes them to the audit rule, so groups is read back
                // from the rule to show them, and the stored sources are then put back until OK.
                final MethodDescriptorCollection[] stored
                    = TaintedInputSourceMethodsUtilities.getMDC(auditRule);
                TaintedInputSourceMethodsUtilities.restoreToDefault(auditRule);
                groups = TaintedInputSourceMethodsUtilities.getMDC(auditRule);
                TaintedInputSourceMethodsUtilities.setTaintedSources(auditRule, stored);
                refreshTreeView();
            }
        });
        return container;
    }

    /**
     * Returns the only selected row, or null when the tree is not built or nothing is selected.
     */
    final TreeItem getSelectedItem() {
        if (tree != null && tree.getSelection().length == 1) {
            return tree.getSelection()[0];
        }
        return null;
    }

    // An empty text removes the item instead of renaming it
    final void renameTreeItem(final TreeItem treeItem, final String newText) {
        // Same text means nothing to do. With empty text this skips only a row whose label is
        // already empty, so removal goes ahead for any labelled row.
        if (newText.equals(treeItem.getText())) { return; }

        if (newText.length() != 0) { treeItem.setText(newText); }
        if (treeItem.getData() instanceof MethodDescriptorCollection) {
            final MethodDescriptorCollection mswg
                = (MethodDescriptorCollection) treeItem.getData();
            if (newText.length() == 0) {
                removeGroup(mswg);
                tree.redraw();
            } else {
                // A non-empty name that is already used by a group is not stored. The label set
                // above is then replaced by the model's name when refreshTreeView rebuilds the
                // rows.
                if (!groupNameAlreadyExists(newText)) {
                    mswg.setName(newText);
                }
            }
        } else if (treeItem.getData() instanceof MethodDescriptor) {
            final MethodDescriptor method = (MethodDescriptor) treeItem.getData();
            // Empty text deletes the method from its parent group; otherwise the descriptor's
            // encoding is replaced in place.
            if (newText.length() == 0) {
                removeMethod(method);
                tree.redraw();
            } else {
                method.setEncoding(newText);
            }
        } else {
            throw new IllegalStateException();
        }
        // Rebuilds every row from the model, so the tree matches groups after both removal and
        // rename.
        refreshTreeView();
    }

    private void removeGroup(final MethodDescriptorCollection groupToRemove) {
        // Builds an array one shorter that keeps every group whose name differs from the removed
        // one. For example, names A, B, C with B removed give A, C. This relies on the group being
        // in the array and on names being unique, which GroupNameValidator keeps for added groups.
        final MethodDescriptorCollection[] result
            = new MethodDescriptorCollection[groups.length - 1];
        int j = 0;
        for (int i = 0; i < groups.length; i++) {
            if (!(groups[i].getName().equals(groupToRemove.getName()))) {
                result[j] = groups[i];
                j++;
            }
        }
        groups = result;
    }

    private void removeMethod(final MethodDescriptor method) {
        // The descriptor is removed through the group that holds it, found by getParent.
        method.getParent().remove(method);
    }

    private boolean groupNameAlreadyExists(final String groupName) {
        for (int i = 0; i < groups.length; i++) {
            if (groups[i].getName().equals(groupName)) { return true; }
        }
        return false;
    }

    final void refreshTreeView() {
        // Refresh the tree
        treeViewer.setInput(groups);
        treeViewer.refresh();

        // Now go through the tree ensuring the checkboxes are properly set
        final TreeItem[] parentItems = tree.getItems();
        for (int i = 0; i < parentItems.length; i++) {
            setParentCheckBox(parentItems[i]);
        }
    }

    // Save the groups to the audit rule
    protected void okPressed() {
        // super.okPressed sets the OK return code and closes the dialog. Only after that are the
        // groups written to the rule, which uses the groups field and none of the disposed
        // widgets.
        super.okPressed();
        TaintedInputSourceMethodsUtilities.setTaintedSources(auditRule, groups);
    }

    protected Point getInitialSize() {
        // Starting size of the shell in pixels, width then height; the user can resize it because
        // of SWT.RESIZE.
        return new Point(447, 513);
    }

    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Tainted Input Source Methods Dialog");
    }

    /**
     * Labels a group by its name and a method by its encoding, with no image; any other element
     * type throws IllegalArgumentException.
     */
    public static class MethodSignatureWrapperGroupLabelProvider extends LabelProvider {
        final MethodTreeDialog dialog;

        public MethodSignatureWrapperGroupLabelProvider(final MethodTreeDialog dialog) {
            this.dialog = dialog;
        }

        public Image getImage(final Object element) {
            return null;
        }

        public String getText(final Object element) {
            if (element instanceof MethodDescriptorCollection) {
                return ((MethodDescriptorCollection) element).getName();
            } else if (element instanceof MethodDescriptor) {
                return ((MethodDescriptor) element).getEncoding();
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * ArrayContentProvider turns the groups array into the top-level elements, and the tree
     * methods add the group-to-method level.
     */
    private static class MethodSignatureWrapperGroupContentProvider
            extends ArrayContentProvider implements ITreeContentProvider {
        final MethodTreeDialog dialog;

        private MethodSignatureWrapperGroupContentProvider(
            final MethodTreeDialog dialog) {
            this.dialog = dialog;
        }

        public Object[] getChildren(final Object element) {
            if (element instanceof MethodDescriptorCollection) {
                // A group's children come from its descriptor set as an array; the viewer's sorter
                // then orders them by label.
                return ((MethodDescriptorCollection) element)
                    .getMethodDescriptorSet().toArray();
            } else {
                return null;
            }
        }

        /**
         * Lets the viewer find a method's group; groups are top-level and have no parent.
         */
        public Object getParent(final Object element) {
            if (element instanceof MethodDescriptor) {
                return ((MethodDescriptor) element).getParent();
            } else {
                return null;
            }
        }

        public boolean hasChildren(final Object element) {
            if (element instanceof MethodDescriptorCollection) {
                // An empty group reports no children, so it shows no expand arrow.
                return !((MethodDescriptorCollection) element).isEmpty();
            } else {
                return false;
            }
        }
    }

    /**
     * Checks a typed method signature and returns null when it is valid or a message otherwise,
     * which the InputDialog shows while keeping OK disabled. It is an inner class so it can read
     * the dialog's requiresParameters flag.
     */
    public class SignatureValidator implements IInputValidator {
        private String[] existingMethods;
        /**
         * A space is rejected in signatures, unlike in group names.
         */
        private final char[] INVALID_CHARACTERS = new char[] { ';', ':', '|', ' ', };

        public SignatureValidator(final String[] existingMethods) {
            this.existingMethods = existingMethods;
        }

        public String isValid(final String newText) {
            if (newText.length() == 0) { return "Method signature cannot be empty"; }
            for (int i = 0; i < INVALID_CHARACTERS.length; i++) {
                if (newText.indexOf(INVALID_CHARACTERS[i]) != -1) {
                    return "'" + INVALID_CHARACTERS[i] + "' is an invalid character";
                }
            }
            // TODO: Fully test the signature
            int periodIndex;
            // The last period before '(' splits the type name from the method name. For
            // "java.lang.String.valueOf(int)", '(' is at 24 and the period is at 16. Without '(',
            // the last period in the whole text is used.
            final int leftParenIndex = newText.indexOf('(');
            if (leftParenIndex < 0) {
                periodIndex = newText.lastIndexOf('.');
            } else {
                periodIndex = newText.lastIndexOf('.', leftParenIndex - 1);
            }

            final int rightParenIndex = newText.indexOf(')');
            // A period missing (-1) or at index 0, as in ".m()", leaves no type name.
            if (periodIndex <= 0) { return "Missing type name"; }
            // A period directly before '(', as in "a.B.(int)", leaves no method name. Without '('
            // this cannot match, because periodIndex is then at least 1.
            if (periodIndex == leftParenIndex - 1) { return "Missing method name"; }
            if (requiresParameters) {
                // In required mode there must be a '(' and a later ')', and the ')' must be the
                // last character; in the valueOf example, ')' at 28 is the last index of the
                // 29-character text.
                if (leftParenIndex < 0) { return "Missing parameters"; }
                if (rightParenIndex < 0) { return "Missing closing parenthesis"; }
                if (rightParenIndex < leftParenIndex) { return "Misplaced parentheses"; }
                if (rightParenIndex != (newText.length() - 1)) {
                    return "Invalid text after right parenthesis";
                }
            } else {
                // In optional mode a signature with neither parenthesis passes. If one parenthesis
                // is present, the other is required and the same order and end checks apply.
                if ((leftParenIndex < 0) && (rightParenIndex < 0)) {
                    // No parameter list given, which is allowed here
                } else if ((leftParenIndex > 0) && (rightParenIndex < 0)) {
                    return "Missing closing parenthesis";
                } else if ((leftParenIndex < 0) && (rightParenIndex > 0)) {
                    return "Missing opening parentheses";
                } else {
                    if (rightParenIndex < leftParenIndex) {
                        return "Misplaced parentheses";
                    }
                    if (rightParenIndex != (newText.length() - 1)) {
                        return "Invalid text after right parenthesis";
                    }
                }
            }

            int commaIndex = newText.indexOf(',');
            // A comma before '(' belongs to the type or method name and is rejected. When there is
            // no '(', leftParenIndex is -1 and this test cannot match.
            if ((commaIndex >= 0) && (commaIndex < leftParenIndex)) {
                return "Misplaced comma";
            }

            // Verify that commas are not used incorrectly
            int lastCommaIndex = leftParenIndex;
            while (commaIndex >= 0) {
                if (commaIndex == (lastCommaIndex + 1)) { return "Empty parameter"; }
                lastCommaIndex = commaIndex;
                commaIndex = newText.indexOf(',', commaIndex + 1);
            }

            // An exact, case-sensitive string match against the group's existing signatures counts
            // as a duplicate.
            for (int i = 0; i < existingMethods.length; i++) {
                if (existingMethods[i].equals(newText)) { return
                    "The method is already in the list"; }
            }

            return null;
        }
    }

    /**
     * Checks a typed group name in order: not empty, none of the listed characters, and not equal
     * to any name in the array given to the constructor. Returns null when valid and a message
     * otherwise.
     */
    public class GroupNameValidator implements IInputValidator {
        private String[] existingNames;
        private final char[] INVALID_CHARACTERS = new char[] { ';', ':', '|', };

        public GroupNameValidator(final String[] existingNames) {
            this.existingNames = existingNames;
        }

        public String isValid(final String newText) {
            if (newText.length() == 0) { return "Method group name cannot be empty"; }

            for (int i = 0; i < INVALID_CHARACTERS.length; i++) {
                if (newText.indexOf(INVALID_CHARACTERS[i]) != -1) {
                    return "'" + INVALID_CHARACTERS[i] + "' is an invalid character";
                }
            }

            for (int i = 0; i < existingNames.length; i++) {
                if (existingNames[i].equals(newText)) { return
                    "The group name is already in the list"; }
            }

            return null;
        }
    }
}

/*
 * Provides an SWT panel that edits one ExportSet. The panel holds a two-column table of the set's
 * export operations, buttons to add, insert, edit, remove and reorder them, and a multi-line
 * description field. Every change to the list goes through OpTableContentProvider, which updates
 * the ExportSet and the TableViewer at the same index so the two keep the same order. Adding and
 * editing open a wizard dialog; the operation type's factory turns the returned model into an XML
 * node, which is wrapped in a new ExportOp. setExportSet swaps the edited set and refreshes every
 * control through updateFields, and updateOpTableButtons recomputes button enablement after each
 * selection change.
 */
package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageCache;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import java.util.Collection;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

public class ExportSetDefinitionPanel extends Composite {

    /**
     * Column positions shared by the TableColumn creation and by both label provider methods, so
     * reordering columns means changing them here.
     */
    private static final int TYPE_COLUMN_INDEX = 0;
    private static final int DESC_COLUMN_INDEX = 1;

    /**
     * Minimum width and fixed height, in pixels, applied to the export operation wizard dialog's
     * shell.
     */
    private static final int SIZING_WIZARD_WIDTH = 470;
    private static final int SIZING_WIZARD_HEIGHT = 550;

    /**
     * The set being edited; null disables the table, every button and the description field.
     */
    ExportSet _exportSet;

    private Table      _opTable;
    TableViewer        _opViewer;
    private Button     _addButton;
    private Button     _editButton;
    /**
     * Buttons that need only a selected operation: index 0 Insert, 1 Remove, 2 Top, 3 Up, 4 Down,
     * 5 Bottom. Add and Edit are kept apart because Add needs only a set and Edit also needs an
     * editable type.
     */
    private Button[]   _otherButtons;

    /**
     * A single provider instance is kept because the panel calls its add, move, replace and remove
     * methods directly, and not only through the viewer.
     */
    private final OpTableContentProvider _opProvider = new OpTableContentProvider();

    /**
     * Its text is written back to the export set only when the field loses focus.
     */
    Text _description;

    private IWorkbench _workbench;
    private IStructuredSelection _initialSelection;

    public ExportSetDefinitionPanel(Composite parent, int style) {
        super(parent, style);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);

        // Order matters: the table, buttons and text must exist before updateFields, which touches
        // all of them.
        createExportOperation(this);
        createDescription(this);
        updateFields();
    }

    private void createExportOperation(Composite parent) {
        // The composite holding the list of export operations
        Composite composite = new Composite(parent, SWT.NONE);

        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;
        composite.setLayoutData(data);

        GridLayout mainLayout = new GridLayout();
        mainLayout.numColumns = 2;
        mainLayout.marginWidth = 0;
        mainLayout.marginHeight = 0;
        composite.setLayout(mainLayout);

        // add the label
        Label label = new Label(composite, SWT.NONE);
        label.setText("Export Operations:");
        data = new GridData();
        // Spanning both grid columns puts the label above both the table and the button column,
        // instead of beside them.
        data.horizontalSpan = 2;
        label.setLayoutData(data);

        createExportOperationTable(composite);
        createExportOperationButtons(composite);
    }

    private void createExportOperationTable(Composite composite) {
        // MULTI lets several operations be selected at once; remove and the four move actions act
        // on the whole selection, while insert and edit use only its first element.
        _opTable = new Table(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;
        _opTable.setLayoutData(data);

        _opTable.setHeaderVisible(true);
        _opTable.setLayout(createExportOperationsTableLayout());

        _opViewer = new TableViewer(_opTable);
        _opViewer.setLabelProvider(new OpTableLabelProvider());
        _opViewer.setContentProvider(_opProvider);
        // Any selection change re-runs the enablement rules for every button.
        _opTable.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateOpTableButtons();
            }
        });
        // Double-click does the same as the Edit button; operations of non-editable types are
        // ignored inside editExportOp.
        _opViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                editExportOp(event.getSelection());
            }
        });
    }

    private TableLayout createExportOperationsTableLayout() {
        TableLayout layout = new TableLayout();

        // Type
        layout.addColumnData(new ColumnWeightData(30,  30, true));
        TableColumn column = new TableColumn(_opTable, SWT.LEFT, TYPE_COLUMN_INDEX);
        column.setResizable(true);
        column.setText("Type");

        // Description
        layout.addColumnData(new ColumnWeightData(70, 70, true));
        column = new TableColumn(_opTable, SWT.LEFT, DESC_COLUMN_INDEX);
        column.setResizable(true);
        column.setText("Description");

        return layout;
    }

    private void createExportOperationButtons(Composite parent) {
        _otherButtons = new Button[6];
        Composite composite = new Composite(parent, SWT.NONE);

        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        composite.setLayoutData(data);

        GridLayout mainLayout = new GridLayout();
        mainLayout.marginWidth = 0;
        mainLayout.marginHeight = 0;
        composite.setLayout(mainLayout);

        // Every button in the column gets its own listener; the panel's methods hold the logic, so
        // the buttons and the double-click share one code path.
        _addButton = createExportOperationButton(composite, "&Add...", "Add a new Export Operation",
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // false appends the new operation after all existing ones.
                        addExportOp(false);
                    }
                });
        _otherButtons[0] = createExportOperationButton(composite, "Insert...",
                "Insert a new Export Operation before the current selection",
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // true places the new operation before the first selected one.
                        addExportOp(true);
                    }
                });
        _editButton = createExportOperationButton(composite, "Edit...", "Edit the selected Export Operation",
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        editExportOp(_opViewer.getSelection());
                    }
                });
        _otherButtons[1] = createExportOperationButton(composite, "Remove", "Remove the selected Export Operations",
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        removeExportOp();
                    }
                });

        // Create a spacer label to separate the Edit and Remove buttons from the Top, Up, Down and Bottom buttons
        Label label = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.CENTER;
        // The height hint leaves a 20-pixel gap between the two groups of buttons.
        data.heightHint = 20;
        label.setLayoutData(data);

        _otherButtons[2] = createExportOperationButton(composite, "Top", "Move the selected export operations to the top",
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        moveExportOpToTop();
                    }
                });
        _otherButtons[3] = createExportOperationButton(composite, "Up", "Move the selected export operations up by one",
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        moveExportOpUp();
                    }
                });
        _otherButtons[4] = createExportOperationButton(composite, "Down",
                "Move the selected export operations down by one",
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        moveExportOpDown();
                    }
                });
        _otherButtons[5] = createExportOperationButton(composite, "Bottom",
                "Move the selected export operations to the bottom",
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        moveExportOpToBottom();
                    }
                });
    }

    private Button createExportOperationButton(Composite composite, String label, String toolTip,
                                               SelectionListener listener) {
        Button button = new Button(composite, SWT.NONE);
        button.setText(label);
        button.setToolTipText(toolTip);
        button.addSelectionListener(listener);

        GridData data = new GridData();
        // FILL stretches every button to the width of the widest one in the column.
        data.horizontalAlignment = GridData.FILL;
        button.setLayoutData(data);
        return button;
    }

    private void createDescription(Composite parent) {
        // The composite holding the description text
        Composite composite = new Composite(parent, SWT.NONE);

        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = SWT.FILL;
        composite.setLayoutData(data);

        GridLayout mainLayout = new GridLayout();
        mainLayout.marginWidth = 0;
        mainLayout.marginHeight = 0;
        composite.setLayout(mainLayout);

        Label label = new Label(composite, SWT.NONE);
        label.setText("Description:");
        data = new GridData();
        label.setLayoutData(data);

        _description = new Text(composite, SWT.MULTI | SWT.BORDER);
        data = new GridData();
        // A fixed height hint of 40 pixels; the field grows only in width.
        data.heightHint = 40;
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        _description.setLayoutData(data);
        _description.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // Focus can be lost after the set has been cleared, so the write-back is skipped
                // when there is no set.
                if (_exportSet != null) {
                    _exportSet.setDescription(_description.getText());
                }
            }
        });
    }

    /**
     * Only stores the values. addExportOp passes both to ExportOpWizard.init, and editExportOp
     * passes the workbench to the factory's edit wizard.
     */
    public void init(final IWorkbench workbench, final IStructuredSelection selection) {
        _workbench = workbench;
        _initialSelection = selection;
    }

    public ExportSet getExportSet() {
        return _exportSet;
    }

    public void setExportSet(final ExportSet exportSet) {
        // Setting the same instance again does nothing, so the current table selection is kept.
        if (_exportSet == exportSet) {
            return;
        }
        _exportSet = exportSet;
        // Refresh only once the table has been built.
        if (_opTable != null) {
            updateFields();
        }
    }

    private void updateFields() {
        // The viewer calls the content provider's getElements with this input; a null set yields
        // an empty table.
        _opViewer.setInput(_exportSet);
        _opTable.setEnabled(_exportSet != null);
        updateOpTableButtons();

        // Shows the set's description, or empty text when there is no set.
        _description.setText(_exportSet != null ? _exportSet.getDescription() : "");
        _description.setEnabled(_exportSet != null);
    }

    final void updateOpTableButtons() {
        boolean enabled = (_exportSet != null);
        _addButton.setEnabled(enabled);

        // getFirstElement is null when nothing is selected, which leaves only Add enabled.
        ExportOp op = (ExportOp)((IStructuredSelection)_opViewer.getSelection()).getFirstElement();
        enabled = enabled && (op != null);
        for (int i = 0; i < _otherButtons.length; i++) {
            _otherButtons[i].setEnabled(enabled);
        }
        // The short-circuit && means op.getType() is reached only when op is non-null. Edit needs
        // a set, a selection and an editable type.
        enabled = enabled && op.getType().isEditable();
        _editButton.setEnabled(enabled);
    }

    final void addExportOp(final boolean insert) {
        // Create and open the wizard for the new export operation.
        ExportOpWizard wizard = new ExportOpWizard(_exportSet);
        wizard.init(_workbench, _initialSelection);
        // Shows the Previous and Next buttons even when the wizard has a single page.
        wizard.setForcePreviousAndNextButtons(true);
        Object model = openExportOperationWizardDialog(wizard);
        // A cancelled wizard returns no model, and the set is left unchanged.
        if (model == null) {
            return;
        }

        // Where will we insert the new export operation?
        ExportOp selectedOp = (ExportOp)((IStructuredSelection)_opViewer.getSelection()).getFirstElement();
        ExportOp[] allOps = _exportSet.getExportOperations();
        int index;
        // Insert finds the selected operation's index; if nothing is selected or it is not found,
        // the loop runs to the end and the operation is appended. Example: ops [A,B,C] with B
        // selected gives index 1, so the new op goes between A and B.
        if (insert) {
            for (index = 0; index < allOps.length; index++) {
                if (selectedOp == allOps[index]) {
                    break;
                }
            }
        } else {
            index = allOps.length;
        }

        // Register the new export operation with the export set.
        ExportOpType opType = wizard.getSelectedOpType();
        // The factory of the type chosen in the wizard turns the wizard's model into the XML node
        // the operation stores.
        XMLNode node = opType.getFactory().createNode(_exportSet, model);
        ExportOp newOp = new ExportOp(node);
        _opProvider.add(index, newOp);
        // A programmatic setSelection does not fire the table's SWT selection listener, so button
        // enablement is refreshed explicitly.
        _opViewer.setSelection(new StructuredSelection(newOp));
        updateOpTableButtons();
    }

    private Object openExportOperationWizardDialog(final IWizard wizard) {
        ExportOpWizardDialog dialog = new ExportOpWizardDialog(_opTable.getShell(), wizard);
        dialog.create();
        // Width is at least 470 pixels and the height is always 550. Example: a natural width of
        // 400 becomes 470; 520 stays 520.
        dialog.getShell().setSize(Math.max(SIZING_WIZARD_WIDTH, dialog.getShell().getSize().x), SIZING_WIZARD_HEIGHT);
        int result = dialog.open();
        // Only OK yields a model. Cancelling or closing returns null, which both callers treat as
        // "do nothing".
        Object model = (result == Window.OK ? dialog.getModel() : null);
        return model;
    }

    final void editExportOp(final ISelection selection) {
        // Get the export operation to edit.
        ExportOp oldOp = (ExportOp)((IStructuredSelection)selection).getFirstElement();
        // Empty selection: nothing to edit.
        if (oldOp == null) {
            return;
        }
        ExportOpType opType = oldOp.getType();
        // Needed for the double-click path, since the Edit button is already disabled for these
        // types.
        if (!opType.isEditable()) {
            return;
        }

        // Create a model of the export operation from the current node information.
        Object oldModel;
        try {
            // Rebuilds a model from the stored XML node so the wizard opens with the operation's
            // current values.
            oldModel = opType.getFactory().createModel(getExportSet(), oldOp.getNode());
        } catch (final XMLException ex) {
            // On a read failure the error is logged and shown to the user, and the operation is
            // left untouched.
            Logger.log("Could not read export operation", ex);
            CodeProUI.showError("Could not read export operation", ex);
            return;
        }

        // Open the wizard to edit the export operation.
        IWizard wizard = opType.getFactory().createWizard();
        // The edit wizard gets the set, the workbench and the old model, but not the initial
        // selection that add uses.
        opType.getFactory().initEditWizard(_exportSet, wizard, _workbench, oldModel);
        Object newModel = openExportOperationWizardDialog(wizard);

        // Replace the export operation on the export set.
        if (newModel == null) {
            return;
        }
        // replace puts the new operation at the old one's index, so editing keeps its position.
        // Example: editing B in [A,B,C] gives [A,B',C].
        XMLNode newNode = opType.getFactory().createNode(_exportSet, newModel);
        ExportOp newOp = new ExportOp(newNode);
        _opProvider.replace(oldOp, newOp);
        _opViewer.setSelection(new StructuredSelection(newOp));
    }

    final void removeExportOp() {
        // Every selected operation, not only the first, is removed.
        _opProvider.remove(((IStructuredSelection)_opViewer.getSelection()).toArray());
        updateOpTableButtons();
    }

    final void moveExportOpToTop() {
        IStructuredSelection selection = (IStructuredSelection)_opViewer.getSelection();
        Collection selectedOps = selection.toList();
        // allOps is the order before any move. The loops below index into it while the set
        // changes. This works because each move only shifts elements on the side of srcIndex that
        // the loop has already passed.
        ExportOp[] allOps = _exportSet.getExportOperations();

        // From the top, skip the selected elements
        int srcIndex;
        // Selected ops already at the top stay put; srcIndex stops at the first unselected op,
        // which is also the first free top slot. If every op is selected, srcIndex reaches the
        // length and nothing moves.
        for (srcIndex = 0; srcIndex < allOps.length; srcIndex++) {
            if (!selectedOps.contains(allOps[srcIndex])) {
                break;
            }
        }

        // Now move the elements to the top
        try {
            // Redraw is switched off so the table does not repaint after every single move; the
            // finally block turns it back on even if a move throws.
            _opTable.setRedraw(false);
            int dstIndex = srcIndex;
            // Example: [A,B,C,D] with A and C selected. The skip loop stops at 1 (B), so dst = 1.
            // C at 2 moves to 1, giving [A,C,B,D], and dst becomes 2. D is unselected, so the
            // order is final.
            for (; srcIndex < allOps.length; srcIndex++) {
                if (selectedOps.contains(allOps[srcIndex])) {
                    _opProvider.move(srcIndex, dstIndex);
                    ++dstIndex;
                }
            }
            // Restores the original selection on the moved operations and scrolls it into view.
            _opViewer.setSelection(selection, true);
        } finally {
            _opTable.setRedraw(true);
        }
    }

    final void moveExportOpUp() {
        IStructuredSelection selection = (IStructuredSelection)_opViewer.getSelection();
        Collection selectedOps = selection.toList();
        ExportOp[] allOps = _exportSet.getExportOperations();

        // From the top, skip the selected elements
        int srcIndex;
        // Leading selected ops cannot go higher and are left in place, so a selected op at index 0
        // never moves to index -1.
        for (srcIndex = 0; srcIndex < allOps.length; srcIndex++) {
            if (!selectedOps.contains(allOps[srcIndex])) {
                break;
            }
        }

        // Now move the elements up
        try {
            _opTable.setRedraw(false);
            for (; srcIndex < allOps.length; srcIndex++) {
                if (selectedOps.contains(allOps[srcIndex])) {
                    // Each selected op swaps with the op just above it. Example: [A,B,C,D] with B
                    // and D selected. srcIndex starts at 0; B moves 1→0, giving [B,A,C,D]; D moves
                    // 3→2, giving [B,A,D,C].
                    _opProvider.move(srcIndex, srcIndex - 1);
                }
            }
            _opViewer.setSelection(selection, true);
        } finally {
            _opTable.setRedraw(true);
        }
    }

    final void moveExportOpDown() {
        IStructuredSelection selection = (IStructuredSelection)_opViewer.getSelection();
        Collection selectedOps = selection.toList();
        ExportOp[] allOps = _exportSet.getExportOperations();

        // From the bottom, skip the selected elements
        int srcIndex;
        // Mirror of the Up case. Trailing selected ops cannot go lower, so a selected last op
        // never moves past the end.
        for (srcIndex = allOps.length - 1; srcIndex >= 0; srcIndex--) {
            if (!selectedOps.contains(allOps[srcIndex])) {
                break;
            }
        }

        // Now move the elements down
        try {
            _opTable.setRedraw(false);
            for (; srcIndex >= 0; srcIndex--) {
                if (selectedOps.contains(allOps[srcIndex])) {
                    // Walking upward from the bottom means an op moved down never lands on a slot
                    // still to be examined. Example: [A,B,C,D] with B selected. The scan stops at
                    // D (3); B moves 1→2, giving [A,C,B,D].
                    _opProvider.move(srcIndex, srcIndex + 1);
                }
            }
            _opViewer.setSelection(selection, true);
        } finally {
            _opTable.setRedraw(true);
        }
    }

    final void moveExportOpToBottom() {
        IStructuredSelection selection = (IStructuredSelection)_opViewer.getSelection();
        Collection selectedOps = selection.toList();
        ExportOp[] allOps = _exportSet.getExportOperations();

        // From the bottom, skip the selected elements
        int srcIndex;
        // srcIndex stops at the last unselected op, which is the lowest free bottom slot. If every
        // op is selected, it reaches -1 and nothing moves.
        for (srcIndex = allOps.length - 1; srcIndex >= 0; srcIndex--) {
            if (!selectedOps.contains(allOps[srcIndex])) {
                break;
            }
        }

        // Now move the elements to the bottom
        try {
            _opTable.setRedraw(false);
            int dstIndex = srcIndex;
            for (; srcIndex >= 0; srcIndex--) {
                if (selectedOps.contains(allOps[srcIndex])) {
                    // Example: [A,B,C,D] with B and D selected. The skip loop stops at 2 (C), so
                    // dst = 2. B at 1 moves to 2, giving [A,C,B,D], and dst becomes 1. A is
                    // unselected, so B and D now sit at the bottom.
                    _opProvider.move(srcIndex, dstIndex);
                    --dstIndex;
                }
            }
            _opViewer.setSelection(selection, true);
        } finally {
            _opTable.setRedraw(true);
        }
    }

    /**
     * Supplies the icon and the text for each cell of the operations table.
     */
    static class OpTableLabelProvider extends LabelProvider implements ITableLabelProvider {

        private final ImageCache _imageCache;

        OpTableLabelProvider() {
            // The cache holds the type icons, and dispose releases them together with the
            // provider.
            _imageCache = new ImageCache();
        }

        public Image getColumnImage(Object element, int columnIndex) {
            try {
                if (!(element instanceof ExportOp)) {
                    return null;
                }
                ExportOp op = (ExportOp)element;

                Image image  = null;
                switch(columnIndex) {
                    case TYPE_COLUMN_INDEX:
                        // Only the Type column shows an icon, taken from the operation type's
                        // image descriptor.
                        image = _imageCache.getImage(op.getType().getImageDescriptor());
                        break;
                    default:
                        break;
                }
                return image;
            } catch (final Exception ex) {
                Logger.log(ex);
                return null;
            }
        }

        public String getColumnText(Object element, int columnIndex) {
            if (element instanceof ExportOp) {
                try {
                    ExportOp op = (ExportOp)element;
                    String text = null;
                    switch(columnIndex) {
                        case TYPE_COLUMN_INDEX:
                            // The Type column shows the operation's name next to its type icon.
                            return op.getName();
                        case DESC_COLUMN_INDEX:
                            text = op.getShortDescription();
                            break;
                        default:
                            return "";
                    }
                    return text;
                } catch (final Exception ex) {
                    // After logging, control falls through to the generic text below, so a failing
                    // operation still shows its toString.
                    Logger.log(ex);
                }
            }

            if (element == null) {
                // Elements that are not ExportOps use their toString; a failing toString falls
                // back to the class name.
                return "<null>";
            }
            try {
                return element.toString();
            } catch (final Throwable t) {
                return element.getClass().getName();
            }
        }

        public void dispose() {
            _imageCache.dispose();
        }
    }

    /**
     * An inner class so that it can reach the panel's _exportSet and _opViewer; every change
     * method updates the model before the viewer.
     */
    class OpTableContentProvider implements IStructuredContentProvider {

        public Object[] getElements(final Object element) {
            // Only the set currently held by the panel is listed; any other input yields an empty
            // table.
            if (element == null || element != _exportSet) {
                return new Object[0];
            }
            return _exportSet.getExportOperations();
        }

        public void dispose() {
        }

        public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
        }

        public void add(final int index, final ExportOp op) {
            _exportSet.addExportOperation(index, op);
            // The viewer insert uses the same index, so the table row order matches the set's
            // order.
            _opViewer.insert(op, index);
        }

        public void move(final int srcIndex, final int dstIndex) {
            // The set's removeExportOperation returns the op it removed. Example: move(2,0) on
            // [A,B,C] removes C and reinserts it at 0, giving [C,A,B].
            ExportOp op = _exportSet.removeExportOperation(srcIndex);
            _opViewer.remove(op);
            _exportSet.addExportOperation(dstIndex, op);
            _opViewer.insert(op, dstIndex);
        }

        public void replace(final ExportOp oldOp, final ExportOp newOp) {
            // Removing by object returns the index the op held, so the new op takes that same
            // slot.
            int index = _exportSet.removeExportOperation(oldOp);
            _opViewer.remove(oldOp);
            _exportSet.addExportOperation(index, newOp);
            _opViewer.insert(newOp, index);
        }

        public void remove(final Object[] ops) {
            for (int i = 0; i < ops.length; i++) {
                // Each op is removed from the set one at a time; the viewer then drops them all in
                // one call.
                _exportSet.removeExportOperation((ExportOp)ops[i]);
            }
            _opViewer.remove(ops);
        }
    }
}

/*
 * A toolbar action that writes the result set currently shown in a ResultSetsViewer to a file the
 * user picks. It registers itself as a listener on the view, so it is enabled only when a real
 * result set is shown, and dispose must be called to remove that registration.
 */
package com.lanrivia.eclipse.deadcode.ui;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodeResultSet;
import com.lanrivia.eclipse.analysis.deadcode.history.CurrentResultSetListener;
import com.lanrivia.eclipse.analysis.deadcode.history.CurrentResultSetProvider;
import com.lanrivia.eclipse.analysis.deadcode.history.DeadCodeResultSetExporter;
import com.lanrivia.eclipse.deadcode.DeadCodeUIPlugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Export the {@link DeadCodeResultSet} in the view.
 */
public class ExportResultSetAction extends Action implements CurrentResultSetListener {

    private final ResultSetsViewer view;

    public ExportResultSetAction(ResultSetsViewer view) {
        super();
        this.view = view;
        setText("Export..."); //$NON-NLS-1$
        setDescription("Export Dead Code Result Set"); //$NON-NLS-1$
        setToolTipText("Export the currently selected dead code result set"); //$NON-NLS-1$
        setImageDescriptor(DeadCodeUIPlugin.getImageDescriptor("export_wiz.gif"));//$NON-NLS-1$
        update();
        view.addCurrentResultSetListener(this);
    }

    public void dispose() {
        view.removeCurrentResultSetListener(this);
    }

    /**
     * The null check covers the case where the current set is cleared between an enabled state and
     * the click.
     */
    public void run() {
        DeadCodeResultSet resultSet = view.getCurrentResultSet();
        if (resultSet == null) {
            return;
        }

        FileDialog dialog = new FileDialog(view.getSite().getShell(), SWT.SAVE);
        dialog.setText("Export Result Set");
        // Proposes the set's description plus the ".dcr" extension as the file name, with the
        // dialog filtering for that same extension.
        dialog.setFileName(resultSet.getActualStorageBasedDescription() + "." + "dcr"); //$NON-NLS-1$ //$NON-NLS-2$
        dialog.setFilterExtensions(new String[] { "*.dcr" }); //$NON-NLS-1$
        dialog.setFilterNames(new String[] { "Dead Code Result Sets (*.dcr)" }); //$NON-NLS-1$
        String fileName = dialog.open();
        // The SWT file dialog returns null when the user cancels, in which case nothing is
        // written.
        if (fileName != null) {
            try {
                DeadCodeResultSetExporter exporter = new DeadCodeResultSetExporter(new File(fileName));
                exporter.export(resultSet);
            } catch (IOException e) {
                MessageDialog.openError(view.getSite().getShell(), "Error during export", e.getMessage());
            }
        }
    }

    private void update() {
        // Disabled both when nothing is shown and when the view's placeholder EMPTY_RESULT_SET is
        // shown, since neither holds data worth exporting.
        setEnabled(view.getCurrentResultSet() != null && view.getCurrentResultSet() != DeadCodeView.EMPTY_RESULT_SET);
    }

    /** (non-Javadoc)
     * @see com.lanrivia.eclipse.analysis.deadcode.history.CurrentResultSetListener#currentResultSetChanged(com.lanrivia.eclipse.analysis.deadcode.history.CurrentResultSetProvider, com.lanrivia.eclipse.analysis.deadcode.DeadCodeResultSet)
     */
    public void currentResultSetChanged(CurrentResultSetProvider provider, DeadCodeResultSet previousResultSet) {
        update();
    }

}

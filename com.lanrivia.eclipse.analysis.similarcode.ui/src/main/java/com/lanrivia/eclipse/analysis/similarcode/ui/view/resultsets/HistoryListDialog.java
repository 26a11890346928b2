/*
 * Shows a modal, resizable dialog that lists every result set held by the manager, sorted by
 * description, and lets the user pick one. Each change of selection in the list updates the chosen
 * set and the dialog status. A double-click confirms the dialog only while that status is OK.
 * After the dialog closes with OK, getResultSet returns the picked set.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultsManager;
import com.lanrivia.eclipse.analysis.utilities.ui.StatusInfo;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.StatusDialog;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.DialogField;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.IListAdapter;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.LayoutUtil;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.ListDialogField;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class HistoryListDialog extends StatusDialog {
	
	private SimilarCodeResultSet resultSet;
	private ListDialogField historyList;
	private IStatus historyStatus;

	public HistoryListDialog(Shell parent) {
		super(parent);
		
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		setTitle("Similar Code Result Sets");
		
		// Both selectionChanged overloads route to doSelectionChanged. Custom buttons and the
		// adapter's double-click are ignored, since double-clicks are handled by the table viewer
		// listener added in createDialogArea.
		IListAdapter adapter = new IListAdapter () {
			public void customButtonPressed(ListDialogField field, int index) {}
			public void selectionChanged(ListDialogField field) { doSelectionChanged(); }
		  public void doubleClicked(ListDialogField field) {}
      public void customButtonPressed(DialogField field, int index) {}
			public void selectionChanged(DialogField field) { doSelectionChanged(); }
			
		};
		
		ILabelProvider labelProvider = new LabelProvider() {
			public String getText(Object element) {
				return ((SimilarCodeResultSet) element).getDescription();
			}
		};
		
		SimilarCodeResultSet[] all = SimilarCodeResultsManager.getInstance().getResults();
		// Sorting with the locale's Collator makes the list read alphabetically by description.
		Arrays.sort(all, new Comparator() {
			public int compare(Object o1, Object o2) {
				return Collator.getInstance().compare(((SimilarCodeResultSet) o1).getDescription(), ((SimilarCodeResultSet) o2).getDescription());
			}
		});
		
		historyList = new ListDialogField(adapter, null, labelProvider);
		historyList.setLabelText("Choose a result set");		
		historyList.setElements(Arrays.asList(all));
		ISelection sel;
		// The first sorted entry is preselected; when there are no result sets the selection is
		// empty.
		if (all.length > 0) {
			sel = new StructuredSelection(all[0]);
		} else {
			sel = new StructuredSelection();
		}
		historyList.selectElements(sel);
		
	}
	
	/**
	 * Returns the set that was selected when the dialog closed, or null when the selection was not
	 * exactly one element.
	 */
	public SimilarCodeResultSet getResultSet() {
		return resultSet;
	}
	
	/*
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite= (Composite) super.createDialogArea(parent);

		// The list is sized for about 80 characters by 20 lines in the dialog font.
		int widthHint= convertWidthInCharsToPixels(80);
		int heightHint= convertHeightInCharsToPixels(20);
		LayoutUtil.doDefaultLayout(composite, new DialogField[] { historyList }, true, widthHint, heightHint);
		
		historyList.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// A double-click closes the dialog only when the last selection check passed, that
				// is, when exactly one set is selected.
				if (historyStatus.isOK()) {
					okPressed();
				}
			}
		});
		
		return composite;
	}	
	
	protected void doSelectionChanged() {
		StatusInfo status= new StatusInfo();
		
		List selected= historyList.getSelectedElements();
		if (selected.size() != 1) {
			// An error status with an empty message marks a selection of zero or several entries
			// as invalid without showing any text.
			status.setError(""); //$NON-NLS-1$		
			resultSet= null;
		} else {
			resultSet= (SimilarCodeResultSet) selected.get(0);
		}
		// The status is kept so the double-click listener can test it.
		historyStatus= status;
		updateStatus(status);
	}	
}

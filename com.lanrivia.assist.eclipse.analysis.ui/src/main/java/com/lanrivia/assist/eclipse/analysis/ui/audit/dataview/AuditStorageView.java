/*
 * Eclipse view that lists the audit results held by the audit manager's storage manager. It builds
 * on a generic storage view and adds a menu item that bundles selected violation sets into a named
 * series, plus two items that write one selected series as HTML, either to a chosen file or to
 * temporary files attached to an e-mail. The menu items are created while the superclass builds
 * the tree menu, and updateActions turns them on or off from the current selection. A nested
 * watcher is registered in createPartContentImpl and removed in dispose; it refreshes the tree on
 * the UI thread whenever the manager reports a result added or removed.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.dataview;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.series.writer.HTMLAuditSeriesWriter;
import com.lanrivia.assist.eclipse.analysis.audit.storage.StoredAuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.storage.StoredAuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerAdapter;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerEvent;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.ui.CodeProAnalysisUIPlugin;
import com.lanrivia.assist.eclipse.analysis.ui.audit.util.AuditStorageLabelProvider;
import com.lanrivia.assist.eclipse.analysis.ui.general.util.StoredItemEditorInput;
import com.lanrivia.assist.eclipse.analysis.ui.general.view.StorageManagerView;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.common.core.Products;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.analysis.utilities.ZipFileUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.mail.ui.dialog.SimpleMailDialog;
import com.lanrivia.eclipse.mailservice.MailAttachment;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PartInitException;

public class AuditStorageView extends StorageManagerView {

	public static final String ID_VIEW = "com.lanrivia.assist.eclipse.analysis.auditDataView"; //$NON-NLS-1$
	/**
	 * Built with a reference to this view; the same instance is registered and later removed, so
	 * the removal in dispose matches the registration.
	 */
	private AuditWatcher watcher = new AuditWatcher(this);

	private MenuItem createSeriesItem;
	private MenuItem exportSeriesItem;
	private MenuItem emailSeriesItem;
	
	/**
	 * Creates the audit data view. 
	 */
	public AuditStorageView() {
		// The view's stored items come from the audit manager's storage manager, handed to the
		// generic storage view.
		super(AuditManager.getInstance().getStorageManager());
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.ui.general.view.StorageManagerView#getPreferenceStore()
	 */
	public IPreferenceStore getPreferenceStore() {
		return CodeProAnalysisUIPlugin.getDefault().getPreferenceStore();
	}
	
	/**
	 * @see com.lanrivia.assist.eclipse.analysis.ui.general.view.StorageManagerView#getViewId()
	 */
	public String getViewId() {
		return ID_VIEW;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.ui.general.view.StorageManagerView#createPartContentImpl(org.eclipse.swt.widgets.Composite)
	 */
	protected void createPartContentImpl(Composite parent) {

		super.createPartContentImpl(parent);

		AuditManager manager = AuditManager.getInstance();
		// Registered only after the superclass has built the content, so the watcher's refreshes
		// have a tree to work on.
		manager.addAnalysisManagerListener(watcher);
	}
	
	/**
	 * @see com.lanrivia.assist.eclipse.analysis.ui.general.view.StorageManagerView#createTreeLabelProvider()
	 */
	protected LabelProvider createTreeLabelProvider() {
		return new AuditStorageLabelProvider();
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.ui.general.view.StorageManagerView#addCreationGroupToTreeMenu(org.eclipse.swt.widgets.Menu)
	 */
	protected void addCreationGroupToTreeMenu(Menu treeMenu) {

		// Series creation group
	
		createSeriesItem = new MenuItem(treeMenu, SWT.NONE);
		createSeriesItem.setText("Create Series");
		createSeriesItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				createSeries();
			}
		});

		// Calling super last places the series item ahead of the superclass's creation items in
		// the menu.
		super.addCreationGroupToTreeMenu(treeMenu);
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.ui.general.view.StorageManagerView#addExportGroupToTreeMenu(org.eclipse.swt.widgets.Menu)
	 */
	protected void addExportGroupToTreeMenu(Menu treeMenu) {

		// Series export group

		exportSeriesItem = new MenuItem(treeMenu, SWT.NONE);
		exportSeriesItem.setText("Generate HTML..."); //$NON-NLS-1$
		// Starts disabled; updateActions enables it only when exactly one StoredAuditSeries is
		// selected.
		exportSeriesItem.setEnabled(false);
		exportSeriesItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				exportSeries();
			}
		});

		emailSeriesItem = new MenuItem(treeMenu, SWT.NONE);
		emailSeriesItem.setText("E-mail HTML..."); //$NON-NLS-1$
		emailSeriesItem.setEnabled(false);
		emailSeriesItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				emailSeries();
			}
		});

		super.addExportGroupToTreeMenu(treeMenu);
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		AuditManager manager = AuditManager.getInstance();
		manager.removeAnalysisManagerListener(watcher);
		
		super.dispose();
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.ui.general.view.StorageManagerView#updateActions()
	 */
	protected void updateActions() {

		super.updateActions();

		// Determine if the different items can be enabled based on the current selection
	
		Object[] selection = getSelection();

		// Create Series needs every selected item to share one storage location; a null result
		// from getCommonLocation disables it.
		StorageLocation commonLocation = getCommonLocation(selection, false);
		createSeriesItem.setEnabled(commonLocation != null);
		// For example, selecting two series, or a single violation set, leaves both HTML items
		// disabled.
		exportSeriesItem.setEnabled(selection.length == 1 && selection[0] instanceof StoredAuditSeries);
		emailSeriesItem.setEnabled(selection.length == 1 && selection[0] instanceof StoredAuditSeries);
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.ui.general.view.StorageManagerView#openSelection(org.eclipse.jface.viewers.ISelection)
	 */
	protected void openSelection(ISelection selection) {

		// Each selected series opens in its own editor, and items of other types are skipped. If
		// one editor fails to open, the error is logged and the loop goes on to the rest.
		Iterator i = ((StructuredSelection)selection).iterator();
		while (i.hasNext()) {
			Object sel = i.next();

			if (sel instanceof StoredAuditSeries) {
				try {
					getSite().getPage().openEditor(new StoredItemEditorInput((StoredAuditSeries) sel), "com.lanrivia.assist.eclipse.analysis.auditSeriesEditor"); //$NON-NLS-1$
				} catch (PartInitException ex) {
					Logger.log("Audit series editor could not be opened", ex); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Prompt for a series name and create the new audit series
	 */
	protected void createSeries() {

		Object[] selection = getSelection();
		// Same check as in updateActions; with no shared location the method returns without
		// prompting.
		StorageLocation commonLocation = getCommonLocation(selection, false);
		if (commonLocation == null) {
			return;
		}

		// A null result means the prompt was cancelled. An empty name is not rejected and becomes
		// the series name.
		String seriesName = CodeProUI.promptForString("New Audit Series", "Enter the name of the new series", "");
		if (seriesName == null) {
			return;
		}

		// Create the series
	
		AuditSeries series = new AuditSeries(commonLocation.getDirectory(), seriesName);

		// Only violation sets are added to the series; other selected items are ignored, so the
		// series can end up empty.
		for (int i = 0; i < selection.length; i++) {
			if (selection[i] instanceof StoredAuditViolationSet) {
				series.addStoredViolationSet((StoredAuditViolationSet)selection[i]);
			}
		}

		// The series is stored in the shared location, and then only that location is refreshed so
		// the new item appears.
		commonLocation.createItem(series);
		refresh(commonLocation);
	}

	/**
	 * Export a series as HTML.
	 */
	final void exportSeries() {

		Object[] selection = getSelection();
		// Repeats the enablement rule from updateActions, so the method does nothing unless
		// exactly one series is selected.
		if (selection.length != 1 || !(selection[0] instanceof StoredAuditSeries)) {
			return;
		}

		// Prompt for the output file location.

		FileDialog dialog = new FileDialog(getSite().getShell(), SWT.SAVE);
		// Only .html files are filtered in the dialog, but a typed .htm name is also handled
		// below.
		dialog.setFilterExtensions(new String[]{"*.html"}); //$NON-NLS-1$
		String fileName = dialog.open();
		if (fileName == null) {
			return;
		}

		// Determine the series base name.
	
		File htmlFile = new File(fileName);
		// The writer gets a directory and a base name without extension: "report.html" becomes
		// "report" and "report.htm" becomes "report", while "report.txt" is passed unchanged.
		fileName = htmlFile.getName();
		if (fileName.endsWith(".htm")) { //$NON-NLS-1$
			fileName = fileName.substring(0, fileName.length()-4);
		} else if (fileName.endsWith(".html")) { //$NON-NLS-1$
			fileName = fileName.substring(0, fileName.length()-5);
		}

		// Write the files.
	
		HTMLAuditSeriesWriter writer = new HTMLAuditSeriesWriter();
		try {
			// A write failure is only logged; no message is shown to the user.
			writer.writeSeries((AuditSeries)((StoredAuditSeries)selection[0]).getData(), htmlFile.getParentFile(), fileName);
		} catch (IOException ex) {
			Logger.log("Audit series export failed", ex); //$NON-NLS-1$
		}
	}

	/**
	 * Generate HTML files for the series, and e-mail the result.
	 */
	final void emailSeries() {

		Object[] selection = getSelection();
		if (selection.length != 1 || !(selection[0] instanceof StoredAuditSeries)) {
			return;
		}

		// Create the temporary report file
	
		try {
			// The temp file supplies both the directory and a unique base name: stripping the five
			// characters of ".html" turns "AuditSeries123.html" into "AuditSeries123", and subDir
			// becomes "AuditSeries123_files" beside it.
			File htmlFile = File.createTempFile("AuditSeries", ".html");

			String fileName = htmlFile.getName();
			fileName = fileName.substring(0, fileName.length()-5);
			File tempDir = htmlFile.getParentFile();
			File subDir = new File(tempDir, fileName + "_files");

			File zipFile = null;
			try {
			HTMLAuditSeriesWriter writer = new HTMLAuditSeriesWriter();
			writer.writeSeries((AuditSeries)((StoredAuditSeries)selection[0]).getData(), tempDir, fileName);
			
			// If the sub-directory was created, zip the file and the directory, else just send the file.
			
			MailAttachment attachment;
			if (subDir.exists()) {
				// The zip holds both the HTML file and the sub-directory. The absolute
				// temp-directory prefix ending in '/' is passed along with them.
				zipFile = File.createTempFile("AuditSeries", ".zip");

				ZipFileUtilities.zip(
					zipFile, tempDir.getAbsolutePath() + '/', 
					new File[]{htmlFile, subDir});
				
				// The recipient sees fixed attachment names, whatever names the temporary files
				// were given.
				attachment = new MailAttachment(zipFile, "AuditSeries.zip", "Report File");

			} else {
				attachment = new MailAttachment(htmlFile, "AuditSeries.html", "Report File");
			}

			// Prompt user to e-mail, and with what.
		
			SimpleMailDialog dialog = new SimpleMailDialog(getSite().getShell());
			dialog.setTitle("E-mail Audit Report"); //$NON-NLS-1$
			dialog.setSubject("Audit Result"); //$NON-NLS-1$
			// The body names the product reported by Products for the audit feature.
			dialog.setMessage("The attached file was generated by " + Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName() + '.'); //$NON-NLS-1$
			dialog.setAttachments(new MailAttachment[]{attachment});
			dialog.open();
			} finally {
			// Delete the temporary files.
		
			FileUtilities.delete(htmlFile);

			if (subDir.exists()) {
				FileUtilities.delete(subDir);
			}

			// zipFile stays null when no sub-directory was produced or when the write failed
			// before the zip was created.
			if (zipFile != null) {
				FileUtilities.delete(zipFile);
			}
			}
		} catch (IOException ex) {
	        // Covers failures creating the temp files, writing the series or zipping; cleanup in
	        // the finally block has already run by then.
	        Logger.log("Audit series e-mail failed", ex); //$NON-NLS-1$
		}
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.ui.general.view.StorageManagerView#getStorageTransferName()
	 */
	protected String getStorageTransferName() {
		return "audit_storage_transfer"; //$NON-NLS-1$
	}

	/**
	 * Handles keeping the audit data browser in sync with changes happening in the
	 * Audit Manager.
	 */
	public static class AuditWatcher extends AnalysisManagerAdapter {

		/**
		 * The view whose tree is refreshed when audit results change.
		 */
		final AuditStorageView view;

		public AuditWatcher(AuditStorageView view) {
			super();
			this.view = view;
		}

		public void analysisResultAdded(AnalysisManagerEvent event) {
			// asyncExec queues the refresh on the display's UI thread, so the tree is touched
			// there no matter which thread raised the event.
			view.getViewSite().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					Tree tree = view.getTree();
					// The view may have been closed between queuing and running, so a missing or
					// disposed tree ends the refresh.
					if (tree == null || tree.isDisposed())
						return;
					
					view.refresh();
				}
			});
		}

		/**
		 * Removal is handled the same way as an addition: a full refresh queued on the UI thread,
		 * skipped if the tree is already gone.
		 */
		public void analysisResultRemoved(AnalysisManagerEvent event) {
			view.getViewSite().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					Tree tree = view.getTree();
					if (tree == null || tree.isDisposed())
						return;
					
					view.refresh();
				}
			});
		}
	}
}

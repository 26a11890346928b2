/*
 * Abstract base for the dead code wizard pages. It adds import and export configuration buttons
 * that delegate to the owning DeadCodeWizard. It also collects the user's checked Java elements
 * from a checkbox tree and table group. Subclasses must assign fInputGroup before
 * getSelectedElements is called.
 */
package com.lanrivia.eclipse.deadcode.ui;

import com.lanrivia.eclipse.deadcode.ui.utils.ResourceFileDialog;
import com.lanrivia.eclipse.deadcode.ui.utils.ResourceSaveAsDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Base class for wizard pages used in the dead code plugin.
 */
public abstract class DeadCodeWizardPage extends WizardPage
{
	protected CheckboxTreeAndTableGroup fInputGroup;

	final DeadCodeWizard wizard;
	
	/**
	 * Constructor.
	 */
	protected DeadCodeWizardPage(String pageTitle, DeadCodeWizard wizard) {
		super(pageTitle);
		this.wizard = wizard;
	}

	/**
	 * Both buttons go into the given composite. Each handler opens a workspace resource dialog and
	 * calls the wizard only when that dialog ends with OK.
	 */
	protected void createLoadSave(Composite composite) {
		Button importConfiguration = new Button(composite, SWT.NULL);
		importConfiguration.setText("Import Configuration...");
		importConfiguration.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
			  // SWT.SINGLE limits the dialog to one resource, which getSingleResult returns for
			  // importConfiguration to read.
			  ResourceFileDialog fileDialog = new ResourceFileDialog(getShell(), SWT.SINGLE, "Import Configuration File");
				if (fileDialog.open() == Window.OK ){
					wizard.importConfiguration(fileDialog.getSingleResult());
				}
			}
		});
		
		Button exportConfiguration = new Button(composite, SWT.NULL);
		exportConfiguration.setText("Export Configuration...");
		exportConfiguration.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
				ResourceSaveAsDialog fileDialog = new ResourceSaveAsDialog(getShell());
				fileDialog.setTitleTitle("Export Configuration");
				fileDialog.setMessageTitle("Please select a file to export the configuration to.");
				if (fileDialog.open()==IDialogConstants.OK_ID) {
					wizard.exportConfiguration(fileDialog.getResult());
				}
			}
		});
	}
	
	/**
	 * Returns the elements selected by the user.
	 */
	public IJavaElement[] getSelectedElements() {
		// Checked list items come first, then checked tree items. The array is not deduplicated
		// here; DeadCodeWizard.getScope passes it through scopeWithoutDuplicates.
		Set whiteCheckedTreeItems = fInputGroup.getCheckedItems();
		Iterator allCheckedListItems = fInputGroup.getAllCheckedListItems();
		
		ArrayList allWhiteCheckedItems = new ArrayList();
		while (allCheckedListItems.hasNext()) {
			allWhiteCheckedItems.add(allCheckedListItems.next());
		}
		allWhiteCheckedItems.addAll(whiteCheckedTreeItems);
		
		// Every checked item must be an IJavaElement; storing any other object in this typed array
		// throws ArrayStoreException.
		return (IJavaElement[]) allWhiteCheckedItems.toArray(new IJavaElement[allWhiteCheckedItems.size()]);		
	}

}

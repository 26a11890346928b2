/*
 * Wizard that edits a JAR packaging operation for an export set, reusing the workspace JAR export
 * pages through three subclasses. An init overload must run before addPages, because the pages are
 * built around the JarPackageData kept in _jarPackage. On finish each page writes into that shared
 * data, and a new JarPackageOp built from _model and the data runs in the wizard container.
 */
package com.lanrivia.assist.eclipse.ant.ui.export.optypes;

import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSetPropertySelectionDialog;
import com.lanrivia.eclipse.debug.Logger;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.jarpackager.CPJarPackageWizard;
import org.eclipse.jdt.internal.ui.jarpackager.JarPackageOp;
import org.eclipse.jdt.ui.jarpackager.JarPackageData;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

public class JarPackageOpWizard extends CPJarPackageWizard
{
	private static String DIALOG_SETTINGS_KEY= "JarPackageWizard"; //$NON-NLS-1$
	
	private ExportSet _exportSet;
	private JarPackageOp _model;
  private JarPackageData _jarPackage;

	public void init(final ExportSet exportSet, final IWorkbench workbench, final IStructuredSelection selection)
	{
		final JarPackageData jarPackage = new JarPackageOp.Model();
		jarPackage.setElements(getValidSelection().toArray());
		init(workbench, jarPackage);
		_exportSet = exportSet;
	}

	public void init(final ExportSet exportSet, final IWorkbench workbench, final JarPackageOp model)
	{
		init(workbench, model.getJarPackage());
		_exportSet = exportSet;
		_model = model;
	}

	public void init(final IWorkbench workbench, final JarPackageData jarPackage)
	{
		super.init(workbench, jarPackage);
		_jarPackage = jarPackage;
		setNeedsProgressMonitor(false);
	}
	
  public void addPages()
	{
  	// performFinish casts pages[0], pages[1] and pages[2] to these three types, so this order must
  	// stay.
  	addPage(new JarPackageOpWizardPage1(_jarPackage, new StructuredSelection(_jarPackage.getElements())));
  	addPage(new JarPackageOpWizardPage2(_jarPackage));
  	addPage(new JarPackageOpWizardPage3(_jarPackage));
	}

	public void createPageControls(final Composite pageContainer)
	{
			super.createPageControls(pageContainer);
			// The export set buttons are added after the superclass has built the page controls.
			ExportSetPropertySelectionDialog.createButtons(this, _exportSet);
	}
	
	public boolean performFinish()
	{
		final IDialogSettings workbenchSettings= JavaPlugin.getDefault().getDialogSettings();
		// The section is created on the first finish, and only then is it handed to
		// setDialogSettings.
		IDialogSettings section= workbenchSettings.getSection(DIALOG_SETTINGS_KEY);
		if (section == null)
		{
			section= workbenchSettings.addNewSection(DIALOG_SETTINGS_KEY);
			setDialogSettings(section);
		}
		
		final IWizardPage[] pages = getPages();
	  ((JarPackageOpWizardPage1) pages[0]).finish();
	  ((JarPackageOpWizardPage2) pages[1]).finish();
	  ((JarPackageOpWizardPage3) pages[2]).finish();
		
		JarPackageOp model = new JarPackageOp(_model, _jarPackage);
		try
		{
			// The run is forked and cancelable. A cancel comes back as InterruptedException, and a
			// failure comes back as InvocationTargetException, which is logged. Both return false,
			// so the wizard stays open.
			getContainer().run(true, true, model);
		}
		catch (InterruptedException ex)
		{
			return false;
		}
		catch (InvocationTargetException ex)
		{
			Logger.log(ex);
			return false;
		}
		return true;
	}
}

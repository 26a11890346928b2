/*
 * Drives the dead code analysis through a wizard with a single scope page. On finish, the page's
 * checked elements become the scope of a DeadCodeAnalysisConfiguration, dropping any nested in
 * another checked element. Its entry points combine those of every project involved; the dead code
 * view is opened and a DeadCodeJob is scheduled. The page's import and export buttons call
 * importConfiguration and exportConfiguration, which read or write that configuration as a
 * workspace file.
 */
package com.lanrivia.eclipse.deadcode.ui;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodeAnalysisConfiguration;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeJob;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeJobManager;
import com.lanrivia.eclipse.analysis.deadcode.model.DeadCodeModel;
import com.lanrivia.eclipse.deadcode.DeadCodeUIPlugin;
import com.lanrivia.eclipse.debug.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This is the Dead Code Analysis Wizard
 */
public class DeadCodeWizard extends Wizard
{
    private ScopePage fScopePage;
    ISelection selection;
    
    /**
     * Returns the UI plugin's dialog settings, so all instances of this wizard share them.
     * getDefault is null unless the plugin has been started.
     */
    public IDialogSettings getDialogSettings() {
    	DeadCodeUIPlugin plugin = DeadCodeUIPlugin.getDefault();
    	return plugin.getDialogSettings();
    }
    
    public DeadCodeWizard()
    {
        super();
    }
    
    /**
     * {@inheritDoc}
     */
    public void addPages()
    {
        setWindowTitle("Dead Code Analysis");
		setDefaultPageImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(DeadCodeUIPlugin.PLUGIN_ID, "/icons/coderefact_wiz.png"));
        // importConfiguration, getScope and getConfiguration all dereference fScopePage, so they
        // depend on addPages having run.
        fScopePage = new ScopePage("Select Analysys Scope", this);
        addPage(fScopePage);

        super.addPages();
    }
    
    public boolean performFinish() 
    {
        DeadCodeAnalysisConfiguration deadCodeAnalysisConfiguration = getConfiguration();
      
		try
		{
			// A view that fails to open is only logged and the job is still scheduled; returning
			// true lets the wizard close.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.lanrivia.eclipse.deadcode.deadCode");
		}
		catch(PartInitException e)
		{
			Logger.log(e);
		}
		DeadCodeJobManager.getInstance().shedule(new DeadCodeJob(deadCodeAnalysisConfiguration));
        
        return true;
    }
    
    private DeadCodeAnalysisConfiguration getConfiguration()
    {
		IJavaElement[] selectedElements = getScope();
		
		// A set of projects, so each project's entry points are requested once no matter how many
		// of its elements are in scope.
		Set projectSet = new HashSet();
		for(int i = 0; i < selectedElements.length; i++)
		{
			IJavaProject javaProject = selectedElements[i].getJavaProject();
			if(javaProject != null)
			{
				projectSet.add(javaProject);
			}
		}
		
		IJavaProject[] javaProjects = (IJavaProject[])projectSet.toArray(new IJavaProject[projectSet.size()]);

        DeadCodeAnalysisConfiguration deadCodeAnalysisConfiguration = new DeadCodeAnalysisConfiguration();
		deadCodeAnalysisConfiguration.setEntryPointsConfiguration(
			DeadCodeModel.instance().getCombinedEntryPointsConfiguration(javaProjects));
        deadCodeAnalysisConfiguration.setScopeElements(selectedElements);
        
        return deadCodeAnalysisConfiguration;
    }
    
	/**
	 * The chosen resource must be a file. It is read through a DataInputStream into a fresh
	 * configuration, which is then loaded into the scope page. The stream is closed in the finally
	 * block even when loading fails. Any exception is logged and shown in an error dialog.
	 */
	public void importConfiguration(IResource singleResult) {
		IFile file = (IFile) singleResult;
		try {
			InputStream in = file.getContents(true);
			try {
				DataInputStream dIn = new DataInputStream(in);
				DeadCodeAnalysisConfiguration deadCodeAnalysisConfiguration = new DeadCodeAnalysisConfiguration();
				deadCodeAnalysisConfiguration.load(dIn);
				fScopePage.load(deadCodeAnalysisConfiguration);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.log(e);
			MessageDialog.openError(getShell(), "Error during export", e.getMessage()); //$NON-NLS-1$
		}
	}

	public void exportConfiguration(IPath result) {
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(result);
		
		DeadCodeAnalysisConfiguration configuration = getConfiguration();
		// The configuration is serialized fully into memory before the workspace file is touched,
		// so an exception from store leaves an existing file unchanged. Closing dOut flushes its
		// bytes into bOut before toByteArray is called.
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DataOutputStream dOut = new DataOutputStream(bOut);
		try {
			configuration.store(dOut);
			dOut.close();
			ByteArrayInputStream in = new ByteArrayInputStream(bOut.toByteArray());
			// A missing file is created and an existing one is overwritten. Both calls pass force
			// as true, and setContents keeps no local history.
			if (!file.exists()) {
				file.create(in, true, null);
			} else {
				file.setContents(in, true, false, null);
			}
		} catch (Exception e) {
			Logger.log(e);
			MessageDialog.openError(getShell(), "Error during export", e.getMessage()); //$NON-NLS-1$
		}
	}

	public void setSelection(ISelection selection) {
		this.selection = selection; 
	}
	
	/**
	 * Drops each element that has an ancestor also in the scope; for example, a package and a
	 * class inside it reduce to the package. Equal entries merge in the set, and the result
	 * follows HashSet iteration order.
	 */
	private static IJavaElement[] scopeWithoutDuplicates(IJavaElement[] scopeElements) {
		// Prefer the elements that are high up the tree
		
		Set scopeSet = new HashSet(Arrays.asList(scopeElements));
		Collection b = new ArrayList(scopeSet.size());
		Iterator itScope = scopeSet.iterator();
		while (itScope.hasNext()) {
			IJavaElement scope = (IJavaElement) itScope.next();
			boolean isDup = false;
			
			IJavaElement curp = scope.getParent();
			while (curp != null) {
				if (scopeSet.contains(curp)) {
					isDup = true;
					break;
				}
				curp = curp.getParent();
			}
			
			if (!isDup) {
				b.add(scope);
			}
		}
		
		return (IJavaElement[])b.toArray(new IJavaElement[b.size()]);
	}

	/**
	 * @return the analysis scope
	 */
	public IJavaElement[] getScope() {
		// Recomputed from the page's current check state on every call, with nested and repeated
		// elements removed.
		return scopeWithoutDuplicates(fScopePage.getSelectedElements());
	}

}

/*
 * Shows a project's dead code entry points settings in its property dialog and writes them back
 * when the dialog is confirmed. createContents resolves the selected element to a Java project,
 * reads that project's entry points configuration from the shared DeadCodeModel and gives it to an
 * EntryPointsComposite. performOk later stores that same configuration instance under the same
 * project, so createContents must have run first.
 */
package com.lanrivia.eclipse.analysis.deadcode.ui;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodeEntryPointsConfiguration;
import com.lanrivia.eclipse.analysis.deadcode.model.DeadCodeModel;
import com.lanrivia.eclipse.deadcode.ui.EntryPointsComposite;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class EntryPointsConfigurationPropertyPage extends PropertyPage implements IWorkbenchPropertyPage
{
	private DeadCodeEntryPointsConfiguration fConfiguration;
	private EntryPointsComposite             fComposite;
	private IJavaProject                     fJavaProject = null;
	
	protected Control createContents(Composite parent)
	{
		// Lookup order: the element itself if it is an IJavaProject, then its IJavaProject
		// adapter, then a plain IProject (direct or adapted) wrapped by JavaCore.create.
		IAdaptable element = getElement();
		// 1. Case: Java project or adaptable to one
		if(element instanceof IJavaProject)
			fJavaProject = (IJavaProject)element;
		else if((fJavaProject = (IJavaProject)element.getAdapter(IJavaProject.class)) == null)
		{
			IProject project = null;
			if(element instanceof IProject)
				project = (IProject)element;
			else
			{
				project   = (IProject)element.getAdapter(IProject.class);
			}
			
			if(project != null)
				fJavaProject = JavaCore.create(project);
		}
		
		if(fJavaProject == null)
		{
			// Reached only when all three routes fail, so the methods below never see a null
			// fJavaProject.
			throw new AssertionError("Cannot determine IJavaProject");
		}
		
		fConfiguration = DeadCodeModel.instance().getEntryPointsConfiguration(fJavaProject.getProject());
		fComposite = new EntryPointsComposite(parent, fConfiguration, fJavaProject);
		
		return fComposite;
	}
	
	public boolean performOk()
	{
		DeadCodeModel.instance().setEntryPointsConfiguration(fJavaProject.getProject(), fConfiguration);
		return true;
	}
}

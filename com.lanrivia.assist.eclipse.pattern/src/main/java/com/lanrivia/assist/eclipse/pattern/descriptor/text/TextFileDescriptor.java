package com.lanrivia.assist.eclipse.pattern.descriptor.text;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.TopLevelDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.ContentElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.template.Template;

import java.io.ByteArrayInputStream;
import java.io.StringBufferInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Generates a text file in either a project-relative directory or a Java package. Its contents are
 * gathered from its element descriptors, in the order they were added.
 */
public class TextFileDescriptor implements TopLevelDescriptor {
	
	/**
	 * Returns the template used to locate the directory.
	 */
	public Template getDirectoryTemplate() {
		return directoryTemplate;
	}
	
	/**
	 * Changes the template used to locate the directory.
	 */
	public void setDirectoryTemplate(Template newDirectoryTemplate) {
		directoryTemplate = newDirectoryTemplate;
	}
	
	/**
	 * Returns the template used to locate the package.
	 */
	public Template getPackageTemplate() {
		return packageTemplate;
	}
	
	/**
	 * Changes the template used to locate the package.
	 */
	public void setPackageTemplate(Template newPackageTemplate) {
		packageTemplate = newPackageTemplate;
	}
	
	/**
	 * Returns the template used to generate the type name for this element.
	 */
	public Template getNameTemplate() {
		return nameTemplate;
	}
	
	/**
	 * Changes the template used to generate the type name for this element.
	 */
	public void setNameTemplate(Template newNameTemplate) {
		nameTemplate = newNameTemplate;
	}
	
	/**
	 * Is the file one that should be selected for the user to work on?
	 */
	public boolean getIsPrimary()
	{
		return isPrimary;
	}
	
	/**
	 * Changes whether the file should be selected for the user to work on.
	 */
	public void setIsPrimary(boolean newIsPrimary)
	{
		isPrimary = newIsPrimary;
	}
	
	/**
	 * This will say whether the file it controls can be replaced with
	 * new contents or not. If a file exists and cannot be replaced, then
	 * it is left untouched. Otherwise, this descriptor will overwrite
	 * its file with its own contents.
	 */
	public boolean getReplace() {
		return replace;
	}
	
	/**
	 * Change if this element should replace a file that exists.
	 */
	public void setReplace(boolean newReplace) {
		replace= newReplace;
	}

	
	/**
	 * Adds some contents to the list of contents to be placed into the content of this file.
	 */
	public void addElement(ContentElementDescriptor newElement) {
		elements.add(newElement);
	}
	
	/**
	 * This element descriptor will look for a file in the project (or in 
	 * the file's package). If the file does not exist, it will be created
	 * at that point. If the file exists, then it will be replaced if it
	 * can be replaced. Otherwise, the old contents will be kept. The contents
	 * written are gathered from all of the contained element descriptors.
	 */
	public void realizeIn(IJavaProject project, RealizationContext context) throws RealizationException {
		IFile output;
		
		String name = getName(context.getEvaluationContext());
		String relativeDirectoryPath = getDirectory(context.getEvaluationContext());
		// Without a directory template, the file goes into the package named by the package
		// template, which is created if missing.
		if (relativeDirectoryPath == null)
		{
			IPackageFragment inPackage = realizePackageIn(project, context);
			IResource packageResource;
			try {
				packageResource = inPackage.getCorrespondingResource();
			} catch (JavaModelException x) {
				packageResource = null;
			}
			// A package with no underlying resource, or a read-only one, cannot hold the file.
			if (packageResource == null || packageResource.isReadOnly())
				throw new RealizationException("The package \"" + inPackage.getElementName() + "\" cannot be written to.");
			// A package's resource is a container, either a folder or the project itself.
			IContainer parent = (IContainer) packageResource;
			output = parent.getFile(new Path(name));
		}
		else
		{
			IResource projectResource;
			try {
				projectResource = project.getCorrespondingResource();
			} catch (JavaModelException x) {
				projectResource = null;
			}
			// This also rejects a null result when the project's resource could not be read.
			if (! (projectResource instanceof IContainer) )
				throw new RealizationException("The project " + project.getElementName() + " cannot contain any files.");
			// The path is relative to the project. The folder is not created here, so it must
			// already exist for the file to be created.
			IFolder relativeDirectory = ((IContainer) projectResource).getFolder(new Path(relativeDirectoryPath));
			output = relativeDirectory.getFile(name);
		}
		
		
		// An existing file is only rewritten when replace is set. Otherwise it is left as it was,
		// and no elements are evaluated.
		if (output.exists()) {
			if (getReplace()) {
				context.editedResource(output, getIsPrimary());
			} else {
				return;
			}
		} else {			
			try {
				// A new file is created empty and then filled by the same setContents call that
				// rewrites existing files.
				output.create(
					new StringBufferInputStream(""),
					false,
					context.getProgressMonitor());
					context.createdResource(output, getIsPrimary());
					
			} catch (CoreException e) {
					throw new RealizationException("The file \"" + name + "\" in the directory \"" + relativeDirectoryPath + "\" could not be created.");
			}
		}
		
		StringBuffer contents = new StringBuffer();
		
		for (int t = 0, num = elements.size(); t < num; t++) {
			ContentElementDescriptor element = (ContentElementDescriptor) elements.get(t);
			element.addContentTo(contents, context);
		}
		
		try {
			// With force false, the write fails if the file is out of sync with the file system.
			// With keepHistory true, the previous contents are kept in local history.
			output.setContents(
				new ByteArrayInputStream(contents.toString().getBytes(output.getCharset())),
				false,
				true,
				context.getProgressMonitor());
		} catch (CoreException e) {
			throw new RealizationException(e.getMessage());
		} catch (UnsupportedEncodingException e) {
			throw new RealizationException(e.getMessage());
		}
		
	}
	
	
	protected String getDirectory(EvaluationContext context) {
		// A null result makes realizeIn place the file in a package instead.
		if (directoryTemplate == null)
			return null;
		return directoryTemplate.generateSource(context);
	}
	
	protected String getPackageName(EvaluationContext context) {
		if (packageTemplate == null)
			return null;
		return packageTemplate.generateSource(context);
	}
	
	protected String getName(EvaluationContext context) {
		return nameTemplate.generateSource(context);
	}
	
	/**
	 * An existing fragment in any source root is preferred, in root order. Only when none exists
	 * is the package created, in the first root that accepts it.
	 */
	protected IPackageFragment realizePackageIn(IJavaProject project, RealizationContext context) throws RealizationException {
		
		IPackageFragmentRoot[] packageFragments;
		String packageName = getPackageName(context.getEvaluationContext());
		try {
			packageFragments = project.getPackageFragmentRoots();
		} catch (JavaModelException x) {
			throw new RealizationException("Unable to access the package \"" +
				packageName + "\": " + x.getLocalizedMessage() + ".");
		}
		
		for (int t = 0; t < packageFragments.length; t++) {
			IPackageFragment compilationUnits =
				packageFragments[t].getPackageFragment(packageName);
			if (compilationUnits.exists()) {
				return compilationUnits;
			}
		}
		
		for (int t = 0; t < packageFragments.length; t++) {
			// A root that refuses creation is skipped and the next one is tried.
			try {
				IPackageFragment newFragment =
					packageFragments[t].createPackageFragment(packageName, false, context.getProgressMonitor());
				return newFragment;
			} catch (JavaModelException x) {
				//Keep trying to get a successful creation.
			}
		}
	
		// Reached when no root could create the package, including when the project has no roots.
		throw new RealizationException("Unable to create the package \"" + packageName + "\".");
	}
	
	
	protected Template directoryTemplate;
	protected Template packageTemplate;
	protected Template nameTemplate;
	protected boolean isPrimary = false;
	/**
	 * Defaults to false, so existing files are kept unless this is set.
	 */
	protected boolean replace;
	protected ArrayList elements = new ArrayList();

}

/*
 * Creates or updates an XML file in a Java project, then lets a list of file element descriptors
 * modify the whole document. The file name comes from a template. The folder comes either from a
 * directory template, resolved against the project, or, when no directory template is set, from a
 * package that is found or created among the project's package roots. An existing file is parsed;
 * a missing one is created empty, and a new document gets a header with an optional DOCTYPE and no
 * root element. After the descriptors run, the document is written back, and the context is told
 * whether the file was created or edited.
 */
package com.lanrivia.assist.eclipse.pattern.descriptor.xml;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.TopLevelDescriptor;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.template.Template;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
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

public class XMLFileDescriptor implements TopLevelDescriptor {
	/**
	 * When null, the file is placed in the package named by packageTemplate instead of in a
	 * project folder.
	 */
	protected Template directoryTemplate;
	protected Template packageTemplate;
	protected Template nameTemplate;
	/**
	 * Its output becomes the DOCTYPE body of a new file's header; null or empty output leaves the
	 * DOCTYPE out.
	 */
	protected Template docTypeTemplate;
	protected boolean isPrimary;
	
	/**
	 * Applied in insertion order to the whole document, which for a new file starts without a root
	 * element.
	 */
	protected ArrayList elements;	
	
public XMLFileDescriptor() {
	isPrimary = false;
	elements = new ArrayList();
}

public Template getDirectoryTemplate() {
	return directoryTemplate;
}

public void setDirectoryTemplate(Template filePathTemplate) {
	this.directoryTemplate = filePathTemplate;
}

public Template getPackageTemplate() {
	return packageTemplate;
}

public void setPackageTemplate(Template packageTemplate) {
	this.packageTemplate = packageTemplate;
}

public Template getNameTemplate() {
	return nameTemplate;
}

public void setNameTemplate(Template nameTemplate) {
	this.nameTemplate = nameTemplate;
}

public Template getDocTypeTemplate() {
	return docTypeTemplate;
}

public void setDocTypeTemplate(Template docTypeTemplate) {
	this.docTypeTemplate = docTypeTemplate;
}

public boolean getIsPrimary() {
	return isPrimary;
}

public void setIsPrimary(boolean isPrimary) {
	this.isPrimary = isPrimary;
}

public void addElement(XMLFileElementDescriptor fileElement) {
	elements.add(fileElement);
}
/*
 * @see TopLevelDescriptor#realizeIn(IJavaProject, RealizationContext)
 */
public void realizeIn(IJavaProject theJavaProject, RealizationContext context) throws RealizationException {
	IFile file;
	String fileName;

	fileName = getName(context.getEvaluationContext());

	String directoryPath = getDirectory(context.getEvaluationContext());
	
	// A null directory selects package placement; an empty string still takes the folder branch.
	if (directoryPath == null) {
		IPackageFragment fragment = realizePackageIn(theJavaProject, context);
		IResource resource;
		
		try {
			resource = fragment.getCorrespondingResource();
		}
		catch (JavaModelException e) {
			resource = null;
		}
		
		// A package whose folder cannot be resolved or is read-only is rejected before any file is
		// touched.
		if ((resource == null) || resource.isReadOnly()) {
			throw new RealizationException(
				new StringBuffer("The package \"")
					.append(fragment.getElementName())
					.append("\" cannot be written to.").toString());
		}

		file = ((IFolder) resource).getFile(fileName);
	}
	else {
		IResource resource;
		
		try {
			resource = theJavaProject.getCorrespondingResource();
		}
		catch (JavaModelException e) {
			resource = null;
		}
		
		if (!(resource instanceof IContainer)) {
			throw new RealizationException(
				new StringBuffer("The project ")
					.append(theJavaProject.getElementName())
					.append(" cannot contain any files.").toString());
		}
		
		// The folder is only referenced, not created.
		IFolder directory = ((IContainer) resource).getFolder(new Path(directoryPath));
		
		file = directory.getFile(fileName);
	}
	
	XMLDocument document;
	
	if (file.exists()) {
		context.editedResource(file, getIsPrimary());
		document = getDocument(file);
	}
	else {
		try {
			// The empty file exists only so the setContents call at the end can fill it.
			// createdResource is reported only once create has succeeded.
			file.create(new StringBufferInputStream(""), false, context.getProgressMonitor());

			context.createdResource(file, getIsPrimary());
		
			// No root element is added here; a descriptor such as XMLTagDescriptor creates one
			// when the document has none.
			document = new XMLDocument(getDocumentHeader(context.getEvaluationContext()));
		}
		catch (CoreException e) {
			throw new RealizationException(
				new StringBuffer("The file \"")
					.append(fileName)
					.append("\" in the directory \"")
					.append(directoryPath)
					.append("\" could not be created.").toString());
		}
	}
	
	for (int i = 0, count = elements.size(); i < count; i++) {
		XMLFileElementDescriptor elementDescriptor = (XMLFileElementDescriptor) elements.get(i);
		
		elementDescriptor.realizeIn(document, context);
	}
	
	try {
		// Writes the whole document over the file (force false, keep history true); a
		// CoreException's message is carried into the RealizationException.
		file.setContents(document.asInputStream(), false, true, context.getProgressMonitor());
	}
	catch (CoreException e) {
		throw new RealizationException(e.getMessage());
	}
}

/**
 * Null without a directory template, which realizeIn takes as the signal to use a package.
 */
protected String getDirectory(EvaluationContext context) {
	if (directoryTemplate == null) {
		return null;
	}
	
	return directoryTemplate.generateSource(context);
}

protected String getPackageName(EvaluationContext context) {
	if (packageTemplate == null) {
		return null;
	}
	
	return packageTemplate.generateSource(context);
}

protected String getName(EvaluationContext context) {
	return nameTemplate.generateSource(context);
}

/**
 * Unlike a fixed PUBLIC form, the whole DOCTYPE body after the keyword comes from the template's
 * output as given.
 */
protected String getDocumentHeader(EvaluationContext context) {
	StringBuffer header = new StringBuffer();
	
	header.append(XMLDocument.getDefaultHeaderString());
	
	if (docTypeTemplate != null) {
		String docType = docTypeTemplate.generateSource(context);
	
		if (docType.length() > 0) {
			header.append("<!DOCTYPE ");
			header.append(docType);
			header.append(">\n");
		}
	}
	
	return header.toString();
}

/**
 * Parses the file's current content. Access, I/O and XML failures all become one
 * RealizationException naming the file. The stream is closed in finally, and close errors are
 * ignored.
 */
protected XMLDocument getDocument(IFile file) throws RealizationException {
	InputStream in = null;

	try {
		in = file.getContents();
		return XMLDocument.fromInputStream(in);
	}
	catch (CoreException e) {
		throw new RealizationException(new StringBuffer("Unable to access document in \"").append(file.getName()).append("\".").toString());
	}
	catch (IOException e) {
		throw new RealizationException(new StringBuffer("Unable to access document in \"").append(file.getName()).append("\".").toString());
	}
	catch (XMLException e) {
		throw new RealizationException(new StringBuffer("Unable to access document in \"").append(file.getName()).append("\".").toString());
	}
	finally {
		if (in != null) {
			try {
				in.close();
			}
			catch (IOException e) {
				// intentionally ignore close errors
			}
		}
	}
}

/**
 * First searches every package root for an existing package with the name, so an existing package
 * in a later root is preferred over creating one in an earlier root. Only if none exists does it
 * try to create the package in each root in order; the first root that succeeds is used, and roots
 * that fail, for example read-only archive roots, are skipped. If every root fails, it throws.
 */
protected IPackageFragment realizePackageIn(IJavaProject theJavaProject, RealizationContext context) throws RealizationException {
	String name = getPackageName(context.getEvaluationContext());
	IPackageFragmentRoot[] packageRoots;
	
	try {
		packageRoots = theJavaProject.getPackageFragmentRoots();
	}
	catch (JavaModelException e) {
		throw new RealizationException(
			new StringBuffer("Unable to access the package \"")
				.append(name)
				.append("\": ")
				.append(e.getLocalizedMessage())
				.append(".").toString());
	}
	
	for (int i = 0; i < packageRoots.length; i++) {
		IPackageFragment packageFragment = packageRoots[i].getPackageFragment(name);
		
		if (packageFragment.exists()) {
			return packageFragment;
		}
	}
	
	for (int i = 0; i < packageRoots.length; i++) {
		try {
			return packageRoots[i].createPackageFragment(name, false, context.getProgressMonitor());
		}
		catch (JavaModelException e) {
			// try the next root
		}
	}
	
	throw new RealizationException(new StringBuffer("Unable to create the package \"").append(name).append("\".").toString());
}
}

/*
 * Creates or updates a deployment descriptor XML file in a Java project. A template picks one of
 * four fixed kinds by type name. realizeIn resolves the kind and finds the file, using the project
 * root when the kind's folder is missing. It then either parses the existing XML or creates an
 * empty file and builds a document with a header and root element. Each added element descriptor
 * then works on the root, the root's children are reordered by the kind's tag order, and the whole
 * document is written back. The realization context is told whether the file was edited or
 * created.
 */
package com.lanrivia.assist.eclipse.pattern.descriptor.xml;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.TopLevelDescriptor;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.template.Template;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;

public class DeploymentDescriptorDescriptor implements TopLevelDescriptor {
	/**
	 * Evaluated on each realization to give the type name, which must equal "web", "application",
	 * "client" or "ejb" exactly.
	 */
	protected Template typeTemplate;
	/**
	 * Passed to the context when reporting the created or edited file; false unless set.
	 */
	protected boolean isPrimary;
	
	/**
	 * Applied to the root element in insertion order; realizeIn casts each entry to
	 * XMLTagElementDescriptor, so each added object must implement that interface as well
	 * (XMLTagDescriptor implements both).
	 */
	protected ArrayList elements;	
	
public DeploymentDescriptorDescriptor() {
	isPrimary = false;
	elements = new ArrayList();
}

public Template getTypeTemplate() {
	return typeTemplate;
}

public void setTypeTemplate(Template filePathTemplate) {
	this.typeTemplate = filePathTemplate;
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
	// Resolving the kind first means an unknown type name throws before any file is looked up or
	// created.
	DeploymentType deploymentType = getDeploymentType(context.getEvaluationContext());
	IFile file = getFile(theJavaProject, deploymentType.getFilePathName());
	XMLDocument document;
	
	if (file.exists()) {
		context.editedResource(file, getIsPrimary());
		// Parsing an existing file keeps its current content, so the element descriptors add to it
		// rather than starting over.
		document = getDocument(file);
	}
	else {
		try {
			// The empty file only gives the resource a place to exist; the single setContents call
			// at the end fills it in both branches. The CoreException's own message is dropped in
			// favour of one naming the full path.
			file.create(new StringBufferInputStream(""), false, context.getProgressMonitor());
		}
		catch (CoreException e) {
			throw new RealizationException(
				new StringBuffer("The file \"")
					.append(file.getFullPath())
					.append("\" could not be created.").toString());
		}
		
		// Reported only after create succeeded, so a failed create never shows up as a created
		// resource.
		context.createdResource(file, getIsPrimary());
		
		// A new document gets the header and a root named for the kind, so getPrimaryElement below
		// finds a root in both branches.
		document = new XMLDocument(getDocumentHeader(deploymentType));
		document.addChild(new XMLElement(deploymentType.getPrimaryElementName()));
	}
	
	XMLElement root = document.getPrimaryElement();
	
	for (int i = 0, count = elements.size(); i < count; i++) {
		XMLTagElementDescriptor elementDescriptor = (XMLTagElementDescriptor) elements.get(i);
		
		// Descriptors may append children in any order; the sort below puts them in place.
		elementDescriptor.realizeIn(root, context);
	}
	
	// Runs after every descriptor has added its children. Example for "web": a "servlet" appended
	// after an existing "welcome-file-list" is moved ahead of it, because "servlet" comes earlier
	// in the web tag order.
	root.sortChildrenByTag(deploymentType.getTagOrder());
	
	try {
		// Replaces the whole file content with the serialized document (force false, keep history
		// true); a CoreException becomes a RealizationException carrying its message.
		file.setContents(document.asInputStream(), false, true, context.getProgressMonitor());
	}
	catch (CoreException e) {
		throw new RealizationException(e.getMessage());
	}
}

/**
 * Resolves the kind's path against the project's container. If the path's parent folder does not
 * exist, it falls back to a file with the same name at the project's top level. Example: "/Web
 * Content/WEB-INF/web.xml" in a project with no such folder gives "web.xml" at the top level.
 * Folders are never created here.
 */
protected IFile getFile(IJavaProject theJavaProject, String filePathName) throws RealizationException
{
	// Does the folder of the given path exist in the project?
	
	IResource resource;
	
	try {
		resource = theJavaProject.getCorrespondingResource();
	}
	catch (JavaModelException e) {
		// A model failure is folded into null so the single instanceof check below reports it with
		// the same message as a non-container resource.
		resource = null;
	}
	
	// instanceof is false for null as well, which covers the caught exception.
	if (!(resource instanceof IContainer)) {
		throw new RealizationException(
			new StringBuffer("The project ")
				.append(theJavaProject.getElementName())
				.append(" cannot contain any files.").toString());
	}
	
	IFile file = ((IContainer) resource).getFile(new Path(filePathName));
	
	if (file.getParent().exists()) {
		return file;
	}
	
	// No, so put the file at the top level of the project.
	
	return ((IContainer) resource).getFile(new Path(file.getName()));
}

/**
 * Starts from the library's default XML header. When the kind's doc type is non-empty, it appends
 * a DOCTYPE line naming the root element, followed by PUBLIC and the kind's two quoted identifier
 * strings.
 */
protected String getDocumentHeader(DeploymentType deploymentType) {
	StringBuffer header = new StringBuffer();
	
	header.append(XMLDocument.getDefaultHeaderString());
	
	String docType = deploymentType.getDocumentType();
	
	if (docType.length() > 0) {
		header.append("<!DOCTYPE ");
		header.append(deploymentType.getPrimaryElementName());
		header.append(" PUBLIC ");
		header.append(docType);
		header.append(">\n");
	}
	
	return header.toString();
}

/**
 * Parses the file's current content. Access, I/O and XML parse failures all become one
 * RealizationException naming the file. The stream is closed in finally, and close errors are
 * ignored so they cannot replace the result or the original exception.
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
 * Linear search with an exact, case-sensitive match. For example, "Web" matches no entry and
 * throws with the offending value quoted in the message.
 */
protected DeploymentType getDeploymentType(EvaluationContext context) throws RealizationException {
	String type = typeTemplate.generateSource(context);
	
	for (int i = 0; i < DeploymentTypes.length; i++) {
		DeploymentType deploymentType = DeploymentTypes[i];
		
		if (type.equals(deploymentType.getTypeName())) {
			return deploymentType;
		}
	}
	
	throw new RealizationException(new StringBuffer("Invalid value for 'type' attribute: \"").append(type).append("\".").toString());
}

/**
 * Describes one kind of descriptor file: its path in the project, its DOCTYPE identifiers, its
 * root tag and the order of the root's child tags.
 */
private static abstract class DeploymentType {
	private String typeName;
	
	public DeploymentType(String typeName) {
		this.typeName = typeName;
	}
	
	public String getTypeName() {
		return typeName;
	}
	
	public abstract String getFilePathName();
	public abstract String getDocumentType();
	public abstract String getPrimaryElementName();
	public abstract String[] getTagOrder();
}

/**
 * Searched in array order, and the first matching type name wins, so each entry's type name must
 * be unique.
 */
private static DeploymentType[] DeploymentTypes = {

new DeploymentType("web") {
	// Order in which the root's child elements are sorted for the "web" kind.
	private final String[] TAG_ORDER = {
		"icon",
		"display-name",
		"description",
		"distributable",
		"context-param",
		"filter",
		"filter-mapping",
		"listener",
		"servlet",
		"servlet-mapping",
		"session-config",
		"mime-mapping",
		"welcome-file-list",
		"error-page",
		"taglib",
		"resource-env-ref",
		"resource-ref",
		"security-constraint",
		"login-config",
		"security-role",
		"env-entry",
		"ejb-ref",
		"ejb-local-ref"
	};

	public String getFilePathName() { return "/Web Content/WEB-INF/web.xml"; }
	public String getDocumentType() { return "\"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\""; }
	public String getPrimaryElementName() { return "web-app"; }
	public String[] getTagOrder() { return TAG_ORDER; }
},

new DeploymentType("application") {
	private final String[] TAG_ORDER = {
		"icon",
		"display-name",
		"description",
		"module",
		"security-role"
	};

	public String getFilePathName() { return "/META-INF/application.xml"; }
	public String getDocumentType() { return "\"-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN\" \"http://java.sun.com/dtd/application_1_3.dtd\""; }
	public String getPrimaryElementName() { return "application"; }
	public String[] getTagOrder() { return TAG_ORDER; }
},

new DeploymentType("client") {
	private final String[] TAG_ORDER = {
		"icon",
		"display-name",
		"description",
		"env-entry",
		"ejb-ref",
		"resource-ref",
		"resource-env-ref",
		"callback-handler"
	};

	public String getFilePathName() { return "/appClientModule/META-INF/application-client.xml"; }
	public String getDocumentType() { return "\"-//Sun Microsystems, Inc.//DTD J2EE Application Client 1.3//EN\" \"http://java.sun.com/dtd/application-client_1_3.dtd\""; }
	public String getPrimaryElementName() { return "application-client"; }
	public String[] getTagOrder() { return TAG_ORDER; }
},

new DeploymentType("ejb") {
	// Unlike the other kinds, this order starts with "description" and uses separate "small-icon"
	// and "large-icon" tags.
	private final String[] TAG_ORDER = {
		"description",
		"display-name",
		"small-icon",
		"large-icon",
		"enterprise-beans",
		"relationships",
		"assembly-descriptor",
		"ejb-client-jar"	
	};

	public String getFilePathName() { return "/ejbModule/META-INF/ejb-jar.xml"; }
	public String getDocumentType() { return "\"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN\" \"http://java.sun.com/dtd/ejb-jar_2_0.dtd\""; }
	public String getPrimaryElementName() { return "ejb-jar"; }
	public String[] getTagOrder() { return TAG_ORDER; }
}
};

}

/*
 * Reads an XML file in the dependency export format and rebuilds a DependencyAnalysis from it.
 * importDependencyAnalysis checks the root tag, and parseDependencyAnalysis then walks the root's
 * children in document order. Each projectInfo, packageInfo and typeInfo element becomes an info
 * object, recorded under its file id. Reference elements are only collected during that walk and
 * are resolved by processReferences once every type is known, so a type may reference one that
 * appears later in the file. Parse errors, bad handles and malformed numbers all surface as an
 * ImportingException naming the file.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.external;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyAnalysis;
import com.lanrivia.assist.eclipse.analysis.dependency.core.PackageInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.ProjectInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.TypeInformation;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;

public class DependencyImporter {
	/**
	 * These map file ids such as r1 or t5 to the info objects built from them; only referenceMap
	 * is cleared at the start of an import.
	 */
	private HashMap projectMap = new HashMap();
	private HashMap packageMap = new HashMap();
	private HashMap typeMap = new HashMap();
	/**
	 * Maps each TypeInformation to the list of its unparsed reference elements until
	 * processReferences resolves them.
	 */
	private HashMap referenceMap = new HashMap();
	
	public DependencyImporter() {
	}

	public DependencyAnalysis importDependencyAnalysis(File file) throws ImportingException {
		try {
			XMLDocument document= XMLDocument.fromFile(file);
			XMLElement element = document.getPrimaryElement();
			
			if (element.getTagName().equals("dependencyAnalysis")) {
				return parseDependencyAnalysis(element);
			}
			else {
				throw new ImportingException(new StringBuffer("Invalid primary element: ").append(element.getTagName()).toString());
			}
		}
		catch (Exception exception) {
			throw new ImportingException(
				new StringBuffer("Could not import dependency analysis from \"").append(file.getAbsolutePath()).append("\"").toString(),
				exception);
		}
	}
	
	private DependencyAnalysis parseDependencyAnalysis(XMLElement element) throws ImportingException, XMLException {
		// Cleared so that references gathered by an earlier import are not resolved again in this
		// one.
		referenceMap.clear();
		String baseName = element.getValue("baseName");
		String name = element.getValue("name");
		String startTimeMilliseconds = element.getValue("startTime");
		String endTimeMilliseconds= element.getValue("endTime");
		// Times arrive as epoch milliseconds; e.g. "0" becomes a calendar at the start of 1970
		// UTC, shown in the default time zone.
		GregorianCalendar startTime = new GregorianCalendar();
		startTime.setTime(new Date(Long.parseLong(startTimeMilliseconds)));
		GregorianCalendar endTime = new GregorianCalendar();
		endTime.setTime(new Date(Long.parseLong(endTimeMilliseconds)));
				
		DependencyAnalysis analysis = new DependencyAnalysis(baseName, name, startTime, endTime);

		XMLNode[] children = element.getChildren();

		// Unknown tags and non-element nodes are skipped. Types look up their project and package
		// ids as they are read, so those elements must come first, which is the order the exporter
		// writes them.
		for (int i = 0; i < children.length; ++i) {
			if (children[i] instanceof XMLElement) {
				XMLElement child = (XMLElement) children[i];
				
				if (child.getTagName().equals("projectInfo")) {
					analysis.add(parseProjectInformation(child));
				}
				else if (child.getTagName().equals("packageInfo")) {
					analysis.add(parsePackageInformation(child));
				}
				else if (child.getTagName().equals("typeInfo")) {
					analysis.add(parseTypeInformation(child));
				}
			}
		}
		
		processReferences();
		
		return analysis;
	}
	
	private ProjectInformation parseProjectInformation(XMLElement element) throws ImportingException, XMLException {
		String id = element.getValue("id");
		String handle = element.getValue("handle");
		boolean isInternal = element.getBooleanValue("internal", false);
		// JavaCore.create returns null for a handle it cannot resolve, and that case gets its own
		// message, distinct from a handle that yields the wrong kind of element.
		IJavaElement javaElement = JavaCore.create(handle);
		ProjectInformation info = null;
		
		// A project entry may be a Java project or a package fragment root; any other element kind
		// is rejected.
		if (javaElement instanceof IJavaProject) {
			info = new ProjectInformation((IJavaProject) javaElement);
		}
		else if (javaElement instanceof IPackageFragmentRoot) {
			info = new ProjectInformation((IPackageFragmentRoot) javaElement);
		}
		else if (javaElement == null) {
			throw new ImportingException(
				new StringBuffer("Could not create element from handle \"").append(handle).append("\"").toString());
		}
		else {
			throw new ImportingException(
				new StringBuffer("Invalid element created from handle \"").append(handle).append("\"").toString());
		}
		
		if (isInternal)
			info.markAsInternal();

		projectMap.put(id, info);
		return info;
	}
	
	private PackageInformation parsePackageInformation(XMLElement element) throws ImportingException, XMLException {
		String id = element.getValue("id");
		String handle = element.getValue("handle");
		boolean isInternal = element.getBooleanValue("internal", false);
		IJavaElement javaElement = JavaCore.create(handle);
		
		if (javaElement instanceof IPackageFragment) {
			PackageInformation info = new PackageInformation((IPackageFragment) javaElement);
			
			if (isInternal)
				info.markAsInternal();
			
			packageMap.put(id, info);
			return info;
		}
		else if (javaElement == null) {
			throw new ImportingException(
				new StringBuffer("Could not create element from handle \"").append(handle).append("\"").toString());
		}
		else {
			throw new ImportingException(
				new StringBuffer("Invalid element created from handle \"").append(handle).append("\"").toString());
		}
	}

	private TypeInformation parseTypeInformation(XMLElement element) throws ImportingException, XMLException {
		String id = element.getValue("id");
		String handle = element.getValue("handle");
		String projectId = element.getValue("projectId");
		String packageId = element.getValue("packageId");
		IJavaElement javaElement = JavaCore.create(handle);

		if (javaElement instanceof IType) {
			// An id not seen earlier yields null here; the type is still built but is not added to
			// the missing project or package.
			ProjectInformation projectInfo = (ProjectInformation) projectMap.get(projectId);
			PackageInformation packageInfo = (PackageInformation) packageMap.get(packageId);
			TypeInformation info = new TypeInformation(projectInfo, packageInfo, (IType) javaElement);

			typeMap.put(id, info);
			
			if (projectInfo != null)
				projectInfo.addTypeInformation(info);
			
			if (packageInfo != null)
				packageInfo.addTypeInformation(info);
			
			XMLNode[] children = element.getChildren();

			// Only reference children are kept, stored unparsed because their typeId may name a
			// type not yet read.
			for (int i = 0; i < children.length; ++i) {
				if (children[i] instanceof XMLElement) {
					XMLElement child = (XMLElement) children[i];
					
					if (child.getTagName().equals("reference")) {
						ArrayList referenceList = (ArrayList) referenceMap.get(info);
						
						if (referenceList == null) {
							referenceList = new ArrayList();
							referenceMap.put(info, referenceList);
						}
						
						referenceList.add(child);
					}
				}
			}
			
			return info;
		}
		else if (javaElement == null) {
			throw new ImportingException(
				new StringBuffer("Could not create element from handle \"").append(handle).append("\"").toString());
		}
		else {
			throw new ImportingException(
				new StringBuffer("Invalid element created from handle \"").append(handle).append("\"").toString());
		}
	}
	
	private void processReferences() {
		Iterator entries = referenceMap.entrySet().iterator();
		
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			TypeInformation referencingType = (TypeInformation) entry.getKey();
			Iterator references = ((ArrayList) entry.getValue()).iterator();
			
			while (references.hasNext()) {
				XMLElement reference = (XMLElement) references.next();
				String typeId = reference.getValue("typeId");
				// Integer.parseInt throws on a missing or non-numeric count, and that exception
				// reaches the catch in importDependencyAnalysis.
				int count = Integer.parseInt(reference.getValue("count"));
				TypeInformation referencedType = (TypeInformation) typeMap.get(typeId);
				
				referencingType.addReferences(referencedType, count);
			}
		}
	}

}

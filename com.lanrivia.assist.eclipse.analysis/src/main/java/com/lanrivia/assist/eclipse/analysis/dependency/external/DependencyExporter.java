/*
 * Serializes a DependencyAnalysis as XML through an XMLWriter. export writes the file header, then
 * one dependencyAnalysis element that holds every projectInfo, then every packageInfo, then every
 * typeInfo element, and each typeInfo nests its reference children. Elements point at one another
 * by string ids rather than by nesting. The three getId overloads hand out those ids from one
 * shared counter, so an object keeps the same id wherever it is written and no number is used
 * twice.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.external;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyAnalysis;
import com.lanrivia.assist.eclipse.analysis.dependency.core.PackageInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.ProjectInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.TypeInformation;
import com.lanrivia.assist.eclipse.analysis.util.XMLWriter;
import com.lanrivia.common.core.Products;

import java.io.PrintWriter;
import java.util.HashMap;

import org.eclipse.jdt.core.IJavaElement;

public class DependencyExporter {
	protected XMLWriter writer;
	/**
	 * One counter for all three id kinds, so numbers never repeat across prefixes. It is never
	 * reset, so a second export continues numbering from the first.
	 */
	private int nextId = 1;
	/**
	 * Each map is keyed by the info object itself and holds the id already handed out for it.
	 */
	private HashMap projectMap = new HashMap();
	private HashMap packageMap = new HashMap();
	private HashMap typeMap = new HashMap();

	public DependencyExporter(PrintWriter base) {
		writer = new XMLWriter(base);
	}
	
	public void setWrapAttributes(boolean wrap) {
		writer.setWrapAttributes(wrap);
	}
	
	public void setWrapChildren(boolean wrap) {
		writer.setWrapChildren(wrap);
	}
	
	public void export(DependencyAnalysis analysis) {
		writer.writeFileHeader(Products.CODEPRO_ANALYTIX.getMostEncompassingFullyEnabledPurchasableProduct().getName());
		writeDependencyAnalysis(analysis);
	}
	
	private void writeDependencyAnalysis(DependencyAnalysis analysis) {
		writer.startTag("dependencyAnalysis");
		writer.writeAttribute("version", "1.0");
		writer.writeAttribute("baseName", analysis.getBaseName());
		writer.writeAttribute("name", analysis.getName());
		// Stored as epoch milliseconds (calendar to Date to long), which the importer reads back
		// with Long.parseLong.
		writer.writeAttribute("startTime", analysis.getStartTime().getTime().getTime());
		writer.writeAttribute("endTime", analysis.getEndTime().getTime().getTime());

		writeProjectInformation(analysis);
		writePackageInformation(analysis);
		writeTypeInformation(analysis);
		
		writer.endTag();
	}
	
	private void writeProjectInformation(DependencyAnalysis analysis) {
		ProjectInformation[] projects = analysis.getProjectInformation();
		
		for (int i = 0; i < projects.length; ++i) {
			ProjectInformation projectInfo = projects[i];
			// A project with no Java element falls back to its archive; either value is then cast
			// to IJavaElement for its handle, so the archive must be one.
			Object javaElement = projectInfo.getJavaElement();
			
			if (javaElement == null) {
				javaElement = projectInfo.getArchive();
			}
			
			writer.startTag("projectInfo");
			writer.writeAttribute("id", getId(projectInfo));
			writer.writeAttribute("handle", ((IJavaElement) javaElement).getHandleIdentifier());
			writer.writeAttribute("internal", projectInfo.isInternal());
			writer.endTag();
		}
	}
	
	private void writePackageInformation(DependencyAnalysis analysis) {
		PackageInformation[] packages = analysis.getPackageInformation();
		
		for (int i = 0; i < packages.length; ++i) {
			PackageInformation packageInfo = packages[i];

			writer.startTag("packageInfo");
			writer.writeAttribute("id", getId(packageInfo));
			writer.writeAttribute("handle", packageInfo.getJavaElement().getHandleIdentifier());
			writer.writeAttribute("internal", packageInfo.isInternal());
			writer.endTag();
		}
	}
	
	private void writeTypeInformation(DependencyAnalysis analysis) {
		TypeInformation[] types = analysis.getTypeInformation();
		
		for (int i = 0; i < types.length; ++i) {
			TypeInformation typeInfo = types[i];

			writer.startTag("typeInfo");
			writer.writeAttribute("id", getId(typeInfo));
			writer.writeAttribute("handle", typeInfo.getJavaElement().getHandleIdentifier());
			// These ids come from the same maps as the projectInfo and packageInfo ids written
			// above, so they match those elements; an object absent from those lists gets a fresh
			// id here.
			writer.writeAttribute("projectId", getId(typeInfo.getProjectInformation()));
			writer.writeAttribute("packageId", getId(typeInfo.getPackageInformation()));
			writeReferencedTypes(typeInfo);
			writer.endTag();
		}
	}
	
	/**
	 * A referenced type not yet written receives its id now, and its own typeInfo element later
	 * reuses that id.
	 */
	private void writeReferencedTypes(TypeInformation typeInfo) {
		TypeInformation[] referencedTypes = typeInfo.getReferencedTypes();
		
		for (int i = 0; i < referencedTypes.length; ++i) {
			TypeInformation referencedTypeInfo = referencedTypes[i];
			
			writer.startTag("reference");
			writer.writeAttribute("typeId", getId(referencedTypeInfo));
			writer.writeAttribute("count", typeInfo.getReferenceCount(referencedTypeInfo));
			writer.endTag();
		}
	}
	
	/**
	 * Assigns an id on first request and reuses it afterward; e.g. two projects and then one
	 * package get r1, r2 and p3, since the counter is not per kind.
	 */
	private String getId(ProjectInformation info) {
		String id = (String) projectMap.get(info);
		
		if (id == null) {
			id = new StringBuffer("r").append(nextId++).toString();
			projectMap.put(info, id);
		}
		
		return id;
	}

	private String getId(PackageInformation info) {
		String id = (String) packageMap.get(info);
		
		if (id == null) {
			id = new StringBuffer("p").append(nextId++).toString();
			packageMap.put(info, id);
		}
		
		return id;
	}

	private String getId(TypeInformation info) {
		String id = (String) typeMap.get(info);
		
		if (id == null) {
			id = new StringBuffer("t").append(nextId++).toString();
			typeMap.put(info, id);
		}
		
		return id;
	}
	
}

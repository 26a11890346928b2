/*
 * Base for framework-specific lookups that choose which workspace files may name Java types and
 * wrap each file in a Source of the matching kind. Callers use the final findSources, which passes
 * a fresh list to the subclass's addSources and returns its contents as an array. The static
 * helpers let subclasses wrap an array of files as text, XML, filtered XML or property file
 * sources.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks;

import com.lanrivia.eclipse.analysis.deadcode.frameworks.sources.LimitedXmlFileSource;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.sources.PropertyFileSource;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.sources.Source;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.sources.TextFileSource;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.sources.XmlFileSource;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.xmlfiltering.XmlFilter;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class Framework {

	/**
	 * Find any sources to search for entry point references. 
	 */
	public final Source[] findSources(Request request, IProgressMonitor monitor) {
		Collection result = new ArrayList();
		addSources(result, request, monitor);
		return (Source[])result.toArray(new Source[result.size()]);
	}
	
	/**
	 * Subclasses append Source objects to result; nothing here removes duplicates, and the order
	 * they are added is the order returned.
	 */
	protected abstract void addSources(Collection result, Request request, IProgressMonitor monitor);

	protected static void addTextFileSources(Collection sourcesList, IFile[] files) {
		for (int i = 0; i < files.length; i++) {
			IFile file = files[i];
			sourcesList.add(new TextFileSource(file));
		}
	}

	protected static void addXmlFileSources(Collection sourcesList, IFile[] files) {
		for (int i = 0; i < files.length; i++) {
			IFile file = files[i];
			sourcesList.add(new XmlFileSource(file));
		}
	}

	/**
	 * Every file gets the same filters array.
	 */
	protected static void addXmlFileSources(Collection sourcesList, IFile[] files, XmlFilter[] filters) {
		for (int i = 0; i < files.length; i++) {
			IFile file = files[i];
			sourcesList.add(new LimitedXmlFileSource(file, filters));
		}
	}
	
	protected static void addPropertyFileSources(Collection sourcesList, IFile[] files) {
		for (int i = 0; i < files.length; i++) {
			IFile file = files[i];
			sourcesList.add(new PropertyFileSource(file));
		}
	}

}

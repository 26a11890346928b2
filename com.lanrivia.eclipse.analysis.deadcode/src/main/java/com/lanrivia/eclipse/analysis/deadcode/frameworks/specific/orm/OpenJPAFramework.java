/*
 * Adds each file named persistence.xml that the request's search finds as an XML source through
 * the two-argument helper, so no XmlFilter array screens its content.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.orm;

import com.lanrivia.eclipse.analysis.deadcode.frameworks.Framework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.Request;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.filefiltering.NameFileFilter;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("unchecked")
public class OpenJPAFramework extends Framework {
	@Override
	protected void addSources(Collection sources, Request request, IProgressMonitor monitor) {
		addXmlFileSources(sources, request.findFiles(new NameFileFilter("persistence.xml"), monitor));
	}
}

/*
 * Adds each file that a name filter for struts-config.xml accepts as an XML source; the
 * two-argument helper is used, so no XmlFilter array checks the document's root element or DTD.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.web;

import com.lanrivia.eclipse.analysis.deadcode.frameworks.Framework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.Request;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.filefiltering.NameFileFilter;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public class StrutsFramework extends Framework
{
	@Override
	@SuppressWarnings("unchecked")
	protected void addSources(Collection sources, Request request, IProgressMonitor monitor)
	{
		addXmlFileSources(sources, request.findFiles(new NameFileFilter("struts-config.xml"),
			monitor));
	}
}

/*
 * Collects the files matching the name toolbox.xml from the request and adds them as XML sources,
 * using the two-argument helper with no XmlFilter array to check their root element or DTD.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.web;

import com.lanrivia.eclipse.analysis.deadcode.frameworks.Framework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.Request;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.filefiltering.NameFileFilter;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("unchecked")
public class VelocityFramework extends Framework
{
	@Override
	protected void addSources(Collection sources, Request request, IProgressMonitor monitor)
	{
		addXmlFileSources(sources, request.findFiles(new NameFileFilter("toolbox.xml"), monitor));
	}
}

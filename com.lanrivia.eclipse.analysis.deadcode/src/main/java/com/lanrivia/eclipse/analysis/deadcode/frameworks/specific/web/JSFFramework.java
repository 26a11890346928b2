/*
 * Adds each file accepted by a name filter for faces-config.xml as an XML source through the
 * two-argument helper, with no XmlFilter array passed to screen the content.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.web;

import com.lanrivia.eclipse.analysis.deadcode.frameworks.Framework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.Request;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.filefiltering.NameFileFilter;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public class JSFFramework extends Framework
{
	@Override
	@SuppressWarnings("unchecked")
	protected void addSources(Collection sources, Request request, IProgressMonitor monitor)
	{
		addXmlFileSources(sources, request.findFiles(new NameFileFilter("faces-config.xml"),
			monitor));
	}
}

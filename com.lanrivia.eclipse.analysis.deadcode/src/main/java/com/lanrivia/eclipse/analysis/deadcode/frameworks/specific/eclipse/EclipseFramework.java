/*
 * Finds each file named plugin.xml through the request's project-root search and adds it as a text
 * file source rather than an XML file source; its content is not checked before adding.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.eclipse;

import com.lanrivia.eclipse.analysis.deadcode.frameworks.Framework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.Request;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.filefiltering.NameFileFilter;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public class EclipseFramework extends Framework
{
	@Override
	@SuppressWarnings("unchecked")
	protected void addSources(Collection sources, Request request, IProgressMonitor monitor)
	{
		addTextFileSources(sources, request
			.findFilesInProjectRoots(new NameFileFilter("plugin.xml"), monitor));
	}
}

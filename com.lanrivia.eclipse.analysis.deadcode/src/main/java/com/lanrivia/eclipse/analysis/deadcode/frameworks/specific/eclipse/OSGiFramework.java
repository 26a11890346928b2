/*
 * Adds every file named MANIFEST.MF that the request's file search finds to the analysis sources
 * as a text file source; the content is not checked before it is added.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.eclipse;

import com.lanrivia.eclipse.analysis.deadcode.frameworks.Framework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.Request;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.filefiltering.NameFileFilter;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public class OSGiFramework extends Framework
{
	@SuppressWarnings("unchecked")
	protected void addSources(Collection sources, Request request, IProgressMonitor monitor)
	{
		addTextFileSources(sources, request
			.findFiles(new NameFileFilter("MANIFEST.MF"), monitor));
	}
}

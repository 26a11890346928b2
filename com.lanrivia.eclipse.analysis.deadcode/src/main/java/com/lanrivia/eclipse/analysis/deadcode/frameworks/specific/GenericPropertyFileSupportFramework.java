package com.lanrivia.eclipse.analysis.deadcode.frameworks.specific;

import com.lanrivia.eclipse.analysis.deadcode.frameworks.Framework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.Request;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.filefiltering.ExtensionFileFilter;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public class GenericPropertyFileSupportFramework extends Framework
{
	@Override
	@SuppressWarnings("unchecked")
	protected void addSources(Collection sources, Request request, IProgressMonitor monitor)
	{
		// Files accepted by the "properties" extension filter are added as property file sources,
		// with no check of their content.
		addPropertyFileSources(sources, request
			.findFiles(new ExtensionFileFilter("properties"), monitor));
	}
}

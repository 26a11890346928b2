/*
 * Hands files with the xml extension, together with FILTERS, to the shared XML source helper so
 * that Spring bean definition files can be recognised among them.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.web;

import com.lanrivia.eclipse.analysis.deadcode.frameworks.Framework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.Request;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.filefiltering.ExtensionFileFilter;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.xmlfiltering.DtdUrlXmlFilter;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.xmlfiltering.RootElementXmlFilter;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.xmlfiltering.SchemaUrlXmlFilter;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.xmlfiltering.XmlFilter;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("unchecked")
public class SpringFramework extends Framework
{
	/**
	 * The recognition markers are the beans root element, three versions of the spring-beans DTD
	 * URL and the beans schema namespace URL for schema-based files. A new DTD version needs its
	 * own entry here.
	 */
	private static final XmlFilter[] FILTERS = new XmlFilter[] {
			new RootElementXmlFilter("beans"),
			new DtdUrlXmlFilter("http://www.springframework.org/dtd/spring-beans.dtd"),
			new DtdUrlXmlFilter("http://www.springframework.org/dtd/spring-beans-2.0.dtd"),
			new DtdUrlXmlFilter("http://www.springframework.org/dtd/spring-beans-2.5.dtd"),
			new SchemaUrlXmlFilter("http://www.springframework.org/schema/beans") };

	@Override
	protected void addSources(Collection sources, Request request, IProgressMonitor monitor)
	{
		addXmlFileSources(sources, request.findFiles(new ExtensionFileFilter("xml"), monitor),
			FILTERS);
	}
}

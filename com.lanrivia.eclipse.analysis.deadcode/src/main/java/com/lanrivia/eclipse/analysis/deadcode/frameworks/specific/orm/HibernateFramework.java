/*
 * Picks files with the xml extension and hands them, together with FILTERS, to the shared XML
 * source helper; FILTERS describes Hibernate mapping documents.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.orm;

import com.lanrivia.eclipse.analysis.deadcode.frameworks.Framework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.Request;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.filefiltering.ExtensionFileFilter;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.xmlfiltering.DtdUrlXmlFilter;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.xmlfiltering.RootElementXmlFilter;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.xmlfiltering.XmlFilter;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public class HibernateFramework extends Framework
{
	/**
	 * Two markers of a mapping file are listed: the root element name hibernate-mapping and the
	 * 3.0 mapping DTD URL. How the two are combined is up to the helper that receives the array.
	 */
	private static final XmlFilter[] FILTERS = new XmlFilter[] {
			new RootElementXmlFilter("hibernate-mapping"),
			new DtdUrlXmlFilter("http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd") };

	@Override
	@SuppressWarnings("unchecked")
	protected void addSources(Collection sources, Request request, IProgressMonitor monitor)
	{
		addXmlFileSources(sources, request.findFiles(new ExtensionFileFilter("xml"), monitor),
			FILTERS);
	}
}

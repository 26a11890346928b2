/*
 * Offers files with the xml extension to the shared XML source helper, along with FILTERS, which
 * lists the root elements and DTD URLs of iBATIS configuration and mapping documents.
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

public class IBatisFramework extends Framework
{
	/**
	 * Root-element and DTD filters come in pairs for the Abator, DAO, SQL map config and SQL map
	 * formats. The last two entries are DTD URLs only, with no root-element partner. Supporting
	 * another format means appending its filters here.
	 */
	private static final XmlFilter[] FILTERS = new XmlFilter[] {
			new RootElementXmlFilter("abatorConfiguration"),
			new DtdUrlXmlFilter("http://ibatis.apache.org/dtd/abator-config_1_0.dtd"),
			new RootElementXmlFilter("daoConfig"),
			new DtdUrlXmlFilter("http://ibatis.apache.org/dtd/dao-2.dtd"),
			new RootElementXmlFilter("sqlMapConfig"),
			new DtdUrlXmlFilter("http://ibatis.apache.org/dtd/sql-map-config-2.dtd"),
			new RootElementXmlFilter("sqlMap"),
			new DtdUrlXmlFilter("http://ibatis.apache.org/dtd/sql-map-2.dtd"),
			new DtdUrlXmlFilter("http://ibatis.apache.org/dtd/ibatis-3-config.dtd"),
			new DtdUrlXmlFilter("http://ibatis.apache.org/dtd/ibatis-3-mapper.dtd") };

	@Override
	@SuppressWarnings("unchecked")
	protected void addSources(Collection sources, Request request, IProgressMonitor monitor)
	{
		addXmlFileSources(sources, request.findFiles(new ExtensionFileFilter("xml"), monitor),
			FILTERS);
	}
}

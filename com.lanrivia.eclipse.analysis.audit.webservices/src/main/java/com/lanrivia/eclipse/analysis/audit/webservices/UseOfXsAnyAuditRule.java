/*
 * Reports xs:any elements found beneath a schema element in an XML file, whatever prefix the
 * schema element itself carries. The rule creates one UseOfXsAnyCodeAuditor per analysis. When
 * that visitor meets an element whose name ends in schema after the last colon, it passes the
 * element to a new SchemaAuditor. That auditor flags elements named exactly xs:any with the rule's
 * violation id.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;

/**
 * This audit detects the use of the <code>&lt;xs:any ...&gt;</code> element inside schema elements
 * of XML documents.
 */
public class UseOfXsAnyAuditRule extends XMLFileAuditRule
{
	private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.useOfXsAny.use"; //$NON-NLS-1$

	private static final String SCHEMA_TAG = "schema"; //$NON-NLS-1$
	/**
	 * The whole tag name is compared, so the prefix must be xs: an element written as xsd:any is
	 * not matched.
	 */
	private static final String TARGET_TAG = "xs:any"; //$NON-NLS-1$

	@Override
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UseOfXsAnyCodeAuditor(this, context, this);
	}

	private static class UseOfXsAnyCodeAuditor extends SimpleViolationForXMLCodeAuditor
	{
		final UseOfXsAnyAuditRule rule;

		public UseOfXsAnyCodeAuditor(UseOfXsAnyAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		@Override
		public boolean visit(XMLElement node)
		{	
			String tagName = node.getTagName();
			String splited[] = StringUtilities.splitString(tagName, ":", true);
			// Takes the local name after the last colon, so xs:schema and xsd:schema both give
			// schema.
			String focus = splited[splited.length - 1];
			
			if(focus.equals(UseOfXsAnyAuditRule.SCHEMA_TAG)) {
				// A new SchemaAuditor is built for each schema element and is given this visitor's
				// context and item.
				SchemaAuditor auditor = new SchemaAuditor(rule, context, item);
				node.accept(auditor);
			} 
			return true;
		}
	}
	
	private static class SchemaAuditor extends SimpleViolationForXMLCodeAuditor 
	{
		final UseOfXsAnyAuditRule rule;

		public SchemaAuditor(UseOfXsAnyAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}
		
		@Override
		public boolean visit(XMLElement node)
		{	
			String tagName = node.getTagName();
			if (UseOfXsAnyAuditRule.TARGET_TAG.equals(tagName)) {
				createViolation(node, UseOfXsAnyAuditRule.VIOLATION_ID, AbstractAuditRule.EMPTY_PARAMETERS);
			}
			return true;
		}
	}
}

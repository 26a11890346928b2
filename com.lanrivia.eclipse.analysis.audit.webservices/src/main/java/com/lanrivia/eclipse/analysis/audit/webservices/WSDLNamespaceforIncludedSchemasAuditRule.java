/*
 * Checks that message elements share the wsdl prefix of their enclosing definitions element. For
 * each element whose local name is message, visit takes the prefix and the local name from the
 * tag. getDefinitionsNamespace then climbs the parent chain to the nearest element whose local
 * name is definitions and returns that element's prefix. The two prefixes are then compared with
 * wsdl to decide whether to report the message.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

public class WSDLNamespaceforIncludedSchemasAuditRule extends XMLFileAuditRule{
	/**
	 * These are instance fields, so the auditor reads them through its rule reference.
	 */
	private final String TARGET_TAG = "message";
	private final String WSDL_TAG = "definitions"; //$NON-NLS-1$
	private final String WSDL_NAMESPACE = "wsdl"; //$NON-NLS-1$
	
	private final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.wSDLNamespaceforIncludedSchemas.use"; //$NON-NLS-1$
	
	@Override
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new WSDLNamespaceforIncludedSchemasCodeAuditor(this, context, this);
	}

	public static class WSDLNamespaceforIncludedSchemasCodeAuditor extends SimpleViolationForXMLCodeAuditor
	{
		final WSDLNamespaceforIncludedSchemasAuditRule rule;
		
		public WSDLNamespaceforIncludedSchemasCodeAuditor(WSDLNamespaceforIncludedSchemasAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		@Override
		public boolean visit(XMLElement node)
		{	
			String tagName = node.getTagName();
			String[] splitedTN = StringUtilities.splitString(tagName, ":", true); //$NON-NLS-1$
			String focus = splitedTN[splitedTN.length - 1];
			// For wsdl:message this gives wsdl, while the last segment above gives message.
			String namespace = splitedTN[0];
			
			if ((focus.equals(this.rule.TARGET_TAG))) {
				String parentNamespace = getDefinitionsNamespace(node);
				// With no definitions ancestor, a wsdl-prefixed message is reported and any other
				// message passes.
				if (parentNamespace == null) {
					if (namespace.equals(this.rule.WSDL_NAMESPACE)){
						createViolation(node, this.rule.VIOLATION_ID, AbstractAuditRule.EMPTY_PARAMETERS);
					}
					return true;
				}
				
				// Only a wsdl-prefixed definitions element makes this check apply. tns:message
				// under wsdl:definitions is reported, while any message under def:definitions
				// passes.
				if (parentNamespace.equals(this.rule.WSDL_NAMESPACE) && !namespace.equals(this.rule.WSDL_NAMESPACE)) {
					createViolation(node, this.rule.VIOLATION_ID, AbstractAuditRule.EMPTY_PARAMETERS);
				}
			}
			return true;
		}
		
		/**
		 * Recursion depth equals the number of ancestors walked. It returns null on reaching a
		 * node that is not an element or that has no parent.
		 */
		private String getDefinitionsNamespace(XMLNode node) {
			if(node instanceof XMLElement) {
				XMLElement element = (XMLElement)(node);
				String tagName = element.getTagName();
				String[] splitedTN = StringUtilities.splitString(tagName, ":", true); //$NON-NLS-1$
				String focus = splitedTN[splitedTN.length - 1];
				String namespace = splitedTN[0];
				if (focus.equals(this.rule.WSDL_TAG)) {
					return namespace;
				} else {
					XMLNode parent = node.getParent();
					if (parent == null) {
						return null;
					}
					return getDefinitionsNamespace(parent);
				}
			}
			else {
				return null;	
			}
		}
	}
}

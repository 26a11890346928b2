/*
 * Requires each wsdlsoap:address element to have a location attribute that contains ccx/cc-router,
 * and reports the address element when it does not. The tag is matched on the whole name, so only
 * the wsdlsoap prefix counts.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLElement;

public class WSDLMustSpecifyESBEndpointsAuditRule extends XMLFileAuditRule
{
	private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.wSDLMustSpecifyESBEndpoints.use"; //$NON-NLS-1$
	
	private static final String TARGET_TAG = "wsdlsoap:address"; //$NON-NLS-1$
	private static final String TARGET_ATTR = "location"; //$NON-NLS-1$
	private static final String SEQUENCE = "ccx/cc-router";

	@Override
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new WSDLMustSpecifyESBEndpointsCodeAuditor(this, context, this);
	}

	private static class WSDLMustSpecifyESBEndpointsCodeAuditor extends SimpleViolationForXMLCodeAuditor
	{
		final WSDLMustSpecifyESBEndpointsAuditRule rule;

		public WSDLMustSpecifyESBEndpointsCodeAuditor(WSDLMustSpecifyESBEndpointsAuditRule rule,
				AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		@Override
		public boolean visit(XMLElement node)
		{
			String tagName = node.getTagName();
			// TARGET_TAG.equals returns false for a null tag name, so such an element is simply
			// not matched.
			if(TARGET_TAG.equals(tagName)) {
				String value = node.getValue(TARGET_ATTR);
				// A null, empty or non-matching location each gives one violation. A location
				// ending in /ccx/cc-router/Orders passes, because indexOf finds the sequence
				// anywhere in the value, while one ending in /ccx/router does not.
				if (value == null || value.length() == 0 || value.indexOf(SEQUENCE) == -1) {
					createViolation(node, WSDLMustSpecifyESBEndpointsAuditRule.VIOLATION_ID, AbstractAuditRule.EMPTY_PARAMETERS);
				}
			}
			return true;
		}
	}
}

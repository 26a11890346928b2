/*
 * Reports WSDL SOAP binding operations that lack a soapAction attribute. The auditor compares each
 * visited element's full tag name with "wsdlsoap:operation". On a match where the attribute is
 * missing or empty, it raises a violation with no parameters on the element's tag name.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLElement;

public class SpecifySOAPActionsForWSDLOperationsAuditRule extends XMLFileAuditRule
{
	private static final String TARGET_TAG = "wsdlsoap:operation";
	private static final String TARGET_ATTR = "soapAction";

	private static final String VIOLATION_ID =
		"com.lanrivia.eclipse.analysis.audit.webservices.specifySOAPActionsForWSDLOperations.specify";

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new SpecifySOAPActionsForWSDLOperationsCodeAuditor(this, context, this);
	}

	public static class SpecifySOAPActionsForWSDLOperationsCodeAuditor extends SimpleViolationForXMLCodeAuditor
	{
		final SpecifySOAPActionsForWSDLOperationsAuditRule rule;

		public SpecifySOAPActionsForWSDLOperationsCodeAuditor(
			SpecifySOAPActionsForWSDLOperationsAuditRule rule,
			AnalysisContext context,
			AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(XMLElement node)
		{
			String tagName = node.getTagName();
			// The match is on the whole qualified name, so the same element written with another
			// prefix, or with none, is not checked.
			if (TARGET_TAG.equals(tagName))
			{
				// Flag an error if the attribute is not specified on this element
				String value = node.getValue(TARGET_ATTR);
				if (value == null
				|| value.length() == 0)
					createViolation(node, VIOLATION_ID, EMPTY_PARAMETERS);
			}

			// Every path returns true, whether or not a violation was raised.
			return true;
		}
	}
}

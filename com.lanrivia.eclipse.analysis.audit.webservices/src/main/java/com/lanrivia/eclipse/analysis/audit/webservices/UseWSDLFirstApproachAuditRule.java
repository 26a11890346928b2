/*
 * Flags children of a wsdl:message element that have no name attribute or are named parameter.
 * Only elements tagged exactly wsdl:message are inspected, and only when they carry at least one
 * attribute. Each element child is then checked, and non-element children are skipped.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

public class UseWSDLFirstApproachAuditRule extends XMLFileAuditRule{
	private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.useWSDLFirstApproach.use"; //$NON-NLS-1$
	
	private static final String TAG_NAME = "wsdl:message"; //$NON-NLS-1$

	private static final String VIOLATION_STR = "parameter";
	
	@Override
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UseWSDLFirstApproachCodeAnalyser(this, context, this);
	}
	
	public static class UseWSDLFirstApproachCodeAnalyser extends SimpleViolationForXMLCodeAuditor
	{
		final UseWSDLFirstApproachAuditRule rule;

		public UseWSDLFirstApproachCodeAnalyser(UseWSDLFirstApproachAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		@Override
		public boolean visit(XMLElement node)
		{	
			String tagName = node.getTagName();
			if(tagName.equals(UseWSDLFirstApproachAuditRule.TAG_NAME)) {
				// A message with no attributes is passed over without looking at its children.
				if (node.getAttributeCount() <= 0) {
					return true;
				}
				XMLNode[] children = node.getChildren();
				for (int i = 0; i < children.length; i++) {
					XMLNode childNode = children[i];
					if (childNode instanceof XMLElement) {
						XMLElement child = (XMLElement) childNode;
						String childName = child.getValue("name");
						// A child with no name value is reported and the loop moves on, so the
						// comparison below never sees null.
						if (childName == null) {
							createViolation(child, UseWSDLFirstApproachAuditRule.VIOLATION_ID, AbstractAuditRule.EMPTY_PARAMETERS);
							continue;
						}
						// For example, <wsdl:part name="parameter"/> inside a message with a name
						// gives one violation on that part, while name="request" gives none.
						if (childName.equals(UseWSDLFirstApproachAuditRule.VIOLATION_STR)) {
							createViolation(child, UseWSDLFirstApproachAuditRule.VIOLATION_ID, AbstractAuditRule.EMPTY_PARAMETERS);
						}
					}
				}
			} 
			return true;
		}
	}
}

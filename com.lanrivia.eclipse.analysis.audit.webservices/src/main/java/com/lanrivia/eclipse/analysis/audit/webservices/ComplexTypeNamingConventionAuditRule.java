package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;

/**
 * Reports named complexType declarations whose name does not start upper case or does not end with
 * "Type".
 */
public class ComplexTypeNamingConventionAuditRule extends XMLFileAuditRule
{
	private static final String TARGET_TAG = "complexType";	
	private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.complexTypeNamingConvention.isComplex";
			
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new ComplexTypeNamingConventionCodeAuditor(this, context, this);
	}
	public static class ComplexTypeNamingConventionCodeAuditor extends SimpleViolationForXMLCodeAuditor 
	{
		final ComplexTypeNamingConventionAuditRule rule;
		public ComplexTypeNamingConventionCodeAuditor(ComplexTypeNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		/**
		 * Visit xml element.  Check the name of "name" attribute of complexType should end with "Type".
		 */
		@SuppressWarnings("deprecation")
		@Override
		public boolean visit(XMLElement node) {
			
			String tagName = node.getTagName();
			String[] splitedTN = StringUtilities.splitString(tagName, ":", true);
			String focus = splitedTN[splitedTN.length - 1];  // Only interested about the last segment of splited name
			
			if (focus.equals(TARGET_TAG)) {  // Only interested about "complexType" tag
				String name = node.getValue("name");
				// A complexType without a name attribute is skipped here.
				if (name == null)  // Bogus record, ignore
					return true;
				boolean b1 = name.endsWith("Type");  // Don't allow the name that doesn't end with "Type"
				boolean b2 = Character.isUpperCase(name.charAt(0));  // First character needs to be upper case
				// Either failure gives one violation carrying the name: "Order" and "orderType"
				// are reported, "OrderType" is not.
				if (!b1 || !b2) {								
					createViolation(node, VIOLATION_ID, new String[]{name});
				}
			}					
			return true;
		}
	}
}

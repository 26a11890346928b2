package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;

/**
 * Reports "element" declarations whose type reads like a complex type name while the element name
 * does not start upper case.
 */
public class ComplexTypeElementNamingConventionAuditRule extends XMLFileAuditRule
{
	private static final String TARGET_TAG = "element";	
	private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.complexTypeElementNamingConvention.isComplex";
			
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new ComplexTypeElementNamingConventionCodeAuditor(this, context, this);
	}
	public static class ComplexTypeElementNamingConventionCodeAuditor extends SimpleViolationForXMLCodeAuditor 
	{
		final ComplexTypeElementNamingConventionAuditRule rule;
		public ComplexTypeElementNamingConventionCodeAuditor(ComplexTypeElementNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		/**
		 * Visit xml element.  Report every element whose type looks like a complex type (starts with upper case and
		 * ends with "Type") while its name does not start with upper case.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public boolean visit(XMLElement node) {
			
			String tagName = node.getTagName();
			String[] splitedTN = StringUtilities.splitString(tagName, ":", true);
			// Dropping the namespace prefix lets "xsd:element" and "element" both match.
			String focus = splitedTN[splitedTN.length - 1];  // Only interested about the last segment of splited name
			
			if (focus.equals(TARGET_TAG)) {  // Only interested about "element" tag
				String name = node.getValue("name");
				String type = node.getValue("type");
				if (name == null || type == null)  // Bogus record, ignore
					return true;
				
				// E.g. type="OrderType", name="order" is reported; for a prefixed type such as
				// "tns:OrderType" only the part after the prefix is checked.
				String[] splitedType = StringUtilities.splitString(type, ":", true);
				String typePart = splitedType[splitedType.length - 1];
				if (typePart.length() > 0 && Character.isUpperCase(typePart.charAt(0)) && typePart.endsWith("Type")) {  // First character of type part needs to be 
																						// upper case and the part should end with "Type"		

					if (!Character.isUpperCase(name.charAt(0))) {  // Name doesn't start with upper case
						// The violation carries the type, not the element name, as its parameter.
						createViolation(node, VIOLATION_ID, new String[]{type});
						return true;
					}
				}
			}					
			return true;
		}
	}
}

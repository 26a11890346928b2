/*
 * Reports schema element declarations that set both minOccurs="0" and nillable="true". The auditor
 * visits elements and drops any namespace prefix from the tag name. For "element" tags it compares
 * the two attribute values as exact strings and reports on the element with no parameters.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;

public class EitherNillableOrMinOccursAuditRule extends XMLFileAuditRule
{
	private static final String TARGET_TAG = "element";	
	private static final String MIN_OCCURS = "minOccurs";
	private static final String NILLABLE = "nillable";
	private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.eitherNillableOrMinOccurs.use";
	
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new EitherNillableOrMinOccursCodeAuditor(this, context, this);
	}
	public static class EitherNillableOrMinOccursCodeAuditor extends SimpleViolationForXMLCodeAuditor 
	{
		final EitherNillableOrMinOccursAuditRule rule;
		public EitherNillableOrMinOccursCodeAuditor(EitherNillableOrMinOccursAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		/**
		 * Visit xml element.  Make sure if minOccurs attribute of element tag has value 0, its nillable attribute 
		 * should not have true value at the same time. 
		 */
		@Override
		@SuppressWarnings("deprecation")
		public boolean visit(XMLElement node) {
			
			String tagName = node.getTagName();
			String[] splitedTN = StringUtilities.splitString(tagName, ":", true);
			// E.g. "xsd:element" yields "element"; an unprefixed "element" stays as it is.
			String focus = splitedTN[splitedTN.length - 1];  // Only interested about the last segment of splited name
			
			if (focus.equals(TARGET_TAG)) {  // Only interested about "element" tag					
				String valueMinOccurs = node.getValue(MIN_OCCURS);
				String valueNillable = node.getValue(NILLABLE);
			
				// If either attribute is missing, the element is not reported; both must be
				// present.
				if (valueMinOccurs != null && valueNillable != null) {
					// The match is exact and case-sensitive, so values such as "00" or "TRUE" are
					// not reported.
					if (valueMinOccurs.equals("0") && valueNillable.equals("true")) {
						createViolation(node, VIOLATION_ID, AbstractAuditRule.EMPTY_PARAMETERS);
					}
				}
			}

			return true;
		}
	}
}

/*
 * Reports schema simpleType definitions whose name attribute does not start with a lowercase
 * character. createAnalyzer hands the rule to a per-context auditor whose visit matches elements
 * on the local part of their tag name. Any offending name is reported through the inherited
 * createViolation.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;

public class SimpleTypeNamingConventionAuditRule extends XMLFileAuditRule
{
	private static final String TARGET_TAG= "simpleType";
	
	private static final String VIOLATION_ID= "com.lanrivia.eclipse.analysis.audit.webservices.simpleTypeNamingConvention.isLowerCase";
	
    @Override
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new SimpleTypeNamingConventionCodeAuditor(this,context,this);
    }
    
    public static class SimpleTypeNamingConventionCodeAuditor extends SimpleViolationForXMLCodeAuditor 
	{
		final SimpleTypeNamingConventionAuditRule rule;

		public SimpleTypeNamingConventionCodeAuditor(
				SimpleTypeNamingConventionAuditRule rule, AnalysisContext context,
				AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		public boolean visit(XMLElement node) {
			
			String tagName=node.getTagName();
			String[] splitedTN=StringUtilities.splitString(tagName,":",true);
			// Taking the last ':'-separated piece lets "xs:simpleType", "xsd:simpleType" and an
			// unprefixed "simpleType" all match.
			String focus=splitedTN[splitedTN.length-1];
			
			if(focus.equals(TARGET_TAG))
			{
				String  value=node.getValue("name");
				// An absent or empty name is skipped, so charAt(0) is only reached on a non-empty
				// string.
				if(value==null || value.length()==0)
					return true;
				
				// Example: "Currency" and "1code" are both reported because neither 'C' nor '1' is
				// lowercase, while "currency" passes. The name becomes the violation's only
				// parameter.
				if(!Character.isLowerCase(value.charAt(0)))
				{
					createViolation(node, VIOLATION_ID, new String[]{value});					
				}
			}
			
			
			return true;
		}
	}

}

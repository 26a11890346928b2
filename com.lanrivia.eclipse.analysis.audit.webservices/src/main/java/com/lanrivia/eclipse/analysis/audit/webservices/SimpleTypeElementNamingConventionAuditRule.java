/*
 * Reports XML schema element declarations whose name does not start with a lowercase character
 * while the local part of their type does. createAnalyzer builds one auditor per analysis context
 * and passes the rule as both the rule and the AnalysisItem. The auditor's visit checks each
 * XMLElement it is given and reports through the createViolation helpers it inherits.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;

public class SimpleTypeElementNamingConventionAuditRule extends XMLFileAuditRule
{
	private static final String TARGET_TAG= "element";
	
	private static final String VIOLATION_ID= 
		"com.lanrivia.eclipse.analysis.audit.webservices.simpleTypeElementNamingConvention.isLowerCase";
	
    @Override
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new SimpleTypeElementNamingConventionCodeAuditor(this,context,this);
    }
    
    public static class SimpleTypeElementNamingConventionCodeAuditor extends SimpleViolationForXMLCodeAuditor 
	{
		final SimpleTypeElementNamingConventionAuditRule rule;

		public SimpleTypeElementNamingConventionCodeAuditor(
				SimpleTypeElementNamingConventionAuditRule rule, AnalysisContext context,
				AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		public boolean visit(XMLElement node) {
			
			String tagName=node.getTagName();
			String[] splitedTN=StringUtilities.splitString(tagName,":",true);
			// The last piece after splitting on ':' is the local name, so "xsd:element" and
			// "element" both match TARGET_TAG.
			String focus=splitedTN[splitedTN.length-1];
			
			if(focus.equals(TARGET_TAG))
			{
				String name=node.getValue("name");
				String type=node.getValue("type");				
				
				// A missing or empty name or type ends the check early, which also keeps
				// name.charAt(0) below from failing on an empty name.
				if(name==null || type==null || name.length()==0 || type.length()==0)
					return true;
				
				// Example: type="xsd:string" with name="Amount" is reported with "Amount" as the
				// parameter, but name="amount" passes. Only the part after a prefix is checked.
				String[] splitedType=StringUtilities.splitString(type,":",true);
				String typePart=splitedType[splitedType.length-1];
				// Case is judged by Character.isLowerCase, so a name starting with an underscore
				// or digit, such as "_id", counts as not lowercase and is reported. An element
				// typed "tns:Address" has an uppercase local type part and is not reported,
				// whatever its name.
				if(typePart.length()>0 && Character.isLowerCase(typePart.charAt(0)) && !Character.isLowerCase(name.charAt(0)))
				{
					createViolation(node, VIOLATION_ID, new String[]{name});					
				}
			}
			
			return true;
		}
	}

}

/*
 * Flags schema files whose name contains "Enterprise_" and whose last segment, after splitting on
 * "v", holds a digit. The rule accepts only targets whose resource name matches *.xsd. The auditor
 * from createAnalyzer visits the document node, rechecks that filter on the context's current
 * target, and then reports at most one violation on the node, with no parameters.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.xml.XMLFileAnalysisTarget;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLDocument;

import org.eclipse.core.resources.IResource;

public class AvoidUsingEnterpriseSchemasVersionAuditRule extends XMLFileAuditRule
{
	private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.avoidUsingEnterpriseSchemasVersion.avoid";
	
	private static final String ENTERPRISE = "Enterprise_";
			
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new AvoidUsingEnterpriseSchemasVersionCodeAuditor(this, context, this);
	}
	
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if(!super.isAppropriateFor(target))
		{
			return false;
		}		
		// Reached only after the superclass check passes; a target without a resource is not
		// audited.
		IResource resource = ((XMLFileAnalysisTarget)target).getResource();
		if(resource == null)
			return false;
		
		return StringUtilities.matches("*.xsd", resource.getName());
	}

	public static class AvoidUsingEnterpriseSchemasVersionCodeAuditor extends SimpleViolationForXMLCodeAuditor 
	{
		final AvoidUsingEnterpriseSchemasVersionAuditRule rule;
		
		public AvoidUsingEnterpriseSchemasVersionCodeAuditor(AvoidUsingEnterpriseSchemasVersionAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}


		/**
		 * Visit xml document.  Report Enterprise schema files whose name carries a version number.
		 */
		@Override
		public boolean visit(XMLDocument node) {
			
			AnalysisTarget target = getContext().getCurrentTarget();
			
			// Runs the rule's own filter again on the current target, so names not matching *.xsd
			// are passed over here.
			if(!rule.isAppropriateFor(target))
				return true;
			
			String name = target.getName();
			if (name.indexOf(ENTERPRISE) == -1)
				return true;
			
			// Split name on "v" to look at the part that may hold a version
			String[] splitedName = StringUtilities.splitString(name, "v", true);
			// E.g. "Enterprise_Orderv2.xsd" leaves "2.xsd" as the last segment, which holds a
			// digit and is reported.
			String focus = splitedName[splitedName.length - 1];  // Only interested about the last segment of splited name
			
			
			boolean hasDigit = false;  // Try to find if the last segment has digit or not
			// A digit anywhere in the segment sets the flag, including digits after the extension
			// dot.
			for (int i = 0; i < focus.length(); i++) {
				if (Character.isDigit(focus.charAt(i))) {
					hasDigit = true;
				}
			}
			if (hasDigit) {
				createViolation(node, VIOLATION_ID, AbstractAuditRule.EMPTY_PARAMETERS);
			}		
			return true;
		}

	}	  
	
	
}

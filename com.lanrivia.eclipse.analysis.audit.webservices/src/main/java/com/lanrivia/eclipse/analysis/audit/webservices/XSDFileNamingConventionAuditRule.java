/*
 * Applies two naming checks to XSD files, and each check reports the same violation id with the
 * file name as its parameter. isAppropriateFor limits the rule to targets whose resource name
 * matches *.xsd. XSDFileCodeAnalyser repeats that test on the current target for each document it
 * visits, before checking the name.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.xml.XMLFileAnalysisTarget;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLDocument;

import org.eclipse.core.resources.IResource;

public class XSDFileNamingConventionAuditRule extends XMLFileAuditRule
{
	private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.xsdFileNamingConvention.xsd"; //$NON-NLS-1$
	
	/**
	 * Matched with indexOf, so the match is case sensitive and can fall anywhere in the name.
	 */
	private static final String KEY_WORDS[] = {"Message", "Automation", "Enterprise"};

	@Override
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new XSDFileCodeAnalyser(this, context, this);
	}
	
 	@Override
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!super.isAppropriateFor(target)) {
			return false;
		}
		
		// Reached only after the inherited check passes, and a target with no resource is
		// rejected.
		IResource resource = ((XMLFileAnalysisTarget)target).getResource();
		if (resource == null) {
			return false;
		}
		
		return StringUtilities.matches("*.xsd", resource.getName());
	}
	
	public static class XSDFileCodeAnalyser extends SimpleViolationForXMLCodeAuditor 
	{
		final XSDFileNamingConventionAuditRule rule;
		
		public XSDFileCodeAnalyser(XSDFileNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		@Override
		public boolean visit(XMLDocument node)
		{	
			AnalysisTarget target = getContext().getCurrentTarget();
			if (rule.isAppropriateFor(target)) {
				String name = target.getName();
				
				if (name.indexOf(KEY_WORDS[0]) == -1 && name.indexOf(KEY_WORDS[1]) == -1 && name.indexOf(KEY_WORDS[2]) == -1) {
					createViolation(node, XSDFileNamingConventionAuditRule.VIOLATION_ID, new String[] { name });
				}
				
				// The text after the last lowercase v is searched for any digit.
				// OrderMessage_v2.xsd passes the key word check but gives 2.xsd here, so it is
				// reported.
				String[] splitedName = StringUtilities.splitString(name, "v", true);
				String focus = splitedName[splitedName.length - 1];
				boolean flag = false;
				for (int i = 0; i < focus.length(); i++) {
					if (Character.isDigit(focus.charAt(i))) {
						flag = true;
					} 
				}
				
				// Both checks can fire for one file, giving two violations with the same id and
				// name.
				if (flag) {
					createViolation(node, XSDFileNamingConventionAuditRule.VIOLATION_ID, new String[] { name });
				}
			}
			return true;
		}
	}
}

package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

/**
 * Reports binding elements placed directly under a schema or definitions element, whatever their
 * namespace prefixes.
 */
public class DoNotDeclareBindingsAuditRule extends XMLFileAuditRule
{
  private	static final String						TARGET_TAG_NAME = "binding";
	private static final String[]					TARGET_TAGS = {"schema", "definitions"};
	private static final String						VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.doNotDeclareBindings.declare";
	
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new DoNotDeclareBindingsCodeAuditor(this, context, this);
	}
	private static class DoNotDeclareBindingsCodeAuditor extends SimpleViolationForXMLCodeAuditor
	{
		final DoNotDeclareBindingsAuditRule rule;
		public DoNotDeclareBindingsCodeAuditor(DoNotDeclareBindingsAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}
		/**
		 * Visit xml element.  Check every element tagged with binding whether it's inside schema or definitions tag.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public boolean visit(XMLElement node)
		{
			String tagName = node.getTagName();
			String[] splitedTN = StringUtilities.splitString(tagName, ":", true);
			String focus = splitedTN[splitedTN.length - 1];  // Only interested about the last segment of splited name
			
			if (focus.equals(TARGET_TAG_NAME)) {  // Only check "binding" tag
				// Only the direct parent is checked; a binding nested deeper, or one whose parent
				// is not an element, is not reported.
				XMLNode xmlNode = node.getParent();  // Get parent tag of the binding
				if (xmlNode instanceof XMLElement) {
					XMLElement parent = (XMLElement) xmlNode;
					String parentName = parent.getTagName();
					String[] parentSplited = StringUtilities.splitString(parentName, ":", true);
					String focusParent = parentSplited[parentSplited.length - 1];  // Only interested last segment
					boolean isTargetParent = false;  // A flag that the parent tag is either schema or definitions.  False by default.
					// The loop runs to the end after a match; the flag only ever turns true, so
					// the result is the same.
					for (int i = 0; i < TARGET_TAGS.length; i++) {
						if (TARGET_TAGS[i].equals(focusParent)) {
							isTargetParent = true;
						}
					}
					if (isTargetParent) {  // Parent tag is designated tag, create a violation
						createViolation(node, VIOLATION_ID, AbstractAuditRule.EMPTY_PARAMETERS);
					}		
					return true;
				}
			}					
			return true;
		}
	}
}

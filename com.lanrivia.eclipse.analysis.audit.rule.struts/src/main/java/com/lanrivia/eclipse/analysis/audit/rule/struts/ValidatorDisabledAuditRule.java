/*
 * Flags validate="false" attributes on action elements of struts-config.xml files, at low default
 * severity. The auditor visits every element. On each action element it reports every validate
 * attribute whose value is exactly false. It also attaches resolution parameters: a replacement
 * start and end, and an empty replacement text.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLElement;

public class ValidatorDisabledAuditRule extends XMLFileAuditRule
{

	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.validatorDisabled.validateFalse"; //$NON-NLS-1$

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new ValidatorDisabledCodeAuditor(this, context, this);
	}
	
	public int getDefaultSeverity ()
	{
		return LOW_SEVERITY;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (super.isAppropriateFor(target))
		{
			if (target.getName().endsWith("/struts-config.xml")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	public static class ValidatorDisabledCodeAuditor extends XMLFileAuditor implements ResolutionParameterNames
	{

		final ValidatorDisabledAuditRule rule;

		public ValidatorDisabledCodeAuditor(
			ValidatorDisabledAuditRule rule,
			AnalysisContext context,
			AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(XMLElement element)
		{
			// Only action elements are searched, and their children are visited. Other elements
			// are descended into so that nested action elements are reached.
			if (element.getTagName().equals("action")) //$NON-NLS-1$
			{
			
				XMLAttribute[] attributes = element.getAttributes();
				for (int i = 0; i < attributes.length; i++)
				{
					// The match is case-sensitive, so validate="False" is not reported.
					if (	attributes[i].getKey().equals("validate") && //$NON-NLS-1$
								attributes[i].getValue().equals("false"))//$NON-NLS-1$
						createViolation(attributes[i]);
				}
				return true;
			}
			else
				return true;
		}

		

		private void createViolation(XMLAttribute attribute)
		{
			// The highlighted range is the value text, five characters for false, starting one
			// past the value's source position.
			int startIndex = attribute.getValueSourcePosition() + 1;
			int endIndex = startIndex + attribute.getValue().length();

			AuditViolationImpl violation =
				new AuditViolationImpl(
					VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					AbstractAuditRule.EMPTY_PARAMETERS);
					violation.setResolutionParameter("replacementStart",new Integer (attribute.getLeadingPosition()));//$NON-NLS-1$
					// The value here is always "false", so +6 equals endIndex. The replacement
					// range runs from the attribute's leading position to the end of the
					// highlighted value.
					violation.setResolutionParameter("replacementEnd",new Integer(attribute.getValueSourcePosition() + 6));//$NON-NLS-1$
					// An empty replacement text means the whole replacement range is replaced by
					// nothing.
					violation.setResolutionParameter("com.lanrivia.assist.eclipse.struts.validatorDisabled.validateFalse.removeAttribute.replacementText" , "");//$NON-NLS-1$ //$NON-NLS-2$
					
			addViolation(violation);
		}

	}

}

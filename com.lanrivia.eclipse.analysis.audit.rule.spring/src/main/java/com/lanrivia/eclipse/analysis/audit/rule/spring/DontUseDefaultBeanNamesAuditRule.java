/*
 * Flags each Spring `bean` element that has no `id` attribute, and that also has no `name`
 * attribute unless the rule's allowNames preference is on. The preference lives in the rule's
 * preference store under the rule's preference identifier plus ".allowNames" and defaults to
 * false. The rule creates an XML auditor whose element visitor reads that preference and records a
 * violation on the offending `bean` tag. It applies only to targets the superclass accepts whose
 * names end in ".xml" or "spring".
 */
package com.lanrivia.eclipse.analysis.audit.rule.spring;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLElement;

/**
 * Checks for the use of default bean names instead of ids.
 * 
 */
public class DontUseDefaultBeanNamesAuditRule extends XMLFileAuditRule
{	
	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.spring.dontUseDefaultBeanNames.beanNameViolation";
	private static final String ALLOW_NAMES_PREFERENCE_SUFFIX = ".allowNames";
	
	/**
	 * Registers the default of false before reading, so an unset preference reads as false rather
	 * than as the store's own default.
	 */
	public boolean getAllowNames()
	{
		String fullPropertyName = getPreferenceIdentifier() + ALLOW_NAMES_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(fullPropertyName, false);
		return getPreferenceStore().getBoolean(fullPropertyName);
	}
	
	/**
	 * Writes under the same derived key that getAllowNames reads.
	 */
	public void setAllowNames(boolean newValue)
	{
		String fullPropertyName = getPreferenceIdentifier() + ALLOW_NAMES_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(fullPropertyName, newValue);
	}	
	
	/**
	 * {@inheritDoc}
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new DontUseDefaultBeanNamesCodeAuditor(this, context, this);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		String targetName = target.getName();
		return super.isAppropriateFor(target) && (target.getName().endsWith(".xml") || targetName.endsWith("spring"));		
	}

	/**
	 * The Analyzer for this rule.
	 */
	public static class DontUseDefaultBeanNamesCodeAuditor extends XMLFileAuditor
	{		
		final DontUseDefaultBeanNamesAuditRule rule;
		
		public DontUseDefaultBeanNamesCodeAuditor(DontUseDefaultBeanNamesAuditRule rule, AnalysisContext context, AnalysisItem analysisItem)
		{
			super(context, analysisItem);
			this.rule = rule;
		}

		public boolean visit(XMLElement xmlElement)
		{
			if(xmlElement.getTagName().equals("bean"))
			{
				XMLAttribute[] attributes = xmlElement.getAttributes();
				// The first decisive attribute wins: `id` accepts the bean at once, while `name`
				// accepts it only when allowNames is true, and otherwise the scan goes on.
				for(int i = 0; i < attributes.length; i++)
				{
					if(attributes[i].getKey().equals("id"))
					{
						return true;
					}
					if(attributes[i].getKey().equals("name") && rule.getAllowNames())
					{
						return true;
					}
				}
				// Reached only when the scan finds no accepting attribute, e.g. for <bean
				// class="a.B"/>, or for <bean name="x"> while allowNames is false.
				createViolation(xmlElement);
			}
			return false;
		}

		private void createViolation(XMLElement bean)
		{
			int startPosition = bean.getSourcePosition();
			// The highlighted range is four characters from the element's source position, the
			// length of the tag name "bean".
			int endPosition = startPosition + 4;
			AuditViolationImpl violation = new AuditViolationImpl(
					VIOLATION_ID, 
					getContext(), 
					startPosition, 
					endPosition, 
					AbstractAuditRule.EMPTY_PARAMETERS);		
			addViolation(violation);
		}
	}
}

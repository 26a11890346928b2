/*
 * Checks struts-config.xml files for files listed in plug-in elements that do not exist in the
 * project. isAppropriateFor limits the rule to targets whose name ends with /struts-config.xml. At
 * each plug-in element the auditor reads the value attributes of its set-property children and
 * splits each value on commas. Each entry containing .xml that the project cannot find is
 * reported, with the violation placed on that entry's text inside the attribute value.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts;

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
import com.lanrivia.jlib.xml.XMLNode;

import org.eclipse.core.resources.IProject;

public class ValidatorConfigurationFileDoesNotExistAuditRule extends XMLFileAuditRule
{

	protected static final String VIOLATION_ID =
		"com.lanrivia.assist.eclipse.struts.validatorConfigurationFileDoesNotExist.missingFile"; //$NON-NLS-1$

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new ValidatorConfigurationFileDoesNotExistCodeAuditor(this, context, this);
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (super.isAppropriateFor(target))
		{
			// The leading slash keeps a name like my-struts-config.xml from matching.
			if (target.getName().endsWith("/struts-config.xml")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	public static class ValidatorConfigurationFileDoesNotExistCodeAuditor extends
		XMLFileAuditor
	{

		final ValidatorConfigurationFileDoesNotExistAuditRule rule;

		public ValidatorConfigurationFileDoesNotExistCodeAuditor(
			ValidatorConfigurationFileDoesNotExistAuditRule rule,
			AnalysisContext context,
			AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(XMLElement element)
		{
			// Returns false after a plug-in so its subtree is not walked again. Other elements
			// return true, so plug-ins at any depth are reached.
			if (element.getTagName().equals("plug-in")) //$NON-NLS-1$
			{
				XMLNode[] children = element.getChildren();

				for (int i = 0; i < children.length; i++)
				{
					// The value attribute of every set-property child is checked, whatever
					// property it sets.
					if (children[i] instanceof XMLElement && ((XMLElement) children[i]).getTagName().equals("set-property")) //$NON-NLS-1$
					{
						XMLAttribute[] attributes = ((XMLElement) children[i]).getAttributes();
						for (int j = 0; j < attributes.length; j++)
						{
							if (attributes[j].getKey().equals("value")) //$NON-NLS-1$
								checkFilesExistence(attributes[j]);
						}
					}
				}
				return false;
			}
			else
				return true;
		}

		private void checkFilesExistence(XMLAttribute attribute)
		{
			// Entries are looked up with IProject.getFile in the project of the file being
			// audited.
			IProject project =
				context.getCurrentTarget().getResource().getProject();
			String source = attribute.getValue();
			// Splits on each comma. "a.xml,b.xml" and "a.xml, b.xml" both give two entries.
			// trim() removes any further spacing.
			String[] strings = source.split(","); //$NON-NLS-1$
			for (int i = 0; i < strings.length; i++)
			{
				// A substring test, so an entry is checked whenever .xml appears anywhere in it,
				// not only at the end.
				if (strings[i].indexOf(".xml") != -1) //$NON-NLS-1$
					if (!project.getFile(strings[i].trim()).exists())
						createViolation(strings[i].trim(), attribute);
			}
		}

		private void createViolation(String string, XMLAttribute attribute)
		{
			// Offset is the value's source position plus one plus the entry's index in the value.
			// For the value "a.xml,b.xml", entry b.xml has index 6. A repeated entry maps to its
			// first occurrence.
			int startIndex =
				attribute.getValueSourcePosition() + 1 + attribute.getValue().indexOf(string);
			int endIndex = startIndex + string.length();

			AuditViolationImpl violation =
				new AuditViolationImpl(
					VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					AbstractAuditRule.EMPTY_PARAMETERS);
			addViolation(violation);
		}

	}

}

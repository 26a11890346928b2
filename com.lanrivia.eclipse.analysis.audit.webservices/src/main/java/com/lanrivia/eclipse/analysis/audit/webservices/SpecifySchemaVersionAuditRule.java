/*
 * Reports schema elements that have no version attribute or an empty one. The rule keeps its
 * violation id as an instance field, so the auditor holds its rule and reads rule.VIOLATION_ID.
 * The auditor matches elements on the local part of their tag name and reports against the tag
 * name with no message parameters.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;

public class SpecifySchemaVersionAuditRule extends XMLFileAuditRule
{
	private static final String TARGET_TAG = "schema";
	private static final String VERSION_ATTR = "version";

	private final String VIOLATION_ID =
		"com.lanrivia.eclipse.analysis.audit.webservices.specifySchemaVersion.specify";

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new SpecifySchemaVersionCodeAuditor(this, context, this);
	}

	private static class SpecifySchemaVersionCodeAuditor extends SimpleViolationForXMLCodeAuditor
	{
		final SpecifySchemaVersionAuditRule rule;

		public SpecifySchemaVersionCodeAuditor(
			SpecifySchemaVersionAuditRule rule,
			AnalysisContext context,
			AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(XMLElement node)
		{
			// Skip tag names that split into nothing
			String tagName = node.getTagName();
			String[] splitTagName = StringUtilities.splitString(tagName, ":", true);
			if (splitTagName.length == 0)
				return true;

			String focus = splitTagName[splitTagName.length - 1];
			// Matching only the part after the last ':' means "xsd:schema", "xs:schema" and
			// "schema" are all checked.
			if (TARGET_TAG.equals(focus))
			{
				String value = node.getValue(VERSION_ATTR);
				// A version that is present but empty, as in version="", is reported the same way
				// as a missing one.
				if (value == null || value.length() == 0)
					createViolation(node, rule.VIOLATION_ID, EMPTY_PARAMETERS);
			}

			return true;
		}
	}
}

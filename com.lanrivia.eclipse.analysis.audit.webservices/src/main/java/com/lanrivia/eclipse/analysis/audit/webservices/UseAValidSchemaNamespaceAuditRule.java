/*
 * Reports schema elements whose targetNamespace is missing, or whose value fails the rule's
 * containPrefix check inherited from AuditRuleWithStringList. The auditor matches on the local tag
 * name and decides whether the element is violated. It then marks the targetNamespace attribute
 * name in the source as the violation range.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;

public class UseAValidSchemaNamespaceAuditRule extends AuditRuleWithStringList {
	private static final String TARGET_NAMESPACE = "targetNamespace";
	private static final String TARGET_TAG = "schema";

	private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.useAValidSchemaNamespace.use";

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new UseAValidSchemaNamespaceCodeAuditor(this, context, this);
	}

	public static class UseAValidSchemaNamespaceCodeAuditor extends SimpleViolationForXMLCodeAuditor {
		final UseAValidSchemaNamespaceAuditRule rule;

		public UseAValidSchemaNamespaceCodeAuditor(
				UseAValidSchemaNamespaceAuditRule rule, AnalysisContext context,
				AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(XMLElement node) {
			String fullTagName = node.getTagName();
			String[] fullTagNameSplit = StringUtilities.splitString(fullTagName, ":",
					true);
			String tagName = fullTagNameSplit[fullTagNameSplit.length - 1];
			if (!tagName.equals(TARGET_TAG))
				return true;

			// Get value of TARGET_NAMESPACE
			String value = node.getValue(TARGET_NAMESPACE);
			boolean violated = false;
			// A missing attribute counts as a violation even though there is no value to test.
			if (value == null)
				violated = true;
			else if (!rule.containPrefix(value)) {
				violated = true;
			}

			// If violated, calculate the start and end position
			if (violated) {
				String source = node.getSource();
				int start = source.indexOf(TARGET_NAMESPACE);
				int tagStart = source.indexOf(fullTagName);
				int sourcePos = node.getSourcePosition();
				// The range starts at sourcePos + start - tagStart. When the attribute is missing,
				// indexOf gives -1, so with sourcePos 100 and the tag name at index 1 the result
				// is 98. Math.max keeps an element near the start of the file from producing an
				// offset below 0.
				int startPos = Math.max(0, sourcePos - 1 + start
						- (tagStart - 1));
				int endPos = startPos + TARGET_NAMESPACE.length();

				createViolation(startPos, endPos, VIOLATION_ID, EMPTY_PARAMETERS);
			}

			return true;
		}
	}
}

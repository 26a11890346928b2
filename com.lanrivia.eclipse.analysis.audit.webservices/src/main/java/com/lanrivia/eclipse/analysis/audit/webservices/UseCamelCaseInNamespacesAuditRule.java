/*
 * Reports schema and definitions elements whose targetNamespace or xmlns declarations contain a
 * space or an underscore. The auditor matches the local tag name against the two TARGET_TAGS. It
 * checks each attribute whose name before ':' is targetNamespace or xmlns, the bare xmlns
 * included. Each offending attribute raises one violation that marks the attribute name and passes
 * the value as the message parameter.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UseCamelCaseInNamespacesAuditRule extends XMLFileAuditRule {
	private static final String[] TARGET_TAGS = { "schema", "definitions" };
	private static final String TARGET_NAMESPACE = "targetNamespace";
	private static final String DEFAULT_NAMESPACE = "xmlns";

	private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.useCamelCaseInNamespaces.use";

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new UseCamelCaseInNamespacesCodeAuditor(this, context, this);
	}

	public static class UseCamelCaseInNamespacesCodeAuditor extends
			SimpleViolationForXMLCodeAuditor {
		final UseCamelCaseInNamespacesAuditRule rule;

		public UseCamelCaseInNamespacesCodeAuditor(
				UseCamelCaseInNamespacesAuditRule rule, AnalysisContext context,
				AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(XMLElement node) {
			String fullTagName = node.getTagName();
			String[] splitedName = StringUtilities.splitString(fullTagName, ":", true);
			String name = splitedName[splitedName.length - 1];

			// Only the two entries of TARGET_TAGS are compared, each by its index.
			if (!name.equals(TARGET_TAGS[0]) && !name.equals(TARGET_TAGS[1]))
				return true;

			String[] attrNames = node.getAttributeNames();
			for (int i = 0; i < attrNames.length; i++) {
				String attr = attrNames[i];
				String[] attrSplited = StringUtilities.splitString(attr, ":", true);
				String attrPrefix = attrSplited[0];
				if (attrPrefix.equals(TARGET_NAMESPACE) || attrPrefix.equals(DEFAULT_NAMESPACE)) {
					String value = node.getValue(attr);
					// A null value ends the whole visit for this element, so attributes after it
					// are not examined.
					if (value == null)
						return true;
					
					// Flag an error if we find a ' ' or '_'
					if (value.indexOf(" ") != -1 || value.indexOf("_") != -1) {
						// calculate start and end position
						String source = node.getSource();
						// The lookbehind and the trailing \s*= make the pattern find the attribute
						// itself rather than a longer name that contains it. For attr "xmlns" in
						// <definitions xmlns:tns="a" xmlns="b">, the text "xmlns:tns" fails
						// because ':' is not '=' or whitespace, and the match lands on the second
						// declaration.
						Matcher attrMatcher = Pattern.compile("(?<![\\w:.-])" + Pattern.quote(attr) + "\\s*=").matcher(source);
						int start = attrMatcher.find() ? attrMatcher.start() : -1;
						int tagStart = source.indexOf(fullTagName);
						int sourcePos = node.getSourcePosition();
						// This is sourcePos + start - tagStart, the element position moved by the
						// attribute's distance from the tag name. If the pattern finds nothing,
						// start is -1.
						int startPos = sourcePos - 1 + start
								- (tagStart - 1);
						int endPos = startPos + attr.length();

						createViolation(startPos, endPos, VIOLATION_ID, new String[] { value });
					}
				}
			}
			return true;
		}
	}
}

/*
 * Reports WSDL definitions elements whose targetNamespace or prefixed xmlns declarations hold a
 * value that the rule's containPrefix check rejects. The auditor walks every attribute name of a
 * matching element and skips the bare default declaration "xmlns". Each remaining targetNamespace
 * or xmlns:prefix attribute that fails the check gets its own violation, covering that attribute's
 * name in the source.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;

public class UseAValidWSDLNamespaceAuditRule extends AuditRuleWithStringList {
	private static final String TAG = "definitions";
	private static final String TARGET_NAMESPACE = "targetNamespace";
	private static final String DEFAULT_NAMESPACE = "xmlns";

	private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.useAValidWSDLNamespace.use";

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new UseAValidWSDLNamespaceCodeAuditor(this, context, this);
	}

	public static class UseAValidWSDLNamespaceCodeAuditor extends SimpleViolationForXMLCodeAuditor {
		final UseAValidWSDLNamespaceAuditRule rule;

		public UseAValidWSDLNamespaceCodeAuditor(
				UseAValidWSDLNamespaceAuditRule rule, AnalysisContext context,
				AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(XMLElement node) {
			String fullTagName = node.getTagName();
			String[] fullTagNameSplit = StringUtilities.splitString(fullTagName, ":",
					true);
			String tagName = fullTagNameSplit[fullTagNameSplit.length - 1];
			if (!tagName.equals(TAG))
				return true;

			// Get value of TARGET_NAMESPACE or DEFAULT_NAMESPACE
			String[] attrNames = node.getAttributeNames();
			for (int i = 0; i < attrNames.length; i++) {
				String attr = attrNames[i];
				// The bare default declaration is excluded here, even though its name would
				// otherwise pass the prefix test below.
				if (attr.equals(DEFAULT_NAMESPACE))
					continue;

				String[] attrNameSplit = StringUtilities.splitString(attr, ":", true);
				// The first piece is the part before ':', so "xmlns:tns" yields "xmlns" and an
				// unprefixed "targetNamespace" yields itself.
				String attrPrefix = attrNameSplit[0];
				if (attrPrefix.equals(TARGET_NAMESPACE) || attrPrefix.equals(DEFAULT_NAMESPACE)) {
					String value = node.getValue(attr);
					boolean violated = false;
					if (value == null)
						violated = true;
					else {
						if (!rule.containPrefix(value))
							violated = true;

						// If violated, calculate the start and end position
						if (violated) {
							String source = node.getSource();
							int start = source.indexOf(attr);
							int tagStart = source.indexOf(fullTagName);
							int sourcePos = node.getSourcePosition();
							int startPos = sourcePos - 1 + start
									- (tagStart - 1);
							// indexOf finds the first occurrence of the attribute name in the
							// element's source. Example: "xmlns:tns" found at index 40, with the
							// tag name at index 1 and sourcePos 200, gives the range 239 to 248.
							int endPos = startPos + attr.length();

							createViolation(startPos, endPos, VIOLATION_ID, EMPTY_PARAMETERS);
						}
					}
				}
			}
			return true;
		}
	}
}

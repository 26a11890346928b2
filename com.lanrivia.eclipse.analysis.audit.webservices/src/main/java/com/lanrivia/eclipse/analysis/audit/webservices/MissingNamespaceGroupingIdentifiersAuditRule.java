package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;

/**
 * Flags a WSDL definitions element whose name is not found in its target namespace, its default
 * namespace or its xsd1/tns prefix declarations.
 */
public class MissingNamespaceGroupingIdentifiersAuditRule extends XMLFileAuditRule {

	private final String TAG_NAME = "definitions";

	private final String TARGET_NAMESPACE = "targetNamespace";

	private final String DEFAULT_NAMESPACE = "xmlns";

	private final String XSD1_NAMESPACE = "xsd1";

	private final String TNS_NAMESPACE = "tns";

	static public class MissingNamespaceGroupingIdentifiersCodeAuditor extends SimpleViolationForXMLCodeAuditor {

		/**
		 * Kept so this static auditor can read the rule's instance constants and violation id.
		 */
		final MissingNamespaceGroupingIdentifiersAuditRule rule;

		public MissingNamespaceGroupingIdentifiersCodeAuditor(MissingNamespaceGroupingIdentifiersAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(XMLElement node) {
			// get the tag name.
			String tagName = node.getTagName();
			// The last colon-separated part is used, so prefixed and unprefixed definitions tags
			// match alike.
			String[] tagNameSplited = StringUtilities.splitString(tagName, ":", true);
			// to find the real tagname
			String realTagName = tagNameSplited[tagNameSplited.length - 1];

			// if this tag is correct - go on
			if (realTagName.equals(rule.TAG_NAME)) {
				// get the service name value
				String serviceName = node.getValue("name");
				// if there is no value - violation
				if (serviceName == null) {
					// A definitions element without a name gets one violation, and its attributes
					// are not checked.
					createViolation(node, rule.VIOLATION_ID, EMPTY_PARAMETERS);
					return true;
				}

				String serviceToLower = serviceName.toLowerCase();
				// get the attribute names
				String[] attributeNames = node.getAttributeNames();
				// iterate through the array of the attributes.
				for (int i = 0; i < attributeNames.length; i++) {
					String attributeName = attributeNames[i];
					// the attribute name equals "targetNamespace" or
					// "xmlns"
					if (attributeName.equals(rule.TARGET_NAMESPACE) || attributeName.equals(rule.DEFAULT_NAMESPACE)) {
						// get the value of this attribute
						String value = node.getValue(attributeName);
						// look for the service name as is or in lower case
						int indNorm = value.indexOf(serviceName);
						// Only the service name is lower-cased, not the value: name "Quote"
						// matches "urn:quote" but not "urn:QUOTE".
						int indLower = value.indexOf(serviceToLower);
						// Each failing attribute adds its own violation, so one element can be
						// reported several times.
						if (indNorm == -1 && indLower == -1)
							// if service name doesn't contain in one of
							// upper
							// formats - VIOLATION
							createViolation(node, rule.VIOLATION_ID, EMPTY_PARAMETERS);
					} else {
						// else separate this attribute name by left to
						// have
						// the "xsd1" or "tns"
						String[] attributeNameParts = StringUtilities.splitString(attributeName, ":", true);

						// Exactly one colon is required, so "xmlns:tns" and "xmlns:xsd1" are
						// checked while names with more colons are not.
						if (attributeNameParts.length == 2 && (attributeNameParts[1].equals(rule.XSD1_NAMESPACE) || attributeNameParts[1].equals(rule.TNS_NAMESPACE))) {
							String value = node.getValue(attributeName);
							int indNorm = value.indexOf(serviceName);
							int indLower = value.indexOf(serviceName.toLowerCase());
							if (indNorm == -1 && indLower == -1)
								createViolation(node, rule.VIOLATION_ID, EMPTY_PARAMETERS);
						}
					}
				}
				return true;
			} else
				// the tag doesn't have correct the tagname
				return true;
		}
	}

	private final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.missingNamespaceGroupingIdentifiers.missing";

	/**
	 * Sole constructor. (For invocation by the marker interface system)
	 */
	public MissingNamespaceGroupingIdentifiersAuditRule() {}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new MissingNamespaceGroupingIdentifiersCodeAuditor(this, context, this);
	}

}

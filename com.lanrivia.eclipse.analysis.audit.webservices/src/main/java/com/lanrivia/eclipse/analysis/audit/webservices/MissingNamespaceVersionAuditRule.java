package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;

/**
 * We should check that all name spaces contain the version information.
 */
public class MissingNamespaceVersionAuditRule extends XMLFileAuditRule {

	private final String[] TARGET_TAGS = new String[] { "schema", "definitions" };

	/**
	 * Reports each targetNamespace, and each prefixed xmlns declaration such as xmlns:tns, on a
	 * schema or definitions element whose value has no version marker; one violation per failing
	 * attribute.
	 */
	static public class MissingNamespaceVersionCodeAuditor extends SimpleViolationForXMLCodeAuditor {

		/**
		 * Held so this static auditor can read the rule's instance TARGET_TAGS and VIOLATION_ID.
		 */
		final MissingNamespaceVersionAuditRule rule;

		public MissingNamespaceVersionCodeAuditor(MissingNamespaceVersionAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		/**
		 * The unprefixed xmlns default namespace is skipped because its split yields a single
		 * part; only the last colon-separated part of the tag name is matched.
		 */
		public boolean visit(XMLElement node) {
			String[] attrSplited;

			// get the tag name
			String tagName = node.getTagName();
			// split it with ':' to find the real tag name
			String[] splitTagName = StringUtilities.splitString(tagName, ":", true);
			// return if there is no tag name
			if (splitTagName.length == 0)
				return true;

			// get the real tagName
			String focus = splitTagName[splitTagName.length - 1];

			// if the tag is neither "schema" no "definitions" - return
			if (!rule.TARGET_TAGS[0].equals(focus) && !rule.TARGET_TAGS[1].equals(focus))
				return true;

			// get the attribute names
			String[] attributeNames = node.getAttributeNames();
			// and start to iterate between them
			for (int i = 0; i < attributeNames.length; i++) {
				// get the one attribute
				String attr = attributeNames[i];
				// split this strings with ':'
				attrSplited = StringUtilities.splitString(attr, ":", true);
				// get the attribute name
				String paramName = attrSplited[0];
				// check if we have "targetNamespace" or "xmlns"
				if (paramName.equals("targetNamespace") || (paramName.equals("xmlns") && attrSplited.length != 1)) {
					// if yes - get the value of this attrubute
					String value = node.getValue(attr);
					// check if this name value contains the version
					// information
					if (!containVersionNumber(value))
						// if no - create violation
						createViolation(node, rule.VIOLATION_ID, EMPTY_PARAMETERS);
				}
			}
			// The version test accepts a value as soon as a lower-case 'v' appears anywhere before
			// its final character, and digits are not required: "urn:quote:v1" and "urn:svc" pass,
			// "urn:quote:1" and "urn:dev" fail; a null value fails.
			return true;
		}

		/**
		 * Checks if given String contains version information
		 * 
		 * @param str -
		 *            check it
		 * @return true - when string contains version number, false - when not
		 */
		private boolean containVersionNumber(String str) {
			// if str is null - return false
			if (str == null)
				return false;

			// iterate through the string
			for (int i = str.length() - 1; i >= 0; i--) {
				// get one char
				char ch = str.toCharArray()[i];
				// if it is not digit
				if (!Character.isDigit(ch)) {
					// if it is a letter
					if (Character.isLetter(ch)) {
						// if it is a 'v' letter but not the last
						// character
						if (ch == ('v') && i != str.length() - 1) {
							// it may be a version number. TERMINATE!
							return true;
						}
					}
				}
			}
			// if we are here - there is no version number
			return false;
		}
	}

	private final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.missingNamespaceVersion.missing";

	/**
	 * Sole constructor. (For invocation by the marker interface system)
	 */
	public MissingNamespaceVersionAuditRule() {}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new MissingNamespaceVersionCodeAuditor(this, context, this);
	}
}

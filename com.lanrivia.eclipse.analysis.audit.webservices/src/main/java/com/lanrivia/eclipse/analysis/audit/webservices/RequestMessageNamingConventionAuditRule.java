package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

/**
 * Requires every input message directly inside a wsdl:operation to carry exactly
 * the operation's name.
 */
public class RequestMessageNamingConventionAuditRule extends XMLFileAuditRule {

	/**
	 * Compared exactly, prefix included, so an operation written with another namespace prefix is
	 * not checked.
	 */
	private static final String TAG_NAME = "wsdl:operation"; //$NON-NLS-1$

	/**
	 * Only direct children with these exact tag names are compared against the operation name.
	 */
	private static final String[] INNER_TAGS = new String[] { "wsdl:input" };

	private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.requestMessageNamingConvention.match"; //$NON-NLS-1$

	private static class RequestMessageNamingConventionCodeAuditor extends SimpleViolationForXMLCodeAuditor {

		final RequestMessageNamingConventionAuditRule rule;

		public RequestMessageNamingConventionCodeAuditor(RequestMessageNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(XMLElement node) {
			String tagName = node.getTagName();
			// try to find the "wsdl:operation" tag
			if (TAG_NAME.equals(tagName)) {
				// get the inner tags
				XMLNode[] children = node.getChildren();
				// get the name value of the operation tag
				String nameOper = node.getValue("name");
				// if there is no value
				if (nameOper == null)
					// nothing to do
					return true;

				// start looking between the inner tags
				for (int i = 0; i < children.length; i++) {

					XMLNode child = children[i];
					// we are interested only in the XMLElementNodes
					if (child instanceof XMLElement) {

						// A matching child with no name is reported with "<unnamed>" as its
						// parameter; a differing name is reported with that name. E.g. operation
						// "getQuote" with input "getQuoteRequest" is reported.
						XMLElement childElement = (XMLElement) child;
						// try to get the tagname
						String tagChName = childElement.getTagName();

						// false - when the tag name is not target
						// true - when the tag name is target
						boolean flag = false;
						// try to find the target tagname between ibnerTags
						for (int j = 0; j < INNER_TAGS.length; j++)
							if (INNER_TAGS[j].equals(tagChName))
								flag = true;
						// if we find the inner target tag
						if (flag) {
							// get the value of name parameter
							String nameValue = childElement.getValue("name");
							// if value is null - create "<unnamed>"
							// violation
							if (nameValue == null)
								createViolation(childElement, VIOLATION_ID, new String[] { "<unnamed>" });
							else if (!nameValue.equals(nameOper))
								// other - create normal "Violation for the
								// given
								// element"
								createViolation(childElement, VIOLATION_ID, new String[] { nameValue });
						}
					}
				}
				return true;
			} else
				return true;
		}
	}

	/**
	 * Returns the analyzer that audits the operation messages for naming convention.
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new RequestMessageNamingConventionCodeAuditor(this, context, this);
	}
}

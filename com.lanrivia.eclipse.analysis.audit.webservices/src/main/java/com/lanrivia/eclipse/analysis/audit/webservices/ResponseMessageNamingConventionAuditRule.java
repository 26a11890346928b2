package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.util.LinkedList;

/**
 * Requires each wsdl:output directly inside a wsdl:operation to be named after the operation plus
 * "Response".
 */
public class ResponseMessageNamingConventionAuditRule extends XMLFileAuditRule {
	private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.responseMessageNamingConvention.match"; //$NON-NLS-1$

	private static final String TAG_NAME = "wsdl:operation";

	/**
	 * Child tag names checked by this rule; filled once by the static initializer and shared by
	 * all instances.
	 */
	private static final LinkedList TAGS = new LinkedList();

	private static class ResponseMessageNamingConventionCodeAuditor extends SimpleViolationForXMLCodeAuditor {

		final ResponseMessageNamingConventionAuditRule rule;

		public ResponseMessageNamingConventionCodeAuditor(ResponseMessageNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item) {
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

				// E.g. operation "getQuote" expects output "getQuoteResponse"; the match is exact
				// and case-sensitive.
				String nameOfOperation = new StringBuffer(String.valueOf(nameOper)).append("Response").toString();

				for (int i = 0; i < children.length; i++) {
					XMLNode child = children[i];
					// we are interested only in the XMLElementNodes
					if (child instanceof XMLElement) {

						// An output without a name is reported with a null parameter, unlike the
						// "<unnamed>" used for request messages.
						XMLElement childElement = (XMLElement) child;
						// try to get the tagname
						String tagChName = childElement.getTagName();

						// try to find the target tagname between inner
						// Tags
						if (TAGS.contains(tagChName)) {
							// get the value of name parameter
							String nameValue = childElement.getValue("name");
							// if there is no such value or content of this
							// value is wrong
							if (nameValue == null || !nameValue.equals(nameOfOperation))
								// create violation on this element
								createViolation(childElement, VIOLATION_ID, new String[] { nameValue });
						}
					}
				}
				return true;
			} else
				return true;
		}
	}

	static {
		// Only output messages are checked; adding more tag names here extends the check to them.
		TAGS.add("wsdl:output");
	}

	/**
	 * Sole constructor. (For invocation by the marker interface system)
	 */
	public ResponseMessageNamingConventionAuditRule() {}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new ResponseMessageNamingConventionCodeAuditor(this, context, this);
	}
}

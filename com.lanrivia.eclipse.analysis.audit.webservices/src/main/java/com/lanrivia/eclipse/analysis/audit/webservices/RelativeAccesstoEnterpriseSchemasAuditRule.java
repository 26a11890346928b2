package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Flags an import whose schemaLocation names an Enterprise_ schema by absolute URL instead of a
 * relative path.
 */
public class RelativeAccesstoEnterpriseSchemasAuditRule extends XMLFileAuditRule {
	private final String TARGET_TAG = "import";

	/**
	 * Matched case-sensitively, and only in the last '/'-separated segment of schemaLocation.
	 */
	private final String ENTERPRISE = "Enterprise_";

	static public class RelativeAccesstoEnterpriseSchemasCodeAuditor extends SimpleViolationForXMLCodeAuditor {

		/**
		 * Kept so the static auditor can read the rule's instance constants.
		 */
		final RelativeAccesstoEnterpriseSchemasAuditRule rule;

		public RelativeAccesstoEnterpriseSchemasCodeAuditor(RelativeAccesstoEnterpriseSchemasAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(XMLElement node) {
			// get the tag name
			String tagName = node.getTagName();
			// split the tagName with ':'
			String[] splitedName = StringUtilities.splitString(tagName, ":", true);
			// get the real tag name
			String focus = splitedName[splitedName.length - 1];
			// if the focus equals to our target tag name - got it
			if (focus.equals(rule.TARGET_TAG)) {

				// get the value of the path
				String schemaLoc = node.getValue("schemaLocation");
				// and if there is one
				if (schemaLoc != null) {

					// split the parameters by slash
					String[] splitedLoc = StringUtilities.splitString(schemaLoc, "/", true);
					// get the last parameter
					focus = splitedLoc[splitedLoc.length - 1];
					// check if it contains "Enterprise_" line
					if (focus.indexOf(rule.ENTERPRISE) != -1) {
						// A location with a scheme such as http parses as a URL and is flagged; a
						// relative one like "../Enterprise_Quote.xsd" has no scheme, so the URL
						// constructor throws and nothing is reported.
						try {
							// if yes - check if there is an url protocol
							URL loc = new URL(schemaLoc);

							// Any URL that parsed carries a protocol here, so every parsed
							// location is reported.
							if (loc.getProtocol() != null)
								// if yes - we have absolute path
								createViolation(node, rule.VIOLATION_ID, AbstractAuditRule.EMPTY_PARAMETERS);

						} catch (MalformedURLException e) {
							// if there is no url protocol - everything is
							// ok
						}
					}
				}
			}
			return true;
		}
	}

	private final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.relativeAccesstoEnterpriseSchemas.isAbsolute";

	/**
	 * Sole constructor. (For invocation by the marker interface system)
	 */
	public RelativeAccesstoEnterpriseSchemasAuditRule() {}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new RelativeAccesstoEnterpriseSchemasCodeAuditor(this, context, this);
	}

}

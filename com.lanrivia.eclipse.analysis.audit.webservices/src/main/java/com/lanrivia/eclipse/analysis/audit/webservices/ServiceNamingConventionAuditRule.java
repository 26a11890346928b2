package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLElement;

public class ServiceNamingConventionAuditRule extends NamingConventionAuditRule {
	/**
	 * Default disallowed words; a service name containing any of them anywhere is reported.
	 */
	private static final String DEFAULT_WORDS[] = { "Entity", "Application", "Business", "Utility", "Integration", "Wrapper" };

	public String[] getDefaultServiceWords() {
		return DEFAULT_WORDS;
	}

	public static class ServiceNamingConventionCodeAuditor extends SimpleViolationForXMLCodeAuditor {

		final ServiceNamingConventionAuditRule rule;

		public ServiceNamingConventionCodeAuditor(ServiceNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(XMLElement node) {

			String tagName = node.getTagName();
			// Look for the "wsdl:service" tag
			if (TARGET_TAG.equals(tagName)) {
				// get the name of the Web Service
				String name = node.getValue("name"); //$NON-NLS-1$
				if (name == null) {
					// This is an unnamed Web Service.
					return true;
				}

				boolean flag = false;

				// A name must end in "Service", contain no underscore and start upper case:
				// "QuoteService" passes, "Quote_Service" and "quoteService" fail. An empty name
				// fails the first test, so charAt(0) is never reached for it.
				if (!name.endsWith("Service") || name.indexOf("_") != -1 || !Character.isUpperCase(name.charAt(0)))
					flag = true;

				// Get the most up-to-date service prefixes/postfixes
				String[] wordList = rule.getWords();

				// A name containing any of the listed words is a violation
				for (int i = 0; i < wordList.length; i++) {
					// The match is case-sensitive and ignores position, so "EntityQuoteService" is
					// reported with the defaults.
					if (name.indexOf(wordList[i]) != -1)
						flag = true;
				}

				if (flag)
					createViolation(node, VIOLATION_ID, new String[] { name });

				return true;
			} else
				return true;
		}
	}

	private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.serviceNamingConvention.match"; //$NON-NLS-1$

	private static final String TARGET_TAG = "wsdl:service";

	/**
	 * Returns the analyzer that audits the service names for naming convention.
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new ServiceNamingConventionCodeAuditor(this, context, this);
	}
}

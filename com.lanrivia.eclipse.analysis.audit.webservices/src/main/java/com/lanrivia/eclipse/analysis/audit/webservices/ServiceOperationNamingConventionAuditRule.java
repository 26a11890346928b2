/*
 * Flags wsdl:operation elements whose name contains any non-letter or does not start with one of
 * the configured words, skipping operations with no name. The words come from the inherited
 * preference-backed getWords, which falls back to DEFAULT_OPERATIONS and is read again for each
 * matching element, so a changed list applies on the next visit.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLElement;

public class ServiceOperationNamingConventionAuditRule extends NamingConventionAuditRule {
	private static final String DEFAULT_OPERATIONS[] = { "retrieve", "update", "delete", "create", "search" };

	public String[] getDefaultServiceWords() {
		return DEFAULT_OPERATIONS;
	}

	public static class ServiceOperationNamingConventionCodeAuditor extends SimpleViolationForXMLCodeAuditor {

		final ServiceOperationNamingConventionAuditRule rule;

		public ServiceOperationNamingConventionCodeAuditor(ServiceOperationNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(XMLElement node) {
			String name, tagName;

			tagName = node.getTagName();
			// Look for the "wsdl:operation" tag
			if (TARGET_TAG.equals(tagName)) {
				name = node.getValue("name"); //$NON-NLS-1$
				if (name == null) {
					// This is an unnamed operation.
					return true;
				}

				boolean flag = false;
				// Any digit, underscore or other non-letter makes the name a violation, and the
				// word check below is then skipped: "get_order" is reported at once.
				for (int i = 0; i < name.length(); i++) {
					if (!Character.isLetter(name.charAt(i)))
						flag = true;
				}
				if (flag == false) {
					flag = true;

					// Get the most up-to-date service prefixes.
					String[] wordList = rule.getWords();

					for (int i = 0; i < wordList.length; i++) {
						// An index of 0 means the word is a case-sensitive prefix, so
						// "retrieveOrder" passes but "RetrieveOrder" and "orderRetrieve" are
						// reported.
						if (name.indexOf(wordList[i]) == 0)
							flag = false;
					}
				}

				if (flag)
					createViolation(node, VIOLATION_ID, new String[] { name });

				return true;
			} else
				return true;
		}
	}

	private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.serviceOperationNamingConvention.match"; //$NON-NLS-1$

	private static final String TARGET_TAG = "wsdl:operation";

	/**
	 * Returns the analyzer that audits the service operations for naming convention.
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new ServiceOperationNamingConventionCodeAuditor(this, context, this);
	}
}

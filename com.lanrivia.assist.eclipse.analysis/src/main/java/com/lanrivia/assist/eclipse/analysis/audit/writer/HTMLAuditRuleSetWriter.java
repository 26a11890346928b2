/*
 * Renders an audit rule set as one HTML page. writeHeader writes the head, stylesheet, title
 * banner, a summary table of links and the Details heading. writeAuditRule then writes one
 * anchored block per enabled rule, and writeFooter closes the body and html elements. The header
 * must come first and the footer last, since the footer closes tags the header opens. The
 * superclass supplies the writer, the rule set, its rules and description parsing.
 */
package com.lanrivia.assist.eclipse.analysis.audit.writer;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;
import com.lanrivia.common.core.Products;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

/**
 * Instances of <code>HTMLAuditRuleSetWriter</code> write the content of an audit rule set
 * as an audit rule document file.  The following is a list of different formats that this writer
 * can handle:
 * <ul>
 *	<li> HTML
 * </ul>
 */

public class HTMLAuditRuleSetWriter extends AbstractAuditRuleSetWriter {

	//==========================================================================
	// Data Members
	//==========================================================================

	private boolean groupByCategory = false;
	/**
	 * Read once when the instance is created, so a later change to the AuditManager setting does
	 * not affect pages written by this instance.
	 */
	boolean includeSeverities = 
		AuditManager.getInstance().getReportSeveritiesEnabled();

	//==========================================================================
	// Construction
	//==========================================================================

	/**
	 * Initialize an <code>HTMLAuditRuleSetWriter</code> instance.
	 */
	public HTMLAuditRuleSetWriter() {}

	/**
	 * When true, writeHeader sorts the rules by category then name, and writeSummary inserts a
	 * heading row each time the group changes.
	 */
	public HTMLAuditRuleSetWriter(boolean groupByCategory) {
		this.groupByCategory = groupByCategory;
	}

	//==========================================================================
	// Superclass Overridden Methods
	//==========================================================================

	/*
	 * @see AbstractAuditRuleSetWriter#writeHeader()
	 */
	protected void writeHeader() {
		// Used both in the GENERATOR meta tag and in the "Powered by" line.
		String productName =
			Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName();
		String ruleSetName = getAuditRuleSet().getName();
		AuditRule[] rules = getAuditRules();
		// The sort must run before writeSummary, because group headings are emitted only when
		// adjacent rules differ in group; unsorted rules would repeat a heading every time a group
		// reappeared.
		if (groupByCategory) Arrays.sort(rules, AnalysisItem.SORT_BY_CATEGORY_THEN_NAME);

		PrintWriter writer = getWriter();
		writer.println("<html>"); // $NON-NLS-1$
		writer.println("<head>"); // $NON-NLS-1$
		writer.println(
			"<meta HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=iso-8859-1\">"); // $NON-NLS-1$
		writer.println("<meta name=\"GENERATOR\" content=\"" + productName + "\">"); // $NON-NLS-1$ // $NON-NLS-2$
		writer.println("<title>Audit Rule Set - " + ruleSetName + "</title>"); // $NON-NLS-1$ // $NON-NLS-2$
		writer.println("<style type=\"text/css\">"); // $NON-NLS-1$
		writer.println("	body {font: 70% verdana,arial,helvetica; color: #000000}"); // $NON-NLS-1$
		writer.println("	p {margin: 0.5em 2em 1em; line-height: 1.5em}"); // $NON-NLS-1$
		writer.println("	h1 {margin: 0px 0px 5px; font: 175% verdana,arial,helvetica}"); // $NON-NLS-1$
		writer.println("	h2 {margin: 0px 0px 5px; font: bold 175% verdana,arial,helvetica}"); // $NON-NLS-1$
		writer.println("	h3 {margin: 0px 0px 5px; font: 125% verdana,arial,helvetica}"); // $NON-NLS-1$
		writer.println("	h4 {margin-top: 1em; margin-bottom: 0.5em; font: bold 125% verdana,arial,helvetica}"); // $NON-NLS-1$
		writer.println("	table tr th {font-size: 75%}"); // $NON-NLS-1$
		writer.println("	table tr td {font-size: 75%} "); // $NON-NLS-1$
		writer.println("</style>"); // $NON-NLS-1$
		writer.println("</head>"); // $NON-NLS-1$
		writer.println();
		writer.println("<body>"); // $NON-NLS-1$
		writer.println("<h1 align=\"center\"><a name=\"top\">CodePro Audit Rule Set</a></h1>"); // $NON-NLS-1$
		writer.println("<h2 align=\"center\">" + ruleSetName + "</h2>"); // $NON-NLS-1$ // $NON-NLS-2$
		writer.println("<p align=\"right\">Powered by"); // $NON-NLS-1$
		writer.println("	" + productName + " and"); // $NON-NLS-1$ // $NON-NLS-2$
		writer.println("	<a href=\"http://www.eclipse.org\">Eclipse</a>"); // $NON-NLS-1$
		writer.println("</p>"); // $NON-NLS-1$
		writer.println("<hr size=\"2\">"); // $NON-NLS-1$

		// The summary sits between the two horizontal rules, after the banner and before the
		// Details heading.
		writeSummary(writer, rules);

		writer.println("<hr size=\"2\">"); // $NON-NLS-1$
		// The header ends here, so the rule blocks written by writeAuditRule follow this heading
		// directly.
		writer.println("<h4>Details</h4>"); // $NON-NLS-1$
	}

	/**
	 * Writes one row per rule, each holding a link to "#" plus the rule's preference identifier,
	 * which matches the anchor name written in writeAuditRule. An empty array still yields a table
	 * with one empty row.
	 */
	private void writeSummary(PrintWriter writer, AuditRule[] rules) {
		AnalysisItemGroup previousGroup = null;
		writer.println("<h4>Summary</h4>"); // $NON-NLS-1$
		writer.println("<table>"); // $NON-NLS-1$
		writer.println("	<tr>"); // $NON-NLS-1$
		for (int i = 0; i < rules.length; i++) {
			// The separator is written before every rule but the first, so the opening row and the
			// closing row written after the loop always balance.
			if (i > 0) writer.println("	</tr><tr>"); // $NON-NLS-1$
			if (groupByCategory) {
				AnalysisItemGroup group = rules[i].getAnalysisItemGroup();
				// Groups are compared by reference, and previousGroup starts as null, so the first
				// rule always gets a heading. For example, rules A and B in g1 and C in g2 give:
				// heading g1, A, B, heading g2, C.
				if (group != previousGroup) {
					writer.print("		<td><br><h5><a name=\""); // $NON-NLS-1$
					writer.print(group.getIdentifier());
					writer.print("\">"); // $NON-NLS-1$
					writer.print(group.getLongName());
					writer.print("</a></h5>");
					writer.print(group.getDescription());
					writer.println("<p></td>"); // $NON-NLS-1$
					// Ends the heading's row so that the rule link after it starts a new row.
					writer.println("	</tr><tr>"); // $NON-NLS-1$
					previousGroup = group;
				}
			}

			writer.print("		<td><a href=\"#"); // $NON-NLS-1$
			writer.print(rules[i].getPreferenceIdentifier());
			writer.print("\">"); // $NON-NLS-1$
			writer.print(rules[i].getName());
			writer.println("</a></td>"); // $NON-NLS-1$
		}
		writer.println("	</tr>"); // $NON-NLS-1$
		writer.println("</table>"); // $NON-NLS-1$
	}

	/*
	 * @see AbstractAuditRuleSetWriter#writeAuditRule(AuditRule)
	 */
	protected void writeAuditRule(AuditRule rule) {
		// Disabled rules produce no details block at all.
		if (!rule.isEnabled())
			return; // ignore disabled audit rules

		// The list comes back untyped and holds DescriptionSection objects, which are cast below.
		List sections = parseDescription(rule.getDescription());
		String notes = rule.getNotes();

		PrintWriter writer = getWriter();

		writer.print("<h4><a name=\""); // $NON-NLS-1$
		writer.print(rule.getPreferenceIdentifier());
		writer.print("\">"); // $NON-NLS-1$
		writer.print(rule.getName());
		writer.println("</a></h4>"); // $NON-NLS-1$

		// Uses the setting captured when the instance was created.
		if (includeSeverities) {
			writer.println("<p>"); // $NON-NLS-1$
			writer.println(
				"<b>Severity: </b>" + getSeverityName(rule)); // $NON-NLS-1$
			writer.println("</p>"); // $NON-NLS-1$
		}

		for (int i = 0; i < sections.size(); i++) {
			AbstractAuditRuleSetWriter.DescriptionSection section =
				(AbstractAuditRuleSetWriter.DescriptionSection) sections.get(i);
			String paragraphs[] = section.getParagraphs();
			// Each section becomes a bold name paragraph followed by one paragraph per entry. The
			// text is printed as is, so any markup in a description reaches the page unchanged.
			writer.println("<p>"); // $NON-NLS-1$
			writer.print("<b>"); // $NON-NLS-1$
			writer.print(section.getName());
			writer.println("</b>"); // $NON-NLS-1$
			writer.println("</p>"); // $NON-NLS-1$
			for (int j = 0; j < paragraphs.length; j++) {
				writer.println("<p>"); // $NON-NLS-1$
				writer.println(paragraphs[j]);
				writer.println("</p>"); // $NON-NLS-1$
			}
		}

		// Both null and empty notes skip the Notes block.
		if (notes != null && notes.length() > 0) {
			writer.println("<p>"); // $NON-NLS-1$
			writer.println("<b>Notes</b>"); // $NON-NLS-1$
			writer.println("</p>"); // $NON-NLS-1$
			writer.println("<p>"); // $NON-NLS-1$
			writer.println(notes);
			writer.println("</p>"); // $NON-NLS-1$
		}
	}

	/*
	 * @see AbstractAuditRuleSetWriter#writeFooter()
	 */
	protected void writeFooter() {
		// Closes the body and html elements opened in writeHeader, so it must be written after
		// every rule.
		PrintWriter writer = getWriter();
		writer.println("</body>"); // $NON-NLS-1$
		writer.println("</html>"); // $NON-NLS-1$
	}

}

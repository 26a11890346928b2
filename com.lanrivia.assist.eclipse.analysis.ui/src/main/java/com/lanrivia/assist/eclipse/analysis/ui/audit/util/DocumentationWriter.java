/*
 * Builds a static set of linked HTML pages that document the default audit rule set. The
 * constructor creates the output directory and fills two lookup tables keyed by identifier
 * strings: extra HTML for some groups, and an image tag for some rules. writeDocumentation then
 * fetches the default rule set, writes one page for each group that has subgroups or rules, and
 * writes the cover page last, which links to the top-level groups and, recursively, to their
 * descendants. Page file names come from getGroupFileName, which caches them in groupMap so that
 * each link to a group uses the same name as the file written for it. Every page is opened through
 * getWriter, which replaces any existing file, and is closed in a finally block.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Writes out a set of linked pages to a given directory that describe the
 * Audit rules available in the default rule set. Comprised of one "details"
 * page for each audit category and a cover page called "audit_details.html."
 * When viewed in a Web Browser, each page will link to any child pages.
 */
public class DocumentationWriter {

	/**
	 * The directory to writes the HTML pages (as files) to.
	 */
	private File directory;
	/**
	 * Used to retrieve the Audit objects to document.
	 */
	private AuditRuleSet auditRuleSet;
	/**
	 * Internal mapping of Groups to their page's file names.
	 */
	private HashMap groupMap = new HashMap();
	/**
	 * Internal mapping of group identifiers to extra HTML content.
	 */
	private HashMap groupExtrasMap = new HashMap();
	/**
	 * Internal mapping of Rules to their special images.
	 */
	private HashMap imageMap = new HashMap();

	/**
	 * Constructs a new DocumentationWriter using the given directory name to
	 * write the HTML pages to. The directory will be created if it does not
	 * exist.
	 */
	public DocumentationWriter(String directoryPath) {
		// Only a path object is built here; nothing on disk is checked. mkdirs also creates
		// missing parent directories, and its boolean result is ignored. If the directory still
		// cannot be created, the first FileWriter opened in getWriter throws an IOException.
		directory = new File(directoryPath);
		directory.mkdirs();
		// Both lookup tables are filled once, before any page is written, because writeGroupPage
		// reads them while emitting each page. Their keys are identifier strings, not group or
		// rule objects, so they match any object that reports the same identifier.
		initializeGroupExtrasMap();
		initializeImageMap();
	}

	/**
	 * Writes out HTML pages to the directory provided when creating this
	 * object. If any page already exists, the original page will be deleted
	 * entirely and replaced with the new version.
	 */
	public void writeDocumentation() throws IOException {
		// The rule set is fetched on each call, not in the constructor, so a second call documents
		// whatever the default set is at that time. The cast requires the default set to be an
		// AuditRuleSet; any other type throws ClassCastException before any file is touched.
		auditRuleSet = (AuditRuleSet) AuditManager.getInstance().getDefaultAnalysisItemSet();
		// Group pages are written first and the cover page last. The cover page only refers to
		// group pages by file name, so this order does not affect the links, but it does mean the
		// cover page is missing if any group page fails.
		AnalysisItemGroup[] groups = auditRuleSet.getAnalysisItemGroups();
		// Write out all pages in the group collection, and also the cover page
		// to the set of pages.
		for (int i = 0; i < groups.length; i++) {
			// A group with neither subgroups nor rules gets no page. writeGroupDirectory and
			// writeGroupChildren apply the same nonEmpty test before linking, so an empty group is
			// neither written nor linked from any page.
			if (nonEmpty(groups[i])) {
				writeGroupPage(groups[i]);
			}
		}
		// The top-level groups come from a separate call. writeCategoriesPage sorts this array in
		// place and temporarily changes one slot, so the array must not be shared with code that
		// reads it at the same time.
		AnalysisItemGroup[] topGroups = auditRuleSet.getTopLevelAnalysisItemGroups();
		writeCategoriesPage(topGroups);
	}

	/**
	 * Returns the file name for the given group's page. Only the file name is
	 * returned, not its full path. If the given group does not yet have a
	 * defined file name, one is computed and stored internally.
	 */
	private String getGroupFileName(AnalysisItemGroup group) {
		// The cache is keyed on the group object itself, so lookups rely on AnalysisItemGroup's
		// equals and hashCode. The same group object always gets the same name, whether the lookup
		// comes from its own page or from a link on another page.
		String fileName = (String) groupMap.get(group);
		if (fileName == null) {
			StringBuffer sb = new StringBuffer();
			// Prefix plus identifier plus suffix. The prefix keeps group pages distinct from the
			// fixed cover page name audit_details.html.
			sb.append("audit_rules_");
			// The identifier, not the display name, forms the file name. For the identifier
			// com.lanrivia.assist.eclipse.auditGroup.security the name is
			// audit_rules_com.lanrivia.assist.eclipse.auditGroup.security.html. Two groups
			// with the same identifier get the same file, and the page written later replaces the
			// earlier one.
			sb.append(group.getIdentifier()); //$NON-NLS-1$
			sb.append(".html"); //$NON-NLS-1$
			fileName = sb.toString();
			// The computed name is stored so that later calls for the same group skip rebuilding
			// it. There is no removal, so the map grows by one entry per distinct group for the
			// lifetime of this writer.
			groupMap.put(group, fileName);
		}
		return fileName;
	}

	/**
	 * Writes out the detailed audit description page for the given group. The
	 * overview description for the group is written, plus links to any child
	 * groups and rules they contain. Each overview page is routinely computed
	 * and linked to from the default "cover" page for the entire set of pages.
	 */
	private void writeGroupPage(AnalysisItemGroup group) throws IOException {
		// This stays null until getWriter succeeds, so the finally block can tell whether a file
		// was actually opened.
		PrintWriter writer = null;
		String groupName = group.getName();
		AnalysisItemGroup[] children = group.getAnalysisItemGroups();
		// Arrays.sort reorders the returned array in place using the group's name comparator.
		// Subcategory links therefore appear alphabetically by display name, not in registration
		// order.
		Arrays.sort(children, AnalysisItemGroup.SORT_BY_NAME);
		int childCount = children.length;
		AnalysisItem[] rules = group.getAnalysisItems();
		// The rules are sorted once and reused, so the link list at the top of the page and the
		// Details section below it both follow the same name order.
		Arrays.sort(rules, AnalysisItem.SORT_BY_NAME);
		// All reads from the group, including both sorts, happen before the file is opened. If one
		// of them throws, the previous version of the page is left on disk instead of being
		// replaced with a truncated file.
		int ruleCount = rules.length;
		try {
			// The file name comes from the same cache that the cover page and parent pages use for
			// their links, so each href matches this file. Opening the file deletes any earlier
			// page with that name.
			writer = getWriter(getGroupFileName(group));

			// The page header carries its own inline stylesheet, so each group page renders the
			// same way without any external CSS file.
			writer.println("<html>");
			writer.println("<head>");
			writer.println("<meta HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=iso-8859-1\">");
			writer.println("<meta name=\"GENERATOR\" content=\"CodePro AnalytiX\">");
			writer.print("<title>Audit - Rules - ");
			writer.print(groupName);
			writer.println("</title>");
			writer.println("<style type=\"text/css\">");
			writer.println("  body {font: 70% verdana,arial,helvetica; color: #000000}");
			writer.println("  p {margin: 0.5em 2em 1em; line-height: 1.5em}");
			writer.println("  h1 {margin: 0px 0px 5px; font: 175% verdana,arial,helvetica}");
			writer.println("  h2 {margin: 0px 0px 5px; font: bold 175% verdana,arial,helvetica}");
			writer.println("  h3 {margin: 0px 0px 5px; font: 125% verdana,arial,helvetica}");
			writer.println("  h4 {margin-top: 1em; margin-bottom: 0.5em; font: bold 125% verdana,arial,helvetica}");
			writer.println("  table tr th {font-size: 75%}");
			writer.println("  table tr td {font-size: 75%} ");
			writer.println("</style>");
			writer.println("</head>");
			writer.println();
			writer.println("<body>");

			writer.println("<table>");
			writer.println("  <tr>");
			writer.println("    <td>");
			//Caption
			writer.print("      <h2><b><font face=\"Verdana\" color=\"#CC0000\">");
			writer.print("Audit - Rules - ");
			writer.print(groupName);
			writer.println("</font></b></h2>");
			//Description
			writer.print(group.getDescription());
			writer.println("</p>");
			//Extras
			String extra = (String) groupExtrasMap.get(group.getIdentifier());
			if (extra != null) {
				writer.println(extra);
			}
			writer.println("</td>");
			//Child groups' links, if any.
			if (childCount > 0) {
				writer.println("  </tr><tr>");
				writer.println("<td>");
				writer.println("<b>Subcategories:</b>");
				writer.println("<ul>");
				// writeGroupDirectory also recurses through writeGroupChildren. The Subcategories
				// list therefore shows the whole non-empty subtree below this group, not just its
				// direct children.
				writeGroupDirectory(writer, children);
				writer.println("</ul>");
				writer.println("</td>");
			}
			//Rules, if any.
			if (ruleCount > 0) {
				writer.println("  </tr><tr>");
				writer.println("    <td>");
				writer.println("      <b>Rules:</b>");
				writer.println("<ul>");
				// Each rule link is a fragment reference within this same page. Its target is the
				// anchor that the Details loop below creates from the same preference identifier.
				for (int i = 0; i < ruleCount; i++) {
					writer.print("      <li><a href=\"#");
					writer.print(rules[i].getPreferenceIdentifier());
					writer.print("\">");
					writer.print(rules[i].getName());
					writer.println("</a></li>");
				}
				writer.println("      </ul>");
				writer.println("    </td>");
			}
			writer.println("  </tr>");
			writer.println("</table>");

			// The Details section appears only when the group has rules of its own. A group that
			// only holds subgroups ends right after its table.
			if (ruleCount > 0) {
				writer.println("<hr size=\"2\">");
				writer.println("<h4>Details</h4>");

				for (int i = 0; i < ruleCount; i++) {
					// The anchor name is the rule's preference identifier, the same string used by
					// the link above and as the key for the image lookup below.
					writer.print("<h4><a name=\"");
					writer.print(rules[i].getPreferenceIdentifier());
					writer.print("\">");
					writer.print(rules[i].getName());
					writer.println("</a></h4><p>");
					// The rule description goes through writeDescription, which turns tabs into
					// visible spacing and leaves everything else unchanged. Unlike the group
					// description, it is not written directly.
					writeDescription(writer, rules[i].getDescription());
					// The image table is keyed by preference identifier. A rule with no entry gets
					// no picture paragraph; a rule with an entry gets exactly one paragraph
					// holding the stored tag.
					String imageTag = (String) imageMap.get(rules[i].getPreferenceIdentifier());
					if (imageTag != null) {
						writer.print("<p>");
						writer.print(imageTag);
						writer.print("</p>");
					}
				}
			}
			writer.println("</body>");
			writer.println("</html>");
		} finally {
			// closeWriter runs even if writing throws, so the file handle is released. If
			// getWriter itself threw, writer is still null and nothing is closed.
			closeWriter(writer);
		}
	}

	/**
	 * Writes out the entry point/cover page for linking to all the others.
	 */
	private void writeCategoriesPage(AnalysisItemGroup[] groups) throws IOException {
		PrintWriter writer = null;
		// The caller's array is sorted in place, so the groups appear in name order on the cover
		// page.
		Arrays.sort(groups, AnalysisItemGroup.SORT_BY_NAME);
		// The search runs after sorting, so index is a position in the sorted array. It is -1 when
		// no top-level group has this identifier, which selects the single-column layout below.
		int index = indexOf(groups, "com.lanrivia.assist.eclipse.auditGroup.security");

		try {
			// The cover page always has this fixed name in the same directory as the group pages,
			// so its bare-file-name links resolve to those pages.
			writer = getWriter("audit_details.html"); //$NON-NLS-1$

			writer.println("<html>");
			writer.println("<head>");
			writer.println("<title>Audit - Categories</title>");
			writer.println("</head>");
			writer.println();
			writer.println("<body>");
			writer.println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"700\">");
			writer.println("  <tr>");
			writer.println("    <td><h2><font face=\"Verdana\" color=\"#CC0000\"><b>Audit - Categories</b></font></h2>");
			// Relative image paths starting with ../../ resolve two directory levels above the
			// folder that holds these pages. The images are expected to exist there; they are not
			// copied by this code.
			writer.println("    <p><img src=\"../../images/audit_view.gif\"></p>");
			writer.println("    <p>This links below contain descriptions of the audit rules provided with CodePro. Each audit rule has a description plus a picture and list of any of its unique parameters (if it has any).</p>"); //$NON-NLS-1$
			writer.println("    <p>Audit rule categories available include:</p>");
			writer.println("    <div align=\"left\">");
			writer.println("      <table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" id=\"table1\">");

			// The category list sits in one table row. The first cell holds the first column, and
			// a second cell is opened only when a group is moved to the second column.
			writer.println("        <tr><td valign=\"top\">");
			writer.println("          <ul>");
			//The following deals with unfortunate ordering of 
			//external audit categories. Move Security group
			// to the 2nd column.
			if (index < 0) {
				//Don't care about ordering.
				writeGroupDirectory(writer, groups);
			} else {
				//Move Security.
				AnalysisItemGroup[] secondColumn = new AnalysisItemGroup[] { groups[index] };
				groups[index] = null;
				writeGroupDirectory(writer, groups);
				// The slot is restored straight after the first column is written, so the caller's
				// array again holds every group, differing only by the earlier sort.
				groups[index] = secondColumn[0];
				// This closes the first list and cell and opens the second cell and list. The
				// shared closing tags after the branch then close the second list.
				writer.println("          </ul></td><td valign=\"top\"><ul>");
				writeGroupDirectory(writer, secondColumn);
			}

			writer.println("          </ul>");
			writer.println("        </td></tr>");
			writer.println("      </table>");
			writer.println("    </div>");
			writer.println("    </td>");
			writer.println("  </tr>");
			writer.println("  <tr>");
			// This footnote goes with the " *" marker that writeGroupDirectory appends after the
			// spell-check group's link.
			writer.println("    <td>* <em><small>available only under Application Developer 5.1, 6.0, 7.0 and Eclipse 3.2 and above</em></small></td>");
			writer.println("  </tr>");
			writer.println("</table>");

			writer.println("</body>");
			writer.println("</html>");

		} finally {
			closeWriter(writer);
		}
	}

	/**
	 * Linear search by identifier; it returns the first matching position or -1. getIdentifier is
	 * called on every element, so no element may be null when this runs.
	 */
	private int indexOf(AnalysisItemGroup[] groups, String groupId) {
		for (int i = 0; i < groups.length; i++) {
			if (groups[i].getIdentifier().equals(groupId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Writes one list item for each entry that is non-null and non-empty. Each item holds the link
	 * and then the nested descendants. Null entries are skipped so that writeCategoriesPage can
	 * hide a group by nulling its slot.
	 */
	private void writeGroupDirectory(PrintWriter writer, AnalysisItemGroup[] groups) {
		for (int i = 0; i < groups.length; i++) {
			AnalysisItemGroup group = groups[i];
			if (group != null) {
				if (nonEmpty(group)) {
					writer.print("            <li>");
					writeGroupPageReference(writer, group);
					// The marker is keyed on the group identifier, so it follows the spell-check
					// group wherever it is listed, including subcategory lists on group pages.
					if (groups[i].getIdentifier().equals("com.lanrivia.assist.eclipse.auditGroup.spellCheck")) {
						writer.print(" *"); //Lame, but cheap.
					}
					// Recursion descends the whole subtree under this group before the list item
					// is closed, so nested lists sit inside their parent's item.
					writeGroupChildren(writer, group);
					writer.println("</li>");
				}
			}
		}
	}

	/**
	 * Recursively writes nested lists for a group's descendants; the depth of recursion equals the
	 * nesting depth of the groups. Each level sorts its children in place by name. If every child
	 * is empty, an empty list pair is still written.
	 */
	private void writeGroupChildren(PrintWriter writer, AnalysisItemGroup group) {
		AnalysisItemGroup[] children = group.getAnalysisItemGroups();
		Arrays.sort(children, AnalysisItemGroup.SORT_BY_NAME);
		int count = children.length;
		if (count > 0) {
			writer.println("<ul>");
			for (int i = 0; i < count; i++) {
				if (nonEmpty(children[i])) {
					writer.print("<li>");
					writeGroupPageReference(writer, children[i]);
					// Only non-empty children reach this call, and since those children are
					// skipped when empty, no link is ever written to a page that
					// writeDocumentation did not create.
					writeGroupChildren(writer, children[i]);
					writer.println("</li>");
				}
			}
			// print, not println, so the caller's closing list item tag follows directly on the
			// same line.
			writer.print("</ul>");
		}
	}

	/**
	 * The href is a bare file name, so it resolves relative to the page that contains it. This
	 * works because getWriter places every page in the same directory.
	 */
	private void writeGroupPageReference(PrintWriter writer, AnalysisItemGroup group) {
		writer.print("<a href=\"");
		writer.print(getGroupFileName(group));
		writer.print("\"><b><font face=\"Arial\">");
		writer.print(group.getName());
		writer.print("</font></b></a>");
	}

	/**
	 * Converts tabs into four spaces that can be printed via HTML.
	 */
	private void writeDescription(PrintWriter writer, String description) {
		// The description must not be null, since its length is read first. Only tabs are
		// converted; every other character, including HTML markup, is written unchanged. Example:
		// "a", a tab, "b" is written as a&nbsp;&nbsp;&nbsp;&nbsp;b.
		int length = description.length();
		char currentChar;
		for (int i = 0; i < length; i++) {
			currentChar = description.charAt(i);
			if (currentChar == '\t') {
				// Four non-breaking spaces keep the tab's indentation visible, because browsers
				// collapse ordinary runs of whitespace into a single space.
				writer.print("&nbsp;&nbsp;&nbsp;&nbsp;");
			} else {
				writer.print(currentChar);
			}
		}
	}

	/**
	 * The name is resolved inside the output directory; callers pass only file names, never paths.
	 */
	private PrintWriter getWriter(String fileName) throws IOException {
		File file = new File(directory, fileName);
		// Any existing page is removed before it is opened again. The result of delete is not
		// checked, and FileWriter without the append flag also truncates an existing file, so the
		// old content is replaced either way.
		if (file.exists()) {
			file.delete();
		}
		// FileWriter uses the platform default character encoding. The buffer holds output until
		// flush or close, so the page is complete on disk only after closeWriter has run.
		return new PrintWriter(new BufferedWriter(new FileWriter(file)));
	}

	/**
	 * Accepts null so that the finally blocks can call it unconditionally, including when
	 * getWriter failed before returning.
	 */
	private void closeWriter(PrintWriter writer) {
		if (writer != null) {
			writer.flush();
			writer.close();
		}
	}

	/**
	 * A group counts as non-empty when it has at least one subgroup or one rule. The subgroups are
	 * not checked recursively: a group whose only child is itself empty still gets a page and a
	 * link, while that empty child gets neither.
	 */
	private boolean nonEmpty(AnalysisItemGroup group) {
		return group.getAnalysisItemGroups().length > 0 || group.getAnalysisItems().length > 0;
	}

	/**
	 * Maps group identifiers to extra HTML content (such as images) that is
	 * written on that group's page after its description.
	 */
	private void initializeGroupExtrasMap() {
		//Link the one exception group separately
		groupExtrasMap.put("com.lanrivia.assist.eclipse.auditGroup.exceptionUsage", //$NON-NLS-1$
				"<p><img src=\"../../images/auditrules/audit_exceptions.gif\" width=\"406\" height=\"124\"></p>"); //$NON-NLS-1$
		//Linke the one naming conventions group separately
		groupExtrasMap.put("com.lanrivia.assist.eclipse.auditGroup.namingConventions", //$NON-NLS-1$
				"<p><img src=\"../../images/auditrules/audit_naming_conventions.gif\"></p>"); //$NON-NLS-1$

		// Link the one spelling special ruleset
		groupExtrasMap
				.put("com.lanrivia.assist.eclipse.auditGroup.spellCheck", //$NON-NLS-1$
						"<p>A predefined &quot;Spelling&quot; audit rule set is provided that is directly accessible via the "
								+ "<img src=\"../../images/spelling_icon.gif\" width=\"16\" height=\"16\"><a href=\"../spelling.html\">Check Spelling</a> command."
								+ "</p>"
								+ "<p> Each of the spell checking rules provides a number of <a href=\"audit.html#FixViolation\">common resolutions (quick fixes)</a>. "
								+ "If the spelling engine can determine good possible matches, the first four will be presented directly.</p>"
								+ "<blockquote><p><img src=\"../../images/auditrules/audit_spellcheck_resolutions.gif\" width=\"181\" height=\"185\"></p></blockquote>"
								+ "<p>An additional option is provided to open a dialog to enter any arbitrary replacement text. Clicking the Add button will "
								+ "add the user suggestion to the dictionary.</p>"
								+ "<blockquote><p><img src=\"../../images/auditrules/audit_spellcheck_correct_dialog.gif\" width=\"321\" height=\"241\"></p></blockquote>");

		// Link the one tainted user input category
		groupExtrasMap
				.put("com.lanrivia.assist.eclipse.auditGroup.taintedUserInput", //$NON-NLS-1$
						"<p>Each of these audit rules uses the same set of parameters for controlling its behavior:</p>"
								+ "<blockquote>"
								+ "<dl>"
								+ "<dt>Tainted Data Sources </dt>"
								+ "<dd>A list of potential sources of tainted data that is "
								+ "shared across all such rules."
								+ "</dd>"
								+ "<dt>"
								+ "Tainted Data Sinks"
								+ "</dt>"
								+ "<dd>"
								+ "A list of potential sinks for tainted data. This list is different for each rule."
								+ "</dd>" + "</dl>"
								+ "<h3><img src=\"../../images/auditrules/audit_tainted_input_source.gif\"></h3>" + "</blockquote>"
								+ "<p>For a discussion of how the rules in this category work, the kinds of violations they produce, "
								+ "and some possible resolutions for those violations, see "
								+ "<a href=\"tainted_user_input_description.html\">A Description of the Tainted User Input Rules</a>.</p>");
	}

	/**
	 * Maps rule preference identifiers to image tags that are written after
	 * the rule's description.
	 */
	private void initializeImageMap() {
		// Keys here must equal a rule's preference identifier exactly, because writeGroupPage
		// looks them up with getPreferenceIdentifier; a key that matches no rule simply never
		// shows. Values are complete img tags that are written unchanged inside a paragraph. Their
		// ../../images paths resolve, like the cover page image, two levels above the output
		// directory.
		imageMap.put("com.lanrivia.assist.eclipse.analysis.appletFieldSecurity", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_applet_field_security.gif\" width=\"124\" height=\"42\">");
		// Tags without width and height attributes render at the image's own size. The tags that
		// do have them fix the displayed size in pixels.
		imageMap.put("com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.alwaysOverridetoString.alwaysOverrideToString", "<img src=\"../../images/auditrules/audit_always_override_tostring.gif\">"); //$NON-NLS-1$
		imageMap.put("com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.avoidSubtypingCloneable", "<img src=\"../../images/auditrules/audit_avoid_subtyping_cloneable.gif\" width=\"233\" height=\"46\">"); //$NON-NLS-1$
		imageMap.put("com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.minimizeScopeOfLocalVariables", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_minimize_scope_of_local_variables.gif\" width=\"304\" height=\"45\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.overrideCloneJudiciously", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_override_clone_judiciously.gif\" width=\"362\" height=\"64\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.audit.rule.preferInterfacesToReflection", "<img src=\"../../images/auditrules/audit_prefer_interfaces_to_reflection.gif\" width=\"187\" height=\"68\">"); //$NON-NLS-1$
		imageMap.put("com.lanrivia.assist.eclipse.analysis.avoidInnerClasses", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_avoid_inner_classes.gif\" width=\"152\" height=\"42\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.avoidSimilarNames", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_avoid_similar_names.gif\" width=\"376\" height=\"195\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.codeInjection", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_code_injection.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.commandInjection", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_command_injection.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.crossSiteScripting", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_cross_site_scripting.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.dateAndTimeUsage", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_date_and_time_usage.gif\" width=\"172\" height=\"45\">");
		// One value can hold several tags. This one places two images side by side with two
		// non-breaking spaces between them, and the same composite value is reused for the mutable
		// constant field rule further down.
		imageMap.put("com.lanrivia.assist.eclipse.analysis.disallowReturnMutable", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_mutable_types.gif\" width=\"134\" height=\"23\" align=\"top\">"
						+ "&nbsp;&nbsp;<img src=\"../../images/auditrules/audit_immutable_types_dialogs.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.enforceCloneableUsageSecurity", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_enforce_cloneable_usage.gif\" width=\"298\" height=\"70\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.httpResponseSplitting", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_http_response_splitting.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.instanceFieldSecurity", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_instance_field_security.gif\" width=\"308\" height=\"46\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.jUnitChecks", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_junit_checks.gif\" width=\"173\" height=\"64\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.logForging", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_log_forging2.gif\" width=\"554\" height=\"456\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.misspelledMethodName", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_misspelled_method_name.gif\" width=\"357\" height=\"106\">");
		// Same composite value as the return-mutable rule above. HashMap stores each value
		// separately, so changing one entry does not affect the other.
		imageMap.put("com.lanrivia.assist.eclipse.analysis.mutableConstantField", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_mutable_types.gif\" width=\"134\" height=\"23\" align=\"top\">"
						+ "&nbsp;&nbsp;<img src=\"../../images/auditrules/audit_immutable_types_dialogs.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.pathManipulation", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_path_manipulation.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.processControl", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_process_control.gif\" width=\"463\" height=\"140\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.resourceInjection", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_resource_injection.gif\" width=\"485\" height=\"113\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.sqlInjection", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_sql_injection.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.unsupportedClone", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_unsupported_clone.gif\" width=\"225\" height=\"60\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.unusedReturnValue", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_unused_return_value.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.useDomainspecificTerminology", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_use_domain_terms.gif\" width=\"373\" height=\"180\">");
		imageMap.put("com.lanrivia.assist.eclipse.analysis.usePrivilegedCodeSparingly", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_use_priviledged_code_sparingly.gif\" width=\"301\" height=\"28\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.accessorUsageInDefiningClass", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_accessor_usage.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.addMethodToInterface", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_add_method_to_interface.gif\" width=\"245\" height=\"23\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.anonymousClassMemberVisibility", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_anonymous_class_member_visibility.gif\" width=\"440\" height=\"71\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.assignmentToNonFinalStatic", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_assignment_to_non_final_static.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.attributeInjection", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_attribute_injection.gif\" width=\"586\" height=\"115\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.blankLineUsage", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_blank_line_usage.gif\" width=\"367\" height=\"77\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.blockDepth", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_block_depth.gif\" width=\"397\" height=\"68\">");
		// %20 in the src attribute is the URL encoding of a space, so the browser requests a file
		// whose name contains a space at that point.
		imageMap.put("com.lanrivia.assist.eclipse.audit.booleanMethodNamingConvention", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_naming_conventions_%20boolean_method.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.bracePosition", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_brace_position.gif\" width=\"301\" height=\"129\">");
		// This key and the one with the extra .jcl segment are distinct strings and therefore
		// separate entries; each rule identifier selects its own picture.
		imageMap.put("com.lanrivia.assist.eclipse.audit.checkEnabledBeforeLogging", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_jcl_check_enabled_before_logging.gif\" width=\"200\" height=\"148\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.checkEnabledBeforeLogging.jcl", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_check_enabled_before_logging.gif\" width=\"194\" height=\"122\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.checkTypeInEquals", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_check_type_equals.gif\" width=\"288\" height=\"63\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.cloneMethodUsage", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_clone_method_usage.gif\" width=\"262\" height=\"44\">");
		// The three rules for connections, result sets and statements share one image tag; each
		// key still needs its own entry, because lookup is by exact identifier.
		imageMap.put("com.lanrivia.assist.eclipse.audit.closeConnectionWhereCreated", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_close_sql_where_created.gif\" width=\"291\" height=\"23\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.closeResultSetWhereCreated", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_close_sql_where_created.gif\" width=\"291\" height=\"23\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.closeStatementWhereCreated", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_close_sql_where_created.gif\" width=\"291\" height=\"23\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.closeWhereCreated", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_close_where_created.gif\" width=\"378\" height=\"197\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.codeInComments", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_code_in_comments.gif\" width=\"164\" height=\"66\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.commentLocalVariables", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_comment_local_variables.gif\" width=\"295\" height=\"23\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.constantsInComparison", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_constants_in_comparison.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.cyclomaticComplexity", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_cyclomatic_complexity.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.danglingElse", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_dangling_else.gif\" width=\"305\" height=\"22\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.declareAsInterface", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_declare_interface.gif\">");
		// border="0" suppresses the border some browsers draw around images; entries without it
		// get the browser's default rendering.
		imageMap.put("com.lanrivia.assist.eclipse.audit.declaredExceptions", //$NON-NLS-1$
				"<img border=\"0\" src=\"../../images/auditrules/audit_declared_exceptions.gif\" width=\"273\" height=\"24\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.disallowedFile", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_disallowed_files.gif\" width=\"305\" height=\"99\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.disallowInstanceof", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_avoid_instanceof.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.disallowStringConcatenation", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_string_concatenation.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.documentClosingBraces", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_document_closing_braces.gif\" width=\"376\" height=\"128\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.doNotCreateFinalizableObjects", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_do_not_create_finalizable_objects.gif\" width=\"309\" height=\"80\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.doSThreat", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_denial_of_service.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.emptyCatchClause", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_empty_catch_clause.gif\" width=\"404\" height=\"30\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.emptyMethod", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_empty_method.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.exceptionParameterNamingConvention", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_naming_conventions_exception_parameters.gif\" width=\"273\" height=\"118\">");
		// The key includes the exceptionUsage segment. That group also has its own extra picture
		// in the group extras table, so its page can show both a group image and this rule image.
		imageMap.put("com.lanrivia.assist.eclipse.audit.exceptionUsage.exceptionCreation", //$NON-NLS-1$
				"<img border=\"0\" src=\"../../images/auditrules/audit_exception_creation.gif\" width=\"367\" height=\"66\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.explicitThisUsage", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_explicit_this_usage.gif\" width=\"242\" height=\"62\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.expressionValue", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_expression_evaluation.gif\" width=\"261\" height=\"173\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.fieldJavadoc", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_field_javadoc_conventions.gif\" width=\"403\" height=\"183\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.fileComment", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_file_comment.gif\" width=\"360\" height=\"176\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.fileLength", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_file_length.gif\" width=\"386\" height=\"28\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.hidingInheritedStaticMethods", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_hiding_inherited_static_methods.gif\" width=\"374\" height=\"130\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.illegalMainMethod", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_illegal_mail_method.gif\" width=\"374\" height=\"81\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.importOrder", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_import_order.gif\" width=\"397\" height=\"235\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.importStyle", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_import_style.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.inappropriateLanguageInJava", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_inappropriate_language.gif\" width=\"374\" height=\"169\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.instanceFieldVisibility", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_instance_field_visibility.gif\" width=\"404\" height=\"80\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.largeNumberOfConstructors", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_number_of_constructorrs.gif\" width=\"403\" height=\"29\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.largeNumberOfFields", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_number_of_fields.gif\" width=\"397\" height=\"50\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.largeNumberOfMethods", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_number_of_methods.gif\" width=\"403\" height=\"30\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.largeNumberOfParameters", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_number_of_params.gif\" width=\"401\" height=\"27\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.lineLength", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_line_length.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.localDeclaration", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_local_declarations.gif\" width=\"273\" height=\"84\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.localVariableNamingConvention", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_naming_conventions_%20local_variable.gif\" width=\"248\" height=\"62\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.logExceptions", //$NON-NLS-1$
				"<img border=\"0\" src=\"../../images/auditrules/audit_log_exceptions.gif\" width=\"378\" height=\"126\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.logLevel", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_jcl_log_level.gif\" width=\"186\" height=\"148\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.logLevel.jcl", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_log_level.gif\" width=\"181\" height=\"164\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.loopVariableNamingConvention", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_naming_conventions_loop_variables.gif\" width=\"253\" height=\"82\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.manipulationWithXPath", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_manipulation_with_xpath.gif\" width=\"446\" height=\"115\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.methodChainLength", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_message_chain_length.gif\" width=\"374\" height=\"26\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.methodInvocationInLoopCondition", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_method_in_loop.gif\" width=\"375\" height=\"76\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.methodJavadoc", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_method_javadoc_conventions.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.methodNamingConvention", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_naming_conventions_method.gif\" width=\"339\" height=\"45\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.methodShouldBeStatic", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_method_should_be_static.gif\" width=\"373\" height=\"79\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.missingBlock", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_missing_block.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.missingConstantsInSwitch", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_missing_constants_in_switch.gif\" width=\"306\" height=\"20\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.missingStaticMethod", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_missing_static_method.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.noAbstractMethods", //$NON-NLS-1$
				"<img border=\"0\" src=\"../../images/auditrules/audit_abstract_methods.gif\" width=\"251\" height=\"25\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.noDBDriverLoading", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_no_db_driver_usage.gif\" width=\"375\" height=\"271\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.noExplicitExit", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_no_explicit_exit.gif\" width=\"373\" height=\"74\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.nonTerminatedCaseClause", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_non_terminated_case_clause.gif\" width=\"400\" height=\"170\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.numericLiterals", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_numeric_literals.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.obsoleteModifierUsage", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_obsolete_modifier_usage.gif\" width=\"320\" height=\"131\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.overloadedEquals", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_overloaded_equals.gif\" width=\"386\" height=\"23\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.packagePrefixNamingConvention", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_naming_conventions_package_prefix.gif\" width=\"399\" height=\"121\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.packageStructure", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_package_structure.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.pluralizeCollectionNames", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_pluralize_collection_names.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.preferredExpression", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_preferred_expression.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.questionableAssignment", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_questionable_assignment.gif\" width=\"227\" height=\"42\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.questionableName", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_questionable_name.gif\" width=\"367\" height=\"199\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.reflectionInjection", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_reflection_injection.gif\" width=\"471\" height=\"140\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.requestParamsInSession", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_request_parameters_in_session.gif\" width=\"486\" height=\"116\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.resourceURLManipulation", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_resource_url_manipulation.gif\" width=\"443\" height=\"115\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.restrictedPackages", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_restricted_packages.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.restrictedSuperclasses", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_restricted_superclasses.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.sourceLength", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_source_length.gif\" width=\"332\" height=\"121\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.spaceAroundOperators", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_space_around_operators.gif\" width=\"392\" height=\"46\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.spaceAroundPeriods", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_space_around_periods.gif\" width=\"399\" height=\"21\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.specifyAnErrorPage", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_jsp_specify_error_page.gif\" width=\"198\" height=\"22\">");
		// The spell-check rules reuse a small set of images: single-word targets such as
		// identifiers, property names and XML tag names share one picture, and multi-word targets
		// such as comments and body text share another.
		imageMap.put("com.lanrivia.assist.eclipse.audit.spellCheckComments", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_spellcheck_comments.gif\" width=\"374\" height=\"187\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.spellCheckIdentifiers", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_spellcheck_word.gif\" width=\"373\" height=\"177\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.spellCheckPropertyComments", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_spellcheck_multi_word.gif\" width=\"364\" height=\"203\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.spellCheckPropertyNames", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_spellcheck_word.gif\" width=\"373\" height=\"177\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.spellCheckPropertyValues", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_spellcheck_multi_word.gif\" width=\"364\" height=\"203\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.spellCheckStringLiterals", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_spellcheck_string_literals.gif\" width=\"376\" height=\"211\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.spellCheckXMLAttributeNames", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_spellcheck_word.gif\" width=\"373\" height=\"177\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.spellCheckXMLAttributeValues", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_spellcheck_xml_attribute_values.gif\" width=\"364\" height=\"203\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.spellCheckXMLBodyText", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_spellcheck_multi_word.gif\" width=\"364\" height=\"203\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.spellCheckXMLComments", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_spellcheck_multi_word.gif\" width=\"364\" height=\"203\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.spellCheckXMLTagNames", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_spellcheck_word.gif\" width=\"373\" height=\"177\">");
		// Security-related field rules each have their own picture, and they live in this same
		// flat table keyed by preference identifier; the group a rule belongs to plays no part in
		// the lookup.
		imageMap.put("com.lanrivia.assist.eclipse.audit.staticFieldSecurity", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_static_field_security.gif\" width=\"297\" height=\"43\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.stringConcatenationInLoop", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_string_concatenation_in_loop.gif\" width=\"169\" height=\"22\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.stringLiterals", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_string_literals.gif\" width=\"374\" height=\"189\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.stringMethodUsage", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_string_method_usage.gif\" width=\"186\" height=\"87\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.synchronizedMethod", //$NON-NLS-1$
				"<img border=\"0\" src=\"../../images/auditrules/audit_synchronized_method.gif\" width=\"237\" height=\"24\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.taintedFilter", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_tainted_filter.gif\" width=\"798\" height=\"115\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.taintedInternetAddress", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_tainted_internet_address.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.testCaseNamingConvention", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_naming_conventions_%20test_case.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.toStringMethodUsage", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_tostring_method_usage.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.typeDepth", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_type_depth.gif\" width=\"361\" height=\"26\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.typeJavadoc", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_type_javadoc_conventions.gif\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.typeMemberOrdering", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_type_member_ordering.gif\">");
		// The identifier contains a uiSpecific segment, and only that exact string matches.
		imageMap.put("com.lanrivia.assist.eclipse.audit.uiSpecific.useValidSWTStyles", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_use_valid_swt_styles.gif\" width=\"474\" height=\"171\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.unnecessaryExceptions", //$NON-NLS-1$
				"<img border=\"0\" src=\"../../images/auditrules/audit_unnecessary_exceptions.gif\" width=\"283\" height=\"66\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.useForLoop", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_use_for_loops.gif\" width=\"228\" height=\"22\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.useTypeSpecificNames", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_use_type_specific_names.gif\" width=\"301\" height=\"174\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.variableDeclaredInLoop", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_variable_declared_within_loop.gif\" width=\"213\" height=\"23\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.variableShouldBeFinal", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_variable_should_be_final.gif\" width=\"166\" height=\"44\">");
		imageMap.put("com.lanrivia.assist.eclipse.audit.variableUsage", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_variable_usage.gif\" width=\"300\" height=\"140\">");
		// HashMap keeps one value per key, so if a key were repeated anywhere in this method, the
		// later put would replace the earlier tag.
		imageMap.put("com.lanrivia.assist.eclipse.audit.whiteSpaceUsage", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_white_space_usage.gif\" width=\"226\" height=\"108\">");
		// These web service keys use a different identifier prefix from the entries above. Lookup
		// only compares whole strings, so any prefix works as long as it equals what the rule
		// reports.
		imageMap.put("com.lanrivia.eclipse.analysis.audit.webservices.serviceNamingConvention", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_services_naming_convention.gif\">");
		imageMap.put("com.lanrivia.eclipse.analysis.audit.webservices.serviceOperationNamingConvention", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_services_operation_naming_convention.gif\">");
		imageMap.put("com.lanrivia.eclipse.analysis.audit.webservices.useAValidSchemaNamespace", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_valid_schema_namespace.gif\">");
		// This is the last entry. The table is filled only in the constructor and is never
		// modified afterwards, so every page written by this instance sees the same set of images.
		imageMap.put("com.lanrivia.eclipse.analysis.audit.webservices.useAValidWSDLNamespace", //$NON-NLS-1$
				"<img src=\"../../images/auditrules/audit_valid_wsdl_namespace.gif\">");
	}
}

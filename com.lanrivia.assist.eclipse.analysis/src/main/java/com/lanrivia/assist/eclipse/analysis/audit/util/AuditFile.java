/*
 * Reads and writes a project's audit control file, an XML document whose auditControlFile root
 * holds one audit element per analysis specification. getAnalyses loads the file lazily through
 * loadAnalyses. Each specification is built from its name, a resource filter and an audit rule
 * set. The filter comes from pattern sets or a nested filter tree. The rule set is resolved from a
 * reference string against the workspace or a project file. save serializes the cached analyses
 * back, turning absolute patterns relative and restoring each rule set reference from the two
 * identity maps filled during loading. WorkingCopy holds deep copies that can be edited and then
 * committed back to the owning AuditFile, which is saved separately.
 */
package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSetImporter;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.AndAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.ModifiedTimeBasedAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.NotAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.OrAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.PatternBasedAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.TagBasedAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.source.GlobalAnalysisResourceList;
import com.lanrivia.assist.eclipse.analysis.util.XMLWriter;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;

import org.apache.tools.ant.filters.StringInputStream;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * A representation of the file containing analysis specifications associated with a
 * project.
 */
public class AuditFile {

	/**
	 * The project the file belongs to; its workspace is also used to find other projects named in
	 * rule set references.
	 */
	private IProject project;
	/**
	 * Full workspace path of the project as text, such as "/proj"; prefixed to every pattern on
	 * load and stripped again on save.
	 */
	private String projectPath;
	private IFile auditFile;
	/**
	 * Null until getAnalyses first loads the file; afterwards it is replaced by a whole new array
	 * rather than resized.
	 */
	private AnalysisSpecification[] analyses;
	/**
	 * Maps a specification, by object identity, to the rule set reference text that could not be
	 * resolved, so the text survives a save.
	 */
	private IdentityHashMap unresolvedRuleSetReferences = new IdentityHashMap();
	/**
	 * Maps a resolved rule set, by object identity, to the reference text it was read from, so
	 * only the exact object read from this file matches.
	 */
	private IdentityHashMap ruleSetReferences = new IdentityHashMap();
	static private final String AUDIT_FILE_NAME = ".audit";
	static private final String AUDIT_RULE_SET_FILE_NAME = ".auditRuleSet";
	/**
	 * Shared empty result for a missing or unreadable file, returned instead of null.
	 */
	static private final AnalysisSpecification[] EMPTY_ANALYSES = {};
	static private final String[] EMPTY_PATTERNS = {};

	/**
	 * Uses the default .audit file at the project root.
	 */
	public AuditFile(IProject project) {
		this.project = project;
		this.projectPath = project.getFullPath().toString();
		this.auditFile = project.getFile(AUDIT_FILE_NAME);
	}
	
	/**
	 * Uses any file, taking the project from it so patterns stay relative to that project.
	 */
	public AuditFile(IFile file) {
		this.project = file.getProject();
		this.projectPath = project.getFullPath().toString();
		this.auditFile = file;
	}
	
	/**
	 * Loads on the first call only; later calls return the cached array even if the file has
	 * changed on disk since.
	 */
	public AnalysisSpecification[] getAnalyses() {
		if (analyses == null) {
			analyses = loadAnalyses();
		}
		return analyses;
	}
	
	/**
	 * Linear search by exact name, first match wins; it reads the cached array directly, so
	 * getAnalyses or a commit must have filled it first.
	 */
	public AnalysisSpecification getAnalysis(String name) {
		for (int i = 0, max = analyses.length; i < max; i++) {
			if (analyses[i].getName().equals(name)) {
				return analyses[i];
			}
		}
		return null;
	}

	public WorkingCopy getWorkingCopy() {
		return new WorkingCopy(this);
	}
	
	/**
	 * The whole document is built in memory before the file is touched, so an exception while
	 * writing leaves the file as it was; the two true flags force the write and keep local
	 * history.
	 */
	public void save() throws CoreException {
		StringWriter writer = new StringWriter();
		XMLWriter xmlWriter = new XMLWriter(new PrintWriter(writer));
		writeTo(xmlWriter);
		xmlWriter.close();
		auditFile.setContents(new StringInputStream(writer.toString()), true, true, null);
	}
	
	/**
	 * Every failure yields an empty array rather than an exception: a missing file returns early,
	 * a missing or wrong root element gives an empty list, and any exception while parsing is
	 * logged.
	 */
	protected AnalysisSpecification[] loadAnalyses() {
		boolean trace = Tracer.isTracing("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation");
		if (trace) Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", "Loading analysis specification from .audit file");
		if (!auditFile.exists()) {
			if (trace) Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", "Audit file does not exist");
			return EMPTY_ANALYSES;		
		}
		try {
			ArrayList list = new ArrayList();
			XMLDocument doc = XMLDocument.fromInputStream(auditFile.getContents(true));
			XMLElement primary = doc.getPrimaryElement();
			if (primary == null || ! primary.getTagName().equals("auditControlFile")) {
				if (trace) {
					if (primary == null) {
						Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", "No primary element in document");
					} else {
						Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", "Invalid primary element; tag name = " + primary.getTagName());
					}
				}
			} else {
				String version = primary.getValue("version", "1.0");
				if (version.equals("1.0")) {
				} else if (version.equals("2.0")) {
				}

				// Only drives the trace message below; text nodes between elements are not
				// counted.
				boolean foundChild = false;
				XMLNode[] nodes = primary.getChildren();
				for (int i = 0, imax = nodes.length; i < imax; i++) {
					if (nodes[i] instanceof XMLElement) {
						foundChild = true;
						// Elements with other tag names are skipped, so one unknown entry does not
						// stop the rest from loading.
						if (((XMLElement) nodes[i]).getTagName().equals("audit")) {
							loadAnalysis((XMLElement) nodes[i], list);
						} else {
							if (trace)
								Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", "Invalid child element; tag name = " + ((XMLElement) nodes[i]).getTagName());
						}
					}
				}
				if (trace && !foundChild) {
					Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", "No children of auditControlFile element");
				}
			}
			return (AnalysisSpecification[]) list.toArray(new AnalysisSpecification[list.size()]);
		} catch (Exception exception) {
			Logger.log(exception);
			return EMPTY_ANALYSES;
		}
	}

	/**
	 * Appends one specification to list. A repeated inclusionSet or exclusionSet overwrites the
	 * earlier one, and a filter element that yields a filter wins over both pattern sets.
	 */
	protected void loadAnalysis(XMLElement element, ArrayList list) {
		AnalysisResourceFilter filter = null;
		boolean trace = Tracer.isTracing("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation");

		if (trace)
			Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", "Processing specification");
		String analysisName = getAttribute(element, "name", "<unnamed>");
		// A missing attribute stays null, which resolveAuditRuleSet turns into the manager's
		// default rule set.
		String auditRuleSetName = getAttribute(element, "auditRuleSet", null);
		String[] inclusionSet = EMPTY_PATTERNS;
		String[] exclusionSet = EMPTY_PATTERNS;
		XMLNode[] nodes = element.getChildren();
		for (int i = 0; i < nodes.length; i++) { 
			if (nodes[i] instanceof XMLElement) {
				XMLElement child = (XMLElement) nodes[i];
				String tagName = child.getTagName();
				if (trace) Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", "Processing tag named " + tagName);
				if (tagName.equals("inclusionSet")) {
					inclusionSet = loadPatterns(child, "inclusion");
				} else if (tagName.equals("exclusionSet")) {
					exclusionSet = loadPatterns(child, "exclusion");
				} else if (tagName.equals("filter")) {
					// Only the first child element of filter is read; an unknown tag there gives
					// null, so the pattern sets are used instead.
					filter = loadFirstChildFilter(child);
				}
			}
		}
		if (filter == null) {
			filter = new PatternBasedAnalysisResourceFilter(inclusionSet, exclusionSet);
		}
		AnalysisItemSet auditRuleSet = resolveAuditRuleSet(auditRuleSetName);
		if (trace) {
			PrintStringWriter writer = new PrintStringWriter();
			writer.println("Found analysis specification");
			writer.print("   analysisName = ");
			writer.println(analysisName);
			writer.print("   auditRuleSetName = ");
			writer.println(auditRuleSetName);
			writer.print("   auditRuleSet = ");
			writer.println(auditRuleSet == null ? "null" : auditRuleSet.getName());
			writer.print("   filter = ");
			writer.println(filter.toString());
			Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", writer.toString());
		}
		list.add(new AnalysisSpecification(
			analysisName,
			AuditManager.getInstance(),
			auditRuleSet,
			new GlobalAnalysisResourceList(),
			filter));
		// A reference is kept, resolved or not, so that save writes it back unchanged.
		if (auditRuleSet == null) {
			// The new specification is the last list entry; keying on that object lets
			// writeAnalysis find the text again for it.
			unresolvedRuleSetReferences.put(list.get(list.size() - 1), auditRuleSetName);
		} else if (auditRuleSetName != null) {
			// A null name means the default rule set was chosen, and nothing is recorded for it
			// here.
			ruleSetReferences.put(auditRuleSet, auditRuleSetName);
		}
	}
	
	/**
	 * Dispatches on the tag name; and, or and not call back here for their children, so nesting
	 * follows the XML. An unknown tag returns null.
	 */
	protected AnalysisResourceFilter loadFilter(XMLElement element) {
		if (element.getTagName().equals("pattern")) {
			return loadPatternFilter(element);
		} else if (element.getTagName().equals("modifiedTime")) {
			return loadModifiedTimeFilter(element);
		} else if (element.getTagName().equals("and")) {
			return loadAndFilter(element);
		} else if (element.getTagName().equals("or")) {
			return loadOrFilter(element);
		} else if (element.getTagName().equals("not")) {
			return loadNotFilter(element);
		} else if (element.getTagName().equals("tag")) {
			return loadTagFilter(element);
		}
		return null;
	}

	/**
	 * Returns the filter of the first element child, ignoring text nodes and any later elements,
	 * or null when there is none.
	 */
	private AnalysisResourceFilter loadFirstChildFilter(XMLElement element) {
		XMLNode[] nodes = element.getChildren();
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof XMLElement) {
				return loadFilter((XMLElement) nodes[i]);
			}
		}
		return null;
	}
	
	/**
	 * Same pattern-set reading as loadAnalysis, for a pattern element nested in a filter tree; a
	 * missing set stays empty.
	 */
	protected AnalysisResourceFilter loadPatternFilter(XMLElement element) {
		String[] inclusionSet = EMPTY_PATTERNS;
		String[] exclusionSet = EMPTY_PATTERNS;
		XMLNode[] nodes = element.getChildren();
		for (int j = 0; j < nodes.length; j++) { 
			if (nodes[j] instanceof XMLElement) {
				XMLElement child = (XMLElement) nodes[j];
				if (child.getTagName().equals("inclusionSet")) {
					inclusionSet = loadPatterns(child, "inclusion");
				} else if (child.getTagName().equals("exclusionSet")) {
					exclusionSet = loadPatterns(child, "exclusion");
				}
			}
		}
		return new PatternBasedAnalysisResourceFilter(inclusionSet, exclusionSet);
	}

	/**
	 * Two forms are accepted: explicit year, month and day attributes, which
	 * writeModifiedTimeFilter produces, or earliestTime in milliseconds, converted in the local
	 * time zone.
	 */
	protected AnalysisResourceFilter loadModifiedTimeFilter(XMLElement element) {
		long earliestTime;
		int year;
		int month;
		int day;
		
		String yearString = element.getValue("year", null);
		if (yearString == null) {
			// A missing earliestTime counts as 0, the epoch.
			earliestTime = element.getLongValueEnsured("earliestTime", 0L);
			Date date = new Date(earliestTime);
			// Date counts years from 1900 and months from zero, hence the two corrections; the day
			// of month needs none.
			year = date.getYear() + 1900;
			month = date.getMonth() + 1;
			day = date.getDate();
		} else {
			String monthString = element.getValue("month", null);
			String dayString = element.getValue("day", null);
			// The presence of year alone picks this branch; all three values are parsed as decimal
			// integers.
			year = Integer.parseInt(yearString);
			month = Integer.parseInt(monthString);
			day = Integer.parseInt(dayString);
		}
		return new ModifiedTimeBasedAnalysisResourceFilter(year, month, day);
	}
	
	/**
	 * Each element child becomes one operand, in document order; text nodes are skipped.
	 */
	protected AnalysisResourceFilter loadAndFilter(XMLElement element) {
		XMLNode[] nodes = element.getChildren();
		int length = nodes.length;
		ArrayList list = new ArrayList(length);
		for (int i = 0; i < length; i++) {
			if (nodes[i] instanceof XMLElement) {
				list.add(loadFilter((XMLElement) nodes[i]));
			}
		}
		return new AndAnalysisResourceFilter((AnalysisResourceFilter[]) list.toArray(new AnalysisResourceFilter[list.size()]));
	}
	
	protected AnalysisResourceFilter loadOrFilter(XMLElement element) {
		XMLNode[] nodes = element.getChildren();
		int length = nodes.length;
		ArrayList list = new ArrayList(length);
		for (int i = 0; i < length; i++) {
			if (nodes[i] instanceof XMLElement) {
				list.add(loadFilter((XMLElement) nodes[i]));
			}
		}
		return new OrAnalysisResourceFilter((AnalysisResourceFilter[]) list.toArray(new AnalysisResourceFilter[list.size()]));
	}
	
	/**
	 * Only the first element child is loaded and later ones are ignored; with none, the Not wraps
	 * null.
	 */
	protected AnalysisResourceFilter loadNotFilter(XMLElement element) {
		AnalysisResourceFilter singleton = null;
		XMLNode[] nodes = element.getChildren();
		for (int i = 0, length = nodes.length; i < length; i++) {
			if (nodes[i] instanceof XMLElement && singleton == null) {
				singleton = loadFilter((XMLElement) nodes[i]);
			}
		}
		return new NotAnalysisResourceFilter(singleton);
	}
	
	protected AnalysisResourceFilter loadTagFilter(XMLElement element) {
		// A missing tag attribute yields an empty tag.
		String tag = element.getValue("tag", "");
		return new TagBasedAnalysisResourceFilter(tag);
	}
	
	protected String[] loadPatterns(XMLElement element, String elementName) {
		ArrayList patterns = new ArrayList();
		XMLNode[] nodes = element.getChildren();
		for (int j = 0; j < nodes.length; j++) {
			if (nodes[j] instanceof XMLElement) {
				XMLElement child = (XMLElement) nodes[j];
				if (child.getTagName().equals(elementName)) {
					String pattern = getAttribute(child, "pattern", null);
					if (pattern != null) {
						patterns.add(toAbsolutePattern(pattern));
					}
				}
			}
		}
		return (String[]) patterns.toArray(new String[patterns.size()]);
	}
	
	/**
	 * Always writes version 1.0 and one audit element per cached analysis, in array order.
	 */
	private void writeTo(XMLWriter writer) {
		int length = analyses.length;
		writer.startTag("auditControlFile");
		writer.writeAttribute("version", "1.0");
		for (int i = 0; i < length; i++) {
			writeAnalysis(writer, analyses[i]);
		}
		writer.endTag();
	}

	/**
	 * A pattern filter is written as bare inclusionSet and exclusionSet elements, the form
	 * loadAnalysis reads when no filter element is present; any other filter is nested inside a
	 * filter element.
	 */
	private void writeAnalysis(XMLWriter writer, AnalysisSpecification analysis) {
		AnalysisResourceFilter filter = analysis.getAnalysisResourceFilter();
		writer.startTag("audit");
		writer.writeAttribute("name", analysis.getName());
		AnalysisItemSet auditRuleSet = analysis.getAnalysisItemSet();
		// A rule set read from this file is written as the reference it was read from; another
		// workspace rule set is written as "/name", the form resolveAuditRuleSet reads.
		if (ruleSetReferences.containsKey(auditRuleSet)) {
			writer.writeAttribute("auditRuleSet", (String) ruleSetReferences.get(auditRuleSet));
		} else if (auditRuleSet != null) {
			// Example: a set named "std" that the manager returns for that name is written as
			// "/std"; any other set is written as "std", which a reload looks up in this project's
			// .auditRuleSet.
			writer.writeAttribute("auditRuleSet", (AuditManager.getInstance().getAnalysisItemSetNamed(auditRuleSet.getName()) == auditRuleSet ? "/" : "") + auditRuleSet.getName());
		} else if (unresolvedRuleSetReferences.containsKey(analysis)) {
			// With neither a rule set nor recorded text, the attribute is left out.
			writer.writeAttribute("auditRuleSet", (String) unresolvedRuleSetReferences.get(analysis));
		}
		if (filter instanceof PatternBasedAnalysisResourceFilter) {
			PatternBasedAnalysisResourceFilter pbf = (PatternBasedAnalysisResourceFilter) filter;
			writePatterns(writer, "inclusionSet", "inclusion", pbf.getInclusionPatterns());
			writePatterns(writer, "exclusionSet", "exclusion", pbf.getExclusionPatterns());
		} else if (filter != null) {
			writer.startTag("filter");
			writeFilter(writer, filter);
			writer.endTag();
		}
		writer.endTag();
	}
	
	/**
	 * Mirrors loadFilter tag for tag; a filter of any other type writes nothing.
	 */
	private void writeFilter(XMLWriter writer, AnalysisResourceFilter filter) {
		if (filter instanceof PatternBasedAnalysisResourceFilter) {
			writePatternFilter(writer, (PatternBasedAnalysisResourceFilter) filter);
		} else if (filter instanceof ModifiedTimeBasedAnalysisResourceFilter) {
			writeModifiedTimeFilter(writer, (ModifiedTimeBasedAnalysisResourceFilter) filter);
		} else if (filter instanceof AndAnalysisResourceFilter) {
			writeAndFilter(writer, (AndAnalysisResourceFilter) filter);
		} else if (filter instanceof OrAnalysisResourceFilter) {
			writeOrFilter(writer, (OrAnalysisResourceFilter) filter);
		} else if (filter instanceof NotAnalysisResourceFilter) {
			writeNotFilter(writer, (NotAnalysisResourceFilter) filter);
		} else if (filter instanceof TagBasedAnalysisResourceFilter) {
			writeTagFilter(writer, (TagBasedAnalysisResourceFilter) filter);
		}
	}
	
	/**
	 * Inside a filter tree, the pattern sets are wrapped in a pattern element, unlike at the top
	 * level of an audit.
	 */
	private void writePatternFilter(XMLWriter writer, PatternBasedAnalysisResourceFilter filter) {
		writer.startTag("pattern");
		writePatterns(writer, "inclusionSet", "inclusion", filter.getInclusionPatterns());
		writePatterns(writer, "exclusionSet", "exclusion", filter.getExclusionPatterns());
		writer.endTag();
	}
	
	/**
	 * Always writes the explicit date form, so a filter read from earliestTime comes back as year,
	 * month and day.
	 */
	private void writeModifiedTimeFilter(XMLWriter writer, ModifiedTimeBasedAnalysisResourceFilter filter) {
		writer.startTag("modifiedTime");
		writer.writeAttribute("year", filter.getYear());
		writer.writeAttribute("month", filter.getMonth());
		writer.writeAttribute("day", filter.getDay());
		writer.endTag();
	}
	
	/**
	 * Children are written recursively in array order, which loadAndFilter keeps on reload.
	 */
	private void writeAndFilter(XMLWriter writer, AndAnalysisResourceFilter filter) {
		AnalysisResourceFilter[] children = filter.getFilters();
		writer.startTag("and");
		for (int i = 0; i < children.length; i++) {
			writeFilter(writer, children[i]);
		}
		writer.endTag();
	}
	
	private void writeOrFilter(XMLWriter writer, OrAnalysisResourceFilter filter) {
		AnalysisResourceFilter[] children = filter.getFilters();
		writer.startTag("or");
		for (int i = 0; i < children.length; i++) {
			writeFilter(writer, children[i]);
		}
		writer.endTag();
	}
	
	/**
	 * Wraps the single inner filter; loadNotFilter reads back only its first element child.
	 */
	private void writeNotFilter(XMLWriter writer, NotAnalysisResourceFilter filter) {
		writer.startTag("not");
		writeFilter(writer, filter.getFilter());
		writer.endTag();
	}
	
	private void writeTagFilter(XMLWriter writer, TagBasedAnalysisResourceFilter filter) {
		writer.startTag("tag");
		writer.writeAttribute("tag", filter.getTag());
		writer.endTag();
	}

	/**
	 * The parent element is written even when patterns is empty, giving an empty set that loads as
	 * no patterns.
	 */
	private void writePatterns(XMLWriter writer, String parentTag, String childTag, String[] patterns) {
		writer.startTag(parentTag);
		for (int i = 0; i < patterns.length; i++) {
			writer.startTag(childTag);
			writer.writeAttribute("pattern", toRelativePattern(patterns[i]));
			writer.endTag();
		}
		writer.endTag();
	}

	/**
	 * Patterns are stored relative to the project and used absolute: this makes one absolute.
	 */
	public String toAbsolutePattern(String pattern) {
		return projectPath + '/' + pattern;
	}

	/**
	 * Makes an absolute pattern relative to the project again; one outside the project stays as it is.
	 */
	public String toRelativePattern(String pattern) {
		return pattern.startsWith(projectPath + '/') ? pattern.substring(projectPath.length() + 1) : pattern;
	}

	/**
	 * Returns the value of the first attribute whose key matches exactly, or defaultValue when
	 * none does, so a present but empty attribute still beats the default.
	 */
	protected String getAttribute(XMLElement element, String key, String defaultValue) {
		XMLAttribute[] attributes = element.getAttributes();
		for (int i = 0; i < attributes.length; i++) {
			if (attributes[i].getKey().equals(key)) {
				return attributes[i].getValue();
			}
		}
		return defaultValue;
	}
	
	/**
	 * Turns a reference into a rule set. Null gives the manager's default set, and a single
	 * leading slash names a workspace set. Any other reference names a set inside a project file,
	 * which is parsed again on each call. A missing project or file, or a read failure, gives
	 * null.
	 */
	protected AnalysisItemSet resolveAuditRuleSet(String auditRuleSetReference) {
		boolean trace = Tracer.isTracing("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation");
		if (trace) Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", "Resolving audit rule set from reference");
		
		if (auditRuleSetReference == null) {
			return AuditManager.getInstance().getDefaultAnalysisItemSet();
		}
		
		String name;
		// The last slash separates the file path from the rule set name; its position picks the
		// case below.
		int slash = auditRuleSetReference.lastIndexOf('/');
		if (slash == 0) {
			// workspace-level rule set: /ruleSetName
			name = auditRuleSetReference.substring(1);
			if (trace) Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", "Looking for audit rule set in workspace named " + name);
			return AuditManager.getInstance().getAnalysisItemSetNamed(name);
		}

		IProject otherProject;
		String otherProjectRelativePath;

		if (slash < 0) {
			// rule set name in this project's default rule set file
			otherProject = project;
			otherProjectRelativePath = AUDIT_RULE_SET_FILE_NAME;
			name = auditRuleSetReference;
		} else {
			name = auditRuleSetReference.substring(slash + 1);
			char firstChar = auditRuleSetReference.charAt(0);
			if (firstChar == '/') {
				// absolute path
				int secondSlash = auditRuleSetReference.indexOf('/', 1);
				String projectName = auditRuleSetReference.substring(1, secondSlash);
				if (slash == secondSlash) {
					// path = /projectName/ruleSetName
					otherProjectRelativePath = AUDIT_RULE_SET_FILE_NAME;
				} else {
					// path = /projectName/filePath/ruleSetName
					otherProjectRelativePath = auditRuleSetReference.substring(secondSlash + 1, slash);
				}
				otherProject = project.getWorkspace().getRoot().getProject(projectName);
				// A project not in the workspace resolves to null without reading any file.
				if (!otherProject.exists()) {
					return null;					 
				}
			} else {
				// relative path in this project
				otherProject = project;
				// Example: "cfg/rules.xml/std" reads cfg/rules.xml in this project and looks for
				// "std" there.
				otherProjectRelativePath = auditRuleSetReference.substring(0, slash);
			}
		}
		if (trace) Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", "Looking for audit rule in file named " + otherProjectRelativePath);
		IFile file = otherProject.getFile(otherProjectRelativePath);
		if (!file.exists()) {
			if (trace) Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", "The file " + otherProjectRelativePath + " does not exist");
			return null;
		}
		try {
			XMLDocument doc = XMLDocument.fromInputStream(file.getContents(true));
			XMLElement primary = doc.getPrimaryElement();
			if (primary != null) {
				AnalysisItemSetList list = new AnalysisItemSetList(
					file.getFullPath().toString(),
					AuditRuleSetImporter.getInstance(),
					primary);
				return list.getAllAnalysisItemSetNamed(name);
			}
			if (trace) Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", "Invalid XML structure in file " + otherProjectRelativePath + ". No primary element.");
		} catch (Exception exception) {
			// Read and parse failures are logged with the relative path, then fall through to
			// null.
			Logger.log("Exception while trying to read audit rule set from " + otherProjectRelativePath, exception);
		}
		return null;
	}

	/**
	 * An editable copy of an AuditFile, created through getWorkingCopy of its enclosing instance.
	 * Edits stay in the copy's own deep-copied array until commit copies them into the base. The
	 * base must then be saved on its own, since save here refuses.
	 */
	public class WorkingCopy extends AuditFile {

		private AuditFile baseFile;
		private String[] EMPTY_LIST = new String[0];
		
		private WorkingCopy(AuditFile baseFile) {
			// Shares the base's file handle; calling getAnalyses loads the base now if it was not
			// loaded yet.
			super(baseFile.auditFile);
			this.baseFile = baseFile;
			AnalysisSpecification[] baseAnalyses = baseFile.getAnalyses();
			int length = baseAnalyses.length;
			super.analyses = new AnalysisSpecification[length];
			for (int i = 0; i < length; i++) {
				// Deep copies keep edits made through getAnalysis from reaching the base before
				// commit.
				super.analyses[i] = baseAnalyses[i].deepCopy();
			}
		}
		
		public AnalysisSpecification getAnalysis(int index) {
			return super.analyses[index];
		}
		
		/**
		 * The new specification gets the default rule set and a pattern filter with no patterns,
		 * and is appended to a replacement array one longer.
		 */
		public AnalysisSpecification addAnalysis(String name) {
			AuditManager manager = AuditManager.getInstance();
			AnalysisSpecification newSpec = new AnalysisSpecification(
				name, 
				manager, 
				manager.getDefaultAnalysisItemSet(),
				new GlobalAnalysisResourceList(),
				new PatternBasedAnalysisResourceFilter(EMPTY_LIST, EMPTY_LIST));
			int length = super.analyses.length;
			AnalysisSpecification[] newList = new AnalysisSpecification[length + 1];
			System.arraycopy(super.analyses, 0, newList, 0, length);
			newList[length] = newSpec;
			super.analyses = newList;
			return newSpec;
		}
		
		/**
		 * Rebuilds the array without the entry at index, which must be from 0 to length minus one.
		 * Example: removing index 1 of 3 copies entry 0, then entry 2 into position 1.
		 */
		public void removeAnalysis(int index) {
			int newLength = super.analyses.length - 1;
			AnalysisSpecification[] newSpecifications = new AnalysisSpecification[newLength];
			System.arraycopy(super.analyses, 0, newSpecifications, 0, index);
			System.arraycopy(super.analyses, index + 1, newSpecifications, index, newLength - index);
			super.analyses = newSpecifications;
		}
		
		/**
		 * Reports a change when the file handles differ, the counts differ, or any specification
		 * lacks an equal base entry of the same name. Matching is by name, so a reordering alone
		 * counts as unmodified.
		 */
		public boolean isModified() {
			// check file
			if (auditFile != baseFile.auditFile) {
				return true;
			}

			// check analyses
			int length = super.analyses.length;
			if (length != baseFile.analyses.length) {
				return true;
			}
			for (int i = 0; i < length; i++) {
				AnalysisSpecification thisSpec = super.analyses[i];
				AnalysisSpecification baseSpec = baseFile.getAnalysis(thisSpec.getName());
				if (baseSpec == null) {
					return true;
				}
				if (!thisSpec.equals(baseSpec)) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Copies again rather than sharing, so later edits to the working copy do not reach the
		 * base; nothing is written to disk.
		 */
		public void commit() {
			int length = super.analyses.length;
			AnalysisSpecification[] newSpecifications = new AnalysisSpecification[length];
			for (int i = 0; i < length; i++) {
				newSpecifications[i] = super.analyses[i].deepCopy();
			}
			baseFile.analyses = newSpecifications;
		}
		
		public WorkingCopy getWorkingCopy() {
			// Already a copy, so it returns itself instead of copying again.
			return this;		
		}
		
		public void save() {
			throw new UnsupportedOperationException("Cannot save a working copy");
		}
		
	}
}

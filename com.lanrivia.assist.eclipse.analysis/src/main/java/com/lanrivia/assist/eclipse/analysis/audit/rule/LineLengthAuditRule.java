/*
 * Flags each source line of a compilation unit whose tab-expanded length exceeds a configured
 * maximum. The rule keeps its options in a preference store, under keys formed from its preference
 * identifier plus a suffix, and exposes a getter and setter for each. Each getter registers a
 * default before reading, so an unset store gives 80 columns, 4 characters per tab, end-of-line
 * comments ignored and every other ignore option off. createAnalyzer hands the rule to the nested
 * auditor. The auditor reads the main options once per visit, then walks the context's LineInfo
 * array and reports each over-long line that is not skipped.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfo;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.CompilationUnit;

public class LineLengthAuditRule extends CompilationUnitAuditRule {

	/**
	 * Each suffix is appended to getPreferenceIdentifier(), so rules with different identifiers
	 * keep separate values in a shared store.
	 */
	protected static final String MAX_LINE_LENGTH_PREFERENCE_SUFFIX = ".maxLineLength";
	protected static final String CHARS_PER_TAB_PREFERENCE_SUFFIX = ".charsPerTab";
	protected static final String IGNORE_EOL_COMMENTS_PREFERENCE_SUFFIX = ".ignoreEOLComments";
	protected static final String IGNORE_BLOCK_COMMENTS_PREFERENCE_SUFFIX = ".ignoreBlockComments";
	protected static final String IGNORE_IMPORT_STATEMENTS_PREFERENCE_SUFFIX = ".ignoreImportStatements";
	private static final String IGNORE_RETURN_TAGS_PREFERENCE_SUFFIX = ".ignoreReturnTags";
	private static final String IGNORE_SEE_TAGS_PREFERENCE_SUFFIX = ".ignoreSeeTags";
	private static final String IGNORE_THROWS_TAGS_PREFERENCE_SUFFIX = ".ignoreThrowsTags";

	public int getMaxLineLength() {
		String preferenceName = getPreferenceIdentifier() + MAX_LINE_LENGTH_PREFERENCE_SUFFIX;
		// Registering the default immediately before getInt means a key that was never set reads
		// as 80 rather than the store's own fallback.
		getPreferenceStore().setDefault(preferenceName, 80);
		return getPreferenceStore().getInt(preferenceName);
	}

	public void setMaxLineLength(int max) {
		String preferenceName = getPreferenceIdentifier() + MAX_LINE_LENGTH_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, max);
	}

	public int getCharsPerTab() {
		String preferenceName = getPreferenceIdentifier() + CHARS_PER_TAB_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, 4);
		// Clamped to at least 1, so a stored 0 or negative value behaves as 1 when tabs are
		// expanded.
		return Math.max(getPreferenceStore().getInt(preferenceName), 1);
	}

	public void setCharsPerTab(int charsPerTab) {
		String preferenceName = getPreferenceIdentifier() + CHARS_PER_TAB_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, charsPerTab);
	}

	public boolean getIgnoreEOLComments() {
		String preferenceName = getPreferenceIdentifier() + IGNORE_EOL_COMMENTS_PREFERENCE_SUFFIX;
		// This is the only ignore option whose default is true.
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setIgnoreEOLComments(boolean ignore) {
		String preferenceName = getPreferenceIdentifier() + IGNORE_EOL_COMMENTS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, ignore);
	}

	public boolean getIgnoreBlockComments() {
		String preferenceName = getPreferenceIdentifier() + IGNORE_BLOCK_COMMENTS_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setIgnoreBlockComments(boolean ignore) {
		String preferenceName = getPreferenceIdentifier() + IGNORE_BLOCK_COMMENTS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, ignore);
	}

	public boolean getIgnoreImportStatements() {
		String preferenceName = getPreferenceIdentifier() + IGNORE_IMPORT_STATEMENTS_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setIgnoreImportStatements(boolean ignore) {
		String preferenceName = getPreferenceIdentifier() + IGNORE_IMPORT_STATEMENTS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, ignore);
	}

	public boolean getIgnoreReturnTags() {
		String preferenceName = getPreferenceIdentifier() + IGNORE_RETURN_TAGS_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setIgnoreReturnTags(boolean ignore) {
		String preferenceName = getPreferenceIdentifier() + IGNORE_RETURN_TAGS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, ignore);
	}

	public boolean getIgnoreSeeTags() {
		String preferenceName = getPreferenceIdentifier() + IGNORE_SEE_TAGS_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setIgnoreSeeTags(boolean ignore) {
		String preferenceName = getPreferenceIdentifier() + IGNORE_SEE_TAGS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, ignore);
	}

	public boolean getIgnoreThrowsTags() {
		String preferenceName = getPreferenceIdentifier() + IGNORE_THROWS_TAGS_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setIgnoreThrowsTags(boolean ignore) {
		String preferenceName = getPreferenceIdentifier() + IGNORE_THROWS_TAGS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, ignore);
	}

	public int getDefaultSeverity() {
		return LOW_SEVERITY;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed twice: once as the source of options and once as the AnalysisItem the
		// auditor reports against.
		return new LineLengthCodeAuditor(this, context, this);
	}

	public static class LineLengthCodeAuditor extends AbstractCodeAuditor {

		final LineLengthAuditRule rule;

		public LineLengthCodeAuditor(LineLengthAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(CompilationUnit node) {
			int maxLength = rule.getMaxLineLength();
			int charsPerTab = rule.getCharsPerTab();
			boolean ignoreEOLComments = rule.getIgnoreEOLComments();
			boolean ignoreBlockComments = rule.getIgnoreBlockComments();
			boolean ignoreImportStatements = rule.getIgnoreImportStatements();
			LineInfo[] lines = getAuditContext().getLineInfo();
			for (int count = lines.length, i = 0; i < count; i++) {
				// A comment line is skipped if block comments are ignored, or if it carries an
				// ignored Javadoc tag. A line outside comments is skipped only when imports are
				// ignored and it is an import. End-of-line comments are not handled here; they
				// only shorten the measured length below.
				boolean ignoredLine = (lines[i].getInComment() && (ignoreBlockComments || isIgnoredTag(lines[i]))) || (ignoreImportStatements && isImport(lines[i]));
				if (!ignoredLine) {
					// The same ignoreEOLComments choice selects both the length measured here and
					// the end offset of the reported range, so the highlighted span matches what
					// was counted.
					int lineLength = (ignoreEOLComments ? lines[i].getTabAdjustedLogicalLineLength(charsPerTab) : lines[i].getTabAdjustedLineLength(charsPerTab));
					// The comparison is strict. With a limit of 80, a line measuring 80 passes and
					// one measuring 81 is reported.
					if (lineLength > maxLength) {
						int startIndex = lines[i].getLineStart();
						int endIndex = (ignoreEOLComments ? lines[i].getLogicalLineEnd() : lines[i].getLineEnd());
						// The message arguments are the 1-based line number (array index 9 becomes
						// "10"), the limit and the measured length.
						addViolation(
							new AuditViolationImpl(
								"com.lanrivia.assist.eclipse.audit.lineLength.tooManyCharacters", //$NON-NLS-1$
								getContext(),
								startIndex,
								endIndex,
								new String[] { Integer.toString(i + 1), Integer.toString(maxLength), Integer.toString(lineLength) }));
					}
				}
			}
			return true;
		}

		private boolean isIgnoredTag(LineInfo line) {
			String lineSource = getSource(line);
			if ((rule.getIgnoreReturnTags() && (lineSource.indexOf("@return") >= 0)) || (rule.getIgnoreSeeTags() && (lineSource.indexOf("@see") >= 0)) || (rule.getIgnoreThrowsTags() && (lineSource.indexOf("@throws") >= 0 || lineSource.indexOf("@exception") >= 0))) {
				return true;
			}
			return false;
		}

		/**
		 * The line must be outside comments, and its text, with surrounding whitespace trimmed,
		 * must begin with "import".
		 */
		private boolean isImport(LineInfo line) {
			if (!line.getInComment() && getSource(line).trim().startsWith("import")) {
				return true;
			}
			return false;
		}

		private String getSource(LineInfo line) {
			// Line start and end are offsets into the whole source held by the audit context, so
			// they must lie within its length.
			return getAuditContext().getSource().substring(line.getLineStart(), line.getLineEnd());
		}
	}
}

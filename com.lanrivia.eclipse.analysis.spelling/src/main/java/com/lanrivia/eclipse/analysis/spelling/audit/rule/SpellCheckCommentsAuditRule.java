/*
 * Spell-checks the text of Java comments. The rule keeps its settings in the preference store,
 * under keys formed from getPreferenceIdentifier() plus a suffix. Boolean and integer settings are
 * read again on every call, while the five tag lists are read once into fields and then served
 * from them. createAnalyzer builds the nested auditor, which parses the whole source into comments
 * and drops the kinds the rule has switched off. It splits C-style and Javadoc comments into
 * fragments using parsing options built from the tag lists, and passes each piece to
 * SpellingUtilities.spellCheck with its offset in the source.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.spelling.audit.core.SpellCheckingCodeAuditor;
import com.lanrivia.eclipse.analysis.spelling.audit.util.Comment;
import com.lanrivia.eclipse.analysis.spelling.audit.util.CommentFragment;
import com.lanrivia.eclipse.analysis.spelling.audit.util.CommentParser;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;
import com.lanrivia.eclipse.analysis.spelling.audit.util.JavadocParser;
import com.lanrivia.eclipse.analysis.spelling.audit.util.JavadocParsingOptions;
import com.lanrivia.eclipse.analysis.spelling.audit.util.SpellingUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.jdt.core.dom.CompilationUnit;

public class SpellCheckCommentsAuditRule extends SpellCheckAuditRule
	implements ISpellCheckMultiWordAuditRule {

	/**
	 * Cached HTML tag names. This stays null until getSkippedHTMLTags first reads the preference,
	 * and setSkippedHTMLTags replaces it.
	 */
	protected String[] skippedHTMLTags;
	/**
	 * Same caching as skippedHTMLTags, filled by getCheckedJavadocTags and replaced by
	 * setCheckedJavadocTags.
	 */
	protected String[] checkedJavadocTags;
	/**
	 * Same caching, filled by getCheckedAfterFirstJavadocTags and replaced by its setter.
	 */
	protected String[] checkedAfterFirstJavadocTags;
	/**
	 * Same caching, filled by getCheckedAfterSecondJavadocTags and replaced by its setter.
	 */
	protected String[] checkedAfterSecondJavadocTags;
	/**
	 * Same caching, filled by getCheckedInlineJavadocTags and replaced by its setter.
	 */
	protected String[] checkedInlineJavadocTags;

	/**
	 * Each suffix is appended to getPreferenceIdentifier() to form the full preference key, so two
	 * rules with different identifiers never share a setting.
	 */
	protected static final String CHECK_END_OF_LINE_PREFERENCE_SUFFIX
		= ".checkEndOfLine";
	protected static final String CHECK_C_STYLE_PREFERENCE_SUFFIX
		= ".checkCStyle";
	protected static final String CHECK_JAVADOC_PREFERENCE_SUFFIX
		= ".checkJavadoc";
	protected static final String SKIPPED_HTML_TAGS_PREFERENCE_SUFFIX
		= ".skippedHTMLTags";
	protected static final String CHECKED_JAVADOC_TAGS_PREFERENCE_SUFFIX
		= ".checkedJavadocTags";
	protected static final String CHECKED_AFTER_FIRST_JAVADOC_TAGS_PREFERENCE_SUFFIX
		= ".checkedAfterFirstJavadocTags";
	protected static final String CHECKED_AFTER_SECOND_JAVADOC_TAGS_PREFERENCE_SUFFIX
		= ".checkedAfterSecondJavadocTags";
	protected static final String CHECKED_INLINE_JAVADOC_TAGS_PREFERENCE_SUFFIX
		= ".checkedInlineJavadocTags";

	/**
	 * Registers true as the default before reading, so a key that was never stored reads as true.
	 * The value is not cached, so shouldCheck consults the store again for every comment.
	 */
	public boolean getCheckEndOfLine() {
		String preferenceName
			= getPreferenceIdentifier() + CHECK_END_OF_LINE_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Because the getter reads the store directly, the new value applies from the next comment
	 * checked.
	 */
	public void setCheckEndOfLine(boolean check) {
		String preferenceName
			= getPreferenceIdentifier() + CHECK_END_OF_LINE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, check);
	}

	/**
	 * Defaults to true and is read from the store on each call, like getCheckEndOfLine.
	 */
	public boolean getCheckCStyle() {
		String preferenceName
			= getPreferenceIdentifier() + CHECK_C_STYLE_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setCheckCStyle(boolean check) {
		String preferenceName
			= getPreferenceIdentifier() + CHECK_C_STYLE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, check);
	}

	/**
	 * Defaults to true and is read from the store on each call, like getCheckEndOfLine.
	 */
	public boolean getCheckJavadoc() {
		String preferenceName
			= getPreferenceIdentifier() + CHECK_JAVADOC_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setCheckJavadoc(boolean check) {
		String preferenceName
			= getPreferenceIdentifier() + CHECK_JAVADOC_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, check);
	}

	/**
	 * Defaults to the inherited IGNORE_IDENTIFIERS constant. checkText forwards this value to
	 * SpellingUtilities.spellCheck for every comment piece.
	 */
	public int getIdentifierResponse() {
		String preferenceName = getPreferenceIdentifier()
			+ ".identifiersResponse";
		getPreferenceStore().setDefault(preferenceName, IGNORE_IDENTIFIERS);
		return getPreferenceStore().getInt(preferenceName);
	}

	public void setIdentifierResponse(int response) {
		String preferenceName = getPreferenceIdentifier()
			+ ".identifiersResponse";
		getPreferenceStore().setValue(preferenceName, response);
	}

	/**
	 * Defaults to true. isExcluded reads it for each word.
	 */
	public boolean getIgnoreUpperCaseWords() {
		String preferenceName
			= getPreferenceIdentifier() + ".ignoreUpperCaseWords";
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setIgnoreUpperCaseWords(boolean ignore) {
		String preferenceName
			= getPreferenceIdentifier() + ".ignoreUpperCaseWords";
		getPreferenceStore().setValue(preferenceName, ignore);
	}

	/**
	 * Defaults to false, so words containing digits are checked unless the user turns this on.
	 */
	public boolean getIgnoreWordsWithDigits() {
		String preferenceName
			= getPreferenceIdentifier() + ".ignoreWordsWithDigits";
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setIgnoreWordsWithDigits(boolean ignore) {
		String preferenceName
			= getPreferenceIdentifier() + ".ignoreWordsWithDigits";
		getPreferenceStore().setValue(preferenceName, ignore);
	}

	/**
	 * Combines the superclass defaults with four extra patterns through
	 * SpellingUtilities.mergePatterns.
	 */
	public ExclusionPattern[] getDefaultExclusionPatterns() {
		return SpellingUtilities.mergePatterns(super.getDefaultExclusionPatterns(),
			new ExclusionPattern[] { new ExclusionPattern("1st"),
				new ExclusionPattern("2nd"), new ExclusionPattern("3rd"),
				new ExclusionPattern("todo") });
	}

	/**
	 * Reads the preference only while the cache is null. The default is the built-in tag list
	 * joined with "," and the stored string is split on ",".
	 */
	public String[] getSkippedHTMLTags() {
		if (skippedHTMLTags == null) {
			String preferenceName = getPreferenceIdentifier()
				+ SKIPPED_HTML_TAGS_PREFERENCE_SUFFIX;
			getPreferenceStore().setDefault(preferenceName,
				StringUtilities.mergeStrings(getDefaultSkippedHTMLTags(), ","));
			String value = getPreferenceStore().getString(preferenceName);
			// An empty stored value becomes a zero-length array and never reaches splitString.
			if (value.length() == 0)
				skippedHTMLTags = new String[0];
			else
				skippedHTMLTags = StringUtilities.splitString(value, ",", true);
		}
		// Once filled, the cache is returned without rereading the store, so only
		// setSkippedHTMLTags changes what later calls see.
		return skippedHTMLTags;
	}

	public String[] getDefaultSkippedHTMLTags() {
		return new String[] { "code", "kbd" };
	}

	/**
	 * Writes the comma-joined names to the store and keeps the caller's array itself as the cache,
	 * so later changes to that array show up in getSkippedHTMLTags.
	 */
	public void setSkippedHTMLTags(String[] tagNames) {
		String preferenceName = getPreferenceIdentifier()
			+ SKIPPED_HTML_TAGS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName,
			StringUtilities.mergeStrings(tagNames, ","));
		skippedHTMLTags = tagNames;
	}

	/**
	 * Same lazy load-and-cache steps as getSkippedHTMLTags, for this tag list.
	 */
	public String[] getCheckedJavadocTags() {
		if (checkedJavadocTags == null) {
			String preferenceName = getPreferenceIdentifier()
				+ CHECKED_JAVADOC_TAGS_PREFERENCE_SUFFIX;
			getPreferenceStore().setDefault(preferenceName,
				StringUtilities.mergeStrings(getDefaultCheckedJavadocTags(), ","));
			String value = getPreferenceStore().getString(preferenceName);
			if (value.length() == 0)
				checkedJavadocTags = new String[0];
			else
				checkedJavadocTags = StringUtilities.splitString(value, ",", true);
		}
		return checkedJavadocTags;
	}

	public String[] getDefaultCheckedJavadocTags() {
		return new String[] { "deprecated", "return", "serial", "serialData",
			"version" };
	}

	public void setCheckedJavadocTags(String[] tagNames) {
		String preferenceName = getPreferenceIdentifier()
			+ CHECKED_JAVADOC_TAGS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName,
			StringUtilities.mergeStrings(tagNames, ","));
		checkedJavadocTags = tagNames;
	}

	/**
	 * Same lazy load-and-cache steps as getSkippedHTMLTags, for this tag list.
	 */
	public String[] getCheckedAfterFirstJavadocTags() {
		if (checkedAfterFirstJavadocTags == null) {
			String preferenceName = getPreferenceIdentifier()
				+ CHECKED_AFTER_FIRST_JAVADOC_TAGS_PREFERENCE_SUFFIX;
			getPreferenceStore().setDefault(preferenceName,
				StringUtilities.mergeStrings(getDefaultCheckedAfterFirstJavadocTags(),
					","));
			String value = getPreferenceStore().getString(preferenceName);
			if (value.length() == 0)
				checkedAfterFirstJavadocTags = new String[0];
			else
				checkedAfterFirstJavadocTags = StringUtilities.splitString(value, ",",
					true);
		}
		return checkedAfterFirstJavadocTags;
	}

	public String[] getDefaultCheckedAfterFirstJavadocTags() {
		return new String[] { "exception", "param", "throws" };
	}

	public void setCheckedAfterFirstJavadocTags(String[] tagNames) {
		String preferenceName = getPreferenceIdentifier()
			+ CHECKED_AFTER_FIRST_JAVADOC_TAGS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName,
			StringUtilities.mergeStrings(tagNames, ","));
		checkedAfterFirstJavadocTags = tagNames;
	}

	/**
	 * Same lazy load-and-cache steps as getSkippedHTMLTags, for this tag list.
	 */
	public String[] getCheckedAfterSecondJavadocTags() {
		if (checkedAfterSecondJavadocTags == null) {
			String preferenceName = getPreferenceIdentifier()
				+ CHECKED_AFTER_SECOND_JAVADOC_TAGS_PREFERENCE_SUFFIX;
			getPreferenceStore().setDefault(preferenceName,
				StringUtilities.mergeStrings(getDefaultCheckedAfterSecondJavadocTags(),
					","));
			String value = getPreferenceStore().getString(preferenceName);
			if (value.length() == 0)
				checkedAfterSecondJavadocTags = new String[0];
			else
				checkedAfterSecondJavadocTags = StringUtilities.splitString(value, ",",
					true);
		}
		return checkedAfterSecondJavadocTags;
	}

	public String[] getDefaultCheckedAfterSecondJavadocTags() {
		return new String[] { "serialField" };
	}

	public void setCheckedAfterSecondJavadocTags(String[] tagNames) {
		String preferenceName = getPreferenceIdentifier()
			+ CHECKED_AFTER_SECOND_JAVADOC_TAGS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName,
			StringUtilities.mergeStrings(tagNames, ","));
		checkedAfterSecondJavadocTags = tagNames;
	}

	/**
	 * Same lazy load-and-cache steps as getSkippedHTMLTags, for this tag list.
	 */
	public String[] getCheckedInlineJavadocTags() {
		if (checkedInlineJavadocTags == null) {
			String preferenceName = getPreferenceIdentifier()
				+ CHECKED_INLINE_JAVADOC_TAGS_PREFERENCE_SUFFIX;
			getPreferenceStore().setDefault(preferenceName,
				StringUtilities.mergeStrings(getDefaultCheckedInlineJavadocTags(), ","));
			String value = getPreferenceStore().getString(preferenceName);
			if (value.length() == 0)
				checkedInlineJavadocTags = new String[0];
			else
				checkedInlineJavadocTags = StringUtilities.splitString(value, ",", true);
		}
		return checkedInlineJavadocTags;
	}

	public String[] getDefaultCheckedInlineJavadocTags() {
		return new String[] { "link", "linkplain" };
	}

	public void setCheckedInlineJavadocTags(String[] tagNames) {
		String preferenceName = getPreferenceIdentifier()
			+ CHECKED_INLINE_JAVADOC_TAGS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName,
			StringUtilities.mergeStrings(tagNames, ","));
		checkedInlineJavadocTags = tagNames;
	}

	public boolean isEnabledByDefault() {
		return true;
	}

	/**
	 * The rule is passed twice: as the source of settings the auditor reads, and as the
	 * AnalysisItem handed to the superclass constructor.
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new SpellCheckCommentsCodeAuditor(this, context, this);
	}

	/**
	 * The cheaper local checks run first, and only words that pass them reach the superclass
	 * patterns. A word with no letters, such as "42", equals its upper-case form, so it is also
	 * excluded while ignoreUpperCaseWords is on.
	 */
	public boolean isExcluded(String word) {
		if (getIgnoreUpperCaseWords() && word.equals(word.toUpperCase()))
			return true;
		if (getIgnoreWordsWithDigits() && SpellingUtilities.containsDigits(word))
			return true;
		return super.isExcluded(word);
	}

	/**
	 * Holds no state of its own beyond the rule. All settings are pulled from the rule while
	 * comments are being checked.
	 */
	public static class SpellCheckCommentsCodeAuditor
		extends SpellCheckingCodeAuditor {

		final SpellCheckCommentsAuditRule rule;

		public SpellCheckCommentsCodeAuditor(SpellCheckCommentsAuditRule rule,
			AnalysisContext context, AnalysisItem item) {
			super(context, item);
            this.rule = rule;
		}

        /**
         * Works on the raw source text rather than on AST nodes. A null source skips checking, and
         * returning true lets the visit go on into child nodes.
         */
        public boolean visit(CompilationUnit node) {
			String source = getAuditContext().getSource();
			if (source != null)
				checkComments(source);
			return true;
        }

        /** Checks the comments for spelling mistakes */
        protected void checkComments(String source) {
            // Built at most once per call, on the first C-style or Javadoc comment, and then
            // shared by all later comments. A source with only end-of-line comments never reads
            // the tag lists.
            JavadocParsingOptions options = null;
            CommentParser commentParser = new CommentParser(source);
            // parseComment returns comments one at a time, and the loop ends when it returns null.
            for (Comment comment = commentParser.parseComment(); comment != null;
                comment = commentParser.parseComment()) {
                // Comments of a kind switched off are skipped, as are comments of any type other
                // than 0, 1 or 2.
                if ( !shouldCheck(comment))
                    continue;
                // Fragment positions are relative to the comment, so they are added to this start.
                // For example, a comment starting at 100 with a fragment at 4 is reported at 104.
                int commentOffset = comment.getStartIndex();
                // type 1 is a C-style comment, type 2 a Javadoc comment
                if ((comment.getType() == 2)
                    || (comment.getType() == 1)) {
                    if (options == null) {
						options = new JavadocParsingOptions();
						options.setSkippedHTMLTags(rule.getSkippedHTMLTags());
						options.setCheckedJavadocTags(rule.getCheckedJavadocTags());
						options.setCheckedAfterFirstJavadocTags(rule.getCheckedAfterFirstJavadocTags());
						options.setCheckedAfterSecondJavadocTags(rule.getCheckedAfterSecondJavadocTags());
						options.setCheckedInlineJavadocTags(rule.getCheckedInlineJavadocTags());
					}
                    // The same JavadocParser path is used for C-style comments as for Javadoc.
                    // Only end-of-line comments go to checkText whole.
                    JavadocParser javadocParser = new JavadocParser(comment.getText(),
						options);
                    for (CommentFragment fragment = javadocParser.parseFragment();
                        fragment != null; fragment = javadocParser.parseFragment())
                        checkText(fragment.getText(),
							commentOffset + fragment.getStartIndex());
                } else
                    checkText(comment.getText(), commentOffset);
            }
        }

        /**
         * Each branch pairs a comment type with its preference, and the preference is read again
         * on every call.
         */
        protected boolean shouldCheck(Comment comment) {
			// comment types: 0 end of line, 1 C-style, 2 Javadoc
			if (((comment.getType() == 0)
				&& rule.getCheckEndOfLine())
				|| ((comment.getType() == 1)
					&& rule.getCheckCStyle())
				|| ((comment.getType() == 2)
					&& rule.getCheckJavadoc()))
				return true;
			return false;
        }

		/**
		 * The offset is an absolute source position. The identifier response is read from the rule
		 * on each call.
		 */
		protected void checkText(String comment, int offset){
			SpellingUtilities.spellCheck(comment, this, offset,
				rule.getIdentifierResponse(), -1,
				"com.lanrivia.assist.eclipse.audit.spellCheckComments.notAWord");
		}
	}
}

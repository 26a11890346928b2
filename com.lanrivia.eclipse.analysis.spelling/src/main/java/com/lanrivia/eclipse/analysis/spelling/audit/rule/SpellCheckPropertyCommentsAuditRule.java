package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileComment;
import com.lanrivia.eclipse.analysis.spelling.audit.core.SpellCheckingPropertyCodeAuditor;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;
import com.lanrivia.eclipse.analysis.spelling.audit.util.SpellingUtilities;

/**
 * Spell-check property file comments audit rule.
 */
public class SpellCheckPropertyCommentsAuditRule
	extends SpellCheckPropertyAuditRule
	implements ISpellCheckMultiWordAuditRule
{
	/**
	 * Return spell-check identifiers by issuing warning or error.
	 *
	 * @return spell-check identifiers by issuing warning or error
	 */
	public int getIdentifierResponse() {
		final String propertyName = getPreferenceIdentifier() + ".identifiersResponse";
		// The default is stored before reading, so an unset preference reads back as 0.
		getPreferenceStore().setDefault(propertyName, IGNORE_IDENTIFIERS);
		return getPreferenceStore().getInt(propertyName);
	}
	/**
	 * Set spell-check identifiers by issuing warning or error.
	 *
	 * @value spell-check identifiers by issuing warning or error
	 */
	public void setIdentifierResponse(int value) {
		final String propertyName = getPreferenceIdentifier() + ".identifiersResponse";
		getPreferenceStore().setValue(propertyName, value);
	}
	/**
	 * Return spell-check skipping ALL UPPERCASE words.
	 *
	 * @return spell-check skipping ALL UPPERCASE words
	 */
	public boolean getIgnoreUpperCaseWords() {
		final String propertyName = getPreferenceIdentifier() + ".ignoreUpperCaseWords";
		// Upper-case words are skipped unless the user turns this off.
		getPreferenceStore().setDefault(propertyName, true);
		return getPreferenceStore().getBoolean(propertyName);
	}
	/**
	 * Set spell-check skipping ALL UPPERCASE words.
	 *
	 * @value spell-check skipping ALL UPPERCASE words
	 */
	public void setIgnoreUpperCaseWords(boolean value) {
		final String propertyName = getPreferenceIdentifier() + ".ignoreUpperCaseWords";
		getPreferenceStore().setValue(propertyName, value);
	}
	/**
	 * Return spell-check skipping words with digits.
	 *
	 * @return spell-check skipping words with digits
	 */
	public boolean getIgnoreWordsWithDigits() {
		final String propertyName = getPreferenceIdentifier() + ".ignoreWordsWithDigits";
		// Words with digits are checked unless the user turns this on.
		getPreferenceStore().setDefault(propertyName, false);
		return getPreferenceStore().getBoolean(propertyName);
	}
	/**
	 * Set spell-check skipping words with digits.
	 *
	 * @value spell-check skipping words with digits
	 */
	public void setIgnoreWordsWithDigits(boolean value) {
		final String propertyName = getPreferenceIdentifier() + ".ignoreWordsWithDigits";
		getPreferenceStore().setValue(propertyName, value);
	}
	/**
	 * @see SpellCheckAuditRule#getDefaultExclusionPatterns()
	 */
	public ExclusionPattern[] getDefaultExclusionPatterns() {
		return SpellingUtilities.mergePatterns(
			super.getDefaultExclusionPatterns(),
			new ExclusionPattern[]{
				new ExclusionPattern("1st"),
				new ExclusionPattern("2nd"),
				new ExclusionPattern("3rd"),
				new ExclusionPattern("todo")
			});
	}
	/**
	 * @see AuditRule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed twice: once as the rule whose preferences the analyzer reads, once as
		// the analysis item that owns the analyzer.
		return new SpellCheckPropertyCommentsAnalyzer(this, context, this);
	}
	/**
	 * @see SpellCheckAuditRule#isExcluded(String)
	 */
	public boolean isExcluded(String word) {
		// Determine if word is in all uppercase OR digits...
		if (getIgnoreUpperCaseWords() && word.equals(word.toUpperCase())) {
			// A word with no cased letters, such as "42", also equals its upper-case form, so it
			// is excluded here when this option is on.
			return true;
		}
		// This test runs only when the upper-case test did not exclude the word. The inherited
		// patterns are consulted last.
		if (getIgnoreWordsWithDigits() && SpellingUtilities.containsDigits(word)) {
			return true;
		}

		// Default.
		return super.isExcluded(word);
	}
	/**
	 * Spell-check property file comments analyzer.
	 */
	public static class SpellCheckPropertyCommentsAnalyzer
		extends SpellCheckingPropertyCodeAuditor
	{
		final SpellCheckPropertyCommentsAuditRule rule;

		/**
         * @param rule, parent rule of this.
         * @param auditContext, context in which this analyzer is added.
         * @param item, analysis item thats owns this analyzer.
		 */
		public SpellCheckPropertyCommentsAnalyzer(SpellCheckPropertyCommentsAuditRule rule, AnalysisContext auditContext, AnalysisItem item) {
			super(auditContext, item);
			this.rule = rule;
		}
		/**
		 * Spell-check the text of a property file comment.
		 *
		 * @param node
		 */
		public boolean visit(PropertyFileComment node) {
			// Comments pass -1 where the values and literal analyzers pass a mnemonic ampersand
			// index. No ampersand is removed from comment text.
			SpellingUtilities.spellCheck(
				node.getComment(),
				this,
				node.getSourcePosition(),
				rule.getIdentifierResponse(),
				-1,
				"com.lanrivia.assist.eclipse.audit.spellCheckPropertyComments.notAWord");
			// Returning true lets the visitor continue into child nodes.
			return true;
		}
	}
}

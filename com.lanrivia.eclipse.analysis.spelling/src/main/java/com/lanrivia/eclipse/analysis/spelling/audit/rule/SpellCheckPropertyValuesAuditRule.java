package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyValue;
import com.lanrivia.eclipse.analysis.spelling.audit.core.SpellCheckingPropertyCodeAuditor;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;
import com.lanrivia.eclipse.analysis.spelling.audit.util.SpellingUtilities;

/**
 * Spell-check property file values audit rule.
 */
public class SpellCheckPropertyValuesAuditRule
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
		return new SpellCheckPropertyValuesAnalyzer(this, context, this);
	}
	/**
	 * @see SpellCheckAuditRule#isExcluded(String)
	 */
	public boolean isExcluded(String word) {
		// Determine if word is in all uppercase OR digits...
		if (getIgnoreUpperCaseWords() && word.equals(word.toUpperCase())) {
			return true;
		}
		if (getIgnoreWordsWithDigits() && SpellingUtilities.containsDigits(word)) {
			return true;
		}

		// Default.
		return super.isExcluded(word);
	}
	/**
	 * Spell-check property file values analyzer.
	 */
	public static class SpellCheckPropertyValuesAnalyzer
		extends SpellCheckingPropertyCodeAuditor
	{
		final SpellCheckPropertyValuesAuditRule rule;

		/**
         * @param rule, parent rule of this.
         * @param auditContext, context in which this analyzer is added.
         * @param item, analysis item thats owns this analyzer.
		 */
		public SpellCheckPropertyValuesAnalyzer(SpellCheckPropertyValuesAuditRule rule, AnalysisContext auditContext, AnalysisItem item) {
			super(auditContext, item);
			this.rule = rule;
		}
		/**
		 * Spell-check a property value.
		 *
		 * @param node
		 */
		public boolean visit(PropertyValue node) {

			// The encoded text still holds its backslash escapes. They are handled after the line
			// terminators.
			String value = node.getEncodedValue();

			// Remove a lone mnemonic ampersand (&).
			int ampersand = value.indexOf('&');
			// Only a single ampersand is removed: "&Open" becomes "Open" with index 0, while "A &&
			// B" is kept whole.
			if ((ampersand >= 0) && (value.indexOf('&', ampersand + 1) < 0)) {
				value = value.substring(0, ampersand) + value.substring(ampersand + 1);
			}
			else {
				// The value length marks that no mnemonic was removed. spellCheck receives it in
				// place of an index.
				ampersand = value.length();
			}

			/*
			 * Fix multi-line values:
			 *
			 * Insert a space before each CR, LF or CRLF
			 */
			if ((value.indexOf('\r') >= 0) || (value.indexOf('\n') >= 0)) {
				// Each terminator gains one space, so the value grows by one character per
				// terminator.
				value = fixMultiLineValue(value);
			}

			// Replace escapes.
			if (value.indexOf('\\') >= 0) {
				// Tab, backspace and line escapes become two spaces, the same length as the
				// escape, so later offsets do not move.
				value = replaceEscapes(value);
			}

			// Spell-check each value.
			final int position = node.getSourcePosition();
			SpellingUtilities.spellCheck(
				value,
				this,
				position,
				rule.getIdentifierResponse(),
				ampersand,
				"com.lanrivia.assist.eclipse.audit.spellCheckPropertyValues.notAWord");
			return true;
		}
		/**
		 * Insert a space before each line terminator.
		 *
		 * @param value
		 * @return new text
		 */
		private String fixMultiLineValue(String value) {

			// Examples: "a\nb" becomes "a \nb", "a\r\nb" becomes "a \r\nb" and "a\rb" becomes "a
			// \rb".
			final StringBuffer buffer = new StringBuffer();
			final int length = value.length();
			for (int i = 0 ; i < length ; i++) {

				char ch = value.charAt(i);
				if (ch == '\r') {
					buffer.append(' ');
					// A CR followed by LF is one terminator and gets a single space.
					if ((i + 1 < length) && ((value.charAt(i + 1) == '\n'))) {
						buffer.append(ch);
						// The LF is skipped here so it does not get a second space. It is still
						// appended below.
						i++;
						ch = value.charAt(i);
					}
				}
				else if (ch == '\n') {
					buffer.append(' ');
				}
				buffer.append(ch);
			}
			return buffer.toString();
		}
		/**
		 * Blank out tab, backspace and line terminator escapes.
		 *
		 * @param value
		 * @return text without those escape sequences
		 */
		private String replaceEscapes(String value) {

			StringBuffer buffer = new StringBuffer();
			int length = value.length();
			int next = 0;
			// The loop stops when a backslash is the last character. That backslash is copied
			// unchanged by the final append.
			for (int index = value.indexOf('\\') ; (index >= 0) && (index < length - 1) ; index = value.indexOf('\\', next)) {
				buffer.append(value.substring(next, index));
				char ch = value.charAt(index + 1);
				switch (ch) {
					case 't': case 'b': case 'r': case 'n': {
						// Two spaces replace the two-character escape, keeping every later offset
						// unchanged.
						buffer.append("  ");
						break;
					}
					// Other escapes, including an escaped backslash, are kept as written.
					default: {
						buffer.append('\\');
						buffer.append(ch);
					}
				}
				// Both characters are consumed, so in \\t the backslash pair is read as one escape
				// and the t stays a letter.
				next = index + 2;
			}
			buffer.append(value.substring(next));
			return buffer.toString();
		}
	}
}

package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.spelling.audit.core.SpellCheckingCodeAuditor;
import com.lanrivia.eclipse.analysis.spelling.audit.core.SpellingViolationProcessor;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;
import com.lanrivia.eclipse.analysis.spelling.audit.util.SpellingUtilities;

import org.eclipse.jdt.core.dom.StringLiteral;

/**
 * Spell-check string literal audit rule.
 */
public class SpellCheckStringLiteralsAuditRule
	extends SpellCheckAuditRule
	implements ISpellCheckMultiWordAuditRule
{
	// Constants ----------------------------------------------------------------------------------

	public static final String DEFAULT_OVERRIDE_TAG = "//$NON-NLS-1$";

	// Preference name suffixes for the override tag.
	protected final String USE_OVERRIDE_TAG = ".useOverrideTag";
	protected final String OVERRIDE_TAG = ".overrideTag";

	// Accessors ----------------------------------------------------------------------------------

	/**
	 * Return spell-check rule uses an override tag.
	 *
	 * @return spell-check rule uses an override tag
	 */
	public boolean getUseOverrideTag() {
		final String propertyName = getPreferenceIdentifier() + USE_OVERRIDE_TAG;
		// The override tag is honoured unless the user turns this off.
		getPreferenceStore().setDefault(propertyName, true);
		return getPreferenceStore().getBoolean(propertyName);
	}
	/**
	 * Set spell-check rule uses an override tag.
	 *
	 * @value spell-check rule uses an override tag
	 */
	public void setUseOverrideTag(boolean value) {
		final String propertyName = getPreferenceIdentifier() + USE_OVERRIDE_TAG;
		getPreferenceStore().setValue(propertyName, value);
	}
	/**
	 * Return spell-check rule override tag.
	 *
	 * @return spell-check rule override tag
	 */
	public String getOverrideTag() {
		final String propertyName = getPreferenceIdentifier() + OVERRIDE_TAG;
		// When unset, the tag is the standard Eclipse externalization marker.
		getPreferenceStore().setDefault(propertyName, DEFAULT_OVERRIDE_TAG);
		return getPreferenceStore().getString(propertyName);
	}
	/**
	 * Set spell-check rule override tag.
	 *
	 * @value spell-check rule override tag
	 */
	public void setOverrideTag(String value) {
		final String propertyName = getPreferenceIdentifier() + OVERRIDE_TAG;
		getPreferenceStore().setValue(propertyName, value);
	}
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

	// Operations (SpellCheckAuditRule) -----------------------------------------------------------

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

	// Operations (AuditRule) ---------------------------------------------------------------------

	/**
	 * Return whether or not rule is enabled by default.
	 *
	 * @return <code>true</code> if rule is enabled by default
	 */
	public boolean isEnabledByDefault() {
		// This rule runs without the user having to enable it.
		return true;
	}
	/**
	 * @see AuditRule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule serves both as the preference source and as the owning analysis item.
		return new SpellCheckStringLiteralsCodeAuditor(this, context, this);
	}

	// Operations (SpellCheckStringLiteralsAuditRule) ---------------------------------------------

	/**
	 * @see SpellCheckAuditRule#isExcluded(String)
	 */
	public boolean isExcluded(String word) {

		// Determine if word is in all uppercase OR digits...
		if (getIgnoreUpperCaseWords() && word.equals(word.toUpperCase())) {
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

	// Code Auditors ------------------------------------------------------------------------------

	/**
	 * Spell-check string literals code auditor.
	 */
	public static class SpellCheckStringLiteralsCodeAuditor
		extends SpellCheckingCodeAuditor
	{
		// Member Variables -----------------------------------------------------------------------

		final SpellCheckStringLiteralsAuditRule rule;

		// Constructors ---------------------------------------------------------------------------

		/**
		 * @param rule, parent rule of this.
		 * @param auditContext, context in which this analyzer is added.
		 * @param item, analysis item thats owns this analyzer.
		 */
		public SpellCheckStringLiteralsCodeAuditor(SpellCheckStringLiteralsAuditRule rule, AnalysisContext auditContext, AnalysisItem item) {
			super(auditContext, item);
			this.rule = rule;
		}

		// Operations -----------------------------------------------------------------------------

		/**
		 * Spell-check a string literal unless its line carries the override tag.
		 *
		 * @param node
		 */
		public boolean visit(final StringLiteral node) {

			final String compilationUnit = getAuditContext().getSource();
			// Without source text the line cannot be examined, so the literal is skipped.
			// Returning true still visits child nodes.
			if (compilationUnit == null) {
				return true;
			}

			// Count unescaped quotes before the literal on its line to find its index.
			final int[] startEnd = new int[2];
			// The code scans back from the literal's start to the start of its line, counting
			// quotes not escaped by a backslash.
			int index1 = node.getStartPosition();
			startEnd[0] = index1;
			startEnd[1] = index1 + node.getLength();
			int stringLiteralIndex = 0;
			for (index1 = startEnd[0] ; index1 > 0 ; index1--) {
				final char currentChar = compilationUnit.charAt(index1 - 1);
				if (isLineTerminator(currentChar)) {
					break;
				}
				else if ((currentChar == '"') && (index1 - 1 > 0) && !isEscaped(compilationUnit, index1 - 1)) {
					stringLiteralIndex++;
				}
			}
			// Each earlier literal on the line contributes two quotes. In f("a", "b") the second
			// literal sees 2 quotes, giving index 2/2 + 1 = 2.
			final int stringIndex = stringLiteralIndex / 2 + 1;
			int index2;

			// Make allowance for string override feature.
			if (rule.getUseOverrideTag()) {

				// Determine the line containing the node.
				for (index2 = startEnd[1] ; index2 < compilationUnit.length() ; index2++) {
					if (isLineTerminator(compilationUnit.charAt(index2))) {
						break;
					}
				}
				// index1 now holds the line start and index2 the line end or the source length, so
				// the line excludes its terminator. The line must be taken before index1 is reused
				// below.
				final String line = compilationUnit.substring(index1, index2);

				// Number the default override tag by the string index.
				String overrideTag = rule.getOverrideTag();
				// Only the default tag is renumbered; a custom tag is matched as typed. The third
				// literal on a line looks for //$NON-NLS-3$.
				if (overrideTag.equals(DEFAULT_OVERRIDE_TAG) && stringIndex > 1) {
					// This replaces the first '1' in the tag with the literal's index.
					index1 = overrideTag.indexOf('1');
					overrideTag =
						  overrideTag.substring(0, index1)
						+ stringIndex
						+ overrideTag.substring(index1 + 1, overrideTag.length());
				}

				// Ignore string literal if override tag found in line.
				if (line.indexOf(overrideTag) >= 0) {
					// A matching tag anywhere on the line suppresses checking of this literal.
					return true;
				}
			}

			// Obtain escaped string value.
			String escapedValue = node.getEscapedValue();

			// Remove enclosing double quotes.
			escapedValue = escapedValue.substring(1, escapedValue.length() - 1);

			// Blank out a lone mnemonic ampersand (&).
			index1 = escapedValue.indexOf('&');
			// Only a lone ampersand is blanked. With two or more ampersands the text is unchanged.
			if ((index1 >= 0) && (escapedValue.indexOf('&', index1 + 1) < 0)) {
				escapedValue =
					  escapedValue.substring(0, index1)
					+ "  "
					+ escapedValue.substring(index1 + 1);
			}
			else {
				// The length tells spellCheck that no mnemonic was blanked.
				index1 = escapedValue.length();
			}

			// Determine position of node string value.
			final int position = node.getStartPosition() + 1;

			// Spell-check node string value.
			SpellingUtilities.spellCheck(
				replaceEscapes(escapedValue),
				this,
				position,
				rule.getIdentifierResponse(),
				index1,
				"com.lanrivia.assist.eclipse.audit.spellCheckStringLiterals.notAWord",
				new SpellingViolationProcessor() {
					public void processViolation(AuditViolationImpl violation) {
						// Each violation carries the literal index and the configured tag, not the
						// renumbered one, for the resolution to use.
						violation.setResolutionParameter("stringIndex", new Integer(stringIndex));
						violation.setResolutionParameter("stringMarker", rule.getOverrideTag());
					}
				});
			return true;
		}

		// Implementation -------------------------------------------------------------------------

		/**
		 * Return whether the character at position is preceded by an odd number of backslashes.
		 *
		 * @param text
		 * @param position
		 */
		private static boolean isEscaped(String text, int position) {
			int count = 0;
			while ((position - count - 1 >= 0) && (text.charAt(position - count - 1) == '\\')) {
				count++;
			}
			return (count % 2) != 0;
		}

		/**
		 * Replace each escape sequence with two spaces.
		 *
		 * @param string
		 */
		private String replaceEscapes(String string) {

			// Every backslash and the character after it become two spaces, so the text keeps its
			// length and offsets still match the source. For example, "a\tb" becomes "a  b".
			final StringBuffer buffer = new StringBuffer();
			int next = 0;
			int index = string.indexOf('\\');
			while (index >= 0) {
				buffer.append(string.substring(next, index));
				buffer.append("  ");
				// Skipping two characters treats an escaped backslash as one escape, so the
				// backslash it escapes is not read as the start of another.
				next = index + 2;
				index = string.indexOf('\\', next);
			}
			buffer.append(string.substring(next));
			return buffer.toString();
		}
	}
}

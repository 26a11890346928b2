package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyName;
import com.lanrivia.eclipse.analysis.spelling.audit.core.SpellCheckingPropertyCodeAuditor;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;
import com.lanrivia.eclipse.analysis.spelling.audit.util.IdentifierPart;
import com.lanrivia.eclipse.analysis.spelling.audit.util.SpellingUtilities;

/**
 * Spell-check property names audit rule.
 */
public class SpellCheckPropertyNamesAuditRule
	extends SpellCheckPropertyAuditRule
{
	/**
	 * @see SpellCheckAuditRule#getDefaultExclusionPatterns()
	 */
	public ExclusionPattern[] getDefaultExclusionPatterns() {
		// Abbreviations common in property keys are added to the inherited patterns.
		return SpellingUtilities.mergePatterns(
			super.getDefaultExclusionPatterns(),
			new ExclusionPattern[]{
				new ExclusionPattern("dir[s]"),
				new ExclusionPattern("impl"),
				new ExclusionPattern("init"),
				new ExclusionPattern("java"),
				new ExclusionPattern("javadoc[s]"),
				new ExclusionPattern("max"),
				new ExclusionPattern("min"),
				new ExclusionPattern("url[s]")
			});
	}
	/**
	 * @see AuditRule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule serves both as the preference source and as the owning analysis item.
		return new SpellCheckPropertyNamesCodeAuditor(this, context, this);
	}
	/**
	 * Spell-check property names code auditor.
	 */
	public static class SpellCheckPropertyNamesCodeAuditor
		extends SpellCheckingPropertyCodeAuditor
	{
		final SpellCheckPropertyNamesAuditRule rule;

		/**
         * @param rule, parent rule of this.
         * @param auditContext, context in which this analyzer is added.
         * @param item, analysis item thats owns this analyzer.
		 */
		public SpellCheckPropertyNamesCodeAuditor(SpellCheckPropertyNamesAuditRule rule, AnalysisContext auditContext, AnalysisItem item) {
			super(auditContext, item);
			this.rule = rule;
		}
		/**
		 * Spell-check a property name.
		 *
		 * @param node
		 */
		public boolean visit(PropertyName node) {
			// Returning true lets the visitor continue into child nodes.
			testIdentifier(node);
			return true;
		}
		/**
		 * Spell-check each word of the decoded property name.
		 *
		 * @param node
		 */
		protected void testIdentifier(PropertyName node) {

			// Ignore empty identifiers.
			String text = node.getDecodedName();
			// An empty decoded name has no words, so the method returns before dividing it.
			if (text.length() == 0) {
				return;
			}

			// Divide identifier into logical words.
			final IdentifierPart[] parts = SpellingUtilities.divideIdentifier(text);
			// Each part's start is an offset into the decoded name and is added to the node
			// position. A name at 40 with a part starting at 6 is reported at 46.
			for (int i = 0 ; i < parts.length ; i++) {

				// Spell-check each identifier part for a match.
				SpellingUtilities.spellCheck(
					parts[i].getPart(),
					this,
					node.getSourcePosition() + parts[i].getStart(),
					"com.lanrivia.assist.eclipse.audit.spellCheckPropertyNames.notAWord");
			}
		}
	}
}

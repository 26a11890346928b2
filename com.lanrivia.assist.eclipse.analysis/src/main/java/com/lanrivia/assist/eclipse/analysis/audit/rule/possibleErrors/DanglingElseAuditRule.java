package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.Statement;

/**
 * Flags dangling else clauses off if statements as likely bugs.
 * 
 *
 */
public class DanglingElseAuditRule extends CompilationUnitAuditRule {

	/**
	 * Creates a new rule to flag dangling else clauses off if statements as likely bugs.
	 */
	public DanglingElseAuditRule() {
		super();
	}

	/**
	 * Appended to the rule's preference identifier to form the key that stores the
	 * onlyWhenAmbiguous setting.
	 */
	static protected final String ONLY_WHEN_AMBIGUOUS_PREFERENCE_SUFFIX = ".onlyWhenAmbiguous";

	/**
	 * @return True if only ambiguous dangling else clauses should be flagged else false to flag every else
	 *         following a non-block then statement.
	 */
	public boolean getOnlyWhenAmbiguous() {
		String preferenceName = getPreferenceIdentifier() + ONLY_WHEN_AMBIGUOUS_PREFERENCE_SUFFIX;
		// Registers false as the default before every read, so an unset key reads as false and
		// every else after a non-block then statement is flagged.
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * @param included True if only ambiguous dangling else clauses should be flagged else false to flag every
	 *        else following a non-block then statement.
	 */
	public void setOnlyWhenAmbiguous(boolean included) {
		String preferenceName = getPreferenceIdentifier() + ONLY_WHEN_AMBIGUOUS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, included);
	}

	/**
	 * @see IAuditRule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		return true;
	}

	/**
	 * @see IAuditRule#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if (targetType instanceof CompilationUnitAnalysisTargetType
				|| targetType instanceof JSPScriptletAnalysisTargetType)
			return true;
		return false;
	}

	/**
	 * @see IAuditRule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if (target instanceof CompilationUnitAnalysisTarget || target instanceof JSPScriptletAnalysisTarget)
			return true;
		return false;
	}

	/**
	 * @see AbstractAnalysisRule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new DanglingElseCodeAuditor(this, context, this);
	}

	/**
	 * Analyzes the source for dangling else clauses off if statements.
	 * 
	 *
	 */
	public static class DanglingElseCodeAuditor extends AbstractCodeAuditor {

		final DanglingElseAuditRule rule;

		/**
		 * @param rule The associated rule.
		 * @param context The context in which this analyzer should process the AST.
		 * @param item The associated analysis item.
		 */
		public DanglingElseCodeAuditor(DanglingElseAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(IfStatement node) {

			Statement elseStatement = node.getElseStatement();
			if (elseStatement == null)
				return true; // no dangling else
			boolean analyze = true;
			// In ambiguous mode an else is flagged only when this if is the then statement of an
			// enclosing if that has no else of its own, so the else could be read as belonging to
			// either if.
			if (rule.getOnlyWhenAmbiguous()) {
				ASTNode parent = node.getParent();
				if (!(parent instanceof IfStatement)) {
					return true; // no dangling else
				}
				IfStatement enclosingIf = (IfStatement) parent;
				analyze = enclosingIf.getThenStatement() == node && enclosingIf.getElseStatement() == null;
				if (!analyze) {
					return true; // no dangling else
				}
			} else {
				// Otherwise a braced then statement closes the inner if before the else, so only
				// an unbraced one is flagged.
				Statement thenStatement = node.getThenStatement();
				if (thenStatement instanceof Block) {
					return true; // don't analyze
				}
			}
			String source = getSource(node);
			int ifStart = node.getStartPosition();
			int elseStart = elseStatement.getStartPosition();
			int offset;
			// A negative start means the else statement has no recorded position, so the search
			// starts from the last character of the if statement instead.
			if (elseStart < 0)
				offset = node.getLength() - 1;
			else
				offset = elseStart - ifStart;
			// Offsets into source are taken as relative to ifStart. Example: if at 100 and else
			// statement at 130 give offset 30; "else" found at 25 marks 125 to 129.
			int elseIndex = source.lastIndexOf("else", offset);
			if (elseIndex < 0) {
				// Nothing found before the offset, so search forward from it and then from the
				// beginning of the source.
				elseIndex = source.indexOf("else", offset);
				if (elseIndex < 0) {
					// fall back
					elseIndex = source.indexOf("else");
				}
			}
			int startIndex = elseIndex + ifStart;
			// The violation covers exactly the four characters of the else keyword.
			int endIndex = startIndex + 4;

			AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.danglingElse.dangling", getContext(), startIndex,
					endIndex, EMPTY_PARAMETERS);

			addViolation(violation);
			return true;
		}
	}
}

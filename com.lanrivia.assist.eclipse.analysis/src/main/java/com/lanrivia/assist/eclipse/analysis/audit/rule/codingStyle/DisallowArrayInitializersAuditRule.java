/*
 * Reports array initializer braces such as {1, 2} in compilation units and JSP expressions, with
 * an option that lets empty {} pass. The option is stored in the rule's preference store under the
 * rule's preference identifier plus a suffix, and it defaults to allowing empty initializers. The
 * auditor asks the rule for the option at each outermost initializer it meets. Nested initializers
 * are skipped, so a multi-dimensional literal yields a single violation.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import org.eclipse.jdt.core.dom.ArrayInitializer;

public class DisallowArrayInitializersAuditRule extends CompilationUnitAuditRule {
	/**
	 * Suffix joined to the preference identifier to form the key shared by the getter and setter.
	 */
	protected static final String ALLOW_EMPTY_INITIALIZER = ".allowEmptyInitializer";

	public DisallowArrayInitializersAuditRule() {
		super();
	}

	public boolean getAllowEmptyInitializer() {
		String propertyName = getPreferenceIdentifier() + ALLOW_EMPTY_INITIALIZER;
		// The default is registered before every read, so an unset key reads as true and empty
		// initializers pass until the option is turned off.
		getPreferenceStore().setDefault(propertyName, true);
		return getPreferenceStore().getBoolean(propertyName);
	}

	public void setAllowEmptyInitializer(boolean allow) {
		String propertyName = getPreferenceIdentifier() + ALLOW_EMPTY_INITIALIZER;
		// Writes under the same key the getter reads.
		getPreferenceStore().setValue(propertyName, allow);
	}

	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Only compilation-unit and JSP-expression target types are accepted; any other type is
		// refused.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType)
				&& !(targetType instanceof JSPExpressionAnalysisTargetType)) return false;
		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target) {
		// Same two-way test as above, applied to a concrete target.
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget)) return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new DisallowArrayInitializersCodeAuditor(this, context, this);
	}

	public static class DisallowArrayInitializersCodeAuditor extends AbstractCodeAuditor {

		final DisallowArrayInitializersAuditRule rule;

		public DisallowArrayInitializersCodeAuditor(DisallowArrayInitializersAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(ArrayInitializer node) {
			// Inner rows of a literal such as {{1}, {2}} have an ArrayInitializer parent and are
			// skipped, so only the outer brace is reported.
			if (!(node.getParent() instanceof ArrayInitializer)) {
				// A violation is raised when the option is off or the initializer has at least one
				// element; with the option on, {} passes and {0} is flagged.
				if (!rule.getAllowEmptyInitializer() || node.expressions().size() != 0) {
					int startIndex = node.getStartPosition();
					// The end offset is exclusive: start plus length.
					int endIndex = startIndex + node.getLength();
					AuditViolationImpl violation = new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.disallowArrayInitializers.used", this.getContext(), startIndex,
							endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
					addViolation(violation);
					return true;
				}
				return true;
			}
			return true;
		}
	}
}

/*
 * Reports top-level types whose resolved package is the unnamed default package, marking only the
 * type's name. The rule accepts only compilation units and JSP expressions, and its default
 * severity is low. Nested types are skipped, and so are types whose binding cannot be resolved.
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

import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class DisallowDefaultPackageAuditRule extends CompilationUnitAuditRule {

	public int getDefaultSeverity() {
		// The default severity is the low level.
		return LOW_SEVERITY;
	}

	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Only compilation-unit and JSP-expression target types are accepted.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType)
				&& !(targetType instanceof JSPExpressionAnalysisTargetType)) return false;
		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target) {
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget)) return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new DisallowDefaultPackageCodeAuditor(this, context, this);
	}

	public static class DisallowDefaultPackageCodeAuditor extends AbstractCodeAuditor {

		final DisallowDefaultPackageAuditRule rule;

		public DisallowDefaultPackageCodeAuditor(DisallowDefaultPackageAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(TypeDeclaration node) {

			// Only top-level types are checked, because member and local types always share the
			// package of their top-level type.
			if (!node.isPackageMemberTypeDeclaration()) return true;
			// Without a binding the package cannot be determined, so the type is passed over
			// instead of being reported.
			if (node.resolveBinding() == null) return true;
			if (!node.resolveBinding().getPackage().isUnnamed()) return true;

			// The violation spans the type's simple name, not the whole declaration; for class Foo
			// it covers just Foo.
			SimpleName simpleName = node.getName();
			int startIndex = simpleName.getStartPosition();
			int endIndex = startIndex + simpleName.getLength();

			AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.disallowDefaultPackage.default", this.getContext(), startIndex, endIndex,
					AbstractAuditRule.EMPTY_PARAMETERS);
			addViolation(violation);
			// Traversal continues into the body, where nested type declarations then stop at the
			// first check.
			return true;
		}
	}
}

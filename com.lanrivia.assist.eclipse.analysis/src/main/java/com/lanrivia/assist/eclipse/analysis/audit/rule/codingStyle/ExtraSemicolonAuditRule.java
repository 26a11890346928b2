/*
 * Flags empty statements, meaning lone semicolons, in compilation units and JSP expressions. An
 * empty statement is exempt when it is the body of a loop or a branch of an if. The rule is
 * enabled by default at low severity. Each remaining empty statement gets one violation. When the
 * parser gave the statement no source position, the violation is placed on the last character of
 * its parent.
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

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EmptyStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

public class ExtraSemicolonAuditRule extends CompilationUnitAuditRule {

	public boolean isEnabledByDefault() {
		return true;
	}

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
		return new ExtraSemicolonCodeAuditor(this, context, this);
	}

	public static class ExtraSemicolonCodeAuditor extends AbstractCodeAuditor {

		final ExtraSemicolonAuditRule rule;

		public ExtraSemicolonCodeAuditor(ExtraSemicolonAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(EmptyStatement node) {
			// The parent decides: in while (x); or if (c); the semicolon is the statement's body
			// and is not reported, while a stray semicolon inside a block is.
			ASTNode parent = node.getParent();
			if (parent instanceof DoStatement || parent instanceof ForStatement || parent instanceof IfStatement
					|| parent instanceof WhileStatement || parent instanceof EnhancedForStatement) return true;

			int startIndex = node.getStartPosition();
			int endIndex;
			// A statement without a position is reported on the last character of its parent
			if (startIndex < 0) {
				// A parent starting at 100 with length 20 covers offsets 100 to 119, so the
				// violation spans 119 to 120, one character.
				startIndex = parent.getStartPosition() + parent.getLength() - 1;
				endIndex = startIndex + 1;
			} else endIndex = startIndex + node.getLength();
			addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.extraSemicolon.extra", this.getContext(),
					startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS));
			return true;
		}
	}
}

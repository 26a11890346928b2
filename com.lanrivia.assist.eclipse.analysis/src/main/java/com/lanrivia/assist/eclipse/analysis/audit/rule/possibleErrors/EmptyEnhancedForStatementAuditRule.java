/*
 * Reports enhanced for loops (for-each) whose body ASTNodeUtilities.isEmptyStatement judges empty,
 * in Java compilation units and JSP scriptlets. The rule methods tell the engine that it is on by
 * default and which targets it handles. createAnalyzer builds a new auditor for each context, with
 * the rule serving as both its rule and its analysis item. During traversal, visit checks each
 * for-each body and records one violation covering that body.
 */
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
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.Statement;

/**
 * Flags empty body enhanced for statements as likely bugs.
 * 
 * 
 */
public class EmptyEnhancedForStatementAuditRule extends CompilationUnitAuditRule {

	/**
	 * @see IAuditRule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		// On by default, so users get this check without enabling it.
		return true;
	}

	/**
	 * @see IAuditRule#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Accepts compilation-unit and JSP scriptlet target types; every other type, null
		// included, yields false.
		if (targetType instanceof CompilationUnitAnalysisTargetType
				|| targetType instanceof JSPScriptletAnalysisTargetType)
			return true;
		return false;
	}

	/**
	 * @see IAuditRule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		// Applies the same two-way filter to a concrete target object.
		if (target instanceof CompilationUnitAnalysisTarget || target instanceof JSPScriptletAnalysisTarget)
			return true;
		return false;
	}

	/**
	 * @see AbstractAnalysisRule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is handed over as the owning rule and again as the AnalysisItem the violations
		// belong to.
		return new EmptyEnhancedForStatementCodeAuditor(this, context, this);
	}

	/**
	 * Analyzes the source for empty body enhanced for statements.
	 * 
	 * 
	 */
	public static class EmptyEnhancedForStatementCodeAuditor extends AbstractCodeAuditor {

		final EmptyEnhancedForStatementAuditRule rule;

		/**
		 * @param rule The associated rule.
		 * @param context The context in which this analyzer should process the AST.
		 * @param item The associated analysis item.
		 */
		public EmptyEnhancedForStatementCodeAuditor(EmptyEnhancedForStatementAuditRule rule, AnalysisContext context,
				AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(EnhancedForStatement node) {

			Statement body = node.getBody();
			// Neither the loop variable nor the iterated expression is looked at; the decision
			// rests on the body alone.
			if (ASTNodeUtilities.isEmptyStatement(body)) {

				int startIndex = body.getStartPosition();
				// The end is exclusive: an empty block "{}" at offset 200 with length 2 produces
				// the range 200 to 202.
				int endIndex = (startIndex + body.getLength());

				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.emptyEnhancedForStatement.emptyBody", getContext(),
						startIndex, endIndex, EMPTY_PARAMETERS);

				addViolation(violation);
			}
			// Returning true in every case keeps the JDT visitor descending, so loops nested
			// inside this one are checked as well.
			return true;
		}
	}
}

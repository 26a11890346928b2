/*
 * Reports classic for loops whose body ASTNodeUtilities.isEmptyStatement judges empty, in Java
 * compilation units and JSP scriptlets. The rule tells the engine that it is enabled by default
 * and which targets it suits. createAnalyzer creates a fresh auditor for each context, supplying
 * the rule as both its rule and its analysis item. The auditor's visit callback examines each for
 * statement's body and records a violation covering that body when it is empty.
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

import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.Statement;

/**
 * Flags empty body for statements as likely bugs.
 * 
 *
 */
public class EmptyForStatementAuditRule extends CompilationUnitAuditRule {

	/**
	 * Creates a new rule to flag empty for statement bodies.
	 */
	public EmptyForStatementAuditRule() {
		// No state of its own is set up; all configuration comes from the superclass constructor.
		super();
	}

	/**
	 * @see IAuditRule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		// Returning true activates the rule in a new configuration.
		return true;
	}

	/**
	 * @see IAuditRule#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Compilation-unit and JSP scriptlet target types are accepted; anything else, including
		// null, returns false.
		if (targetType instanceof CompilationUnitAnalysisTargetType
				|| targetType instanceof JSPScriptletAnalysisTargetType)
			return true;
		return false;
	}

	/**
	 * @see IAuditRule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		// Mirrors the type test for an actual target instance.
		if (target instanceof CompilationUnitAnalysisTarget || target instanceof JSPScriptletAnalysisTarget)
			return true;
		return false;
	}

	/**
	 * @see AbstractAnalysisRule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed once as the owning rule and once as the AnalysisItem for reported
		// violations.
		return new EmptyForStatementCodeAuditor(this, context, this);
	}

	/**
	 * Analyzes the source for empty body for statements.
	 * 
	 *
	 */
	public static class EmptyForStatementCodeAuditor extends AbstractCodeAuditor {

		final EmptyForStatementAuditRule rule;

		/**
		 * @param rule The associated rule.
		 * @param context The context in which this analyzer should process the AST.
		 * @param item The associated analysis item.
		 */
		public EmptyForStatementCodeAuditor(EmptyForStatementAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(ForStatement node) {

			Statement body = node.getBody();
			// Initializers, condition and updaters are not examined, so a loop such as "for (i =
			// 0; i < n; i++);" is flagged only on its empty body.
			if (ASTNodeUtilities.isEmptyStatement(body)) {

				int startIndex = body.getStartPosition();
				// The end is exclusive: a ";" body at offset 512 with length 1 gives the range 512
				// to 513.
				int endIndex = (startIndex + body.getLength());

				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.emptyForStatement.emptyBody", getContext(),
						startIndex, endIndex, EMPTY_PARAMETERS);

				addViolation(violation);
			}
			// Always true, so the JDT visitor keeps descending into this loop and nested empty
			// loops are reported separately.
			return true;
		}
	}
}

/*
 * Reports do-while loops whose body ASTNodeUtilities.isEmptyStatement judges empty, in Java
 * compilation units and JSP scriptlets. The rule answers the engine's questions about default
 * enablement and which targets it applies to. createAnalyzer then gives each analysis context a
 * new auditor, passing the rule in as both its owning rule and its analysis item. The auditor's
 * visit callback inspects the body of each do statement it reaches and records one violation
 * covering that body.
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

import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.Statement;

/**
 * Flags empty body do statements as likely bugs.
 * 
 */
public class EmptyDoStatementAuditRule extends CompilationUnitAuditRule {

	/**
	 * @see IAuditRule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		// Returning true means the rule is active in a new configuration without the user
		// switching it on.
		return true;
	}

	/**
	 * @see IAuditRule#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Only compilation-unit and JSP scriptlet target types qualify; any other type, or null,
		// falls through to false.
		if (targetType instanceof CompilationUnitAnalysisTargetType
				|| targetType instanceof JSPScriptletAnalysisTargetType)
			return true;
		return false;
	}

	/**
	 * @see IAuditRule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		// Same filter as the type check above, applied to a concrete target instance rather than
		// its type.
		if (target instanceof CompilationUnitAnalysisTarget || target instanceof JSPScriptletAnalysisTarget)
			return true;
		return false;
	}

	/**
	 * @see AbstractAnalysisRule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule appears twice: once as the owning rule and once as the AnalysisItem that
		// violations are reported against.
		return new EmptyDoStatementCodeAuditor(this, context, this);
	}

	/**
	 * Analyzes the source for empty body do statements.
	 * 
	 * 
	 */
	public static class EmptyDoStatementCodeAuditor extends AbstractCodeAuditor {

		final EmptyDoStatementAuditRule rule;

		/**
		 * @param rule The associated rule.
		 * @param context The context in which this analyzer should process the AST.
		 * @param item The associated analysis item.
		 */
		public EmptyDoStatementCodeAuditor(EmptyDoStatementAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(DoStatement node) {

			Statement body = node.getBody();
			// Only the body is tested; the loop's while condition takes no part in the decision.
			if (ASTNodeUtilities.isEmptyStatement(body)) {

				int startIndex = body.getStartPosition();
				// The end offset is exclusive, so the marker covers just the body: a lone ";" body
				// at offset 120 with length 1 gives the range 120 to 121.
				int endIndex = (startIndex + body.getLength());

				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.emptyDoStatement.emptyBody", getContext(),
						startIndex, endIndex, EMPTY_PARAMETERS);

				addViolation(violation);
			}
			// Always returns true, so under the JDT visitor convention statements nested in this
			// loop are still visited and an inner empty loop is reported too.
			return true;
		}
	}
}

/*
 * Flags try statements whose try block ASTNodeUtilities.isEmptyStatement treats as empty, and
 * marks just that block. This rule does not inspect catch clauses or any finally block. It accepts
 * Java compilation units and JSP scriptlets. createAnalyzer gives each analysis an
 * EmptyTryStatementCodeAuditor, which reports one violation per such try.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TryStatement;

public class EmptyTryStatementAuditRule extends CompilationUnitAuditRule 
{
	//------------------------------------------------------------------------------------
	// Identification
	//------------------------------------------------------------------------------------
	@Override
	public boolean isEnabledByDefault ()
	{
		return true;
	}

	@Override
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Accepts only compilation-unit and JSP-scriptlet target types; any other type, or null,
		// yields false.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPScriptletAnalysisTargetType) )
		{
			return false;
		}
		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPScriptletAnalysisTarget))
		{
			return false;
		}
		return true;
	}

	//------------------------------------------------------------------------------------
	// Analyzer Creation
	//------------------------------------------------------------------------------------
	@Override
	public Analyzer createAnalyzer(AnalysisContext context) 
	{
		// The rule is passed both as the auditor's rule and as the AnalysisItem for the base
		// auditor.
		return new EmptyTryStatementCodeAuditor(this, context, this);
	}
	
	public static class EmptyTryStatementCodeAuditor extends AbstractCodeAuditor 
	{
		final EmptyTryStatementAuditRule rule;
		public EmptyTryStatementCodeAuditor(EmptyTryStatementAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}
		
		@Override
		public boolean visit(TryStatement node) 
		{
			// JDT gives the try body as a Block; it is held here as a Statement so it can be
			// passed to the utility check.
			Statement body =  node.getBody();
		
			if(ASTNodeUtilities.isEmptyStatement(body)) 
			{
				// Only the try block is marked, not the catch or finally parts. For example, `{}`
				// at offset 80 with length 2 covers 80 to 82.
				int startIndex = body.getStartPosition();
				int endIndex = startIndex + body.getLength();
				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.emptyTryStatement.emptyBody", 
						getContext(), 
						startIndex,
						endIndex,
						AbstractAuditRule.EMPTY_PARAMETERS);
				addViolation(violation);
			}
			// Returning true lets the visit continue into the catch clauses and the finally block,
			// where nested try statements are also checked.
			return true;
		}
	}
}

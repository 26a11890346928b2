/*
 * Flags if statements whose branches ASTNodeUtilities.isEmptyStatement treats as empty. The rule
 * accepts Java compilation units and JSP scriptlets. createAnalyzer gives each analysis a new
 * EmptyIfStatementCodeAuditor, and its visit method reports at most one violation per if
 * statement. The message key and the marked range depend on which branches are empty. If both are
 * empty, or the then branch is empty and there is no else, the whole statement is marked. If only
 * the then branch is empty, that branch is marked, and if only the else branch is empty, the else
 * branch is marked.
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

import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.Statement;

public class EmptyIfStatementAuditRule extends CompilationUnitAuditRule 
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
		// Accepts only compilation-unit and JSP-scriptlet target types. A null type fails both
		// instanceof tests, so it yields false.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPScriptletAnalysisTargetType) )
		{
			return false;
		}
		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		// Same filter as the type check above, applied to a concrete target; null also yields
		// false here.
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
		// The rule is passed twice: once as the rule the auditor keeps, and once as the
		// AnalysisItem handed to the base auditor.
		return new EmptyIfStatementCodeAuditor(this, context, this);
	}
	
	public static class EmptyIfStatementCodeAuditor extends AbstractCodeAuditor 
	{
		final EmptyIfStatementAuditRule rule;
		public EmptyIfStatementCodeAuditor(EmptyIfStatementAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}
		
		@Override
		public boolean visit(IfStatement node) 
		{
			Statement thenStatement =  node.getThenStatement();
			Statement elseStatement = node.getElseStatement();
			
			// The then branch is tested first, so an if with an empty then and an empty else
			// yields one combined violation rather than two.
			if(ASTNodeUtilities.isEmptyStatement(thenStatement))
			{
				// A missing else counts as empty here, so `if (c) {}` gets the emptyThenAndElse
				// key and the whole statement is marked.
				if(elseStatement == null || ASTNodeUtilities.isEmptyStatement(elseStatement)) //both branches are empty
				{
					int startIndex = node.getStartPosition();
					// The end is exclusive: a statement starting at offset 120 with length 15
					// covers 120 to 135.
					int endIndex = startIndex + node.getLength();
					AuditViolationImpl violation = new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.emptyIfStatement.emptyThenAndElse", 
							getContext(), 
							startIndex,
							endIndex,
							AbstractAuditRule.EMPTY_PARAMETERS);
					addViolation(violation);
				}
				else //only then empty (else not null, not empty either)
				{	
					// Only the then branch is marked, so the non-empty else is left unhighlighted.
					int startIndex = thenStatement.getStartPosition();
					int endIndex = startIndex + thenStatement.getLength();
					AuditViolationImpl violation = new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.emptyIfStatement.emptyThen", 
							getContext(), 
							startIndex,
							endIndex,
							AbstractAuditRule.EMPTY_PARAMETERS);
					addViolation(violation);
				}
			}
			else if(elseStatement != null && ASTNodeUtilities.isEmptyStatement(elseStatement)) //only else empty (thenStatement not empty, not null)
			{
				int startIndex = elseStatement.getStartPosition();
				int endIndex = startIndex + elseStatement.getLength();	
				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.emptyIfStatement.emptyElse", 
						getContext(), 
						startIndex,
						endIndex,
						AbstractAuditRule.EMPTY_PARAMETERS);
				addViolation(violation);
			}
			// Returns true in every case, so under the JDT visitor convention any if statements
			// nested inside either branch are also visited and checked.
			return true;
		}
	}
}

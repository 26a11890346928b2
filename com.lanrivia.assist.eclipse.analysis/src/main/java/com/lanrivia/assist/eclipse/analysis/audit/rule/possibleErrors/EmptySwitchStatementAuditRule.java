/*
 * Flags switch statements with nothing between their braces. JDT lists case and default labels in
 * statements() alongside ordinary statements. As a result, only a switch with no labels at all,
 * like `switch (x) {}`, has an empty list and is reported; a switch that holds only labels is not.
 * The rule accepts Java compilation units and JSP scriptlets. It creates one
 * EmptySwitchStatementCodeAuditor per analysis, whose visit method marks the whole switch
 * statement.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import java.util.List;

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

import org.eclipse.jdt.core.dom.SwitchStatement;

public class EmptySwitchStatementAuditRule extends CompilationUnitAuditRule 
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
		return new EmptySwitchStatementCodeAuditor(this, context, this);
	}
	
	public static class EmptySwitchStatementCodeAuditor extends AbstractCodeAuditor 
	{
		final EmptySwitchStatementAuditRule rule;
		
		public EmptySwitchStatementCodeAuditor(EmptySwitchStatementAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}
		
		@Override
		public boolean visit(SwitchStatement node) 
		{
			// This is a raw List from JDT. Only its size is used, so the element types do not
			// matter here.
			List statements = node.statements();			
			if(statements.size() == 0)
			{
				int startIndex = node.getStartPosition();
				// The end is exclusive: a switch at offset 300 with length 12 covers 300 to 312.
				int endIndex = startIndex + node.getLength();
				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.emptySwitchStatement.emptyBody", 
						getContext(), 
						startIndex,
						endIndex,
						AbstractAuditRule.EMPTY_PARAMETERS);
				addViolation(violation);
			}
			// Returning true continues into the switch body, so nested switch statements are
			// checked too.
			return true;
		}
	}
}

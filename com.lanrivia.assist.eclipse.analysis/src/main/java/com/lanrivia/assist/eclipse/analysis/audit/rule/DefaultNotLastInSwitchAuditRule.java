package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;

import java.util.List;

import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;

/**
 * Checks that the default clause in any <code>switch</code> statement is last.
 */
public class DefaultNotLastInSwitchAuditRule extends CompilationUnitAuditRule
{
	//****************************************************************
	//       Implementation code
	//****************************************************************
	
	/**
	 * Default constructor.
	 */
	public DefaultNotLastInSwitchAuditRule()
	{
		super();
	}
	

	/**
	 * {@inheritDoc}
	 * 
	 * @return true 
	 */
	public boolean isEnabledByDefault()
	{
		return true;
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Only compilation units and JSP scriptlets are audited for switch statements; other
		// targets are refused.
		if( !(targetType instanceof CompilationUnitAnalysisTargetType ||
			  targetType instanceof JSPScriptletAnalysisTargetType))
		{
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if( !(target instanceof CompilationUnitAnalysisTarget ||
			  target instanceof JSPScriptletAnalysisTarget))
		{
			return false;
		}
		return true;
	}
	

	/**
	 * {@inheritDoc}
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new DefaultNotLastInSwitchCodeAuditor(this, context, this);
	}



	//****************************************************************
	//        Embedded classes
	//****************************************************************

	/**
	 * Code auditor to report violations.
	 */
	public static class DefaultNotLastInSwitchCodeAuditor extends AbstractCodeAuditor
	{
		/** The analysis rule being audited. */
		final DefaultNotLastInSwitchAuditRule rule;
		

		/**
		 * Constructs an instance. 
		 * 
		 * @param rule    the analysis rule being audited
		 * @param context the analysis context to report to
		 * @param item    the analysis item to report for
		 */
		public DefaultNotLastInSwitchCodeAuditor(DefaultNotLastInSwitchAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}
		

		/**
		 * {@inheritDoc}
		 * 
		 * May generate a violation if the <code>default</code> clause of a <code>switch</code>
		 * statement is followed by another <code>case</code> clause.
		 */
		@Override public boolean visit(SwitchStatement node)
		{
			SwitchCase  defaultCase   = null;
			// Case labels appear in this list as statements in source order, interleaved with the
			// statements they guard.
			List        statementList = node.statements();
			Statement   statement;
			
			for(int i = 0, statementCount = statementList.size(); i < statementCount; i++)
			{
				statement = (Statement) statementList.get(i);
				if(statement instanceof SwitchCase)
				{
					// A later default label replaces the recorded one. Ordinary statements after
					// the default do not count; only another case label does.
					if(((SwitchCase) statement).isDefault())
					{
						defaultCase = (SwitchCase) statement;
					}
					else if(defaultCase != null)
					{
						// Violation.
						{
							int startIndex;
							int endIndex;
							// The range marks the default label, not the case that follows it. For
							// case 1, default, case 2, the violation is placed on default.
							startIndex = defaultCase.getStartPosition();
							endIndex   = startIndex + defaultCase.getLength();
							addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.defaultNotLastInSwitch.notLast",
									getContext(), startIndex, endIndex,
									AbstractAuditRule.EMPTY_PARAMETERS));
						}
						
						// One violation is enough.
						return true;
					}
				}
				
			}

			// A switch whose default is last, or which has no default, produces no violation.
			// Returning true still visits nested switches, and each one is checked on its own.
			return true;
		}
	}
}

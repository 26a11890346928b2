/*
 * Flags a lone semicolon used as the direct body or branch of a do, for, enhanced for, if or while
 * statement, such as `while (x);`. Empty statements with any other parent, for instance inside a
 * block, are not reported. The rule accepts Java compilation units and JSP scriptlets and reports
 * at high severity by default. createAnalyzer builds one EmptyStatementCodeAuditor per analysis.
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

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EmptyStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

public class EmptyStatementAuditRule extends CompilationUnitAuditRule 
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
	public int getDefaultSeverity ()
	{
		// Unlike EmptyIfStatementAuditRule and its sibling rules, which keep the inherited
		// default, this rule reports at HIGH_SEVERITY.
		return HIGH_SEVERITY;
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
		return new EmptyStatementCodeAuditor(this, context, this);
	}
	
	public static class EmptyStatementCodeAuditor extends AbstractCodeAuditor 
	{
		final EmptyStatementAuditRule rule;
		public EmptyStatementCodeAuditor(EmptyStatementAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}
		
		@Override
		public boolean visit(EmptyStatement node) 
		{
			ASTNode parent=node.getParent();
			// Only the direct parent is tested. In `if (c) { ; }` the semicolon's parent is a
			// Block, so it is not reported, while `if (c);` and `for (;;);` are.
			if(	parent instanceof DoStatement || 
				parent instanceof ForStatement ||
				parent instanceof EnhancedForStatement ||
				parent instanceof IfStatement ||
				parent instanceof WhileStatement)
			{
				int startIndex = node.getStartPosition();
				int endIndex;
				// JDT gives a start position of -1 to nodes without source position, and in that
				// case the parent's last character is marked instead. For example, a parent
				// starting at 100 with length 20 gives startIndex 119 and endIndex 120.
				if(startIndex<0)//no position for the node itself, so mark the last character of the parent
				{
					startIndex=parent.getStartPosition()+parent.getLength()-1;
					endIndex=startIndex+1;
				}
				else
				{
					// In the normal case the semicolon's own range is marked.
					endIndex = startIndex + node.getLength();
				}
				addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.emptyStatement.empty", 
						getContext(), 
						startIndex,
						endIndex,
						AbstractAuditRule.EMPTY_PARAMETERS));
			}
			// Returns true so that empty statements nested deeper, for instance inside a loop body
			// block's inner if, are still visited.
			return true;
		}
	}

}

/*
 * Reports every class instance creation whose resolved constructor is named StringTokenizer. For a
 * constructor binding, getName() is the simple name of the declaring class, so the match is by
 * simple name only. createAnalyzer hands each analysis context a fresh auditor. That auditor
 * records one low-severity violation spanning the whole creation expression, with no replacement
 * text.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;

public class StringTokenizerAuditRule extends CompilationUnitAuditRule
{
	private static final String STRING_TOKENIZER = "StringTokenizer";
	
	/**
	 * Visits each ClassInstanceCreation and records a violation when the constructor's name
	 * matches.
	 */
	public static class StringTokenizerCodeAuditor extends AbstractCodeAuditor
	{
		public StringTokenizerCodeAuditor(StringTokenizerAuditRule rule, AnalysisContext context, AnalysisItem descriptor)
		{
			super(context, descriptor);
			this.rule = rule;
		}
		
		final StringTokenizerAuditRule rule;
		
		public boolean visit(ClassInstanceCreation node)
		{
			IMethodBinding binding = node.resolveConstructorBinding();
			// Nodes whose constructor cannot be resolved are skipped.
			if(binding == null)
				return true;
			if(!binding.getName().equals(STRING_TOKENIZER))
				return true;
				
			int start = node.getStartPosition();
			// The end offset is exclusive, computed as start plus the node's length.
			int end = start + node.getLength();
			AuditViolationImpl violation = new AuditViolationImpl(
				"com.lanrivia.assist.eclipse.audit.stringTokenizer.create",
				getContext(),
				start,
				end,
				EMPTY_PARAMETERS);
			addViolation(violation);
			// Returning true lets the traversal continue into constructor arguments, so a creation
			// nested inside another is also reported.
			return true;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#getDefaultSeverity()
	 */
	public int getDefaultSeverity()
	{
		return LOW_SEVERITY;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Only valid for AnalysisTargets that are Java source.
		if( !(targetType instanceof CompilationUnitAnalysisTargetType) &&
			!(targetType instanceof JSPExpressionAnalysisTargetType) )
		   return false;
		// True only for compilation-unit and JSP expression target types.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		// Only valid for AnalysisTargets that are Java source.
		if( !(target instanceof CompilationUnitAnalysisTarget) &&
			!(target instanceof JSPExpressionAnalysisTarget) )
		   return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule is passed as both the rule and the descriptor.
		return new StringTokenizerCodeAuditor(this, context, this);
	}
}

/*
 * Reports each non-static initializer block found in Java compilation units and JSP expressions as
 * a low-severity violation. The rule accepts those two target kinds and builds a new auditor for
 * each analysis context. During the tree walk, the auditor's visit method receives each
 * Initializer node, passes over static blocks and records a violation covering the block's full
 * source range.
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

import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * This rule detects use of instance initializers.
 */
public class AvoidInstanceInitializersAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Returns 0, the same value XPathAuditRule gives for a "low" severity.
	 */
	public int getDefaultSeverity()
	{
		return LOW_SEVERITY;
	}
	
	/**
	 * Both overloads accept the same two kinds, so a target type and its targets are judged alike;
	 * a change to one belongs in the other as well.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		return (targetType instanceof CompilationUnitAnalysisTargetType) ||
			   (targetType instanceof JSPExpressionAnalysisTargetType);
	}
	
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		return (target instanceof CompilationUnitAnalysisTarget) ||
			   (target instanceof JSPExpressionAnalysisTarget);
	}
	
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule is passed twice: once as the typed rule and once as the AnalysisItem that the
		// auditor's violations are recorded against.
		return new AvoidInstanceInitializersCodeAuditor(this, context, this);
	}
	
	public static class AvoidInstanceInitializersCodeAuditor extends AbstractCodeAuditor
	{
		final AvoidInstanceInitializersAuditRule rule;
		
		public AvoidInstanceInitializersCodeAuditor(AvoidInstanceInitializersAuditRule rule, AnalysisContext context, AnalysisItem auditItem)
		{
			super(context, auditItem);
			this.rule = rule;
		}
		
		public boolean visit(Initializer node)
		{
			// Static initializer blocks are allowed. Returning true still visits their bodies, so
			// any nested instance initializers, such as those in anonymous classes, are still
			// found.
			if (Modifier.isStatic(node.getModifiers()))
				return true;
			
			// The violation spans the whole initializer block, including its braces.
			int start = node.getStartPosition();
			// The end offset is exclusive. For example, a block at offset 40 with length 12 gives
			// start 40 and end 52.
			int end = start + node.getLength();
			AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.analysis.avoidInstanceInitializers.instanceInitializerUsed",
																  getContext(),
																  start, end,
																  AbstractAuditRule.EMPTY_PARAMETERS);
			addViolation(violation);
			// Returning true also walks into this instance initializer's body, so an initializer
			// inside an anonymous class declared there is reported on its own.
			return true;
		}
	}
}

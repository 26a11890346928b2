/*
 * Flags a no-argument run() called on a receiver typed as Thread or a Thread subtype, and offers
 * to rewrite the method name as start. The rule accepts compilation units and JSP expressions.
 * createAnalyzer gives each target an auditor whose visit method checks every invocation and
 * records a violation that carries resolution parameters for the replacement.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.threadsAndSynchronization;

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
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;

public class UseStartRatherThanRunAuditRule extends CompilationUnitAuditRule 
{

	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Only compilation-unit and JSP-expression target types pass, and all others return false.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType)
				&& !(targetType instanceof JSPExpressionAnalysisTargetType))
		{
			return false;
	}
		else
			return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!(target instanceof CompilationUnitAnalysisTarget)
				&& !(target instanceof JSPExpressionAnalysisTarget))
		{
			return false;
		}
		else
			return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UseStartRatherThanRunCodeAuditor(this, context, this);
	}
	
	public static class UseStartRatherThanRunCodeAuditor extends AbstractCodeAuditor
	{
		final UseStartRatherThanRunAuditRule rule;

		/**
		 * Constructs a code auditor.
		 * 
		 * @param rule The containing audit rule
		 * @param context The analysis context.
		 * @param item The parent analysis item.
		 */
		public UseStartRatherThanRunCodeAuditor(UseStartRatherThanRunAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
	}
		
		/**
		 * Reports invocations of the .run() method
		 * on Thread instances.
		 */
		public boolean visit(MethodInvocation node)
		{
			SimpleName name = node.getName();
			// All four tests must hold: an explicit receiver, the identifier run, no arguments,
			// and a receiver type that is Thread or a subtype. An unqualified run() inside a
			// Thread subclass is therefore never reported.
			if (node.getExpression() != null && 
					name.getIdentifier().equals("run") && //$NON-NLS-1$
					node.arguments().size() == 0 &&
					ITypeBindingUtilities.isTypeOrSubtype(node.getExpression().resolveTypeBinding(), "java.lang.Thread"))  //$NON-NLS-1$
			{
				// The violation covers only the method name, not the receiver or the parentheses,
				// so the replacement swaps just the word run.
				final int startIndex = name.getStartPosition();
				final int endIndex = startIndex + name.getLength();
				final AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.useStartRatherThanRun.runInvoked",  //$NON-NLS-1$
					getContext(),
					startIndex, endIndex, EMPTY_PARAMETERS);
				violation.setResolutionParameter("replacementStart", new Integer(startIndex)); //$NON-NLS-1$
				// The stored end is inclusive. A name at offset 40 spans 40 to 43 exclusive, so
				// replacementStart is 40 and replacementEnd is 42.
				violation.setResolutionParameter("replacementEnd", new Integer(endIndex - 1)); //$NON-NLS-1$
				violation.setResolutionParameter("replacementText", "start");  //$NON-NLS-1$ //$NON-NLS-2$
				addViolation(violation);
			}
		
			// Returning true lets the walk reach nested calls inside the receiver expression.
			return true;
	}
	}
}

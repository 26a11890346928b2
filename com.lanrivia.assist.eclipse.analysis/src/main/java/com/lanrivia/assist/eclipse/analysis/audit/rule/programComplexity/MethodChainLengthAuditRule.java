package com.lanrivia.assist.eclipse.analysis.audit.rule.programComplexity;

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

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;

/**
 * Audit rule looking for excessively long method invocation chains.
 */
public class MethodChainLengthAuditRule extends CompilationUnitAuditRule
{
	//---------------------------------------------------------------------------------------------
	// Constants
	//---------------------------------------------------------------------------------------------

	/**
	 * The preference key suffix for the maximum length for a method invocation chain.
	 */
	protected static final String MAX_METHOD_CHAIN_LENGTH_PREFERENCE_SUFFIX = ".maxMethodChainLength"; //$NON-NLS-1$

	//---------------------------------------------------------------------------------------------
	// MethodChainLengthAuditRule Implementation
	//---------------------------------------------------------------------------------------------

	/**
	 * Return the maximum length for a method invocation chain.
	 * This method should return a non-negative integer.
	 *
	 * @return the maximum length for a method invocation chain
	 */
	public int getMaxMethodChainLength()
	{
		// Default is 3. setDefault only sets the fallback value, so a stored user value still
		// wins.
		String key = getPreferenceIdentifier() + MAX_METHOD_CHAIN_LENGTH_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(key, 3);
		return getPreferenceStore().getInt(key);
	}

	/**
	 * Set the maximum length for a method invocation chain.
	 * This method should not be called with negative integers.
	 *
	 * @param max the maximum length for a method invocation chain
	 */
	public void setMaxMethodChainLength(int max)
	{
		String key = getPreferenceIdentifier() + MAX_METHOD_CHAIN_LENGTH_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, max);
	}

	/**
	 * This rule runs on compilation units and JSP expressions only.
	 */
	public boolean isAppropriateFor(AnalysisTargetType target) {
		if ((target instanceof CompilationUnitAnalysisTargetType) || (target instanceof JSPExpressionAnalysisTargetType)) {
			return true;
		}
		return false;
	}

	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPExpressionAnalysisTarget)) {
			return true;
		}
		return false;
	}

	/**
	 * Instantiate a new analyzer for this rule.
	 */
	@SuppressWarnings("unchecked")
	public Analyzer createAnalyzer(AnalysisContext analysisContext)
	{
		return new MethodChainLengthCodeAuditor(this, analysisContext, this);
	}

	//---------------------------------------------------------------------------------------------
	// Code auditor inner class
	//---------------------------------------------------------------------------------------------

	/**
	 * Performs the method chain length audit inside of a given AST.
	 */
	public static class MethodChainLengthCodeAuditor extends AbstractCodeAuditor
	{
		/** The audit rule */
		final MethodChainLengthAuditRule auditRule;

		/**
		 * Initialize a new Method Chain Length audit.
		 *
		 * @param auditRule   The audit rule being used.
		 * @param analysisContext   The analysis context being used.
		 */
		public MethodChainLengthCodeAuditor(MethodChainLengthAuditRule auditRule, AnalysisContext analysisContext, AnalysisItem parent)
		{
			super(analysisContext, parent);

			this.auditRule = auditRule;
		}

		/**
		 * A chain is measured only from its outermost call, so each chain is reported once.
		 * Returning true still visits calls inside arguments, which are chains of their own.
		 * Example: a().b().c().d() has length 4, and with the default maximum of 3 it is reported.
		 */
		public boolean visit(MethodInvocation node)
		{
			// if this is not a top level invocation
			if (isTopLevelInvocation(node) == false)
			{
				return true;
			}

			// get chain length
			int chainLength = 1;
			// Each step walks to the receiver. Casts and parentheses do not break the chain, so
			// ((B) a().b()).c() counts as 3.
			MethodInvocation invocation = getInvocation(node.getExpression());
			while (invocation != null)
			{
				chainLength++;
				invocation = getInvocation(invocation.getExpression());
			}

			// check length
			if (chainLength > auditRule.getMaxMethodChainLength())
			{
				// The violation covers the whole outermost invocation, including its receivers.
				int startIndex = node.getStartPosition();
				int endIndex = startIndex + node.getLength();

				addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.methodChainLength.tooLong", //$NON-NLS-1$
					getContext(), startIndex, endIndex, new String[] { Integer.toString(chainLength), Integer.toString(this.auditRule.getMaxMethodChainLength()) }));
			}

			return true;
		}

		/**
		 * Returns false only when the node, after stripping enclosing casts and parentheses, is
		 * the receiver of another invocation. A call used as an argument still counts as top
		 * level.
		 */
		protected boolean isTopLevelInvocation(MethodInvocation node)
		{
			Expression child = node;
			ASTNode parent = node.getParent();
			while (parent instanceof CastExpression || parent instanceof ParenthesizedExpression)
			{
				if (parent instanceof CastExpression)
				{
					child = (CastExpression)parent;
					parent = child.getParent();
				}
				else if (parent instanceof ParenthesizedExpression)
				{
					child = (ParenthesizedExpression)parent;
					parent = child.getParent();
				}
			}

			if (parent instanceof MethodInvocation && ((MethodInvocation)parent).getExpression() == child)
			{
				return false;
			}
			else
			{
				return true;
			}
		}

		/**
		 * Anything other than an invocation, cast or parenthesized expression ends the chain,
		 * including a null receiver.
		 */
		protected MethodInvocation getInvocation(Expression expression)
		{
			if (expression instanceof MethodInvocation)
			{
				return (MethodInvocation)expression;
			}
			else if (expression instanceof CastExpression)
			{
				return getInvocation(((CastExpression)expression).getExpression());
			}
			else if (expression instanceof ParenthesizedExpression)
			{
				return getInvocation(((ParenthesizedExpression)expression).getExpression());
			}

			return null;
		}
	}
}

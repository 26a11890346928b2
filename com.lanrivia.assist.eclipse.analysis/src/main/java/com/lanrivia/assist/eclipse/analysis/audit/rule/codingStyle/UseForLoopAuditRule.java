/*
 * An audit rule whose auditor visits every while statement. It reports the loop when flagAll is
 * set, or when flagIterator is set and the condition is a hasNext() call on a receiver whose type
 * reaches java.util.Iterator. Both preferences are read once, in the auditor's constructor, and
 * kept for as long as the auditor exists.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Flags while loops that a for loop should replace: every while loop, or only those that step
 * through an iterator ("while (iterator.hasNext())").
 */
public class UseForLoopAuditRule extends CompilationUnitAuditRule
{
	protected static final String USE_FOR_LOOP_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.useForLoop.whileLoop"; //$NON-NLS-1$

	/**
	 * With the defaults (flagAll true, flagIterator false), every while loop is reported, and the
	 * iterator setting has no effect until flagAll is turned off.
	 */
	public boolean getFlagAll() { return getBooleanPreference(".flagAll", true); } //$NON-NLS-1$
	public void setFlagAll(boolean flag) { setBooleanPreference(".flagAll", flag, true); } //$NON-NLS-1$
	public boolean getFlagIterator() { return getBooleanPreference(".flagIterator", false); } //$NON-NLS-1$
	public void setFlagIterator(boolean flag) { setBooleanPreference(".flagIterator", flag, false); } //$NON-NLS-1$

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UseForLoopCodeAuditor(this, context, this);
	}

	public static class UseForLoopCodeAuditor extends AbstractCodeAuditor
	{
		final UseForLoopAuditRule rule;
		private final boolean flagAll;
		private final boolean flagIterator;

		public UseForLoopCodeAuditor(UseForLoopAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			// These are copies taken at construction, so preference changes made later do not
			// affect this auditor.
			flagAll = rule.getFlagAll();
			flagIterator = rule.getFlagIterator();
		}

		public boolean visit(WhileStatement node)
		{
			// The statement starts at its keyword, so the range covers exactly "while". A loop at
			// offset 100 is marked 100 to 105. No message parameters are passed.
			if (flagAll || (flagIterator && isIteratorLoop(node.getExpression())))
				addViolation(new AuditViolationImpl(USE_FOR_LOOP_VIOLATION_ID, getContext(), node.getStartPosition(),
					node.getStartPosition() + "while".length(), new String[0])); //$NON-NLS-1$
			// Returning true lets loops nested in the body be visited too.
			return true;
		}

		private static boolean isIteratorLoop(Expression condition)
		{
			// Only a bare call counts. Conditions such as "!done && it.hasNext()" are not iterator
			// loops.
			if (!(condition instanceof MethodInvocation))
				return false;
			MethodInvocation invocation = (MethodInvocation) condition;
			// The call needs an explicit receiver, so an unqualified hasNext() is not matched. A
			// non-null result from findSupertype is taken to mean the receiver's type reaches
			// java.util.Iterator.
			return invocation.getName().getIdentifier().equals("hasNext") && invocation.getExpression() != null //$NON-NLS-1$
				&& ASTNodeUtilities.findSupertype(invocation.getExpression().resolveTypeBinding(), "java.util.Iterator") != null; //$NON-NLS-1$
		}
	}
}

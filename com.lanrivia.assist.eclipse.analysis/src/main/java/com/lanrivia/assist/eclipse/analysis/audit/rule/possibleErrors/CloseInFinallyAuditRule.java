/*
 * Reports every call to a no-argument method named close that is not lexically inside the finally
 * block of a try statement, in Java compilation units and JSP scriptlets. Matching uses only the
 * method name and argument count, not the receiver's type. For each match, isInFinally walks up
 * the parents of the call. The walk stops with true at a finally block and with false at an
 * anonymous class body, a type declaration, or the tree's root.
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
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Audit rule stating that a close invocation should appear only in a finally block.
 */
public class CloseInFinallyAuditRule extends CompilationUnitAuditRule
{
	public static class CloseInFinallyCodeAuditor extends AbstractCodeAuditor
	{
		final CloseInFinallyAuditRule rule;

		public CloseInFinallyCodeAuditor(CloseInFinallyAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		/**
		 * Returning true continues into the call's receiver and arguments, so a close() nested
		 * inside another close() call is checked on its own.
		 */
		public boolean visit(MethodInvocation node)
		{
			if (node.getName().getIdentifier().equals("close"))
			{
				if (node.arguments().size() == 0)
				{
					if (!isInFinally(node))
					{
						// The range covers the whole invocation, receiver included. For example,
						// "in.close()" starting at offset 100 spans 100 to 110.
						int startIndex = node.getStartPosition();
						int endIndex = startIndex + node.getLength();

						AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.closeInFinally.notInFinally", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
						addViolation(violation);
					}
				}
			}
			return true;
		}

		/**
		 * Test whether a node lies within the finally block of a try statement, without leaving
		 * the enclosing type.
		 * 
		 * @param node
		 *            the node to be tested
		 * @return <code>true</code> if the node is inside a finally block
		 */
		private boolean isInFinally(ASTNode node)
		{
			ASTNode parent = node.getParent();
			while (parent != null)
			{
				// A try body and its finally block are both Blocks whose parent is the
				// TryStatement, so the identity check against getFinally() tells them apart. A
				// catch body's parent is a CatchClause, so it never matches.
				if (parent instanceof Block)
				{
					if (parent.getParent() instanceof TryStatement)
					{
						TryStatement tryStatement = (TryStatement) parent.getParent();
						// Walking continues past an inner try. A close() in the try body of a try
						// that itself sits in an outer finally block is found to be inside that
						// outer finally.
						if (parent == tryStatement.getFinally()) return true;
					}
				}
				else if (parent instanceof AnonymousClassDeclaration)
				{
					// A close() in a method of an anonymous class created inside a finally block
					// is still reported, because the walk stops at the class boundary.
					return false;
				}
				else if (parent instanceof TypeDeclaration)
				{
					return false;
				}
				parent = parent.getParent();
			}
			// The root was reached without meeting a finally block or a type boundary.
			return false;
		}
	}

	public CloseInFinallyAuditRule()
	{
		super();
	}

	public boolean isEnabledByDefault()
	{
		return true;
	}

	/*
	 * @see AnalysisRule#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Accepts compilation units and JSP scriptlets, while the declaration-based rules use JSP
		// declarations instead. Null yields false.
		if (targetType instanceof CompilationUnitAnalysisTargetType) return true;
		if (targetType instanceof JSPScriptletAnalysisTargetType) return true;
		return false;
	}

	/*
	 * @see AnalysisRule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (target instanceof CompilationUnitAnalysisTarget) return true;
		if (target instanceof JSPScriptletAnalysisTarget) return true;
		return false;
	}

	/*
	 * @see AnalysisRule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// A separate auditor is created for each analysis context.
		return new CloseInFinallyCodeAuditor(this, context, this);
	}
}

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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.assist.eclipse.core.util.IntStack;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.TryStatement;

/**
 * An audit rule which checks that there aren't return statements in finally blocks.
 */
public class ReturnInFinallyAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Returns true if the rule is enabled by default.
	 * 
	 * @return true if the rule is enabled by default.
	 */
	public boolean isEnabledByDefault()
	{
		return true;
	}

	/**
	 * Returns whether this target is appropriate for this type of item.
	 * 
	 * @param analysisTargetType the analysis target type.
	 * @return true if this target is appropriate for this type of item.
	 */
	public boolean isAppropriateFor(AnalysisTargetType analysisTargetType)
	{
		if ((!(analysisTargetType instanceof CompilationUnitAnalysisTargetType)) && (!(analysisTargetType instanceof JSPScriptletAnalysisTargetType)))
		{
			return false;
		}
	
		return true;
	}

	/**
	 * Returns whether this target is appropriate for this item.
	 * 
	 * @param analysisTarget The analysis target.
	 * @return true if this target is appropriate for this item.
	 */
	public boolean isAppropriateFor(AnalysisTarget analysisTarget)
	{
		if ((!(analysisTarget instanceof CompilationUnitAnalysisTarget)) && (!(analysisTarget instanceof JSPScriptletAnalysisTarget)))
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns a code auditor for this audit rule.
	 * 
	 * @param context the AnalysisContext.
	 * @return a new CodeAnalyser for this rule.
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new ReturnInFinallyCodeAuditor(this, context, this);
	}

	/**
	 * Implements a code auditor that checks that return statements are not found within
	 * finally blocks.
	 */
	public static class ReturnInFinallyCodeAuditor extends AbstractCodeAuditor
	{
		final ReturnInFinallyAuditRule rule;

		/** used to track finally clause nesting. */
		protected IntStack finallyDepth;

		/**
		 * Constructor.
		 * 
		 * @param rule the rule that generated this auditor, may not be null.
		 * @param context the AnalysisContext, may not be null.
		 * @param analysisItem the analysis item that this auditor will analyze, may not be null.
		 */
		public ReturnInFinallyCodeAuditor(ReturnInFinallyAuditRule rule, AnalysisContext context, AnalysisItem analysisItem)
		{
			super(context, analysisItem);
			this.rule = rule;
			this.finallyDepth = new IntStack();
			// The base entry lets peek and increment act on a stack that is never empty, even for
			// code outside any method or initializer.
			finallyDepth.push(0);
		}

		/**
		 * Starts an initializer.  A fresh depth is pushed so that finally
		 * blocks enclosing the initializer don't count.
		 */
		public boolean visit(Initializer node)
		{
			// For example, a return in a method of an anonymous class created inside a finally
			// block is not reported.
			finallyDepth.push(0);
			return true;
		}

		/**
		 * Ends an initializer.
		 */
		public void endVisit(Initializer node)
		{
			finallyDepth.pop();
		}

		/**
		 * Starts a method declaration.  A fresh depth is pushed so that finally
		 * blocks enclosing the method don't count.
		 */
		public boolean visit(MethodDeclaration node)
		{
			// The push here and the pop in endVisit must stay paired. Otherwise later returns read
			// the depth of the wrong body.
			finallyDepth.push(0);
			return true;
		}

		/**
		 * Ends a method declaration.
		 */
		public void endVisit(MethodDeclaration node)
		{
			finallyDepth.pop();
		}

		/**
		 * Checks to see if this Block is a finally block or not.
		 */
		public boolean visit(Block node)
		{
			if (node.getParent() instanceof TryStatement)
			{
				TryStatement tryStatement = (TryStatement)node.getParent();
				// A try body also has the TryStatement as its parent, so this identity check
				// limits counting to the finally block. Catch bodies have a CatchClause parent and
				// never count.
				if (node == tryStatement.getFinally())
				{
					// Nested finally blocks raise the count further. Any value above zero means
					// the current body is inside at least one finally block.
					this.finallyDepth.increment(1);
				}
			}
			return true;
		}

		/**
		 * End the block, updating the finally status if necessary.
		 */
		public void endVisit(Block node)
		{
			if (node.getParent() instanceof TryStatement)
			{
				TryStatement tryStatement = (TryStatement)node.getParent();
				if (node == tryStatement.getFinally())
				{
					// Must repeat the test in visit exactly, or the depth drifts and later returns
					// are misreported.
					this.finallyDepth.increment(-1);
				}
			}
		}

		/**
		 * Checks that return statements aren't located inside of finally blocks.
		 */
		public boolean visit(ReturnStatement node)
		{
			// if we're in a finally block, then this is a violation
			if (finallyDepth.peek() > 0)
			{
				int startPosition = node.getStartPosition();
				int endPosition = startPosition + node.getLength();
				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.returnInFinally.return", //$NON-NLS-1$
					getContext(), startPosition, endPosition, EMPTY_PARAMETERS
				);
				// The offered resolution deletes the whole return statement.
				addResolutionToDelete(violation, node);
				addViolation(violation);
			}
			return true;
		}
	}
}

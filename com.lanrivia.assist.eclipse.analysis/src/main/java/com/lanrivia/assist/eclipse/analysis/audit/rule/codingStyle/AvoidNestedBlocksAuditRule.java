/*
 * Reports a block that sits directly inside a chain of enclosing blocks at least as long as a
 * configurable maximum, for compilation units and JSP expressions. The maximum lives in the rule's
 * preference store under its preference identifier plus a suffix. The auditor reads it again for
 * every block it visits.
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

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;

public class AvoidNestedBlocksAuditRule extends CompilationUnitAuditRule
{
	public AvoidNestedBlocksAuditRule()
	{
	}

	private static final String MAX_BLOCK_DEPTH_PREFERENCE_SUFFIX = ".maxBlockDepth";

	public int getMaxBlockDepth()
	{
		String preferenceName = getPreferenceIdentifier() + MAX_BLOCK_DEPTH_PREFERENCE_SUFFIX;
		// Setting the default on each read makes getInt return 1 when no value has been stored.
		getPreferenceStore().setDefault(preferenceName, 1);
		return getPreferenceStore().getInt(preferenceName);
	}

	public void setMaxBlockDepth(int max)
	{
		String preferenceName = getPreferenceIdentifier() + MAX_BLOCK_DEPTH_PREFERENCE_SUFFIX;
		// The new value is seen at the next getMaxBlockDepth call, which the auditor makes for
		// each block.
		getPreferenceStore().setValue(preferenceName, max);
	}

	public boolean isEnabledByDefault()
	{
		return true;
	}

	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType))
			return false;
		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget))
			return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new AvoidNestedBlocksCodeAuditor(this, context, this);
	}

	public static class AvoidNestedBlocksCodeAuditor extends AbstractCodeAuditor
	{
		final AvoidNestedBlocksAuditRule rule;

		public AvoidNestedBlocksCodeAuditor(AvoidNestedBlocksAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(Block node)
		{
			// Returning true keeps descending, so every block past the limit gets its own
			// violation, not only the outermost one.
			if (isNestedTooDeeply(node))
			{
				int startIndex = node.getStartPosition();
				int endIndex = startIndex + node.getLength();
				AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.avoidNestedBlocks.nested", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
				addViolation(violation);
			}
			return true;
		}

		private boolean isNestedTooDeeply(Block block)
		{
			int maxDepth = rule.getMaxBlockDepth();
			// Walks up maxDepth parents and stops at the first parent that is not a Block, so a
			// block under an if, a loop or a method breaks the chain. With maxDepth 1, in a method
			// body { { } } the inner block's parent is the body block and it is reported; the
			// body's parent is the method, so the body is not. A maxDepth of 0 or less skips the
			// loop and reports every block.
			for (int i = 0; i < maxDepth; i++)
			{
				ASTNode parent = block.getParent();
				if (!(parent instanceof Block))
					return false;
				block = (Block) parent;
			}
			return true;
		}
	}
}

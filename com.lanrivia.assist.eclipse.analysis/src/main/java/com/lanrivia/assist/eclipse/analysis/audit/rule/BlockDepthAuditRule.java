/*
 * Measures how deeply counted blocks nest inside each method, constructor and initializer, and
 * reports any member whose deepest block exceeds a configured maximum. Three preferences, each
 * keyed by the rule's preference identifier plus a suffix, hold the maximum depth (default 3) and
 * whether try/catch/finally blocks and synchronized blocks are counted (both default true). The
 * auditor keeps two parallel IntStacks, with one entry per enclosing member: the current depth and
 * the highest depth seen so far. Entering a member pushes -1 onto both stacks. Each counted block
 * raises the current depth on entry, and on exit it updates the high mark and lowers the depth
 * again. Leaving the member pops both entries and compares the high mark with the maximum.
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.assist.eclipse.core.util.IntStack;

public class BlockDepthAuditRule extends CompilationUnitAuditRule
{
	protected static final String MAX_BLOCK_DEPTH_PREFERENCE_SUFFIX = ".maxBlockDepth";
	protected static final String INCLUDE_TRY_CATCH_FINALLY_CLAUSES_PREFERENCE_SUFFIX = ".includeTryCatchFinallyClauses";
	protected static final String INCLUDE_SYNCHRONIZED_CLAUSES_PREFERENCE_SUFFIX = ".includeSynchronizedClauses";

public int getMaxBlockDepth() 
{
	String preferenceName = getPreferenceIdentifier() + MAX_BLOCK_DEPTH_PREFERENCE_SUFFIX;
	// The default is registered on every read, so the store returns 3 until a value has been set.
	getPreferenceStore().setDefault(preferenceName, 3);
	return getPreferenceStore().getInt(preferenceName);
}

public void setMaxBlockDepth(int max) 
{
	String preferenceName = getPreferenceIdentifier() + MAX_BLOCK_DEPTH_PREFERENCE_SUFFIX;
	getPreferenceStore().setValue(preferenceName, max);
}

public boolean getIncludeTryCatchFinallyClauses() 
{
	String preferenceName = getPreferenceIdentifier() + INCLUDE_TRY_CATCH_FINALLY_CLAUSES_PREFERENCE_SUFFIX;
	getPreferenceStore().setDefault(preferenceName, true);
	return getPreferenceStore().getBoolean(preferenceName);
}

public void setIncludeTryCatchFinallyClauses(boolean included) 
{
	String preferenceName = getPreferenceIdentifier() + INCLUDE_TRY_CATCH_FINALLY_CLAUSES_PREFERENCE_SUFFIX;
	getPreferenceStore().setValue(preferenceName, included);
}

public boolean getIncludeSynchronizedClauses() 
{
	String preferenceName = getPreferenceIdentifier() + INCLUDE_SYNCHRONIZED_CLAUSES_PREFERENCE_SUFFIX;
	getPreferenceStore().setDefault(preferenceName, true);
	return getPreferenceStore().getBoolean(preferenceName);
}

public void setIncludeSynchronizedClauses(boolean included) 
{
	String preferenceName = getPreferenceIdentifier() + INCLUDE_SYNCHRONIZED_CLAUSES_PREFERENCE_SUFFIX;
	getPreferenceStore().setValue(preferenceName, included);
}

public boolean isAppropriateFor(AnalysisTargetType targetType)
{
	if( !(targetType instanceof CompilationUnitAnalysisTargetType) && 
	    !(targetType instanceof JSPScriptletAnalysisTargetType) )
		return false;

	return true;
}

public boolean isAppropriateFor(AnalysisTarget target)
{
	if( !(target instanceof CompilationUnitAnalysisTarget) && 
	    !(target instanceof JSPScriptletAnalysisTarget) )
		return false;

	return true;
}

public Analyzer createAnalyzer(AnalysisContext context)
{
	return new BlockDepthCodeAuditor(this, context, this);
}

public static class BlockDepthCodeAuditor extends AbstractCodeAuditor
{
	/**
	 * Top of stack is the highest counted depth reached in the innermost enclosing member; it
	 * always moves in step with currentBlockDepths.
	 */
	IntStack maxBlockDepths;
	IntStack currentBlockDepths;
	final BlockDepthAuditRule rule;

public BlockDepthCodeAuditor(BlockDepthAuditRule rule, AnalysisContext context, AnalysisItem item)
{
	super(context, item);
	this.rule = rule;
	this.maxBlockDepths = new IntStack();
	this.currentBlockDepths = new IntStack();
	
	// Push the initial watermark
	maxBlockDepths.push(-1);
	// A bottom entry of -1 on both stacks gives a block visited outside any method or initializer
	// an entry to adjust.
	currentBlockDepths.push(-1);
}

public boolean visit(org.eclipse.jdt.core.dom.Initializer node)
{
	// Starting at -1 makes the member's own body block depth 0, so a body holding one `if` block
	// reaches depth 1.
	maxBlockDepths.push(-1);
	currentBlockDepths.push(-1);
	return true;		
}

public void endVisit(org.eclipse.jdt.core.dom.Initializer node)
{
	int maxBlockDepth = maxBlockDepths.pop();
	currentBlockDepths.pop();
	// The maximum is read from the preference store at each member end; with the default 3, a
	// depth of 4 is reported.
	if( maxBlockDepth > rule.getMaxBlockDepth() )
	{
		int startIndex = node.getStartPosition();
		// The violation is zero-length and sits at the start of the member.
		int endIndex = startIndex;
		addViolation(new AuditViolationImpl(
				"com.lanrivia.assist.eclipse.audit.blockDepth.deepInitializer", 
				getContext(), 
				startIndex, 
				endIndex,
				new String[] { Integer.toString(maxBlockDepth) }));
	}	
}

public boolean visit(org.eclipse.jdt.core.dom.MethodDeclaration node)
{
	maxBlockDepths.push(-1);
	// A fresh pair of entries per member means methods of a nested anonymous class are measured on
	// their own and do not raise the outer method's depth.
	currentBlockDepths.push(-1);
	return true;		
}

public void endVisit(org.eclipse.jdt.core.dom.MethodDeclaration node)
{
	int maxBlockDepth = maxBlockDepths.pop();
	currentBlockDepths.pop();
		if( maxBlockDepth > rule.getMaxBlockDepth() )
	{
		int startIndex = node.getStartPosition();
		int endIndex = startIndex;
		String identifier;
		// Constructors and methods share MethodDeclaration and differ only in the message key.
		if( node.isConstructor() )
			identifier = "com.lanrivia.assist.eclipse.audit.blockDepth.deepConstructor";
		else
			identifier = "com.lanrivia.assist.eclipse.audit.blockDepth.deepMethod";
		addViolation(new AuditViolationImpl(
				identifier, 
				getContext(), 
				startIndex, 
				endIndex,
				new String[] { Integer.toString(maxBlockDepth) }));
	}
}

public boolean visit(org.eclipse.jdt.core.dom.Block node)
{
	if( shouldCountBlock(node) )
		currentBlockDepths.push( currentBlockDepths.pop() + 1);
	return true;
}

public void endVisit(org.eclipse.jdt.core.dom.Block node)
{
	if( shouldCountBlock(node) )
	{
		// Example: a method body at 0 holds an `if` block at 1, which holds a loop block at 2.
		// Leaving the loop sets the high mark to 2 and the current depth back to 1.
		int maxBlockDepth = maxBlockDepths.pop();
		int currentBlockDepth = currentBlockDepths.pop();
		
		// Update the watermark
		if( currentBlockDepth > maxBlockDepth )
			maxBlockDepth = currentBlockDepth;
	
		currentBlockDepth--;
	
		maxBlockDepths.push(maxBlockDepth);
		currentBlockDepths.push(currentBlockDepth);
	}
}


protected boolean shouldCountBlock(org.eclipse.jdt.core.dom.Block node)
{
	// Only blocks whose direct parent is a try statement, catch clause or synchronized statement
	// are optional. All other
	// blocks, including member bodies, are always counted.
	if( isTryCatchFinally(node) )
		return rule.getIncludeTryCatchFinallyClauses(); // from settings 
	else if( isSynchronize(node) )
		return rule.getIncludeSynchronizedClauses();
	else
		return true;
}

protected boolean isTryCatchFinally(org.eclipse.jdt.core.dom.Block node)
{
	// The try body and the finally block both have the TryStatement as parent, and a catch body
	// has its CatchClause, so all three follow the same setting.
	return ( node.getParent() instanceof org.eclipse.jdt.core.dom.TryStatement
		|| node.getParent() instanceof org.eclipse.jdt.core.dom.CatchClause );
}

protected boolean isSynchronize(org.eclipse.jdt.core.dom.Block node)
{
	// The body of a synchronized method has a MethodDeclaration as parent, so it is always
	// counted; only the block of a synchronized statement is optional.
	return ( node.getParent() instanceof org.eclipse.jdt.core.dom.SynchronizedStatement );
}

}
}

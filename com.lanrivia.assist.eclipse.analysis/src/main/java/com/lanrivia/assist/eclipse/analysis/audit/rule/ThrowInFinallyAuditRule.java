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

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;

/**
 * A type representing an AuditRule for a specific type of 
 * AnalysisTarget.
 */
public class ThrowInFinallyAuditRule extends CompilationUnitAuditRule
{
	/**
	 * This class holds the logic for how to analyze a Java CompilationUnit's
	 * ASTNodes.
	 */
	public static class ThrowInFinallyCodeAuditor 
			extends AbstractCodeAuditor
	{
	  final ThrowInFinallyAuditRule rule;
	  
	  /**
	   * One entry per enclosing method or initializer. The top entry counts the finally blocks
	   * open inside the innermost one.
	   */
	  protected IntStack finallyDepth;

	  public ThrowInFinallyCodeAuditor(
	  		ThrowInFinallyAuditRule rule,
	  		AnalysisContext context, 
	      AnalysisItem descriptor )
	  {
	    super( context, descriptor );
	    this.rule = rule;
	    
			finallyDepth = new IntStack();
			// A base entry keeps peek() valid for throws met outside any method or initializer.
			finallyDepth.push(0);
	  }
	  
		/**
		 * Track the number of enclosing finally blocks.
		 */
		public boolean visit(Initializer node)
		{
			// A fresh zero means a method of an anonymous class declared inside a finally block
			// does not inherit the outer depth.
			finallyDepth.push(0);
			return true;
		}
		public void endVisit(Initializer node)
		{
			finallyDepth.pop();
		}
	  
		/**
		 * Track the number of enclosing finally blocks. 
		 */
		public boolean visit(MethodDeclaration node)
		{
			finallyDepth.push(0);
			return true;
		}
		public void endVisit(MethodDeclaration node)
		{
			finallyDepth.pop();
		}		

		/**
	  * Increment the finally depth when visiting a 'finally' block;
	  * decrement when leaving it.
		 */
		public boolean visit(Block node)
		{
			// Only the finally block of a try counts; the try body and catch bodies are Blocks too
			// but leave the depth unchanged.
			if(node.getParent() instanceof TryStatement) {
				TryStatement parent = (TryStatement) node.getParent();
				if(node == parent.getFinally())
					finallyDepth.increment(1);
			}
			return true;
		}
		public void endVisit(Block node)
		{
			if(node.getParent() instanceof TryStatement) {
				TryStatement parent = (TryStatement) node.getParent();
				// Mirrors visit(Block) so the count returns to its previous value on leaving the
				// finally block.
				if(node == parent.getFinally())
					finallyDepth.increment(-1);
			}
		}

		public boolean visit(ThrowStatement statement)
		{
			if(inFinally(statement)) {
				int start = statement.getStartPosition();
				int end = start + statement.getLength();
				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.throwInFinally.throw",
					getContext(),
					start,
					end,
					EMPTY_PARAMETERS);
				
				// The offered resolution removes the throw statement.
				addResolutionToDelete(violation, statement);
				
				addViolation(violation);
			}
			
			return true;
		}
		
		private boolean inFinally(ThrowStatement statement)
		{
			// A depth of zero or less means no finally block is open in the current method or
			// initializer.
			if(finallyDepth.peek() <= 0)
				// Not in a 'finally' block.
				return false;
				
			// The nearest enclosing CatchClause or TryStatement decides. Example: finally { try {
			// } catch (E e) { throw e; } } reaches the CatchClause first and is not reported. A
			// throw directly in the finally block reaches the outer TryStatement and is.
			for(ASTNode parent = statement.getParent(); parent != null; parent = parent.getParent()) {
				if(parent instanceof CatchClause)
					// Within a catch clause; not reported.
					return false;
				if(parent instanceof TryStatement)
					// At the edge of a 'try'.
					return true;
			}
			
			// This code should be unreachable.
			return false;
		}
	}
	
	public boolean isEnabledByDefault()
	{
		return true;
	}

	/**
	 * Accepts JSP scriptlet targets, where the other rules in this package accept JSP expression
	 * targets.
	 */
	public boolean isAppropriateFor( AnalysisTargetType targetType )
	{
		// only valid for AnalysisTargets which are Java source.
		if( !(targetType instanceof CompilationUnitAnalysisTargetType) &&
		    !(targetType instanceof JSPScriptletAnalysisTargetType) )
		   return false;
		return true;
	}

	public boolean isAppropriateFor( AnalysisTarget target )
	{
		// only valid for AnalysisTargets which are Java source.
		if( !(target instanceof CompilationUnitAnalysisTarget) &&
		    !(target instanceof JSPScriptletAnalysisTarget) )
		   return false;
		return true;
	}

	public Analyzer createAnalyzer( AnalysisContext context )
	{
		return new ThrowInFinallyCodeAuditor( this, context, this );
	}
}

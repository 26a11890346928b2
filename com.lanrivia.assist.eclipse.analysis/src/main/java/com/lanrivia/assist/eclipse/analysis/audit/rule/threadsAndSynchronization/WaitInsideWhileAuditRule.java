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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;

import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Reports wait() calls that have no enclosing while loop within the same declaration.
 */
public class WaitInsideWhileAuditRule extends CompilationUnitAuditRule
{
	/**
	 * This rule is enabled by default
	 */
	public boolean isEnabledByDefault()
	{
		return true;
	}

	/**
	 * Only applies to compilation units or JSP scriptlets
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		if (!(targetType instanceof CompilationUnitAnalysisTargetType)
				&& !(targetType instanceof JSPScriptletAnalysisTargetType))
		{
			return false;
		}
		else
			return true;
	}
	
	/**
	 * Create a code auditor that can be used to search for 
	 * 'wait()' calls outside of 'while' loops
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new WaitInsideWhileCodeAuditor(this, context, this);
	}

	/**
	 * Only applies to compilation units or JSP scriptlets
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!(target instanceof CompilationUnitAnalysisTarget)
				&& !(target instanceof JSPScriptletAnalysisTarget))
		{
			return false;
		}
		else
			return true;
	}

	/**
	 * Search for 'wait()' calls outside of 'while' loops
	 */
	public static class WaitInsideWhileCodeAuditor extends AbstractCodeAuditor
	{
		final WaitInsideWhileAuditRule rule;
		
		/** A stack holding, for each scope, the number of enclosing 'while' statements
		 * within that scope */
		protected int[] whileDepths;
		
		/**
		 * Constructs a code auditor.
		 * @param context The analysis context.
		 * @param item The parent analysis item.
		 * @param rule The containing audit rule
		 */
		public WaitInsideWhileCodeAuditor(WaitInsideWhileAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			// Starts with an empty stack; the enterScope call below pushes the outermost scope, so
			// the while visitors always find a top entry.
			whileDepths = new int[0];
			
			// Indicate that 'wait()' calls outside of while-loops are not allowed in the outer most scope
			enterScope();
		}
		
		public boolean visit(FieldDeclaration node) {
			// Indicate that nested 'while' statements are allowed, but not 'wait()' calls outside
			// of while-loops within the FieldDeclaration
			enterScope();
			
			return true;
		}
		
		public void endVisit(FieldDeclaration node) {
			// Exit the current scope
			exitScope();
		}
		
		public boolean visit(Initializer node) {
			// Indicate that nested 'while' statements are allowed, but not 'wait()' calls outside
			// of while-loops within the Initializer
			enterScope();
			
			return true;
		}
		
		public void endVisit(Initializer node) {
			// Exit the current scope
			exitScope();
		}
		
		public boolean visit(MethodDeclaration node) {
			// Indicate that nested 'while' statements are allowed, but not 'wait()' calls outside
			// of while-loops within the MethodDeclaration
			enterScope();
			
			return true;
		}
		
		public void endVisit(MethodDeclaration node) {
			// Exit the current scope
			exitScope();
		}
		
		/**
		 * Audit each method invocation to see if it is a call to 'wait()'
		 * outside of a 'while' loop
		 */
		public boolean visit(MethodInvocation node)
		{
			// Only the innermost scope's count matters. A while around an anonymous class does not
			// cover a wait() in that class's method, because the method opens a fresh scope at 0.
			if (whileDepths.length > 0 && whileDepths[whileDepths.length - 1] == 0)
			{
				final SimpleName name = node.getName();
				final String id = name.getIdentifier();
				// Check for 'wait()'
				if (id.equals("wait") && node.arguments().isEmpty())  //$NON-NLS-1$
				{
					final int start = name.getStartPosition();
					final int end = start + name.getLength();
				
					// Add the 'wait()' call outside 'while' violation
					addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.waitInsideWhile.invalid",  //$NON-NLS-1$
						getContext(),
						start, end, EMPTY_PARAMETERS));
				}
			}
			
			return true;
		}

		/**
		 * Returning true lets loops and calls nested in this loop be visited.
		 */
		public boolean visit(WhileStatement node) {
			// Note that we are inside a 'while' statement
			whileDepths[whileDepths.length - 1]++;
			
			return true;
		}
		
		public void endVisit(WhileStatement node) {
			// Note that we are leaving a 'while' statement
			whileDepths[whileDepths.length - 1]--;
		}
		
		/**
		 * Indicate that we are entering a new scope (such as a field declaration,
		 * initializer or method declaration). The new scope starts with no
		 * enclosing 'while' statements, regardless of the enclosing scope
		 */
		public void enterScope()
		{
			// Enter a new scope
			final int oldSize = whileDepths.length;
			// Outer counts are copied unchanged and the new slot starts at 0 by Java array
			// default. For example [2] becomes [2, 0].
			final int[] newDepths = new int[oldSize + 1];
			System.arraycopy(whileDepths, 0, newDepths, 0, oldSize);
			whileDepths = newDepths;
		}
		
		/**
		 * Indicate that we are leaving a scope. The endVisit methods for
		 * FieldDeclaration, Initializer and MethodDeclaration each call this
		 * method in order to leave their respective scopes
		 */
		public void exitScope()
		{
			// Exit the current scope
			final int newSize = whileDepths.length - 1;
			// Drops the top entry, e.g. [2, 0] becomes [2]. Every call must match an earlier
			// enterScope, since a size of -1 would throw.
			final int[] newDepths = new int[newSize];
			System.arraycopy(whileDepths, 0, newDepths, 0, newSize);
			whileDepths = newDepths;
		}
	}
}

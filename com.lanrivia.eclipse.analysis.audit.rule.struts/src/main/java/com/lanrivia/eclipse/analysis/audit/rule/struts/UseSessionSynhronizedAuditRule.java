/*
 * Flags methods that call something on a local HttpSession variable outside a synchronized
 * statement. The auditor walks the JDT AST with three stacks. sessionStack holds one entry per
 * type or method scope: null, or the latest fragment in that scope whose type is HttpSession or a
 * subtype. inSynchronizedBlock and hasViolation hold one flag per method. Type-like declarations
 * push a null scope and pop it at their end, so inside a nested class an outer method's session
 * never matches. When a method with a flagged call ends, one violation is reported on the session
 * declaration's name, with the method's identifier as its parameter.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class UseSessionSynhronizedAuditRule extends CompilationUnitAuditRule {

	protected static final String VIOLATION_ID =
		"com.lanrivia.assist.eclipse.struts.sessionMustBeSynchronized.notSynchronized"; //$NON-NLS-1$

	/**
	 * Builds a new auditor for each analysis, passing the rule both as the owning rule and as the
	 * analysis item.
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new UseSessionSynhronizedCodeAuditor(this, context, this);
	}

	public static class UseSessionSynhronizedCodeAuditor extends AbstractCodeAuditor {
		/**
		 * One entry per method being visited, true while the walk is inside a synchronized
		 * statement of that method.
		 */
		private BooleanStack inSynchronizedBlock;
		/**
		 * One entry per type or method scope, null until an HttpSession-typed fragment is declared
		 * in that scope.
		 */
		private SimpleStack sessionStack;
		/**
		 * One entry per method, set once a call on the tracked session happens outside a
		 * synchronized statement.
		 */
		private BooleanStack hasViolation;
		final UseSessionSynhronizedAuditRule rule;

		public UseSessionSynhronizedCodeAuditor(UseSessionSynhronizedAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			inSynchronizedBlock = new BooleanStack();
			sessionStack = new SimpleStack();
			hasViolation = new BooleanStack();
		}

		public boolean visit(AnnotationTypeDeclaration node) {
			// A null entry for this scope keeps session calls in its members from matching an
			// enclosing method's variable.
			sessionStack.push(null);
			return true;
		}

		public void endVisit(AnnotationTypeDeclaration node) {
			sessionStack.pop();
		}
		
		public boolean visit(AnonymousClassDeclaration node) {
			sessionStack.push(null);
			return true;
		}
		
		public void endVisit(AnonymousClassDeclaration node) {
			sessionStack.pop();
		}	
		
		public boolean visit(EnumDeclaration node) {
			sessionStack.push(null);
			return true;
		}
		
		public void endVisit(EnumDeclaration node) {
			sessionStack.pop();
		}
			
		public boolean visit(TypeDeclaration node) {
			sessionStack.push(null);
			return true;
		}

		public void endVisit(TypeDeclaration node) {
			sessionStack.pop();
		}

		/**
		 * Pushes a new entry on all three stacks, and endVisit(MethodDeclaration) pops them, so
		 * methods of local or anonymous classes get their own state.
		 */
		public boolean visit(MethodDeclaration node) {
			inSynchronizedBlock.push(false);
			hasViolation.push(false);
			sessionStack.push(null);
			return true;
		}

		/**
		 * Pops and pushes so the fragment replaces the current scope's top. With `HttpSession a =
		 * ..., b = ...;` only b stays tracked for the method.
		 */
		public boolean visit(VariableDeclarationFragment node) {
			IVariableBinding variable = node.resolveBinding();
			// resolveBinding can return null when bindings are unavailable, and such fragments are
			// skipped.
			if (variable != null && ITypeBindingUtilities.isTypeOrSubtype(variable.getType(), "javax.servlet.http", "HttpSession")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				sessionStack.pop();
				sessionStack.push(node);
			}
			return true;
		}

		/**
		 * Marks the current method as inside a synchronized statement until the matching endVisit
		 * resets the flag.
		 */
		public boolean visit(SynchronizedStatement node) {
			inSynchronizedBlock.replaceTop(true);
			return true;
		}

		public boolean visit(MethodInvocation node) {
			// No session declared in this scope yet. Returning false also skips visiting this
			// call's receiver and arguments.
			if (sessionStack.peek() == null)
				return false;

			// Only calls whose receiver is a plain name, such as session.getAttribute(...), are
			// compared. Qualified or chained receivers are not.
			if (node.getExpression() instanceof SimpleName) {
				SimpleName name = (SimpleName) node.getExpression();

				// Compares resolved bindings rather than text, so another variable with the same
				// name in a different scope does not match.
				if (((VariableDeclarationFragment) sessionStack.peek()).resolveBinding().equals(
					name.resolveBinding())) {
						if (!inSynchronizedBlock.peek())
							hasViolation.replaceTop(true);
				}
			}
			return true;
		}

		public void endVisit(SynchronizedStatement node) {
			inSynchronizedBlock.replaceTop(false);
		}

		/**
		 * Reports at most one violation per method, however many unsynchronized calls it makes,
		 * then pops the entries that visit(MethodDeclaration) pushed.
		 */
		public void endVisit(MethodDeclaration node) {
			if (hasViolation.peek())
				createViolation(node.getName(), (VariableDeclarationFragment) sessionStack.peek());
			inSynchronizedBlock.pop();
			sessionStack.pop();
			hasViolation.pop();
		}

		/**
		 * The fragment starts at its name, so for `session = request.getSession()` the range
		 * covers just `session`.
		 */
		private void createViolation(SimpleName method, VariableDeclarationFragment node) {
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getName().getLength();
			AuditViolationImpl violation =
				new AuditViolationImpl(
					VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					new String[] { method.getIdentifier()});
			addViolation(violation);
		}
	}
}

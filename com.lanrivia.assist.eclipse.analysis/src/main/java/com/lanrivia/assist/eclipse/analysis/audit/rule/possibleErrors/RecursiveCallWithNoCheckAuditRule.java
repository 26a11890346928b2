package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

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
import com.lanrivia.assist.eclipse.core.util.BooleanStack;

import java.util.Stack;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.WhileStatement;

/** Rule that looks for recursively called methods where no possible 'check' could be done
 *  to prevent infinite recursive calls.
 * 
 */
public class RecursiveCallWithNoCheckAuditRule extends CompilationUnitAuditRule {

	/**
	 * The one violation ID for this rule. The message argument is the simple name of the method
	 * being called.
	 */
	protected static final String RECURSIVECALL_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.recursiveCallWithNoCheck.recursiveCall";
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.AbstractCompilationUnitAuditRule#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	@Override
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Only Java compilation units and JSP expression targets are checked. Every other target
		// type is skipped.
		if ((targetType instanceof CompilationUnitAnalysisTargetType)
				|| (targetType instanceof JSPExpressionAnalysisTargetType)) {				
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.AbstractCompilationUnitAuditRule#isAppropriateFor(
	 *     com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 */
	@Override
	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPExpressionAnalysisTarget)) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	@Override
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed twice: once as the owning rule and once as the analysis item.
		return new RecursiveCallWithNoCheckCodeAuditor(this, context, this);
	}
	
	/** Code auditor for 'recursive call with no check' audit rule.
	 * 
	 */
	public static class RecursiveCallWithNoCheckCodeAuditor extends AbstractCodeAuditor {
		/**
		 * Holds the binding of the innermost enclosing method, or null when a type body is
		 * innermost. Every visit that pushes has a matching endVisit that pops, so the top always
		 * matches the current nesting.
		 */
		private Stack methodBindingStack;
		/**
		 * Holds one flag per enclosing method declaration. A flag turns true once a return
		 * statement is visited inside that method, earlier in source order.
		 */
		private BooleanStack returnFoundStack;
		final RecursiveCallWithNoCheckAuditRule rule;
		
		/**
		 * Constructor.
		 * 
		 * @param rule the rule this auditor belongs to
		 * @param context the analysis context used for reporting problems
		 * @param item the audit item this auditor is for
		 */
		public RecursiveCallWithNoCheckCodeAuditor(RecursiveCallWithNoCheckAuditRule rule,
											 AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			methodBindingStack = new Stack();
			returnFoundStack = new BooleanStack();
			// This bottom null means peek never meets an empty stack, even for nodes visited
			// outside any type declaration.
			methodBindingStack.push(null);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(
		 * org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
		 */
		@Override
		public boolean visit(AnnotationTypeDeclaration node) {
			// Null hides an outer method's binding from a nested type's body. Calls in field
			// initializers are therefore never treated as recursive.
			methodBindingStack.push(null);
			return true;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(
		 * org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
		 */
		@Override
		public void endVisit(AnnotationTypeDeclaration node) {
			methodBindingStack.pop();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(
		 * org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
		 */
		@Override
		public boolean visit(AnonymousClassDeclaration node) {
			// A method of an anonymous class gets its own entry, so calls to the enclosing method
			// from inside it are not counted as recursion.
			methodBindingStack.push(null);
			return true;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(
		 * org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
		 */
		@Override
		public void endVisit(AnonymousClassDeclaration node) {
			methodBindingStack.pop();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(
		 * org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		@Override
		public boolean visit(EnumDeclaration node) {
			methodBindingStack.push(null);
			return true;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(
		 * org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		@Override
		public void endVisit(EnumDeclaration node) {
			methodBindingStack.pop();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(
		 * org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		@Override
		public boolean visit(TypeDeclaration node) {
			methodBindingStack.push(null);
			return true;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(
		 * org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		@Override
		public void endVisit(TypeDeclaration node) {
			methodBindingStack.pop();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(
		 * org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		@Override
		public boolean visit(MethodDeclaration node) {
			// A null binding makes visit(MethodInvocation) ignore every call in this method. The
			// returnFoundStack entry is still pushed, so the two stacks stay paired.
			methodBindingStack.push(node.resolveBinding());
			returnFoundStack.push(false);
			return true;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(
		 * org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		@Override
		public void endVisit(MethodDeclaration node) {
			// Both pops must mirror the two pushes in visit.
			methodBindingStack.pop();
			returnFoundStack.pop();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(
		 * org.eclipse.jdt.core.dom.MethodInvocation)
		 */
		@Override
		public boolean visit(MethodInvocation node) {
			// Check if this is a call from other than a method
			IMethodBinding currentMethod = (IMethodBinding) methodBindingStack.peek();
			if (currentMethod == null) return true;
			
			// Check if this is a call to the same method
			IMethodBinding invokedMethod = node.resolveMethodBinding();
			// The identity comparison relies on JDT supplying one binding object per method within
			// a single AST.
			if ((invokedMethod != null) && (currentMethod == invokedMethod)) {
				// Do not create violation if the recursive call is in a conditional block
				if (isParentAConditional(node)) return true;
				
				// Check that there is not a 'return' statement prior to this recursive method call
				if (!returnFoundStack.peek()) {
					// This point is reached only for an unconditional self-call with no return
					// earlier in the method. For example, `void f() { f(); }` is reported.
					createRecursiveCallViolation(node);
				}
			}	

			return true;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(
		 * org.eclipse.jdt.core.dom.ReturnStatement)
		 */
		@Override
		public boolean visit(ReturnStatement node) {
			// A non-null top means a method declaration is innermost, so returnFoundStack has an
			// entry to update. A return nested under a type body, such as inside a
			// field-initializer lambda, is skipped here.
			if (methodBindingStack.peek() != null) {
				// Prevent method from violating the rule
				returnFoundStack.replaceTop(true);
			}
			return true;
		}
		
		/**
		 * Walks up the ancestors as far as the enclosing MethodDeclaration. It returns true if any
		 * if, loop or switch lies in between, so `if (n > 0) f(n - 1);` is not reported. Stopping
		 * at the method keeps conditionals outside it from counting.
		 */
		private boolean isParentAConditional(MethodInvocation node) {
			boolean conditional = false;
			ASTNode parent = node.getParent();
			while ((parent != null) && !(parent instanceof MethodDeclaration)) { 
				if ((parent instanceof IfStatement) || (parent instanceof ForStatement)
					|| (parent instanceof WhileStatement) || (parent instanceof DoStatement)
					|| (parent instanceof SwitchStatement) || (parent instanceof EnhancedForStatement)) {
					conditional = true;
				}
				parent = parent.getParent();
			}
			return conditional;
		}
		
		private void createRecursiveCallViolation(MethodInvocation node) {
			int startIndex = node.getStartPosition();
			// The range covers the whole invocation, receiver and arguments included. For example,
			// start 120 with length 15 gives 120..135.
			int endIndex = startIndex + node.getLength();
			AuditViolationImpl violation = 
				new AuditViolationImpl(
						RECURSIVECALL_VIOLATION_ID, // Just one id for this rule
						getContext(),
						startIndex, // Start position
						endIndex, // End position
						new String[] {node.getName().getIdentifier()} // Message argument list
					);
			addViolation(violation);
		}
	}
}

/*
 * Reports calls to the JUnit fail assertion made inside a catch clause of a method whose name
 * starts with "test", within a class that JUnitUtilities.isTestCase accepts. Three boolean stacks
 * record the innermost enclosing context: inTestCase for each type, inTestMethod for each method
 * and inCatchClause for each catch clause. Each visit pushes and the matching endVisit pops, so
 * the tops describe the node being visited. visit(MethodInvocation) reports only when all three
 * tops are true.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.junit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.JUnitUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Code Auditor for JUnit - ensures that
 * <code>fail()</code> is not invoked in catch blocks in
 * <code>test*()</code> methods. Use <code>Test</code> annotation
 * 
 * with <code>expected=SomeException.class</code> instead.
 * <p>
 * This auditor is in violation if a <code>test*()</code>
 * method invokes <code>fail()</code> within a catch block.
 * </p>
 */
public class FailInvokedInCatchAuditRule extends CompilationUnitAuditRule {

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new FailInvokedInCatchCodeAuditor(this, context, this);
	}

	public static class FailInvokedInCatchCodeAuditor extends AbstractCodeAuditor {
		private BooleanStack inTestCase;
		private BooleanStack inTestMethod;
		private BooleanStack inCatchClause;
		final FailInvokedInCatchAuditRule rule;

		public FailInvokedInCatchCodeAuditor(
			FailInvokedInCatchAuditRule rule,
			AnalysisContext context,
			AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			inTestCase = new BooleanStack();
			inTestMethod = new BooleanStack();
			inCatchClause = new BooleanStack();
			// Base entries of false let peek answer before any type, method or catch clause has
			// been entered.
			inTestCase.push(false);
			inTestMethod.push(false);
			inCatchClause.push(false);
		}

		public boolean visit(AnnotationTypeDeclaration node) {
			inTestCase.push(false);
			inTestMethod.push(false);
			return true;
		}

		public void endVisit(AnnotationTypeDeclaration node) {
			inTestMethod.pop();
			inTestCase.pop();
		}

		public boolean visit(AnonymousClassDeclaration node) {
			inTestCase.push(JUnitUtilities.isTestCase(node.resolveBinding()));
			inTestMethod.push(false);
			return true;
		}

		public void endVisit(AnonymousClassDeclaration node) {
			inTestMethod.pop();
			inTestCase.pop();
		}
		
		public boolean visit(CompilationUnit node) {
			// A further false entry is added for each compilation unit, on top of the
			// constructor's base entry, and is popped again in endVisit.
			inCatchClause.push(false);
			return true;
		}
		
		public void endVisit(CompilationUnit node) {
			inCatchClause.pop();
		}

		public boolean visit(CatchClause node) {
			// The catch flag is not reset by type or method declarations, so code in an anonymous
			// class body written inside a catch block still sees true here.
			inCatchClause.push(true);
			return true;
		}
		
		public void endVisit(CatchClause node) {
			inCatchClause.pop();
		}
		
		public boolean visit(EnumDeclaration node) {
			inTestCase.push(false);
			inTestMethod.push(false);
			return true;
		}

		public void endVisit(EnumDeclaration node) {
			inTestMethod.pop();
			inTestCase.pop();
		}

		public boolean visit(MethodDeclaration node) {
			// The test method check is by name only: "testLogin" and "tester" both push true,
			// while "setUp" pushes false. Whether the enclosing class is a test case is checked
			// separately at each invocation.
			inTestMethod.push(node.getName().getIdentifier().startsWith("test"));
			return true;
		}

		public void endVisit(MethodDeclaration node) {
			inTestMethod.pop();
		}

		public boolean visit(MethodInvocation node) {
			IMethodBinding method = node.resolveMethodBinding();
			// resolveMethodBinding yields null for a call whose binding cannot be resolved, and
			// such calls are never reported.
			if (method != null &&
				inTestCase.peek() &&
				inTestMethod.peek() &&
				inCatchClause.peek() &&
				JUnitUtilities.isAssertionMethod(method, "fail")) {
				SimpleName name = node.getName();
				int startPosition = name.getStartPosition();
				int endPosition = startPosition + name.getLength();

				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.failInvokedInCatch.invoked",
					getContext(),
					startPosition,
					endPosition,
					AbstractAuditRule.EMPTY_PARAMETERS);
				addViolation(violation);
			}
			return true;
		}

		public boolean visit(TypeDeclaration node) {
			inTestCase.push(JUnitUtilities.isTestCase(node.resolveBinding()));
			// Pushing false for the type body means a field initializer of a nested type is not
			// taken to be inside the outer test method, while each method in the type pushes its
			// own entry.
			inTestMethod.push(false);
			return true;
		}

		public void endVisit(TypeDeclaration node) {
			inTestMethod.pop();
			inTestCase.pop();
		}
	} // FailInvokedInCatchCodeAuditor
}

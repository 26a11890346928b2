/*
 * Reports test methods in test case classes that never call an assertion method. One stack,
 * inTestCase, records whether the innermost enclosing type is a test case as judged by
 * JUnitUtilities.isTestCase. A second stack, missingAssert, holds one flag for each method,
 * initializer or variable fragment being visited. A method's flag starts true only for a test
 * method in a test case, and any resolved assertion call clears the top flag.
 * endVisit(MethodDeclaration) then pops the flag and reports the method name if it is still true.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.junit;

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
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class MissingAssertAuditRule extends CompilationUnitAuditRule {

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new MissingAssertCodeAuditor(this, context, this);
	}

	public static class MissingAssertCodeAuditor extends AbstractCodeAuditor {
		private BooleanStack inTestCase;
		private BooleanStack missingAssert;
		final MissingAssertAuditRule rule;

		public MissingAssertCodeAuditor(
			MissingAssertAuditRule rule,
			AnalysisContext context,
			AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			inTestCase = new BooleanStack();
			missingAssert = new BooleanStack();
		}

		public boolean visit(AnnotationTypeDeclaration node) {
			inTestCase.push(false);
			return true;
		}

		public void endVisit(AnnotationTypeDeclaration node) {
			inTestCase.pop();
		}

		public boolean visit(AnonymousClassDeclaration node) {
			inTestCase.push(JUnitUtilities.isTestCase(node.resolveBinding()));
			return true;
		}

		public void endVisit(AnonymousClassDeclaration node) {
			inTestCase.pop();
		}

		public boolean visit(EnumDeclaration node) {
			inTestCase.push(false);
			return true;
		}

		public void endVisit(EnumDeclaration node) {
			inTestCase.pop();
		}

		public boolean visit(TypeDeclaration node) {
			inTestCase.push(JUnitUtilities.isTestCase(node.resolveBinding()));
			return true;
		}

		public void endVisit(TypeDeclaration node) {
			inTestCase.pop();
		}

		public boolean visit(Initializer node) {
			// Initializers get their own false entry, so assertion calls in them clear that entry
			// rather than an enclosing method's. They are never reported, because only
			// endVisit(MethodDeclaration) reports.
			missingAssert.push(false);
			return true;
		}
		
		public void endVisit(Initializer node) {
			missingAssert.pop();
		}
		
		public boolean visit(MethodDeclaration node) {
			// For example, testSave in a test case pushes true, while a method that isTestMethod
			// rejects, or any method in a non-test class, pushes false and can never be reported.
			missingAssert.push(inTestCase.peek() && JUnitUtilities.isTestMethod(node));
			return true;
		}

		public void endVisit(MethodDeclaration node) {
			// If we are in violation make note of it
			if (missingAssert.pop()) {
				SimpleName name = node.getName();
				int startPosition = name.getStartPosition();
				int endPosition = startPosition + name.getLength();

				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.missingAssertInTestMethod.missingAssert",
					getContext(),
					startPosition,
					endPosition,
					new String[] {name.getIdentifier()});
				addViolation(violation);
			}
		}

		public boolean visit(MethodInvocation node) {
			IMethodBinding method = node.resolveMethodBinding();
			if (method != null) {
				if (JUnitUtilities.isAssertionMethod(method)) {
					// Only the innermost entry changes, so an assertion in an anonymous class
					// method or in a variable initializer does not clear the enclosing test
					// method's flag.
					missingAssert.replaceTop(false);
				}
			}
			return true;
		}

		public boolean visit(VariableDeclarationFragment node) {
			// Fields and local variables alike get an entry of false, which also gives assertion
			// calls in field initializers a top entry to clear.
			missingAssert.push(false);
			return true;
		}
		
		public void endVisit(VariableDeclarationFragment node) {
			missingAssert.pop();
		}
	} // MissingAssertCodeAuditor
}

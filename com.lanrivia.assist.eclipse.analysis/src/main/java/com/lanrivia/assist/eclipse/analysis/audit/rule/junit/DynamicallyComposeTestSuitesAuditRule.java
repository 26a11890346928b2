/*
 * Reports each JUnit 3 suite method declared inside a JUnit 3 test case class, and marks the
 * method's name. A stack of booleans tracks whether the innermost enclosing type is such a test
 * case. Type declarations push the result of JUnitUtilities.isJUnit3TestCase, while annotation
 * types, anonymous classes and enums push false, and each matching endVisit pops. Method
 * declarations read the top of that stack, so a suite method in a helper class nested in a test
 * case is judged by the nested class alone.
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
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Code Auditor for JUnit -
 * ensures that JUnit test suites are dynamically composed.
 * <p>
 * This auditor is in violation if:<br/>
 * <ul>
 *   <li>A public static method named <code>suite()</code> in a TestCase returns a TestSuite.</li>
 * </ul>
 * </p>
 */
public class DynamicallyComposeTestSuitesAuditRule extends CompilationUnitAuditRule {

	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed twice: once as the owning rule and once as the AnalysisItem that the
		// auditor reports against.
		return new DynamicallyComposeTestSuitesCodeAuditor(this, context, this);
	}

	public static class DynamicallyComposeTestSuitesCodeAuditor extends AbstractCodeAuditor {
		/**
		 * No base entry is pushed, so the peek in visit(MethodDeclaration) relies on an enclosing
		 * type having pushed an entry first.
		 */
		private BooleanStack inTestCase;
		final DynamicallyComposeTestSuitesAuditRule rule;

		public DynamicallyComposeTestSuitesCodeAuditor(
			DynamicallyComposeTestSuitesAuditRule rule,
			AnalysisContext context,
			AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			inTestCase = new BooleanStack();
		}

		public boolean visit(AnnotationTypeDeclaration node) {
			inTestCase.push(false);
			return true;
		}

		public void endVisit(AnnotationTypeDeclaration node) {
			inTestCase.pop();
		}

		public boolean visit(AnonymousClassDeclaration node) {
			inTestCase.push(false);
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

		public boolean visit(MethodDeclaration node) {
			if (inTestCase.peek()) {
				if (JUnitUtilities.isJUnit3SuiteMethod(node)) {
					SimpleName name = node.getName();
					// The violation spans only the identifier: a name starting at offset 300 with
					// length 5 gives the range 300 to 305.
					int startPosition = name.getStartPosition();
					int endPosition = startPosition + name.getLength();

					AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.dynamicallyComposeTestSuites.declared",
						getContext(),
						startPosition,
						endPosition,
						AbstractAuditRule.EMPTY_PARAMETERS);
					addViolation(violation);
				}
			}
			// Returning true keeps visiting the method body, so anonymous classes inside it push
			// their own false entry.
			return true;
		}

		public boolean visit(TypeDeclaration node) {
			inTestCase.push(JUnitUtilities.isJUnit3TestCase(node.resolveBinding()));
			return true;
		}

		public void endVisit(TypeDeclaration node) {
			inTestCase.pop();
		}
	} // DynamicallyComposeTestSuitesCodeAuditor
}

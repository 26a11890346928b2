/*
 * Reports constructors of test case classes whose bodies do real work, and marks the constructor
 * name. A stack of booleans tracks whether the innermost enclosing type is a test case. Classes
 * and anonymous classes push the result of JUnitUtilities.isTestCase, while annotation types and
 * enums push false. visit(MethodDeclaration) checks the top of that stack and then calls
 * isConstructorWithSetUp. That method looks only at the number of statements in the body and the
 * kind of the first one.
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

import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class NoSetUpInConstructorsAuditRule extends CompilationUnitAuditRule {

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new NoSetUpInConstructorsCodeAuditor(this, context, this);
	}


	public static class NoSetUpInConstructorsCodeAuditor extends AbstractCodeAuditor {
		private BooleanStack inTestCase;

		final NoSetUpInConstructorsAuditRule rule;

		public NoSetUpInConstructorsCodeAuditor(
			NoSetUpInConstructorsAuditRule rule,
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

		public boolean visit(MethodDeclaration node) {
			// inTestCase.peek() is evaluated first, so the body inspection runs only for methods
			// of test case types.
			if (inTestCase.peek() && isConstructorWithSetUp(node)) {

				SimpleName name = node.getName();
				int startPosition = name.getStartPosition();
				// The range covers the constructor's name, which for a constructor is the class
				// name.
				int endPosition = startPosition + name.getLength();

				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.noSetUpInConstructors.nonEmpty",
					getContext(),
					startPosition,
					endPosition,
					AbstractAuditRule.EMPTY_PARAMETERS);
				addViolation(violation);
			}
			return true;
		}


		public boolean visit(TypeDeclaration node) {
			// A nested class pushes its own entry, so a constructor in a plain helper class nested
			// in a test case is not reported.
			inTestCase.push(JUnitUtilities.isTestCase(node.resolveBinding()));
			return true;
		}


		public void endVisit(TypeDeclaration node) {
			inTestCase.pop();
		}


		private boolean isConstructorWithSetUp(MethodDeclaration method) {
			if (!method.isConstructor()) {
				return false;
			}
			Block body = method.getBody();
			// A constructor with no body is treated as having no set-up.
			if (body == null) {
				return false;
			}
			List statements = body.statements();
			int size = statements.size();
			// An empty body such as "MyTest() {}" is not reported.
			if (size == 0) {
				return false;
			}
			Statement first = (Statement) statements.get(0);
			// A lone super(...) or this(...) call does not count as set-up
			if ((first instanceof SuperConstructorInvocation) ||
				(first instanceof ConstructorInvocation)) {
				// "super(name);" alone passes, but "super(name); x = 1;" has two statements and is
				// reported. A first statement that is neither super(...) nor this(...) is reported
				// even when it is the only statement.
				if (size == 1) {
					return false;
				}
			}
			return true;
		}
	} // NoSetUpInConstructorsCodeAuditor
}

/*
 * Reports JUnit TestCase subclasses that use Struts Action or ActionForm types but do not extend
 * StrutsTestCase. Each type declaration pushes a false flag. Field, parameter and local variable
 * declarations whose type is Action, ActionForm or a subtype set the top flag to true; an array's
 * component type is checked instead. When the type ends, a violation goes on its name if it is a
 * TestCase subtype, is not a StrutsTestCase subtype, and its flag is set. The flag is then popped.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

public class UseStrutsTestCaseForUnitTestingAuditRule extends CompilationUnitAuditRule {

	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.useStrutsTestCaseForUnitTesting.testCase"; //$NON-NLS-1$

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new UseStrutsTestCaseForUnitTestingCodeAuditor(this, context, this);
	}

	/**
	 * Strips one array level with getComponentType, so an Action[] declaration is judged by its
	 * element type Action.
	 */
	private static class TypeHelper {
		public static Type getType(FieldDeclaration node) {
			Type type;
			if (node.getType().isArrayType())
				type = ((ArrayType) node.getType()).getComponentType();
			else
				type = node.getType();
			return type;
		}
		public static Type getType(SingleVariableDeclaration node) {
			Type type;
			if (node.getType().isArrayType())
				type = ((ArrayType) node.getType()).getComponentType();
			else
				type = node.getType();
			return type;
		}
		public static Type getType(VariableDeclarationStatement node) {
			Type type;
			if (node.getType().isArrayType())
				type = ((ArrayType) node.getType()).getComponentType();
			else
				type = node.getType();
			return type;
		}
	}
	public static class UseStrutsTestCaseForUnitTestingCodeAuditor extends AbstractCodeAuditor {
		private static final String ACTION_FORM_CLASS_NAME = "org.apache.struts.action.ActionForm"; //$NON-NLS-1$
		private static final String ACTION_CLASS_NAME = "org.apache.struts.action.Action"; //$NON-NLS-1$
		private static final String TEST_CASE_CLASS_NAME = "junit.framework.TestCase"; //$NON-NLS-1$
		private static final String STRUTS_TEST_CASE_CLASS_NAME = "org.apache.struts2.StrutsTestCase"; //$NON-NLS-1$
		/**
		 * One entry per type declaration being visited, true once a declaration inside it uses an
		 * Action or ActionForm type.
		 */
		private BooleanStack flag;
		final UseStrutsTestCaseForUnitTestingAuditRule rule;

		public UseStrutsTestCaseForUnitTestingCodeAuditor(
			UseStrutsTestCaseForUnitTestingAuditRule rule,
			AnalysisContext context,
			AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			flag = new BooleanStack();
		}

		public boolean visit(TypeDeclaration node) {
			flag.push(false);
			return true;
		}

		public void endVisit(TypeDeclaration node) {

			// Both checks use the type's resolved binding. Types outside the TestCase hierarchy,
			// or inside the StrutsTestCase one, are never reported whatever their flag says.
			if (ITypeBindingUtilities
				.isTypeOrSubtype(node.resolveBinding(), TEST_CASE_CLASS_NAME)
				&& !ITypeBindingUtilities.isTypeOrSubtype(
					node.resolveBinding(),
					STRUTS_TEST_CASE_CLASS_NAME))
				if (flag.peek())
					createStrutsTestCaseViolation(node.getName());
			flag.pop();
		}

		public boolean visit(FieldDeclaration node) {
			// When the type is not an Action or ActionForm, checkType returns false, so the
			// declaration's children, including initializers, are not visited.
			return checkType(TypeHelper.getType(node));
		}

		public boolean visit(SingleVariableDeclaration node) {
			return checkType( TypeHelper.getType(node) );
		}
		public boolean visit(VariableDeclarationStatement node) {
			return checkType ( TypeHelper.getType(node) );
		}

		/**
		 * Sets the flag of the innermost enclosing type declaration, so a declaration in a member
		 * class marks that class and not its outer class.
		 */
		private boolean checkType(Type type) {

			if ( ITypeBindingUtilities.isTypeOrSubtype(type.resolveBinding(),ACTION_CLASS_NAME) ||
					ITypeBindingUtilities.isTypeOrSubtype(type.resolveBinding(),ACTION_FORM_CLASS_NAME) )
			{
					flag.replaceTop(true);
					return true;
			}
			else
				return false;

		}

		/**
		 * The range covers exactly the type name, which also becomes the violation's only
		 * parameter.
		 */
		private void createStrutsTestCaseViolation(SimpleName node) {
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();

			AuditViolationImpl violation =
				new AuditViolationImpl(
					VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					new String[] { node.getIdentifier()});

			addViolation(violation);
		}
	}
}

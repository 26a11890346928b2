package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * This rule checks for actions whose only method is an execute method consisting of a single return statement that
 * does not return the "success" outcome, and suggests to use a ForwardAction instead.
 */
public class UseForwardActionWherePossibleAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Defines the violation id used to check if the current rule is in violation.
	 */
	protected static final String FORWARD_ACTION_VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.useForwardActionWherePossible.forwardAction"; //$NON-NLS-1$

	/**
	 * Defines the action class.
	 */
	protected final static String ACTION_CLASS_NAME = "org.apache.struts.action.Action"; //$NON-NLS-1$

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UseForwardActionWherePossibleCodeAuditor(this, context, this);
	}

	/**
	 * This is the actual class that analyzes a given execute method of a class that extends
	 * org.apache.struts.action.Action.
	 */
	public static class UseForwardActionWherePossibleCodeAuditor extends AbstractCodeAuditor
	{
		private boolean findSuccess;
		final UseForwardActionWherePossibleAuditRule rule;

		/**
		 * Creates an instance of UseForwardActionWherePossibleCodeAuditor.
		 * 
		 * @param context the context beeing evaluated.
		 * @param auditSource the source of the auditing process.
		 */
		public UseForwardActionWherePossibleCodeAuditor(UseForwardActionWherePossibleAuditRule rule,
														AnalysisContext context, AnalysisItem auditSource)
		{
			super(context, auditSource);
			this.rule = rule;
		}

		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public boolean visit(TypeDeclaration node)
		{
			if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_CLASS_NAME))
			{
				checkActionClass(node);
			}

			// Returning false means member and local types are never visited, and
			// visit(StringLiteral) only runs through the accept call in hasSuccessAction.
			return false;
		}

		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.StringLiteral)
		 */
		public boolean visit(StringLiteral node)
		{
			// The escaped value keeps its quotes, so this matches only the literal written as
			// "success". Any such literal in the returned expression counts, including a call
			// argument.
			if (node.getEscapedValue().equals("\"success\"")) //$NON-NLS-1$
			{
				findSuccess = true;
			}
			return false;
		}

		private void checkActionClass(TypeDeclaration node)
		{
			// getMethods includes constructors, so an action with a declared constructor has two
			// methods and is never reported.
			MethodDeclaration[] methods = node.getMethods();
			// Only one method is available in the class
			if (methods.length == 1)
			{
				String methodName = methods[0].getName().getIdentifier();

				// Is it the right one ?
				if (methodName.equals("execute")) //$NON-NLS-1$
				{
					// Check if it is a forward action
					if (isForwardAction(methods[0]) &&

					// Check that it doesn't return the "success" outcome
					!hasSuccessAction(methods[0]))
					{
						createForwardActionViolation(node.getName());
					}
				}
			}
		}

		private boolean isForwardAction(MethodDeclaration node)
		{
			if (node.getBody() == null)
			{
				return false;
			}
			List statements = node.getBody().statements();

			if (statements.size() == 1)
			{
				Statement s = (Statement) statements.get(0);

				if (s instanceof ReturnStatement)
				{
					return true;
				}
			}

			return false;
		}

		private boolean hasSuccessAction(MethodDeclaration node)
		{
			List statements = node.getBody().statements();

			if (statements.size() == 1)
			{
				Statement s = (Statement) statements.get(0);

				if (s instanceof ReturnStatement)
				{
					ReturnStatement rs = (ReturnStatement) s;
					Expression renurnedValue = rs.getExpression();
					// Reset before each visit, because the field is shared across classes and
					// visit(StringLiteral) only ever sets it.
					findSuccess = false;

					if (renurnedValue != null)
					{
						// Reuses this auditor as the visitor so that visit(StringLiteral) can set
						// findSuccess.
						renurnedValue.accept(this);
					}

					if (findSuccess)
					{

						return true;
					}
				}
			}

			return false;
		}

		/**
		 * Creates a violation.
		 */
		private void createForwardActionViolation(SimpleName node)
		{
			// The violation spans the class name.
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();

			AuditViolationImpl violation = new AuditViolationImpl(	FORWARD_ACTION_VIOLATION_ID,
																	getContext(), startIndex, endIndex,
																	new String[] { node.getIdentifier() });

			addViolation(violation);
		}
	}
}

package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.LoggingUtilities;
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
import com.lanrivia.eclipse.analysis.utilities.ast.ExpressionUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * An audit rule used to prevent dynamic String concatenation.
 */
public class DisallowStringConcatenationAuditRule extends
		CompilationUnitAuditRule {

	// Constants and Preference Names
	protected static final String ALLOW_CONSTANT_EXPRESSIONS = ".allowConstantExpressions";
	/**
	 * Each suffix is appended to the rule's preference identifier to form a boolean preference
	 * key.
	 */
	protected static final String ALLOW_IN_EXCEPTION_CREATION = ".allowInExceptionCreation";
	protected static final String ALLOW_IN_LOGGING_MESSAGES = ".allowInLoggingMessages";

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		// This rule is on unless the user turns it off.
		return true;
	}

	/**
	 * Returns an indication of whether constant expressions are allowed.
	 * 
	 * @return <code>true</code> if constant expressions are allowed,
	 *         <code>false</code> otherwise
	 */
	public boolean getAllowConstantExpressions() {
		String property = getPreferenceIdentifier()
			+ ALLOW_CONSTANT_EXPRESSIONS;
		// All three allowances default to false, so every dynamic String concatenation is flagged
		// unless the user opts in.
		getPreferenceStore().setDefault(property, false);

		return getPreferenceStore().getBoolean(property);
	}

	/**
	 * Sets the indication of whether constant expressions are allowed.
	 * 
	 * @param allowed
	 *            <code>true</code> if constant expressions are allowed,
	 *            <code>false</code> if otherwise
	 */
	public void setAllowConstantExpressions(boolean allowed) {
		String property = getPreferenceIdentifier()
			+ ALLOW_CONSTANT_EXPRESSIONS;
		getPreferenceStore().setValue(property, allowed);
	}

	/**
	 * Returns an indication of whether concatenation inside exception creation
	 * is allowed.
	 * 
	 * @return <code>true</code> if concatenation inside exception creation is
	 *         allowed, <code>false</code> otherwise
	 */
	public boolean getAllowInExceptionCreation() {
		String property = getPreferenceIdentifier()
			+ ALLOW_IN_EXCEPTION_CREATION;
		getPreferenceStore().setDefault(property, false);

		return getPreferenceStore().getBoolean(property);
	}

	/**
	 * Sets the indication of whether concatenation inside exception creation is
	 * allowed.
	 * 
	 * @param allowed
	 *            <code>true</code> if concatenation inside exception creation
	 *            is allowed, <code>false</code> if otherwise
	 */
	public void setAllowInExceptionCreation(boolean allowed) {
		String property = getPreferenceIdentifier()
			+ ALLOW_IN_EXCEPTION_CREATION;
		getPreferenceStore().setValue(property, allowed);
	}

	/**
	 * Returns an indication of whether concatenation is allowed to create
	 * logging messages.
	 * 
	 * @return <code>true</code> if concatenation inside logging methods is
	 *         allowed, <code>false</code> otherwise
	 */
	public boolean getAllowInLoggingMessages() {
		String property = getPreferenceIdentifier()
			+ ALLOW_IN_LOGGING_MESSAGES;
		getPreferenceStore().setDefault(property, false);

		return getPreferenceStore().getBoolean(property);
	}

	/**
	 * Sets the indication of whether concatenation is allowed to create logging
	 * messages.
	 * 
	 * @param allowed
	 *            <code>true</code> if concatenation inside logging methods is
	 *            allowed, <code>false</code> if otherwise
	 */
	public void setAllowInLoggingMessages(boolean allowed) {
		String property = getPreferenceIdentifier()
			+ ALLOW_IN_LOGGING_MESSAGES;
		getPreferenceStore().setValue(property, allowed);
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if ((!(targetType instanceof CompilationUnitAnalysisTargetType))
				&& (!(targetType instanceof JSPExpressionAnalysisTargetType))) {
			return false;
		}
		return true;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((!(target instanceof CompilationUnitAnalysisTarget))
				&& (!(target instanceof JSPExpressionAnalysisTarget))) {
			return false;
		}
		return true;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new DisallowStringConcatenationCodeAuditor(this, context, this);
	}

	/**
	 * A code auditor used to check for String concatenation in code.
	 */
	public static class DisallowStringConcatenationCodeAuditor extends
			AbstractCodeAuditor {

		// Cheatsheet
		private BooleanStack inExceptionCreation;
		/**
		 * Each stack holds one entry per enclosing node of its kind. The top entry tells whether
		 * any enclosing node is an exception creation or a logging call.
		 */
		private BooleanStack inLoggingMessage;

		final DisallowStringConcatenationAuditRule rule;
		
		/**
		 * Creates a new DisallowStringConcatenationCodeAuditor.
		 * 
		 * @param rule
		 *            The rule whose preferences control the auditor
		 * @param context
		 *            The context in which the code auditor is being created
		 * @param item
		 *            The item responsible for creating the code auditor
		 */
		public DisallowStringConcatenationCodeAuditor(DisallowStringConcatenationAuditRule rule, AnalysisContext context,
				AnalysisItem item) {
			super(context, item);
			this.rule = rule;

			// Create cheatsheet
			inExceptionCreation = new BooleanStack(); // true if in exception
			// creation, false if
			// not
			inLoggingMessage = new BooleanStack(); // true if in logging
			// message, false if not
			inExceptionCreation.push(false);
			// Base false entries let peek() answer for code outside any creation or invocation.
			inLoggingMessage.push(false);
		}

		/**
		 * Perform processing for a Assignment node.
		 * 
		 * @param node
		 *            The Assignment node to process
		 * @return <code>true</code> if visiting of its children should
		 *         continue, or <code>false</code> otherwise
		 */
		public boolean visit(Assignment node) {
			// String += is always flagged. The allowance preferences are not consulted here.
			if (node.getOperator() == Assignment.Operator.PLUS_ASSIGN) {
				ITypeBinding binding = node.resolveTypeBinding();
				// The binding is the type of the assignment, so numeric += is skipped.
				if (ITypeBindingUtilities.isString(binding)) {
					// Calculate source range of the node
					int start = node.getStartPosition();
					int end = start + node.getLength();

					// Flag it as a violation
					addViolation(new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.disallowStringConcatenation.invalid", //$NON-NLS-1$
							getContext(), start, end, AbstractAuditRule.EMPTY_PARAMETERS));
				}
			}

			// Let the traversal continue
			return true;
		}

		/**
		 * Perform processing for a InfixExpression node.
		 * 
		 * @param node
		 *            The InfixExpression node to process
		 * @return <code>true</code> if visiting of its children should
		 *         continue, or <code>false</code> otherwise
		 */
		public boolean visit(InfixExpression node) {
			// A chain such as a + b + c is one node with extended operands, so it is reported
			// once.
			if (node.getOperator() == InfixExpression.Operator.PLUS) {
				// Get the type binding for the node
				ITypeBinding binding = node.resolveTypeBinding();
				if (binding == null) {
					// If the whole expression did not resolve, the left and then the right operand
					// decide the type. If none resolves, nothing is reported.
					binding = node.getLeftOperand().resolveTypeBinding();
				}
				if (binding == null) {
					binding = node.getRightOperand().resolveTypeBinding();
				}
				if (binding == null) {
					return true;
				}

				// If the operands are String instances, then the use of plus is
				// possibly incorrect
				if (ITypeBindingUtilities.isString(binding)
						&& !isAllowed(node)) {
					// Calculate source range of the node
					int start = node.getStartPosition();
					int end = start + node.getLength();

					// Flag it as a violation
					addViolation(new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.disallowStringConcatenation.invalid", //$NON-NLS-1$
							getContext(), start, end, AbstractAuditRule.EMPTY_PARAMETERS));
				}
			}

			// Let the iteration continue
			return true;
		}

		// Visit methods for cheatsheet

		/**
		 * Perform processing for a ClassInstanceCreation node.
		 * 
		 * @param node
		 *            The ClassInstanceCreation node to process
		 * @return <code>true</code> if visiting of its children should
		 *         continue, or <code>false</code> otherwise
		 */
		public boolean visit(ClassInstanceCreation node) {
			// The flag is inherited. Inside new IllegalStateException(...), a nested new
			// StringBuilder(...) also pushes true, and so does any creation nested deeper.
			inExceptionCreation.push(inExceptionCreation.peek()
					|| ITypeBindingUtilities.isTypeOrSubtype(node
						.resolveTypeBinding(), "java.lang.Throwable")); //$NON-NLS-1$
			return true;
		}

		/**
		 * Perform processing for a ClassInstanceCreation node.
		 * 
		 * @param node
		 *            The ClassInstanceCreation node to process
		 */
		public void endVisit(ClassInstanceCreation node) {
			// Pops the entry pushed by the matching visit, keeping the stack at its base entry
			// outside all creations.
			inExceptionCreation.pop();
		}

		/**
		 * Perform processing for a MethodInvocation node.
		 * 
		 * @param node
		 *            The MethodInvocation node to process
		 * @return <code>true</code> if visiting of its children should
		 *         continue, or <code>false</code> otherwise
		 */
		public boolean visit(MethodInvocation node) {

			// The push must come before the concat checks below return early, so every visit
			// pushes once and endVisit's pop stays paired. Like the exception flag, once inside a
			// logging call every nested invocation inherits true.
			inLoggingMessage
				.push(inLoggingMessage.peek() || LoggingUtilities.isLoggingMethod(node));

			// If it is not the concat method, then skip it
			if (!node.getName().getIdentifier().equals("concat")) { //$NON-NLS-1$
				// Only an invocation named concat with a receiver and one argument can be reported
				// below.
				return true;
			}

			// If it has no receiver or not exactly one argument, then skip it
			Expression expression = node.getExpression();
			List list = node.arguments();
			// A concat call with no receiver is a method of the enclosing type, not String.concat,
			// and is skipped.
			if ((expression == null) || (list.size() != 1)) {
				return true;
			}

			// If the both the expression and the argument are String instances,
			// flag as a possible violation
			if (ITypeBindingUtilities.isString(expression.resolveTypeBinding())
					&& ITypeBindingUtilities.isString(((Expression) list.get(0))
						.resolveTypeBinding())) {
				// Calculate source range of the node
				int start = node.getStartPosition();
				int end = start + node.getLength();

				// Flag it as a violation
				addViolation(new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.disallowStringConcatenation.invalid", //$NON-NLS-1$
						getContext(), start, end, AbstractAuditRule.EMPTY_PARAMETERS));
			}

			// Let the iteration continue
			return true;
		}

		/**
		 * Perform processing for a MethodInvocation node.
		 * 
		 * @param node
		 *            The MethodInvocation node to process
		 */
		public void endVisit(MethodInvocation node) {
			inLoggingMessage.pop();
		}

		// Utility methods

		/**
		 * Returns an indication of whether this expression represents an allowed
		 * use of String concatenation.
		 * 
		 * @param node
		 *            The expression to check
		 * @return <code>true</code> if the expression is allowed,
		 *         <code>false</code> if otherwise
		 */
		private boolean isAllowed(InfixExpression node) {
			// Allow constant expressions, concatenation inside exception
			// creation or inside logging messages when so configured.
			if ((rule.getAllowConstantExpressions() && ExpressionUtilities
				.isConstantExpression(node))
					|| (rule.getAllowInExceptionCreation() && inExceptionCreation.peek())
					|| (rule.getAllowInLoggingMessages() && inLoggingMessage.peek())) {
				// Any one allowance suffices. Each applies only while its preference is on, and
				// the constant test needs the node to be a constant expression.
				return true;
			}

			return false;
		}
	}
}

package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NumberLiteral;

/** Rule that looks for comparisons involving a String method indexOf() or lastIndexOf()
 * against a 0 value.  Since a zero indicates a successful match, this is likely
 * contrary to the user's intent. 
 * 
 */
public class StringIndexOfUseAuditRule extends CompilationUnitAuditRule {

	/**
	 * Each ID names the operator that the quick fix puts in place of the one written.
	 */
	protected static final String SHOULDBEGTE_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.stringIndexOfUse.shouldBeGTE";
	protected static final String SHOULDBELTE_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.stringIndexOfUse.shouldBeLTE";
	protected static final String SHOULDBEGT_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.stringIndexOfUse.shouldBeGT";
	protected static final String SHOULDBELT_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.stringIndexOfUse.shouldBeLT";

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.AbstractCompilationUnitAuditRule#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	@Override
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Accepts compilation units and JSP declaration targets, not JSP expression targets.
		if ((targetType instanceof CompilationUnitAnalysisTargetType)
				|| (targetType instanceof JSPDeclarationAnalysisTargetType)) {				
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
		if ((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPDeclarationAnalysisTarget)) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	@Override
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new StringIndexOfUseCodeAuditor(this, context, this);
	}
	
	
	/** Code auditor for 'String indexOf use' audit rule.
	 * 
	 */
	public static class StringIndexOfUseCodeAuditor extends AbstractCodeAuditor {
		final StringIndexOfUseAuditRule rule;
		
		/**
		 * Constructor.
		 * 
		 * @param rule the rule this auditor belongs to
		 * @param context the analysis context used for reporting problems
		 * @param item the audit item this auditor is for
		 */
		public StringIndexOfUseCodeAuditor(StringIndexOfUseAuditRule rule,
				AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
			
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(
		 * org.eclipse.jdt.core.dom.InfixExpression)
		 */
		@Override
		public boolean visit(InfixExpression node) {
			InfixExpression.Operator operator = node.getOperator();
			Expression leftHandExpression = node.getLeftOperand();
			Expression rightHandExpression = node.getRightOperand();

			// If a something that we need to do analysis on is missing, stop analysis
			if ((operator == null) || (leftHandExpression == null) || (rightHandExpression == null)) return true;
			
			// Only check if the operator is an arithmetic comparison operator
			if (!isLT(operator) && !isGT(operator) && !isLTE(operator) && !isGTE(operator)) return true;
			
			// Unwrap the expressions in case a wrapping '(' and ')' is affecting us
			leftHandExpression = ASTNodeUtilities.unwrap(leftHandExpression);
			// Unwrapping lets `(s.indexOf(c)) > 0` be matched the same way as the bare call.
			rightHandExpression = ASTNodeUtilities.unwrap(rightHandExpression);
			
			// Check for a String.indexOf()|lastIndexOf() expression in the left or right operands
			boolean lhsIsIndexOf = isStringIndexOfExpression(leftHandExpression);
			boolean rhsIsIndexOf = isStringIndexOfExpression(rightHandExpression);

			// Test if the left or right operand are comparing against 0 (e.g. lis like ' < 0')
			boolean lhsIsZero = isNumberLiteralZero(leftHandExpression);
			// Only the four forms below are reported, because each one treats a match at index 0
			// as "not found". Forms such as `< 0`, `>= 0`, `0 > x` and `0 <= x` already test found
			// or not found correctly.
			boolean rhsIsZero = isNumberLiteralZero(rightHandExpression);
			
			// Create a violation based on the filled criteria
			if (lhsIsIndexOf && isGT(operator) && rhsIsZero) {
				// [ String.indexOf() > 0 ]
				createShouldBeGTEViolation(node);
			} else if (lhsIsZero && isLT(operator) && rhsIsIndexOf) {
				// [ 0 < String.indexOf() ]
				createShouldBeLTEViolation(node);
			} else if (lhsIsIndexOf && isLTE(operator) && rhsIsZero) {
				// [ String.indexOf() <= 0 ]
				createShouldBeLTViolation(node);
			} else if (lhsIsZero && isGTE(operator) && rhsIsIndexOf) {
				// [ 0 >= String.indexOf() ]
				createShouldBeGTViolation(node);
			}			
			return true;
		}
		
		private boolean isLT(InfixExpression.Operator operator) {
			// Operators are compared by their token text, for example "<", and each operator has a
			// distinct token.
			return InfixExpression.Operator.LESS.toString().equals(operator.toString());
		}
		
		private boolean isGT(InfixExpression.Operator operator) {
			return InfixExpression.Operator.GREATER.toString().equals(operator.toString());
		}
		
		private boolean isLTE(InfixExpression.Operator operator) {
			return InfixExpression.Operator.LESS_EQUALS.toString().equals(operator.toString());
		}
		
		private boolean isGTE(InfixExpression.Operator operator) {
			return InfixExpression.Operator.GREATER_EQUALS.toString().equals(operator.toString());
		}

		/**
		 * All four checks must pass. An unresolved binding, a method not declared on String, any
		 * other name, or a non-int return type yields false.
		 */
		private boolean isStringIndexOfExpression(Expression expression) {
			// Check if the expression is a method call
			if (!(expression instanceof MethodInvocation)) return false;
			MethodInvocation methodInvocation = (MethodInvocation) expression;			
			// Check that we can resolve the method binding (in case we want to make assumptions about the method)
			IMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
			if (methodBinding == null) return false;
			
			// Check that this method is part of the String class
			if (!ITypeBindingUtilities.isString(methodBinding.getDeclaringClass())) { 
				return false;
			}
			
			// Check that the method is called by the name 'indexOf(...)' or 'lastIndexOf(...)' 
			if (!methodInvocation.getName().getIdentifier().equals("indexOf")
					&& !methodInvocation.getName().getIdentifier().equals("lastIndexOf")) {
				return false;
			}
			
			// Check for a return type of 'int', which makes this type of a comparison possible
			if (!methodBinding.getReturnType().getName().equals("int")) {
				return false;
			}
			
			return true;
		}
		
		
		/**
		 * Only the literal token "0" counts. Spellings such as `00`, `0x0` or `0L`, and named
		 * constants, are not matched.
		 */
		private boolean isNumberLiteralZero(Expression expression) {
			// Check if the expression is a number literal
			if (!(expression instanceof NumberLiteral)) return false;
			NumberLiteral numberLiteral = (NumberLiteral) expression;
			// Check if the literal is the number '0'
			if (!numberLiteral.getToken().equals("0")) return false;
			return true;
		}
		
		
		private void createShouldBeGTEViolation(InfixExpression node) {
			// The range is the gap between the operands, covering the operator and its surrounding
			// whitespace. For `s.indexOf(c) > 0` with the left operand at 100 and length 12: start
			// is 112, the right operand starts at 115, and the text 112..114 (end inclusive)
			// becomes " >= ".
			int startIndex = node.getLeftOperand().getStartPosition() + node.getLeftOperand().getLength();
			int endIndex = node.getRightOperand().getStartPosition();
			AuditViolationImpl violation = 
				new AuditViolationImpl(
						SHOULDBEGTE_VIOLATION_ID,
						getContext(),
						startIndex, // Start position
						endIndex, // End position
						AbstractAuditRule.EMPTY_PARAMETERS // Message argument list
					);
			// Replace the operator text between the operands
			violation.setReplaceTextResolutionParameters(
					"com.lanrivia.assist.eclipse.audit.stringIndexOfUse.shouldBeGTE.makeGTE", startIndex, endIndex-1, " >= ");
			addViolation(violation);
		}

		private void createShouldBeLTEViolation(InfixExpression node) {
			// Same range as the GTE case. `0 < s.indexOf(c)` becomes `0 <= s.indexOf(c)`.
			int startIndex = node.getLeftOperand().getStartPosition() + node.getLeftOperand().getLength();
			int endIndex = node.getRightOperand().getStartPosition();
			AuditViolationImpl violation = 
				new AuditViolationImpl(
						SHOULDBELTE_VIOLATION_ID,
						getContext(),
						startIndex, // Start position
						endIndex, // End position
						AbstractAuditRule.EMPTY_PARAMETERS // Message argument list
					);
			// Replace the operator text between the operands
			violation.setReplaceTextResolutionParameters(
					"com.lanrivia.assist.eclipse.audit.stringIndexOfUse.shouldBeLTE.makeLTE", startIndex, endIndex-1, " <= ");
			addViolation(violation);
		}

		private void createShouldBeGTViolation(InfixExpression node) {
			// Same range as the GTE case. `0 >= s.indexOf(c)` becomes `0 > s.indexOf(c)`.
			int startIndex = node.getLeftOperand().getStartPosition() + node.getLeftOperand().getLength();
			int endIndex = node.getRightOperand().getStartPosition();
			AuditViolationImpl violation = 
				new AuditViolationImpl(
						SHOULDBEGT_VIOLATION_ID,
						getContext(),
						startIndex, // Start position
						endIndex, // End position
						AbstractAuditRule.EMPTY_PARAMETERS // Message argument list
					);
			// Replace the operator text between the operands
			violation.setReplaceTextResolutionParameters(
					"com.lanrivia.assist.eclipse.audit.stringIndexOfUse.shouldBeGT.makeGT", startIndex, endIndex-1, " > ");
			addViolation(violation);
		}

		private void createShouldBeLTViolation(InfixExpression node) {
			// Same range as the GTE case. `s.indexOf(c) <= 0` becomes `s.indexOf(c) < 0`.
			int startIndex = node.getLeftOperand().getStartPosition() + node.getLeftOperand().getLength();
			int endIndex = node.getRightOperand().getStartPosition();
			AuditViolationImpl violation = 
				new AuditViolationImpl(
						SHOULDBELT_VIOLATION_ID,
						getContext(),
						startIndex, // Start position
						endIndex, // End position
						AbstractAuditRule.EMPTY_PARAMETERS // Message argument list
					);
			// Replace the operator text between the operands
			violation.setReplaceTextResolutionParameters(
					"com.lanrivia.assist.eclipse.audit.stringIndexOfUse.shouldBeLT.makeLT", startIndex, endIndex-1, " < ");
			addViolation(violation);
		}
	}
}

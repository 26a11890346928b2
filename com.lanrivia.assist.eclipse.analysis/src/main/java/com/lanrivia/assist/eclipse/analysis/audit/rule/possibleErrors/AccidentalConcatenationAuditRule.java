/*
 * Flags string concatenations in which two numeric operands stand next to each other, such as
 * "returnCode: " + 2 + 2, where the numbers are appended one after the other rather than summed.
 * The rule accepts Java compilation units and JSP expressions and creates one auditor per
 * analysis. The auditor looks only at + nodes whose resolved type is String. It scans the operand
 * chain (left, right, then the extended operands that JDT uses for longer chains) for runs of
 * numeric neighbours. Each run becomes a violation whose suggested replacement wraps the run's
 * source in parentheses.
 */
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;

/**AccidentalConcatenation
 * checks for string concatenation with numbers on both sides - ie: "returnCode: " + 2 + 2
 */
public class AccidentalConcatenationAuditRule extends CompilationUnitAuditRule {
		
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Any target type other than these two makes the rule decline the target.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType)) {
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget)) {
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new AccidentalConcatenationAuditor(this, context, this);
	}
	
	public static class AccidentalConcatenationAuditor extends AbstractCodeAuditor {
		final AccidentalConcatenationAuditRule rule;

		public AccidentalConcatenationAuditor(AccidentalConcatenationAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.InfixExpression)
		 */
		public boolean visit(InfixExpression node) {
			InfixExpression.Operator operator = node.getOperator();
			// Only + can concatenate. For other operators nothing is reported, but their children
			// are still visited through the final return true.
			if (operator == InfixExpression.Operator.PLUS) {
				// Check the types
				Expression left = node.getLeftOperand();
				Expression right = node.getRightOperand();
				ITypeBinding type = node.resolveTypeBinding();
				// The node's type is String only when some operand in the chain is a String, so
				// purely numeric additions never get past this test.
				if (ITypeBindingUtilities.isString(type)) {
					// There is at least one string... but for the rule to hit
					// we need to have two numbers
					if (!this.isNumeric(left) || !this.isNumeric(right)) {
						List extended_operands = node.extendedOperands();
						boolean lastWasNumeric = this.isNumeric(right);
						// we have a left operand, and a right operand
						int laststartpos = 0;
						// laststartpos holds the start of the operand before curexp, and it
						// becomes the start of a run when curexp continues it.
						laststartpos = right.getStartPosition();
						for (Iterator it = extended_operands.iterator(); it.hasNext();) {
							Expression curexp = (Expression)it.next();
							if (lastWasNumeric && this.isNumeric(curexp)) {
								int startIndex = laststartpos;
								// The arithmetic reduces to the end offset of curexp, which is its
								// start plus its length.
								int endIndex = startIndex + curexp.getStartPosition() - startIndex + curexp.getLength();
								
								// we're bias toward extending our violation out as far as possible
								while (it.hasNext()) {
									curexp = (Expression)it.next();
									if (this.isNumeric(curexp)) {
										endIndex = startIndex + curexp.getStartPosition() - startIndex + curexp.getLength();
									} else {
										break;
									}
								}
								addViolation(this.getViolation(startIndex, endIndex));
							}
							laststartpos = curexp.getStartPosition();
							lastWasNumeric = this.isNumeric(curexp);
						}
					} else {
						// Both leading operands are numeric here. Example: 2 + 2 + "x" has no
						// numeric pair among the extended operands, so only the fallback violation
						// is added, spanning "2 + 2".
						boolean addedviol = false;
						// the left and right are both numbers (or things we consider to be numbers and will report anyway)
						List extended_operands = node.extendedOperands();
						boolean lastWasNumeric = this.isNumeric(left);
						int startIndex = left.getStartPosition();
						int endIndex = startIndex + right.getStartPosition() - startIndex + right.getLength();
						for (Iterator it = extended_operands.iterator(); it.hasNext();) {
							Expression curexp = (Expression)it.next();
							// Each numeric operand that follows a numeric one adds a violation
							// with the same start and an end moved to that operand. For 1 + 2 + 3
							// + "s", one violation spans from 1 through 3.
							if (lastWasNumeric && this.isNumeric(curexp)) {
								endIndex = startIndex + curexp.getStartPosition() - startIndex + curexp.getLength();
								addViolation(this.getViolation(startIndex, endIndex));
								addedviol = true;
							}
							lastWasNumeric = this.isNumeric(curexp);
						}
						// When no extended operand lengthened the run, the left and right pair
						// alone is reported.
						if (!addedviol) {
							// add a single violation
							addViolation(this.getViolation(startIndex, endIndex));
						}
					}
				}
			}
			return true;
		}
		
		/**
		 * A null operand is non-numeric. Any primitive except char and boolean counts as numeric, and
		 * so does any subtype of Number.
		 */
		private boolean isNumeric(Expression e) {
			if (e == null) {
				return false;
			}
			ITypeBinding type = e.resolveTypeBinding();
			
			if (type.isPrimitive()) {
				return !ITypeBindingUtilities.isCharacter(type) && !ITypeBindingUtilities.isBoolean(type);
			} else if (ITypeBindingUtilities.isTypeOrSubtype(type, "java.lang.Number")) {
				return true;
			}
			return false;
		}
		
		/**
		 * Builds the violation for the given offsets. It attaches the source between them, wrapped
		 * in parentheses, as the "replacementText" resolution parameter, so 2 + 2 becomes (2 + 2).
		 */
		private AuditViolationImpl getViolation(int startIndex, int endIndex) {
			AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.accidentalConcatenation.concatenation",
															  getContext(),
															  startIndex,
															  endIndex,
															  AbstractAuditRule.EMPTY_PARAMETERS);
			violation.setResolutionParameter("replacementText", "(" + this.getSourceBetween(startIndex, endIndex) + ')');
			return violation;
		}
	}
}

package com.lanrivia.assist.eclipse.analysis.audit.rule.uiSpecific;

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

import java.util.List;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;

/**
 * An audit rule which flags all places where the "&" operator is used instead of "|" to combine styles for SWT.
 */
 
public class UseOrToCombineSWTStylesAuditRule extends CompilationUnitAuditRule {

	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Only compilation unit and JSP expression targets are analyzed.
		if((targetType instanceof CompilationUnitAnalysisTargetType) || (targetType instanceof JSPExpressionAnalysisTargetType)) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isAppropriateFor(AnalysisTarget target) {
		// Same restriction as the type check above, applied to a concrete target.
		if((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPExpressionAnalysisTarget)) {
			return true;
		} else {
			return false;
		}
	}
	
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new UseOrToCombineSWTStylesCodeAuditor(this, context, this);
	}

	public static class UseOrToCombineSWTStylesCodeAuditor extends AbstractCodeAuditor {
		
		/** Reference to the rule itself */
		final UseOrToCombineSWTStylesAuditRule rule;
		
		/**
		 * The constructor simply initializes internal state variables
		 */
		public UseOrToCombineSWTStylesCodeAuditor(UseOrToCombineSWTStylesAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			
			this.rule = rule;
		}
		
		/**
		 * Looks for invocations of widget constructors.  Widgets for this rule are any class which 
		 * is derived from the org.eclipse.swt.widgets.Widget class.  Given the constructor, we pick 
		 * through the arguments from the second one on, stopping at the first style parameter of 
		 * type int; if none is found, we check the first argument.  We accept QualifiedNames and 
		 * ORs of QualifiedNames, and flag ANDs.
		 * @param node NewClassInstance being visited
		 */
		public boolean visit(ClassInstanceCreation node) {
			
			//Make sure that we are constructing some kind of Widget derived object:
			IMethodBinding constructorBinding = node.resolveConstructorBinding();
			// Unresolved constructors are skipped. Returning true still lets nested creations in
			// the arguments be visited.
			if(constructorBinding == null) return true;
			ITypeBinding widgetTypeBinding = constructorBinding.getDeclaringClass();
			// Only constructors declared by org.eclipse.swt.widgets.Widget or a subtype are
			// checked.
			if(	!ITypeBindingUtilities.isTypeOrSubtype(
					widgetTypeBinding, "org.eclipse.swt.widgets", "Widget")) { //$NON-NLS-1$ //$NON-NLS-2$
				return true;
			}
			
			//Now let's try to find the style parameter.  We look for the first int parameter 
			// starting at 1 and going up.  After that, if we haven't found one, we check 0
			List arguments = node.arguments();
			int argumentCount = arguments.size();
			// SWT widget constructors usually take (parent, style), so the search starts at index
			// 1. The first argument that checks as a style ends the search.
			for(int i=1; i < argumentCount; i++) {
				Expression expression = (Expression)arguments.get(i);
				// An int literal or simple name returns false, so the search moves on to the next
				// argument.
				if(this.foundAndCheckedStyleParameter(expression)) return true;
			}
			// Argument 0 is tried only if no later argument qualified; a constructor with no
			// arguments is skipped.
			if(argumentCount > 0) {
				Expression expression = (Expression)arguments.get(0);
				// The result is ignored because no further arguments remain.
				this.foundAndCheckedStyleParameter(expression);
			}
			
			return true;
		}
		
		/**
		 * Checks the expression to see if it is an int style parameter.  A qualified name is 
		 * accepted, the operands of an OR are checked recursively, and an AND raises a violation.
		 * 
		 * @param node Node under consideration
		 * @return Whether or not the style parameter was found
		 */
		private boolean foundAndCheckedStyleParameter(Expression node) {
			
			//If this is not an int, then we don't consider it:
			ITypeBinding binding = node.resolveTypeBinding();
			// Non-int arguments, such as the parent widget, are not style candidates. A missing
			// binding counts as non-int.
			if(binding == null || !binding.isPrimitive() || !binding.getName().equals("int")) {  //$NON-NLS-1$
				return false;
			}
			
			//If it is a qualified name, then we accept it.  
			if(node instanceof QualifiedName) {
				// A qualified constant such as SWT.BORDER is accepted without a violation.
				return true;
			}
			
			//If it isn't a qualified name, then we must be an infix expression.
			// If we're not, we've got nothing to do with this guy
			if(!(node instanceof InfixExpression)) return false;
			InfixExpression infixExpression = (InfixExpression)node;
			// Operands are checked recursively. In SWT.A | SWT.B & SWT.C, & binds tighter, so the
			// right operand is an AND and is flagged. A parenthesized operand is not an
			// InfixExpression and is skipped.
			if(infixExpression.getOperator() == InfixExpression.Operator.OR) {

				//If it is an OR, we return true, after we (recursively) expand all the child nodes:
				foundAndCheckedStyleParameter(infixExpression.getLeftOperand());
				foundAndCheckedStyleParameter(infixExpression.getRightOperand());
				List extendedOperands = infixExpression.extendedOperands();
				// A chain like a | b | c is a single InfixExpression, so operands after the second
				// sit in extendedOperands.
				for(int i=0; i<extendedOperands.size(); i++) {
					this.foundAndCheckedStyleParameter((Expression)extendedOperands.get(i));
				}
				return true;				
			} else if(infixExpression.getOperator() == InfixExpression.Operator.AND) {
				
				//Create the violation
				int startIndex = infixExpression.getStartPosition();
				int endIndex = startIndex + infixExpression.getLength();
				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.useOrToCombineSWTStyles.and", //$NON-NLS-1$
						this.getContext(),
						startIndex,
						endIndex,
						AbstractAuditRule.EMPTY_PARAMETERS);
				
				//Add the violation
				this.addViolation(violation);
				
				// An AND counts as the style argument found, which stops the search. One violation
				// covers the whole AND expression, extended operands included.
				return true;
			} else {
				// Other operators, such as +, are not treated as style combinations, so the search
				// continues with later arguments.
				return false;
			}
		}
	}
}

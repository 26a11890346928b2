/*
 * Flags checks for an empty string written as s.equals("") or "".equals(s), including
 * equalsIgnoreCase, and offers a rewrite that tests length() instead. visit picks out method
 * invocations whose binding is String's equals or equalsIgnoreCase, then unwraps both the receiver
 * and the argument. When one side is an empty literal and the other has String type,
 * createBadDetectionViolation builds the violation. The fix text for the String side is copied
 * from the compilation unit's source. A surrounding ! widens the replaced range to the whole
 * prefix expression and turns the test into != 0.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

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

import java.util.List;

import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.StringLiteral;

public class EmptyStringDetectionAuditRule extends CompilationUnitAuditRule
{

	/**
	 * Serves as the violation ID and, with ".useLength" appended, as the ID of its
	 * text-replacement resolution.
	 */
	protected static final String BADDETECTION_VIOLATION_ID =
 		"com.lanrivia.assist.eclipse.audit.emptyStringDetection.badDetection";

	public boolean isAppropriateFor( AnalysisTargetType targetType )
	{
		// Runs on compilation units and JSP declarations, not on JSP expressions.
		if ( !( targetType instanceof CompilationUnitAnalysisTargetType ) &&
		     !( targetType instanceof JSPDeclarationAnalysisTargetType )  )
			return false;
		
		return true;
	}

	public boolean isAppropriateFor( AnalysisTarget target )
	{
		if ( !( target instanceof CompilationUnitAnalysisTarget ) &&
		     !( target instanceof JSPDeclarationAnalysisTarget )  )
			return false;
		
		return true;
	}

	public Analyzer createAnalyzer( AnalysisContext context )
	{
		return new EmptyStringDetectionCodeAuditor( this, context, this );
	}
	
	public static class EmptyStringDetectionCodeAuditor extends AbstractCodeAuditor
	{
		
		final EmptyStringDetectionAuditRule rule;
	
		/**
		 * Constructor:
		 * @param rule
		 * @param context
		 * @param item
		 */
		public EmptyStringDetectionCodeAuditor( EmptyStringDetectionAuditRule rule, 
												AnalysisContext context,
												AnalysisItem item )
		{
			super(context, item);
			this.rule = rule;
		}
		
		/**
		 * @see ASTVisitor#visit(MethodInvocation)
		 */
		public boolean visit( MethodInvocation node )
		{
			
			// Calls whose binding cannot be resolved are skipped.
			IMethodBinding methodBinding = node.resolveMethodBinding();
			
			if (methodBinding == null) 
			{
				return true;
			} else if (!isStringEquals(node, methodBinding)) 
			{
				return true;
			} else 
			{	
				
				List arguments = node.arguments();
				
				// String's equals and equalsIgnoreCase each take exactly one argument, so any
				// other count is treated as an impossible state.
				if (arguments.size() != 1) throw new IllegalStateException();
				Expression argumentExpression = (Expression) arguments.iterator().next();
				Expression invocationExpression = node.getExpression();
				
				argumentExpression = ASTNodeUtilities.unwrap(argumentExpression);
				invocationExpression = ASTNodeUtilities.unwrap(invocationExpression);
				
				// Either order is caught. The expression passed on is always the String side,
				// because its source becomes the receiver of length() in the fix.
				if (isStringVariable(invocationExpression) && isEmptyStringLiteral(argumentExpression)) 
				{
					createBadDetectionViolation(node, invocationExpression);
				} else 
					if (isEmptyStringLiteral(invocationExpression) && isStringVariable(argumentExpression))
					{
						createBadDetectionViolation(node, argumentExpression);
					}
			}
			
			return true;
		}
		
		/**
		 * 
		 * @param methodInvocation the AST node representing the invocation of a 
		 * getMethodBinding call (the method in question.)
		 * @param methodBinding IMethodBinding representing the method in question.
		 * @return true iff methodInvocation represents an invocation of the String
		 * equals() or equalsIgnoreCase() method.
		 */
		private boolean isStringEquals(MethodInvocation methodInvocation, IMethodBinding methodBinding)
		{
			// The declaring class must be String. For example, obj.equals("") with obj typed as
			// Object binds to Object's equals and is ignored.
			if ( !ITypeBindingUtilities.isString(methodBinding.getDeclaringClass()) ) {
				return false;
			} else if (  !methodInvocation.getName().getIdentifier().equals("equals")
					  && !methodInvocation.getName().getIdentifier().equals("equalsIgnoreCase")) {
				return false;
			}
			
			return true;
		}
		
		/**
		 * 
		 * @param expression to test.
		 * @return true iff expression is a zero length string literal, e.g. "".
		 */
		private boolean isEmptyStringLiteral( Expression expression ) {

			if ( !(expression instanceof StringLiteral) ) 
			{
				return false;
			}
			
			StringLiteral stringLiteral = (StringLiteral) expression;
			
			if ( stringLiteral.getLiteralValue().length() != 0 ) 
			{
				return false;
			}
			
			return true;
		}

		/**
		 * 
		 * @param expression to test.
		 * @return true iff expression is of type java.lang.String.
		 */
		private boolean isStringVariable(Expression expression) {

			// Despite the name, this tests the expression's type through ASTNodeUtilities.isType
			// rather than whether the expression is a variable.
			if (!ASTNodeUtilities.isType(expression, String.class))
				return false;
			
			return true;
		}		
		
		/**
		 * 
		 * @param methodInvocation the invocation whose parent is tested.
		 * @return true iff the parent of methodInvocation is the Java not operator '!'.
		 */
		private boolean isParentNotOperator( MethodInvocation methodInvocation ) 
		{
			ASTNode parent = methodInvocation.getParent();
			
			if ( parent == null || !(parent instanceof PrefixExpression) ) 
				return false;
			
			PrefixExpression prefixExpression = (PrefixExpression) parent;
			
			// Operators are compared by their text; only ! returns true.
			if ( !prefixExpression.getOperator().toString().equals( PrefixExpression.Operator.NOT.toString() ) ) 
				return false;
			
			return true;
		}
		
		/**
		 * 
		 * @param methodInvocation representing the call method in question.
		 * @param strExpression the String expression compared with the empty literal.
		 */
		private void createBadDetectionViolation( MethodInvocation methodInvocation,
												  Expression strExpression ) 
		{	
			// The default span covers the whole call, from its start offset to start plus length.
			int startIndex = methodInvocation.getStartPosition();
			int endIndex = methodInvocation.getLength() + startIndex;
						
			String replacingString = null;
			// The String side's text is copied from the unit's source by its offsets. If getSource
			// throws, replacingString stays null and no violation is reported.
			try {
				replacingString = getCompilationUnit().getSource().substring(
						strExpression.getStartPosition(),  strExpression.getStartPosition()
						+ strExpression.getLength());
			} catch (JavaModelException e) {
			}
			
			if (replacingString != null) {
				AuditViolationImpl violation;
				if (isParentNotOperator(methodInvocation)) // a negated check: the whole '!' expression is replaced by a non-empty length test
				{
					int parentStartIndex = methodInvocation.getParent().getStartPosition(); 
					int parentEndIndex = parentStartIndex + methodInvocation.getParent().getLength();
					
					violation = new AuditViolationImpl (BADDETECTION_VIOLATION_ID,
																							getContext(), parentStartIndex, parentEndIndex, AbstractAuditRule.EMPTY_PARAMETERS);
					// The resolution's end is one less than the span end, which is the offset of
					// the last character. For !name.equals("") the fix text is name.length() != 0.
					violation.setReplaceTextResolutionParameters(BADDETECTION_VIOLATION_ID + ".useLength", parentStartIndex, parentEndIndex-1, replacingString + ".length() != 0");
				} else 
				{
					violation = new AuditViolationImpl (BADDETECTION_VIOLATION_ID,
																							getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
					// Inside another expression, parentheses keep the comparison whole.
					String replacement = replacingString + ".length() == 0";
					// For example, in a && s.equals("") the call's parent is an Expression, so the
					// fix text becomes (s.length() == 0).
					if (methodInvocation.getParent() instanceof Expression) replacement = "(" + replacement + ")";
					violation.setReplaceTextResolutionParameters(BADDETECTION_VIOLATION_ID + ".useLength", startIndex, endIndex-1, replacement);
				}
				addViolation (violation);
			}
		}
		
	}
	
}

package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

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
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.SimpleName;

public class UseIdentityToCompareNullAuditRule extends CompilationUnitAuditRule 
{
	protected static final String BADCOMPARISON_VIOLATION_ID =
    "com.lanrivia.assist.eclipse.audit.useIdentityToCompareNull.usage";

	/**
	 * Gets whether the AuditRule is appropriate for the specified
	 * AnalysisTargetType.
	 * 
	 * @param targetType
	 *          the AnalysisTargetType in question
	 * @return true if appropriate; false otherwise.
	 */
	public boolean isAppropriateFor(final AnalysisTargetType targetType) 
	{
		if (!(targetType instanceof CompilationUnitAnalysisTargetType)
				&& !(targetType instanceof JSPExpressionAnalysisTargetType)) {
			return false;
		}
		return true;
	}

	/**
	 * Gets whether the AuditRule is appropriate for the specified
	 * AnalysisTarget.
	 * 
	 * @param target
	 *          the AnalysisTarget in question
	 * @return true if appropriate; false otherwise.
	 */
	public boolean isAppropriateFor(final AnalysisTarget target) 
	{
		if (!(target instanceof CompilationUnitAnalysisTarget)
				&& !(target instanceof JSPExpressionAnalysisTarget)) {
			return false;
		}
		return true;
	}

	/**
	 * Creates the Analyzer for the AnalysisContext in question.
	 * 
	 * @param context
	 *          the AnalysisContext for which to create an Analyzer
	 * @return the Analyzer to be used in analyzing the context
	 */
	public Analyzer createAnalyzer(AnalysisContext context) 
	{
		return new UseIdentityToCompareNullCodeAuditor(this, context, this);
	}
////////////////////////////////////////////////////////////////////////////////

  public static class UseIdentityToCompareNullCodeAuditor extends AbstractCodeAuditor 
	{
  	
    final UseIdentityToCompareNullAuditRule rule;
		public UseIdentityToCompareNullCodeAuditor( UseIdentityToCompareNullAuditRule rule,
			 																					 AnalysisContext context,
																								 AnalysisItem item) 
		{
			super(context, item);
			this.rule = rule;
		}
		
		public boolean visit( MethodInvocation node ) 
		{
			IMethodBinding methodBinding = node.resolveMethodBinding();
			      
			// An unresolved invocation cannot be checked, so it is skipped without a violation.
			if (methodBinding == null)
			{
				return true;
			}
			
			if ( !isStringEquals(node, methodBinding) )
			{
				return true;
			}
			List arguments = node.arguments();
			// Index 0 exists because isStringEquals has already required exactly one argument.
			Expression argumentExpression = (Expression)arguments.get(0);
			argumentExpression = ASTNodeUtilities.unwrap(argumentExpression);

			// Only a literal null, after unwrapping, is flagged. A variable that holds null at run
			// time is not flagged.
			if (argumentExpression instanceof NullLiteral)
			{
				// The range covers the whole invocation, including the receiver. For example,
				// "s.equals(null)" at offset 200 with length 14 gives 200 to 214.
				int startIndex = node.getStartPosition();
				int length = node.getLength();
				int endIndex = startIndex + length;
				SimpleName name = node.getName();
				String methodName = name.getIdentifier();
				
				AuditViolationImpl violation = 
						new AuditViolationImpl(BADCOMPARISON_VIOLATION_ID , 
								this.getContext(), 
								startIndex, 
								endIndex, 
								new String[]{methodName} );
				addViolation(violation);
			}
			return true;
		}
		
		
		/**
		 * Returns true if the method is either _equals(Object obj)_ or
		 * _String.equalsIgnoreCase(String anotherString)_ invoked on a
		 * String expression.
		 */
		private boolean isStringEquals( MethodInvocation methodNode, IMethodBinding methodBind )
		{
			String methodname = methodNode.getName().getIdentifier();
				
			// Any other method name rules the call out before the arguments are examined.
			if (    !(methodname.equals("equals"))
					 && !(methodname.equals("equalsIgnoreCase")) )
			{
				return false;
			}
			
			List arguments = methodNode.arguments();
			
			// Special check for equalsIgnoreCase since the argument can only
			// be a string and not an Object, like in method equals(Object obj)
			if (methodname.equals("equalsIgnoreCase"))
			{
				// An equalsIgnoreCase declared by some class other than String is not considered.
				ITypeBinding declaringType = methodBind.getDeclaringClass();
				
				//--------------------------------------------------------
				//	TEST - must be contained in a String
				//--------------------------------------------------------
				if ( !ITypeBindingUtilities.isString(declaringType) )
				{
					return false;
				}
			
				//--------------------------------------------------------
				//	TEST - must pass in one argument
				//--------------------------------------------------------
				if ( arguments.size() != 1 )
				{
					return false;
				}
				
				//--------------------------------------------------------
				//	TEST - the receiver expression must be of type String
				//--------------------------------------------------------
				Expression invocationExpression = ASTNodeUtilities.unwrap(methodNode.getExpression());
				
			  if ( !(isStringVariable(invocationExpression)) )
				{
					return false;
				}
			}
			else
			{
				//--------------------------------------------------------
				//	TEST - must pass in one argument
				//--------------------------------------------------------
				if ( arguments.size() != 1 )
				{
					return false;
				}
				
				//--------------------------------------------------------
				//	TEST - the argument must be of type Object
				//--------------------------------------------------------
				ITypeBinding[] parameters = methodBind.getParameterTypes();
				// For equals, the receiver type is not checked. Any equals whose single parameter
				// type is named Object qualifies, and overloads that take a narrower type are
				// excluded.
				if ( !(parameters[0].getName().equals("Object")) )
				{
					return false;
				}
			}
			
			return true;
		}

    private boolean isStringVariable( Expression expression )
    {
      if( !ASTNodeUtilities.isType( expression, String.class ) )
      {
        return false;
      }
      return true;
    }
	}
}

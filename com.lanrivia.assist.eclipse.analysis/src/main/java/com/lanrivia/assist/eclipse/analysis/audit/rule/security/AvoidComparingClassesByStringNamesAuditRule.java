/*
 * Reports class identity tests done through names: a Class.getName() call whose result is the
 * receiver or argument of String.equals or equalsIgnoreCase, or an operand of == or !=. The rule
 * accepts Java compilation units and JSP expressions, and createAnalyzer builds a new auditor for
 * each context it is given. The auditor examines each method invocation it visits and looks only
 * at the direct parent node. For each match it records one violation covering the whole
 * comparison.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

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

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class AvoidComparingClassesByStringNamesAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Accepts compilation-unit and JSP-expression target types; any other type returns false.
	 */
	public boolean isAppropriateFor( AnalysisTargetType targetType )
	{
		if ( !(targetType instanceof CompilationUnitAnalysisTargetType) &&
			!(targetType instanceof JSPExpressionAnalysisTargetType) )
			return false;
		return true;
	}

	/**
	 * Same test as the type-level overload, applied to a concrete target instance.
	 */
	public boolean isAppropriateFor( AnalysisTarget target )
	{
		if ( !(target instanceof CompilationUnitAnalysisTarget) &&
			!(target instanceof JSPExpressionAnalysisTarget) )
			return false;
		return true;
	}

	/**
	 * The rule is passed twice: once as the rule the auditor keeps and once as the analysis item
	 * its base class receives.
	 */
	public Analyzer createAnalyzer( AnalysisContext context )
	{
		return new AvoidComparingClassesByStringNamesCodeAuditor( this, context, this );
	}
	
	public static class AvoidComparingClassesByStringNamesCodeAuditor extends AbstractCodeAuditor
	{
		final AvoidComparingClassesByStringNamesAuditRule rule;
		
		public AvoidComparingClassesByStringNamesCodeAuditor( AvoidComparingClassesByStringNamesAuditRule rule, AnalysisContext context, AnalysisItem item )
		{
			super( context, item );
			this.rule = rule;
		}

		/**
		 * Returns true in every branch so nested invocations, such as a getName() call inside
		 * another call's argument, are still visited.
		 */
		public boolean visit( MethodInvocation node )
		{
			if( !isClassGetNameMethod( node ) )	
				return true;
				
			// Only the immediate parent is examined, so a getName() result held in a variable or
			// wrapped in parentheses is not matched.
			ASTNode parentNode = node.getParent();	
			if( parentNode instanceof MethodInvocation )
			{
				MethodInvocation parentMethodInvocation =
					(MethodInvocation) parentNode;
				// The getName() call may be the receiver, as in c.getName().equals(s), or the
				// argument, as in s.equals(c.getName()); in both cases the equals call is its
				// parent.
				if( !isStringEqualsMethod( parentMethodInvocation ) )
					return true;
				// The reported range is the whole equals call, not just the getName() part.
				createComparedClassByStringNamesViolation( parentMethodInvocation );
			}
			else if( parentNode instanceof InfixExpression )
			{
				InfixExpression parentInfixExpression = (InfixExpression)parentNode;
				// The operator's token text is compared, so only == and != qualify; an operand of
				// + or any other operator is ignored.
				if( !(parentInfixExpression.getOperator().toString().equals("==") ||
						parentInfixExpression.getOperator().toString().equals("!=")) )
					return true;
				createComparedClassByStringNamesViolation( parentInfixExpression );
			}
			return true;
		}
		
		/**
		 * True only for a resolved getName with no parameters whose declaring class is
		 * java.lang.Class.
		 */
		private boolean isClassGetNameMethod( MethodInvocation node )
		{
			IMethodBinding methodBinding = node.resolveMethodBinding();
			// A null binding means the call could not be resolved; it is treated as no match
			// rather than judged by its name.
			if( methodBinding == null )
				return false;

			ITypeBinding typeBinding = methodBinding.getDeclaringClass();
			String methodName = methodBinding.getName();
			if( !ITypeBindingUtilities.isType( typeBinding, "java.lang", "Class" ) )
				return false;
			if( !methodName.equals( "getName" ) )
				return false;
			
			// Requiring zero parameters keeps any getName overload that takes arguments from
			// matching.
			if( methodBinding.getParameterTypes().length != 0 )
				return false;
			
			return true;
		}
		
		/**
		 * True for String.equals and String.equalsIgnoreCase with exactly one non-primitive
		 * parameter, which covers equals(Object) and equalsIgnoreCase(String).
		 */
		private boolean isStringEqualsMethod( MethodInvocation node )
		{
			IMethodBinding methodBinding = node.resolveMethodBinding();
			if( methodBinding == null )
				return false;
			ITypeBinding typeBinding = methodBinding.getDeclaringClass();
			String methodName = methodBinding.getName();
			if( !ITypeBindingUtilities.isType( typeBinding, "java.lang", "String" ) )
				return false;
			if( !(methodName.equals( "equals" ) || 
					methodName.equals( "equalsIgnoreCase" )) )
				return false;
			ITypeBinding[] inputTypeSet = methodBinding.getParameterTypes();
			if( inputTypeSet.length !=1 )
				return false;
			if( inputTypeSet[0].isPrimitive() )
				return false;	
			return true;
		}
		
		/**
		 * Marks the node's source range with no message parameters; the end offset is start plus
		 * length, so a node at 120 with length 30 gives 120 to 150.
		 */
		public void createComparedClassByStringNamesViolation( ASTNode node )
		{
			final int startIndex = node.getStartPosition();
			final int endIndex = startIndex + node.getLength();
			final AuditViolationImpl violation = new AuditViolationImpl( 
					"com.lanrivia.assist.eclipse.analysis.avoidComparingClassesByStrings.classCompare",
					getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS );
			addViolation( violation );
		}
	}
}

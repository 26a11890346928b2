/*
 * Reports nested types that are not declared private, plus each anonymous class found inside
 * another type. The auditor raises a depth counter in each visit and lowers it in the matching
 * endVisit for annotation types, anonymous classes, enums and classes or interfaces; depth 1 is a
 * top-level type. A named nested type without the private modifier is flagged at its name, with
 * the name as a message parameter. Unlike AvoidInnerClassesSecurityAuditRule, this rule reads no
 * preferences, and it reports anonymous classes at any depth above 1 with no modifier check.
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

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class AvoidNonPrivateInnerClassesSecurityAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Message identifiers for a non-private named nested type and for an anonymous class inside a
	 * type.
	 */
	protected static final String NONPRIVATEINNERCLASSUSED_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.avoidNonPrivateInnerClasses.nonPrivateInnerClassUsed";
	protected static final String NONPRIVATEANONYMOUSCLASSUSED_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.avoidNonPrivateInnerClasses.nonPrivateAnonymousClassUsed";

	/**
	 * Accepts only compilation-unit and JSP-expression target types.
	 */
	public boolean isAppropriateFor( AnalysisTargetType targetType )
	{
		if ( !(targetType instanceof CompilationUnitAnalysisTargetType) &&
			!(targetType instanceof JSPExpressionAnalysisTargetType) )
			return false;
		return true;
	}

	public boolean isAppropriateFor( AnalysisTarget target )
	{
		if ( !(target instanceof CompilationUnitAnalysisTarget) &&
			!(target instanceof JSPExpressionAnalysisTarget) )
			return false;
		return true;
	}

	public Analyzer createAnalyzer( AnalysisContext context )
	{
		return new AvoidNonPrivateInnerClassesSecurityAuditCodeAuditor( this, context, this );
	}
	
	public static class AvoidNonPrivateInnerClassesSecurityAuditCodeAuditor extends AbstractCodeAuditor
	{
		/**
		 * Count of enclosing declarations of the four visited kinds, counting the current node; 0
		 * before the first type is entered.
		 */
		private int typeDepth;
		final AvoidNonPrivateInnerClassesSecurityAuditRule rule;
		
		public AvoidNonPrivateInnerClassesSecurityAuditCodeAuditor( AvoidNonPrivateInnerClassesSecurityAuditRule rule, AnalysisContext context, AnalysisItem item )
		{
			super( context, item );
			this.rule = rule;
			this.typeDepth = 0;
		}
		
		public boolean visit( AnnotationTypeDeclaration node )
		{
			// Raised before the checks so that the decrement in endVisit always pairs with it.
			typeDepth++;
			if( typeDepth > 1 )
			{
				// Only this node's own modifiers count: in class A { private class B { class D {}
				// } }, B is not reported, but D, at depth 3 without private, is.
				if( !Modifier.isPrivate( node.getModifiers() ) )
				{
					SimpleName name = node.getName();
				
					// Highlights just the name, which is also passed as the message parameter.
					final int startIndex = name.getStartPosition();
					final int endIndex = startIndex + name.getLength();
					final AuditViolationImpl violation = new AuditViolationImpl( 
						AvoidNonPrivateInnerClassesSecurityAuditRule.NONPRIVATEINNERCLASSUSED_VIOLATION_ID,
						getContext(), startIndex, endIndex,
						new String[] { name.getIdentifier() } );
					addViolation( violation );
				}
			}
			return true;
		}
		
		public void endVisit( AnnotationTypeDeclaration node )
		{
			// Pairs with the increment in visit; without it, a second top-level type in the same
			// unit would reach depth 2 and be reported as nested.
			typeDepth--;
		}
			
		public boolean visit( AnonymousClassDeclaration node )
		{
			typeDepth++;			
			// An anonymous class has no modifiers, so any one inside a type is reported; its range
			// is the whole declaration node.
			if( typeDepth > 1 )
			{
				final int startIndex = node.getStartPosition();
				final int endIndex = startIndex + node.getLength();
				final AuditViolationImpl violation = new AuditViolationImpl( 
					AvoidNonPrivateInnerClassesSecurityAuditRule.NONPRIVATEANONYMOUSCLASSUSED_VIOLATION_ID,
					getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS );
				addViolation( violation );
			}
			
			return true;
		}
		
		public void endVisit( AnonymousClassDeclaration node )
		{
			typeDepth--;
		}

		public boolean visit( EnumDeclaration node )
		{
			typeDepth++;
			// Example: in class A { enum E {} }, E reaches depth 2 without private and is reported
			// with parameter "E".
			if( typeDepth > 1 )
			{
				if( !Modifier.isPrivate( node.getModifiers() ) )
				{
					SimpleName name = node.getName();
				
					final int startIndex = name.getStartPosition();
					final int endIndex = startIndex + name.getLength();
					final AuditViolationImpl violation = new AuditViolationImpl( 
						AvoidNonPrivateInnerClassesSecurityAuditRule.NONPRIVATEINNERCLASSUSED_VIOLATION_ID,
						getContext(), startIndex, endIndex,
						new String[] { name.getIdentifier() } );
					addViolation( violation );
				}
			}
			
			return true;
		}
		
		public void endVisit( EnumDeclaration node )
		{
			typeDepth--;
		}

		/**
		 * Covers classes and interfaces, including local classes inside methods, which sit at
		 * depth 2 or more.
		 */
		public boolean visit( TypeDeclaration node )
		{
			typeDepth++;
			if( typeDepth > 1 )
			{
				if( !Modifier.isPrivate( node.getModifiers() ) )
				{
					SimpleName name = node.getName();
				
					final int startIndex = name.getStartPosition();
					final int endIndex = startIndex + name.getLength();
					final AuditViolationImpl violation = new AuditViolationImpl( 
						AvoidNonPrivateInnerClassesSecurityAuditRule.NONPRIVATEINNERCLASSUSED_VIOLATION_ID,
						getContext(), startIndex, endIndex,
						new String[] { name.getIdentifier() } );
					addViolation( violation );
				}
			}
			
			return true;
		}
		
		public void endVisit( TypeDeclaration node )
		{
			typeDepth--;
		}
		
	}
}

/*
 * Reports nested type declarations (classes, interfaces, enums, annotation types and anonymous
 * classes) found inside another type. Two boolean preferences, stored under the rule's preference
 * identifier plus a fixed suffix, can exempt private named nested types and anonymous classes;
 * both default to false. The auditor tracks nesting with a depth counter that each visit raises
 * and the matching endVisit lowers, so depth 1 is a top-level type and anything deeper is nested.
 * Named types are flagged at their name with the name as a message parameter, and anonymous
 * classes over their whole declaration node.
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

public class AvoidInnerClassesSecurityAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Message identifiers for named and anonymous nested types; the two suffixes below are
	 * appended to the preference identifier to form the preference keys.
	 */
	protected static final String INNERCLASSUSED_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.avoidInnerClasses.innerClassUsed";
	protected static final String ANONYMOUSINNERCLASSUSED_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.avoidInnerClasses.anonymousClassUsed";
	protected static final String ALLOWPRIVATEINNERCLASSES_PREFERENCE_SUFFIX = ".allowPrivateInnerClasses";
	protected static final String ALLOWANONYMOUSCLASSES_PREFERENCE_SUFFIX = ".allowAnonymousClasses";

	/**
	 * Accepts compilation-unit and JSP-expression target types only.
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
		return new AvoidInnerClassesSecurityAuditCodeAuditor( this, context, this );
	}
	
	/**
	 * Builds the key from the preference identifier and suffix, and registers false as its default
	 * before reading, so a key never written reads false. The store is read on every call, so a
	 * changed preference takes effect on the next visited type.
	 */
	public boolean getAllowPrivateInnerClasses()
	{
		final StringBuffer sbuf = new StringBuffer( String.valueOf( this.getPreferenceIdentifier() ) );
		sbuf.append( AvoidInnerClassesSecurityAuditRule.ALLOWPRIVATEINNERCLASSES_PREFERENCE_SUFFIX );
		final String preferenceName = sbuf.toString();
		getPreferenceStore().setDefault( preferenceName, false );
		return getPreferenceStore().getBoolean( preferenceName );		
	}

	/**
	 * Writes under the same key that getAllowPrivateInnerClasses reads; the default is registered
	 * only by the getter.
	 */
	public void setAllowPrivateInnerClasses( boolean allowPrivateInnerClasses )
	{
		final StringBuffer sbuf = new StringBuffer( String.valueOf( this.getPreferenceIdentifier() ) );
		sbuf.append( AvoidInnerClassesSecurityAuditRule.ALLOWPRIVATEINNERCLASSES_PREFERENCE_SUFFIX );
		final String preferenceName = sbuf.toString();
		getPreferenceStore().setValue( preferenceName, allowPrivateInnerClasses );
	}

	/**
	 * Same key scheme and false default as the private-inner-class preference, using the
	 * anonymous-class suffix.
	 */
	public boolean getAllowAnonymousClasses()
	{
		final StringBuffer sbuf = new StringBuffer( String.valueOf( this.getPreferenceIdentifier() ) );
		sbuf.append( AvoidInnerClassesSecurityAuditRule.ALLOWANONYMOUSCLASSES_PREFERENCE_SUFFIX );
		final String preferenceName = sbuf.toString();
		getPreferenceStore().setDefault( preferenceName, false );
		return getPreferenceStore().getBoolean( preferenceName );		
	}

	public void setAllowAnonymousClasses( boolean allowAnonymousClasses )
	{
		final StringBuffer sbuf = new StringBuffer( String.valueOf( this.getPreferenceIdentifier() ) );
		sbuf.append( AvoidInnerClassesSecurityAuditRule.ALLOWANONYMOUSCLASSES_PREFERENCE_SUFFIX );
		final String preferenceName = sbuf.toString();
		getPreferenceStore().setValue( preferenceName, allowAnonymousClasses );
	}
	
	public static class AvoidInnerClassesSecurityAuditCodeAuditor extends AbstractCodeAuditor
	{
		/**
		 * Number of enclosing declarations of the four visited kinds, counting the node being
		 * visited; zero outside any type.
		 */
		private int typeDepth;
		final AvoidInnerClassesSecurityAuditRule rule;
		
		public AvoidInnerClassesSecurityAuditCodeAuditor( AvoidInnerClassesSecurityAuditRule rule, AnalysisContext context, AnalysisItem item )
		{
			super( context, item );
			this.rule = rule;
			this.typeDepth = 0;
		}
		
		public boolean visit( AnnotationTypeDeclaration node )
		{
			// Incremented before any early return, so the matching endVisit, which always
			// decrements, keeps the counter balanced even for exempted types.
			typeDepth++;
			// A private type is skipped only when the preference allows it; otherwise privacy has
			// no effect. Children are still visited, so a type nested inside an exempted private
			// one can still be reported.
			if( Modifier.isPrivate( node.getModifiers() ) && rule.getAllowPrivateInnerClasses() )
				return true;
			// Example: in class A { @interface B {} }, visiting A gives depth 1 and no report, and
			// B gives depth 2 and a report carrying "B".
			if( typeDepth > 1 )
			{
				SimpleName name = node.getName();
			
				// Only the name is highlighted, not the whole body.
				final int startIndex = name.getStartPosition();
				final int endIndex = startIndex + name.getLength();
				final AuditViolationImpl violation = new AuditViolationImpl( 
					AvoidInnerClassesSecurityAuditRule.INNERCLASSUSED_VIOLATION_ID,
					getContext(), startIndex, endIndex,
					new String[] { name.getIdentifier() } );
				addViolation( violation );
			}

			return true;
		}
		
		public void endVisit( AnnotationTypeDeclaration node )
		{
			// Must mirror the increment in visit; without it, every later sibling type would look
			// nested.
			typeDepth--;
		}
			
		public boolean visit( AnonymousClassDeclaration node )
		{
			typeDepth++;
			// The anonymous-class preference is checked first and ignores depth entirely.
			if( rule.getAllowAnonymousClasses() )
				return true;
			if( typeDepth > 1 )
			{
				// The range spans the whole anonymous class declaration node, since it has no name
				// to highlight.
				final int startIndex = node.getStartPosition();
				final int endIndex = startIndex + node.getLength();
				final AuditViolationImpl violation = new AuditViolationImpl( 
					AvoidInnerClassesSecurityAuditRule.ANONYMOUSINNERCLASSUSED_VIOLATION_ID,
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
			if( Modifier.isPrivate( node.getModifiers() ) && rule.getAllowPrivateInnerClasses() )
				return true;
			if( typeDepth > 1 )
			{
				SimpleName name = node.getName();
			
				final int startIndex = name.getStartPosition();
				final int endIndex = startIndex + name.getLength();
				final AuditViolationImpl violation = new AuditViolationImpl( 
					AvoidInnerClassesSecurityAuditRule.INNERCLASSUSED_VIOLATION_ID,
					getContext(), startIndex, endIndex,
					new String[] { name.getIdentifier() } );
				addViolation( violation );
			}

			return true;
		}
		
		public void endVisit( EnumDeclaration node )
		{
			typeDepth--;
		}

		/**
		 * Also sees local classes declared inside method bodies, which reach depth 2 or more and
		 * are reported like member classes.
		 */
		public boolean visit( TypeDeclaration node )
		{
			typeDepth++;
			if( Modifier.isPrivate( node.getModifiers() ) && rule.getAllowPrivateInnerClasses() )
				return true;
			if( typeDepth > 1 )
			{
				SimpleName name = node.getName();
			
				final int startIndex = name.getStartPosition();
				final int endIndex = startIndex + name.getLength();
				final AuditViolationImpl violation = new AuditViolationImpl( 
					AvoidInnerClassesSecurityAuditRule.INNERCLASSUSED_VIOLATION_ID,
					getContext(), startIndex, endIndex,
					new String[] { name.getIdentifier() } );
				addViolation( violation );
			}
			
			return true;
		}
		
		public void endVisit( TypeDeclaration node )
		{
			typeDepth--;
		}
	}
}

/*
 * Flags a class whose only constructor could be removed without changing how the class can be
 * built: it takes no parameters, its body is empty or holds only a no-argument super() call, and
 * it is no more restricted than its class. The rule accepts compilation units and JSP
 * declarations, and createAnalyzer hands each analysis context a fresh auditor. For every class,
 * the auditor's visit finds the constructors and tests the sole one with
 * isUnnecessaryOrDefaultConstructor, which uses isMoreRestricted for the visibility check. It then
 * reports a violation covering the whole constructor, with a resolution that replaces it with
 * empty text.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.deadCode;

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

import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * A rule that describes legal, but unneeded default constructors.
 *
 */
public class UnnecessaryDefaultConstructorAuditRule extends CompilationUnitAuditRule
{
	/**
	 * The identifier for the violation generated when a default constructor is
	 * found when not needed.
	 */
	static protected final String UNNECESSARY_DEFAULT_CONSTRUCTOR_VIOLATION_ID_DEFAULT_FOUND =
		"com.lanrivia.assist.eclipse.audit.unnecessaryDefaultConstructor.defaultFound"; //$NON-NLS-1$

	/**
	 * Default constructor.
	 */
	public UnnecessaryDefaultConstructorAuditRule()
	{
		super();
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#getDefaultSeverity()
	 */
	public int getDefaultSeverity()
	{
		return HIGH_SEVERITY;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType type)
	{
		// Any target type other than a compilation unit or JSP declaration is rejected; the target
		// check below applies the same pair of tests to targets.
		if ( !(type instanceof CompilationUnitAnalysisTargetType) &&
			 !(type instanceof JSPDeclarationAnalysisTargetType) )
			return false;

		return true;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if ( !(target instanceof CompilationUnitAnalysisTarget) &&
			 !(target instanceof JSPDeclarationAnalysisTarget) )
			return false;
		
		return true;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UnnecessaryDefaultConstructorAuditRuleCodeAuditor( this, context, this );
	}

	/**
	 * A per-context AST visitor that keeps the owning rule and reports through the
	 * AbstractCodeAuditor base. Each TypeDeclaration it visits is judged on its own.
	 */
	public static class UnnecessaryDefaultConstructorAuditRuleCodeAuditor extends AbstractCodeAuditor
	{
		final UnnecessaryDefaultConstructorAuditRule rule;

		public UnnecessaryDefaultConstructorAuditRuleCodeAuditor(
			UnnecessaryDefaultConstructorAuditRule rule,  AnalysisContext context, AnalysisItem item )
		{
			super( context, item );
			this.rule = rule;
		}

		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public boolean visit( TypeDeclaration node )
		{
			// Interfaces declare no constructors; returning true still lets the visitor descend
			// into nested types.
			if ( node.isInterface() )
				return true;

			// Find the first constructor
			int firstConstructorIndex = -1;
			MethodDeclaration[] methods = node.getMethods();
			// Counts constructors in one pass and stops at the second one, because with two or
			// more constructors none of them is a compiler default. A class with no constructor at
			// all leaves the index at -1 and is never reported.
			for ( int i = 0; i < methods.length; i++ )
			{
				// If we've already found one, then we have multiple constructors -- return
				if ( methods[ i ].isConstructor() )
				{
					if ( firstConstructorIndex >= 0 )
						return true;
					firstConstructorIndex = i;
				}
			}

			// Check the first constructor
			if ( ( firstConstructorIndex >= 0 ) &&
			     isUnnecessaryOrDefaultConstructor( methods[ firstConstructorIndex ] ) )
				createUnnecessaryDefaultConstructorViolation( methods[ firstConstructorIndex ] );

			// Returning true on every path keeps nested and member classes visited, so each is
			// checked separately.
			return true;
		}

		/**
		 * Returns true only for a parameterless constructor whose body is empty, or is exactly
		 * super() with no arguments and no throws clause. The throws clause is checked only in the
		 * super() form, so an empty-bodied constructor qualifies whatever it declares to throw.
		 */
		private boolean isUnnecessaryOrDefaultConstructor( MethodDeclaration method )
		{
			// If it's not a constructor, move on
			if ( !method.isConstructor() )
				return false;

			// A constructor that is more restricted than its declaring type
			// limits how the type can be instantiated, so it is needed
			IMethodBinding methodBinding = method.resolveBinding();
			// A constructor with narrower visibility than its class is kept because it controls
			// who may instantiate the class. When the binding cannot be resolved, this test is
			// skipped and only the shape of the constructor decides.
			if ( ( methodBinding != null ) && isMoreRestricted(
				methodBinding.getDeclaringClass().getDeclaredModifiers(),
				methodBinding.getModifiers() ) )
				return false;

			// Default constructors have no parameters
			if ( method.parameters().isEmpty() )
			{
				// If the body is empty, then this is also an unnecessary default
				// constructor
				List statements = method.getBody().statements();
				// An empty body is enough here; no throws check is made on this path.
				if ( statements.isEmpty() )
					return true;

				// One statement: "super();"
				if ( statements.size() == 1 )
				{
					Statement singleStatement = (Statement)statements.get( 0 );
					// Only a plain super() call with zero arguments matches. super(x), this() or
					// any other single statement leaves the constructor as needed.
					if ( ( singleStatement instanceof SuperConstructorInvocation ) &&
						 ( (SuperConstructorInvocation)singleStatement ).arguments().isEmpty() &&
						 ( method.thrownExceptions().isEmpty() ) )
						return true;
				}
			}

			return false;
		}
		
		/**
		 * Returns true when the constructor's visibility is narrower than the type's. A public
		 * constructor never is. A protected constructor is narrower only in a public type. A
		 * private constructor is narrower unless the type is private too. A package-private
		 * constructor is narrower in a public or protected type. Example: a public class with a
		 * package-private constructor returns true at the fourth test, so that constructor is not
		 * reported.
		 */
		private boolean isMoreRestricted( int typeModifiers, int constructorModifiers )
		{
			if ( Modifier.isPublic( constructorModifiers ) )
				return false;
			
			if ( Modifier.isProtected( constructorModifiers ) )
				return Modifier.isPublic( typeModifiers );
			
			if ( Modifier.isPrivate( constructorModifiers ) )
				return !Modifier.isPrivate( typeModifiers );
			
			if ( Modifier.isPublic( typeModifiers ) || Modifier.isProtected( typeModifiers ) )
				return true;
			
			return false;
		}

		private void createUnnecessaryDefaultConstructorViolation( MethodDeclaration node )
		{
			int startIndex = node.getStartPosition();
			// endIndex is exclusive. For a constructor starting at 100 with length 20, the
			// violation spans 100 to 120, while the resolution below receives 100 and 119, the
			// offset of the constructor's last character.
			int endIndex = startIndex + node.getLength();

			// Create the violation
			AuditViolationImpl violation = new AuditViolationImpl(
				UNNECESSARY_DEFAULT_CONSTRUCTOR_VIOLATION_ID_DEFAULT_FOUND,
				getContext(),
				startIndex,
				endIndex,
				AbstractAuditRule.EMPTY_PARAMETERS
			);

			// The quick-fix replaces the constructor's source range with an empty string, removing
			// the whole declaration including any Javadoc that the node's range covers.
			violation.setReplaceTextResolutionParameters(
				"com.lanrivia.assist.eclipse.audit.unnecessaryDefaultConstructor.defaultFound.removeConstructor", //$NON-NLS-1$
				startIndex,
				endIndex - 1,
				""
			);

			// Add the violation
			addViolation( violation );
		}
	}
}

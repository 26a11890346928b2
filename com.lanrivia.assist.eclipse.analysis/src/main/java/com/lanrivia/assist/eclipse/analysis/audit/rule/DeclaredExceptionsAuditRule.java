package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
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

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;

/**
 * Flags disallowed exceptions declared in the throws clauses of methods.
 */
public class DeclaredExceptionsAuditRule extends DisallowedExceptionsAuditRule
{
	/**
	 * This suffix carries its own leading dot, so the key is the identifier, a dot, then
	 * allowOverriddenExceptions.
	 */
	protected static final String ALLOW_OVERRIDDEN_EXCEPTIONS_PREFERENCE_SUFFIX = ".allowOverriddenExceptions";
	
	//****************************************************************
	//       Type-specific preferences
	//****************************************************************	
	


	/**
	 * Gets whether overridden methods are allowed.
	 * 
	 * @return <code>true</code>  if violations are
	 *         <strong>not</strong> created overridden methods
	 *            (i.e., the method being audited matches parent class's method);
	 *         <code>false</code> otherwise
	 */
	public boolean getAllowOverriddenExceptions()
	{
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(ALLOW_OVERRIDDEN_EXCEPTIONS_PREFERENCE_SUFFIX);
		String key = sb.toString();
		// This defaults to false. Until it is turned on, a disallowed exception is flagged even
		// when the overridden method already declares it.
		getPreferenceStore().setDefault(key, false);
		return getPreferenceStore().getBoolean(key);
	}
	

	/**
	 * Sets whether overridden methods are allowed.
	 * 
	 * @param allowed <code>true</code>  if violations are
	 *                <strong>not</strong> created overridden methods
	 *                    (i.e., the method being audited matches parent class's method);
	 *                <code>false</code> otherwise
	 * @see #getAllowOverriddenExceptions()
	 */
	public void setAllowOverriddenExceptions(boolean allowed)
	{
		StringBuffer sb = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		sb.append(ALLOW_OVERRIDDEN_EXCEPTIONS_PREFERENCE_SUFFIX);
		getPreferenceStore().setValue(sb.toString(), allowed);
	}


	//****************************************************************
	//       Implementation code
	//****************************************************************
	
	/**
	 * Default constructor.
	 */
	public DeclaredExceptionsAuditRule()
	{
		super();
	}
	

	/**
	 * {@inheritDoc}
	 * 
	 * @return true 
	 */
	public boolean isEnabledByDefault()
	{
		return true;
	}
	

	/**
	 * {@inheritDoc}
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Methods can be declared in compilation units and JSP declarations, so only those targets
		// are audited.
		if( !(targetType instanceof CompilationUnitAnalysisTargetType ||
			  targetType instanceof JSPDeclarationAnalysisTargetType))
		{
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if( !(target instanceof CompilationUnitAnalysisTarget ||
			  target instanceof JSPDeclarationAnalysisTarget))
		{
			return false;
		}
		return true;
	}
	

	/**
	 * {@inheritDoc}
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new DeclaredExceptionsCodeAuditor(this, context, this);
	}



	//****************************************************************
	//        Embedded classes
	//****************************************************************

	/**
	 * Code auditor to report violations.
	 */
	public static class DeclaredExceptionsCodeAuditor extends AbstractCodeAuditor
	{
		/** The analysis rule being audited. */
		final DeclaredExceptionsAuditRule rule;
		
		/** An empty list of type bindings. */
		protected final ITypeBinding[] EMPTY_TYPE_LIST;

		/**
		 * Constructs an instance. 
		 * 
		 * @param rule    the analysis rule being audited
		 * @param context the analysis context to report to
		 * @param item    the analysis item to report for
		 */
		public DeclaredExceptionsCodeAuditor(DeclaredExceptionsAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			
			// One empty array per auditor is returned for every method that overrides nothing or
			// inherits no exceptions.
			EMPTY_TYPE_LIST = new ITypeBinding[0];
		}
		

		/**
		 * {@inheritDoc}
		 * 
		 * May generate a violation if the method being audited declares disallowed exceptions.
		 */
		@Override public boolean visit(MethodDeclaration node)
		{
			// This is filled lazily, at most once per method, and only when a disallowed exception
			// is found with the preference on. Methods that throw only allowed exceptions never
			// look up overridden methods.
			ITypeBinding[] overriddenExceptions = null;
			
			
			for(Iterator declared = node.thrownExceptions().iterator(); declared.hasNext(); )
			{
				Name                          exceptionName = (Name) declared.next();
				// A null result means this exception is allowed and nothing is reported for it.
				DisallowedExceptionsAuditRule.ExceptionInfo info = rule.getDisallowingException(exceptionName);
				if(info != null)
				{
					if(rule.getAllowOverriddenExceptions() && overriddenExceptions == null)
					{
						overriddenExceptions = getOverriddenExceptions(node);
					}
					
					// An exception covered by an overridden declaration is skipped, and the rest
					// of the throws clause is still checked.
					if(rule.getAllowOverriddenExceptions() && isOverridden(overriddenExceptions, exceptionName))
					{
						continue;
					}
					
					// Violation.
					{
						int      startIndex;
						int      endIndex;
						// Each disallowed name gets its own violation, ranged over just that name
						// in the throws clause.
						startIndex = exceptionName.getStartPosition();
						endIndex   = startIndex + exceptionName.getLength();
						addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.declaredExceptions.disallowed",
								getContext(), startIndex, endIndex,
								new String[] {ASTNodeUtilities.toString(exceptionName)}));
					}
				}
			}
			
			// Returning true continues into the body, so methods of local and anonymous classes
			// are checked too.
			return true;
		}
		
		
		/**
		 * Gets the exception types declared by all methods being overridden by the
		 * method specified.
		 * 
		 * @param method the method that may be overriding one or more other methods
		 * @return an array of type bindings (possibly empty)
		 */
		private ITypeBinding[] getOverriddenExceptions(MethodDeclaration method)
		{
			HashSet          typeSet = new HashSet();
			IMethodBinding[] methods = ASTNodeUtilities.findOverriddenMethods(method.resolveBinding());
			ITypeBinding[]   types;
			int              i, j;
			int              methodCount = methods.length;
			
			// Nothing overridden means nothing inherited, so every disallowed exception is still
			// flagged.
			if(methodCount == 0)
			{
				return EMPTY_TYPE_LIST;
			}
			
			if(methodCount == 1)
			{
				// Special-cased for performance, which is equivalent to below without the 
				// hashset work
				return methods[0].getExceptionTypes();
			}
			
			for(i = 0; i < methodCount; i++)
			{
				types = methods[i].getExceptionTypes();
				for(j = 0; j < types.length; j++)
				{
					// The set drops a type declared by more than one overridden method, such as
					// the same exception on an interface method and a superclass method.
					typeSet.add(types[j]);
				}
			}
			
			if(typeSet.size() == 0)
			{
				return EMPTY_TYPE_LIST;
			}
			return (ITypeBinding[]) typeSet.toArray(new ITypeBinding[typeSet.size()]);
		}
		
		
		/**
		 * Tests whether an exception is covered by an inherited exception.
		 * 
		 * @param inheritedExceptions exceptions declared by overridden methods
		 * @param exceptionName       the name of the exception being tested
		 * @return <code>true</code> if the exception is one of <code>inheritedExceptions</code>
		 *         or a subtype of one;
		 *         <code>false</code> otherwise
		 */
		private boolean isOverridden(ITypeBinding[] inheritedExceptions, Name exceptionName)
		{
			IBinding binding;
			
			binding = exceptionName.resolveBinding();
			// An exception name that does not resolve to a type counts as not inherited, so it
			// stays flagged.
			if(binding instanceof ITypeBinding)
			{
				ITypeBinding exception;
				
				exception = (ITypeBinding) binding;
				for(int i = 0; i < inheritedExceptions.length; i++)
				{
					// One matching inherited type is enough to excuse the exception.
					if(ITypeBindingUtilities.isTypeOrSubtype(inheritedExceptions[i], exception))
					{
						return true;
					}
				}
				return false;
			}
			return false;
		}

		
	}
}

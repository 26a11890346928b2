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
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * An audit rule which checks that types don't subclass a set of restricted superclasses.
 */
public class RestrictedSuperclassesAuditRule extends AuditRuleWithTypeList
{
	protected static final String RESTRICTED_NAMES = ".restrictedNames"; //$NON-NLS-1$

	/**
	 * Returns the currently restricted names list.
	 * 
	 * @return the currently restricted names list.  Returns an empty list if no such list exists.
	 */
	public TypeInfo[] getTypes()
	{
		// The restrictedNames key only carries a comma-separated value into the type list. Its
		// default is the default name string, so a key that was never set counts as default, and
		// the list kept by the superclass is returned as is.
		String key = getPreferenceIdentifier() + RESTRICTED_NAMES;
		getPreferenceStore().setDefault(key, getDefaultRestrictedNameString());
		if (getPreferenceStore().isDefault(key))
		{
			return super.getTypes();
		}
		String restrictedNamesString = getPreferenceStore().getString(key);
		TypeInfo[] restrictedNames;
		// An empty string gives an empty list. That list is stored as well, which leaves no
		// superclass restricted.
		if (restrictedNamesString.length() != 0)
		{
			String names[] = StringUtilities.splitString(restrictedNamesString, ",", true); //$NON-NLS-1$
			int count = names.length;
	
			restrictedNames = new TypeInfo[count];
	
			for (int i = 0; i < count; i++)
			{
				restrictedNames[i] = new TypeInfo(names[i]);
			}
		}
		else
		{
			restrictedNames = new TypeInfo[] {};
		}
		// The parsed list is stored before the key is reset to its default. After that, every
		// later call takes the super.getTypes() path, so the conversion happens once.
		setTypes(restrictedNames);
		getPreferenceStore().setToDefault(key);
		return restrictedNames;
	}

	/**
	 * Returns the default restricted names list.
	 * 
	 * @return the default list of restricted superclasses.
	 */
	public TypeInfo[] getDefaultTypes()
	{
		return new TypeInfo[]{
			new TypeInfo("java.lang.Error"),
			new TypeInfo("java.lang.RuntimeException"),
			new TypeInfo("java.lang.Throwable"),
		};
	}

	/**
	 * Returns true if the rule is enabled by default.
	 * 
	 * @return true if the rule is enabled by default.
	 */
	public boolean isEnabledByDefault()
	{
		return true;
	}

	/**
	 * Returns whether this target is appropriate for this type of item.
	 * 
	 * @param analysisTargetType The analysis target type.
	 * @return true if this target is appropriate for this type of item.
	 */
	public boolean isAppropriateFor(AnalysisTargetType analysisTargetType)
	{
		if ((!(analysisTargetType instanceof CompilationUnitAnalysisTargetType)) && (!(analysisTargetType instanceof JSPDeclarationAnalysisTargetType)))
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns whether this target is appropriate for this item.
	 * 
	 * @param analysisTarget The analysis target.
	 * @return true if this target is appropriate for this item.
	 */
	public boolean isAppropriateFor(AnalysisTarget analysisTarget)
	{
		if ((!(analysisTarget instanceof CompilationUnitAnalysisTarget)) && (!(analysisTarget instanceof JSPDeclarationAnalysisTarget)))
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns a code auditor for this audit rule.
	 * 
	 * @param context the AnalysisContext.
	 * @return a new CodeAnalyser for this rule.
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new RestrictedSuperclassesCodeAuditor(this, context, this);
	}

	/**
	 * Returns the default restricted names list as a CSV string.
	 * 
	 * @return the default restricted names list as a CSV string.
	 */
	protected String getDefaultRestrictedNameString()
	{
		// Must list the same names as getDefaultTypes, because getTypes uses this string as the
		// default of the restrictedNames key.
		return "java.lang.Error,java.lang.RuntimeException,java.lang.Throwable"; //$NON-NLS-1$
	}

	/**
	 * Implements a code auditor that checks that classes don't extend a restricted superclass.
	 */
	public static class RestrictedSuperclassesCodeAuditor extends AbstractCodeAuditor
	{
		final RestrictedSuperclassesAuditRule rule;

		/**
		 * Constructor.
		 * 
		 * @param rule the rule that generated this auditor, may not be null.
		 * @param context the AnalysisContext, may not be null.
		 * @param analysisItem the analysis item that this auditor will analyze, may not be null.
		 */
		public RestrictedSuperclassesCodeAuditor(RestrictedSuperclassesAuditRule rule, AnalysisContext context, AnalysisItem analysisItem)
		{
			super(context, analysisItem);
			this.rule = rule;
		}

		/**
		 * Checks whether the superclass of a class declaration is restricted.
		 */
		public boolean visit(TypeDeclaration node)
		{
			// Interfaces have no superclass to check. Every path returns true so that nested and
			// member types are still visited.
			if (node.isInterface()) { return true; }

			ITypeBinding binding = node.resolveBinding();
			if (binding == null) { return true; }

			binding = binding.getSuperclass();
			// The binding is null when bindings could not be resolved, and the superclass is null
			// for java.lang.Object. Neither case is reported.
			if (binding == null) { return true; }

			String className;
			IPackageBinding packageBinding = binding.getPackage();
			if (packageBinding == null)
			{
				className = binding.getName();
			}
			else
			{
				// This is the name compared against the list. For example, package "java.lang" and
				// name "RuntimeException" give "java.lang.RuntimeException".
				className = packageBinding.getName() + "." + binding.getName(); //$NON-NLS-1$
			}

			TypeInfo[] restrictedTypes = rule.getTypes();

	        for (int i = 0; i < restrictedTypes.length; ++i) 
	        {
	            // This is an exact match on the direct superclass only. A class extending a
	            // subclass of RuntimeException is not reported.
	            if (className.equals(restrictedTypes[i].getTypeName())) 
	            {
	                int startPosition;
	            	int endPosition;
	                try 
	                {
	                    // JLS2 trees hold the superclass as a Name, read by getSuperclass. Later
	                    // levels hold it as a Type, read by getSuperclassType. Calling the other
	                    // accessor throws UnsupportedOperationException, and then this declaration
	                    // is not reported.
	                    if (node.getAST().apiLevel() == AST.JLS2) 
	                    {
	        				startPosition = node.getSuperclass().getStartPosition();
		    				endPosition = startPosition + node.getSuperclass().getLength();	                    
	                    }
	                    else
	                    {
	        				startPosition = node.getSuperclassType().getStartPosition();
		    				endPosition = startPosition + node.getSuperclassType().getLength();	                    	
	                    }
	                } 
		            catch (UnsupportedOperationException e) 
		            {
		                // TODO: fail gracefully.
		                return true;
	                }

					// Marks the superclass in the extends clause. The parameters are the
					// restricted name and the simple name of the declaring class.
					AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.restrictedSuperclasses.restricted", //$NON-NLS-1$
						getContext(), startPosition, endPosition, new String[] { className, node.getName().getIdentifier() }
					);
					addViolation(violation);
					// A declaration is reported at most once, even when a name appears twice in
					// the list.
					break;
	            }
	 		}

			return true;
		}
	}
}

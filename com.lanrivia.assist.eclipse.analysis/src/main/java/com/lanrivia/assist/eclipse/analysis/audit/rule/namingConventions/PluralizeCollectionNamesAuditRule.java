/*
 * Flags variables of array, Collection or Map type whose names are not plural, and attaches a
 * suggested plural so a rename can be offered. The auditor visits both single-variable
 * declarations and declaration fragments and sends each one through check. check skips unresolved
 * or non-collection variables, and names Identifier already treats as plural. When that option is
 * on, it also skips names ending in an allowed suffix. Two preferences drive the rule: a boolean
 * read from the store on every call, and a comma-separated suffix list cached after it is first
 * loaded.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.namingConventions;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.Identifier;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * This audit rule detects collection variable names that are not plural.
 */
public class PluralizeCollectionNamesAuditRule extends CompilationUnitAuditRule
{
    /**
     * Suffix list, lower-cased when it is loaded from preferences. It is null until
     * getAllowedSuffixes runs, and it is protected so subclasses share the same cache.
     */
    protected String[] allowedSuffixes;

	protected final static String ALLOW_NAMES_WITH_SUFFIX_PREFERENCE_SUFFIX  = ".allowNamesWithSuffix";
	protected final static String ALLOWED_SUFFIXES_PREFERENCE_SUFFIX = ".allowedSuffixes";

	public boolean getAllowNamesWithSuffix()
	{
		final String preferenceIdentifier = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(ALLOW_NAMES_WITH_SUFFIX_PREFERENCE_SUFFIX).toString();
		// Not cached: the preference is read again on every call, so a change takes effect on the
		// next variable checked. It defaults to false, which means suffixes are ignored unless the
		// option is enabled.
		getPreferenceStore().setDefault(preferenceIdentifier, false);
		return getPreferenceStore().getBoolean(preferenceIdentifier);
	}

	public void setAllowNamesWithSuffix (final boolean allow)
	{
		final String preferenceIdentifier = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(ALLOW_NAMES_WITH_SUFFIX_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setValue(preferenceIdentifier, allow);
	}

	public String[] getAllowedSuffixes()
	{
		if (allowedSuffixes == null)
		{
			final String preferenceIdentifier = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(ALLOWED_SUFFIXES_PREFERENCE_SUFFIX).toString();
			getPreferenceStore().setDefault(preferenceIdentifier, getDefaultAllowedSuffixes());

	 		String allowedSuffixesEncoding = getPreferenceStore().getString(preferenceIdentifier);
	 		// An empty encoding becomes an empty array instead of being split.
	 		if (allowedSuffixesEncoding.length() != 0)
	 		{
	 			// Stored suffixes are lower-cased once here, so the default loads as collection,
	 			// list, map and set.
	 			allowedSuffixes = StringUtilities.splitString(allowedSuffixesEncoding, ",", true);
	 			for (int i = 0; i < allowedSuffixes.length; i++)
	 			    allowedSuffixes[i]= allowedSuffixes[i].toLowerCase();
	 		}
	 		else
	 		    allowedSuffixes = new String[0];
		}

	    return allowedSuffixes;
	}

	public String getDefaultAllowedSuffixes()
	{
		return "Collection,List,Map,Set";
	}

	/**
	 * Writes the comma-joined strings to the store and caches the array as given, without
	 * lower-casing it.
	 */
	public void setAllowedSuffixes (final String[] strings)
	{
		final String preferenceIdentifier = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(ALLOWED_SUFFIXES_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setValue(preferenceIdentifier, StringUtilities.mergeStrings(strings, ","));
		allowedSuffixes = strings;
	}

 	/**
 	 * Accepts only compilation-unit and JSP-scriptlet target types.
 	 */
 	public boolean isAppropriateFor (final AnalysisTargetType type)
    {
        if ((type instanceof CompilationUnitAnalysisTargetType) == false &&
            (type instanceof JSPScriptletAnalysisTargetType) == false)
            return false;
            
        return true;
    }

 	public boolean isAppropriateFor (final AnalysisTarget item)
 	{
        if ((item instanceof CompilationUnitAnalysisTarget) == false &&
            (item instanceof JSPScriptletAnalysisTarget) == false)
            return false;

        return true;
    }
	
	public Analyzer createAnalyzer (final AnalysisContext context)
	{
		return new PluralizeCollectionNamesCodeAuditor(this, context, this);
	}

	public static class PluralizeCollectionNamesCodeAuditor extends AbstractCodeAuditor
	{
		final PluralizeCollectionNamesAuditRule rule;
		
		public PluralizeCollectionNamesCodeAuditor (
			final PluralizeCollectionNamesAuditRule rule,
			final AnalysisContext context,
			final AnalysisItem queue)
		{
			super(context, queue);
			this.rule = rule;
		}

		/**
		 * Covers parameters and other single-variable declarations; fields and local variables
		 * arrive through the VariableDeclarationFragment visit below.
		 */
		public boolean visit (final SingleVariableDeclaration node)
		{
			check(node, node.resolveBinding(), node.getName());
			return true;
		}

		public boolean visit (final VariableDeclarationFragment node)
		{
			check(node, node.resolveBinding(), node.getName());
			return true;
		}

		/**
		 * The order of tests matters. The cheap binding and type tests run first, and the suffix
		 * allowance is consulted before any pluralisation. A violation is raised only when
		 * Identifier offers a plural that differs from the current name, so a rename to the same
		 * name is never suggested. For example, with the option on, List itemList ends in list and
		 * passes, while List item is reported with Identifier's plural as the suggestion.
		 */
		public void check (ASTNode node, IVariableBinding binding, SimpleName name)
		{
			if (binding == null)
				return;
			if (isCollection(binding.getType()) == false)
				return;

			final String original = name.getIdentifier();

			if (rule.getAllowNamesWithSuffix() && nameEndsInSuffix(original))
				return;

			final Identifier identifier = new Identifier(original);
			if (identifier.isPlural())
				return;

			final String plural   = identifier.getPlural();
			if (original.equals(plural))
			    return;

            final int startIndex = name.getStartPosition();
            final int endIndex   = startIndex + name.getLength();

            // The violation covers only the variable's name and carries no message parameters.
            final AuditViolationImpl violation =
                new AuditViolationImpl(
                    "com.lanrivia.assist.eclipse.audit.pluralizeCollectionNames.singular",
                    getContext(),
                    startIndex,
                    endIndex,
                    AbstractAuditRule.EMPTY_PARAMETERS);

            // Rename data is attached only when the declaration maps to a Java element; the
            // violation is reported either way.
            final IJavaElement element = ASTNodeUtilities.getJavaElement(getCompilationUnit(), node);

            if (element != null)
            {
                violation.setResolutionParameter("elementToRename", element);
                violation.setResolutionParameter("originalName",    original);
                violation.setResolutionParameter("suggestedName",   plural);
            }

            addViolation(violation);
        }

		/**
		 * Arrays count regardless of element type. Other types count only if they are
		 * java.util.Collection or java.util.Map or a subtype of either; a null type never counts.
		 */
		private boolean isCollection (final ITypeBinding type)
		{
			if (type == null)
				return false;
				
			if (type.isArray())
				return true;

			if (ITypeBindingUtilities.isTypeOrSubtype(type, "java.util", "Collection"))
				return true;

			if (ITypeBindingUtilities.isTypeOrSubtype(type, "java.util", "Map"))
				return true;

			return false;				
		}

		/**
		 * Matches case-insensitively on the end of the name, so itemList matches list. The length
		 * test skips any suffix longer than the name, and an empty suffix list matches nothing.
		 */
		private boolean nameEndsInSuffix (final String name)
		{
		    final String[] suffixes= rule.getAllowedSuffixes();
		    for (int index= 0; index < suffixes.length; index++)
		    {
		        if (name.length() >= suffixes[index].length())
		        {
		            // suffixes set through setAllowedSuffixes are not lower-cased
		            if (name.toLowerCase().endsWith(suffixes[index].toLowerCase()))
		                return true;
		        }
		    }
		    return false;
		}
	}
}

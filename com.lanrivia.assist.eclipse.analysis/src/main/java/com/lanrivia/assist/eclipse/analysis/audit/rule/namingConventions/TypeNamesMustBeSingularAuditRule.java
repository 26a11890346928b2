/*
 * Flags class and interface declarations whose names Identifier considers plural, and suggests the
 * singular form as a rename. The auditor visits each TypeDeclaration and skips names that are not
 * plural or whose last word is a configured exception. It reports the rest when a distinct
 * singular exists. Exceptions come from a comma-separated preference cached by
 * getAllowedExceptions; the default is empty, so no word is exempt.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.namingConventions;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.Identifier;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * This audit rule detects type names that are not singular.
 */
public class TypeNamesMustBeSingularAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Cached exception words, null until first loaded. Entries keep their stored case because
	 * matching ignores case.
	 */
	private String[] allowedExceptions;

	private final static String ALLOWED_EXCEPTIONS_PREFERENCE_SUFFIX   = ".allowedExceptions";

	public String[] getAllowedExceptions()
	{
		if (allowedExceptions == null)
		{
			String preferenceIdentifier = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(ALLOWED_EXCEPTIONS_PREFERENCE_SUFFIX).toString();
			getPreferenceStore().setDefault(preferenceIdentifier, getDefaultAllowedExceptions());
	 		String allowedExceptionsEncoding = getPreferenceStore().getString(preferenceIdentifier);
	 		// An empty encoding, which is the default, becomes an empty array instead of being
	 		// split.
	 		if (allowedExceptionsEncoding.length() == 0)
	 			allowedExceptions = new String[0];
	 		else
	 			allowedExceptions = StringUtilities.splitString(allowedExceptionsEncoding, ",", true);	 		
		}
	    
	    return allowedExceptions;
	}

	public String getDefaultAllowedExceptions()
	{
		return "";
	}

	public void setAllowedExceptions (String[] strings)
	{
		String preferenceIdentifier = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(ALLOWED_EXCEPTIONS_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setValue(preferenceIdentifier, StringUtilities.mergeStrings(strings, ","));
		// Caches the array as given, so the next check uses it without re-reading the store.
		allowedExceptions = strings;
	}
	
	public Analyzer createAnalyzer (final AnalysisContext context)
	{
		return new TypeNamesMustBeSingularCodeAuditor(this, context, this);
	}

	public static class TypeNamesMustBeSingularCodeAuditor extends AbstractCodeAuditor
	{
		final TypeNamesMustBeSingularAuditRule rule;
		
		public TypeNamesMustBeSingularCodeAuditor (TypeNamesMustBeSingularAuditRule rule, final AnalysisContext context, AnalysisItem queue)
		{
			super(context, queue);
			this.rule = rule;
		}

		/**
		 * Returns true in every case, so nested and local type declarations are visited as well.
		 */
		public boolean visit(final TypeDeclaration node)
		{
			SimpleName name = node.getName();
			String original = name.getIdentifier();
			Identifier identifier = new Identifier(original);
			// A singular name needs no further work. A plural name whose last word matches an
			// exception, ignoring case, is also accepted. For example, if the list holds settings
			// and Identifier reports the last word as Settings, the name passes.
			if (identifier.isPlural() == false || isException(identifier.getLastWord()))
				return true;

			String singular = identifier.getSingular();
			// No violation is raised when Identifier offers no different singular, so a rename to
			// the same name is never suggested.
			if (original.equals(singular))
				return true;

            final int startIndex = name.getStartPosition();
            final int endIndex   = startIndex + name.getLength();

            // The violation spans the type's simple name and passes the original name as its only
            // message parameter.
            final AuditViolationImpl violation =
                new AuditViolationImpl(
                    "com.lanrivia.assist.eclipse.audit.typeNamesMustBeSingular.plural",
                    getContext(),
                    startIndex,
                    endIndex,
                    new String[]{ original });

            // Rename data is attached only when the declaration resolves to a Java element; the
            // violation is reported either way.
            IJavaElement element = ASTNodeUtilities.getJavaElement(getCompilationUnit(), node);
            if (element != null)
            {
                violation.setResolutionParameter("elementToRename", element);
                violation.setResolutionParameter("originalName",    original);
                violation.setResolutionParameter("suggestedName",   singular);
            }

            addViolation(violation);
        
			return true;
		}

		/**
		 * A linear, case-insensitive scan of the cached exceptions; an empty list exempts nothing.
		 */
		private boolean isException (final String word)
		{
		    final String[] exceptions= rule.getAllowedExceptions();
		    for (int index= 0; index < exceptions.length; index++)
		    {
		        if (exceptions[index].equalsIgnoreCase(word))
		            return true;
		    }
		    return false;
		}
	}
}

package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.Modifier;

/**
 * A base class for rules that want to examine the visibility
 * modifiers of AST nodes.
 */
public abstract class VisibilityAuditRule extends CompilationUnitAuditRule
{

	/**
	 * The preference suffix for allowing public visibility.
	 */
	protected static final String ALLOWS_PUBLIC_VISIBILITY = ".allowsPublicVisibility"; //$NON-NLS-1$
	
	/**
	 * The preference suffix for allowing protected visibility.
	 */	
	protected static final String ALLOWS_PROTECTED_VISIBILITY = ".allowsProtectedVisibility"; //$NON-NLS-1$
	
	/**
	 * The preference suffix for allowing package visibility.
	 */
	protected static final String ALLOWS_PACKAGE_VISIBILITY = ".allowsPackageVisibility"; //$NON-NLS-1$

	/**
	 * The preference suffix for allowing private visibility.
	 */
	protected static final String ALLOWS_PRIVATE_VISIBILITY = ".allowsPrivateVisibility"; //$NON-NLS-1$


    /**
     * Get the allows public visibility with the default
     * @return the allows public visibility
     */
    public boolean getAllowsPublicVisibility()
    {
   		String preferenceName = getPreferenceIdentifier() + ALLOWS_PUBLIC_VISIBILITY;
   		// The overridable default is registered on every read, so a subclass's default applies
   		// whenever no value has been stored for this preference.
   		getPreferenceStore().setDefault(preferenceName, getDefaultAllowsPublicVisibility());
	    return getPreferenceStore().getBoolean(preferenceName);
    }
    
    /**
     * Get the default for the allows public visibility
     * @return the default allows public visibility
     */
    public boolean getDefaultAllowsPublicVisibility()
    {
        // All four defaults are true, so this base class allows every visibility until a subclass
        // overrides a default or a value is stored.
        return true;
    }
    
    /**
     * Set the allows public visibility
     * @param allows the allows public visibility
     */
    public void setAllowsPublicVisibility(final boolean allows)
    {
		String preferenceName = getPreferenceIdentifier() + ALLOWS_PUBLIC_VISIBILITY;
		getPreferenceStore().setValue(preferenceName, allows);
    }

    


    /**
     * Get the allows protected visibility with the default
     * @return the allows protected visibility
     */
    public boolean getAllowsProtectedVisibility()
    {
   		String preferenceName = getPreferenceIdentifier() + ALLOWS_PROTECTED_VISIBILITY;
   		getPreferenceStore().setDefault(preferenceName, getDefaultAllowsProtectedVisibility());
	    return getPreferenceStore().getBoolean(preferenceName);
    }
    
    /**
     * Get the default for the allows protected visibility
     * @return the default allows protected visibility
     */
    public boolean getDefaultAllowsProtectedVisibility()
    {
        return true;
    }
    
    /**
     * Set the allows protected visibility
     * @param allows the allows protected visibility
     */
    public void setAllowsProtectedVisibility(final boolean allows)
    {
		String preferenceName = getPreferenceIdentifier() + ALLOWS_PROTECTED_VISIBILITY;
		getPreferenceStore().setValue(preferenceName, allows);
    }



    /**
     * Get the allows package visibility with the default
     * @return the allows package visibility
     */
    public boolean getAllowsPackageVisibility()
    {
   		String preferenceName = getPreferenceIdentifier() + ALLOWS_PACKAGE_VISIBILITY;
   		getPreferenceStore().setDefault(preferenceName, getDefaultAllowsPackageVisibility());
	    return getPreferenceStore().getBoolean(preferenceName);
    }
    
    /**
     * Get the default for the allows package visibility
     * @return the default allows package visibility
     */
    public boolean getDefaultAllowsPackageVisibility()
    {
        return true;
    }
    
    /**
     * Set the allows package visibility
     * @param allows the allows package visibility
     */
    public void setAllowsPackageVisibility(final boolean allows)
    {
		String preferenceName = getPreferenceIdentifier() + ALLOWS_PACKAGE_VISIBILITY;
		getPreferenceStore().setValue(preferenceName, allows);
    }



    /**
     * Get the allows private visibility with the default
     * @return the allows private visibility
     */
    public boolean getAllowsPrivateVisibility()
    {
   		String preferenceName = getPreferenceIdentifier() + ALLOWS_PRIVATE_VISIBILITY;
   		getPreferenceStore().setDefault(preferenceName, getDefaultAllowsPrivateVisibility());
	    return getPreferenceStore().getBoolean(preferenceName);
    }
    
    /**
     * Get the default for the allows private visibility
     * @return the default allows private visibility
     */
    public boolean getDefaultAllowsPrivateVisibility()
    {
        return true;
    }
    
    /**
     * Set the allows private visibility
     * @param allows the allows private visibility
     */
    public void setAllowsPrivateVisibility(final boolean allows)
    {
		String preferenceName = getPreferenceIdentifier() + ALLOWS_PRIVATE_VISIBILITY;
		getPreferenceStore().setValue(preferenceName, allows);
    }
    

    /**
     * Determine whether the given modifiers have a visibility allowed
     * by this rule.
     * @param flags a combination of the bits defined in {@link Modifier}
     * @return true if the visibility is allowed, false otherwise
     */
    protected boolean isValidVisibility(final int flags)
    {
    	// The result is true when any visibility that is both allowed and present in flags
    	// matches. Package visibility is judged by ASTNodeUtilities.isPackage. With all four
    	// preferences false, the result is always false. For example, Modifier.PRIVATE |
    	// Modifier.FINAL with private allowed returns true whatever the other settings are. The
    	// getters read the store on each evaluation, and short-circuiting skips the later ones
    	// once a match is found.
    	if ((getAllowsPublicVisibility() && Modifier.isPublic(flags)) ||
    		(getAllowsProtectedVisibility() && Modifier.isProtected(flags)) ||
    		(getAllowsPrivateVisibility() && Modifier.isPrivate(flags)) ||
    		(getAllowsPackageVisibility() && ASTNodeUtilities.isPackage(flags)))
    	{
			return true;
    	}
    	return false;
    }
	
	
}

package com.lanrivia.jlib.util;

/**
 * Singleton instance that provides the tab character and indent settings:
 * 
 *	-> Use tab character instead of space characters.
 *	-> Spaces per tab.
 *  -> Whether to align the closing brace with the method/class declaration.
 *
 *	Before this class is used (via {@link #getInstance()}, it must be initialized
 *	using {@link #setInstance(FormattingProperties)}.
 */
public abstract class FormattingProperties
{
    /**
     * The singleton formatting properties instance.
     */
    private static FormattingProperties _instance = null;

    /**
     * Gets whether the singleton instance has been set yet.
     * 
     * @return boolean Whether the singleton instance has been set yet via
     * {@link #setInstance(FormattingProperties)}.
     */
    public static boolean wasInitialized()
    {
    	// Lets callers check first, since getInstance throws until setInstance has run.
    	return _instance != null;
    }
    
	/**
	 * Sets the singleton instance.
	 * 
	 * @param instance The instance used in {@link #getInstance()}.
	 */
	public static void setInstance( final FormattingProperties instance )
	{
		// Null is rejected, so wasInitialized returning true means getInstance will succeed. The
		// instance can be replaced but never cleared.
		if ( instance == null )
		{
			throw new IllegalArgumentException( "cannot set FormattingProperties to null" );
		}
		// The field is not volatile and not synchronized. Set it before other threads read it, or
		// they may not see the value.
		_instance = instance;
	}
	
    /**
     * @see #getUseTabCharacter()
     * @see #getSpacesPerTab()
     * @see #getAlignClosingBrace()
     * 
     * @return FormattingProperties
     * 
     * @throws IllegalStateException If the instance was not initialized.
     * 
     * @see #setInstance(FormattingProperties)
     * @see #wasInitialized()
     */
    public static FormattingProperties getInstance()
    {
        // Throw instead of returning null so a missing setInstance call is reported here.
        if ( _instance == null )
        {
			throw new IllegalStateException(
				"FormattingProperties has not been initialized yet" );
        }
		return _instance;
    }
    
    /**
	 * @return boolean True if the indenting should use the tab character
	 * 		(instead of spaces), false otherwise.
	 */
	public abstract boolean getUseTabCharacter();

	/**
	 * @return int Number of spaces per tab.
	 */
	public abstract int getSpacesPerTab();

	/**
	 * @return boolean True if the closing brace should be aligned with the
	 * definition (class, method, etc...) the brace is closing for.
	 */
	public abstract boolean getAlignClosingBrace();

	/**
	 * @return boolean
	 * 		True if there should be blank line after a description for a Javadoc comment
	 * 		on a parmater, return value, or exception.
	 */
	public boolean getJavadocBlankLineAfterDescription()
	{
		// Default used unless a subclass overrides it.
		return true;
	}
}

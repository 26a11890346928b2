/*
 * Base class for Eclipse JDT search scopes that always report including both binaries and
 * classpaths. The two setters for these flags do nothing, so the answers cannot be changed. As an
 * abstract class it leaves processDelta, and any other IJavaSearchScope methods it does not
 * define, for subclasses to supply.
 */
package com.lanrivia.assist.eclipse.core.search;

import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.search.IJavaSearchScope;

/**
 * An abstract implementation of an <code>IJavaSearchScope</code>.
 *
 */
public abstract class AbstractSearchScope implements IJavaSearchScope
{
	//------------------------------------------------------------------------------

    public AbstractSearchScope()
    {
    }

	//------------------------------------------------------------------------------

	/*
	 * @see IJavaSearchScope#includesBinaries()
     */
	public boolean includesBinaries() {
		// Fixed at true; setIncludesBinaries below has an empty body, so calling it has no effect
		// on this answer.
		return true;
    }

	//------------------------------------------------------------------------------

	/*
	 * @see IJavaSearchScope#includesClasspaths()
     */
	public boolean includesClasspaths() {
		// Fixed at true; setIncludesClasspaths has an empty body, so calling it has no effect on
		// this answer.
		return true;
    }

	//------------------------------------------------------------------------------

	/*
	 * @see IJavaSearchScope#setIncludesBinaries(boolean)
     */
	public void setIncludesBinaries(boolean includesBinaries) {
    }

	//------------------------------------------------------------------------------

	/*
	 * @see IJavaSearchScope#setIncludesClasspaths(boolean)
     */
	public void setIncludesClasspaths(boolean includesClasspaths) {
    }

	//------------------------------------------------------------------------------

	public abstract void processDelta(IJavaElementDelta delta);

	//------------------------------------------------------------------------------
}

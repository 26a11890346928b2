package com.lanrivia.eclipse.analysis.deadcode.frameworks.sources;

import com.lanrivia.eclipse.analysis.deadcode.frameworks.Request;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;

/**
 * An origin of references to Java elements; subclasses resolve the names they contain using the
 * request's searcher.
 */
public abstract class Source {

    /**
     * All Source implementations must provide a toString() that best describes
     * the Source
     */
    public abstract String toString();

    /**
     * Returns the Java elements referenced from this Source.
     */
    public abstract IJavaElement[] findReferencedElements(Request request, IProgressMonitor monitor);

    /**
     * Returns a text describing the current Source to the user.
     */
    public abstract String getDescription();
}

package com.lanrivia.eclipse.analysis.deadcode.frameworks.xmlfiltering;

/**
 * An XmlFilter is a stateless container which aggregates all the filtering
 * criteria for an {@link XmlFrameworkAdapter}.
 *
 */
public abstract class XmlFilter {
    
    /**
     * Create an instance of this filter.
     */
    public XmlFilter() {
    }
    
    /** Returns <code>null</code> by default; subclasses override. */
    public Boolean acceptsRootElement(final String elementName) {
        // The result is a Boolean rather than a boolean so that null can stand apart from an
        // explicit TRUE or FALSE. Subclasses override only the criteria they decide.
        return null;
    }
    
    /** Returns <code>null</code> by default; subclasses override. */
    public Boolean acceptsDtdUrl(final String dtdUrl) {
        return null;
    }
    
    /** Returns <code>null</code> by default; subclasses override. */
    public Boolean acceptsSchemaUri(final String schemaUri) {
        return null;
    }
}

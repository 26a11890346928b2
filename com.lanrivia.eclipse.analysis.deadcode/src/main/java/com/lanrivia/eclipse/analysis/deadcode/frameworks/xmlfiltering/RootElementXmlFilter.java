package com.lanrivia.eclipse.analysis.deadcode.frameworks.xmlfiltering;

/**
 * An {@link XmlFilter} which only accepts root elements with the specified
 * name (compared ignoring case). This filter is useful if you have a specific
 * root element that should not be considered a <em>dead element</em>.
 */
public class RootElementXmlFilter extends XmlFilter {
    
    /** Element name * */
    private final String rootElement;
    
    /**
     * Create an {@link XmlFilter} which will only allow the specified root XML
     * element
     * @param rootElement name of the root element which will be accepted
     */
    public RootElementXmlFilter(final String rootElement) {
        // Rejecting null here lets acceptsRootElement call equalsIgnoreCase on the stored name
        // with no further check.
        if (rootElement == null) {
            throw new NullPointerException("rootElement is null");
        }
        this.rootElement = rootElement;
    }
    
    @Override
    public Boolean acceptsRootElement(final String rootElement) {
        // This filter never returns null, so it always gives a definite answer. A null argument
        // yields FALSE, because equalsIgnoreCase returns false for null.
        return this.rootElement.equalsIgnoreCase(rootElement)?Boolean.TRUE:Boolean.FALSE;
    }
}

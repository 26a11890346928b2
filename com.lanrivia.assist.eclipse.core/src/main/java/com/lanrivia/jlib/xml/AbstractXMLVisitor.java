package com.lanrivia.jlib.xml;

/**
 * A base class which simplifies implementation of {@link XMLVisitor}.
 * <ul>
 * <li>Visit methods return true on every node causes every visit method to be called.</li>
 * <li>All end visit methods do nothing</li>
 * </ul>
 * To use, simply subclass and implement only desired methods.  If implementing a visit method,
 * make sure it returns true if the children of that node should be visited.
 */
public class AbstractXMLVisitor implements XMLVisitor {
	
    /**
     * Create new instance.
     */    
    public AbstractXMLVisitor() {
    }

    /**
     * Visits XML Document that is visited before the visitation of any XML elements.
     * Default implementation returns true.
     * Subclasses should override as necessary.
     * @param node_ target of this visit notification.
     * @return true as default.
     */
    public boolean visit(XMLDocument node_) {
        // Returning true lets the document's children be visited; an override returning false
        // skips everything below the document, though endVisit(XMLDocument) is still called.
        return true;
    }
    
    /**
     * Visit XML Element to be visited before the visitation of any XML sub elements.
     * Default implementation returns true.
     * Subclasses should override as necessary.
     * @param node_ target of this visit notification.
     * @return true as default.
     */
    public boolean visit(XMLElement node_) {
        // Returning true descends into this element's sub elements; returning false prunes only
        // this element's subtree.
        return true;
    }
    
    /**
     * Visit XML comment that is visited.
     * Default implementation returns true.
     * Subclasses should override as necessary.
     * @param node_ target of this visit notification.
     * @return true as default.
     */
    public boolean visit(XMLComment node_) {
        // A comment has no children, so the return value cannot expose more nodes;
        // endVisit(XMLComment) follows either way.
        return true;
    }
    
    /**
     * Visit XML character data that is visited.
     * Default implementation returns true.
     * Subclasses should override as necessary.
     * @param node_ target of this visit notification.
     * @return true as default.
     */
    public boolean visit(XMLCharData node_) {
        // The same holds for character data, whose getChildren always answers an empty array.
        return true;
    }
    
    /**
     * End visit of XML document that is visited after the visitation of all contained
     * XML elements and other non-document elements.
     * Default implementation is empty.
     * Subclasses should override as necessary.
     * @param node_ target of this end visit notification.
     */
    public void endVisit(XMLDocument node_) {}
    
    /**
     * End visit of XML Element that is visited after the visitation of all contained
     * XML sub elements.
     * Default implementation is empty.
     * Subclasses should override as necessary.
     * @param node_ target of this end visit notification.
     */
    public void endVisit(XMLElement node_) {}
    
    /**
     * End visit of XML Comment.
     * Default implementation is empty.
     * Subclasses should override as necessary.
     * @param node_ target of this end visit notification.
     */
    public void endVisit(XMLComment node_) {}
    
    /**
     * End visit of XML Character Data.
     * Default implementation is empty.
     * Subclasses should override as necessary.
     * @param node_ target of this end visit notification.
     */
    public void endVisit(XMLCharData node_) {}
}

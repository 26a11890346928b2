package com.lanrivia.jlib.xml;

/**
 * Visitor over the nodes of an XML document.
 */
public interface XMLVisitor {

	/**
	 * Vistor pattern
	 *
	 * @param node XMLCharData that identifies itself
	 * @return boolean determines if children visited.
	 */
	public boolean visit(XMLCharData node);

	/**
	 * Vistor pattern
	 *
	 * @param node XMLComment that identifies itself
	 * @return boolean determines if children visited.
	 */
	public boolean visit(XMLComment node);

	/**
	 * Visitor pattern
	 *
	 * @param node XMLDocument that identifies itself
	 * @return boolean determines if children visited.
	 */
	public boolean visit(XMLDocument node);

	/**
	 * Visitor pattern
	 *
	 * @param node XMLElement that identifies itself
	 * @return boolean determines if children visited.
	 */
	public boolean visit(XMLElement node);

	/**
	 * Visitor pattern
	 *
	 * @param node XMLCharData that identifies itself
	 */
	public void endVisit(XMLCharData node);

	/**
	 * Visitor pattern
	 *
	 * @param node XMLComment that identifies itself
	 */
	public void endVisit(XMLComment node);

	/**
	 * Visitor pattern
	 *
	 * @param node XMLDocument that identifies itself
	 */
	public void endVisit(XMLDocument node);

	/**
	 * Visitor pattern
	 *
	 * @param node XMLElement that identifies itself
	 */
	public void endVisit(XMLElement node);

}

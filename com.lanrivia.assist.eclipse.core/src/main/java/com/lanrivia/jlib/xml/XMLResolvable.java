package com.lanrivia.jlib.xml;

/**
 * When the parsing of an XML document requires identifiers to be resolved and their needs known to be done
 * (completely), you can use XMLReader.needToResolve(String, XMLResolvable) and
 * XMLReader.resolved(String, Object).  Note that an identifier must map to only a single object and that
 * XMLReader.resolveComplete() must be called to complete resolution.
 */
public interface XMLResolvable {

	/**
	 * Identifier has been resolved.
	 *
	 * @param object Object the resolved value
	 */
	public void resolved(Object object);

	/**
	 * Identifier has not been resolved.  This happens when no resolution occurs even after resolveComplete
	 * is called.
	 */
	public void unresolved();

}

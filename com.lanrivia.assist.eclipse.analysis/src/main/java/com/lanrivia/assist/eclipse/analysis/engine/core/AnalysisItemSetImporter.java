package com.lanrivia.assist.eclipse.analysis.engine.core;

import com.lanrivia.jlib.xml.XMLElement;

/**
 * Reads analysis item sets from XML and names the tags and attributes that mark set lists,
 * categories, files, and default, forced-default and dynamic sets. fromXML may return null, so
 * callers check the result. The accessor lets it look up other sets by name while reading.
 */
public interface AnalysisItemSetImporter
{
	/** 
	 * Return the xml tag value used to denote a list of analysis item
	 * sets.
	 *
	 * @return A valid XML tag
	 */
	public String getAnalysisItemSetListTag(); 

	/**
	 * Return true if the specified xml element can be imported into a valid
	 * analysis item set.
	 *
	 * @param subelement An XML tag
	 * @return TRUE if the XML tag can be parsed into an analysis item set.
	 */
	public boolean canImportAnalysisItemSet(XMLElement subelement);

	/**
	 * Return the xml tag value used to define or refer to the default
	 * item set.
	 *
	 * @return A valid XML element tag value
	 */
  public String getDefaultSetAttributeName();

  /**
   * Return the XML attribute name use to denote a
   * list who's analysis items should be updated if new default
   * analysis items are provided via a plugin.
   *
   * @return A valid XML element tag
   */
  public String getDynamicSetAttributeName();

	/**
	 * Return the xml tag value used to denote that a set should use
	 * the default set.
	 *
	 * @return A valid XML tag
	 */
	public String getForceDefaultSetAttributeName();

	/**
	 * Return the xml tag value used to denote a category
	 * item set.
	 *
	 * @return A valid XML element tag value
	 */
	public String getCategoryTagValue();
  
  /**
   * Return the XML tag value used to denote a file
   * item set.
   *
   * @return A valid XML element tag value
   */
  public String getXMLFileTagValue();
  
  	
	/**
	 * Create an analysis item set from the specified xml element.
	 *
	 * @return an analysis item set, it may return null
	 * @throws Exception The xml tag used to define the analysis items
	 * 				 and how to obtain analysis items based on the xml tag.
	 */
	public AnalysisItemSet fromXML(
  	XMLElement subelement, 
  	AnalysisItemSetAccessor accessor)
  	throws Exception;
}

package com.lanrivia.assist.eclipse.core.ant.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class that represents a set of items each on their own
 * line. {@link #encode(com.lanrivia.jlib.xml.XMLElement)} and
 * {@link #encodeData(com.lanrivia.jlib.xml.XMLElement)} convert instances to
 * their XML representation. {@link #decode(com.lanrivia.jlib.xml.XMLElement)} and
 * {@link #decodeData(com.lanrivia.jlib.xml.XMLElement)} convert XML representations
 * into instances of this class.
 */
abstract public class ItemList extends CharDataList {
	/**
	 * Known entries always pass isValidItem. Unknown entries are the String names that findItem
	 * could not resolve.
	 */
	private final List _known = new ArrayList();
	private final List _unknown = new ArrayList();

	public ItemList() {}
	
	public ItemList(Collection known, Collection unknown) {
		setKnown(known);
		setUnknown(unknown);
	}
	
	public List getKnown() {
		return Collections.unmodifiableList(_known);
	}
	
	/**
	 * Every item is checked before the list is cleared, so a rejected collection leaves the
	 * current items unchanged. The collection is copied in, not kept.
	 */
	public void setKnown(Collection known) throws IllegalArgumentException {
		Iterator iter = known.iterator();
		while (iter.hasNext()) {
	        if (!isValidItem(iter.next()))
	        	throw new IllegalArgumentException("Invalid known item: " + getTagName());
        }
		_known.clear();
		_known.addAll(known);
	}

	public List getUnknown() {
		return Collections.unmodifiableList(_unknown);
	}
	
	/**
	 * Same check-then-replace rule as setKnown, but only String items are accepted.
	 */
	public void setUnknown(Collection unknown) throws IllegalArgumentException {
		Iterator iter = unknown.iterator();
		while (iter.hasNext()) {
	        if (!(iter.next() instanceof String))
	        	throw new IllegalArgumentException("Invalid unknown item: " + getTagName());
        }
		_unknown.clear();
		_unknown.addAll(unknown);
	}

	/**
	 * This method is used to search for a particular object
	 * to match with the supplied name.
	 */
	abstract protected Object findItem(String itemName);

	/**
	 * This method is used to find the name for a nested-item object.
	 */
	abstract protected String getItemName(Object item);

	/**
	 * Ensures that only valid items are added.
	 */
	abstract protected boolean isValidItem(Object item);

	/**
	 * This method is called by {@link #addText(String)} for each line of 
	 * text represented by {@link #getTagName()}.
	 */
    protected void decodeLine(String itemName) {
		// Names that do not resolve are kept as text, so they survive a decode/encode round trip.
		Object item = findItem(itemName);
		if (item != null)
	    	_known.add(item);
		else
	    	_unknown.add(itemName);
    }

	/**
	 * This method is called by {@link CharDataList#encodeData(com.lanrivia.jlib.xml.XMLElement)} 
	 * and represents each line of stored data.
	 */
	protected Collection encodeLines() {
		// A HashSet merges a known item's name with an identical unknown name, producing a single
		// line.
		Collection lines = new HashSet();
		Iterator iter = _known.iterator();
		while (iter.hasNext())
			lines.add(getItemName(iter.next()));
		lines.addAll(_unknown);
		return lines;
	}

}

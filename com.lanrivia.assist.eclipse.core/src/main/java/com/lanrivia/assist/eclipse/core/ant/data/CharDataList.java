package com.lanrivia.assist.eclipse.core.ant.data;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Utility class that represents a list of lines stored as XML character data.
 * {@link #encode(com.lanrivia.jlib.xml.XMLElement)} and
 * {@link #encodeData(com.lanrivia.jlib.xml.XMLElement)} convert instances to
 * their XML representation. {@link #decode(com.lanrivia.jlib.xml.XMLElement)} and
 * {@link #decodeData(com.lanrivia.jlib.xml.XMLElement)} convert XML representations
 * into instances of this class.
 */
abstract public class CharDataList {

	/**
	 * Subclasses supply the tag name and the per-line conversion.
	 */
	public CharDataList() {}
	
	/**
	 * Converts this object into its XML representation 
	 * and appends it to the supplied parent element.
	 * 
	 * @param elem parent element
	 */
    public void encode(XMLElement elem) {
		// The child element is added only when there are lines, so an empty list writes no tag.
		XMLElement subElem = new XMLElement(getTagName());
		if (encodeData(subElem, "\t\t\t"))
			elem.addChild(subElem);
    }

	/**
	 * Converts this object into its XML character data (without tag header) 
	 * representation and appends it to the supplied parent element.
	 * 
	 * @param elem parent element
	 */
    public boolean encodeData(XMLElement elem) {
		// Two tabs here versus three in encode, because encode nests the data one element deeper.
		return encodeData(elem, "\t\t");
    }


	/**
	 * Converts this object into its XML character data (without tag header) 
	 * representation and appends it to the supplied parent element.
	 * 
	 * @param elem parent element
	 */
	private boolean encodeData(XMLElement elem, String indent) {
		// TreeSet sorts the lines and drops duplicates; the lines must be non-null and mutually
		// comparable, as strings are.
		Collection sorted = new TreeSet(encodeLines());
		Iterator iter = sorted.iterator();
		
		// Nothing is appended for an empty list, and false tells callers no data was written.
		if (!iter.hasNext())
			return false;
		
		// Sized on a guess of 60 characters per line; the buffer grows if needed.
		StringBuffer buf = new StringBuffer(60 * sorted.size());
		buf.append(JLibUtils.NEWLINE);
		while (iter.hasNext()) {
			buf.append(indent);
			// Each line gets one tab beyond indent. With indent "\t\t" and lines b and a, the data
			// is "\n\t\t\ta\n\t\t\tb\n\t\t".
			buf.append('	');
			buf.append(iter.next());
			buf.append(JLibUtils.NEWLINE);
		}
		// The trailing indent places the closing tag at the parent's indentation.
		buf.append(indent);

		elem.addChild(new XMLCharData(buf.toString()));
		return true;
	}

	/**
	 * Initializes this object from the supplied XML matching 
	 * elements with this class's {@link #getTagName()}. The parent element of the 
	 * matching elements is directly traversed, so the encoding created for 
	 * {@link #encode(com.lanrivia.jlib.xml.XMLElement)} can be used directly here. The 
	 * placement of the tags doesn't matter greatly, so this works for Ant-task 
	 * properties element as well as {@link #encode(com.lanrivia.jlib.xml.XMLElement)}.
	 * 
	 * @param elem parent element containing the encoding of this object
	 */
	public void decode(XMLElement elem) {
		XMLNode[] children = elem.getChildren();
		for (int i = 0; i < children.length; i++) {
	        XMLNode eachNode = children[i];
			if (eachNode instanceof XMLElement) {
				XMLElement eachElem = (XMLElement)eachNode;
				// Only direct children are checked; matching tags nested deeper are ignored.
				// Decoding adds to the current contents and never clears them.
				if (eachElem.getTagName().equals(getTagName()))
					decodeData(eachElem);
			}
        }
	}

	/**
	 * Initializes this object from the supplied XML character data 
	 * (without tag header) of matching elements with this class's 
	 * {@link #getTagName()}. The scope of the matching tags doesn't 
	 * matter, so this works for Ant-task property and 
	 * {@link #encode(com.lanrivia.jlib.xml.XMLElement)}.
	 * 
	 * @param resElement element containing the encoding of this object
	 */
	public void decodeData(XMLElement resElement) {
		XMLNode[] children = resElement.getChildren();
		for (int i = 0; i < children.length; i++) {
	        XMLNode eachNode = children[i];
			// Each character-data node is passed separately, so a line split across two nodes
			// arrives as two pieces.
			if (eachNode instanceof XMLCharData)
				addText(((XMLCharData)eachNode).getData());
        }
	}
	

	/**
	 * Returns the tag name used for storing data about this object.
	 */
	abstract public String getTagName();

	/**
	 * This basic implementation calls {@link #decodeLine(String)} for each line in
	 * the supplied text (as determined by {@link LineNumberReader#readLine()}. 
	 * Subclasses might need to override this method to process nested XML data or
	 * filter out data.
	 */
	public void addText(String text) {
		LineNumberReader reader = new LineNumberReader(new StringReader(text));
		try {
	        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
	    		// Trimming removes the indentation that encodeData adds, and blank lines are
	    		// skipped, so encoded output decodes back to the same lines.
	    		String trimmedLine = line.trim();
	    		if (trimmedLine.length() > 0)
	    			decodeLine(trimmedLine);
	        }
		}
		catch(IOException ex) {
			// The rest of the text is dropped once the error is logged.
			Logger.log(ex);
		}
	}


	/**
	 * This method is called by {@link #addText(String)} for each line of 
	 * text represented by {@link #getTagName()}.
	 */
	abstract protected void decodeLine(String itemName);

	/**
	 * Utility method to collect line of text to be stored
	 * for {@link #getTagName()} elements. These will be sorted
	 * and stored in the tag's data section.
	 */
	abstract protected Collection encodeLines();

}

package com.lanrivia.jlib.xml;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Extract information from an XML file into a DOM and then use this class to view its elements and values.  This
 * can be used to transform existing file formats directly to objects in the same order as the elements and sections
 * appear in the XML file.
 */
public class XMLReader extends JLibUtils implements XMLConstants {

	/**
	 * Shared empty result, also passed to toArray so the result is typed as XMLReader[].
	 */
	public final static XMLReader[] NO_READERS = new XMLReader[0];

	private final Document _document;
	private final Element _element;
	private XMLReader[] _children;
	/**
	 * These two maps are the same instances in every reader built from one from() call, so
	 * resolution is shared across the whole document tree.
	 */
	private Map _needToResolve;
	private Map _resolved;

	/**
	 * Only from() and getChildren() build readers. They always pass on the same document and the
	 * same resolution maps.
	 */
	private XMLReader(
		Document document,
		Element element,
		Map needToResolve,
		Map resolved)
	{
		super();
		_document = document;
		_element = element;
		_needToResolve = needToResolve;
		_resolved = resolved;
	}

	/**
	 * Fetch the name of this tag.
	 *
	 * @return String tag name
	 */
	public String getTag() {
		return _element.getTagName();
	}

	/**
	 * Fetch value for an attribute.
	 *
	 * @param name String name of attribute
	 * @return String the value or null if not set
	 */
	public String getValue(String name) {
		checkParameter(
			"invalid attribute name",
			name != null && name.length() > 0);

		return _element.getAttribute(name);
	}

	/**
	 * Fetch value for an attribute.
	 *
	 * @param name String name of attribute
	 * @param defaultValue String default value
	 * @return String the value or defaultValue if not set
	 */
	public String getValue(
		String name,
		String defaultValue)
	{
		String value = getValue(name);
		return _element.hasAttribute(name) ? value : defaultValue;
	}

	/**
	 * Fetch a non-empty value for an attribute.
	 *
	 * @param name String name of attribute
	 * @param defaultValue String default value
	 * @return String the value or defaultValue if not set or empty
	 */
	public String getNonEmptyValue(
		String name,
		String defaultValue)
	{
		String value = getValue(name);
		return value != null && value.length() > 0 ? value : defaultValue;
	}

	/**
	 * Fetch integer value for an attribute.
	 *
	 * @param name String name of attribute
	 * @param defaultValue int default value
	 * @return integer equivalent value or defaultValue
	 * @throw XMLException if conversion to integer value fails.
	 */
	public int getIntValue(
		String name,
		int defaultValue)
		throws XMLException
	{
		String value = getValue(name);
		// An empty attribute counts as not set, so the default is returned instead of a parse
		// error.
		if (value != null && value.length() > 0) {
			try {
				return Integer.parseInt(value);
			}
			catch (NumberFormatException nfe) {
				// The message carries the attribute name and raw text, e.g. "invalid count value:
				// abc".
				throw new XMLException("invalid " + name + " value: " + value);
			}
		}

		return defaultValue;
	}

	/**
	 * Fetch integer value for an attribute.  If error occurs, the default will be returned no exception thrown.
	 * You can use this when the storage of the value to XML is controlled by an enumeration.
	 *
	 * @param name String name of attribute
	 * @param defaultValue int default value
	 * @return integer equivalent value or defaultValue
	 */
	public int getIntValueEnsured(
		String name,
		int defaultValue)
	{
		// Falls back to the default on a bad number. The failure is logged, not thrown.
		try {
			return getIntValue(name, defaultValue);
		}
		catch (XMLException ex) {
			Logger.log(ex.getMessage(), ex);
		}

		return defaultValue;
	}

	/**
	 * Fetch boolean value for an attribute.
	 *
	 * @param name String name of attribute
	 * @param defaultValue boolean default value
	 * @return boolean equivalent value or defaultValue
	 * @throw XMLException if conversion to boolean value fails.
	 */
	public boolean getBooleanValue(
		String name,
		boolean defaultValue)
		throws XMLException
	{
		String value = getValue(name);
		if (value != null && value.length() > 0) {
			// Only the exact lowercase strings "true" and "false" are accepted. "TRUE" or "yes"
			// throw.
			if (value.equals("true"))
				return true;
			if (value.equals("false"))
				return false;

			throw new XMLException("invalid " + name + " value: " + value);
		}

		return defaultValue;
	}

	/**
	 * Fetch boolean value for an attribute.  If error occurs, the default will be returned no exception thrown.
	 * You can use this when the storage of the value to XML is controlled by an enumeration.
	 *
	 * @param name String name of attribute
	 * @param defaultValue boolean default value
	 * @return boolean equivalent value or defaultValue
	 */
	public boolean getBooleanValueEnsured(
		String name,
		boolean defaultValue)
	{
		try {
			return getBooleanValue(name, defaultValue);
		}
		catch (XMLException ex) {
			Logger.log(ex.getMessage(), ex);
		}

		return defaultValue;
	}

	/**
	 * Fetch date value for an attribute.
	 *
	 * @param name String name of attribute
	 * @param defaultValue Date default value
	 * @return Date equivalent value or defaultValue
	 * @throw XMLException if conversion to date value fails.
	 */
	public Date getDateValue(
		String name,
		Date defaultValue)
		throws XMLException
	{
		String value = getValue(name);
		if (value != null && value.length() > 0) {
			try {
				// DATE_FORMAT is the same format XMLWriter.setValue(String, Date) writes, so
				// written dates read back.
				return DATE_FORMAT.parse(value);
			}
			catch (ParseException pe) {
				throw new XMLException("invalid " + name + " value: " + value);
			}
		}

		return defaultValue;
	}

	/**
	 * Find first child matching tag requested.
	 *
 	 * @param tag String tag for child element.
	 * @return XMLReader the found child or null
	 */
	public XMLReader getChildNamed(String tag) {
		checkParameter(
			"invalid tag",
			tag != null && tag.length() > 0);

		XMLReader[] children = getChildren();

		// Children are scanned in document order, so the first match wins when tags repeat.
		for (int i=0; i<children.length; i++)
			if (children[i].getTag().equals(tag))
				return children[i];

		return null;
	}

	/**
	 * Fetch list of all children.
	 *
	 * @return XMLReader[] this is never null but length 0 if no children found.
	 */
	public XMLReader[] getChildren() {
		// Built once and cached. DOM changes made after the first call (e.g. through asWriter) are
		// not seen here.
		if (_children == null) {
			NodeList nodes = _element.getChildNodes();
			List readers = new ArrayList(nodes.getLength());

			for (int i=0; i<nodes.getLength(); i++) {
				Node node = nodes.item(i);
				// Only element nodes become readers. Text, comments and other node kinds are
				// skipped.
				if (node instanceof Element)
					readers.add(
						new XMLReader(_document, (Element)node, _needToResolve, _resolved));
			}

			_children = (XMLReader[])readers.toArray(NO_READERS);
		}

		return _children;
	}

	/**
	 * Request a callback when the identifier is resolved (resolved method is called).  Uses string
	 * comparison to match &quot;identifier&quot; keys used for the resolved method to resolve the
	 * callback.  You should do this from within the parse method and the resolveComplete when all
	 * parsing has been completed (and it is known no more resolved calls can be made).
	 *
	 * @param identifier String key
	 * @param resolvable XMLResolvable callback
	 */
	public void needToResolve(
		String identifier,
		XMLResolvable resolvable)
	{
		checkParameter(
			"invalid identifier",
			identifier != null && identifier.length() > 0);

		// If the identifier is already resolved, the callback runs at once, inside this call,
		// rather than being queued.
		Object object = _resolved.get(identifier);
		if (object != null) {
			resolvable.resolved(object);
		}
		else {
			// Several callbacks may wait on one identifier. They are kept in request order.
			List list = (List)_needToResolve.get(identifier);
			if (list == null) {
				list = new ArrayList();
				_needToResolve.put(identifier, list);
			}

			list.add(resolvable);
		}
	}

	/**
	 * Resolve is accomplished when the resolve method is called.  Uses string
	 * comparison to match &quot;identifier&quot; keys used for the needToResolve method.
	 * Note: this should be called only once and never after resolveComplete.
	 *
	 * @param identifier String key
	 * @param object Object resolved value
	 */
	public void resolved(
		String identifier,
		Object object)
		throws XMLException
	{
		checkParameter(
			"invalid identifier",
			identifier != null && identifier.length() > 0);

		// The first value for an identifier wins. On a duplicate, the original is put back before
		// throwing, so the mapping stays unchanged.
		Object originalObject = _resolved.put(identifier, object);
		if (originalObject != null) {
			_resolved.put(identifier, originalObject);
			throw new XMLException("object already associated with " + identifier);
		}

		// The pending list is removed before notifying, so each waiting callback is told once, in
		// registration order.
		List list = (List)_needToResolve.remove(identifier);
		if (list != null) {
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				XMLResolvable resolvable = (XMLResolvable)iter.next();
				resolvable.resolved(object);
			}
		}
	}

	/**
	 * Resolution is now complete and anyone that is pending can be considered unresolved.  This must
	 * be called when parsing is complete.  This only does something if used by the needToResolve and
	 * resolved methods.  Alternatively, the callback can be considered the means of communication for
	 * resolution and can be left alone if this resolution mechanism is not needed or wanted.
	 */
	public void resolveComplete() {
		// Every callback still pending gets unresolved(). Because the maps are shared, this ends
		// resolution for all readers of this document.
		Iterator listIter = _needToResolve.values().iterator();
		while (listIter.hasNext()) {
			Iterator iter = ((List)listIter.next()).iterator();
			while (iter.hasNext()) {
				XMLResolvable resolvable = (XMLResolvable)iter.next();
				resolvable.unresolved();
			}
		}

		// keep these certainly from being used again
		_resolved.clear();
		_needToResolve.clear();
	}

	public String toString() {
		return _element.toString();
	}

	/**
	 * The writer wraps the same document and element, so its changes edit the tree this reader
	 * views.
	 */
	public XMLWriter asWriter() {
		return new XMLWriter(_document, _element);
	}

	/**
	 * Read in an XML file and wrap its document element in an XMLReader.
	 *
	 * @param file java.io.File the file to read
	 * @return XMLReader the reader for the document element
	 */
	public static XMLReader from(File file) throws FileNotFoundException, IOException, XMLException {
		Reader reader = null;

		try {
			// The file is decoded as UTF-8, the encoding XMLWriter declares and writes, and parsing
			// from a Reader makes the parser use those characters as given.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

			DocumentBuilder parser;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or load external DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				parser = factory.newDocumentBuilder();
			}
			catch (ParserConfigurationException pce) {
				// setFeature also throws this when the parser does not support a feature, so an
				// unsupported feature ends up as an XMLException.
				throw new XMLException(pce.toString());
			}
			catch (FactoryConfigurationError fce) {
				throw new XMLException(fce.toString());
			}

			Document document = parser.parse(new InputSource(reader));
			// Fresh maps per file keep identifier resolution scoped to one document.
			return new XMLReader(document, document.getDocumentElement(), new HashMap(), new HashMap());
		}
		catch (SAXException se) {
			// Parse errors become XMLException. I/O errors pass through unchanged.
			throw new XMLException(se.toString());
		}
		finally {
			// A failed close is only logged, so it never replaces the returned reader or an
			// exception already in flight.
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException ex) {
					Logger.log("Failed to close reader on " + file.getPath(), ex);
				}
			}
		}
	}

}

package com.lanrivia.jlib.xml;

import com.lanrivia.jlib.dom.DOMFileWriter;
import com.lanrivia.jlib.util.JLibUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Create XML document from objects in the same order as the elements and sections
 * of the objects they represent.
 */
public class XMLWriter extends JLibUtils implements XMLConstants {

	private final Document _document;
	private final Element _element;

	public XMLWriter(
		String namespace,
		String documentTag)
	{
		// Checked configuration failures become RuntimeException, so this constructor declares no
		// exceptions. Only the message is kept.
		try {
			_document =
				DocumentBuilderFactory
					.newInstance()
					.newDocumentBuilder()
					.newDocument();
			_element = _document.createElement(documentTag);
			_document.appendChild(_element);
		}
		catch (ParserConfigurationException ex) {
			throw new RuntimeException(ex.getMessage());
		}
		catch (FactoryConfigurationError ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}

	/**
	 * Used by XMLReader.asWriter(). Writes go into that reader's document.
	 */
	XMLWriter(
		Document document,
		Element element)
	{
		super();
		_document = document;
		_element = element;
	}

	/**
	 * Set the value for an attribute.
	 *
	 * @param name String name of attribute
	 * @param value String value to set
	 */
	public void setValue(
		String name,
		String value)
	{
		checkParameter(
			"invalid attribute name",
			name != null && name.length() > 0);

		// A null value leaves any existing attribute as it is.
		if (value != null)
			_element.setAttribute(name, value);
	}

	/**
	 * Set the value for an attribute if it is not the ignore value.
	 *
	 * @param name String name of attribute
	 * @param value String value to set
	 * @param ignore String value to ignore for change
	 */
	public void setValue(
		String name,
		String value,
		String ignore)
	{
		// Skips the attribute when it equals ignore, typically the reader's default. Omitting it
		// and reading back yields the same value.
		if (value != null && !value.equals(ignore))
			setValue(name, value);
	}

	/**
	 * Set the value for an attribute.
	 *
	 * @param name String name of attribute
	 * @param value int value to set
	 */
	public void setValue(
		String name,
		int value)
	{
		setValue(name, Integer.toString(value));
	}

	/**
	 * Set the value for an attribute if it is not the ignore value.
	 *
	 * @param name String name of attribute
	 * @param value int value to set
	 * @param ignore int value to ignore for change
	 */
	public void setValue(
		String name,
		int value,
		int ignore)
	{
		if (value != ignore)
			setValue(name, value);
	}

	/**
	 * Set the value for an attribute.
	 *
	 * @param name String name of attribute
	 * @param value long value to set
	 */
	public void setValue(
		String name,
		long value)
	{
		setValue(name, Long.toString(value));
	}

	/**
	 * Set the value for an attribute if it is not the ignore value.
	 *
	 * @param name String name of attribute
	 * @param value long value to set
	 * @param ignore long value to ignore for change
	 */
	public void setValue(
		String name,
		long value,
		long ignore)
	{
		if (value != ignore)
			setValue(name, value);
	}

	/**
	 * Set the value for an attribute.
	 *
	 * @param name String name of attribute
	 * @param value boolean value to set
	 */
	public void setValue(
		String name,
		boolean value)
	{
		// Only these lowercase forms are accepted by XMLReader.getBooleanValue().
		setValue(name, (value) ? "true" : "false");
	}

	/**
	 * Set the value for an attribute if it is not the ignore value.
	 *
	 * @param name String name of attribute
	 * @param value boolean value to set
	 * @param ignore boolean value to ignore for change
	 */
	public void setValue(
		String name,
		boolean value,
		boolean ignore)
	{
		if (value != ignore)
			setValue(name, value);
	}

	/**
	 * Set the value for an attribute.
	 *
	 * @param name String name of attribute
	 * @param value Date value to set
	 */
	public void setValue(
		String name,
		Date value)
	{
		// Same DATE_FORMAT as XMLReader.getDateValue(), so dates round-trip.
		if (value != null)
			setValue(name, DATE_FORMAT.format(value));
	}

	/**
	 * Create a child of this writer.
	 *
	 * @param name String name of child tag
	 */
	public XMLWriter createChild(String name) {
		checkParameter(
			"invalid child tag",
			name != null && name.length() > 0);

		Element child = _document.createElement(name);
		// Appended after existing children, so elements appear in the order createChild() is
		// called.
		_element.appendChild(child);

		return new XMLWriter(_document, child);
	}

	/**
	 * Write the whole document to the given file using a DOMFileWriter.
	 */
	public void saveToFile(File file)
		throws UnsupportedEncodingException, FileNotFoundException
	{
		DOMFileWriter writer = null;

		try {
			writer = new DOMFileWriter(file);
			// Writes the whole document, even when called on a child writer.
			writer.print(_document);
		}
		finally {
			if (writer != null)
				writer.close();
		}
	}

}

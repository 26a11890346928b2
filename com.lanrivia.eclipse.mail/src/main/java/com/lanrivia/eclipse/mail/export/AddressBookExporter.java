/*
 * Serializes an AddressBook to XML with the JDK DOM and transformer APIs. Each mapping, in the
 * book's order, becomes a child of the root element carrying the author name and the address as
 * attributes. The tree is then written to the file with indentation. The element and attribute
 * names are package-visible so that AddressBookImporter reads back the same names.
 */
package com.lanrivia.eclipse.mail.export;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.mail.core.AddressBook;
import com.lanrivia.eclipse.mail.core.AddressMapping;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes an address book as XML: an addressBook element holding one mapping element, with the
 * attributes author and address, per mapping.
 */
public class AddressBookExporter {

  static final String ADDRESS_BOOK = "addressBook";
  static final String MAPPING = "mapping";
  static final String AUTHOR = "author";
  static final String ADDRESS = "address";

  private AddressBookExporter() {
  }

  public static void exportTo(AddressBook book, File file) {
    try {
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = document.createElement(ADDRESS_BOOK);
      document.appendChild(root);
      AddressMapping[] mappings = book.getAddressMappings();
      for (int i = 0; i < mappings.length; i++) {
        Element element = document.createElement(MAPPING);
        element.setAttribute(AUTHOR, mappings[i].getAuthorName());
        element.setAttribute(ADDRESS, mappings[i].getAddress());
        root.appendChild(element);
      }
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // The transformer escapes characters such as &, < and quotes in attribute values, so any
      // author name round-trips. An existing file is overwritten.
      transformer.transform(new DOMSource(document), new StreamResult(file));
    } catch (Exception exception) {
      Logger.log("Could not export the address book to " + file, exception);
      // A failure is logged and also rethrown unchecked, so the caller always learns that the
      // export did not complete.
      throw new RuntimeException("Could not export the address book to " + file, exception);
    }
  }
}

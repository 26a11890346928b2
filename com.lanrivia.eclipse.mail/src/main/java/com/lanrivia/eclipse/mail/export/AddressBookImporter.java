/*
 * Rebuilds an AddressBook from XML written by AddressBookExporter, adding one mapping for each
 * mapping element in document order. Any failure while configuring the parser, reading or parsing
 * is logged, not thrown, and the book gathered so far is returned.
 */
package com.lanrivia.eclipse.mail.export;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.mail.core.AddressBook;
import com.lanrivia.eclipse.mail.core.AddressMapping;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an address book written by {@link AddressBookExporter}.
 */
public class AddressBookImporter {

  private AddressBookImporter() {
  }

  /**
   * @return the address book in the file; empty, and the failure logged, if it cannot be read
   */
  public static AddressBook importFrom(File file) {
    AddressBook book = new AddressBook();
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // The parser is set not to load external entities, external DTDs or included documents, so
      // only the file's own content is read.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setXIncludeAware(false);
      factory.setExpandEntityReferences(false);
      Element root = factory.newDocumentBuilder().parse(file).getDocumentElement();
      // Matches mapping elements at any depth under the root. getAttribute returns "" for a
      // missing attribute, so such a mapping gets an empty author or address.
      NodeList mappings = root.getElementsByTagName(AddressBookExporter.MAPPING);
      for (int i = 0; i < mappings.getLength(); i++) {
        Element mapping = (Element) mappings.item(i);
        book.addMapping(new AddressMapping(mapping.getAttribute(AddressBookExporter.AUTHOR),
            mapping.getAttribute(AddressBookExporter.ADDRESS)));
      }
    } catch (Exception exception) {
      Logger.log("Could not import the address book from " + file, exception);
    }
    return book;
  }
}

package com.lanrivia.eclipse.mail.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An ordered list of author to address mappings.
 */
public class AddressBook {

  private final List<AddressMapping> mappings = new ArrayList<AddressMapping>();

  public AddressBook() {
  }

  public AddressBook(AddressMapping[] mappings) {
    this.mappings.addAll(Arrays.asList(mappings));
  }

  public void addMapping(AddressMapping mapping) {
    mappings.add(mapping);
  }

  public AddressMapping[] getAddressMappings() {
    return mappings.toArray(new AddressMapping[mappings.size()]);
  }

  /**
   * @return the address of the first mapping for the author, or null if the author is not mapped
   */
  public String getAddressForAuthor(String author) {
    for (AddressMapping mapping : mappings) {
      if (author.equals(mapping.getAuthorName())) {
        return mapping.getAddress();
      }
    }
    return null;
  }

  /**
   * @return whether some mapping already leads to the address
   */
  public boolean containsAddress(String address) {
    for (AddressMapping mapping : mappings) {
      if (address.equalsIgnoreCase(mapping.getAddress())) {
        return true;
      }
    }
    return false;
  }
}

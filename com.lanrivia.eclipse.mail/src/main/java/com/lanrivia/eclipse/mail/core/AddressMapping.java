package com.lanrivia.eclipse.mail.core;

/**
 * Maps the name an author is known by (such as a version control user name) to an e-mail
 * address.
 */
public class AddressMapping {

  private String authorName;
  private String address;

  public AddressMapping(String authorName, String address) {
    this.authorName = authorName;
    this.address = address;
  }

  public String getAuthorName() {
    return authorName;
  }

  public void setAuthorName(String authorName) {
    this.authorName = authorName;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }
}

package com.lanrivia.eclipse.mail.core;

import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The workspace settings for sending e-mail: the SMTP connection, the From address and the
 * mapping of author names to addresses.
 */
public class MailPreferences {

  public static final String PREFERENCE_NODE = "com.lanrivia.eclipse.mail";

  private static final String SMTP_HOST = "smtpHost";
  private static final String SMTP_PORT = "smtpPort";
  private static final String USERNAME = "username";
  private static final String PASSWORD = "password";
  private static final String FROM_ADDRESS = "fromAddress";
  private static final String DEFAULT_DOMAIN = "defaultDomain";
  private static final String DEFAULT_ADDRESS = "defaultAddress";
  private static final String ADDRESS_MAPPINGS = "addressMappings";
  private static final String ADD_TO_ADDRESS_MAP = "addToAddressMap";

  public static final int DEFAULT_SMTP_PORT = 25;

  private static final MailPreferences UniqueInstance = new MailPreferences();

  private MailPreferences() {
  }

  public static MailPreferences getInstance() {
    return UniqueInstance;
  }

  /**
   * @return a message telling what must still be set before mail can be sent, or null
   */
  public String getConfigurationError() {
    if (getSMTPHost().length() == 0) {
      return "No SMTP mail server has been specified.";
    }
    if (getSMTPPort() < 1) {
      return "The SMTP mail server port is invalid.";
    }
    if (getFromAddress().length() == 0) {
      return "No From e-mail address has been specified.";
    }
    return null;
  }

  public String getSMTPHost() {
    return node().get(SMTP_HOST, "");
  }

  public void setSMTPHost(String host) {
    put(SMTP_HOST, host);
  }

  public int getSMTPPort() {
    return node().getInt(SMTP_PORT, DEFAULT_SMTP_PORT);
  }

  public void setSMTPPort(int port) {
    put(SMTP_PORT, Integer.toString(port));
  }

  public String getUsername() {
    return node().get(USERNAME, "");
  }

  public void setUsername(String username) {
    put(USERNAME, username);
  }

  public String getPassword() {
    return node().get(PASSWORD, "");
  }

  public void setPassword(String password) {
    put(PASSWORD, password);
  }

  public String getFromAddress() {
    return node().get(FROM_ADDRESS, "");
  }

  public void setFromAddress(String address) {
    put(FROM_ADDRESS, address);
  }

  public String getDefaultDomain() {
    return node().get(DEFAULT_DOMAIN, "");
  }

  public void setDefaultDomain(String domain) {
    put(DEFAULT_DOMAIN, domain);
  }

  public String getDefaultAddress() {
    return node().get(DEFAULT_ADDRESS, "");
  }

  public void setDefaultAddress(String address) {
    put(DEFAULT_ADDRESS, address);
  }

  public boolean getAddToAddressMap() {
    return node().getBoolean(ADD_TO_ADDRESS_MAP, true);
  }

  public void setAddToAddressMap(boolean add) {
    put(ADD_TO_ADDRESS_MAP, Boolean.toString(add));
  }

  /**
   * The mappings are stored one a line, the author name and the address split by a tab.
   */
  public AddressMapping[] getAddressMappings() {
    List<AddressMapping> mappings = new ArrayList<AddressMapping>();
    String[] lines = node().get(ADDRESS_MAPPINGS, "").split("\n");
    for (int i = 0; i < lines.length; i++) {
      int tab = lines[i].indexOf('\t');
      if (tab >= 0) {
        mappings.add(new AddressMapping(lines[i].substring(0, tab), lines[i].substring(tab + 1)));
      }
    }
    return mappings.toArray(new AddressMapping[mappings.size()]);
  }

  public void setAddressMappings(AddressMapping[] mappings) {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < mappings.length; i++) {
      buffer.append(mappings[i].getAuthorName()).append('\t').append(mappings[i].getAddress()).append('\n');
    }
    put(ADDRESS_MAPPINGS, buffer.toString());
  }

  /**
   * Adds a mapping for each address that no mapping leads to yet, under the part of the address
   * before the '@'.
   */
  public void addToAddressMap(String[] addresses) {
    AddressBook book = new AddressBook(getAddressMappings());
    boolean changed = false;
    for (int i = 0; i < addresses.length; i++) {
      if (!book.containsAddress(addresses[i])) {
        int at = addresses[i].indexOf('@');
        book.addMapping(new AddressMapping(at > 0 ? addresses[i].substring(0, at) : addresses[i], addresses[i]));
        changed = true;
      }
    }
    if (changed) {
      setAddressMappings(book.getAddressMappings());
    }
  }

  /**
   * @return the mapped address of the author; else, for a name without '@', the name at the
   *         default domain when one is set; else, with no name, the preferred default address;
   *         else the given default
   */
  public String getAddressForAuthor(String author, String defaultAddress) {
    if (author.length() == 0 && getDefaultAddress().length() > 0) {
      return getDefaultAddress();
    }
    String address = new AddressBook(getAddressMappings()).getAddressForAuthor(author);
    if (address != null) {
      return address;
    }
    String domain = getDefaultDomain();
    if (domain.length() > 0 && author.length() > 0 && author.indexOf('@') < 0) {
      return author + '@' + domain;
    }
    return defaultAddress;
  }

  private IEclipsePreferences node() {
    return InstanceScope.INSTANCE.getNode(PREFERENCE_NODE);
  }

  private void put(String key, String value) {
    IEclipsePreferences node = node();
    node.put(key, value);
    try {
      node.flush();
    } catch (BackingStoreException exception) {
      Logger.log("Could not save the mail preferences", exception);
    }
  }
}

/*
 * Builds and sends one SMTP message with JavaMail. The setters collect the sender, the To and Cc
 * addresses, the subject, the text and the attachments. send() puts these into a MIME message,
 * with the accumulated text as the first part and the attachments after it in the order added. It
 * then delivers the message over a transport connected to the host and port fixed at construction.
 */
package com.lanrivia.eclipse.mail.core;

import com.lanrivia.eclipse.mailservice.MailAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * An e-mail message sent over SMTP. Recipients are given as comma-separated lists; the text parts
 * and attachments are sent in order as one multipart message.
 */
public class MailMessage {

  private final String host;
  private final int port;
  private final String username;
  private final String password;

  private String from;
  private String subject = "";
  private final List<InternetAddress> to = new ArrayList<InternetAddress>();
  private final List<InternetAddress> cc = new ArrayList<InternetAddress>();
  private final StringBuffer text = new StringBuffer();
  private final List<MailAttachment> attachments = new ArrayList<MailAttachment>();

  /**
   * A message sent with the SMTP settings of the mail preferences.
   */
  public MailMessage() {
    // The four connection settings are read once, here; changing the preferences later does not
    // affect this message.
    this(MailPreferences.getInstance().getSMTPHost(), MailPreferences.getInstance().getSMTPPort(),
        MailPreferences.getInstance().getUsername(), MailPreferences.getInstance().getPassword());
  }

  public MailMessage(String host, int port, String username, String password) {
    this.host = host;
    this.port = port;
    this.username = username;
    this.password = password;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  public void addTo(String addresses) throws AddressException {
    to.addAll(Arrays.asList(InternetAddress.parse(addresses, false)));
  }

  public void addCc(String addresses) throws AddressException {
    cc.addAll(Arrays.asList(InternetAddress.parse(addresses, false)));
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public void addText(String text) {
    if (text != null) {
      // Texts are appended with no separator, so callers supply their own line breaks; null is
      // skipped.
      this.text.append(text);
    }
  }

  public void addAttachment(File file, String name) {
    // The attachment is sent under the given name, with its description fixed to "File".
    attachments.add(new MailAttachment(file, name, "File"));
  }

  public void addAttachments(MailAttachment[] attachments) {
    this.attachments.addAll(Arrays.asList(attachments));
  }

  /**
   * Gives the bare addresses only; any personal names are dropped by toStrings.
   */
  public String[] getToAddresses() {
    return toStrings(to);
  }

  public String[] getCcAddresses() {
    return toStrings(cc);
  }

  /**
   * Sends the message, authenticating when a user name is set and the server offers it.
   */
  public void send() throws MessagingException {
    Properties properties = new Properties();
    properties.put("mail.smtp.host", host);
    properties.put("mail.smtp.port", Integer.toString(port));
    // For example, username "" sets mail.smtp.auth to "false" and makes connect get a null user
    // and password. "joe" sets it to "true" and passes the stored password.
    boolean authenticate = username != null && username.length() > 0;
    properties.put("mail.smtp.auth", Boolean.toString(authenticate));
    // The activation framework finds the MIME handlers through the context class loader.
    Thread thread = Thread.currentThread();
    ClassLoader loader = thread.getContextClassLoader();
    thread.setContextClassLoader(Session.class.getClassLoader());
    try {
      Session session = Session.getInstance(properties);
      MimeMessage message = new MimeMessage(session);
      // A null or empty sender sets no From address here.
      if (from != null && from.length() > 0) {
        message.setFrom(new InternetAddress(from));
      }
      message.setRecipients(Message.RecipientType.TO, to.toArray(new InternetAddress[to.size()]));
      message.setRecipients(Message.RecipientType.CC, cc.toArray(new InternetAddress[cc.size()]));
      message.setSubject(subject);
      MimeMultipart content = new MimeMultipart();
      MimeBodyPart body = new MimeBodyPart();
      // The text part is always the first part, even when no text was added.
      body.setText(text.toString());
      content.addBodyPart(body);
      for (MailAttachment attachment : attachments) {
        MimeBodyPart part = new MimeBodyPart();
        // The part refers to the file through a FileDataSource, so the file's content is read
        // while the message is built and sent, not when the attachment is added.
        part.setDataHandler(new DataHandler(new FileDataSource(attachment.getFile())));
        part.setFileName(attachment.getName());
        content.addBodyPart(part);
      }
      message.setContent(content);
      // saveChanges fills in the MIME headers, such as content types and encodings, before the
      // message goes out.
      message.saveChanges();
      Transport transport = session.getTransport("smtp");
      transport.connect(host, port, authenticate ? username : null, authenticate ? password : null);
      try {
        // getAllRecipients returns the To and Cc addresses together. The finally block closes the
        // connection even when the server refuses a recipient and sendMessage throws.
        transport.sendMessage(message, message.getAllRecipients());
      } finally {
        transport.close();
      }
    } finally {
      thread.setContextClassLoader(loader);
    }
  }

  /**
   * Converts each InternetAddress to its plain address string, keeping the list order.
   */
  private static String[] toStrings(List<InternetAddress> addresses) {
    String[] result = new String[addresses.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = addresses.get(i).getAddress();
    }
    return result;
  }
}

package com.lanrivia.eclipse.mail.core;

import javax.mail.MessagingException;

/**
 * Sends plain messages with the settings of the mail preferences.
 */
public class MailUtilities {

  private MailUtilities() {
  }

  public static void sendMessage(String to, String subject, String text) throws MessagingException {
    MailMessage message = new MailMessage();
    message.setFrom(MailPreferences.getInstance().getFromAddress());
    message.addTo(to);
    message.setSubject(subject);
    message.addText(text);
    message.send();
  }
}

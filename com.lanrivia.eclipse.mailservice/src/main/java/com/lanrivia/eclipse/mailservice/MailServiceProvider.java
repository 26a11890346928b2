/*
 * Implemented by contributed providers to open a mail dialog with attachments.
 */
package com.lanrivia.eclipse.mailservice;

import org.eclipse.swt.widgets.Shell;

public interface MailServiceProvider {
  void openMailDialog(Shell parent, String title, String subject, String message, MailAttachment[] attachments);
}

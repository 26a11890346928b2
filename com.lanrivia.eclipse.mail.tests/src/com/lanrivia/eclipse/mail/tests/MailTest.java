/*
 * Exercises the mail plug-in against SmtpSink, a loopback SMTP server started fresh for each test.
 * The tests send through the registered MailServiceProvider's dialog and through MailMessage
 * directly, round-trip the XML address book, and check how MailPreferences turns author names into
 * addresses. MailPreferences is one shared instance backed by workspace preferences, so setUp
 * rewrites every setting the tests read. The dialog test must run on the SWT UI thread, where
 * Display.getCurrent() is not null.
 */
package com.lanrivia.eclipse.mail.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrivia.eclipse.mail.core.AddressBook;
import com.lanrivia.eclipse.mail.core.AddressMapping;
import com.lanrivia.eclipse.mail.core.MailMessage;
import com.lanrivia.eclipse.mail.core.MailPreferences;
import com.lanrivia.eclipse.mail.export.AddressBookExporter;
import com.lanrivia.eclipse.mail.export.AddressBookImporter;
import com.lanrivia.eclipse.mailservice.MailAttachment;
import com.lanrivia.eclipse.mailservice.MailService;
import com.lanrivia.eclipse.mailservice.MailServiceProvider;

import java.io.File;
import java.nio.file.Files;

import javax.mail.MessagingException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MailTest {

  private SmtpSink sink;
  /**
   * The singleton keeps its values from one test to the next, so setUp resets each one used here
   * instead of relying on defaults.
   */
  private final MailPreferences preferences = MailPreferences.getInstance();

  @Before
  public void setUp() throws Exception {
    sink = new SmtpSink();
    preferences.setSMTPHost("127.0.0.1");
    // The sink listens on a free port picked by the system, so the port is read from this test's
    // sink each time.
    preferences.setSMTPPort(sink.getPort());
    preferences.setUsername("");
    preferences.setFromAddress("me@example.com");
    // Clearing the mappings, the default domain and the default address gives the mapping tests an
    // empty map with nothing to fall back on.
    preferences.setAddToAddressMap(false);
    preferences.setDefaultDomain("");
    preferences.setDefaultAddress("");
    preferences.setAddressMappings(new AddressMapping[0]);
  }

  @After
  public void tearDown() throws Exception {
    // Closing the server socket makes the sink thread's accept fail, and its loop then ends
    // because the socket is closed.
    sink.close();
  }

  /** The registered provider's dialog sends the message, with its attachment, on Send. */
  @Test
  public void providerSendsMailWithAttachment() throws Exception {
    File file = File.createTempFile("report", ".txt");
    Files.write(file.toPath(), "attached-content".getBytes());
    MailServiceProvider provider = MailService.getProvider();
    assertNotNull(provider);
    final Display display = Display.getCurrent();
    // Polls every 200 ms, at most 51 times (the first run plus 50 reschedules, about 10 s), for
    // the shell with the title passed to openMailDialog. When found, it types the recipient into
    // the first Text and fires the Send button's selection listeners.
    display.timerExec(200, new Runnable() {
      private int tries;

      public void run() {
        for (Shell shell : display.getShells()) {
          if ("Mail Title".equals(shell.getText())) {
            ((Text) find(shell, Text.class, null)).setText("you@example.com");
            find(shell, Button.class, "Send").notifyListeners(SWT.Selection, null);
            return;
          }
        }
        if (tries++ < 50) {
          display.timerExec(200, this);
        }
      }
    });
    // After 10 s, closes the dialog or the failure shell if either is still open, so a send that
    // never finishes does not leave a shell behind.
    display.timerExec(10000, new Runnable() {
      public void run() {
        for (Shell shell : display.getShells()) {
          if ("Mail Title".equals(shell.getText()) || "E-mail Failure".equals(shell.getText())) {
            shell.close();
          }
        }
      }
    });
    provider.openMailDialog(display.getActiveShell(), "Mail Title", "Mail Subject", "Hello",
        new MailAttachment[] {new MailAttachment(file, "report.txt", "Report File")});

    // Exactly one message must have reached the sink. Its data holds the DATA lines joined by
    // '\n', headers and MIME parts included, so the checks below match header text, the
    // attachment's filename parameter and its content.
    assertEquals(1, sink.received.size());
    SmtpSink.Mail mail = sink.received.get(0);
    assertEquals("you@example.com", mail.recipients.get(0));
    assertTrue(mail.data, mail.data.contains("Subject: Mail Subject"));
    assertTrue(mail.data, mail.data.contains("From: me@example.com"));
    assertTrue(mail.data, mail.data.contains("filename=report.txt"));
    assertTrue(mail.data, mail.data.contains("attached-content"));
  }

  /** A refused recipient surfaces as a MessagingException, on which the Ant task falls back. */
  @Test
  public void refusedRecipientFails() throws Exception {
    // The sink answers 550 to any RCPT line containing "nobody", so the only recipient is refused.
    sink.reject = "nobody";
    // An empty user name leaves authentication off in send.
    MailMessage message = new MailMessage("127.0.0.1", sink.getPort(), "", "");
    message.setFrom("me@example.com");
    message.addTo("nobody@example.com");
    message.addText("text");
    try {
      message.send();
      fail("sent to a refused recipient");
    } catch (MessagingException expected) {
      // The sink stores a mail only after a completed DATA command, so nothing is recorded.
      assertEquals(0, sink.received.size());
    }
  }

  @Test
  public void addressBookRoundTrips() throws Exception {
    File file = File.createTempFile("addressBook", ".xml");
    AddressBook book = new AddressBook(new AddressMapping[] {
        new AddressMapping("ann", "ann@example.com"), new AddressMapping("B & \"C\" <d>", "bc@example.com")});
    AddressBookExporter.exportTo(book, file);
    AddressMapping[] mappings = AddressBookImporter.importFrom(file).getAddressMappings();
    assertEquals(2, mappings.length);
    assertEquals("ann", mappings[0].getAuthorName());
    assertEquals("B & \"C\" <d>", mappings[1].getAuthorName());
    assertEquals("bc@example.com", mappings[1].getAddress());
    // A file that does not exist reads as an empty book instead of raising an error.
    assertEquals(0, AddressBookImporter.importFrom(new File(file.getPath() + ".missing")).getAddressMappings().length);
  }

  @Test
  public void authorsMapToAddresses() {
    preferences.setAddressMappings(new AddressMapping[] {new AddressMapping("ann", "ann@example.com")});
    // "ann" is mapped. "bob" has no mapping and there is no default domain yet, so the given
    // default "bob" comes back.
    assertEquals("ann@example.com", preferences.getAddressForAuthor("ann", "x"));
    assertEquals("bob", preferences.getAddressForAuthor("bob", "bob"));
    preferences.setDefaultDomain("example.org");
    assertEquals("bob@example.org", preferences.getAddressForAuthor("bob", "bob"));
    assertEquals("c@d.com", preferences.getAddressForAuthor("c@d.com", "c@d.com"));
    preferences.setDefaultAddress("lead@example.com");
    // An empty author gets the default address once one is set.
    assertEquals("lead@example.com", preferences.getAddressForAuthor("", ""));
  }

  @Test
  public void onlyNewAddressesAreAddedToTheMap() {
    preferences.setAddressMappings(new AddressMapping[] {new AddressMapping("bob", "bob@example.com")});
    preferences.addToAddressMap(new String[] {"BOB@example.com", "ann@example.org"});
    AddressMapping[] mappings = preferences.getAddressMappings();
    assertEquals(2, mappings.length);
    assertEquals("ann", mappings[1].getAuthorName());
    assertEquals("ann@example.org", preferences.getAddressForAuthor("ann", null));
  }

  @Test
  public void configurationNeedsHostAndFrom() {
    // After setUp the host, the sink's port and the From address are all set, so there is no
    // error. Clearing either the From address or the host then produces one.
    assertNull(preferences.getConfigurationError());
    preferences.setFromAddress("");
    assertNotNull(preferences.getConfigurationError());
    preferences.setFromAddress("me@example.com");
    preferences.setSMTPHost("");
    assertNotNull(preferences.getConfigurationError());
  }

  /**
   * Depth-first search for the first descendant of the given type: each child is checked, then its
   * subtree, before the next sibling; null when nothing matches. When text is given, the matching
   * control is cast to Button to compare its label, so pass text only when looking for buttons.
   */
  static Control find(Composite parent, Class<?> type, String text) {
    for (Control child : parent.getChildren()) {
      if (type.isInstance(child) && (text == null || text.equals(((Button) child).getText()))) {
        return child;
      }
      if (child instanceof Composite) {
        Control found = find((Composite) child, type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}

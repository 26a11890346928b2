package com.lanrivia.eclipse.mail.tests;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A minimal SMTP server on the loopback address for tests: it keeps every message it receives and
 * refuses recipients whose address contains the text given to reject.
 */
class SmtpSink implements Runnable {

  static class Mail {
    final List<String> recipients = new ArrayList<String>();
    String data;
  }

  final List<Mail> received = Collections.synchronizedList(new ArrayList<Mail>());
  final ServerSocket server;
  String reject = "\u0000";

  SmtpSink() throws IOException {
    server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    Thread thread = new Thread(this, "SMTP sink");
    thread.setDaemon(true);
    thread.start();
  }

  int getPort() {
    return server.getLocalPort();
  }

  void close() throws IOException {
    server.close();
  }

  public void run() {
    while (!server.isClosed()) {
      try (Socket socket = server.accept()) {
        serve(new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1")),
            new PrintWriter(socket.getOutputStream(), true));
      } catch (IOException exception) {
        // closed
      }
    }
  }

  private void serve(BufferedReader in, PrintWriter out) throws IOException {
    out.print("220 localhost\r\n");
    out.flush();
    Mail mail = new Mail();
    String line;
    while ((line = in.readLine()) != null) {
      String command = line.toUpperCase();
      if (command.startsWith("MAIL")) {
        mail = new Mail();
        reply(out, "250 OK");
      } else if (command.startsWith("RCPT")) {
        if (line.contains(reject)) {
          reply(out, "550 no such user");
        } else {
          mail.recipients.add(line.substring(line.indexOf('<') + 1, line.indexOf('>')));
          reply(out, "250 OK");
        }
      } else if (command.startsWith("DATA")) {
        reply(out, "354 go ahead");
        StringBuilder data = new StringBuilder();
        while (!(line = in.readLine()).equals(".")) {
          data.append(line).append('\n');
        }
        mail.data = data.toString();
        received.add(mail);
        mail = new Mail();
        reply(out, "250 OK");
      } else if (command.startsWith("QUIT")) {
        reply(out, "221 bye");
        return;
      } else {
        reply(out, "250 OK");
      }
    }
  }

  private static void reply(PrintWriter out, String text) {
    out.print(text + "\r\n");
    out.flush();
  }
}

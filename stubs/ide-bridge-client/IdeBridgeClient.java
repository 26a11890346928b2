/*
 * Stand-in for the companion tool that talks to the IDE bridge of the main plug-in (its "comm"
 * server, on when the preference comm.enabled is set). The real tool was a host program; this
 * one only sends a request and prints the reply. Run it with: java IdeBridgeClient.java TAG
 * [name=value ...], e.g. "Version", or "RefreshWorkspace workspacePath=/path/to/workspace".
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class IdeBridgeClient
{
  private static final int FIRST_PORT = 3914;
  private static final int LAST_PORT = 3924;

  public static void main(String[] args) throws IOException
  {
    if (args.length == 0)
    {
      System.err.println("usage: java IdeBridgeClient.java TAG [name=value ...]");
      System.exit(2);
    }
    StringBuilder request = new StringBuilder("<").append(args[0]);
    for (int i = 1; i < args.length; i++)
    {
      int equals = args[i].indexOf('=');
      request.append(' ').append(args[i], 0, equals).append("=\"").append(args[i].substring(equals + 1)).append('"');
    }
    request.append("/>");
    System.out.println(send(request.toString()));
  }

  /** Sends the request to the first port of the bridge's range that takes it, and returns the reply. */
  static String send(String request) throws IOException
  {
    IOException failure = null;
    for (int port = FIRST_PORT; port <= LAST_PORT; port++)
    {
      try (Socket socket = new Socket(InetAddress.getLocalHost(), port))
      {
        socket.setSoTimeout(30000);
        // The length and the request go out in one write.
        byte[] data = request.getBytes();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (int i = 0, length = data.length; i < 4; i++, length >>= 8)
          frame.write(length & 0xFF);
        frame.write(data);
        socket.getOutputStream().write(frame.toByteArray());
        socket.getOutputStream().flush();

        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] header = new byte[4];
        in.readFully(header);
        int length = (header[0] & 0xFF) | (header[1] & 0xFF) << 8 | (header[2] & 0xFF) << 16 | header[3] << 24;
        byte[] reply = new byte[length];
        in.readFully(reply);
        return new String(reply);
      }
      catch (IOException ex)
      {
        failure = ex;
      }
    }
    throw failure;
  }
}

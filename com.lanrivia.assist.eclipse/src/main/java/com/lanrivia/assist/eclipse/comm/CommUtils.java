package com.lanrivia.assist.eclipse.comm;

import com.lanrivia.assist.eclipse.CodePro;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.startup.StartupManager;
import com.lanrivia.jlib.util.JLibUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Utilities for use with communication with VA Assist.
 * 
 */
public class CommUtils extends JLibUtils implements CommConstants {

  static final int CLIENT_PORT_NUMBER = 3913;

  static final int SERVER_PORT_NUMBER_FIRST = 3914;

  static final int SERVER_PORT_NUMBER_LAST = 3923; // 10 port numbers

  // preferences

  public static final String COMM_ENABLED_PREF_ID = "comm.enabled";

  public static final String LIVE_SYNCHRONIZATION_PREF_ID = "comm.live.synchronization";

  public static final String LOG_COMM_MESSAGES_PREF_ID = "comm.log.messages";

  private static boolean _enabled;

  private static boolean _liveSynchronization;

  private static boolean _logCommMessages;

  // ========================================================================
  // startup and shutdown

  /**
   * Startup method called by VA Assist core as plugin is starting.
   */
  public static void startup() {

    IPreferenceStore store = CodePro.getDefault().getPreferenceStore();
    _enabled = store.getBoolean(COMM_ENABLED_PREF_ID);
    _liveSynchronization = store.getBoolean(LIVE_SYNCHRONIZATION_PREF_ID);
    _logCommMessages = store.getBoolean(LOG_COMM_MESSAGES_PREF_ID);
  }

  /**
   * Background startup method called by VA Assist core as plugin is starting.
   */
  public static void startupInBackground() {

    updateEnabled();
    updateLiveSynchronization();
  }

  /**
   * Shutdown method called by VA Assist core as plugin is shutting down.
   */
  public static void shutdown() {

    CommServer.stopServer();
    CommClient.stopClient();
  }

  /**
   * Initialize the default preferences.
   */
  public static void initializeDefaultPreferences(IPreferenceStore store) {

    store.setDefault(COMM_ENABLED_PREF_ID, false);
    store.setDefault(LIVE_SYNCHRONIZATION_PREF_ID, false);
    store.setDefault(LOG_COMM_MESSAGES_PREF_ID, false);
  }

  // ========================================================================

  /**
   * Get whether communication is enabled.
   * 
   * @return whether communication is enabled
   */
  public static boolean getEnabled() {

    return _enabled;
  }

  /**
   * Set whether communication is enabled.
   * 
   * @param isEnabled whether communication is enabled
   */
  public static void setEnabled(boolean isEnabled) {

    if (_enabled != isEnabled) {
      _enabled = isEnabled;

      updateEnabled();

      // update preference store
      IPreferenceStore store = CodePro.getDefault().getPreferenceStore();
      store.setValue(COMM_ENABLED_PREF_ID, isEnabled);
      // the plug-in starts with the workbench while the bridge is enabled
      StartupManager.setStartup(CodePro.PLUGIN_ID, isEnabled);
    }
  }

  /**
   * Update whether communication is enabled.
   */
  private static void updateEnabled() {

    if (_enabled) {
      CommServer.startServer();
      CommClient.startClient();
      updateLiveSynchronization();
    } else {
      CommServer.stopServer();
      CommClient.stopClient();
      updateLiveSynchronization();
    }
  }

  // ========================================================================

  /**
   * Get whether live synchronization with Visual Age for Java is enabled.
   * 
   * @return whether live synchronization with Visual Age for Java is enabled
   */
  public static boolean getLiveSynchronization() {

    return _liveSynchronization;
  }

  /**
   * Set whether live synchronization with Visual Age for Java is enabled.
   * 
   * @param isLive whether live synchronization with Visual Age for Java is enabled
   */
  public static void setLiveSynchronization(boolean isLive) {

    if (_liveSynchronization != isLive) {
      _liveSynchronization = isLive;

      updateLiveSynchronization();

      // update preference store
      IPreferenceStore store = CodePro.getDefault().getPreferenceStore();
      store.setValue(LIVE_SYNCHRONIZATION_PREF_ID, isLive);
    }
  }

  /**
   * Update live synchronization with Visual Age for Java. Currently does nothing.
   */
  private static void updateLiveSynchronization() {}

  // ========================================================================

  /**
   * Get whether communication messages are logged.
   * 
   * @return whether communication messages are logged
   */
  public static boolean getLogCommMessages() {

    return _logCommMessages;
  }

  /**
   * Set whether communication messages are logged.
   * 
   * @param isLogged whether communication messages are logged
   */
  public static void setLogCommMessages(boolean isLogged) {

    if (_logCommMessages != isLogged) {
      _logCommMessages = isLogged;

      // update preference store
      IPreferenceStore store = CodePro.getDefault().getPreferenceStore();
      store.setValue(LOG_COMM_MESSAGES_PREF_ID, isLogged);
    }
  }

  // ========================================================================
  // data

  /**
   * Get the data from a request coming in to the communication server.
   * 
   * @param inputStream the input stream
   * 
   * @return the data as a string
   * 
   * @throws IOException if unable to read the input
   */
  static String getData(InputStream inputStream) throws IOException {

    // read request length
    DataInputStream dataStream = new DataInputStream(inputStream);
    byte[] data = new byte[4];
    dataStream.readFully(data);
    int length = bytesToInt(data);

    if (length < 0) {
      throw new IOException("Invalid request checksum");
    }

    // read the request, waiting for the part that has not arrived yet
    data = new byte[length];
    dataStream.readFully(data);
    String request = new String(data, 0, length);

    logCommMessage("Received: " + request);

    return request;
  }

  /**
   * Send data associated with a request to the communication server.
   * 
   * @param outputStream the outputStream
   * @param data the data as a string
   * 
   * @throws IOException if unable to write the output
   */
  static void sendData(OutputStream outputStream, String data) throws IOException {

    logCommMessage("Sending: " + data);

    // get the bytes to send
    byte[] requestBytes = data.getBytes();

    // send length
    byte[] lengthBytes = new byte[4];
    intToBytes(requestBytes.length, lengthBytes);
    outputStream.write(lengthBytes);

    // send the data
    outputStream.write(requestBytes);
  }

  /**
   * Log the message if necessary.
   * 
   * @param message the message
   */
  public static void logCommMessage(String message) {

    if (_logCommMessages) {
      Logger.log(message);
    }
  }

  // ========================================================================
  // conversion utilities

  /**
   * Convert bytes to an integer.
   * 
   * @param bytes the bytes
   */
  static int bytesToInt(byte[] bytes) {

    return byteToInt(bytes[0]) + (byteToInt(bytes[1]) + (byteToInt(bytes[2]) + bytes[3] * 256) * 256) * 256;
  }

  /**
   * Convert a byte to an integer.
   * 
   * @param b the byte value
   */
  static int byteToInt(byte b) {
    return b >= 0 ? (int) b : b + 256;
  }

  /**
   * Convert an integer to byte array.
   * 
   * @param value the value
   * @param data the byte array buffer
   */
  static void intToBytes(int value, byte[] data) {

    int val = value;
    data[0] = intToByte(val);
    val /= 256;
    data[1] = intToByte(val);
    val /= 256;
    data[2] = intToByte(val);
    val /= 256;
    data[3] = intToByte(val);
  }

  /**
   * Convert an integer to a byte.
   * 
   * @param value the value
   * 
   * @return the byte
   */
  static byte intToByte(int value) {

    int val = value % 256;
    return (byte) (val < 128 ? val : val - 256);
  }
}

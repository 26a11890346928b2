/*
 * Sends requests to a peer on the local host in two ways: sendRequest opens one socket per call,
 * writes the encoded CommData and decodes the single reply, while queueRequest hands VAJRequest
 * objects to a shared TaskRunner that startClient creates and stopClient discards.
 */
package com.lanrivia.assist.eclipse.comm;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.task.TaskRunner;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * This contains methods used for communicating with the VA components in either
 * VAJ or VAA.
 */
public class CommClient extends CommUtils {
    private static TaskRunner _runner;

    /**
     * Creates the runner only once; calling again while it exists does nothing.
     */
    public static void startClient() {
        if (_runner == null)
            _runner = new TaskRunner("CommClient", 4, 1); //$NON-NLS-1$
    }

    public static void stopClient() {
        if (_runner != null) {
            _runner.stopRunning();
            _runner = null;
        }
    }

    /**
     * Dereferences _runner, so startClient must have run, and stopClient not since.
     */
    static void queueRequest(VAJRequest request) {
        _runner.addMergedTaskLast(request);
    }

    static CommData sendRequest(CommData request) throws IOException, UnknownHostException,
            SocketException {
        Socket clientSocket = null;
        // Encoded before connecting so the failure log in the finally block can show what was not
        // sent.
        String requestEncoded = request.encode();

        try {
            clientSocket = new Socket(InetAddress.getLocalHost(), CLIENT_PORT_NUMBER);
            // Reads on this socket give up after 2000 ms instead of blocking forever.
            clientSocket.setSoTimeout(2000);

            sendData(clientSocket.getOutputStream(), requestEncoded);

            return CommData.decode(new StringReader(getData(clientSocket.getInputStream())));
        } finally {
            if (clientSocket != null) {
                try {
                    clientSocket.close();
                } catch (IOException ex) {
                    Logger.log("Failed to close client socket", ex); //$NON-NLS-1$
                }
            } else
                CommUtils.logCommMessage("Failed to send: " + requestEncoded); //$NON-NLS-1$
        }
    }
}

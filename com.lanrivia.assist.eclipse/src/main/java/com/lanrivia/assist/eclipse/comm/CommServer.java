/*
 * Runs one background server on the local host that answers one request per connection.
 * startServer binds the first free port in a range and the constructor starts a daemon thread
 * looping in processRequests; each accepted local connection is read, decoded into CommData,
 * dispatched by its tag through _requestMap to a new WSRequest, and the encoded response is
 * written back. stopServer clears _live, the loop sees it within the one-second accept timeout,
 * and the thread then closes the server socket.
 */
package com.lanrivia.assist.eclipse.comm;

import com.lanrivia.eclipse.debug.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

/**
 * This contains methods used for communicating with the VAJ components.
 */
public class CommServer extends CommUtils {
    /**
     * Maps a request tag to the class instantiated for it; a tag not listed here is answered by
     * WSUnknownRequest.
     */
    private static final Map _requestMap = new HashMap();

    private static CommServer _commServer = null;

    final ServerSocket _serverSocket;

    /**
     * Volatile because stop runs on the caller's thread while processRequests reads the flag on
     * the server thread.
     */
    private volatile boolean _live = true;

    static {
        _requestMap.put("Version", WSVersionRequest.class); //$NON-NLS-1$
        _requestMap.put("RefreshWorkspace", WSRefreshWorkspaceRequest.class); //$NON-NLS-1$
        _requestMap.put("RefreshProject", WSRefreshProjectRequest.class); //$NON-NLS-1$
        _requestMap.put("RefreshFile", WSRefreshFileRequest.class); //$NON-NLS-1$
        _requestMap.put("NewProject", WSNewProjectRequest.class); //$NON-NLS-1$
        _requestMap.put("NewFile", WSNewFileRequest.class); //$NON-NLS-1$
        _requestMap.put("DeleteFile", WSDeleteFileRequest.class); //$NON-NLS-1$
        _requestMap.put("Run", WSRunRequest.class); //$NON-NLS-1$
        _requestMap.put("OperationComplete", WSOperationComplete.class); //$NON-NLS-1$
    }

    private CommServer(int portNumber) throws IOException {
        // Backlog of 50, bound to the local host address only.
        _serverSocket = new ServerSocket(portNumber, 50, InetAddress.getLocalHost());
        // The timeout makes accept return regularly so the loop can recheck _live.
        _serverSocket.setSoTimeout(1000);    // timeout after 1 second
        
        Thread thread = new Thread("CommServer") { //$NON-NLS-1$
            public void run() {
                try {
                    processRequests();
                } catch (Throwable ex) {
                    Logger.log("unexpected exception", ex); //$NON-NLS-1$
                } finally {
                    try {
                        _serverSocket.close();
                    } catch (IOException ex) {
                        Logger.log("failed to close serverSocket itself", ex); //$NON-NLS-1$
                    }
                }
            }
        };

        thread.setPriority(4);
        // Daemon, so this thread alone does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }
     
    private void stop() {
        _live = false;
    }

    final void processRequests() {
        while (_live) {
            Socket socket = null;

            try {
                socket = _serverSocket.accept();
            } catch (InterruptedIOException e) {
                // no incoming connection, can be ignored.
                continue;
            } catch (IOException ex) {
                Logger.log("server socket accept failed", ex); //$NON-NLS-1$
                continue;
            }

            try {
                // Connections from outside this machine get no reply; continue still runs the
                // finally block, which closes the socket.
                if (!isLocalAddress(socket.getInetAddress()))
                    continue;
                processRequest(socket);
            } catch (Throwable ex) {
                Logger.log("failed to process request", ex); //$NON-NLS-1$
            } finally {
                try {
                    socket.close();
                } catch (IOException ex) {
                    Logger.log("failed to close serverSocket socket", ex); //$NON-NLS-1$
                }
            }
        }
    }
    
    private static boolean isLocalAddress(InetAddress address) {
        if (address == null)
            return false;
        // Loopback and wildcard addresses pass; any other address must belong to one of this
        // machine's network interfaces.
        if (address.isLoopbackAddress() || address.isAnyLocalAddress())
            return true;
        try {
            return NetworkInterface.getByInetAddress(address) != null;
        } catch (SocketException ex) {
            return false;
        }
    }

    private void processRequest(Socket socket) throws IOException {
    	InputStream inputStream = null;
    	OutputStream outputStream = null;
        
        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            String request = getData(inputStream);
            String response = executeRequest(request);
            sendData(outputStream, response);
        } finally {
	        if (inputStream != null )
	        	inputStream.close();
        	
	        if (outputStream != null )
	        	outputStream.close();
        }
    }

    private String executeRequest(String requestString) throws IOException {
        CommData requestData;
        WSRequest request;
        CommData responseData;

        requestData = CommData.decode(new StringReader(requestString));

        try {
            Class requestType;

            // An unknown tag gives null here, and an empty request gives null requestData that
            // fails on getTag; either way the Throwable handler substitutes WSUnknownRequest, so a
            // response is still built.
            requestType = (Class) _requestMap.get(requestData.getTag());
            request = (WSRequest) requestType.newInstance();
        } catch (Throwable ex) {
            Logger.log("failed to construct request object", ex); //$NON-NLS-1$
            request = new WSUnknownRequest();
        }

        request.setRequestData(requestData);
        responseData = request.execute();

        return responseData.encode();
    }

    /**
     * Starts the communication server, trying successive ports until one can
     * be bound.
     */
    public static void startServer() {
        int portNumber = SERVER_PORT_NUMBER_FIRST;

        // Loops until a port binds: a BindException moves to the next port, while any other
        // exception, or running past SERVER_PORT_NUMBER_LAST, ends the attempt with no server. A
        // call while a server exists does nothing.
        while (_commServer == null) {
            try {
                _commServer = new CommServer(portNumber);
            } catch (BindException ex) {
                if (portNumber <= SERVER_PORT_NUMBER_LAST) {
                    portNumber++;
                    continue;
                }
                Logger.log("failed to open VAJ/VAA server socket between 3914 and 3923", ex); //$NON-NLS-1$
                break;
            } catch (Exception ex) {
                Logger.log("unexpected exception opening VAJ/VAA server socket", ex); //$NON-NLS-1$
                break;
            }
        }
    }

    /**
     * Stops and cleans up the communication server.
     */
    public static void stopServer() {
        if (_commServer != null) {
            _commServer.stop();
            // Clearing the reference lets a later startServer create a new server; the old thread
            // closes its own socket once its loop ends.
            _commServer = null;
        }
    }
}

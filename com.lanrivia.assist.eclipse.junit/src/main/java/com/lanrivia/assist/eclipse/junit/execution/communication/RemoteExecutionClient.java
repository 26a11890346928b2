package com.lanrivia.assist.eclipse.junit.execution.communication;

import com.lanrivia.assist.eclipse.junit.execution.conversion.ExecutionRequestExporter;
import com.lanrivia.assist.eclipse.junit.execution.conversion.ExecutionResponseImporter;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionRequest;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionResponse;
import com.lanrivia.assist.eclipse.junit.execution.util.SocketUtilities;
import com.lanrivia.assist.eclipse.junit.execution.util.TimeBasedProcessTerminator;
import com.lanrivia.eclipse.debug.Logger;

import java.net.InetAddress;
import java.net.Socket;

/**
 * This class does the work of taking an instance of a
 * <code>ExecutionRequest</code>, converting it to XML, sending it to a
 * com.lanrivia.assist.eclipse.junit.execution.communication.ExecutionServer process, asking
 * for its execution, then converting the resulting XML back into a <code>ExecutionResponse</code>.
 */

public class RemoteExecutionClient implements CommunicationConstants, ExecutionClient
{
   /**
    * A socket targeted at the server
    */
   private Socket socket = null;
   
   /**
    * Creates a RemoteExecutionClient without a server running or being associated with a socket.
    */
   public RemoteExecutionClient()
   {
      // Purposely empty
   }

   /**
    * Accepts a ExecutionRequest as a parameter, sends it to the server,
    * waits for a response, and then returns it to the caller.
    *
    * @param request com.lanrivia.assist.eclipse.junit.execution.core.ExecutionRequest
    * An ExecutionRequest object.
    * @return A ExecutionResponse object that comes from the server.
    */
   public ExecutionResponse sendRequest(final ExecutionRequest request)
   {
      // Each request is sent to the ExecutionServer as XML, and the XML reply is converted back
      // into a response.
      Socket currentSocket = null;

      ExecutionRequestExporter rqe = new ExecutionRequestExporter();
      String requestString = rqe.exportRequest(request);

      try
      {
         // true lets openSocket start the server when none is running.
         currentSocket = openSocket(true);
         if (currentSocket != null)
         {
            SocketUtilities.sendData(currentSocket.getOutputStream(), requestString);
            // The read stops once the manager reports no server, or once the watcher's duration of
            // 10000 has passed.
            String result = SocketUtilities.getData(currentSocket.getInputStream(), new ServerWatcher(10000));
            if (result != null)
            {

               ExecutionResponseImporter rim = new ExecutionResponseImporter();
               ExecutionResponse response = rim.importResponse(result);
               
               // A reply the importer cannot turn into a response is returned as null.
               if (response != null)
               {
               	// Fill in a source for testing
               	response.getResult().setSourceCode(request.getExpression().toString());                    		                  
               }
               
               return response;
            }
         }
      }
      catch (Throwable exception)
      {
         Logger.log("Unexpected exception while sending request", exception);
      }

      // Reached on every failure path, including no socket and no reply. The caller then receives
      // null.
      if (currentSocket != null)
      {
         try
         {
            // The server leaves a connection only on request, so it can accept the next one.
            SocketUtilities.sendData(currentSocket.getOutputStream(), CLOSE_CONNECTION_REQUEST);
            currentSocket.close();
         }
         catch (Throwable throwable)
         {
            Logger.log("Failed to close client socket", throwable);
         }
         socket = null;
      }
      Logger.log("Failed to send: " + requestString);

      return null;
   }
   
   public ExecutionResponse[] sendRequests(ExecutionRequest[] requests)
   {
   	int nrReq = requests.length;
   	ExecutionResponse[] responses = new ExecutionResponse[nrReq];
   	for (int i=0;i<nrReq;i++)
   	    responses[i] = sendRequest(requests[i]);
   	
   	return responses;
   }
   
   public void stopServer()
   {
      Socket currentSocket = null;
      try
      {
         // false means a server is never started just to be shut down.
         currentSocket = openSocket(false);
         if (currentSocket != null)
         {
            SocketUtilities.sendData(currentSocket.getOutputStream(), "<shutdown/>");
            String result = SocketUtilities.getData(currentSocket.getInputStream());
            // The server is expected to echo the shutdown element back.
            if (!"<shutdown/>".equals(result))
            {
               Logger.log("Unexpected response from server: " + result);
            }
         }
      }
      catch (Throwable exception)
      {
         Logger.log("Failed to shut down server", exception);
      }
      finally
      {
         if (currentSocket != null)
         {
            try
            {
               currentSocket.close();
               // The cached socket is cleared only when close succeeds, so the next openSocket
               // creates a fresh one.
               socket = null;
            }
            catch (Throwable throwable)
            {
               Logger.log("Failed to close client socket", throwable);
            }
         }
      }
   }

   /**
    * Reuses one cached socket across requests. The cache is dropped whenever the manager reports
    * no server, since its port may belong to a process that is gone.
    */
   private Socket openSocket(boolean startServer)
   {
      ExecutionServerManager manager = ExecutionServerManager.getInstance();
      if (!manager.serverIsRunning())
      {
      	 socket = null;
      	 if (!startServer)
      	 {
      	    return null;
      	 }
         manager.ensureServerIsRunning();
      }

      if (!manager.serverIsRunning())
      {
         Logger.log("Could not start the server");
         return null;
      }

      if (socket == null)
      {
         try
         {
            // If connecting fails, the socket stays null and null is returned.
            socket = new Socket(InetAddress.getByName(null), manager.getPortNumber());
            // Each read on this socket blocks for at most 200 ms.
            socket.setSoTimeout(200);      
         }
         catch (Exception exception)
         {
            Logger.log("Unexpected exception opening Execution Client socket", exception);
         }
      }
      return socket;
   }
   
   public static class ServerWatcher extends TimeBasedProcessTerminator
   {
   	public ServerWatcher(long duration)
   	{
   		super(duration);
   	}
   	
   	/**
   	 * Ends a wait either when the server is gone or when the time limit inherited from
   	 * TimeBasedProcessTerminator is reached.
   	 */
   	public boolean shouldBeTerminated()
   	{
   		// If the ExecutionServerManager says the server is not
   		// running or we have exceeded the time duration,
   		// we should cancel
   		if (!ExecutionServerManager.getInstance().serverIsRunning() || super.shouldBeTerminated())
   		{
   			return true;
   		}
   		
   		return false;
   	}
   }
   
}

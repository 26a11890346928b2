package com.lanrivia.assist.eclipse.junit.execution.communication;

import com.lanrivia.assist.eclipse.junit.execution.conversion.ExecutionRequestImporter;
import com.lanrivia.assist.eclipse.junit.execution.conversion.ExecutionResponseExporter;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionRequest;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionResponse;
import com.lanrivia.assist.eclipse.junit.execution.util.AssertionBuilder;
import com.lanrivia.assist.eclipse.junit.execution.util.ProcessTerminator;
import com.lanrivia.assist.eclipse.junit.execution.util.SocketUtilities;
import com.lanrivia.assist.eclipse.junit.model.util.AssertionValueGatherer;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.utilities.XMLUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

/** A server for executing requests. */
public class ExecutionServer 
	implements CommunicationConstants, Runnable 
{
	//-----------------------------------------------------------------------------------
	// 	Constructors
	//-----------------------------------------------------------------------------------
	
	/** Constructs a server that logs to the specified writer, or to standard output if it is null. */
	public ExecutionServer(
		PrintWriter logFileWriter
	) {
        this.logFileWriter = logFileWriter;
	}
	
	//-----------------------------------------------------------------------------------
	// 	Internal state
	//-----------------------------------------------------------------------------------
	
	/** The server continues to run as long as this flag is set in acceptConnections. */
	private boolean shouldAcceptConnections = false;
  
	/** The server continues to process requests as long as this flag is set in processRequests. */
	private boolean shouldProcessRequests = false;

	/** The underlying server socket, used to accept new socket connections. */
	private ServerSocket serverSocket;

    /** The PrintWriter that logs messages. */
    private PrintWriter logFileWriter;
    
    /** The Boolean indicating whether or not debug messages should be printed. */
    private static final boolean DEBUG = true;
  
	//-----------------------------------------------------------------------------------
	// 	Public API methods
	//-----------------------------------------------------------------------------------

    /**
     * Returns true if this server is running.
     * <p>
     * @return true if this server is running.
     */
    public boolean isRunning() { 
        if (serverSocket != null && !serverSocket.isClosed())
            return true;
        return false;
    }
    
	/** Opens the server socket and handles connections until the server is shut down. */
	public void run() {
        // Log a message . . .
        log(true, "Starting server");
        
		// Open the server socket.
        try {
            serverSocket = openSocket();
            
            // Check the state of the socket.
            if (serverSocket != null) {
                // Monitor the socket for connections.
                acceptConnections();
            }
        }
        finally {
            // Close the server socket resource.
            try {
                if (serverSocket != null) {
                    log(true, "Closing server socket");
                    
                    serverSocket.close();
                    
                    log(false, "   socket closed");
                }
            } catch (IOException exception) {
                // Log a message . . .
                log(false, "Failed to close server socket", exception);
            }
            
            // Close the log file resource.
            if (logFileWriter != null) {
                try { 
                    logFileWriter.flush();
                    logFileWriter.close();
                }
                catch (Exception exception) {
                }
            }
        }
	}
  
	//-----------------------------------------------------------------------------------
	// 	Support access methods
	//-----------------------------------------------------------------------------------
  
	/** Opens and returns a server socket. */
	private ServerSocket openSocket() {
		// Log a message . . .
        log(false, "   attempting to open socket");
        
		// Attempt to open the server socket.
		try {
				ServerSocket socket = new ServerSocket(
                    0,
                    50,
          			InetAddress.getByName(null)
				);
                
                //----------------------------------------------------------------
                // This is a little bit of a hack, but the purpose of the print line
                // below is to facilitate the ability for the caller of main(..)
                // or the run() method, to be able to read port number information
                // directly from standard out...
                //----------------------------------------------------------------
                int portNumber = socket.getLocalPort();
                System.out.println(portNumber);
                
	            // Log a message . . .
                log(false, new StringBuffer("   connected on port ")
                    .append(portNumber)
                    .toString()
                );
                
                // Return the result of the server socket.
                return socket;
            } 
            catch (Throwable exception) {
                    // Log a message . . .
                    log(false, "Unexpected exception opening Execution Server socket", exception);
            }
            return null;
	}
	
	/** Listens for and processes connection requests. */
	private void acceptConnections() {
		Socket socket;
		
		// Flag the server to accept new connections.
		shouldAcceptConnections = true;
      
		// Log a message . . .
        log(true, "Listening for connections");
        
		// Process connection requests.
		while (shouldAcceptConnections) {
			// Initialize socket to null.			
            socket = null;
            
			// Catch any exceptions that are thrown by the accept method.
			try {
				// Accept socket connection....
			 socket = serverSocket.accept();
			 
                            // Log a message . . .
                            log(true, "Connection accepted");
			    
				// Process requests.
                try {
                    processRequests(socket);
                }
				catch (Throwable exception) {
					// Log a message . . .
					log(false, "Failed to process request", exception);
				}
				finally {
					// Close the socket resource.
					try {
                                                // Log a message . . .
                                                log(true, "Closing socket");
                                                
						socket.close();
					}
					catch (IOException exception) {
						// Log a message . . .
						log(false, "Failed to close socket", exception);
					}
				}				
			}
			catch (InterruptedIOException exception) {
				/* TODO how to support cancellation at this point? */
			}
			catch (IOException exception) {
                // Log a message . . .
                log(true, "Server socket accept failed", exception);
			}
            catch (Throwable exception) {
                // Log a message . . .
                log(true, "Unexpected exception", exception);
            }
		}
	}
  
	/** Reads requests from the specified socket and sends back their responses. */
	private void processRequests(
		Socket socket
	) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		// Flag the server to process requests.
		shouldProcessRequests = true;

                // Log a message . . .
                log(true, "Listening for execution requests");

		try {
			// Open the socket streams.
            log(false, "   opening input stream");
            inputStream = socket.getInputStream();

            log(false, "   opening output stream");
            
			outputStream = socket.getOutputStream();
			// Pattern: procees request and return response...
			while (shouldProcessRequests) {
                // Log a message . . .
                log(true, "Reading execution request");
				
				// Read the request data.   NOTE: this is a synchronous request.
				String request = SocketUtilities.getData(inputStream, ProcessTerminator.NEVER_TERMINATE);
				
                // Log a message . . .
                log(false, new StringBuffer("   received request: ")
                    .append(request)
                    .toString());

				try {
			   		// Process the request.
					String response = safelyExecuteRequest(request);
					
                    // Log a message . . .
                    log(false, new StringBuffer("   returning response: ")
                        .append(response)
                        .toString());
                    
					// Send the resulting data.
					SocketUtilities.sendData(outputStream, response);
				}
                catch (Throwable exception) {
                    
					// Log a message . . .
					log(false, "   failed to execute request", exception);
                    
                    // Send back an simple XML exception data.
					SocketUtilities.sendData(outputStream, encodeException(exception));
				}
			}
		}
		finally {
			if (inputStream != null) {
                log(false, "   closing input stream");
                
				inputStream.close();
			}
			if (outputStream != null) {
				// Log a message . . .
                log(false, "   closing output stream");
                
				outputStream.close();
			}
		}
	}
	
	/** Safely executes the given request string. */
	private String safelyExecuteRequest(
		String requestString
	) {
		// Declare the response to use once the request is fully executed.
		final String[] result = new String[1];

		// Keep around the exception that was thrown by attempted execution.
		final Throwable[] thrownException = new Throwable[1];
      
        // Check the request for the close connection request.
        if (requestString.equals(CLOSE_CONNECTION_REQUEST)) {
            
            // Log a message . . .
            log(false, "   close connection request received");
            
            // Connection has been severed, stop processing requests.
            shouldProcessRequests = false;
            return CLOSE_CONNECTION_RESPONSE;
        }
        
        // Check the request for the shutdown request.
        if (requestString.equals(SHUTDOWN_REQUEST)) {
            
			// Log a message . . .
            log(false, "   shutdown request received");
            
            // Shutdown the server.
            shouldProcessRequests = false;
			shouldAcceptConnections = false;
			return SHUTDOWN_RESPONSE;
		}
		
		// Convert the request string into an ExecutionRequest object.
		final ExecutionRequest request = importRequest(requestString);

		// Setup to spawn request execution in a separate thread.
		Thread thread = new Thread(
			new Runnable() {
				public void run() {
					try {
                        // Log a message . . .
                        log(false, "   about to execute request");
                        
						// Execute the request.
						result[0] = executeRequest(request);
					} 
					catch (Throwable exception) {
						// Record the exception as the thrown exception.
						thrownException[0] = exception;
					}
				}
			}
		);

		// Set the name of the thread.
		thread.setName("Request Execution Thread");

		// Set the thread to be a daemon thread.
		thread.setDaemon(true);

		// Lower the priority of the thread.
		thread.setPriority(Thread.MIN_PRIORITY);

		// Start the execution thread.
		thread.start();
		
		// Safely execute the expression.
		try {
			// Wait for the execution thread, at most for the request's timeout.
			thread.join(
				request.getTimeout()
			);
	
			// Check whether the execution thread is still running.
			if (thread.isAlive()) {
                // Log a message . . .
                log(false, "   about to interrupt execution: timeout");
                
                // Stop the thread.
				thread.interrupt();
		
				// Declare an exception, indicating the request execution timed out.
				thrownException[0] = new InstantiationException(
					new StringBuffer("Cannot execute request: timeout after ")
					.append(request.getTimeout())
					.append(" ms")
					.toString()
				);
			}
		}
		catch (Throwable exception) {
			// Record the exception.
			thrownException[0] = exception;
		}
		
		// Check for a thrown exception.
		if (thrownException[0] != null) {
			// Log a message . . .
			log(false, "Exception while executing request", thrownException[0]);
			
			// Encode and return the thrown exception.
            return encodeException(thrownException[0]);
		}
		
		// Return the encoded result.
        return result[0];
	}
	
	/** Imports the specified request string (without executing it). */
	private ExecutionRequest importRequest(
		String requestString
	) {
		// Create the importer to use to re -create the ExecutionRequest.
		ExecutionRequestImporter importer = new ExecutionRequestImporter();
		
		// Import the request.
        ExecutionRequest request = importer.importRequest(requestString);
		
        // Log a message . . .
        log(false, "      request has been imported");
        
		// Return the reconstructed request.
		return request;
	}
	
	/** Executes the specified request and returns its result. */
	private String executeRequest(
		ExecutionRequest request
	) throws IOException {
		// Execute the request.
		ExecutionResponse result;
		
		// Safely execute the statement.
		try {
			// Execute the request.
			result = request.execute();
			
            // Log a message . . .
            log(false, "      request has been executed");
            
            // Build up a map of assertion values.
			HashMap assertionMap = buildAssertionMap(
				request
			);
			
			// Build up assertions for the result.
			AssertionBuilder.buildAssertionsFor(
				result,
				assertionMap
			);
            
            // Check whether the request asks for generated assertions.
            if (request.getGenerateAssertions()) {
    			// Build up assertions for the result.
    			AssertionBuilder.buildAssertionsFor(
    				result
    			);
            }
		}
        catch (ExecutionException exception) {
			// Extract the base exception from the ExecutionException.
			Throwable baseException = exception.getBaseException();
			
			// Check for a fatal exception.
			if (exception.isInternal()) {
              // Log a message . . .
              log(false, "Exception while executing request", exception);
			  
			  // Encode and return the thrown exception.
	          return encodeException(baseException);
			}
			
            // Create an abrupt completion result.
			result = ExecutionResponse.abruptCompletion(baseException);
		}
		
		// Create the exporter to use to export the response.
		ExecutionResponseExporter exporter = new ExecutionResponseExporter();	
		
		// Export the response, returning the XML string.
		String resultString = exporter.exportResponse(result);
		
        // Log a message . . .
        log(false, "      response has been exported");
        
		// Return the result.
		return resultString;
	}
	
	/** Evaluates and builds a map of assertion values for the specified expression. */
	private HashMap buildAssertionMap(
		ExecutionRequest request
	) {
		// Declare the execution context to use for evaluations.
		ExecutionContext executionContext = null;
		
		// Gather the assertion values located in the request.
		AssertionValueGatherer gatherer = new AssertionValueGatherer();
		request.getExpression().accept(
			gatherer
		);
		
		// Obtain the array of values found in the expression.
		ExecutableExpression[] assertionValues = gatherer.getValues();
		
		// Obtain the size of the array.
		int count = assertionValues.length;
		
		// Declare the resulting map of assertion values.
		HashMap assertionMap = new HashMap(count);
		
		// Check to see if any assertion were found.
		if (count > 0) {
			// Request the execution context of the executing thread.
			executionContext = request.getExecutionContext();
			
			// Iterate over the assertion values.
			for (int i = 0; i < count; i++) {
				// Execute each value, storing the result in the map.
				try {
					// Retrieve the next value from the original array.
					ExecutableExpression assertionValue = assertionValues[i];
					
					// Evaluate the assertion value.
					ExecutionResult assertionResult = assertionValue.execute(
						executionContext
					);
					
					// Store the result in the assertion map.
					assertionMap.put(
						assertionValue,
						assertionResult
					);
				}
				catch (Throwable exception) {
					/* Ignore any exceptions thrown during the execution of the values. */
				}
			}
		}
		
		// Return the resulting map.
		return assertionMap;
	}
	
	
	/** Encodes the specified exception into a string. */
	private String encodeException(
		Throwable exception
	) {
		// Create a string writer and print writer for the exception.
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		
		// Create the string buffer.
		StringBuffer buffer = new StringBuffer();
		 		
		// Add the exception tag, with its message attribute.
		buffer.append("<exception");
		buffer.append(" message=\"");
		buffer.append(XMLUtilities.encodeData(exception.getMessage()));
		buffer.append("\r\n\r\n");
		buffer.append(XMLUtilities.encodeData(stackTrace.toString()));
		buffer.append("\"/>");

		// Return the string buffer.
		return buffer.toString(); 
	}
	
    /** Logs the specified message to the log file, or to standard output if there is none. */
    private void log(
        boolean includeHeader,
        String message
    ) {
        // Check for a log file.
        if (logFileWriter != null) {
            // Write a new entry . . .
            if (includeHeader) {
                logFileWriter.println();
                logFileWriter.println("----------------------------------------");
                logFileWriter.print("ENTRY:    ");
                logFileWriter.println(DateFormat.getDateTimeInstance().format(new Date()));
            }
            
            // Write the message.
            logFileWriter.print("MESSAGE:  ");
            logFileWriter.println(message);
            
            // Flush the writer's buffer.
            logFileWriter.flush();
        }
        else {
            // Write a new entry . . .
            if (DEBUG) {
                if (includeHeader) {
                    System.out.println();
                    System.out.println("----------------------------------------");
                    System.out.print("ENTRY:    ");
                    System.out.println(DateFormat.getDateTimeInstance().format(new Date()));
                }
                
                // Write the message.
                System.out.print("MESSAGE:  ");
                System.out.println(message);
                
                // Flush the writer's buffer.
                System.out.flush();
            }
        }
    }
    
    /** Logs the specified message and exception to the log file, or to standard output if there is none. */
    private void log(
        boolean includeHeader,
        String message,
        Throwable exception
    ) {
        // Check for a log file.
        if (logFileWriter != null) {
            // Write a new entry . . .
            if (includeHeader) {
                logFileWriter.println();
                logFileWriter.println("----------------------------------------");
                logFileWriter.print("ENTRY:    ");
                logFileWriter.println(DateFormat.getDateTimeInstance().format(new Date()));
            }
            
            // Write the message.
            logFileWriter.print("MESSAGE:  ");
            logFileWriter.println(message);
            
            // Log the exception stack trace.
            logFileWriter.println();
            logFileWriter.println("TRACE:    ");
            exception.printStackTrace(logFileWriter);
            
            // Flush the writer's buffer.
            logFileWriter.flush();
        }
        else {
            // Write a new entry . . .
            if (DEBUG) {
                if (includeHeader) {
                    System.out.println();
                    System.out.println("----------------------------------------");
                    System.out.print("ENTRY:    ");
                    System.out.println(DateFormat.getDateTimeInstance().format(new Date()));
                }
                
                // Write the message.
                System.out.print("MESSAGE:  ");
                System.out.println(message);
                
                // Log the exception stack trace.
                System.out.println();
                System.out.println("TRACE:    ");
                exception.printStackTrace(System.out);
                
                // Flush the writer's buffer.
                System.out.flush();
            }
        }
    }
    
    //-----------------------------------------------------------------------------------
    //  Static methods
    //-----------------------------------------------------------------------------------
    
	/** Creates and executes the sever from the command line. */
	public static void main(
		String[] args
	) {
		// Initalize the log file writer to null.
		PrintWriter logFileWriter = null;
		
		// Create the file and print writer for the end result.
		try {
			File logFile = new File("server.log");
			logFile.createNewFile();
			logFileWriter = new PrintWriter(
                new FileWriter(logFile)
            );
		}
		catch (Throwable exception) {
			logFileWriter = null;
		}
		
		// Create the execution server.
		ExecutionServer server = new ExecutionServer(
			logFileWriter
		);
		
		// Execute the server.
		server.run();
	}
}

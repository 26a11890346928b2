package com.lanrivia.assist.eclipse.junit.execution.communication;

/** A collection of constants used for communication between the client and server */
public interface CommunicationConstants {
  //-----------------------------------------------------------------------------------
	// 	Constants
	//-----------------------------------------------------------------------------------

	//===================================================================================
	//	SPECIAL MESSAGES
	//===================================================================================
	
	/** The request sent to shut down the server. */
	String SHUTDOWN_REQUEST = "<shutdown/>"; //$NON-NLS-1$
	
	/** The response returned when the shutdown request has been received. */
	String SHUTDOWN_RESPONSE = "<shutdown/>"; //$NON-NLS-1$
	
	/** The request sent to close the local connection. */
	String CLOSE_CONNECTION_REQUEST = "<closeConnection/>"; //$NON-NLS-1$
	
	/** The response returned when the close connection request has been received. */
	String CLOSE_CONNECTION_RESPONSE = "<connectionClosed/>"; //$NON-NLS-1$
}

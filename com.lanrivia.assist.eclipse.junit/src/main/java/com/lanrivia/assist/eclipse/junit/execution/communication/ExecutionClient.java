package com.lanrivia.assist.eclipse.junit.execution.communication;

import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionRequest;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionResponse;

/** A structural definition of an object that is capable of executing ExecutionRequest objects. */
public interface ExecutionClient {
	//-----------------------------------------------------------------------------------
	// 	Public API methods
	//-----------------------------------------------------------------------------------
	
	/** 
	 * Synchronously sends the specified ExecutionRequest to the server and returns 
	 * its ExecutionResponse.
	 */
	public ExecutionResponse sendRequest(
		ExecutionRequest request
	);
	
	/** 
	 * Synchronously sends the specified ExecutionRequest objects to the server and returns 
	 * an array of ExecutionResponse objects.
	 */
	public ExecutionResponse[] sendRequests(
		ExecutionRequest[] requests
	);
	
	/** Instructs the server to shutdown. */
	public void stopServer();
}

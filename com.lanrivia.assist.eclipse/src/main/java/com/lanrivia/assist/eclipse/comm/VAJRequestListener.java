package com.lanrivia.assist.eclipse.comm;

/**
 * Listener for commands sent to VA Assist to service.
 * 
 */
public interface VAJRequestListener {

  /**
   * The request succeeded.
   * 
   * @param request the command request
   */
  void requestSucceeded(VAJRequest request);

  /**
   * The request failed.
   * 
   * @param request the command request
   * @param errorMessage the error message
   */
  void requestFailed(VAJRequest request, String errorMessage);

  /**
   * The request failed.
   * 
   * @param request the command request
   * @param ex the exception that occurred handling the request
   */
  void requestFailed(VAJRequest request, Exception ex);

  /**
   * Unexpected exception occurred while handling the response.
   * 
   * @param request the command request
   * @param ex the exception that occurred handling the request
   */
  void requestException(VAJRequest request, Exception ex);
}

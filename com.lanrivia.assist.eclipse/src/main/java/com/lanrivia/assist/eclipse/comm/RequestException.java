package com.lanrivia.assist.eclipse.comm;

/**
 * Exception that is thrown while handling a request from Visual Age for Java.
 * 
 */
public class RequestException extends Exception {

  /** error code value */
  private final int _errorCode;

  // ========================================================================
  // public constructors

  /**
   * Construct a request exceptions.
   * 
   * @param errorMessage the error message
   */
  public RequestException(String errorMessage) {
    this(errorMessage, 0);
  }

  /**
   * Construct a request exceptions.
   * 
   * @param errorMessage the error message
   * @param errorCode the error code value
   */
  public RequestException(String errorMessage, int errorCode) {
    super(errorMessage);

    _errorCode = errorCode;
  }

  // ========================================================================
  // public access to request exception data

  /**
   * Get the error code for the request exception.
   * 
   * @return the error code
   */
  public int getErrorCode() {
    return _errorCode;
  }
}

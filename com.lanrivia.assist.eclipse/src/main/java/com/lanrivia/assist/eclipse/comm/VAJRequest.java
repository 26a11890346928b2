/*
 * Defines the base request task that the local side sends to the remote end. send() only queues
 * the request with CommClient. runTask does the exchange: it sends getRequestData(), checks that
 * the response tag is the request tag plus "Response", and stores the result in the volatile
 * _responseData. Callers poll isResponse() once a second through sendAndWaitForResponse.
 * sendAndWaitForComplete adds a second wait through WSOperationComplete while the response reports
 * operationComplete "false". Connection failures become one shared sentinel response, and any
 * other failure becomes a "RequestFailed" response whose errorMessage holds the exception message.
 */
package com.lanrivia.assist.eclipse.comm;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.task.AbstractTask;

import java.net.ConnectException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Base class for all the request sent to VA Assist.
 * 
 */
public abstract class VAJRequest extends AbstractTask implements CommConstants {

  /** the response data used when the connection failed */
  private static final CommData CONNECT_FAILED_RESPONSE_DATA = new CommData("ConnectionFailed");
  static {
    // getErrorMessage returns this text after a connect failure, and isConnectionError checks for
    // this exact instance.
    CONNECT_FAILED_RESPONSE_DATA.setValue("errorMessage", "Connection could not be established");
  }

  /** the response data or <code>null</code> if no response */
  private volatile CommData _responseData;

  // ========================================================================
  // public constructors

  /**
   * Construct a request.
   * 
   * @param requestTag the request tag
   */
  public VAJRequest(String requestTag) {
    // The request tag is kept as the task name, and getRequestTag reads it back from there.
    super(requestTag, 0);
  }

  // ========================================================================
  // protected methods

  protected String getRequestTag() {

    return getName();
  }

  protected abstract CommData getRequestData();

  /**
   * Subclasses start their payload here and then add their own values, as VAJShutdownRequest adds
   * "saveImage".
   */
  protected CommData newRequestData() {
    CommData data = new CommData(getRequestTag());
    data.setValue("workspacePath", ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
    return data;
  }

  // ========================================================================
  // completion

  public boolean isResponse() {

    // Any stored response counts, including the connect-failure sentinel and "RequestFailed" data.
    if (_responseData != null) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isComplete() {

    // a missing "operationComplete" value indicates complete
    if (_responseData != null && !"false".equals(_responseData.getValue("operationComplete"))) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isConnectionError() {

    // The check is by identity, because an equal-looking response built elsewhere must not count.
    if (_responseData == CONNECT_FAILED_RESPONSE_DATA) {
      return true;
    } else {
      return false;
    }
  }

  public CommData getResponseData() {

    return _responseData;
  }

  protected String getExpectedResponseTag() {

    // For example, the tag "Shutdown" expects "ShutdownResponse".
    return getRequestTag() + "Response";
  }

  public String getErrorMessage() {

    if (_responseData != null) {
      return _responseData.getValue("errorMessage");
    }
    return null;
  }

  public void sendAndWaitForComplete(IProgressMonitor monitor, String description, int seconds)
    throws InterruptedException, ConnectException {

    // The total work is seconds + 5 units, with 5 for the reply and the rest for completion;
    // seconds = 30 gives 35.
    try {
      WSOperationComplete.initWaitForComplete();

      // send the request and wait for it to complete
      monitor.beginTask(description, seconds + 5);
      sendAndWaitForResponse(new SubProgressMonitor(monitor, 5), description);
      if (!isComplete()) {
        // This line is reached only with a real response, since a connect failure already threw
        // inside sendAndWaitForResponse.
        CommData comm = WSOperationComplete.waitForComplete(new SubProgressMonitor(monitor, seconds), description, seconds);
        // The original response tag is kept, and the completion data replaces the rest, so
        // isComplete and getErrorMessage now read the completion data.
        _responseData = new CommData(_responseData.getTag(), comm);
      }
      monitor.done();
    } finally {
      // The completion wait is cancelled even when the send is cancelled or throws.
      WSOperationComplete.cancelWaitForComplete();
    }
  }

  public void sendAndWaitForResponse(IProgressMonitor monitor, String description) throws InterruptedException, ConnectException {

    // send the request
    send();

    // wait for response
    int i = 0;
    monitor.beginTask(description, 5);
    // Polling has no timeout and stops early only on user cancel. Progress is capped at 5 units to
    // match beginTask.
    while (!isResponse()) {
      Thread.sleep(1000);
      if (monitor.isCanceled()) {
        throw new InterruptedException("Canceled by user");
      }

      if (i < 5) {
        i++;
        monitor.worked(1);
      }
    }
    monitor.done();

    if (isConnectionError()) {
      // Only connect failures throw here. Other failures arrive as responses and must be checked
      // through getErrorMessage.
      throw new ConnectException();
    }
  }

  public void send() {

    // Returns at once, and the response shows up later when runTask stores it.
    CommClient.queueRequest(this);
  }

  // ========================================================================
  // task (Thread)

  protected void runTask() {

    // send the request and get the response
    try {
      CommData responseData = CommClient.sendRequest(getRequestData());
      if (!responseData.getTag().equals(getExpectedResponseTag())) {
        // A tag mismatch is caught below and turned into a "RequestFailed" response.
        throw new RuntimeException("Expected response tag " + getExpectedResponseTag() + "\nbut found " + responseData.getTag());
      }
      _responseData = responseData;

    } catch (ConnectException ex) {
      _responseData = CONNECT_FAILED_RESPONSE_DATA;
    } catch (Exception ex) {
      Logger.log("unexpected exception", ex);
      CommData errorData = new CommData("RequestFailed");
      // String.valueOf turns a null exception message into the text "null" rather than leaving the
      // value unset.
      errorData.setValue("errorMessage", String.valueOf(ex.getMessage()));
      _responseData = errorData;
    }
  }
}

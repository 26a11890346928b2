/*
 * Shared names for a request and response exchange: tags that name requests, labels for the fields
 * a message carries, an error code, a connection failure text and four save-image choices. The
 * choices are fixed instances of a nested Ordinal subclass whose constructor is private, so code
 * outside this interface cannot create further choices; each constant is its own anonymous
 * subclass, built once.
 */
package com.lanrivia.assist.eclipse.comm;

import com.lanrivia.jlib.util.Ordinal;

public interface CommConstants {

  public static final String OPEN_VCE_REQUEST_TAG = "OpenVCE";
  public static final String OPEN_BEAN_INFO_REQUEST_TAG = "OpenBeanInfo";
  public static final String SHUTDOWN_REQUEST_TAG = "Shutdown";
  public static final String ERROR_MESSAGE_LABEL = "errorMessage";
  public static final String ERROR_CODE_LABEL = "errorCode";
  public static final String WORKSPACE_PATH_LABEL = "workspacePath";
  public static final String PROJECT_NAME_LABEL = "projectName";
  public static final String PATH_LABEL = "path";
  public static final String TYPE_NAME_LABEL = "typeName";
  public static final String OPERATION_COMPLETE_LABEL = "operationComplete";
  public static final String DEBUG_LABEL = "debug";

  public static final int NOT_THIS_WORKSPACE_ERROR_CODE = -9;
  public static final String CONNECT_EXCEPTION_MESSAGE = "Failed to connect to VA Assist";

  public static final SaveImageOption SAVE_IMAGE_TRUE = new SaveImageOption("true") {};
  public static final SaveImageOption SAVE_IMAGE_FALSE = new SaveImageOption("false") {};
  public static final SaveImageOption SAVE_IMAGE_ASK = new SaveImageOption("ask") {};
  public static final SaveImageOption SAVE_IMAGE_LATER = new SaveImageOption("later") {};

  static class SaveImageOption extends Ordinal {
    private SaveImageOption(String name) {
      super(name);
    }
  }

}

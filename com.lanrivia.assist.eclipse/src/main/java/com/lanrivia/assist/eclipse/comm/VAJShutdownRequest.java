/*
 * Asks the remote end to shut down, passing the chosen save-image option's name under "saveImage".
 */
package com.lanrivia.assist.eclipse.comm;

public class VAJShutdownRequest extends VAJRequest {

  private static final String SAVE_IMAGE_LABEL = "saveImage";

  private SaveImageOption _saveImage = SAVE_IMAGE_ASK;

  public VAJShutdownRequest(SaveImageOption saveImage) {
    super("Shutdown");

    _saveImage = saveImage;
  }

  protected CommData getRequestData() {

    CommData data = newRequestData();
    data.setValue(SAVE_IMAGE_LABEL, _saveImage.getName());
    return data;
  }
}

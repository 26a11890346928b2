package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;

import org.eclipse.swt.graphics.Image;

public class Images
{

  //// WARNINGS
  private static final String WARNING_IMAGE_PATH = "obj16/warning.gif";

  private static Image warningImage;

  /**
   * Returns the image to use for warning decorators, creating it on first use.
   */
  public static Image getWarningImage()
  {
    if (warningImage == null) {
      warningImage  = SCAnalyzerUIPlugin.getImageDescriptor(WARNING_IMAGE_PATH).createImage();
      SCAnalyzerUIPlugin.disposeOnShutdown(warningImage);
    }
    return warningImage;
  }
}

package com.lanrivia.eclipse.analysis.utilities.ui.image;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Creates one image per descriptor and keeps it until the cache is disposed.
 */
public class ImageCache
{
  private final Map images = new HashMap();

  /**
   * Returns the image of the descriptor, created on the first request, or <code>null</code> for
   * a <code>null</code> descriptor.
   */
  public Image getImage(ImageDescriptor descriptor)
  {
    if (descriptor == null)
      return null;
    Image image = (Image) images.get(descriptor);
    if (image == null)
    {
      image = descriptor.createImage();
      images.put(descriptor, image);
    }
    return image;
  }

  /**
   * Disposes every image the cache created.
   */
  public void dispose()
  {
    for (Iterator iterator = images.values().iterator(); iterator.hasNext();)
    {
      Image image = (Image) iterator.next();
      if (image != null && !image.isDisposed())
        image.dispose();
    }
    images.clear();
  }
}

package com.lanrivia.eclipse.analysis.utilities.ui.image;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

/**
 * Finds image descriptors in plug-ins and shares the images made from them until
 * {@link #shutdown()}.
 */
public class ImageUtil
{
  private static final ImageCache CACHE = new ImageCache();

  private ImageUtil()
  {
  }

  /**
   * Returns the shared image of the descriptor, or <code>null</code> for a <code>null</code>
   * descriptor.
   */
  public static Image getImage(ImageDescriptor descriptor)
  {
    return CACHE.getImage(descriptor);
  }

  /**
   * Returns the descriptor of the image at the path in the plug-in, or <code>null</code> if there
   * is none.
   */
  public static ImageDescriptor getImageDescriptor(Plugin plugin, String path)
  {
    return getImageDescriptor(plugin.getBundle().getSymbolicName(), path);
  }

  /**
   * Returns the descriptor of the image at the path in the plug-in of the given id, or
   * <code>null</code> if there is none.
   */
  public static ImageDescriptor getImageDescriptor(String pluginId, String path)
  {
    return ResourceLocator.imageDescriptorFromBundle(pluginId, path).orElse(null);
  }

  /**
   * Returns a descriptor of the base image with the overlay drawn in its bottom right corner.
   */
  public static ImageDescriptor getBottomRightDecoratedImageDescriptor(ImageDescriptor base, ImageDescriptor overlay)
  {
    return new DecorationOverlayIcon(base, overlay, IDecoration.BOTTOM_RIGHT);
  }

  /**
   * Disposes the shared images.
   */
  public static void shutdown()
  {
    CACHE.dispose();
  }
}

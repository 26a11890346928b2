package com.lanrivia.eclipse.deadcode.ui;

import com.lanrivia.eclipse.deadcode.DeadCodeUIPlugin;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Decorates images in the dead code view with an overlay icon when
 * a child of the element contains dead code.
 */
public class DeadCodeLabelDecorator implements ILabelDecorator 
{
	private DeadCodeView deadCodeView;
	
	/**
	 * Constructor. Keeps a reference to the dead code view this decorator is used by.
	 * @param deadCodeView Dead code view this decorator is used by.
	 */
	public DeadCodeLabelDecorator(DeadCodeView deadCodeView) 
	{
		this.deadCodeView = deadCodeView;
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateImage(Image, Object)
	 */
	public Image decorateImage(Image image, Object element) 
	{
		// Returning null tells the viewer to keep the undecorated image.
		if(deadCodeView.hasDeadCodeChilds(element))
			return decorate(image);		
		return null;
	}
	
	/**
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateText(String, Object)
	 */	
	public String decorateText(String base, Object element) 
	{
		// null leaves the label text unchanged.
		return null;
	}
	
	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#addListener(ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) 
	{
		// listeners are not supported
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() 
	{	
		for (Iterator it = decoratedImages.values().iterator(); it.hasNext();)
			((Image)it.next()).dispose();
		decoratedImages.clear();
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#isLabelProperty(Object, String)
	 */
	public boolean isLabelProperty(Object element, String property) 
	{
		return false; 
	}
	
	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#removeListener(ILabelProviderListener)
	 */	
	public void removeListener(ILabelProviderListener listener) 
	{		
	}
	
	// decorates the given image with the dead code marker
	
	private HashMap decoratedImages = new HashMap();
	
	/**
	 * Cached per base image, so each distinct image is composited into a new Image only once
	 * rather than on every repaint.
	 */
	private Image decorate(Image image) 
	{
		if (!decoratedImages.containsKey(image))
			decoratedImages.put(image, createDecoration(image));
		return (Image)decoratedImages.get(image);
	}	
	
	private Image createDecoration(Image image) 
	{
		ImageDescriptor baseImage = new DeadCodeImageDescriptor(image);
		return baseImage.createImage();
	}
	
	// Image descriptor to decorate the image with the dead code icon.
	private static class DeadCodeImageDescriptor extends CompositeImageDescriptor 
	{		
		/**
		 * Wraps an existing Image that this descriptor reads but does not create.
		 */
		private Image image;
	
		public DeadCodeImageDescriptor(Image image) 
		{
			this.image= image;
		}
		
		/**
		 * @see CompositeImageDescriptor#drawCompositeImage(int, int)
		 */
		protected void drawCompositeImage(int width, int height) 
		{
			// The base image is drawn at the origin and the overlay at offset (9, 8). The overlay
			// descriptor is loaded on every draw.
			ImageData image= this.image.getImageData();
			
			// Draw the actual image
			drawImage(image, 0, 0);
			
			// Load the overlap icon
			ImageDescriptor deadCodeIcon = AbstractUIPlugin.imageDescriptorFromPlugin(
				DeadCodeUIPlugin.PLUGIN_ID,
				"/icons/deadcode_ovr.gif"
			);
			
			// Draw it at the bottom of the icon
			drawImage(deadCodeIcon.getImageData(), 9, 8);
		}
		
		/**
		 * @see CompositeImageDescriptor#getSize()
		 */
		protected Point getSize() 
		{
			// The composite takes the base image's size, so the overlay never enlarges the icon.
			Rectangle bound = image.getBounds();
			return new Point(bound.width, bound.height);
		}
	}		
}

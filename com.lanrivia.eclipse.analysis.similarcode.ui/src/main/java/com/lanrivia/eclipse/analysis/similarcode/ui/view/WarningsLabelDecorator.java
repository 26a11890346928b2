/*
 * Adds a warning overlay at the bottom-left of the image of each element the warnings provider
 * flags, and never changes text. One overlaid image is built per distinct base image and reused
 * for every later element with that base image. The decorator owns these images and releases them
 * all in dispose.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import com.lanrivia.eclipse.analysis.similarcode.core.IWarningsProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Puts the warning overlay on the image of every element the provider reports warnings for.
 */
public class WarningsLabelDecorator extends LabelProvider implements ILabelDecorator {

	private final IWarningsProvider warningsProvider;
	/**
	 * Maps each base image to its overlaid copy, so a base image used by many elements costs one
	 * new image.
	 */
	private final Map decoratedImages = new HashMap();

	public WarningsLabelDecorator(IWarningsProvider warningsProvider) {
		this.warningsProvider = warningsProvider;
	}

	public Image decorateImage(Image image, Object element) {
		// Returning null tells JFace to keep the undecorated image.
		if (image == null || !warningsProvider.hasWarnings(element)) {
			return null;
		}
		Image decorated = (Image) decoratedImages.get(image);
		if (decorated == null) {
			decorated = new DecorationOverlayIcon(image, SCAnalyzerUIPlugin.getImageDescriptor("obj16/warning.gif"),
					IDecoration.BOTTOM_LEFT).createImage();
			decoratedImages.put(image, decorated);
		}
		return decorated;
	}

	public String decorateText(String text, Object element) {
		return null;
	}

	/**
	 * Images handed out earlier become unusable after this; the cleared map lets new ones be built
	 * if decoration continues.
	 */
	public void dispose() {
		for (Iterator iter = decoratedImages.values().iterator(); iter.hasNext();) {
			((Image) iter.next()).dispose();
		}
		decoratedImages.clear();
	}
}

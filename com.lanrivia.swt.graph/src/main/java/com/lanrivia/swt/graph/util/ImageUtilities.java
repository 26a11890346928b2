/*
 * Saves an SWT image as a GIF through ImageLoader, after toPaletteData has turned it into 8-bit
 * indexed data. Data that is already indexed at depth 8 or less passes through unchanged. An image
 * with at most 256 distinct colors keeps them exactly; any other image has each pixel mapped to
 * the nearest color of a 216-color cube.
 */
package com.lanrivia.swt.graph.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Writes images to GIF files.
 */
public class ImageUtilities
{
	/**
	 * Writes the image as a GIF file. GIF holds at most 256 colors: an image with more is reduced
	 * to a 6x6x6 color cube.
	 */
	public static void writeImage(Image image, String fileName)
	{
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { toPaletteData(image.getImageData()) };
		loader.save(fileName, SWT.IMAGE_GIF);
	}

	/**
	 * Returns the image data with an indexed palette of at most 256 colors.
	 */
	public static ImageData toPaletteData(ImageData data)
	{
		if (!data.palette.isDirect && data.depth <= 8)
			return data;
		Map<Integer, Integer> indices = new HashMap<Integer, Integer>();
		RGB[] exact = new RGB[256];
		// Scanning stops once a 257th distinct color turns up, since that alone rules out an exact
		// palette; exact keeps only the first 256 colors in order of appearance.
		for (int y = 0; y < data.height && indices.size() <= 256; y++)
			for (int x = 0; x < data.width && indices.size() <= 256; x++) {
				RGB rgb = data.palette.getRGB(data.getPixel(x, y));
				Integer key = Integer.valueOf((rgb.red << 16) | (rgb.green << 8) | rgb.blue);
				if (!indices.containsKey(key) && indices.size() < 256)
					exact[indices.size()] = rgb;
				if (!indices.containsKey(key))
					indices.put(key, Integer.valueOf(indices.size()));
			}
		boolean reduce = indices.size() > 256;
		RGB[] colors;
		if (reduce) {
			colors = new RGB[216];
			for (int i = 0; i < 216; i++)
				colors[i] = new RGB(i / 36 * 51, i / 6 % 6 * 51, i % 6 * 51);
		} else {
			// The palette has at least two entries, so a one-color image gets black as an unused
			// second entry.
			colors = new RGB[Math.max(indices.size(), 2)];
			for (int i = 0; i < colors.length; i++)
				colors[i] = exact[i] == null ? new RGB(0, 0, 0) : exact[i];
		}
		ImageData result = new ImageData(data.width, data.height, 8, new PaletteData(colors));
		for (int y = 0; y < data.height; y++)
			for (int x = 0; x < data.width; x++) {
				RGB rgb = data.palette.getRGB(data.getPixel(x, y));
				int index;
				if (reduce)
					index = (rgb.red + 25) / 51 * 36 + (rgb.green + 25) / 51 * 6 + (rgb.blue + 25) / 51;
				else
					index = indices.get(Integer.valueOf((rgb.red << 16) | (rgb.green << 8) | rgb.blue)).intValue();
				result.setPixel(x, y, index);
			}
		return result;
	}
}

package com.lanrivia.swt.graph.util;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;

/**
 * Holds a list of colors, created on the device from RGB values, and disposes them.
 */
public class ColorManager
{
	private final Device device;
	private Color[] colors = new Color[0];

	public ColorManager(Device device)
	{
		this.device = device;
	}

	/**
	 * Replaces the colors; <code>null</code> leaves none.
	 */
	public void setRGBValues(RGB[] rgbValues)
	{
		dispose();
		if (rgbValues == null)
			return;
		colors = new Color[rgbValues.length];
		for (int i = 0; i < rgbValues.length; i++)
			colors[i] = rgbValues[i] == null ? null : new Color(device, rgbValues[i]);
	}

	/**
	 * @return the color at the index, repeating the list when the index runs past its end, or the
	 *         default when there are no colors
	 */
	public Color getColor(int index, Color defaultColor)
	{
		if (colors.length == 0 || index < 0)
			return defaultColor;
		Color color = colors[index % colors.length];
		return color == null ? defaultColor : color;
	}

	public int getColorCount()
	{
		return colors.length;
	}

	public void dispose()
	{
		for (int i = 0; i < colors.length; i++)
			if (colors[i] != null)
				colors[i].dispose();
		colors = new Color[0];
	}
}

/*
 * Derives the highlight colors for similar code from color-registry entries, falling back to fixed
 * defaults, blended with the editor background. It caches the SWT Color objects it hands out by
 * RGB value. updateSpecialColors must run before the coloring getters return any non-null RGB,
 * since every RGB field starts null. getColor fills the cache on demand, and dispose frees every
 * cached Color and drops the cache, which getColor rebuilds on its next call.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The ColorManager manages the colors used to show similar code fragments and caches
 * the created <code>Color</code> resources by their <code>RGB</code> value.
 */
public class ColorManager {
	
	/**
	 * Coloring of a code fragment, derived from a registry color and the normal background.
	 */
	public static class FragmentColoring {

		private RGB background;

		private RGB border;

		private RGB selectedBorder;

		private RGB birdsEyeViewColor;

		private RGB birdsEyeViewSelectedBorder;

		private RGB connectionColor;

		private RGB selectedConnectionColor;

		/**
		 * Looks up the color registered under name, uses defaultSpecialColor when none is
		 * registered, and derives every field from it. Example with green (0,255,0) on white: the
		 * selected border keeps 67% of green toward black, giving (0,170,0), and the background is
		 * 75% white, giving (191,255,191).
		 */
		void setup(RGB normalBackground, RGB defaultSpecialColor, String name) {
			RGB specialColor = null;

			ColorRegistry registry = JFaceResources.getColorRegistry();

			specialColor = registry.getRGB(name);

			if (specialColor == null) {
				specialColor = defaultSpecialColor;
			}

			selectedBorder = interpolate(specialColor, new RGB(0, 0, 0), 0.33);
			border = interpolate(specialColor, normalBackground, 0.6);
			background = interpolate(specialColor, normalBackground, 0.75);

			birdsEyeViewColor = interpolate(specialColor, normalBackground, 0.5);
			birdsEyeViewSelectedBorder = new RGB(0, 0, 0);

			// The connection color is the unblended registry or default color, and the selected
			// one reuses the darkened border.
			selectedConnectionColor = selectedBorder;
			connectionColor = specialColor;
		}

		/**
		 * The selected flag is ignored, so selected and unselected fragments share one background.
		 */
		public RGB getBackground(boolean selected) {
			return background;
		}

		public RGB getBorder(boolean selected) {
			return selected ? selectedBorder : border;
		}

		/**
		 * Unselected fragments get no bird's-eye border, since null here becomes a null Color.
		 */
		public RGB getBirdsEyeViewBorder(boolean selected) {
			return selected ? birdsEyeViewSelectedBorder : null;
		}

		public RGB getBirdsEyeViewBackground(boolean selected) {
			return birdsEyeViewColor;
		}

		public RGB getConnectionColor(boolean selected) {
			return selected ? selectedConnectionColor : connectionColor;
		}

	}

	/**
	 * Coloring of differing tokens, derived from a registry color and the normal background.
	 */
	public static class TokensColoring {

		private RGB background;

		private RGB border;

		void setup(RGB normalBackground, RGB defaultSpecialColor, String name) {
			RGB specialColor = null;

			ColorRegistry registry = JFaceResources.getColorRegistry();

			specialColor = registry.getRGB(name);

			if (specialColor == null) {
				specialColor = defaultSpecialColor;
			}

			// The border is 60% background and the fill is an even blend, computed the same way as
			// for fragments.
			border = interpolate(specialColor, normalBackground, 0.6);
			background = interpolate(specialColor, normalBackground, 0.5);
		}

		public RGB getBackground() {
			return background;
		}

		public RGB getBorder() {
			return border;
		}
	}

	/**
	 * Maps each RGB to the Color created for it; null until the first getColor call and again
	 * after dispose.
	 */
	private Map fColors;

	protected Map getColors() {
		return fColors;
	}

	public void dispose() {
		if (getColors() != null) {
			Iterator i = getColors().values().iterator();
			while (i.hasNext()) {
				Color color = (Color) i.next();
				// Colors already disposed elsewhere are skipped.
				if (!color.isDisposed())
					color.dispose();
			}

			fColors = null;
		}
	}

	public Color getColor(Display display, RGB rgb) {
		if (rgb == null) {
			return null;
		}

		if (getColors() == null)
			fColors = new HashMap(20);

		// The key is only the RGB, so a later request with another Display gets the Color created
		// for the first one.
		Color c = (Color) getColors().get(rgb);
		if (c == null) {
			c = new Color(display, rgb);
			getColors().put(rgb, c);
		}
		return c;
	}

	// Diff coloring constants
	static final String PREFIX = "com.lanrivia.eclipse.analysis.similarcode.ui.colors."; //$NON-NLS-1$

	static final String IDENTICAL_LINES_COLOR_ID = "com.lanrivia.eclipse.analysis.similarcode.ui.colors.identicalLines"; //$NON-NLS-1$
	static final String DIFFERING_LINES_COLOR_ID = "com.lanrivia.eclipse.analysis.similarcode.ui.colors.differingLines"; //$NON-NLS-1$
	static final String DIFFERING_TOKENS_COLOR_ID = "com.lanrivia.eclipse.analysis.similarcode.ui.colors.differingTokens"; //$NON-NLS-1$
	static final String UNIQUE_LINES_COLOR_ID = "com.lanrivia.eclipse.analysis.similarcode.ui.colors.uniqueLines"; //$NON-NLS-1$

	// Diff coloring for diff(s) between the files
	private FragmentColoring identicalLinesColoring = new FragmentColoring();
	private FragmentColoring differingLinesColoring = new FragmentColoring();
	private FragmentColoring uniqueLinesColoring = new FragmentColoring();
	private TokensColoring differingTokensColoring = new TokensColoring();
	
	public FragmentColoring getDifferingLinesColoring() {
		return differingLinesColoring;
	}
	
	public TokensColoring getDifferingTokensColoring() {
		return differingTokensColoring;
	}

	public FragmentColoring getIdenticalLinesColoring() {
		return identicalLinesColoring;
	}

	public FragmentColoring getUniqueLinesColoring() {
		return uniqueLinesColoring;
	}

	public void updateSpecialColors(RGB background) {
		identicalLinesColoring.setup(background, new RGB(0, 255, 0), IDENTICAL_LINES_COLOR_ID); // RGB(0,255,0)= green
		differingLinesColoring.setup(background, new RGB(255, 255, 0), DIFFERING_LINES_COLOR_ID); // RGB(255,255,0)= yellow
		uniqueLinesColoring.setup(background, new RGB(255, 0, 0), UNIQUE_LINES_COLOR_ID); // RGB(255,0,0)= red
		differingTokensColoring.setup(background, new RGB(255, 0, 0), DIFFERING_TOKENS_COLOR_ID); // RGB(255,0,0)= red
	}

	/**
	 * Blends linearly, with scale as the weight of bg: 0 returns fg's components and 1 returns
	 * bg's, and the int cast truncates fractions. Example: yellow (255,255,0) on white at 0.75
	 * gives (255,255,191). A null side yields the other one unchanged.
	 */
	public static RGB interpolate(RGB fg, RGB bg, double scale) {
		if ((fg != null) && (bg != null)) {
			return new RGB((int) (((1 - scale) * fg.red) + (scale * bg.red)), (int) (((1 - scale) * fg.green) + (scale * bg.green)), (int) (((1 - scale) * fg.blue) + (scale * bg.blue)));
		} else if (fg != null) {
			return fg;
		} else if (bg != null) {
			return bg;
		} else {
			// Both inputs null give mid gray.
			return new RGB(128, 128, 128);
		}
	}

	/**
	 * True only for the four color IDs used by updateSpecialColors; PREFIX alone or any other key
	 * gives false.
	 */
	public static boolean affectedByColorChange(String key) {
		if (IDENTICAL_LINES_COLOR_ID.equals(key)) {
			return true;
		}
		if (DIFFERING_LINES_COLOR_ID.equals(key)) {
			return true;
		}
		if (UNIQUE_LINES_COLOR_ID.equals(key)) {
			return true;
		}
		if (DIFFERING_TOKENS_COLOR_ID.equals(key)) {
			return true;
		}
		return false;
	}
}

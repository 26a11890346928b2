package com.lanrivia.eclipse.analysis.utilities.ui.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A control that displays a progression bar filled as a percentage.
 */
public class PercentageBar extends Canvas {
	/** Preferred width to consume. */
	private static final int PREFERRED_WIDTH = 100;

	/** Preferred height to consume. */
	private static final int PREFERRED_HEIGHT = 16;

	/** The foreground color to override with. */
	private Color overrideForeground;

	/** The left hand side selected value. */
	private int minimum;

	/** The right hand side selected value. */
	private int maximum;

	/** The current selection. */
	private int selection;

	/**
	 * Create a percentage bar that shows the selection between two values.
	 *
	 * @param parent the parent container.
	 * @param style a SWT style bit mask.
	 */
	public PercentageBar(Composite parent, int style) {
		super(parent, style);

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				PercentageBar.this.paintControl(event.gc);
			}
		});
	}

	/**
	 * Get the left hand side selected value.
	 * 
	 * @see #setMinimum
	 * @see #setMaximum
	 * @return the left hand side value.
	 */
	public int getMinimum() {
		return minimum;
	}

	/**
	 * Set the left hand side value.
	 * 
	 * @param minimum the new left hand side value.
	 */
	public void setMinimum(int minimum) {
		this.minimum = minimum;
	}

	/**
	 * Get the right hand side selected value.
	 * 
	 * @see #getMinimum
	 * @see #setMinimum
	 * @see #setMaximum
	 * @return the right hand side value.
	 */
	public int getMaximum() {
		return maximum;
	}

	/**
	 * Set the right hand side value.
	 * 
	 * @param maximum the new right hand side value.
	 */
	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

	/**
	 * Get the current selection.
	 * 
	 * @see #setSelection
	 * @return the current selection.
	 */
	public int getSelection() {
		return selection;
	}

	/**
	 * Set the selection.
	 * 
	 * @param selection the new selection.
	 */
	public void setSelection(int selection) {
		this.selection = selection;
		redraw();
	}

	/**
	 * Set the foreground color.
	 * 
	 * @param color the new color.
	 * @see PercentageBar
	 */
	public void setForeground(Color color) {
		super.setForeground(color);
		// The color is kept so painting uses it for the fill instead of the system title color.
		overrideForeground = color;
	}

	/**
	 * Set the enablement of the percentage bar.
	 * 
	 * @param enabled if <b>true</b> enable the control, other disable the control.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		redraw();
	}

	/**
	 * {@inheritDoc}
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The hints are ignored, so the preferred size is always 100 by 16.
		return new Point(PREFERRED_WIDTH, PREFERRED_HEIGHT);
	}

	/**
	 * Paint the percentage bar.
	 * 
	 * @param gc the GC being used to paint.
	 */
	private void paintControl(GC gc) {
		int width = getBounds().width;
		int height = getBounds().height;

		double percentage = 0;

		// When maximum is not above minimum the range is empty or inverted, so the bar stays empty
		// instead of dividing by zero or a negative span.
		if (maximum - minimum > 0) {
			percentage = ((double) selection - minimum) / (maximum - minimum);
		}

		if (percentage < 0.0) {
			percentage = 0.0;
		} else if (percentage > 1.0) {
			percentage = 1.0;
		}

		// The fill spans only the inner width inside the one-pixel border on each side; for width
		// 102 at 50%, the fill is 50 pixels.
		int barWidth = (int) ((width - 2) * percentage);

		gc.setBackground(getBackground());
		gc.fillRectangle(0, 0, width, height);

		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BORDER));
		gc.drawRectangle(0, 0, width - 1, height - 1);

		// A disabled bar shows only its border and ticks, with no fill.
		if (isEnabled()) {
			if (overrideForeground != null) {
				gc.setBackground(overrideForeground);
			} else {
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND));
			}

			gc.fillRectangle(1, 1, barWidth, height - 2);

			// The divider is drawn only for a partial fill; an empty or full bar already meets the
			// border.
			if (barWidth != 0 && barWidth + 2 < width) {
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BORDER));
				gc.drawLine(barWidth + 1, 0, barWidth + 1, height - 1);
			}
		}

		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BORDER));
		for (int i = 1; i <= 9; i++) {
			// Ticks mark tenths of the inner width, shifted one pixel past the border; for width
			// 102 they fall at 11, 21, and so on up to 91.
			int x = 1 + (int) ((double) (width - 2) * (double) i / 10.0);

			// The middle tick is drawn taller to mark the half point.
			if (i == 5) {
				gc.drawLine(x, height - 7, x, height - 2);
			} else {
				gc.drawLine(x, height - 4, x, height - 2);
			}
		}
	}
}

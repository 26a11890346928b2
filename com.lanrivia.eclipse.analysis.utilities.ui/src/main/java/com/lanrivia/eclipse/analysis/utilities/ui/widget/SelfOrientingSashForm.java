package com.lanrivia.eclipse.analysis.utilities.ui.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A self orienting sash form.
 * 
 * <pre>
 * - if the width &gt;= height the sash will manage children in Horizontal mode, otherwise it uses Vertical mode.
 * </pre>
 */
public class SelfOrientingSashForm extends SashForm {
	/**
	 * Constructs a new instance.
	 * 
	 * @param parent the parent.
	 * @param style the style.
	 */
	public SelfOrientingSashForm(Composite parent, int style) {
		super(parent, style);

		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				layout(false);
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	public void layout(boolean changed) {
		Rectangle bounds = getClientArea();

		// A zero-sized client area, such as before the first layout, keeps the current
		// orientation.
		if (bounds.width > 0 && bounds.height > 0) {
			int orientation = getOrientation();
			int newOrientation = SWT.HORIZONTAL;

			// Equal width and height stay horizontal.
			if (bounds.width < bounds.height) {
				newOrientation = SWT.VERTICAL;
			}

			if (newOrientation != orientation) {
				setOrientation(newOrientation);
				// Children must be laid out again after the orientation flips.
				changed = true;
			}
		}

		super.layout(changed);
	}
}

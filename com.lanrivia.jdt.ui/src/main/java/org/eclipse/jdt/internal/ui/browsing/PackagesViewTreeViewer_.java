package org.eclipse.jdt.internal.ui.browsing;

import org.eclipse.swt.widgets.Composite;

/**
 * Shows Java elements in a tree.
 */
public class PackagesViewTreeViewer_ extends PackagesViewTreeViewer {

	/**
	 * Creates a new <code>PackagesViewTreeViewer_</code>.
	 * 
	 * @param parent the parent widget
	 * @param style the SWT style bits
	 */
	public PackagesViewTreeViewer_(Composite parent, int style) {
		// Adds nothing to PackagesViewTreeViewer; parent and style pass straight through.
		super(parent, style);
	}
}

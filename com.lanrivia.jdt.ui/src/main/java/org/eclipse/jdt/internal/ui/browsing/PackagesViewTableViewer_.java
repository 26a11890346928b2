package org.eclipse.jdt.internal.ui.browsing;

import org.eclipse.swt.widgets.Composite;

/**
 * Shows Java elements in a table.
 */
public class PackagesViewTableViewer_ extends PackagesViewTableViewer {

	/**
	 * Creates a new <code>PackagesViewTableViewer_</code>.
	 * 
	 * @param parent the parent widget
	 * @param style the SWT style bits
	 */
	public PackagesViewTableViewer_(Composite parent, int style) {
		// Adds nothing to PackagesViewTableViewer; parent and style pass straight through.
		super(parent, style);
	}	
}

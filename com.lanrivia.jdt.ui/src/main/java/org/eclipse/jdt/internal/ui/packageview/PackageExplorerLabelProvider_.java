/*
 * Passes the content provider to the superclass, then applies the given text and image flags.
 */
package org.eclipse.jdt.internal.ui.packageview;

public class PackageExplorerLabelProvider_ extends PackageExplorerLabelProvider {

    public PackageExplorerLabelProvider_(long textFlags, int imageFlags, PackageExplorerContentProvider cp) {
        super(cp);
        setTextFlags(textFlags);
		setImageFlags(imageFlags);
    }
}

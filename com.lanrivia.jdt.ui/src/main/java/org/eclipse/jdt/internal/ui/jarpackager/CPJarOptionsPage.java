package org.eclipse.jdt.internal.ui.jarpackager;

import org.eclipse.jdt.ui.jarpackager.JarPackageData;

/**
 * Creates the controls for JAR Export options.
 */
public class CPJarOptionsPage extends JarOptionsPage {

	/**
	 * Constructor for CPJarOptionsPage
	 */
	public CPJarOptionsPage(JarPackageData jarPackage) {
		// Adds nothing; all option controls come from the superclass.
		super(jarPackage);
	}

}

package org.eclipse.jdt.internal.ui.jarpackager;

import org.eclipse.jdt.ui.jarpackager.JarPackageData;

/**
 * Creates the controls for JAR manifest options.
 */
public class CPJarManifestWizardPage extends JarManifestWizardPage {

	/**
	 * Constructor for CPJarManifestWizardPage
	 */
	public CPJarManifestWizardPage(JarPackageData jarPackage) {
		// Adds nothing; all manifest controls come from the superclass.
		super(jarPackage);
	}


}

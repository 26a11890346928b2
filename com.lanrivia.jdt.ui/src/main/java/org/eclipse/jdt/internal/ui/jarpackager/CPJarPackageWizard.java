package org.eclipse.jdt.internal.ui.jarpackager;

import org.eclipse.jdt.ui.jarpackager.JarPackageData;
import org.eclipse.ui.IWorkbench;

/**
 * The wizard for creating a jar file.
 */
public class CPJarPackageWizard extends JarPackageWizard {

	/**
	 * Behaves exactly as the inherited init; it only delegates.
	 */
	public void init(IWorkbench workbench, JarPackageData jarPackage) {
	    super.init(workbench, jarPackage);
	}	
}

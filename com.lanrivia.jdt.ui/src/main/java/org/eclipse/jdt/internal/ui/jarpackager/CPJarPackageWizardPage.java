/*
 * Passes the JAR package data and the starting selection unchanged to JarPackageWizardPage, and
 * adds no behaviour of its own.
 */
package org.eclipse.jdt.internal.ui.jarpackager;

import org.eclipse.jdt.ui.jarpackager.JarPackageData;
import org.eclipse.jface.viewers.IStructuredSelection;

public class CPJarPackageWizardPage extends JarPackageWizardPage {
	
	
	/**
	 * Constructor for CPJarPackageWizardPage
	 */
	public CPJarPackageWizardPage(JarPackageData jarPackage, IStructuredSelection selection) {
		super(jarPackage, selection);
	}

}

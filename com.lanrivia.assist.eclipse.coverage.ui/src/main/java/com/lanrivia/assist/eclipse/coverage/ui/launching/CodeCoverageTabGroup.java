/*
 * Supplies the tabs of the code coverage launch configuration dialog. They are the usual Java
 * application tabs, with the two EMMA tabs placed right after the classpath tab.
 */
package com.lanrivia.assist.eclipse.coverage.ui.launching;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaArgumentsTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaClasspathTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaJRETab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaMainTab;

/**
 * The tabs of the code coverage launch configuration: those of a Java application, with the EMMA
 * filter and report tabs.
 */
public class CodeCoverageTabGroup extends AbstractLaunchConfigurationTabGroup
{
	/**
	 * The framework calls this for each dialog. The mode is not read, so every mode gets the same
	 * nine tabs.
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		// The array order is the order the tabs appear in the dialog; setTabs hands the array to
		// the base class, which manages the tabs from then on.
		setTabs(new ILaunchConfigurationTab[] {
			new JavaMainTab(),
			new JavaArgumentsTab(),
			new JavaJRETab(),
			new JavaClasspathTab(),
			new EmmaFilterTab(),
			new EmmaReportTab(),
			new SourceLookupTab(),
			new EnvironmentTab(),
			new CommonTab()});
	}
}

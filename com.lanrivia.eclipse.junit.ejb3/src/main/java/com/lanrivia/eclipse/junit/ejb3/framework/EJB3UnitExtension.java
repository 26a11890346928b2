package com.lanrivia.eclipse.junit.ejb3.framework;

import com.lanrivia.assist.eclipse.junit.generation.framework.AbstractJavaTestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.InstallationStatus;
import com.lanrivia.assist.eclipse.junit.generation.framework.JUnit3TestFramework;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFramework;
import com.lanrivia.assist.eclipse.junit.generation.util.JavaProjectEditor;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.PluginUtilities;
import com.lanrivia.eclipse.util.URLUtilities;

import java.net.URL;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Provides the integration to Ejb3Unit . When installed this extension adds
 * the necessary jar files to the classpath of JUnit-Assist-enabled projects
 * 
 */
public class EJB3UnitExtension extends AbstractJavaTestFrameworkExtension {
	
	public static final String EXTENSION_ID = "ejb3unit";
	
	/**
	 * Used to look up this plug-in's install location, whose "ext" folder holds the jars copied by
	 * installIn.
	 */
	private static final String PLUGIN_ID = "com.lanrivia.eclipse.junit.ejb3";
	/**
	 * Presence of this type on the project's classpath is taken as proof that the Ejb3Unit jar is
	 * installed.
	 */
	private static final String EJB3UNIT_TYPE = "com.bm.testsuite.BaseSessionBeanFixture";
	private static final String LOG4J_TYPE = "org.apache.log4j.Logger";
	
	/**
	 * Returns the unique identifier for this extension.
	 * 
	 * @return the unique identifier for this extension
	 */
	public String getId() {
		return EXTENSION_ID;
	}
	
	/**
	 * Returns a human readable name for this extension.
	 * 
	 * @return a human readable name for this extension
	 */
	public String getName() {
		return "Ejb3Unit";
	}
	
	/**
	 * Returns the Java test framework (JUnit 3, JUnit 4, TestNG, etc.)
	 * that supports this extension.
	 * 
	 * @return the Java test framework (JUnit 3, JUnit 4, TestNG, etc.)
	 */
	public JavaTestFramework getRequiredFramework() {
		return JUnit3TestFramework.getInstance(); 
	}
	
	/**
	 * Configures the specified test generation preferences for use
	 * with this extension.
	 * 
	 * @param preferences the test generation preferences to configure
	 */
	public void configurePreferences(TestGenerationPreferences preferences) {
		preferences.setGenerateConstructor(true);
		preferences.setGenerateSetUpMethod(false);
		preferences.setGenerateTearDownMethod(false);
		preferences.setSupportCommandLineArguments(false);
		// Generated tests keep a constructor but no setUp/tearDown or main-style argument
		// handling, and hold at most one test method.
		preferences.setMaximumTestMethodCount(1);
	}

	/**
	 * Returns the current installation status of this extension in the specified
	 * project. 
	 * 
	 * @param project the Java project
	 * 
	 * @return the current installation status of this extension in the specified
	 * project
	 */
	public InstallationStatus getInstallationStatus(IJavaProject project) {
		// Both marker types found gives fully installed, exactly one gives partially installed,
		// neither gives can-be-installed. A JavaModelException becomes a status with code 1 that
		// carries the exception.
		try {
			IType targetType = project.findType(EJB3UNIT_TYPE);
			if (targetType != null && targetType.exists()) {
				targetType = project.findType(LOG4J_TYPE);
				if (targetType != null && targetType.exists())
					return InstallationStatus.FULLY_INSTALLED_STATUS;
				else 
					return InstallationStatus.PARTIALLY_INSTALLED_STATUS;
			} else {
				targetType = project.findType(LOG4J_TYPE);
				if (targetType != null && targetType.exists())
					return InstallationStatus.PARTIALLY_INSTALLED_STATUS;
			}
		} catch (JavaModelException jme) {
			return new InstallationStatus(
					InstallationStatus.ERROR, 
					jme);
		}
		
		return InstallationStatus.CAN_BE_INSTALLED_STATUS;
	}
	
	/**
	 * Installs this extension in the specified Java project.
	 * 
	 * @param project the Java project
	 * @param monitor a progress monitor
	 * 
	 * @return the installation status result
	 */
	public InstallationStatus installIn(
			IJavaProject project, 
			IProgressMonitor monitor) {

		// The 10 units are split 2 for opening the project, 1 for creating "lib" and 7 for the
		// project update. When "lib" already exists, its unit is never reported.
		monitor.beginTask(
				"Installing JUnit 3", //$NON-NLS-1$
				10);

		try {
			boolean hasEjb3 = false;
			boolean hasLog4J = false;
			// Check for a fast return
			try {
				project.open(new SubProgressMonitor(monitor, 2));

				IType targetType = project.findType(EJB3UNIT_TYPE);
				hasEjb3 = targetType != null && targetType.exists();
				targetType = project.findType(LOG4J_TYPE);
				hasLog4J = targetType != null && targetType.exists();
				// Nothing is copied when both types already resolve. Otherwise only the missing
				// jar is copied, so an existing jar is never overwritten.
				if (hasEjb3 && hasLog4J)
					return InstallationStatus.FULLY_INSTALLED_STATUS;

			} catch (JavaModelException jme) {
				return new InstallationStatus(
					InstallationStatus.ERROR, 
					jme);
			}

			
			// Install support
			JavaProjectEditor editor = new JavaProjectEditor(project);
			try {
				//	Get the plug-in location
				URL installUrl = PluginUtilities.getInstallUrl(PLUGIN_ID);
				// The install URL is converted to a file URL so its path can name the plug-in
				// directory on disk.
				IPath sourceDirPath = new Path(URLUtilities.toFileURL(installUrl).getPath()).makeAbsolute();
				sourceDirPath = sourceDirPath.append("ext");
	
				// Make sure the 'lib' folder exists
				IFolder destDir = project.getProject().getFolder("lib");
	
				if (!destDir.exists())
					destDir.create(
						true,
						true,
						new SubProgressMonitor(
								monitor,
								1));
				IPath destDirPath = destDir.getLocation();
				
				// The jar is copied into the project's "lib" folder and added to the build path
				// from there, not from the plug-in directory.
				if (!hasEjb3) {
					IPath sourcePath = sourceDirPath
						.append("ejb3unit-2.0.0-RC-1.jar");
			
					IPath destPath = destDirPath.append("ejb3unit-2.0.0-RC-1.jar");
				
					FileUtilities.copyFile(sourcePath.toFile(), destPath.toFile());
				
					// Add it to the build path of the specified project
					editor.addJarToClassPath(destPath);
				}
				
				if (!hasLog4J) {
					IPath sourcePath = sourceDirPath
						.append("log4j-1.2.13.jar");
			
					IPath destPath = destDirPath.append("log4j-1.2.13.jar");
				
					FileUtilities.copyFile(sourcePath.toFile(), destPath.toFile());
				
					// Add it to the build path of the specified project
					editor.addJarToClassPath(destPath);
				}
		
				IJavaProject javaProject = 
					editor.getOrCreateProject(
							new SubProgressMonitor(
									monitor,
									7));
	
				// The status is computed again on the updated project, so a jar that did not
				// resolve shows up as partial rather than success.
				return getInstallationStatus(javaProject);	
			} catch (Exception e) {
				// Any failure during copying or classpath editing is logged and returned as a code
				// 1 status instead of being thrown.
				Logger.log("Could not install Ejb3Unit in " + project.getElementName(), e);
				return new InstallationStatus(InstallationStatus.ERROR, e);
			}
		} finally {
			// Runs on every exit, including the early returns above.
			monitor.done();
		}
	}
}

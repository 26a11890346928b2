/*
 * Registers the JSF test framework extension under the id jsf on top of JUnit 3 and installs the
 * Shale test library into a Java project on demand. requiredTypes pairs each type to probe for
 * with the bundled jar that supplies it. getInstallationStatus reports fully installed when
 * AbstractJsfTestCase resolves. installIn copies each missing jar from the plugin's ext/ folder
 * into the project's lib folder, adds it to the classpath through JavaProjectEditor, then reruns
 * the status check on the edited project.
 */
package com.lanrivia.eclipse.junit.jsf.core;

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

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class JSFUnitTestExtension extends AbstractJavaTestFrameworkExtension
{
    /**
     * JSFTestGenerator uses this same id to look the extension up in JavaTestFrameworkManager.
     */
    public static final String EXTENSION_ID = "jsf"; //$NON-NLS-1$
    
    private static final String SHALE_TESTCASE_TYPE = "org.apache.shale.test.base.AbstractJsfTestCase"; //$NON-NLS-1$
    
    private static final String SHALE_TEST_JAR_NAME = "shale-test-1.0.5.jar"; //$NON-NLS-1$

    /**
     * Each row is {fully qualified type, jar file name}. installIn copies a row's jar only when
     * its type cannot be found in the project.
     */
    private static String[][] requiredTypes = new String[][]
        {
            { SHALE_TESTCASE_TYPE, SHALE_TEST_JAR_NAME }
        };

    public JavaTestFramework getRequiredFramework()
    {
        return JUnit3TestFramework.getInstance();
    }
    
    public String getId()
    {
        return EXTENSION_ID;
    }

    public String getName()
    {
        return "JavaServer Faces (JSF)"; //$NON-NLS-1$
    }

    public void configurePreferences(final TestGenerationPreferences preferences)
    {
    }

    /**
     * A type that resolves means fully installed, and anything else means it can be installed.
     * Only a JavaModelException from the lookup gives an ERROR status.
     */
    public InstallationStatus getInstallationStatus(IJavaProject jproject)
    {
        try
        {
            IType targetType = jproject.findType(SHALE_TESTCASE_TYPE);
            if (targetType != null && targetType.exists())
                return InstallationStatus.FULLY_INSTALLED_STATUS;
            return InstallationStatus.CAN_BE_INSTALLED_STATUS;
        }
        catch (JavaModelException e)
        {
            return new InstallationStatus(InstallationStatus.ERROR);
        }        
    }


    /**
     * Plans 2 + requiredTypes.length work units, which is 3 for the single Shale row. Any
     * exception is logged and returned as an ERROR status naming the project, and monitor.done
     * runs in finally on both paths.
     */
    public InstallationStatus installIn(IJavaProject jproject, IProgressMonitor monitor)
    {
        monitor.beginTask("Installing " + getName(), 2 + requiredTypes.length); //$NON-NLS-1$
        try
        {
            jproject.open(new SubProgressMonitor(monitor, 1));

            // Make sure the lib folder exists
            IFolder destDir = jproject.getProject().getFolder("lib"); //$NON-NLS-1$
            
            // create(true, true, ...) forces creation and makes the folder local. The getLocation
            // call that follows then gives the filesystem path the jars are copied into.
            if (!destDir.exists())
                destDir.create(true, true, new SubProgressMonitor(monitor, 1));
            IPath destDirPath = destDir.getLocation();
            
            JavaProjectEditor editor = new JavaProjectEditor(jproject);
            
            for (int i = 0; i < requiredTypes.length; i++)
            {
                // Skip installation if we can find the class already
                IType targetType = jproject.findType(requiredTypes[i][0]);
                if (targetType == null || !targetType.exists())
                {
                    // Copy the required jar into the target project
                    String jarName = requiredTypes[i][1];
                    IPath sourcePath = getExtJarPath(jarName);
                    IPath destPath = destDirPath.append(requiredTypes[i][1]);
                    
                    // The copy goes straight to disk under lib. The classpath entry added next
                    // points at this copied file, not at the plugin's bundled jar.
                    FileUtilities.copyFile(sourcePath.toFile(), destPath.toFile());
                        
                    // Add classpath reference
                    editor.addJarToClassPath(destPath);
                    
                    monitor.worked(1);                    
                }
            }
            // Status is recomputed from the project the editor returns. A jar that was copied but
            // does not supply the expected type therefore still reports CAN_BE_INSTALLED.
            return getInstallationStatus(editor.getOrCreateProject(
                    new SubProgressMonitor(monitor, 1)));
        }
        catch (Exception exception)
        {
            Logger.log("Could not install " + getName() + " in " + //$NON-NLS-1$ //$NON-NLS-2$
                    jproject.getElementName(), exception);
            return new InstallationStatus(InstallationStatus.ERROR,
                    "Could not install " + getName() + " in " + //$NON-NLS-1$ //$NON-NLS-2$
                    jproject.getElementName());
        }
        finally
        {
            monitor.done();
        }        
    }

    /**
     * Resolves ext/ plus jarName, for example ext/shale-test-1.0.5.jar, inside the JSF plugin and
     * turns it into an absolute local path, so it can be copied with plain file operations.
     */
    private IPath getExtJarPath(String jarName) throws IOException
    {
        URL url = PluginUtilities.getUrl(JSFUtils.JSF_PLUGIN_ID, 
                new StringBuffer("ext/").append(jarName).toString());
        URL fileURL = URLUtilities.toFileURL(url);
        return new Path(fileURL.getPath()).makeAbsolute();
    }
}

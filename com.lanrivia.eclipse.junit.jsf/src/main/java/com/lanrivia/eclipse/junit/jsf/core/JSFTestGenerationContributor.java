/*
 * Supplies the classpath entries needed to run generated JSF tests. The constructor registers an
 * id and a display name. getExecutionClasspathEntries asks getExtJarPath for the bundled
 * shale-testcase.jar and returns it as a single absolute OS path.
 */
package com.lanrivia.eclipse.junit.jsf.core;

import com.lanrivia.assist.eclipse.junit.generation.core.AbstractTestGenerationContributor;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.util.PluginUtilities;
import com.lanrivia.eclipse.util.URLUtilities;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class JSFTestGenerationContributor extends AbstractTestGenerationContributor
{           
    private static final String SHALE_TESTCASE_LIB = "shale-testcase.jar";  //$NON-NLS-1$

    public JSFTestGenerationContributor()
    {
        setId("JSFTestGenerationContributor");  //$NON-NLS-1$
        setName("JSF Test Generation Contributor");  //$NON-NLS-1$
    }
    
    public String[] getExecutionClasspathEntries(final TestGenerationPreferences preferences)
    {
        try
        {
            // A bundled jar that can't be resolved or isn't there produces an empty entry list, so
            // execution goes ahead without the jar instead of failing.
            IPath shaleTestcaseLib = getExtJarPath(SHALE_TESTCASE_LIB);
        
            return new String[] { shaleTestcaseLib.toOSString() };        
        }
        catch (Exception e)
        {
            // ignore
            return new String[0];
        }
    }        

    /**
     * Builds the bundle-relative path as ext/ plus the jar name, for example
     * ext/shale-testcase.jar, and looks it up in the JSF plugin. It converts that bundle URL to a
     * file URL so that it has a local path, then makes the path absolute.
     */
    private IPath getExtJarPath(String jarName) throws IOException
    {
        URL url = PluginUtilities.getUrl(JSFUtils.JSF_PLUGIN_ID, 
                new StringBuffer("ext/").append(jarName).toString());
        URL fileURL = URLUtilities.toFileURL(url);
        return new Path(fileURL.getPath()).makeAbsolute();
    }    
}

package com.lanrivia.assist.eclipse.ant.task;

import com.lanrivia.jlib.xml.XMLDocument;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Base class for all XML-based Ant tasks.
 */
public abstract class XMLAntTask extends AbstractBuildAntTask
{
    // attributes
    private File _file;

    /**
     * Returns the file associated with the file attribute of the Ant task.
     * 
     * @return The file, or <code>null</code> if unspecified.
     */
    public File getFile()
    {
        return _file;
    }

    /**
     * Sets the file associated with the current Ant task.
     * 
     * @param path The path to the XML file.
     */
    public void setFile(String path)
    {
        // convert to platform-specific separators
        _file = new File(path.replace('/', File.separatorChar));
    }

    /**
     * Opens the file specified for the current Ant task.
     * 
     * @return An <code>XMLDocument</code> representing the file.
     * 
     * @throws BuildException if the file cannot be opened.
     */
    protected XMLDocument readFile()
    {
        // ensure the file is set
        if (_file == null)
            throw new BuildException("file not specified");
        if (!_file.exists())
            throw new BuildException("file not found: " + _file.getPath());

        // read the file
        try {
            return XMLDocument.fromFile(_file);
        }
        catch (Exception ex) {
            throw new BuildException("failed to read XML file: " +_file.getPath(), ex);
        }
    }

    /**
     * Writes the given XML document to the file specified for the current Ant task.
     * 
     * @param document The document to write.
     * 
     * @throws BuildException if the file cannot be created or modified.
     */
    protected void writeFile(XMLDocument document)
    {
        // ensure the file is set
        if (_file == null)
            throw new BuildException("file not specified");

        // write the file
        try
        {
            document.saveToFile(_file);

            // make sure it's in sync with the workspace
            IWorkspaceRoot workspaceRoot = 
                ResourcesPlugin.getWorkspace().getRoot();
            IFile res = workspaceRoot.getFileForLocation(
                new Path(_file.getAbsolutePath()));
            if (res != null && res.exists())
                res.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
        }
        catch (Exception ex) {
            throw new BuildException("failed to write XML file: " +_file.getPath(), ex);
        }
    }
}

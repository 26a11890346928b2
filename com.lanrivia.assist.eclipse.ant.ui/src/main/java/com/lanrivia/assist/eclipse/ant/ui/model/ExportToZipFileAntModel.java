/*
 * Exports workspace resources to a zip file through a CPZipFileOp built from Ant task attributes.
 * The operation takes its source resource and destination name in its constructor, so setting
 * either one builds a new operation that carries over the option flags and the current export
 * list. executeExport appends the known resources to that list and runs the operation, and
 * getExecutionStatus reads the status the operation leaves.
 */
package com.lanrivia.assist.eclipse.ant.ui.model;

import com.lanrivia.assist.eclipse.ant.ui.util.AntTaskProgressMonitor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.wizards.datatransfer.CPZipFileOp;

public class ExportToZipFileAntModel extends ExportResourcesAntModel {
    ////////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    ////////////////////////////////////////////////////////////////////////////

    public static final String RESOURCE_TAG = "resource";
    public static final String DESTINATION_FILENAME_TAG = "destinationFilename";
    public static final String DESTINATION_FILENAME_DEFAULT = "";
    public static final String CREATE_LEADUP_STRUCTURE_TAG = "createLeadupStructure";
    public static final String GENERATE_MANIFEST_FILE_TAG = "generateManifestFile";
    public static final String OVERWRITE_FILE_TAG = "overwriteFile";
    public static final String USE_COMPRESSION_TAG = "useCompression";

    ////////////////////////////////////////////////////////////////////////////
    //
    // Attributes
    //
    ////////////////////////////////////////////////////////////////////////////

    //model
    private CPZipFileOp _model;

    ////////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    ////////////////////////////////////////////////////////////////////////////

    public ExportToZipFileAntModel() {
        // Starts with no resource, an empty export list and the name "<unknown>", which stays
        // until setDestinationFilename supplies a real name.
        _model = new CPZipFileOp(null, new ArrayList(), "<unknown>");
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Properties
    //
    ////////////////////////////////////////////////////////////////////////////

    public void setCreateLeadupStructure(boolean value) {
        // Like the other three flag setters, this writes to whichever operation is current, and
        // recreateModel copies the value forward when the operation is rebuilt.
        _model.setCreateLeadupStructure(value);
    }

    public void setGenerateManifestFile(boolean value) {
        _model.setGenerateManifestFile(value);
    }

    public void setOverwriteFile(boolean value) {
        _model.setOverwriteFile(value);
    }

    public void setUseCompression(boolean value) {
        _model.setUseCompression(value);
    }

    /**
     * The value is looked up as a path under the workspace root, for example "/proj/src". A path
     * that does not resolve fails the build at once.
     */
    public void setResource(String value) {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IResource res = root.findMember(value);
        if (res == null) {
            throw new BuildException(new StringBuffer(
                    "Unknown resource: ").append(value).toString());
        }
        // Keeps the destination already set, so resource and filename may arrive in either order.
        recreateModel(res, _model.getDestinationFilename());
    }

    public void setDestinationFilename(String value) {
        // Keeps the current resource and stores the decoded path in its string form as the new
        // destination.
        recreateModel(_model.getResource(), decodePath(value).toString());
    }

    /**
     * Builds a replacement operation with the current operation's export list. It copies the four
     * option flags so that values set before the rebuild are not lost.
     */
    private void recreateModel(IResource res, String filename) {
        CPZipFileOp newModel = new CPZipFileOp(
                res, _model.getResourcesToExport(), filename);
        newModel.setCreateLeadupStructure(_model.getCreateLeadupStructure());
        newModel.setGenerateManifestFile(_model.getGenerateManifestFile());
        newModel.setUseCompression(_model.getUseCompression());
        newModel.setOverwriteFile(_model.getOverwriteFile());
        _model = newModel;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    ////////////////////////////////////////////////////////////////////////////

    protected void logOperation() {
        logOperation(_model.getDestinationFilename());
        logAttribute(CREATE_LEADUP_STRUCTURE_TAG, _model.getCreateLeadupStructure());
        logAttribute(GENERATE_MANIFEST_FILE_TAG, _model.getGenerateManifestFile());
        logAttribute(OVERWRITE_FILE_TAG, _model.getOverwriteFile());
        logAttribute(USE_COMPRESSION_TAG, _model.getUseCompression());
        logKnownItems("Resources", _resources);
    }

    protected void executeExport()
            throws BuildException, InterruptedException,
            InvocationTargetException {
        if (_resources != null) {
            // Only the resources known to the inherited collection are added, appended to the list
            // carried through any rebuilds.
            _model.getResourcesToExport().addAll(_resources.getKnown());
        }
        // Runs on the calling thread with a monitor that reports to this task.
        _model.run(new AntTaskProgressMonitor(this));
    }

    protected IStatus getExecutionStatus() {
        return _model.getStatus();
    }
}

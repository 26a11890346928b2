/*
 * Exports resources to a file-system folder as an Ant task, keeping every option in a
 * CPFileSystemOp model that the setters update. executeExport adds the known resources to the
 * model's list and runs it with a progress monitor tied to this task. The base class then judges
 * the model's status. An existing target file is handled by a query that answers from the model's
 * overwrite setting and logs each file it skips.
 */
package com.lanrivia.assist.eclipse.ant.ui.model;

import com.lanrivia.assist.eclipse.ant.ui.util.AntTaskProgressMonitor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.wizards.datatransfer.CPFileSystemOp;

public class ExportToFileSystemAntModel extends ExportResourcesAntModel
{
	// = "createContainerDirectories";
	public static final String CREATE_CONTAINER_DIRECTORIES_TAG = "createContainerDirectories";
	
	// = "createLeadupStructure";
	public static final String CREATE_LEADUP_STRUCTURE_TAG = "createLeadupStructure";
	
	// = "overwriteFiles";
	public static final String OVERWRITE_FILES_TAG = "overwriteFiles";
	
	// = "destinationPath";
	public static final String DESTINATION_PATH_TAG = "destinationPath";
	public static final String DESTINATION_PATH_DEFAULT = "";
	/**
	 * Reads _model at call time, so it follows the model that setDestinationPath swaps in.
	 */
	private final IOverwriteQuery _overwriteQuery = new IOverwriteQuery()
	{
		public String queryOverwrite(String pathString)
		{
			if ( _model.getOverwriteFiles() )
				return IOverwriteQuery.YES;
			log("      skipping " + pathString + " because it already exists", Project.MSG_VERBOSE);
			return IOverwriteQuery.NO;
		}
	};
	private CPFileSystemOp _model = new CPFileSystemOp(new ArrayList(), "<unknown>", _overwriteQuery);
	
	public void setCreateContainerDirectories(boolean value)
	{
		_model.setCreateContainerDirectories(value);
	}
	
	public void setCreateLeadupStructure(boolean value)
	{
		_model.setCreateLeadupStructure(value);
	}
	
	public void setOverwriteFiles(boolean value)
	{
		_model.setOverwriteFiles(value);
	}
	
	/**
	 * Replaces the model with one for the new destination, keeping the current settings.
	 */
	public void setDestinationPath(String value)
	{
		// decodePath resolves a relative value against the workspace root, so "dist" becomes the
		// root location followed by /dist; the existing resource list object is handed to the new
		// model.
		CPFileSystemOp newModel = new CPFileSystemOp(_model.getResourcesToExport(), decodePath(value).toString(), _overwriteQuery);
		newModel.setCreateContainerDirectories(_model.getCreateContainerDirectories());
		newModel.setCreateLeadupStructure(_model.getCreateLeadupStructure());
		newModel.setOverwriteFiles(_model.getOverwriteFiles());
		newModel.setUnknownResources(_model.getUnknownResources());
		_model = newModel;
	}
	
	protected void logOperation()
	{
		logOperation(_model.getDestinationPath());
		logAttribute(CREATE_CONTAINER_DIRECTORIES_TAG, _model.getCreateContainerDirectories());
		logAttribute(CREATE_LEADUP_STRUCTURE_TAG, _model.getCreateLeadupStructure());
		logAttribute(OVERWRITE_FILES_TAG, _model.getOverwriteFiles());
		logKnownItems("Resources", _resources);
	}
	
	protected void executeExport() throws BuildException, InterruptedException, InvocationTargetException
	{
		// Known resources are appended to the model's own list, alongside any entries it already
		// holds.
		if (_resources != null)
			_model.getResourcesToExport().addAll(_resources.getKnown());
		_model.run(new AntTaskProgressMonitor(this));
	}
	
	protected IStatus getExecutionStatus()
	{
		return _model.getStatus();
	}
}

/*
 * Saves the Eclipse workspace as one Ant build step. The inherited execute first calls
 * logOperation to announce whether a full or snapshot save follows, then executeOperation passes
 * the fullsave flag to IWorkspace.save and turns a cancellation or CoreException into a
 * BuildException, which stops the build.
 */
package com.lanrivia.assist.eclipse.ant.task;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.OperationCanceledException;

/** Ant Task that is used to save the workspace.
 */

public class SaveWorkSpaceAntTask extends AbstractWorkspaceAntTask {
	/**
	 * Defaults to true, so a full save runs unless the build sets fullsave to false.
	 */
	boolean fullsave = true;

	protected void executeOperation() throws BuildException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		try {
			workspace.save(isFullsave(), null);
		} catch (OperationCanceledException e) {
			throw new BuildException("Workspace save was cancled.  No save could be preformed", e);
		} catch (CoreException e) {
			throw new BuildException("Error saving the workspace.  No save could be preformed", e);
		}
		super.executeOperation();
	}

	protected void logOperation() {
		logOperation("About to save the workspace.  This is a " + (isFullsave() ? "Full" : "Snapshot") + " save");
	}
	
	public boolean isFullsave() {
		return fullsave;
	}

	public void setFullsave(boolean fullsave) {
		this.fullsave = fullsave;
	}

}

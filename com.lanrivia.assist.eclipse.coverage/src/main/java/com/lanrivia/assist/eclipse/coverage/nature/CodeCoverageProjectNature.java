/*
 * Adds or removes one build command, the builder id
 * "com.lanrivia.assist.eclipse.coverage.instrumentationBuilder", in a project's build spec, as an
 * Eclipse project nature. Eclipse hands the nature its project through setProject before calling
 * configure or deconfigure, and both methods read that field. Each method edits a copy of the
 * project description and writes it back with setDescription. configure appends the command only
 * if it is absent. deconfigure removes the first entry with that id.
 */
package com.lanrivia.assist.eclipse.coverage.nature;

import com.lanrivia.eclipse.analysis.utilities.ResourceUtilities;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

public class CodeCoverageProjectNature implements IProjectNature
{

	//////////////////////////////////////////////////
	// Instance Data
	//////////////////////////////////////////////////

	private IProject project;

	//////////////////////////////////////////////////
	// Accessors
	//////////////////////////////////////////////////

	public IProject getProject()
	{
		return project;
	}
	public void setProject(IProject project)
	{
		this.project = project;
	}

	//////////////////////////////////////////////////
	// Implement IProjectNature Interface
	//////////////////////////////////////////////////

	public void configure() throws CoreException
	{
		// Modify the project description file
		ResourceUtilities.validateEdit((IFile) project.findMember(".project"));
		// getDescription returns a working copy, so the edited build spec takes effect only when
		// it is passed back to setDescription at the end.
		IProjectDescription description = project.getDescription();
		ICommand[] oldBuildSpec = description.getBuildSpec();
		int oldCommandCount = oldBuildSpec.length;

		for(int i = 0; i < oldCommandCount; i++)
		{
			// If the builder is already listed, return without writing, so repeated configure
			// calls never add a second entry; validateEdit has still run by this point.
			if (oldBuildSpec[i].getBuilderName().equals("com.lanrivia.assist.eclipse.coverage.instrumentationBuilder"))
			{
				return;
			}
		}
		ICommand newBuildCommand = description.newCommand();
		newBuildCommand.setBuilderName("com.lanrivia.assist.eclipse.coverage.instrumentationBuilder");
		// The new command goes last, so it follows every builder already listed; for example, a
		// spec of 2 commands becomes 3, with the new command at index 2.
		ICommand[] newBuildSpec = new ICommand[oldCommandCount + 1];
		System.arraycopy(oldBuildSpec, 0, newBuildSpec, 0, oldCommandCount);
		newBuildSpec[oldCommandCount] = newBuildCommand;
		description.setBuildSpec(newBuildSpec);
		// A null progress monitor is passed, so no progress is reported.
		project.setDescription(description, null);
	}

	public void deconfigure() throws CoreException
	{
		// Modify the project description file
		IProjectDescription description = project.getDescription();
		ICommand[] oldBuildSpec = description.getBuildSpec();
		int oldCommandCount = oldBuildSpec.length;

		for(int i = 0; i < oldCommandCount; i++)
		{
			if (oldBuildSpec[i].getBuilderName().equals("com.lanrivia.assist.eclipse.coverage.instrumentationBuilder"))
			{
				// validateEdit runs only when a matching entry is found, so a project without the
				// builder is left untouched.
				ResourceUtilities.validateEdit((IFile) project.findMember(".project"));
				ICommand[] newBuildSpec = new ICommand[oldCommandCount - 1];
				// Two copies close the gap around index i; for example, with 4 commands and a
				// match at i=1, index 0 is copied, then indices 2..3 move to 1..2.
				System.arraycopy(oldBuildSpec, 0, newBuildSpec, 0, i);
				System.arraycopy(oldBuildSpec, i + 1, newBuildSpec, i, oldCommandCount - i - 1);
				description.setBuildSpec(newBuildSpec);
				project.setDescription(description, null);
				// Only the first match is removed before returning.
				return;
			}
		}
	}
}

package com.lanrivia.assist.eclipse.analysis.ant.task;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.core.ant.util.AntTaskUtils;
import com.lanrivia.eclipse.analysis.utilities.ResourceUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * This class serves as a base class for all code audit ANT tasks. 
 */
public abstract class AbstractAdvisorAntTask extends Task
{
	/////////////////////////////////////////////////////////////////////////////
	// Attributes
	/////////////////////////////////////////////////////////////////////////////

	/** 
	 * the set of filesets specified in the task
	 */
	protected final Collection _filesets = new ArrayList(4);

	/**
	 * the result file specified in the task
	 */
	protected File _resultFile;

	/** 
	 * the classpath specified in the task
	 */
	protected Path _classpath;

	/**
	 * the temporary project to which linked resources will be added
	 */
	private IProject _tempProject;

	/**
	 * The name is followed by a numeric suffix starting at 1.
	 */
	public static final String TEMP_PROJECT_NAME_PREFIX = "TempCodeProProject";

	/**
	 * The temporary project should be deleted unless specifically told not to
	 * make it easier to debug problems with the temporary project by
	 * leaving it around to examine.
	 */
	private boolean _deleteTempProject = true;

	// Optional waiting after the temporary project has been created
	private boolean _waitForJobsAfterProjCreation = false;
	/**
	 * Value is in seconds. Zero or a negative value means no pause.
	 */
	private int _delayAfterProjCreation = 0;

	/////////////////////////////////////////////////////////////////////////////
	// Initialization
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Default ctor.
	 */
	public AbstractAdvisorAntTask()
	{
		super();
	}

	/////////////////////////////////////////////////////////////////////////////
	// DataType Methods
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Add the fileset to the list to be searched.
	 */
	public void addFileset(FileSet fileset)
	{
		_filesets.add(fileset);
	}

	/**
	 * Return the list of file sets
	 * @return the list of file sets
	 */
	public Collection getFilesets()
	{
		return _filesets;
	}

	/**
	 * Return the list of files specified in this task.
	 *  
	 * @return the list of files specified in this task
	 */
	public IFile[] getFiles()
	{
		// The HashSet drops resources matched by more than one fileset. Sorting by path makes the
		// order independent of hash order.
		Collection filesList = new HashSet(1000);
		AntTaskUtils.addResourcesTo(getProject(), getFilesets(), filesList);
		IFile[] files = (IFile[])filesList.toArray(new IFile[filesList.size()]);
		AntTaskUtils.sortByPath(files);
		return files;
	}

	/**
	 * Return the list of root resources specified in this task.
	 *  
	 * @return the list of root resources specified in this task
	 */
	public IResource[] getRootResources()
	{
		Set resourceList = new HashSet(1000);
		AntTaskUtils.addResourcesTo(getProject(), getFilesets(), resourceList);

		// Add only root resources to the analysis
		resourceList = ResourceUtilities.getRootResources(resourceList);

		// Create the array of filtered resources and return it
		IResource[] resources = (IResource[])resourceList.toArray(new IResource[resourceList.size()]);
		AntTaskUtils.sortByPath(resources);
		return resources;
	}

	/**
	 * Get the java elements for the files specified in this task.
	 *  
	 * @return the java elements for the files specified in this task
	 */
	public IJavaElement[] getJavaElements()
	{
		ArrayList javaElements = new ArrayList(40);
		IFile[] files = getFiles();
		for (int i = 0; i < files.length; i++)
		{
			// JavaCore.create returns null for files that are not Java elements. These are
			// skipped, so the result can be shorter than getFiles().
			IJavaElement eachElement = JavaCore.create(files[i]);
			if (eachElement != null)
			{
				javaElements.add(eachElement);
			}
		}
		return (IJavaElement[])javaElements.toArray(new IJavaElement[javaElements.size()]);
	}

	/////////////////////////////////////////////////////////////////////////////
	// Ant Property Accessor Methods
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Sets the result file.
	 * 
	 * @param resultFile the file
	 */
	public void setResultFile(File resultFile)
	{
		_resultFile = resultFile;
	}

	/**
	 * Sets the classpath, or appends to an existing one.
	 * 
	 * @param classpath
	 *            the classpath
	 */
	public void setClasspath(Path classpath)
	{
		// Repeated classpath settings accumulate into one path instead of replacing it.
		if (_classpath == null)
		{
			_classpath = classpath;
		}
		else
		{
			_classpath.append(classpath);
		}
	}

	/**
	 * Creates a classpath.
	 * 
	 * @return created classpath
	 */
	public Path createClasspath()
	{
		if (_classpath == null)
		{
			_classpath = new Path(getProject());
		}
		// Each nested classpath element becomes a child path of the single _classpath.
		return _classpath.createPath();
	}

	/**
	 * Set whether or not the temporary project should be deleted after the task ends
	 * 
	 * @param value
	 */
	public void setDeleteTempProject(boolean value)
	{
		_deleteTempProject = value;
	}

	/**
	 * Performs the analysis.
	 * 
	 * @throws BuildException any unexpected error
	 */
	public void execute()
	{
		// A BuildException passes through unchanged, and any other Throwable, including Errors, is
		// wrapped. Deletion runs in the finally block whether or not executeOperation throws. It
		// is not reached when validation or logging fails, and at that point no temporary project
		// exists.
		try
		{
			validateAnalysisPlugin();
			logOperation();
			try
			{
				buildTempProject();
				executeOperation();
			}
			finally
			{
				deleteTempProject();
			}
		}
		catch (BuildException e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			//catch-all for any remaining problems
			throw new BuildException("Failed during code audit", e);
		}
	}

	/**
	 * Log information about this operation.
	 */
	protected void logOperation()
	{
		// Log the task
		String taskName = this.getTaskName();
		log(taskName, Project.MSG_VERBOSE);
		// Log the result file
		if (_resultFile != null)
		{
			log("	result file = " + _resultFile.getPath(), Project.MSG_VERBOSE);
		}
		// Log the classpath
		if (_classpath != null)
		{
			log("	classpath", Project.MSG_VERBOSE);
			String[] classPathElements = _classpath.list();
			for (int i = 0; i < classPathElements.length; i++)
			{
				log("		" + classPathElements[i], Project.MSG_VERBOSE);
			}
		}
	}

	/**
	 * If the user specified a classpath, this method will create (if not already created)
	 * a special temporary project and add all of the source projects to the temporary project.
	 */
	protected void buildTempProject()
	{
		// With no classpath attribute or nested classpath, no temporary project is made,
		// _tempProject stays null and deleteTempProject does nothing.
		if (_classpath == null)
		{
			return;
		}

		// Order matters. The Java nature must be in place before the classpath is set on the
		// project as a Java project, and problem markers are read last so they reflect the
		// configured classpath.
		createTempProject();
		setTempProjectJavaNature();
		setTempProjectClasspath();
		logTempProjectProblems();
	}

	/**
	 * Create the temporary project that will be used to store the user specified classpath.
	 * The project is stored in {@link #_tempProject}.
	 */
	protected void createTempProject()
	{
		// No need to check for nature because this is a new project 

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IPath rootLocation = root.getLocation();
		// Probes TempCodeProProject1, TempCodeProProject2 and so on, and takes the first suffix
		// for which neither a directory under the workspace root location nor a workspace project
		// of that name exists. The loop has no upper bound: it ends only by returning after
		// creation, or through the BuildException thrown when creation fails.
		for (int i = 1; true; i += 1)
		{
			IPath tempProjectLocation = rootLocation.append(TEMP_PROJECT_NAME_PREFIX + i);
			// The file system is checked as well as the workspace, because a directory left behind
			// by an earlier run would collide with the new project's default location.
			if (tempProjectLocation.toFile().exists())
			{
				continue;
			}
			// getProject only returns a handle and creates nothing, so exists() is needed to skip
			// names the workspace already knows.
			_tempProject = root.getProject(tempProjectLocation.lastSegment());
			if (_tempProject.exists())
			{
				continue;
			}

			log("	creating temporary project " + _tempProject.getName(), Project.MSG_VERBOSE);
			IProgressMonitor monitor = getLoggingProgressMonitor("		", Project.MSG_VERBOSE, Project.MSG_VERBOSE);
			try
			{
				// The project is opened right after creation, because its description and
				// classpath are changed next.
				_tempProject.create(monitor);
				_tempProject.open(monitor);
			}
			catch (CoreException e)
			{
				logAndThrowBuildException("Failed to create and open temporary project [" + _tempProject.getName() + "]", e);
			}

			// Optionally wait until no job is running any more
			if (_waitForJobsAfterProjCreation)
			{
				log("		waiting for jobs to complete", Project.MSG_VERBOSE);
				while (true)
				{
					Job currentJob = Job.getJobManager().currentJob();
					if (currentJob == null)
					{
						log("		jobs complete", Project.MSG_VERBOSE);
						break;
					}
					else
					{
						log("		waiting for " + currentJob.getName(), Project.MSG_VERBOSE);
					}
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						// OK to ignore
					}
				}
			}

			// Optionally pause for the configured number of seconds
			if (_delayAfterProjCreation > 0)
			{
				log("		waiting " + _delayAfterProjCreation + " seconds", Project.MSG_VERBOSE);
				try
				{
					// Seconds are converted to milliseconds, e.g. 5 gives a 5000 ms sleep. An
					// interruption ends the pause early without an error.
					Thread.sleep(_delayAfterProjCreation * 1000);
				}
				catch (InterruptedException e)
				{
					// OK to ignore
				}
			}

			return;
		}
	}

	/**
	 * Set the java nature of the temporary project.
	 */
	protected void setTempProjectJavaNature()
	{
		IProgressMonitor monitor = getLoggingProgressMonitor("		", Project.MSG_VERBOSE, Project.MSG_VERBOSE);
		try
		{
			IProjectDescription description = _tempProject.getDescription();
			String[] oldNatures = description.getNatureIds();
			// The Java nature is appended after any existing natures rather than replacing them.
			// If oldNatures is empty, the result holds only the Java nature.
			String[] newNatures = new String[oldNatures.length + 1];
			System.arraycopy(oldNatures, 0, newNatures, 0, oldNatures.length);
			newNatures[oldNatures.length] = JavaCore.NATURE_ID;
			description.setNatureIds(newNatures);
			_tempProject.setDescription(description, monitor);
		}
		catch (CoreException e)
		{
			logAndThrowBuildException("Failed to add java nature to temporary project", e);
		}
	}

	/**
	 * If the user specified a classpath, this method will set the classpath of the temporary
	 * project and add all of the source projects to the temporary project.
	 * Assumes the temporary project has been created and has the java nature
	 * Assumes the user has linked resources enabled in their preferences.
	 */
	protected void setTempProjectClasspath()
	{
		// Find the workspace root to use to verify the container
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();

		IJavaProject javaProject = JavaCore.create(_tempProject);

		log("	set temporary project classpath and output location", Project.MSG_VERBOSE);
		IProgressMonitor monitor = getLoggingProgressMonitor("			", Project.MSG_VERBOSE, Project.MSG_VERBOSE);
		ArrayList classpathContainersList = new ArrayList(10);

		// Add the user specified classpath elements to the temporary project
		String[] pathStrings = _classpath.list();
		for (int i = 0; i < pathStrings.length; i++)
		{
			File file = new File(pathStrings[i]);
			IPath jarLocation = new org.eclipse.core.runtime.Path(file.getAbsolutePath());
			log("		" + jarLocation.toString(), Project.MSG_VERBOSE);

			// Attach no source jars or source folders to this jar.  The actual source will be added explicitly
			// by adding a folder in the temp project to the classpath
			IClasspathEntry javaClasspath = JavaCore.newLibraryEntry(jarLocation, null, null, false);
			classpathContainersList.add(javaClasspath);
		}

		// Add all of the directories as folders using the link feature
		Set locations = new HashSet(10);
		Iterator iter = _filesets.iterator();
		// The index starts at 1 and advances for every fileset, including skipped ones, so folder
		// names follow fileset order. For example, the third fileset links as src3 even when the
		// second was skipped. The index and the iterator move in lockstep, so _filesets must not
		// change during the loop.
		for (int i = 1; i <= _filesets.size(); i++)
		{
			FileSet fileset = (FileSet)iter.next();
			File dir = fileset.getDir(getProject());
			IPath linkTargetLocation = new org.eclipse.core.runtime.Path(dir.getAbsolutePath());
			// Set.add returns false for a directory already seen, so two filesets with the same
			// base directory yield one link and one source entry.
			if (!locations.add(linkTargetLocation))
			{
				// If the location was previously added then skip it
				log("		" + linkTargetLocation.toString() + " already added", Project.MSG_VERBOSE);
				continue;
			}

			// Check whether the location corresponds to a workspace container
			IContainer[] containers = null;
			containers = root.findContainersForLocation(linkTargetLocation);

			// Do not add containers in the workspace because the user potentially has different compiler
			// settings, classpath, etc. the user can add these by adding the container to the classpath
			if (containers != null && containers.length > 0)
			{
				// TODO log warning?
				log("		 no containers found for " + linkTargetLocation.toString(), Project.MSG_VERBOSE);
				continue;
			}

			// Create the folder handle for the link
			IFolder linkSource = _tempProject.getFolder("src" + i);

			// Link the folder to the location
			log("		" + linkSource.getName() + " -> " + linkTargetLocation.toString(), Project.MSG_VERBOSE);
			try
			{
				// Creating the link fails when linked resources are disabled for the workspace,
				// which is what the message below points to.
				linkSource.createLink(linkTargetLocation, IResource.NONE, monitor);
			}
			catch (CoreException e)
			{
				logAndThrowBuildException(
					"Failed to link source "
						+ linkSource.getName()
						+ " to "
						+ linkTargetLocation
						+ "\r\n"
						+ "  May need to turn on linking (Window > Preferences / Workbench > Linked Resources)\r\n"
						+ "  for this workspace "
						+ root.getLocation(),
					e);
			}

			// Add the source folder to the temporary project's classpath
			IClasspathEntry source = JavaCore.newSourceEntry(linkSource.getFullPath());
			classpathContainersList.add(source);
		}

		// Set the javaClasspath and output (bin)
		monitor = getLoggingProgressMonitor("		", Project.MSG_VERBOSE, Project.MSG_VERBOSE);

		// Create a bin output folder
		IFolder outputLocation = _tempProject.getFolder("bin");
		try
		{
			// A failure to create bin is only logged, and the classpath is still set with bin as
			// the output folder.
			if (!outputLocation.exists())
			{
				try
				{
					outputLocation.create(false, true, monitor);
				}
				catch (Exception e)
				{
					// Just ignore since this could occur if the user has a task that adds "bin"
					log("		 bin folder already created: " + outputLocation.getName(), Project.MSG_VERBOSE);
				}
			}

			// Set the project classpath to the user specified classpath and the linked source folders
			IClasspathEntry[] javaClasspath =
				(IClasspathEntry[])classpathContainersList.toArray(new IClasspathEntry[classpathContainersList.size()]);
			// The raw classpath is the library entries in classpath order followed by the source
			// entries in fileset order, with bin as the output location. This replaces the
			// project's whole raw classpath.
			javaProject.setRawClasspath(javaClasspath, outputLocation.getFullPath(), monitor);
		}
		catch (CoreException e)
		{
			logAndThrowBuildException("Failed to set classpath of temporary project", e);
		}
	}

	/**
	 * If there are problems with the temporary project, then log them
	 */
	protected void logTempProjectProblems()
	{
		IMarker[] markers = null;
		try
		{
			markers = _tempProject.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		}
		catch (CoreException e)
		{
			logAndThrowBuildException("Failed to get temporary project markers", e);
		}
		// markers is non-null here, because a CoreException above always ends in a thrown
		// BuildException. Problem markers are collected from the whole project tree.
		for (int i = 0; i < markers.length; i++)
		{
			IMarker marker = markers[i];
			logProblem(marker);
		}
	}

	/**
	 * Log the specified problem
	 */
	protected void logProblem(IMarker marker)
	{
		StringBuffer buf = new StringBuffer(100);
		int msgLevel = Project.MSG_VERBOSE;
		// A missing severity yields -1, which matches no case: the text gets no prefix and stays
		// at verbose level. Only errors are raised to warning level.
		switch (marker.getAttribute(IMarker.SEVERITY, -1))
		{
			case IMarker.SEVERITY_INFO :
			{
				buf.append("INFO: ");
				break;
			}
			case IMarker.SEVERITY_WARNING :
			{
				buf.append("WARNING: ");
				break;
			}
			case IMarker.SEVERITY_ERROR :
			{
				buf.append("ERROR: ");
				msgLevel = Project.MSG_WARN;
				break;
			}
		}

		// Add the message
		String msg = marker.getAttribute(IMarker.MESSAGE, null);
		if (msg != null)
		{
			buf.append(msg);
			buf.append(' ');
		}

		// Add the location
		IResource res = marker.getResource();
		if (res != null)
		{
			buf.append(res.getLocation().toString());
			buf.append(' ');
		}
		String location = marker.getAttribute(IMarker.LOCATION, null);
		if (location != null)
		{
			buf.append(location);
			buf.append(' ');
		}

		// The buffer is empty only when severity, message, resource and location are all absent,
		// and then nothing is logged.
		if (buf.length() > 0)
		{
			log(buf.toString(), msgLevel);
		}
	}

	/**
	 * Delete the temporary project.
	 */
	protected void deleteTempProject()
	{
		// The project is kept when none was created, or when setDeleteTempProject(false) was
		// called to leave it for inspection.
		if (_tempProject != null && _deleteTempProject)
		{
			log("	deleting temporary project", Project.MSG_VERBOSE);
			IProgressMonitor monitor = getLoggingProgressMonitor("		", Project.MSG_VERBOSE, Project.MSG_VERBOSE);
			try
			{
				_tempProject.close(monitor);
				// Both flags are true, so the project's content is removed along with the project.
				_tempProject.delete(true, true, monitor);
			}
			catch (CoreException e)
			{
				logAndThrowBuildException("Failed to delete temporary project", e);
			}
		}
	}

	/**
	 * Perform the operation unique to this task. The {@link #execute()} method performs setup and cleanup
	 * do to all of the code\pro tasks; this method performs the unique work for this task.
	 */
	protected abstract void executeOperation();

	/**
	 * Helper method to handle logging the specified message and exception, then throwing
	 * a new BuildException.
	 * 
	 * @param message the message
	 * @param e the exception
	 * @throws BuildException
	 */
	protected void logAndThrowBuildException(String message, Exception e)
	{
		// TODO catching and throwing a new exception is probably a bad strategy.
		// The temp project should be deleted in all cases.  Additionally, other temp
		// projects might have been previously created, then another temp project creation
		// failed and they may not all be deleted properly as well.  So the preferred
		// solution is to catch all exceptions, delete the temp project, then rethrow
		// the exception.
		Logger.log(message, e);
		// This method always throws, so callers treat the call as not returning.
		throw new BuildException(message, e);
	}

	/**
	 * Validate that the analysis plugin is valid for this instance of this ant task
	 */
	protected void validateAnalysisPlugin()
	{
		String replacementAntTaskName = getReplacementAntTaskName();
		if (replacementAntTaskName != null)
		{
			log("*************************************************************", Project.MSG_WARN);
			log(" WARNING! This ANT task is deprecated", Project.MSG_WARN);
			log(" and will be removed sometime after December 31, 2008.", Project.MSG_WARN);
			log(" Please use the " + replacementAntTaskName + " ANT task instead.", Project.MSG_WARN);
			log("*************************************************************", Project.MSG_WARN);
		}
	}

	/**
	 * Return the ANT task name that should be used instead of this task
	 * 
	 * @return the name or <code>null</code> if none
	 */
	protected String getReplacementAntTaskName()
	{
		return null;
	}

	/**
	 * Return a progress monitor that logs task names at info level and sub tasks
	 * at verbose level to the task log
	 */
	protected IProgressMonitor getLoggingProgressMonitor()
	{
		return getLoggingProgressMonitor("	", Project.MSG_INFO, Project.MSG_VERBOSE);
	}

	/**
	 * Returns a progress monitor that logs the progress information to the screen
	 * 
	 * @param indent the start of line indentation for the log information
	 * @param taskMsgLevel the message level of setTaskName
	 * @param subTaskMsgLevel the message level of beginTask and subTask
	 */
	protected IProgressMonitor getLoggingProgressMonitor(
		final String indent,
		final int taskMsgLevel,
		final int subTaskMsgLevel)
	{
		return new IProgressMonitor()
		{
			public void beginTask(String name, int totalWork)
			{
				if (name != null && name.trim().length() > 0)
				{
					// Blank or null names are skipped, here and in setTaskName and subTask.
					log(indent + name, subTaskMsgLevel);
				}

			}
			public void done()
			{
				// uninteresting
			}
			public void internalWorked(double work)
			{
				// uninteresting
			}
			public boolean isCanceled()
			{
				// Cancellation is never reported, so operations given this monitor run to
				// completion.
				return false;
			}
			public void setCanceled(boolean value)
			{
				// uninteresting
			}
			public void setTaskName(String name)
			{
				if (name != null && name.trim().length() > 0)
				{
					log(indent + name, taskMsgLevel);
				}
			}
			public void subTask(String name)
			{
				if (name != null && name.trim().length() > 0)
				{
					log(indent + name, subTaskMsgLevel);
				}
			}
			public void worked(int work)
			{
				// uninteresting
			}
		};
	}

	/** 
	 * Log the specified java elements at the specified level
	 */
	protected void logElements(IJavaElement[] javaElements, int msgLevel)
	{
		log("	analyzing " + javaElements.length + " java elements", msgLevel);
		for (int i = 0; i < javaElements.length; i++)
		{
			// At most five entries are listed (indexes 0 to 4), followed by one "... etc ..."
			// line. For example, 8 elements log 5 names plus that line.
			if (i > 4)
			{
				log("		... etc ...", msgLevel);
				break;
			}
			IJavaElement element = javaElements[i];
			String resourceDisplayName;
			try
			{
				IResource res = element.getUnderlyingResource();
				resourceDisplayName = (res != null) ? res.toString() : "<null>";
			}
			catch (JavaModelException e)
			{ 
				resourceDisplayName = e.toString();
			}
			log("		" + resourceDisplayName, msgLevel);
		}
	}

	/** 
	 * Log the specified files at the specified level
	 */
	protected void logFiles(IFile[] list, int msgLevel)
	{
		log("	analyzing " + list.length + " files", msgLevel);
		for (int i = 0; i < list.length; i++)
		{
			if (i > 4)
			{
				log("		... etc ...", msgLevel);
				break;
			}
			IFile file = list[i];
			log("		" + file, msgLevel);
		}
	}

	/** 
	 * Log the specified resources at the specified level
	 */
	protected void logResources(IResource[] list, int msgLevel)
	{
		log("	analyzing " + list.length + " resources", msgLevel);
		for (int i = 0; i < list.length; i++)
		{
			if (i > 4)
			{
				log("		... etc ...", msgLevel);
				break;
			}
			IResource file = list[i];
			log("		" + file, msgLevel);
		}
	}

	/**
	 * Log the specified projects at the specified level
	 */
	protected void logProjects(IProject[] projects, int msgLevel)
	{
		log("	Invalid projects found:", msgLevel);
		for (int i = 0; i < projects.length; i++)
		{
			log("		" + projects[i], msgLevel);
		}
	}

	/**
	 * Log the specified analysis detail at the specified level
	 */
	protected void logAnalyses(AnalysisSpecification[] analyses, int msgLevel)
	{
		log("	" + analyses.length + " analyses", msgLevel);

		for (int i = 0; i < analyses.length; i++)
		{
			if (i > 4)
			{
				log("		... etc ...", msgLevel);
				break;
			}
			AnalysisSpecification analysis = analyses[i];
			String name = analysis.getName();
			log("		" + (name == null ? "<unnamed analysis>" : name), msgLevel);
			log("			set = " + analysis.getAnalysisItemSet().getName(), msgLevel);
			log("			filter = " + analysis.getAnalysisResourceFilter(), msgLevel);

			// Log the resources
			Iterator resources = analysis.getAnalysisResourceList().getResources().iterator();
			if (resources.hasNext())
			{
				log("			resources:", msgLevel);
				while (resources.hasNext())
				{
					log("			" + resources.next(), msgLevel);
				}
			}
		}
	}

	/**
	 * Set the number of seconds to pause after the temporary project has been created.
	 */
	public void setDelayAfterProjCreation(int seconds)
	{
		_delayAfterProjCreation = seconds;
	}

	/**
	 * Set whether to wait for running jobs to complete after the temporary project has been created.
	 */
	public void setWaitForJobsAfterProjCreation(boolean value)
	{
		_waitForJobsAfterProjCreation = value;
	}

	/**
	 * Validate the specified resource
	 * @param resources
	 * @return the list valid resources
	 */
	protected ValidationResult validateResources(IResource[] resources)
	{
		HashSet projectSet = new HashSet();
		int resourceCount = resources.length;
		IProject[] containingProjects = new IProject[resourceCount];
		for (int i = 0; i < resourceCount; i++)
		{
			IProject project = resources[i].getProject();
			containingProjects[i] = project;
			// getProject returns null for the workspace root. Such resources are dropped when some
			// project is invalid, but kept when none is, because the whole input array is then
			// returned.
			if (project != null)
			{
				projectSet.add(project);
			}
		}

		// Determine which projects in the project set are invalid.  An invalid project
		// has a missing classpath container, etc. and cannot be analyzed up front
		HashSet invalidProjectSet = new HashSet(projectSet.size());
		for (Iterator iter = projectSet.iterator(); iter.hasNext();)
		{
			IProject project = (IProject)iter.next();
			try
			{
				// Determine if the project has a java nature
				if (project.hasNature(JavaCore.NATURE_ID))
				{
					// Try to find the "Object" type without any problems.  If the container cannot be found,
					// then no java elements will be returned.
					IJavaProject javaProject = JavaCore.create(project);
					// A Java project whose classpath cannot resolve java.lang.Object is treated as
					// invalid. Projects without the Java nature never are. A CoreException is
					// logged, and the project then counts as valid.
					IType objectType = javaProject.findType("java.lang.Object");
					if (objectType == null)
					{
						invalidProjectSet.add(project);
					}
				}
			}
			catch (CoreException exception)
			{
				Logger.log("Could not test project for nature: " + project.getName(), exception);
			}
		}

		// If there are no invalid resources, then do not bother looping over the valid ones
		if (invalidProjectSet.isEmpty())
		{
			// This returns the caller's array itself, together with an empty array of invalid
			// projects.
			return new ValidationResult(resources);
		}

		// Compute the valid resources
		ArrayList validResourcesList = new ArrayList(resourceCount);
		for (int i = 0; i < resourceCount; i++)
		{
			if (containingProjects[i] != null)
			{
				// The container project was valid, so add the file to the list
				if (!invalidProjectSet.contains(containingProjects[i]))
				{
					validResourcesList.add(resources[i]);
				}
			}
		}
		return new ValidationResult(
			(IResource[])validResourcesList.toArray(new IResource[validResourcesList.size()]),
			(IProject[])invalidProjectSet.toArray(new IProject[invalidProjectSet.size()]));
	}

	/**
	 * Instances of this class represent the result of resource validation
	 */
	public static class ValidationResult
	{
		/** the list of valid resources */
		private IResource[] validResources;

		/** the list of invalid projects */
		private IProject[] invalidProjects;

		/** the empty list of projects */
		private static final IProject[] EMPTY_PROJECTS = {};

		/** 
		 * Construct a new instance
		 * @param validResources
		 */
		public ValidationResult(IResource[] validResources)
		{
			this(validResources, EMPTY_PROJECTS);
		}

		/** 
		 * Construct a new instance
		 * @param validResources
		 * @param invalidProjects
		 */
		public ValidationResult(IResource[] validResources, IProject[] invalidProjects)
		{
			this.validResources = validResources;
			this.invalidProjects = invalidProjects;
		}

		/**
		 * @return whether or not this result has valid resources
		 */
		public boolean hasValidResources()
		{
			if (validResources.length > 0)
			{
				return true;
			}
			return false;
		}

		/**
		 * @return Returns the validResources.
		 */
		public IResource[] getValidResources()
		{
			return validResources;
		}

		/**
		 * @return whether or not this result has invalid projects
		 */
		public boolean hasInvalidProjects()
		{
			if (invalidProjects.length > 0)
			{
				return true;
			}
			return false;
		}

		/**
		 * @return Returns the invalidProjects.
		 */
		public IProject[] getInvalidProjects()
		{
			return invalidProjects;
		}
	}

}

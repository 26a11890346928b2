package com.lanrivia.assist.eclipse.ant.task;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.EnumeratedAttribute;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;

/** Ant Task for importing an already created project configuration into the workspace that represents a existing 
 * eclipse project.  Useful when the project must be imported from a known location
 */

public class ImportExistingProjectAntTask extends AbstractWorkspaceAntTask {
/** error throws a BuildException<br>
 * It is the default behavior if a similar project name is already loaded into the workspace */	
public static final int ONERROR_ERROR = 1;
/** warn and continue execution<br>
 * Useful when you want to attempt to load all projects under root in a stumblebums fashion */
public static final int ONERROR_WARN = 2;
/** ignore the error<br>
 * Useful when attempting to load all project located under root in a definite fashion */
public static final int ONERROR_IGNORE = 3;
/** overwrite the project already loaded into the workspace; errors are handled like {@link #ONERROR_IGNORE} */
public static final int ONERROR_OVERWRITE = 4;	

/** The root of the directory where the project resources are located */
private String root= null;
/** The location of the .project file directly under root */
private String projectFile = null;

/** The log level. Default is INFO */
private int loglevel = Project.MSG_INFO;

/** flag indicating to log information about current projects */
private boolean displaying = false;

/** Flag passed to the scanner to determine whether symbolic links are followed while scanning <code>root</code> */
private boolean followsymlinks = false;
/** Flag to determine if the scanner uses case sensitive searches.  Default is false */
private boolean casesensitive = false;

/** Controls how to handle errors that arise when trying to open a project description file.<br>
 * <ul>
 *  <li><code>ONERROR_ERROR</code> has ant report an error and terminate the build </li>
 *  <li><code>ONERROR_WARN</code> has ant log a warning and continue</li>
 *  <li><code>ONERROR_IGNORE</code> errors should be ignored and the ant task complete successfully</li>
 *  <li><code>ONERROR_OVERWRITE</code> errors are ignored as with <code>ONERROR_IGNORE</code></li>
 * </ul>
 * The default is <code>ONERROR_ERROR</code>.<br>
 * {@link #ONERROR_ERROR}, {@link #ONERROR_WARN}, {@link #ONERROR_IGNORE}, {@link #ONERROR_OVERWRITE}
 */
private int ifExists = ONERROR_ERROR;
	/**
	 * Transforms EnumeratedAttribute values to be used in property setter
	 *
	 */
	public static class OnErrorLevelChoices extends EnumeratedAttribute {
	    /**
	     * These are the only strings Ant accepts for this attribute. Each one is mapped to a
	     * constant in setIfExists.
	     */
	    private static final String[] values = new String[] {"error", "warn", "ignore"};

	    public String[] getValues() {
	        return values;
	    }
	}
	
	/**
	 * With no root, validateOperation has switched to display mode and only the current projects
	 * are listed. Otherwise every .project under root is loaded, created and opened in turn.
	 */
	protected void executeOperation() throws BuildException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = null;
		// projectFile is never null here, because setupOperation always builds it, even from a
		// null root.
		IPath locationPath = new Path(projectFile);
		IProjectDescription description = null;

		if (displaying) {
			IProject[] projects = workspace.getRoot().getProjects();
			showProjects(projects, "Projects loaded into workspace", loglevel);
		} else {
			//lets search for the project file under root
            DirectoryScanner scanner = new DirectoryScanner();
            scanner.setBasedir(root);
            String[] includes = null;

			includes  = new String[] {
				//lets find all projects under root, this way we can have multiple project paths
				"**/.project"
			};
            
            scanner.setIncludes(includes);

            //always set for the scan
            scanner.setCaseSensitive(isCasesensitive());
            scanner.setFollowSymlinks(isFollowsymlinks());

            scanner.scan();
            
            
            // Returned paths are relative to root. For example, "sub/.project" becomes root +
            // "/sub/.project" below.
            String[] files = scanner.getIncludedFiles();
            logOperation("found " + files.length + " canditate files", Project.MSG_VERBOSE);
            if (files.length > 0) {
            	for (int i = 0; i < files.length; i++) {
            		
	    			locationPath = new Path(root + "/" + files[i]);
    				logOperation("trying to load " + locationPath.toOSString(), Project.MSG_DEBUG);            		

    				// Reset for each candidate so a failed load cannot reuse the previous file's
    				// description.
    				description = null;
	            	try {
	            		description = workspace.loadProjectDescription(locationPath);
	    			} catch (CoreException e) {
	    				//cant load project description
	    				handleException(e, "Failed to load project configuration file (.project) at location " + projectFile);
	    			}

	    			logOperation("loaded project description", Project.MSG_DEBUG);

	    			// A candidate whose description could not be loaded is skipped, and the loop
	    			// goes on to the next file.
	    			if (description == null) {
	    				//cant create project
	    				handleException(null, "Can not load project located at " + locationPath);
	    				continue;
	    			} else {
	    				// This returns a handle whether or not the project exists. create below
	    				// fails with a CoreException if it already does.
	    				project = workspace.getRoot().getProject(description.getName());
	    			}

					try {
						/* The monitor supplied by the calling build handles
						 * canceling and progress; fall back to a null monitor.
						 */
						
						IProgressMonitor monitor = (IProgressMonitor)getProject().getReferences().get("eclipse.progress.monitor");
						if (monitor == null) {
							monitor = new NullProgressMonitor();
						}
						// The total is 2000 units, of which open receives a 1000-unit share.
						monitor.beginTask("", 2000);
						try {
						logOperation("Loading project " + description.getName(), Project.MSG_VERBOSE);
						project.create(description, new SubProgressMonitor(monitor, 1000));
						// A cancel seen after create leaves the project created but not opened.
						if (monitor.isCanceled()) {
							//canceled
							throw new BuildException("build canceled by monitor");
						} else {
							project.open(new SubProgressMonitor(monitor, 1000));
						}
	
						logOperation("Successfully loaded " + description.getName() + " from " + projectFile);
						} finally {
							monitor.done();
						}
						
					} catch (CoreException e) {
						// Every CoreException, including one for an existing project, goes through
						// the ifExists policy. Only ONERROR_ERROR stops the build.
						if ((e.getStatus().getCode() == IResourceStatus.CASE_VARIANT_EXISTS)) {
							handleException(e, "Eclipse error (file system is not case sensitive and a resource that differs only in case unexpectedly exists on the local file system)");
						} else {
							handleException(e, "Eclipse CoreException(status: " + e.getStatus() + ") loading " + projectFile);
						}
					} 
					// The workspace listing is repeated after every candidate, at verbose level.
					IProject[] projects = workspace.getRoot().getProjects();
					showProjects(projects, "Projects loaded in the workspace", Project.MSG_VERBOSE);
            	}
            } else {
            	// Finding no candidates is not an error; the task completes normally.
            	File f = new File(root);
            	logOperation("No projects to load in " + f.toString());
            }    
		}
        
	}
	
	/**
	 * appropriately handles an exception.  Has different behavior based on value of property <code>ifExists</code>
	 * <ul>
	 * <li>{@link #ONERROR_ERROR} rethrows a non-null <code>Exception e</code> with message <code>errorMessage</code>
	 * <li>{@link #ONERROR_WARN} logs <code>errorMessage</code> as a warning
	 * <li>{@link #ONERROR_IGNORE} does nothing
	 * </ul>
	 * @param e The caught exception or <code>null</code>
	 * @param errorMessage The error message.
	 * @throws BuildException if <code>ifExists</code> is {@link #ONERROR_ERROR} and <code>e</code> is not <code>null</code>
	 */
	private void handleException(Exception e, String errorMessage) throws BuildException {
		switch (ifExists) {
		case ONERROR_ERROR:
			if (e != null) {
				throw new BuildException(errorMessage, e);
			}
			break;
		case ONERROR_WARN:
			logOperation(errorMessage, Project.MSG_WARN);
			break;
		default:
			//do nothing for ignore or overwrite
			break;
		}
	}
	
	/**
	 * The array must be non-null. A null element is logged as <null>.
	 */
	private void showProjects(IProject[] projects, String message, int level) {
		if (message != null && message.length() > 0)
			logOperation(message, level);
		for (int i = 0; i < projects.length; i++) {
			IProject proj = projects[i];
			logOperation("  Project: " + (proj == null ? "<null>" : proj.getName()), level);
		}
	}

	protected void logOperation() {
		if (root != null) {
			logOperation("Attempting to load eclipse project from " + root);
		} else {
			logOperation("Displaying Loaded Projects");
		}
	}
	
	/**
	 * This runs before validation, so root may still be null or relative here. For example, root
	 * "/ws/p" gives "/ws/p/.project" on Unix, and a null root gives "null" followed by the
	 * separator and ".project".
	 */
	protected void setupOperation() {
		projectFile = root + File.separator + ".project";
	}
	
	protected void validateOperation() throws BuildException {
		logAttribute("root", root, Project.MSG_DEBUG);
		// Leaving root unset is how display mode is chosen. The flag is set here, so
		// executeOperation depends on validation having run first.
		if (root == null) {
			displaying = true;
			logOperation("SETTING DISPLAY TO TRUE", Project.MSG_DEBUG);
		} else {
			
			IPath p = new Path(root);
			// Values set through setLocation are already absolute, so they pass this check.
			if (!p.isAbsolute()) {
				throw new BuildException("root must be an absolute path");
			}
		}
	}

	/**
	 * Sets the root location of where to search for the project file.
	 */
	public void setLocation(File location) {
		// Ant resolves a File attribute against the project base directory before this call, and
		// the result is stored as an absolute path.
		this.root = location.getAbsolutePath();
	}
	
	/**
	 * Sets the verbosity <code>loglevel</code>.
	 * See {@link SetClasspathVariableAntTask.VerbosityLevelChoices} for the logging values.
	 */
	public void setLoglevel(SetClasspathVariableAntTask.VerbosityLevelChoices level) {
		// Matching ignores case. A value that matches none of these branches leaves the level
		// unchanged.
		String lev = level.getValue();
		if (lev.equalsIgnoreCase("error")) {
			this.loglevel = Project.MSG_ERR;
		}
		else if (lev.equalsIgnoreCase("warn")) {
			this.loglevel = Project.MSG_WARN;
		}
		else if (lev.equalsIgnoreCase("info")) {
			this.loglevel= Project.MSG_INFO;
		}
		else if (lev.equalsIgnoreCase("verbose")) {
			this.loglevel = Project.MSG_VERBOSE;
		}
		else if (lev.equalsIgnoreCase("debug")) {
			this.loglevel = Project.MSG_DEBUG;
		}
	}


	/**
	 * Sets the property <code>ifExists</code> which represents the ONERROR action.
	 * See {@link ImportExistingProjectAntTask.OnErrorLevelChoices} for the values.
	 */
	public void setIfExists(OnErrorLevelChoices level) {
		String lev = level.getValue();
		if (lev.equalsIgnoreCase("error")) {
			this.ifExists = ImportExistingProjectAntTask.ONERROR_ERROR;
		}
		else if (lev.equalsIgnoreCase("warn")) {
			this.ifExists = ImportExistingProjectAntTask.ONERROR_WARN;
		}
		else if (lev.equalsIgnoreCase("ignore")) {
			this.ifExists = ImportExistingProjectAntTask.ONERROR_IGNORE;
		}
		else if (lev.equalsIgnoreCase("overwrite")) {
			this.ifExists = ImportExistingProjectAntTask.ONERROR_OVERWRITE;
		}
	}	
	public boolean isCasesensitive() {
		return casesensitive;
	}
	public void setCasesensitive(boolean casesensitive) {
		this.casesensitive = casesensitive;
	}
	public boolean isFollowsymlinks() {
		return followsymlinks;
	}
	public void setFollowsymlinks(boolean followsymlinks) {
		this.followsymlinks = followsymlinks;
	}

}

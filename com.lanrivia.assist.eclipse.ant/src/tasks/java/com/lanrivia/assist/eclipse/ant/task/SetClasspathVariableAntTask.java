/*
 * Sets one Eclipse JDT classpath variable from a name and a path, or lists all variables when
 * neither is given. validateOperation picks the mode: if both name and value are null it enters
 * display mode, and if only one is null it fails. executeOperation turns the value into an
 * absolute path, warns if that path is not valid or does not exist, and then sets the variable
 * anyway. It uses the progress monitor stored under the project reference
 * "eclipse.progress.monitor", or a null monitor if there is none.
 */
package com.lanrivia.assist.eclipse.ant.task;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.EnumeratedAttribute;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class SetClasspathVariableAntTask extends AbstractWorkspaceAntTask {

	private String name = null;
	/**
	 * Set directly or through setLocation, and may be relative; executeOperation resolves it into
	 * a path.
	 */
	private String value = null;
	
	/**
	 * Set only by validateOperation, when both name and value are null.
	 */
	private boolean displaying = false;
	/**
	 * Applies only to the display-mode listing; the before and after listings use fixed levels.
	 */
	private int loglevel = Project.MSG_INFO;

	/**
	 * Transforms EnumeratedAttribute values to be used in property setter
	 *
	 */
	public static class VerbosityLevelChoices extends EnumeratedAttribute {
		/**
		 * The five words that setLoglevel maps, in order, to Project.MSG_ERR through MSG_DEBUG.
		 */
		private static final String[] values = new String[] {"error", "warn", "info", "verbose", "debug"};

		public String[] getValues() {
			return values;
		}
	}
	
	protected void executeOperation() throws BuildException {
		Path path = null;
		File f =null;
		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		String[] variables = JavaCore.getClasspathVariableNames();

		// Logged at debug in both modes, so at debug level display mode lists the variables twice.
		showClasspathVariables(variables, "Variables Before Operation", Project.MSG_DEBUG);

		if (displaying) {
			showClasspathVariables(variables, "Classpath Variables", loglevel);			
		} else {

			f = new File(value);

			// For example, "/opt/lib" is kept as it is, while "lib" with the workspace root at /ws
			// becomes /ws/lib.
			if (f.isAbsolute()) {
				path = new Path(value);
			} else {
				IWorkspaceRoot root = workspace.getRoot();
				if (root != null) {
					IPath ipath = root.getLocation();
					if (ipath != null) {
						//workspace relative
						path = new Path(ipath.toOSString() + File.separator + value);
					}
				}
				// Path is still null when the workspace root or its location is null;
				// getAbsolutePath then resolves the value against the process's current directory.
				if (path == null) {
					//just plain local
					path = new Path(f.getAbsolutePath());
				}
			}

			// These are warnings only; the variable is set even when the path is invalid or
			// missing.
			if (!path.isValidPath(path.toOSString())) {
				log("Warning: classpath " + path.toOSString() + " is not a valid path", Project.MSG_WARN);
			} else  if (!path.toFile().exists()) {
				log("Warning: classpath " + path.toOSString() + " does not exist", Project.MSG_WARN);
			}
			IProgressMonitor monitor = (IProgressMonitor)getProject().getReferences().get("eclipse.progress.monitor");
			//fall back to a null monitor when the build supplied none
			if (monitor == null) {
				monitor = new NullProgressMonitor();
			}

			try {
				// A JavaModelException becomes a BuildException and ends the build.
				JavaCore.setClasspathVariable(name,path, monitor);
			} catch (JavaModelException e) {
				throw new BuildException("could no set claspath variable", e);
				
			}
			// Names are read again so that a newly created variable appears in the listing.
			showClasspathVariables(JavaCore.getClasspathVariableNames(), "Variables After Operation", Project.MSG_VERBOSE);
		}
	}

	private void showClasspathVariables(String[] variables, String message, int level) {
		if (message != null && message.length() > 0)
			logOperation(message, level);
		for (int i = 0; i < variables.length; i++) {
			IPath ipath = JavaCore.getClasspathVariable(variables[i]);
			// A variable with no bound path is shown as <null>; the String overload of
			// logAttribute wraps other values in quotes.
			logAttribute(variables[i], ipath == null ? "<null>" : ipath.toOSString(), level);
		}
	}

	protected void validateOperation() throws BuildException {
		logAttribute("name", getName(), Project.MSG_DEBUG);
		logAttribute("value", getValue(), Project.MSG_DEBUG);
		if (getName() == null && getValue() == null) {
			displaying = true;
			logOperation("SETTING DISPLAY TO TRUE", Project.MSG_DEBUG);
		} else if (getName() == null || getValue() == null){
			throw new BuildException("Both a name and (location or value) must be specified");
		}
	}

	/**
	 * The base execute calls this before validateOperation, so the displaying flag is not yet set
	 * here and the fields are tested directly.
	 */
	protected void logOperation() {
		if (getName() == null && getValue() == null) {
			logOperation("Displaying Classpath Variables");
		} else {
			logOperation("setting " + name + " to " + value);
		}
	}

	/**
	 * @param location The value to set where variable value equals location
	 */
	public void setLocation(File location) {
		// Because the stored value is absolute, executeOperation takes its first branch and skips
		// the workspace-relative lookup.
		this.value = location.getAbsolutePath();
	}	
	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}

	/** Sets the value of the variable
	 * @param value
	 *            The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return Returns the loglevel.
	 */
	public int getLoglevel() {
		return loglevel;
	}


	/**
	 * Sets the verbosity <code>loglevel</code>.
	 * See {@link VerbosityLevelChoices} for the logging values.
	 */
	public void setLoglevel(VerbosityLevelChoices level) {
		// A value matching none of the five words leaves loglevel unchanged.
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

}

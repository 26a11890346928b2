package com.lanrivia.assist.eclipse.ant.task;

import com.lanrivia.assist.eclipse.core.ant.util.AntTaskUtils;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.IStatus;

/**
 * A generic Ant Task that performs Ant Task Logging and Exception handling.  Subclasses need only implement the relevant strategies for 
 * validating, setup, logging and execution.
 *
 */
public abstract class AbstractWorkspaceAntTask extends Task {
	
	/**
	 * Steps run in a fixed order: setup converts attributes, logging then shows the converted
	 * values, and validation runs only after they are logged, so a rejected configuration still
	 * appears in the build output. Subclass hooks may rely on this order.
	 */
	public void execute() throws BuildException {
		try {
			AntTaskUtils.checkTaskName(this.getProject(), this.getTaskName());
			setupOperation();
			logOperation();
			validateOperation();
			executeOperation();		
		}
		catch (BuildException e) {
			// Build failures pass through unchanged and are not written to the Eclipse log.
			throw e;
		}
		catch (RuntimeException e) {
			// Any other runtime failure is written to the Eclipse log with its task name, then
			// rethrown unchanged so Ant still fails the build.
			Logger.log("Exception during " + this.getTaskName(), e);
			throw e;
		}
	}
	
	/**
	 * Subclasses should implement this to perform any operations needed to initialize any Ant Task values.
	 * This includes any transforms needed to convert task configuration into runtime values, like a string to
	 * an absolute file path
	 */
	protected void setupOperation() {
		
	}
	
	/**
	 * Subclasses should implement this to log all relevant task configuration attributes.  Implementations that 
	 * have values which needed to be transformed in <code>setupOperation()</code> should log them to reflect the actual 
	 * runtime values.
	 */
	protected void logOperation() {

	}
	
	/**
	 * Subclasses should implement this to validate the Task configuration.
	 * @throws BuildException if task is invalid.
	 */
	protected void validateOperation() throws BuildException {
				
	}
	
	/**
	 * Subclasses should implement this to perform the Ant Task operation, except for preparing and validating Ant Task values.  
	 */
	protected void executeOperation() throws BuildException {
				

	}

	// ---------------------------------------------------------------------
	// Logging helper methods
	// ---------------------------------------------------------------------

	/**
	 * Logs the specified task attribute with no quotes around the value.
	 *
	 * @param attributeName the name of the attribute
	 * @param attributeValue the value of the attribute
	 * @param logLevel the logging level
	 */
	private void logAttributeNoQuotes(String attributeName, String attributeValue, int logLevel) {
		// Every attribute line is indented by one tab, for example "\tcount = 3".
		log("\t" + attributeName + " = " + attributeValue, logLevel);
	}

	/**
	 * Logs the specified task attribute with no quotes around the value.
	 *
	 * @param attributeName the name of the attribute
	 * @param attributeValue the value of the attribute
	 */
	private void logAttributeNoQuotes(String attributeName, String attributeValue) {
		// Defaults to MSG_VERBOSE, so attributes appear only when Ant runs with -verbose or
		// -debug.
		log("\t" + attributeName + " = " + attributeValue, Project.MSG_VERBOSE);
	}


	/**
	 * Logs the specified task attribute.
	 *
	 * @param attributeName the name of the attribute
	 * @param attributeValue the value of the attribute
	 * @param logLevel the logging level
	 */
	protected void logAttribute(String attributeName, boolean attributeValue, int logLevel) {
		logAttributeNoQuotes(attributeName, attributeValue ? "true" : "false", logLevel);
	}

	/**
	 * Logs the specified task attribute.
	 *
	 * @param attributeName the name of the attribute
	 * @param attributeValue the value of the attribute
	 */
	protected void logAttribute(String attributeName, boolean attributeValue) {
		logAttributeNoQuotes(attributeName, attributeValue ? "true" : "false");
	}
	
	/**
	 * Logs the specified task attribute.
	 *
	 * @param attributeName the name of the attribute
	 * @param attributeValue the value of the attribute
	 * @param logLevel the logging level
	 */
	protected void logAttribute(String attributeName, int attributeValue, int logLevel) {
		logAttributeNoQuotes(attributeName, Integer.toString(attributeValue), logLevel);
	}
	
	/**
	 * Logs the specified task attribute.
	 *
	 * @param attributeName the name of the attribute
	 * @param attributeValue the value of the attribute
	 */
	protected void logAttribute(String attributeName, int attributeValue) {
		logAttributeNoQuotes(attributeName, Integer.toString(attributeValue));
	}


	/**
	 * Logs the specified task attribute.
	 *
	 * @param attributeName the name of the attribute
	 * @param attributeValue the value of the attribute
	 * @param logLevel the logging level
	 */
	protected void logAttribute(String attributeName, String attributeValue, int logLevel) {
		// Strings are quoted so empty or blank values stay visible: "" logs as name = "". A null
		// value logs as <null> without quotes.
		logAttributeNoQuotes(attributeName, attributeValue != null ? "\"" + attributeValue + "\"" : "<null>", logLevel);
	}

	/**
	 * Logs the specified task attribute.
	 *
	 * @param attributeName the name of the attribute
	 * @param attributeValue the value of the attribute
	 */
	protected void logAttribute(String attributeName, String attributeValue) {
		logAttributeNoQuotes(attributeName, attributeValue != null ? "\"" + attributeValue + "\"" : "<null>");
	}
	
	/**
	 * Logs the specified task attribute of type <code>File</code>.
	 *
	 * @param attributeName the name of the attribute
	 * @param attributeValue the value of the attribute
	 * @param logLevel the logging level
	 */
	protected void logAttribute(String attributeName, File attributeValue, int logLevel) {
		// A File logs its path as given, then its absolute path and whether it exists. The tab in
		// those names indents them one step deeper than the attribute line. For a null file only
		// the first line is logged.
		logAttributeNoQuotes(attributeName, attributeValue != null ? attributeValue.getPath() :  "<null>", logLevel);
		if (attributeValue != null) {
			logAttribute("\tfull path", attributeValue.getAbsolutePath(), logLevel);
			logAttribute("\texists", attributeValue.exists(), logLevel);
		}
	}
	
	/**
	 * Logs the specified task attribute of type <code>File</code>.
	 *
	 * @param attributeName the name of the attribute
	 * @param attributeValue the value of the attribute
	 */
	protected void logAttribute(String attributeName, File attributeValue) {
		logAttributeNoQuotes(attributeName, attributeValue != null ? attributeValue.getPath() :  "<null>");
		if (attributeValue != null) {
			logAttribute("\tfull path", attributeValue.getAbsolutePath());
			logAttribute("\texists", attributeValue.exists());
		}
	}
	
	protected void logOperation(String message, int logLevel) {
		log(message, logLevel);
	}
	
	protected void logOperation(String message) {
		// Unlike logAttribute, these overloads default to MSG_INFO, so they show up in a normal
		// build.
		log(message, Project.MSG_INFO);
	}
	
	protected void logOperation(File file, int logLevel) {
		logOperation(file != null ? file.getPath() : "<null>", logLevel);
	}
	
	protected void logOperation(File file) {
		logOperation(file != null ? file.getPath() : "<null>");
	}
	
	/**
	 * Logs the information in {@link IStatus} recursively
	 * @param status The status to log.
	 * @param indent The level in the children tree.  
	 */
	protected void logStatus(IStatus status, int indent) {
		// Every status message and exception trace is logged at MSG_ERR, whatever the status
		// severity. Children follow their parent, depth first.
		log(status.getMessage(), Project.MSG_ERR);
		if (status.getException() != null)
			log(getStackTrace(status.getException()), Project.MSG_ERR);
		IStatus[] children = status.getChildren();
		if (children != null)
			for (int i = 0; i < children.length; i++)
				logStatus(children[i], indent + 1);
	}
	
	/**
	 * Returns the stack trace of the specified <code>Throwable</code> object.
	 * 
	 * @param t the <code>Throwable</code> object
	 * 
	 * @return a string with the stack trace.
	 */
	public static String getStackTrace(Throwable t) {
		// A null throwable yields an empty string rather than an exception.
		if (t == null)
			return "";

		StringWriter s = new StringWriter(1000);
		PrintWriter p = new PrintWriter(s);
		t.printStackTrace(p);
		return s.toString();
	}

}

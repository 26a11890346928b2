/*
 * Base for Ant tasks that export workspace resources: it holds at most one nested resource list
 * and four log and halt flags, all true by default. Validation fails the build if the list has
 * unresolved entries. executeOperation then runs the subclass's executeExport, turns its checked
 * failures into BuildException, and maps the returned IStatus severity onto logging and halting.
 * The static helpers convert between path strings and IPath values relative to the workspace root
 * location.
 */
package com.lanrivia.assist.eclipse.ant.ui.model;

import com.lanrivia.assist.eclipse.core.ant.data.ItemList;
import com.lanrivia.assist.eclipse.core.ant.data.Resources;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibConstants;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

public abstract class ExportResourcesAntModel extends AbstractBuildAntModel
										   	   implements JLibConstants
{
	// = "logWarnings";
	public static final String LOG_WARNINGS_TAG = "logWarnings";
	public static final boolean LOG_WARNINGS_DEFAULT = true;
	
	// = "logErrors";
	public static final String LOG_ERRORS_TAG = "logErrors";
	public static final boolean LOG_ERRORS_DEFAULT = true;
	
	// = "haltOnWarning";
	public static final String HALT_ON_WARNING_TAG = "haltOnWarning";
	public static final boolean HALT_ON_WARNING_DEFAULT = true;
	
	// = "haltOnError";
	public static final String HALT_ON_ERROR_TAG = "haltOnError";
	public static final boolean HALT_ON_ERROR_DEFAULT = true;
	
	private boolean _logWarnings = LOG_WARNINGS_DEFAULT;
	private boolean _logErrors = LOG_ERRORS_DEFAULT;
	private boolean _haltOnWarning = HALT_ON_WARNING_DEFAULT;
	private boolean _haltOnError = HALT_ON_ERROR_DEFAULT;
	protected Resources _resources;
	
	public void setLogErrors(boolean value)
	{
		_logErrors = value;
	}
	
	public void setLogWarnings(boolean value)
	{
		_logWarnings = value;
	}
	
	public void setHaltOnError(boolean value)
	{
		_haltOnError = value;
	}
	
	public void setHaltOnWarning(boolean value)
	{
		_haltOnWarning = value;
	}
	
	public void addResources(Resources resources)
	{
		// A second nested resource element is rejected rather than merged, so the first definition
		// is kept.
		if (_resources != null)
			throw new BuildException("Cannot have multiple <Resource> definitions");
		
		_resources = resources;
	}
	
	protected void logKnownItems(String tagName, ItemList resources)
	{
		log(tagName + ":", Project.MSG_VERBOSE);
		if (resources != null)
		{
			Iterator iter = resources.getKnown().iterator();
			// Each known resource is printed by workspace path; a null list or one with no known
			// items yields a single none line.
			if (iter.hasNext())
			{
				while (iter.hasNext())
				{
					IResource res = (IResource)iter.next();
					log("    " + res.getFullPath().toString(), Project.MSG_VERBOSE);
				}
				return;
			}
		}
		log("    none", Project.MSG_VERBOSE);
	}
	
	protected void validateOperation() throws BuildException
	{
		ensureNoUnknownItems(_resources);
	}
	
	protected void ensureNoUnknownItems(ItemList resources)
	{
		if (resources == null)
			return;
		
		Iterator iter = resources.getUnknown().iterator();
		if (!iter.hasNext())
			return;
		
		log(getTaskName() + " Unknown " + resources.getTagName() + ":", Project.MSG_ERR);
		while (iter.hasNext())
		{
			log("    " + iter.next(), Project.MSG_ERR);
		}
		// Every unknown entry is logged before the build stops, so the user sees the full list at
		// once.
		throw new BuildException("Unknown " + resources.getTagName());
	}
	
	protected void executeOperation() throws BuildException
	{
		try
		{
			executeExport();
		}
		catch (BuildException ex)
		{
			throw ex;
		}
		catch (InterruptedException ex)
		{
			String msg = getTaskName() + " canceled";
			log(msg, Project.MSG_ERR);
			throw new BuildException(msg);
		}
		catch (InvocationTargetException ex)
		{
			// Uses the wrapped exception's message, falling back to the wrapper's own class name
			// when it is empty; the wrapped exception goes to Logger.
			String msg = ex.getTargetException().getMessage();
			if ((msg == null) || (msg.length() == 0))
				msg = ex.getClass().getName();
			msg = getTaskName() + " error: " + msg;
			Logger.log(msg, ex.getTargetException());
			log(msg, Project.MSG_ERR);
			throw new BuildException(msg, ex);
		}
		catch (Exception ex)
		{
			String msg = ex.getMessage();
			if ((msg == null) || (msg.length() == 0))
				msg = ex.getClass().getName();
			
			msg = getTaskName() + " error: " + msg;
			Logger.log(msg, ex);
			log(msg, Project.MSG_ERR);
			throw new BuildException(msg, ex);
		}
		
		// Reached only when executeExport returned normally; a null status skips all logging and
		// halting.
		IStatus status = getExecutionStatus();
		if (status != null)
		{
			boolean log, halt;
			String msg;
			int logLevel;
			switch (status.getSeverity())
			{
				// INFO follows the warning log flag but never halts, OK is never logged, and
				// CANCEL, ERROR or any other severity use the error flags; a WARNING with
				// logWarnings false but haltOnWarning true is still logged because it halts.
				case IStatus.INFO:
					log = _logWarnings;
					halt = false;
					msg = "Info";
					logLevel = Project.MSG_INFO;
					break;
				case IStatus.WARNING:
					log = _logWarnings;
					halt = _haltOnWarning;
					msg = "Warning";
					logLevel = Project.MSG_WARN;
					break;
				case IStatus.OK:
					log = false;
					halt = false;
					msg = "OK";
					logLevel = Project.MSG_VERBOSE;
					break;
				case IStatus.CANCEL:
				case IStatus.ERROR:
				default:
					log = _logErrors;
					halt = _haltOnError;
					msg = "ERROR";
					logLevel = Project.MSG_ERR;
					break;
			}
			
			if (log || halt)
			{
				msg = msg + " [" + getTaskName() + "]: " + status.getMessage();
				log(msg, logLevel);
				// Children and exception traces are written at error level whatever logLevel was
				// chosen.
				logStatus(status, 1);
				if (halt)
					throw new BuildException(msg);
			}
		}
	}
	
	/**
	 * Executes the task-specific export.
	 */
	protected abstract void executeExport() throws Exception;
	
	/** 
	 * Returns the status of the export, or null if there is none.
	 */
	protected abstract IStatus getExecutionStatus();
	
	/**
	 * With root /ws/a and path /ws/b/c.txt, one leading segment matches, leaving b/c.txt, and one
	 * ../ is prepended for the remaining root segment, giving ../b/c.txt. A path on another device
	 * is returned whole; a path with a matching or no device but no common segment is returned
	 * without its device.
	 */
	public static String encodePath(IPath path)
	{
		IPath root = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		
		if (path == null || path.isEmpty())
			return "";
		
		// Ensure we remove the device if the device is the
		// same as the root path's device.
		String device = path.getDevice();
		if (device == null || device.equals(root.getDevice()))
		{
			path = path.setDevice(null);
			int numSegmentsInCommon = path.matchingFirstSegments(root);
			if (numSegmentsInCommon > 0)
			{
				// Remove the common segments
				path = path.removeFirstSegments(numSegmentsInCommon);
				
				// Now, we need to add "../" for each extra segment in root
				for (int i = numSegmentsInCommon; i < root.segmentCount(); i++)
				{
					Path dotdot = new Path("..");
					path = dotdot.append(path);
				}
			}
		}
		
		return path.toString();
	}
	
	public static IPath decodePath(String pathname)
	{
		IPath root = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		return decodePath(root, pathname);
	}
	
	/**
	 * Same as decodePath, but the root's device is dropped, matching the device-free form that
	 * encodePath writes.
	 */
	public static IPath decodePathWithoutDevice(String pathname)
	{
		IPath root = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		IPath path = decodePath(root, pathname);
		
		String device = path.getDevice();
		if (device != null && device.equals(root.getDevice()))
			path = path.setDevice(null);
		
		return path;
	}
	
	/**
	 * Returns the path using the specified root if the path is relative.
	 */
	public static IPath decodePath(IPath root, String pathname)
	{
		if (pathname == null || pathname.length() == 0)
			return new Path("");
		
		IPath path = new Path(pathname);
		// Strings starting with ${ look like Ant property references and are left unchanged, as
		// are paths that already name a device; a relative path is appended to the root, and an
		// absolute one takes the root's device.
		if (!pathname.startsWith("${") && path.getDevice() == null)
		{
			if (!path.isAbsolute())
				path = root.append(path);
			else
				path = path.setDevice(root.getDevice());
		}
		
		return path;
	}
}

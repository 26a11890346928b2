package com.lanrivia.assist.eclipse.coverage.ui.launching;

import com.lanrivia.assist.eclipse.coverage.launching.EmmaLaunchConfigurationConstants;
import com.lanrivia.common.ui.action.OpenBrowserAction;
import com.lanrivia.eclipse.analysis.utilities.ui.PlatformUIUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Opens the HTML and XML coverage report files, and refreshes the projects
 * containing the report files so they reflect the content of these reports.
 */
public class CodeCoverageCompletionHandler implements EmmaLaunchConfigurationConstants,
	IStatusHandler
{
	/**
	 * source must be an ILaunchConfiguration, or the cast throws ClassCastException. Always
	 * returns null.
	 */
	public Object handleStatus(IStatus status, Object source) throws CoreException
	{
		ILaunchConfiguration configuration = (ILaunchConfiguration)source;
		
		// Built once per call, so all three report paths are matched against the same set of
		// project locations.
		HashMap projectMap = getProjectMap();
		
		// collect the list of projects to be refresh later
		HashSet projectsToRefresh = new HashSet();
		// This placeholder appears in the log message if reading the attribute itself throws.
		String fileName = "** no file name **";
		
		// Open the html file(s)
		try {
			// Each report has its own try block. A failure on one report does not stop the others
			// or the final refresh.
			fileName = configuration.getAttribute(ATTR_EMMA_FULL_HTML_REPORT_FILE, (String) null);

			if (fileName != null)
			{
				addProject(projectsToRefresh, projectMap, fileName);
				new OpenBrowserAction(null, fileName).run();
			}
		}
		catch(Exception exception)
		{
			Logger.log("Unable to open HTML report file: " + fileName, exception);
		}
		
		// Register the project of the text file(s)
		fileName = "** no file name **";
		
		try {
			// The text report is only registered for refresh. It is never opened.
			fileName = configuration.getAttribute(ATTR_EMMA_FULL_TEXT_REPORT_FILE, (String) null);

			if (fileName != null)
			{
				addProject(projectsToRefresh, projectMap, fileName);	
			}
		}
		catch(Exception exception)
		{
			Logger.log("Unable to open text report file: " + fileName, exception);
		}
		
		// Open the xml file(s)
		fileName = "** no file name **";
		
		try {
			fileName = configuration.getAttribute(ATTR_EMMA_FULL_XML_REPORT_FILE, (String) null);

			if (fileName != null)
			{
				addProject(projectsToRefresh, projectMap, fileName);
				new OpenBrowserAction(null, fileName).run();
			}
		}
		catch(Exception exception)
		{
			Logger.log("Unable to open XML report file: " + fileName, exception);
		}
		
		// refresh the appropriate projects
		refreshProjects(projectsToRefresh);
		
		return null;
	}
	
	
	/**
	 * Returns a mapping of locations to the corresponding project.
	 * 
	 * @return a mapping of locations to the corresponding project
	 */
	private HashMap getProjectMap()
	{
		// Keys are project locations as strings; for example, "/ws/a" maps to project a.
		HashMap map = new HashMap();
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		
		for(int index = 0; index < projects.length; index++)
		{
			map.put(projects[index].getLocation().toString(), projects[index]);
		}
		
		return map;
	}
	

	/**
	 * Adds the project (if any) which contains the specified path to the
	 * collection of projects to refresh.
	 * 
	 * @param projectsToRefresh the list of projects currently registered for refresh
	 * @param projectMap a mapping between workspace location and the project at that location
	 * @param fileName the fully-qualified path-name of the file that was created
	 */
	private void addProject(HashSet projectsToRefresh, HashMap projectMap, String fileName)
	{
		ArrayList matchingLocations = new ArrayList();
		
		// there may be more than one match; return the deepest in this case
		// this supports nested projects
		Iterator locations = projectMap.keySet().iterator();
		
		while(locations.hasNext())
		{
			String location = (String)locations.next();
			
			// This is a plain string prefix test on the full path, so several enclosing project
			// locations can match.
			if (fileName.startsWith(location))
			{
				matchingLocations.add(location);
			}
		}
		
		// register the project corresponding to the longest location
		int size = matchingLocations.size();
		
		if (size == 0)
		{
			return;
		}
		else if (size == 1)
		{
			projectsToRefresh.add(projectMap.get(matchingLocations.get(0)));
		}
		else
		{
			// determine which string is the longest in the list:
			// the longest string corresponds to the deepest-nested project (if .project files
			// truly are stored with project files in the workspace)
			String[] sortedLocations = (String[])matchingLocations.toArray(new String[size]);
			// Sorting by descending length puts the deepest location first. For example, comparing
			// "/ws/outer" (9 chars) with "/ws/outer/inner" (15 chars) gives 15 - 9 = 6 > 0, so the
			// inner location sorts first.
			Arrays.sort(sortedLocations, new Comparator() {
					public int compare(Object o1, Object o2) 
					{
						// the largest, is "before" (i.e., "less than") the others
						return ((String)o2).length()-((String)o1).length(); 
					} 
				}
			);
			
			projectsToRefresh.add(projectMap.get(sortedLocations[0]));
		}
	}
	

	/**
	 * Refreshes the specified projects.
	 * 
	 * @param projectsToRefresh the list of projects that should be refresh or resynchronized
	 * 	with the file system
	 */
	private void refreshProjects(final HashSet projectsToRefresh)
	{
		// DEPTH_INFINITE makes report files written anywhere below a project root show up in the
		// workspace.
		final WorkspaceModifyOperation operation =
			new WorkspaceModifyOperation() {
				protected void execute(IProgressMonitor monitor)
					throws CoreException 
				{
					Iterator projects = projectsToRefresh.iterator();
					while(projects.hasNext())
					{
						IProject project = (IProject)projects.next();
						project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
					}
				}
			};
		
		// The refresh is deferred through asyncExec with a wait cursor. handleStatus returns
		// without waiting for it.
		PlatformUIUtilities.asyncExec(
				PlatformUIUtilities.getWaitCursor(), 
				new Runnable() {
					public void run()
					{
						try
						{
							// More than two projects get a progress dialog, run in the UI thread
							// and not cancelable. One or two projects are refreshed silently with
							// a NullProgressMonitor.
							if(projectsToRefresh.size() > 2)
							{
								ProgressMonitorDialog dialog = 
									new ProgressMonitorDialog(PlatformUIUtilities.getShell());
								
								dialog.run(false, false, operation);
							}
							else
							{
								operation.run(new NullProgressMonitor());
							}
						}
						catch (InvocationTargetException exception) 
						{
							// A failed refresh is only logged, and interruption is ignored.
							Logger.log(exception);
						}
						catch(InterruptedException exception)
						{
							// no op
						}
					}
				});
	}
}

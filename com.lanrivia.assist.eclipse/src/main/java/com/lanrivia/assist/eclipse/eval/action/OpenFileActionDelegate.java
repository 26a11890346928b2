/*
 * Workbench-window action delegate that takes a file path from its extension's initialization data
 * and, when run, launches that file with the operating system's associated program. The static
 * open does the work and is shared with OpenFileAction: it resolves "plugin:" paths against the
 * named bundle's folder, otherwise uses the path as given, and hands the absolute OS path to
 * Program.launch. init, selectionChanged and dispose keep no state.
 */
package com.lanrivia.assist.eclipse.eval.action;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.URLUtilities;

import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.osgi.framework.Bundle;

/**
 * Action delegate that opens a file with the program associated with it
 */
public class OpenFileActionDelegate implements IWorkbenchWindowActionDelegate, IExecutableExtension
{
	private IPath _path; 

	public OpenFileActionDelegate()
	{
		super();
		return;
	}
	
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
		throws CoreException 
	{
		// Only string data sets the path; other data leaves it null, and run then does nothing.
		if (data instanceof String)
		{
			setPath((String)data);
		}
		return;
	}
	
	public IPath getPath()
	{
		return _path;
	}

	public void setPath(IPath path)
	{
		_path = path;
	}

	public void setPath(String path)
	{
		_path = new Path(path);
	}

	public void init(IWorkbenchWindow window)
	{
		return;
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		return;
	}

	public void run(IAction action)
	{
		open(getPath());
		return;
	}

	public void dispose()
	{
		return;
	}

	public static void open(IPath path)
	{
		if (path == null) return;

		// .. resolve "plugin:" paths relative to the named bundle.
		IPath resolvedPath = null;

		String device = path.getDevice();
		// For "plugin:com.example/doc/guide.pdf" the device is "plugin:", segment 0 is the bundle
		// id and the rest is the path inside that bundle.
		if ("plugin:".equals(device))
		{
			URL url = null;
			Bundle bundle = Platform.getBundle(path.segment(0));
			if (bundle != null)
			{
				try
				{
					// The plugin.xml entry is turned into a file URL only to find the bundle's
					// folder on disk; a failure is logged and nothing is launched.
					url = URLUtilities.toFileURL(bundle.getEntry("plugin.xml"));
				}
				catch (Exception e)
				{
					Logger.log(new StringBuffer("Failed to resolve ").append(path).toString(), e);
					return;
				}
				// Dropping plugin.xml and appending the remaining segments turns a bundle at
				// /plugins/com.example into /plugins/com.example/doc/guide.pdf.
				resolvedPath = new Path(url.getFile()).removeLastSegments(1).append(path.removeFirstSegments(1));
				device = resolvedPath.getDevice();
				if (device != null)
				{
					// A three-character device starting with a slash, such as "/C:", is cut to
					// "C:".
					if (device.length() == 3 && device.startsWith("/")) resolvedPath = resolvedPath.setDevice(device.substring(1));
				}
			}
		}
		// Paths without the plugin device, or naming a bundle that is not installed, are launched
		// as given.
		if (resolvedPath == null) resolvedPath = path;

		String pathStr = resolvedPath.makeAbsolute().toOSString();

		if (pathStr != null) Program.launch(pathStr);
		return;
	}
}

/*
 * Workbench-window action delegate that reads a table-of-contents path and a topic path from its
 * extension's initialization data and, when run, shows the topic in the workbench help system.
 * init, selectionChanged and dispose do nothing.
 */
package com.lanrivia.assist.eclipse.eval.action;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * A "workbench window" action delegate that shows a page of help.
 */
public class OpenHelpActionDelegate implements IWorkbenchWindowActionDelegate, IExecutableExtension
{
	// .. the help table of contents and the path to the HTML topic.
	private String _toc;
	protected String _topic;

	public OpenHelpActionDelegate()
	{
		super();
		return;
	}
	
	public String getToc()
	{
		return _toc;
	}

	public void setToc(String toc)
	{
		_toc = toc;
	}

	public String getTopic()
	{
		return _topic;
	}

	public void setTopic(String topic)
	{
		_topic = topic;
	}

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
		throws CoreException 
	{
		if (data instanceof String)
		{
			// data has the form "toc,topic"
			String dataStr = (String)data;
			// Only the first comma splits, so "/p/toc.xml,/p/doc/a.html" gives toc "/p/toc.xml"
			// and topic "/p/doc/a.html", and later commas stay in the topic; with no comma indexOf
			// returns -1 and substring(0, -1) throws.
			int index = dataStr.indexOf(',');
			setToc(dataStr.substring(0, index));
			setTopic(dataStr.substring(index + 1));
		}
		return;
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
		PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(getTopic());
		return;
	}

	public void dispose()
	{
		return;
	}
}

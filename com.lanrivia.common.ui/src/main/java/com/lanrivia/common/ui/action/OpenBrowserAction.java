package com.lanrivia.common.ui.action;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Opens a file or a URL in the workbench's web browser.
 */
public class OpenBrowserAction extends Action
{
	private final String location;

	/**
	 * @param text the label of the action; optional
	 * @param location a URL, or the path of a file
	 */
	public OpenBrowserAction(String text, String location)
	{
		super(text);
		this.location = location;
	}

	public void run()
	{
		try {
			URL url;
			if (location.indexOf("://") > 0 || location.startsWith("file:"))
				url = new URL(location);
			else
				url = new File(location).toURI().toURL();
			PlatformUI.getWorkbench().getBrowserSupport().createBrowser(null).openURL(url);
		} catch (PartInitException e) {
			StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG | StatusManager.SHOW);
		} catch (Exception e) {
			StatusManager.getManager().handle(
				new Status(IStatus.ERROR, "com.lanrivia.common.ui", "Unable to open " + location, e),
				StatusManager.LOG | StatusManager.SHOW);
		}
	}
}

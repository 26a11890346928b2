package com.lanrivia.eclipse.analysis.utilities.runtime;

import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class IStatusUtilities
{
	private IStatusUtilities()
	{
		// It's not legal to construct this class since it will only contain utility methods
	}

	/**
	 * Logs the passed status and, if it's a MultiStatus, each of its children recursively.
	 * Arrays of statuses are not handled.
	 */
	public static void log(IStatus status)
	{
		Logger.log(status);

		// The parent is logged first, then each child depth-first. Nested MultiStatus children are
		// expanded the same way.
		if (status instanceof MultiStatus)
		{
			IStatus [] statuses = ((MultiStatus)status).getChildren();
			for (int i = 0; i < statuses.length; ++i)
			{
				log(statuses[i]);
			}
		}
	}
}

package com.lanrivia.eclipse.analysis.utilities;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class PlatformUtilities
{
	private PlatformUtilities()
	{
		super();
	}
	
	/**
	 * Indicates whether Eclipse is running in headless mode.
	 */
	public static boolean isRunningHeadless()
	{
		// Headless unless the SWT bundle is resolved, starting or active
		Bundle swtBundle = Platform.getBundle("org.eclipse.swt");
		if (swtBundle == null)
		{
			return true;
		}
		int swtState = swtBundle.getState();
		// Any other state, such as INSTALLED or STOPPING, counts as headless.
		return swtState != Bundle.ACTIVE && swtState != Bundle.RESOLVED && swtState != Bundle.STARTING;
	}
}

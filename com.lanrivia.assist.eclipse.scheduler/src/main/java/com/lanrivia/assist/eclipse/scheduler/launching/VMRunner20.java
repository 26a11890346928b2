/*
 * Runner wrapper that notifies the launching listeners with the configuration and then delegates
 * the actual run to the real runner.
 */
package com.lanrivia.assist.eclipse.scheduler.launching;

import com.lanrivia.jlib.util.JLibUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.VMRunnerConfiguration;

public class VMRunner20 extends JLibUtils implements IVMRunner
{
	private final IVMRunner _realRunner;
	
	VMRunner20(IVMRunner realRunner)
	{
		checkParameter("realRunner", realRunner != null);
		
		_realRunner = realRunner;
	}
	
	/**
	 * A null configuration or a null class to launch also skips notification, but the run still
	 * goes ahead. Listener exceptions are caught in fireAboutToLaunch, so they do not stop the
	 * launch.
	 */
	public void run(VMRunnerConfiguration configuration, ILaunch launch, IProgressMonitor pm) throws CoreException
	{
		// Notify listeners before launching, except for RemoteVMApplication launches
		if
		(
			configuration != null
			&& configuration.getClassToLaunch() != null
			&& !configuration.getClassToLaunch().endsWith("RemoteVMApplication")
		)
		{
			LaunchingManager.getInstance().fireAboutToLaunch(configuration);
		}
		
		_realRunner.run(configuration, launch, pm);
	}
}

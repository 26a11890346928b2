/*
 * Callback interface that receives the runner configuration just before a Java VM launch.
 */
package com.lanrivia.assist.eclipse.scheduler.launching;

import org.eclipse.jdt.launching.VMRunnerConfiguration;

public interface ILaunchingListener
{
	public void aboutToLaunch(VMRunnerConfiguration configuration);
}

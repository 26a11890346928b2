/*
 * Lazily creates one shared manager. Its constructor wraps each VM install type obtained from
 * JavaRuntime in a VMInstallType20, so later launches reach VMRunner20, which calls
 * fireAboutToLaunch. Listeners are held in an array field, and each add or remove reassigns that
 * field with the result.
 */
package com.lanrivia.assist.eclipse.scheduler.launching;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;

import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMRunnerConfiguration;

public class LaunchingManager
{
	private static LaunchingManager _instance;
	
	/**
	 * The first call builds the instance and so installs the type wrappers; later calls return the
	 * same object.
	 */
	public static LaunchingManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new LaunchingManager();
		}
		
		return _instance;
	}
	
	private static final ILaunchingListener[] NO_LISTENERS = new ILaunchingListener[0];

	private ILaunchingListener[] _listeners = NO_LISTENERS;
	
	private LaunchingManager()
	{
		// Replace the entries of the runtime's VM install type array with wrappers
		// so that launches pass through VMRunner20
		IVMInstallType[] origTypes = JavaRuntime.getVMInstallTypes();
		for (int i = 0; i < origTypes.length; i++)
		{
			origTypes[i] = new VMInstallType20(origTypes[i]);
		}
	}
	
	public void addLaunchingListener(ILaunchingListener l)
	{
		JLibUtils.checkParameter("listener", l != null);
		
		// Comparison is by identity, so registering the same listener twice has no effect.
		for (int i=0; i<_listeners.length; i++)
		{
			if (_listeners[i] == l)
			{
				return;
			}
		}
		
		_listeners = (ILaunchingListener[])JLibUtils.createArrayAppending(_listeners, (Object)l);
	}
	
	public void removeLaunchingListener(ILaunchingListener l)
	{
		JLibUtils.checkParameter("listener", l != null);
		
		// Only the first identical entry is removed; a listener that was never registered is
		// ignored.
		for (int i=0; i<_listeners.length; i++)
		{
			if (_listeners[i] == l)
			{
				_listeners = (ILaunchingListener[])JLibUtils.createArrayRemoving(_listeners, i);
				return;
			}
		}
	}
	
	public void fireAboutToLaunch(VMRunnerConfiguration configuration)
	{
		for (int i=0; i<_listeners.length; i++)
		{
			try
			{
				// Listeners run in registration order on the calling thread, before the real
				// runner starts.
				_listeners[i].aboutToLaunch(configuration);
			}
			catch (Exception ex)
			{
				// A failing listener is logged and dropped
				Logger.log(ex);
				_listeners = (ILaunchingListener[])JLibUtils.createArrayRemoving(_listeners, i);
				// Step back because the next listener has shifted into slot i. For example, with
				// [A, B, C] and B failing at i=1, the array becomes [A, C], i goes to 0 and then
				// to 1, so C is still called.
				i--;
			}
		}
	}
}

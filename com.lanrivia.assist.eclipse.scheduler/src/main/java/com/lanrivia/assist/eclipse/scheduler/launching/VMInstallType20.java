/*
 * Wraps a real VM install type and forwards all calls to it. Each non-null install it hands out is
 * wrapped in a VMInstall20 bound to this type, so installs reached through the type yield runners
 * that notify launching listeners.
 */
package com.lanrivia.assist.eclipse.scheduler.launching;

import com.lanrivia.jlib.util.JLibUtils;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.LibraryLocation;

public class VMInstallType20 implements IVMInstallType
{	
	private final IVMInstallType _realType;

	public VMInstallType20(IVMInstallType realType)
	{		
		JLibUtils.checkParameter("realType", realType != null);		
		
		_realType = realType;		
	}
	
	/**
	 * Null and already wrapped installs pass through unchanged, so nothing is wrapped twice.
	 * Otherwise a fresh wrapper is made, so two lookups of the same id return distinct objects.
	 */
	IVMInstall wrapperInstall(IVMInstall install)
	{
		if (!(install instanceof VMInstall20) && install != null)
		{
			return new VMInstall20(this, install);
		}
		
		return install;
	}

	public IVMInstall createVMInstall(String id)
	{
		return wrapperInstall(_realType.createVMInstall(id));
	}

	public IVMInstall findVMInstall(String id)
	{
		return wrapperInstall(_realType.findVMInstall(id));
	}

	public IVMInstall findVMInstallByName(String name)
	{
		return wrapperInstall(_realType.findVMInstallByName(name));
	}

	public void disposeVMInstall(String id)
	{
		_realType.disposeVMInstall(id);		
	}

	/**
	 * Replaces the entries of the array returned by the real type in place and returns that same
	 * array; a null result is returned as is.
	 */
	public IVMInstall[] getVMInstalls()
	{
		IVMInstall[] installs = _realType.getVMInstalls();
		
		if (installs != null)
		{
			for (int i=0; i<installs.length; i++)
			{
				installs[i] = wrapperInstall(installs[i]);
			}
			
			return installs;
		}
		
		return installs;
	}

	public String getName()
	{
		return _realType.getName();
	}

	public String getId()
	{
		return _realType.getId();
	}

	public IStatus validateInstallLocation(File installLocation)
	{
		return _realType.validateInstallLocation(installLocation);
	}

	public File detectInstallLocation()
	{
		return _realType.detectInstallLocation();
	}

	public LibraryLocation[] getDefaultLibraryLocations(File installLocation)
	{
		return _realType.getDefaultLibraryLocations(installLocation);
	}
}

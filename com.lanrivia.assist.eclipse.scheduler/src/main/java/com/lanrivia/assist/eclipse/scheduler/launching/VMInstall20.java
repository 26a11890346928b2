/*
 * Wraps a real VM install and forwards every property read and write to it, with two exceptions:
 * its type is reported as the wrapping VMInstallType20, and its runner is wrapped in a VMRunner20.
 * IVMInstall2 calls are forwarded only when the real install implements that interface.
 */
package com.lanrivia.assist.eclipse.scheduler.launching;

import com.lanrivia.jlib.util.JLibUtils;

import java.io.File;
import java.net.URL;

import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.LibraryLocation;

public class VMInstall20 implements IVMInstall, IVMInstall2
{
	private final VMInstallType20 _typeWrapper;
	private final IVMInstall _realInstall;

	/**
	 * Package-private; instances come from VMInstallType20.wrapperInstall, which passes itself as
	 * the type wrapper.
	 */
	VMInstall20(VMInstallType20 typeWrapper, IVMInstall realInstall)
	{
		JLibUtils.checkParameter("typeWrapper", typeWrapper != null);
		JLibUtils.checkParameter("realInstall", realInstall != null);
		
		_realInstall = realInstall;
		_typeWrapper = typeWrapper;
	}
	
	/**
	 * Each call makes a new VMRunner20 around whatever runner the real install gives for the mode,
	 * so runs through it notify the launching listeners first.
	 */
	public IVMRunner getVMRunner(String mode)
	{
		return new VMRunner20(_realInstall.getVMRunner(mode));
	}

	public String getId()
	{
		return _realInstall.getId();
	}

	public String getName()
	{
		return _realInstall.getName();
	}

	public void setName(String name)
	{
		_realInstall.setName(name);		
	}
	
	public File getInstallLocation()
	{
		return _realInstall.getInstallLocation();
	}

	public void setInstallLocation(File installLocation)
	{
		_realInstall.setInstallLocation(installLocation);		
	}

	/**
	 * Returns the wrapper rather than the real type, so callers that go from install to type stay
	 * inside the wrapped layer.
	 */
	public IVMInstallType getVMInstallType()
	{
		return _typeWrapper;
	}

	public LibraryLocation[] getLibraryLocations()
	{
		return _realInstall.getLibraryLocations();
	}

	public void setLibraryLocations(LibraryLocation[] locations)
	{
		_realInstall.setLibraryLocations(locations);		
	}

	public URL getJavadocLocation()
	{
		return _realInstall.getJavadocLocation();
	}

	public void setJavadocLocation(URL url)
	{
		_realInstall.setJavadocLocation(url);		
	}

	public String[] getVMArguments()
	{
		return _realInstall.getVMArguments();
	}

	public void setVMArguments(String[] vmArgs)
	{
		_realInstall.setVMArguments(vmArgs);		
	}

	/**
	 * Falls back to an empty string when the real install does not implement IVMInstall2; in that
	 * case setVMArgs ignores the value.
	 */
	public String getVMArgs()
	{
		return _realInstall instanceof IVMInstall2 ? ((IVMInstall2)_realInstall).getVMArgs() : "";
	}

	public void setVMArgs(String vmArgs)
	{
		if (_realInstall instanceof IVMInstall2)
		{
			((IVMInstall2)_realInstall).setVMArgs(vmArgs);
		}
	}

	public String getJavaVersion()
	{
		return _realInstall instanceof IVMInstall2 ? ((IVMInstall2)_realInstall).getJavaVersion() : "";
	}

}

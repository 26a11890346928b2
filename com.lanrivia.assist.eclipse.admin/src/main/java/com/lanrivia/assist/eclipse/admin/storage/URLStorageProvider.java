/*
 * Creates URL-based storage locations and their UI panels, and keeps a list of recently used paths
 * through the storage manager. When the manager holds no paths, the extension's "initpath"
 * attribute supplies a single one. decodePath and encodePath return their argument unchanged.
 */
package com.lanrivia.assist.eclipse.admin.storage;

import java.net.URL;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Composite;

public class URLStorageProvider extends StorageProvider
{	
	private static final int	MAX_RECENT_FILE_PATHS	= 8;
	
	public IStorageLocation newLocation(URL url)
	{
		return new URLStorageLocation(this, url);
	}
	
	public StorageLocationPanel createLocationPanel(Composite parent, int flags)
	{
		return new URLStorageLocationPanel(this, parent, flags);
	}
	
	public String[] getRecentFilePaths()
	{
		String[]	uiValues	= getManager().getUIValues(this, "paths");
		// The initpath fallback is only returned here and is not stored in the manager.
		if (uiValues.length == 0)
		{
			String	initialPath	= getExtension().getAttribute("initpath");
			if (initialPath != null && initialPath.length() > 0)
			{
				uiValues	= new String[]{new Path(decodePath(initialPath)).toOSString()};
			}
		}
		return uiValues;
	}
	
	public void addRecentFilePath(String path)
	{
		if (path != null && path.length() > 0)
		{
			// Null or empty paths are ignored; the manager is passed a cap of 8 entries.
			getManager().prependToUIValues(this, "paths", path, MAX_RECENT_FILE_PATHS);
		}
	}
	
	public static String decodePath(String path)
	{
		return path;
	}
	
	public static String encodePath(String path)
	{
		return path;
	}
}

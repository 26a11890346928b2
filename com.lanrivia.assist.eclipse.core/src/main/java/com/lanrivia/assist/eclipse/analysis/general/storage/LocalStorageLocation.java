/*
 * Storage location inside the plugin's state area: the type's plugin state location plus the
 * type's directory name. StorageManager returns it for the designator "workspace".
 */
package com.lanrivia.assist.eclipse.analysis.general.storage;

import java.io.File;

import org.eclipse.core.runtime.IPath;

public class LocalStorageLocation extends StorageLocation
{
    public LocalStorageLocation(StorageManager manager, StorageLocationType type)
    {
        super(manager, type);
    }

    protected File computeDirectory()
    {
        IPath pluginLocation = getType().getPlugin().getStateLocation();
        IPath fullLocation = pluginLocation.append(getType().getDirectoryName());
        return fullLocation.toFile();
    }
}

package com.lanrivia.assist.eclipse.analysis.general.storage;

import java.io.File;

/**
 * Represents a storage location whose directory exists in a
 * hidden ".codepro" directory in the users home directory.
 */
public class UserStorageLocation extends StorageLocation
{
    private static final String CODEPRO_DIRECTORY_NAME = ".codepro";
	
	public UserStorageLocation(StorageManager manager, StorageLocationType type)
	{
		super(manager, type);
	}
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation#computeDirectory()
	 */
	protected File computeDirectory() {
		// Recomputed from the user.home property on every call: the home directory, then .codepro,
		// then the type's directory name.
		File rootDir = new File(System.getProperty("user.home"), CODEPRO_DIRECTORY_NAME);
		return new File(rootDir, getType().getDirectoryName());
	}

}

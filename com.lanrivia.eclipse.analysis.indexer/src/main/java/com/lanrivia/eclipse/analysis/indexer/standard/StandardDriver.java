package com.lanrivia.eclipse.analysis.indexer.standard;

import com.lanrivia.eclipse.analysis.indexer.index.configuration.IndexConfigurationInstance;
import com.lanrivia.eclipse.analysis.indexer.workspace.driver.WorkspaceIndexingDriver;

/**
 * Holds the one driver of the workspace index, configured from the extension registry.
 */
public final class StandardDriver
{
	private static WorkspaceIndexingDriver instance;

	private StandardDriver()
	{
	}

	public static synchronized WorkspaceIndexingDriver instance()
	{
		if (instance == null)
			instance = new WorkspaceIndexingDriver(new IndexConfigurationInstance());
		return instance;
	}
}

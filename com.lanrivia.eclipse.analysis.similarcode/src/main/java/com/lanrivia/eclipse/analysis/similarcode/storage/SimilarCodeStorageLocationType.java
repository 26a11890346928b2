/*
 * Storage location type for similar-code results, registered as "similarCode" and sorted by date.
 * createItem turns either an existing .scr file or an in-memory result set into a
 * StoredSimilarCodeResults. A new result set is first exported to a file in the location's
 * directory.
 */
package com.lanrivia.eclipse.analysis.similarcode.storage;

import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocationType;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.external.internal.SimilarCodeResultSetExporter;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.core.runtime.Plugin;

public class SimilarCodeStorageLocationType extends StorageLocationType
{
	public SimilarCodeStorageLocationType()
	{
		super("similarCode", StorageLocationType.SORT_BY_DATE);
	}

	public Plugin getPlugin()
	{
		return SimilarCodeAnalyzer.getDefault();
	}

	public StoredItem createItem(StorageLocation location, Object dataItem)
	{
		// Dispatches on the runtime type; anything that is neither a File nor a result set yields
		// null.
		if (dataItem instanceof File)
		{
			return createItem(location, (File)dataItem);
		}
		if (dataItem instanceof SimilarCodeResultSet)
		{
			return createItem(location, (SimilarCodeResultSet)dataItem);
		}
		return null;
	}

	public StoredItem createItem(StorageLocation location, File file)
	{
		if (!file.exists())
		{
			return null;
		}

		String fileName = file.getName();
		// Only an existing file with the exact, case-sensitive .scr suffix becomes an item; any
		// other file yields null.
		if (fileName.endsWith(".scr"))
		{
			return new StoredSimilarCodeResults(location, file);
		}
		return null;
	}

	private StoredItem createItem(StorageLocation location, SimilarCodeResultSet resultSet)
	{
		FileWriter fileWriter = null;
		// The name is the start time in milliseconds written in hexadecimal, e.g. 255 ms gives
		// ff.scr, so two result sets with the same start time share one file name.
		String fileName = Long.toString(resultSet.getExecutionStartTime().getTime(), 16) + ".scr";
		File directory = location.getDirectory();
		// mkdirs makes sure the directory exists before the writer opens the file.
		directory.mkdirs();

		File file = new File(directory, fileName);
		try
		{
			fileWriter = new FileWriter(file);
			PrintWriter printWriter = new PrintWriter(fileWriter);
			SimilarCodeResultSetExporter exporter = new SimilarCodeResultSetExporter(printWriter);
			exporter.export(resultSet);
		} catch (IOException exception)
		{
			Logger.log("Could not export similar code result set", exception);
		} finally
		{
			if (fileWriter != null)
			{
				try
				{
					fileWriter.close();
				} catch (IOException ignore)
				{
				}
			}
		}
		// Reached even when the export failed, so the returned item carries the in-memory result
		// set either way.
		return new StoredSimilarCodeResults(location, file, resultSet);
	}
}

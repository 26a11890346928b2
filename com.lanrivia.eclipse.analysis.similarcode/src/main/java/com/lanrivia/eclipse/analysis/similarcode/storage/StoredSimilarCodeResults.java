/*
 * Stored item backed by one .scr file that holds an exported similar-code result set. The data is
 * either supplied at construction or rebuilt from the file by createData. saveData writes loaded
 * data back, computeName falls back to the file when nothing is loaded, and createCopy duplicates
 * the file into another location.
 */
package com.lanrivia.eclipse.analysis.similarcode.storage;

import com.lanrivia.assist.eclipse.analysis.general.storage.StorageException;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.external.internal.SimilarCodeResultSetExporter;
import com.lanrivia.eclipse.analysis.similarcode.external.internal.SimilarCodeResultSetImporter;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class StoredSimilarCodeResults extends StoredItem
{
	public StoredSimilarCodeResults(StorageLocation location, File file)
	{
		super(location, file);
	}

	/**
	 * Used by the location type right after exporting a new result set, so the data is already in
	 * memory.
	 */
	protected StoredSimilarCodeResults(StorageLocation location, File file, Object data)
	{
		super(location, file, data);
	}

	public boolean hasDataOfType(Class dataClass)
	{
		// The class is loaded by name on the first call and cached in the static field. The answer
		// is true when the requested class is the result set class or one of its supertypes.
		Class clazz = resultSetClass;
		if (clazz == null)
		{
			try
			{
				clazz = Class.forName("com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet");
			}
			catch (ClassNotFoundException cnfe)
			{
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			resultSetClass = clazz;
		}
		return dataClass.isAssignableFrom(clazz);
	}

	public void saveData ()
	{
		FileWriter writer = null;
		SimilarCodeResultSet resultSet = (SimilarCodeResultSet) getDataOrNull();
		// Nothing is loaded, so there is nothing to write and the file is left as it is.
		if (resultSet == null)
		{
			return;
		}

		try
		{
			writer = new FileWriter(getFile());
			SimilarCodeResultSetExporter exporter = new SimilarCodeResultSetExporter(
				new PrintWriter(writer));
			exporter.export(resultSet);
		}
		catch (Exception exception)
		{
			// Any failure is only logged, and the caller is not told that the save failed.
			Logger.log("Could not save similar code result set", exception);
		}
		finally
		{
			try
			{
				if (writer != null)
				{
					writer.close();
				}
			}
			catch (IOException ignore)
			{
			}
		}
	}

	public StoredItem[] getRequiredItems()
	{
		return EMPTY_ITEM_LIST;
	}

	protected Object createData()
	{
		try
		{
			SimilarCodeResultSetImporter importer = new SimilarCodeResultSetImporter();
			// Any import failure is logged and leaves the data null.
			return importer.importResultSet(getFile());
		} catch (Exception exception)
		{
			Logger.log("Could not import similar code result set", exception);
			return null;
		}
	}

	protected String computeName()
	{
		String name;
		Object data = getDataOrNull();
		if (data instanceof SimilarCodeResultSet)
		{
			name = ((SimilarCodeResultSet) data).getRequest().getDescription();
		}
		else
		{
			// Without loaded data, the name comes from the file through the importer, and any
			// failure yields a null name.
			try
			{
				SimilarCodeResultSetImporter importer = new SimilarCodeResultSetImporter();
				name = importer.importResultSetName(getFile());
			}
			catch (Exception exception)
			{
				return null;
			}
		}
		return name;
	}

	protected StoredItem createCopy(StorageLocation location) throws StorageException
	{
		File newFile = new File(location.getDirectory(), getFile().getName());
		// An existing file of the same name at the target is reused as it is and is not
		// overwritten.
		if (newFile.exists())
		{
			return new StoredSimilarCodeResults(location, newFile);
		}
		try
		{
			FileUtilities.create(newFile);
			FileUtilities.copyFile(getFile(), newFile);

			return new StoredSimilarCodeResults(location, newFile);
		}
		catch (Exception exception)
		{
			// A creation or copy failure is wrapped together with the source path and the target
			// location.
			throw new StorageException(
				"Could not copy " + getFile().getAbsolutePath() + " to " + location, exception);
		}
	}

	static Class resultSetClass;
}

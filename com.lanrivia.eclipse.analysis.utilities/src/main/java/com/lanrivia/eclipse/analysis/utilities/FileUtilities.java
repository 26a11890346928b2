package com.lanrivia.eclipse.analysis.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;

/**
 * Static helpers for files in the local file system.
 */
public class FileUtilities
{
	private FileUtilities()
	{
		super();
	}

	/**
	 * Copies everything the input stream holds to the output stream, then closes both.
	 */
	public static void copyFile(InputStream input, OutputStream output) throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) >= 0)
			{
				output.write(buffer, 0, count);
			}
		}
		finally
		{
			try
			{
				input.close();
			}
			finally
			{
				output.close();
			}
		}
	}

	/**
	 * Copies the contents of the source file into the target file, replacing what it held.
	 */
	public static void copyFile(File source, File target) throws IOException
	{
		copyFile(new FileInputStream(source), target);
	}

	/**
	 * Copies the contents that the URL names into the target file.
	 */
	public static void copyFile(URL source, File target) throws IOException
	{
		copyFile(source.openStream(), target);
	}

	/**
	 * Copies everything the input stream holds into the target file, then closes both. The input
	 * stream is closed as well when the target cannot be opened.
	 */
	private static void copyFile(InputStream input, File target) throws IOException
	{
		OutputStream output;
		try
		{
			output = new FileOutputStream(target);
		}
		catch (IOException exception)
		{
			input.close();
			throw exception;
		}
		copyFile(input, output);
	}

	/**
	 * Creates the file, and the directories above it, if it does not exist yet.
	 */
	public static void create(File file) throws IOException
	{
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}
		file.createNewFile();
	}

	/**
	 * Deletes the file, or the directory with everything in it.
	 *
	 * @return <code>true</code> if it no longer exists
	 */
	public static boolean delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				delete(children[i]);
			}
		}
		return file.delete() || !file.exists();
	}

	/**
	 * Returns the name of the file without its last extension, so "report.html" gives "report".
	 */
	public static String getBaseName(File file)
	{
		String name = file.getName();
		int index = name.lastIndexOf('.');
		return index > 0 ? name.substring(0, index) : name;
	}

	/**
	 * Returns the text of the file, read in the platform's default encoding.
	 */
	public static String getContents(File file) throws IOException
	{
		Reader reader = new FileReader(file);
		try
		{
			StringBuffer buffer = new StringBuffer((int) file.length());
			char[] characters = new char[8192];
			int count;
			while ((count = reader.read(characters)) >= 0)
			{
				buffer.append(characters, 0, count);
			}
			return buffer.toString();
		}
		finally
		{
			reader.close();
		}
	}

	/**
	 * Returns the directory of the given name in the parent directory, creating it if needed.
	 */
	public static File getOrCreateDirectory(File parent, String name)
	{
		File directory = new File(parent, name);
		if (!directory.exists())
		{
			directory.mkdirs();
		}
		return directory;
	}
}

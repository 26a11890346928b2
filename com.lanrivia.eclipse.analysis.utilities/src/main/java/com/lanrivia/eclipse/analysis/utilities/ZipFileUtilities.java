package com.lanrivia.eclipse.analysis.utilities;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.PluginUtilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

public class ZipFileUtilities
{
	private ZipFileUtilities()
	{
		super();
	}
	
	/**
	 * Returns a zip file from the given plugin.
	 * 
	 * @param plugin the plugin to search
	 * @param zipFilePath the path of the zip file in the plugin.
	 * @return the zip file or <code>null</code>
	 */
	public static ZipFile fromPlugin(Plugin plugin, IPath zipFilePath)
	{
		try
		{
			// Returns null when the path does not exist in the plugin.
			URL url = plugin.find(zipFilePath);
			if (url == null)
			{
				return null;
			}

			// The resolved URL is turned into a file path. Spaces are encoded so that the URI
			// constructor accepts it; any failure is logged and yields null.
			String fileName = URLUtilities.encodeURL(Platform.resolve(url).toExternalForm()); 
			
			return new ZipFile(new File(new URI(fileName)).getAbsolutePath());
		}
		catch (Exception ex)
		{
			Logger.log("Could not access ZIP file " + zipFilePath + " in plug-in "
						+ PluginUtilities.getId(plugin), ex);
			return null;
		}
	}
	

	/**
	 * Creates a zipfile which contains all the specified files.
	 * 
	 * @param zipFile the zip file to be created
	 * @param topDir the common prefix of every <code>File</code> to be zipped.
	 * 		This prefix will _not_ be part of the zipped entries' names.
	 * @param files an array of <code>File</code> to be added to the zip file.
	 */
	public static void zip(File zipFile, String topDir, File[] files)
						throws IOException
	{
		// Example: topDir "/work/" and file "/work/a/b.txt" give entry "a/b.txt". Without the
		// trailing separator the name starts with "/". Names use the platform separator.
		int topDirSize = topDir.length(); // length of the prefix that will not be in the jar entries
		FileOutputStream fos = new FileOutputStream(zipFile);
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fos));
		int n = files.length;
		try
		{
			for (int i = 0; i < n; i++)
			{
				addToZip(out, topDirSize, files[i]);
			}
		}
		finally
		{
			// Closing writes the zip central directory and closes fos.
			out.close();
		}
	}
	
	private static void addToZip(ZipOutputStream out, int offset, File file)
				throws IOException
	{
		if (file.isDirectory())
		{
			// Directories add no entries of their own, so empty directories are left out of the
			// archive.
			File[] children = file.listFiles();
			int length = children.length;
			for (int i = 0; i < length; i++)
			{
				addToZip(out, offset, children[i]);
			}
			return;
		}
		
		String absolutePath = file.getAbsolutePath();
		// putNextEntry closes the previous entry, so entries are never closed explicitly here.
		ZipEntry entry = new ZipEntry(absolutePath.substring(offset));
        out.putNextEntry(entry);

        byte[] buf = new byte[4096];
        int len;
        FileInputStream in = null;
        try
        {
        	in = new FileInputStream(file);
			while ((len = in.read(buf)) >= 0) // -1 means end of stream
			{
				out.write(buf, 0, len);
			}
        }
		finally
		{
			if (in != null)
			{
				in.close();
			}
		}
	}
	
	
	/**
	 * Copies the content of a zip file to a directory, possibly including
	 * 'META-INF/' entries.
	 * 
	 * @param file the zip file to use.
	 * @param dir the target directory in which the zip file's content will be copied.
	 * @param copyMetaInf specifies whether the entries of the zip file that are in the
	 * 		'META-INF' directory should be copied.
	 */
	public static void unzip(ZipFile file, IPath dir, boolean copyMetaInf)
					throws IOException
	{
		for (Enumeration entries = file.entries(); entries.hasMoreElements(); )
		{
			ZipEntry entry = (ZipEntry)entries.nextElement();
			String entryPath = entry.getName();
			
			// Matching is case-sensitive and needs the exact "META-INF/" prefix with a forward
			// slash.
			if (! copyMetaInf && entryPath.startsWith("META-INF/"))
			{
				continue;
			}
			
			// Entries that resolve outside dir throw here, before anything is written for them.
			File newFile = resolveEntry(dir, entryPath);
			
			if (entry.isDirectory())
			{
				// Assume directories are stored parents first then children.
				if (! newFile.exists())
				{
					newFile.mkdirs();
				}
			}
			else
			{
				// Existing files are never overwritten; the entry is skipped.
				if (! newFile.exists())
				{
					File parent = newFile.getParentFile();
					if (parent != null)
					{
						parent.mkdirs(); // in case the folder doesn't appear in the ZipFile
					}
					newFile.createNewFile();
					FileUtilities.copyFile(file.getInputStream(entry), new FileOutputStream(newFile));
				}
			}
		}
	}
	
	/**
	 * Copies the content of a zip file to a directory, possibly including
	 * 'META-INF/' entries.
	 * 
	 * @param in the input stream for input the zip file content from
	 * @param outputDirectory the directory in which entries will be contained
	 * @param copyMetaInf specifies whether the entries of the zip file that are in the
	 * 		'META-INF' directory should be copied.
	 */
	public static void unzip(InputStream in, IPath outputDirectory, boolean copyMetaInf)
								throws IOException
	{
		// Same rules as the ZipFile variant, but entries are read in order from one stream.
		byte[] buffer = new byte[8192];
		ZipInputStream zin = new ZipInputStream(in);
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null)
		{
			String entryPath = entry.getName();
			if (copyMetaInf || ! entryPath.startsWith("META-INF/"))
			{
				File newFile = resolveEntry(outputDirectory, entryPath);
			    if (entry.isDirectory())
			    {
			        // Assume directories are stored parents first then children.
					if (! newFile.exists())
					{
			    		newFile.mkdirs();
					}
			    }
			    else
			    {
			    	if (! newFile.exists())
			    	{
			    		File parent = newFile.getParentFile();
			    		if (parent != null)
			    		{
			    			parent.mkdirs(); // in case the folder doesn't appear in the ZipFile
			    		}
			    		newFile.createNewFile();
			    		OutputStream out = new FileOutputStream(newFile);
			            // read returns -1 at the end of the current entry, not of the whole
			            // stream.
			            try
			            {
			            	for (int read = zin.read(buffer, 0, buffer.length); read >= 0; read = zin.read(buffer, 0, buffer.length))
			            	{
			            		out.write(buffer, 0, read);
			            	}
			            }
			            finally
			            {
			            	out.close();
			            }
			    	}
			    }
			}
            // closeEntry skips any unread data, including entries that were filtered out or
            // already exist.
            zin.closeEntry();
		}
	}
	
	/**
	 * Returns the file for the given zip entry inside the given directory.
	 * Entries that would resolve to a location outside of that directory are rejected.
	 */
	private static File resolveEntry(IPath dir, String entryPath)
					throws IOException
	{
		// Canonical paths resolve ".." and symbolic links. Example: dir "/out" with entry
		// "../etc/x" gives "/etc/x", which fails the "/out/" prefix check.
		String basePath = dir.toFile().getCanonicalPath();
		File newFile = dir.append(entryPath).toFile();
		String filePath = newFile.getCanonicalPath();
		// The separator keeps "/out2/x" from matching base "/out". A path equal to the base, such
		// as an entry ".", is allowed.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (! filePath.equals(basePath) && ! filePath.startsWith(prefix))
		{
			throw new IOException("Zip entry is outside of the target directory: " + entryPath);
		}
		return newFile;
	}
}

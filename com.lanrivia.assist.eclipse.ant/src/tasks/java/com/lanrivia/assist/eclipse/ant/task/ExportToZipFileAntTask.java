/*
 * Builds a zip archive from workspace resources by extending Ant's Zip task, and can add a
 * manifest listing a SHA and MD5 digest for each archived file. The setters record the include and
 * exclude patterns locally as well as passing them to Zip. execute turns the nested resources into
 * file sets and hands control to Zip. Zip then calls zipFile once per file, and each call can add
 * a manifest entry to a shared buffer. finalizeZipOutputStream then writes that buffer as the
 * archive's last entry before the stream is finished.
 */
package com.lanrivia.assist.eclipse.ant.task;

import com.lanrivia.assist.eclipse.ant.util.Base64Encoder;
import com.lanrivia.assist.eclipse.core.ant.data.Resources;
import com.lanrivia.assist.eclipse.core.ant.util.AntTaskUtils;
import com.lanrivia.assist.eclipse.core.ant.util.LeadupStructure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.zip.ZipOutputStream;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

public class ExportToZipFileAntTask extends Zip 
{
	/**
	 * Holds the single nested resources element, because addResources rejects a second one.
	 */
	protected Resources _resources;

	/**
	 * The pattern attributes are copied here as well as given to Zip, so that execute can pass
	 * them to AntTaskUtils.asFileSets and apply the excludes again to each file set it builds.
	 */
	protected String _excludes;
	protected File _excludesfile;
	protected String _includes;
	protected File _includesfile;
	/**
	 * True, the default, selects LeadupStructure.FULL for the file sets built in execute, and
	 * false selects NONE.
	 */
	protected boolean _createLeadupStructure = true;

	protected File _zipFile;
	/**
	 * Null turns manifest generation off. Otherwise the buffer holds the version header followed
	 * by one entry for each zipped file that resolves to a workspace file.
	 */
	protected StringBuffer _manifestContents = null;
	
	private static final String NEWLINE = "\r\n";
	private static final String MANIFEST_MAGIC = "Manifest-Version: 1.0\r\n\r\n";
	private static final String NAME_LABEL = "Name: ";
	private static final String DIGESTS_LABEL = "Digest-Algorithms: SHA MD5\r\n";
	private static final String SHA_LABEL = "SHA-Digest: ";
	private static final String MD5_LABEL = "MD5-Digest: ";
	private static final String MANIFEST_PATH = "meta-inf/Manifest.mf";

	public ExportToZipFileAntTask() 
	{
		super();
	}

	/**
	 * Sets the resources to include files from
	 * 
	 * @param resources	The passed in resources
	 */
	public void addResources(Resources resources) 
	{
		if (_resources != null) 
			throw new BuildException ("Cannot have multiple <Resource> definitions");
		_resources = resources;
	}

	public void setCreateLeadupStructure(boolean createLeadupStructure) 
	{
		_createLeadupStructure = createLeadupStructure;
	}

	public void setGenerateManifestFile(boolean generateManifestFile) 
	{
		// Passing true again throws away any text already gathered and starts a new buffer with
		// only the header.
		_manifestContents = generateManifestFile ? new StringBuffer (MANIFEST_MAGIC) : null;
	}

	public void setOverwriteFile(boolean overwrite) 
	{
		// Overwriting is Zip's update flag inverted. Overwrite true sets update false, so the
		// archive is rebuilt, while false adds entries to an existing archive.
		setUpdate(!overwrite);
	}

	public void setUseCompression(boolean compress) 
	{
		setCompress(compress);
	}

	public void setDestinationFilename(String value) 
	{
		// The value is decoded by AntTaskUtils.decodePath first and then goes through setZipfile,
		// so both the local field and Zip's own destination are set.
		setZipfile (AntTaskUtils.decodePath(value).toFile());
	}

	public void setZipfile(File zipFile) 
	{
		_zipFile = zipFile;
		super.setZipfile(zipFile);
	}

	public void setExcludes(String excludes) 
	{
		_excludes = excludes;
		super.setExcludes(excludes);
	}

	public void setExcludesfile(File excludesfile) 
	{
		_excludesfile = excludesfile;
		super.setExcludesfile(excludesfile);
	}

	public void setIncludes(String includes) 
	{
		_includes = includes;
		super.setIncludes(includes);
	}

	public void setIncludesfile(File includesfile) 
	{
		_includesfile = includesfile;
		super.setIncludesfile(includesfile);
	}

	public void setLogErrors(boolean value) 
	{
		log ("logErrors is not supported", Project.MSG_WARN);
	}

	public void setLogWarnings(boolean value) 
	{
		log ("logWarnings is not supported", Project.MSG_WARN);
	}

	public void setHaltOnError(boolean value) 
	{
		log ("haltOnError is not supported", Project.MSG_WARN);
	}

	public void setHaltOnWarning(boolean value) 
	{
		log ("haltOnWarning is not supported", Project.MSG_WARN);
	}

	/**
	 * Execute the task
	 * 
	 * @exception BuildException		If an error occurs
	 */
	public void execute() 
		throws BuildException 
	{
		log (getTaskName());
		AntTaskUtils.checkTaskName (getProject(), getTaskName());

		FileSet [] fileSets = AntTaskUtils.asFileSets (
			getProject(), 
			_resources,
			_createLeadupStructure ? LeadupStructure.FULL : LeadupStructure.NONE,
			_excludes,
			_excludesfile,
			_includes,
			_includesfile);
		// Each file set is registered before super.execute, which walks them all and calls zipFile
		// for each file.
		for (int i = 0; i < fileSets.length; i ++) 
		{
			if (_excludes != null)
				fileSets[i].setExcludes (_excludes);
			addFileset (fileSets[i]);
		}
		
		super.execute();
	}

	protected void zipFile(File file, ZipOutputStream zOut, String vPath, int mode) 
		throws IOException
	{
		// The archive entry is written first, so manifest entries follow the order in which Zip
		// writes the files.
		super.zipFile(file, zOut, vPath, mode);
		
		if (_manifestContents != null) 
			appendToManifest (vPath, file);
	}

	protected void finalizeZipOutputStream(ZipOutputStream zOut) 
		throws IOException
	{
		if (_manifestContents != null) 
		{
			InputStream in = new ByteArrayInputStream (_manifestContents.toString().getBytes());
			// This uses the stream overload of zipFile, which this class does not override, so the
			// manifest gets no digest entry for itself. Mode 0100644 is a regular file with
			// rw-r--r-- permissions. getBytes uses the platform default charset.
			zipFile(in, zOut, MANIFEST_PATH, System.currentTimeMillis(), null, 0100644);
		}
		super.finalizeZipOutputStream (zOut);
	}

	protected void appendToManifest(String pathname, File file)
		throws IOException
	{
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// Only files that map to a workspace IFile get an entry. Files outside the workspace give
		// null and are skipped without a message.
		IFile fileRes = root.getFileForLocation (new Path (file.getAbsolutePath()));
		if (fileRes != null)
		{
			try
			{
				appendToManifest (pathname, fileRes);
			}
			catch (CoreException e)
			{
				// The CoreException is wrapped because this method may only throw IOException.
				throw new BuildException (e);
			}
		}	
	}

	protected void appendToManifest(String pathname, IFile file)
		throws IOException, CoreException
	{
		// The entry is built apart from the manifest and appended at the end. A finished entry
		// reads Name: a/b.txt, then the Digest-Algorithms line, then the SHA-Digest and MD5-Digest
		// lines with Base64 values, then a blank line, with every line ended by CRLF.
		StringBuffer manifestEntry = new StringBuffer();
		manifestEntry.append (NAME_LABEL);
		manifestEntry.append (pathname);
		manifestEntry.append (NEWLINE);
		manifestEntry.append (DIGESTS_LABEL);
		manifestEntry.append (SHA_LABEL);
		
		byte [] fileContents = null;
		InputStream contentStream = file.getContents(false);
		// available() only sizes the buffers. The read array is at least 8192 bytes, so a 100-byte
		// file is read through 8192 bytes and a 20000-byte file through 20000.
		int chunkSize = contentStream.available();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream (chunkSize);
		byte [] readBuffer = new byte[Math.max (chunkSize, 8192)]; 
		int n = contentStream.read(readBuffer);
		// read returns -1 at end of stream, which ends the loop.
		while (n > 0)
		{
			buffer.write (readBuffer, 0, n);
			n = contentStream.read(readBuffer);
		}
		contentStream.close();
		// The digests are taken over the raw bytes of the file.
		fileContents = buffer.toByteArray();
		
		try 
		{
			// "SHA" is the Java name for SHA-1.
			byte[] hashValue = MessageDigest.getInstance("SHA").digest(fileContents);
			manifestEntry.append (Base64Encoder.encode (hashValue));
			manifestEntry.append (NEWLINE);
			manifestEntry.append (MD5_LABEL);
	
			hashValue = MessageDigest.getInstance("MD5").digest(fileContents);
			manifestEntry.append (Base64Encoder.encode (hashValue));
			manifestEntry.append (NEWLINE);
			manifestEntry.append (NEWLINE);
		} 
		catch (NoSuchAlgorithmException e) 
		{
			// If either algorithm is missing, the whole entry, including its Name line, is left
			// out of the manifest.
			return;
		}

		_manifestContents.append (manifestEntry.toString());
	}
}

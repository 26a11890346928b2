/*
 * Round-trips a directory tree through ZipFileUtilities in a temporary folder. It checks entry
 * naming, existing files and META-INF handling for both unzip forms, then checks that an entry
 * whose name climbs out of the target is refused. Each test removes its temporary directory with
 * FileUtilities.delete.
 */
package com.lanrivia.eclipse.analysis.utilities.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.analysis.utilities.ZipFileUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.Path;
import org.junit.Test;

public class ZipFileUtilitiesTest
{
	/**
	 * Creates any missing parent folders first, so nested paths such as sub/b.txt can be written.
	 */
	private static void write(File file, String text) throws IOException
	{
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	@Test
	public void zipThenUnzipKeepsRelativeEntriesAndSkipsMetaInf() throws Exception
	{
		File base = Files.createTempDirectory("zip").toFile();
		File source = new File(base, "src");
		write(new File(source, "a.txt"), "alpha");
		write(new File(source, "sub/b.txt"), "beta");
		write(new File(source, "META-INF/MANIFEST.MF"), "Manifest-Version: 1.0");
		File zip = new File(base, "out.zip");
		// The prefix ends in a separator, so entries are named relative to src with no leading
		// separator.
		ZipFileUtilities.zip(zip, source.getAbsolutePath() + File.separator, source.listFiles());

		ZipFile zipFile = new ZipFile(zip);
		// The entry is looked up with the platform separator, the name form the zip call is
		// expected to write.
		assertTrue(zipFile.getEntry("sub" + File.separator + "b.txt") != null);
		File target = new File(base, "target");
		target.mkdirs();
		// A file already sits at a.txt; unzipping with false must leave its text alone while still
		// creating sub/b.txt and must not write META-INF.
		write(new File(target, "a.txt"), "kept");
		ZipFileUtilities.unzip(zipFile, new Path(target.getAbsolutePath()), false);
		zipFile.close();

		assertEquals("beta", FileUtilities.getContents(new File(target, "sub/b.txt")));
		assertEquals("kept", FileUtilities.getContents(new File(target, "a.txt")));
		assertFalse(new File(target, "META-INF").exists());

		File streamTarget = new File(base, "stream");
		// The stream form with true writes META-INF as well, into a directory that does not exist
		// yet.
		ZipFileUtilities.unzip(new FileInputStream(zip), new Path(streamTarget.getAbsolutePath()), true);
		assertEquals("Manifest-Version: 1.0", FileUtilities.getContents(new File(streamTarget, "META-INF/MANIFEST.MF")));
		FileUtilities.delete(base);
		assertFalse(base.exists());
	}

	@Test
	public void entryOutsideTargetIsRefused() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		// An entry name starting with ../ would resolve to the target's parent directory.
		out.putNextEntry(new ZipEntry("../escaped.txt"));
		out.write("x".getBytes());
		out.close();
		File target = Files.createTempDirectory("unzip").toFile();
		try
		{
			ZipFileUtilities.unzip(new ByteArrayInputStream(bytes.toByteArray()), new Path(target.getAbsolutePath()), true);
			fail("an entry that leaves the directory must be refused");
		}
		catch (IOException expected)
		{
		}
		// The refusal must come before anything is written, so no file may appear beside the
		// target.
		assertFalse(new File(target.getParentFile(), "escaped.txt").exists());
		FileUtilities.delete(target);
	}
}

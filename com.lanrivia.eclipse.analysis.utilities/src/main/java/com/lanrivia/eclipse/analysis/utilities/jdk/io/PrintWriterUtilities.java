package com.lanrivia.eclipse.analysis.utilities.jdk.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * The returned writers are buffered, so nothing reaches the file until the caller flushes or
 * closes them.
 */
public final class PrintWriterUtilities
{

	private PrintWriterUtilities()
	{
		// Prevent construction because class only contains class-level operations
	}


	////////////////////////////////////////////////////////////////////////////////
	// PrintWriter: public static methods
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a writer where all methods use platform-specific line termination, output to the passed file,
	 * and uses UTF-8 character encoding.  The writer itself is not synchronized internally so users who
	 * need synchronized access should either write their own PrintWriter subclass that synchronizes
	 * writes, or synchronize their code on the writer for each write.
	 * @param file  The file to write output to.
	 * @return The PrintWriter instance.
	 * @throws IOException
	 */
	public static PrintWriter createPrintWriter(File file) throws IOException
	{
		return createPrintWriter(file, "UTF-8");  //$NON-NLS-1$
	}

	/**
	 * Creates a writer where all methods use platform-specific line termination, output to the passed file,
	 * and uses the passed character encoding.  Legal values of the encoding string follow the J2SE
	 * standard.  If an invalid encoding is passed, the default-of-the-platform encoding is silently used.
	 * An empty encoding string is permitted and uses the default-of-the-platform encoding.
	 * The writer itself is not synchronized internally so users who need synchronized access should either
	 * write their own PrintWriter subclass that synchronizes writes, or synchronize their code on the writer
	 * for each write.
	 * @param file  The file to write output to.
	 * @param encoding  The J2SE standard character encoding setting.
	 * @return The PrintWriter instance.
	 * @throws IOException
	 */
	public static PrintWriter createPrintWriter(File file, String encoding) throws IOException
	{
		// The file is opened once, before the encoding is tried, so the fallback reuses the same
		// stream instead of opening and truncating the file again. Open failures surface as
		// IOException.
		OutputStream outputStream = new FileOutputStream(file);

		try
		{
			// An unknown or empty encoding name makes OutputStreamWriter throw
			// UnsupportedEncodingException. Nothing has been written yet, so the stream can be
			// wrapped again.
			return new PrintWriter(new BufferedWriter(new OutputStreamWriter(outputStream, encoding)));
		}
		catch (UnsupportedEncodingException e)
		{
			// Ignored.  Fall through to the block below.
		}

		// An empty string or an invalid encoding has been passed in
		return new PrintWriter(new BufferedWriter(new OutputStreamWriter(outputStream)));
	}

}

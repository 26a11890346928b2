package com.lanrivia.jlib.dom;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * Writes through the out writer inherited from DOMWriter. The file-based constructors open the
 * file immediately.
 */
public class DOMFileWriter
		extends DOMWriter {

	/**
	 * Constructs a new writer.
	 */
	public DOMFileWriter()
			throws
				UnsupportedEncodingException {
		super(true);
	}
	//---------------------------------------------------------------------------------------

	/**
	 * Sets the output of this writer to default <code>PrintWriter</code> representation
	 * of the the specified file path.
	 */
	public DOMFileWriter(String aFilePath)
			throws
				UnsupportedEncodingException,
				FileNotFoundException {
		this(new File(aFilePath));
	}
	//---------------------------------------------------------------------------------------

	/**
	 * Sets the output of this writer to default <code>PrintWriter</code> representation
	 * of the the specified file.
	 */
	public DOMFileWriter(File aFile)
			throws
				UnsupportedEncodingException,
				FileNotFoundException {
		// FileOutputStream creates or truncates the file and throws FileNotFoundException if it
		// cannot be opened. Output is buffered, so it reaches the file only on flush or close.
		this(new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(aFile)), "UTF-8")));
	}
	//---------------------------------------------------------------------------------------

	/**
	 * Sets the output of this writer to the specified <code>PrintWriter</code>.
	 */
	public DOMFileWriter(PrintWriter aWriter)
			throws
				UnsupportedEncodingException {
		// Runs the base setup through the no-argument constructor before the output is assigned.
		this();

		setOutput(aWriter);
	}
	//---------------------------------------------------------------------------------------

	/**
	 * Sets the output of this writer to the specified <code>PrintWriter</code>.
	 */
	public void setOutput(PrintWriter aPrintWriter) {
		out = aPrintWriter;
	}
	//---------------------------------------------------------------------------------------

	/**
	 * Finish writing to this writer freeing any resources
	 * associated with the output <code>PrintWriter</code>.
	 */
	public void close() {
		// Closing the PrintWriter also closes the file stream under it, so the writer cannot be
		// used afterwards.
		out.close();
	}
	//---------------------------------------------------------------------------------------
}

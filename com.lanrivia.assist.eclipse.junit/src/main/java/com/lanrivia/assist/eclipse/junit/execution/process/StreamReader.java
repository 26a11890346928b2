package com.lanrivia.assist.eclipse.junit.execution.process;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Reads data from an InputStream and optionally writes it to a Writer.  The thread
 * must be stopped by calling stopReading().
 *
 */
public class StreamReader
	implements Runnable
{
	private InputStream inputStream;
	private Charset characterSet;
	private Writer writer;
	private volatile boolean done = false;
	private CharsetDecoder decoder;
	private ByteBuffer pendingBytes = ByteBuffer.allocate(0);

	/**
	 * Used whenever the caller passes no character set or a null one.
	 */
	private static final Charset DEFAULT_CHARACTER_SET = Charset.forName("UTF-8");

	/**
	 * Initializes the reader but does not write the data anywhere since it just reads it.
	 *
	 * @param stream The stream to read data from.
	 */
	public StreamReader(InputStream stream)
	{
		this(stream, (Writer) null);
	}

	/**
	 * Initializes the reader but does not write the data anywhere since it just reads it.
	 *
	 * @param stream The stream to read data from.
	 * @param characterSet The character set to use when decoding bytes to characters or
	 * null for the UTF-8 character set.
	 */
	public StreamReader(InputStream stream, Charset characterSet)
	{
		this(stream, characterSet, null);
	}

	/**
	 * Initializes the reader with a Writer to write data to.
	 *
	 * @param stream The stream to read data from.
	 * @param writer The writer or null if you don't care about the data.
	 */
	public StreamReader(InputStream stream, Writer writer)
	{
		this(stream, DEFAULT_CHARACTER_SET, writer);
	}

	/**
	 * Initializes the reader with a Writer to write data to.
	 *
	 * @param stream The stream to read data from.
	 * @param characterSet The character set to use when decoding bytes to characters or
	 * null for the UTF-8 character set.
	 * @param writer The writer or null if you don't care about the data.
	 */
	public StreamReader(InputStream stream, Charset characterSet, Writer writer)
	{
		inputStream = stream;
		if (characterSet == null)
		{
			this.characterSet = DEFAULT_CHARACTER_SET;
		}
		else
		{
			this.characterSet = characterSet;
		}
		this.writer = writer;
		decoder = this.characterSet.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	/**
	 * Decodes the bytes together with any incomplete character left from the previous
	 * chunk and writes the characters to the writer.
	 */
	private void decodeAndWrite(byte[] bytes, int length, boolean endOfInput) throws IOException
	{
		ByteBuffer input = ByteBuffer.allocate(pendingBytes.remaining() + length);
		input.put(pendingBytes);
		input.put(bytes, 0, length);
		input.flip();
		CharBuffer output = CharBuffer.allocate(bytes.length);
		boolean more = true;
		while (more)
		{
			more = decoder.decode(input, output, endOfInput).isOverflow();
			output.flip();
			writer.write(output.toString());
			output.clear();
		}
		pendingBytes = input;
	}

	/**
	 * Stop reading data.  This method must be called to stop the Threads created
	 * by this class.
	 */
	public void stopReading()
	{
		done = true;
	}

	/**
	 * Implementation of Runnable.run().
	 */
	public void run()
	{
		try
		{
			byte[] buffer = new byte[1024];
			int read;

			// Polling available() instead of blocking in read lets the done flag be seen at least
			// every 100 ms, even when the stream is silent.
			boolean last = false;
			while (!last)
			{
				last = done;
				try
				{
					int available = inputStream.available();
					while (available > 0)
					{
						// Reading no more than available() reports keeps this read from blocking.
						read = inputStream.read(buffer, 0, Math.min(buffer.length, available));
						if (writer != null)
						{
							decodeAndWrite(buffer, read, false);
						}
						available = inputStream.available();
					}
					if (last && writer != null)
					{
						decodeAndWrite(buffer, 0, true);
					}
				}
				catch (IOException exception)
				{
					// An I/O error is printed and polling continues; only stopReading ends the
					// loop.
					exception.printStackTrace();
				}
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		finally
		{
			// This reader owns both ends. The input stream and the writer are always closed here,
			// which for a ProcessReader makes readLine return null once it is drained.
			try
			{
				inputStream.close();
			}
			catch (IOException exception)
			{
				exception.printStackTrace();
			}
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException exception)
				{
					exception.printStackTrace();
				}
			}
		}
	}
}

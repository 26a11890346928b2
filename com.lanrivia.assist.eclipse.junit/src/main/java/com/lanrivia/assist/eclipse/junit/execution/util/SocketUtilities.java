package com.lanrivia.assist.eclipse.junit.execution.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Messages are framed as a 4-byte little-endian byte count followed by that many payload bytes.
 */
public class SocketUtilities
{
	/**
	 * The default number of milliseconds to wait for data to be received from AssistJunit before
	 * considering the socket closed.
	 */
	public static final int DEFAULT_READ_TIMEOUT = 10 * 1000;

	/**
	 * The number of milliseconds to sleep when available() returns 0 to prevent a tight loop.
	 */
	private static final int READ_WAIT_TIME = 100;

	/**
	 * The number of bytes in the message header.
	 */
	private static final int HEADER_SIZE = 4;

	/**
	 * This class contains only static methods.  It should never be instantiated.
	 */
	private SocketUtilities()
	{
	}

	/**
	 * Reads a request from the JUnit side of the socket.
	 *
	 * @param inputStream The InputStream to read data from.
	 * @return The data that was read.
	 * @exception IOException - IOException if receive times out or
	 * the data is incomplete
	 */
	public static String getData(InputStream inputStream)
		throws IOException
	{
		return getData(inputStream, new TimeBasedProcessTerminator(SocketUtilities.DEFAULT_READ_TIMEOUT));
	}

	/**
	 * Reads a request from the JUnit side of the socket.
	 *
	 * @param inputStream The InputStream to read data from.
	 * @param terminator Interface used to determine when to terminate the process.
	 * @return The data that was read.
	 * @exception IOException - IOException if receive times out or
	 * the data is incomplete
	 */
	public static String getData(InputStream inputStream, ProcessTerminator terminator)
		throws IOException
	{
		long startTime = System.currentTimeMillis();
		byte[] rawData;
		byte[] header;
		terminator.processHasStarted();

		// Wait for the header until the terminator says to stop. Sleep between
		// checks since available() returns immediately.
		while (inputStream.available() < HEADER_SIZE && !terminator.shouldBeTerminated())
		{
			waitForData();
		}
		// Checked again because the loop also exits when the terminator fires. Data that arrives
		// just in time is still accepted.
		if (inputStream.available() < HEADER_SIZE)
		{
			throw new IOException("Timeout: no data after " + (System.currentTimeMillis() - startTime) + " milliseconds");
		}
		// Read the 4-byte request length
		header = new byte[HEADER_SIZE];
		// At least HEADER_SIZE bytes are known to be available here.
		inputStream.read(header, 0, HEADER_SIZE);
		// Example: header bytes 16, 39, 0, 0 give 16 + 256 * 39 = 10000.
		int count = bytesToInt(header);
		// Grab the request data as it arrives until the terminator says to stop. A body larger
		// than the socket's receive buffer is never available at once.
		rawData = new byte[count];
		int received = 0;
		while (received < count)
		{
			int available = inputStream.available();
			if (available > 0)
			{
				received += inputStream.read(rawData, received, Math.min(available, count - received));
			}
			else if (terminator.shouldBeTerminated())
			{
				// If we don't have the full request available, fail
				throw new IOException("Invalid request checksum or incomplete data");
			}
			else
			{
				waitForData();
			}
		}
		// Convert the request data to a string
		// Decoded with the platform default charset, matching the String.getBytes() call in
		// sendData.
		String request = new String(rawData, 0, rawData.length);

		logCommMessage("Received: " + request);

		return request;
	}

	/**
	 * Sleeps between checks for data, since available() returns immediately.
	 */
	private static void waitForData() throws InterruptedIOException
	{
		try
		{
			Thread.sleep(READ_WAIT_TIME);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Interrupted while waiting for data");
		}
	}

	/**
	 * Sends a response to JUnit via the socket connection.
	 *
	 * @param outputStream The OutputStream to send data to.
	 * @param data The data to send.
	 */
	public static void sendData(OutputStream outputStream, String data)
		throws IOException
	{
		logCommMessage("Sending: " + data);
		// The header carries the length in bytes, not in characters.
		byte[] rawData = data.getBytes();
		byte[] header = new byte[HEADER_SIZE];

		intToBytes(rawData.length, header);
		try
		{
			outputStream.write(header);
			outputStream.write(rawData);
			outputStream.flush();
		}
		catch (Throwable e)
		{
			// Errors while sending are ignored.
		}
	}

	private static void logCommMessage(String message)
	{
	}

	private static int bytesToInt(byte[] bytes)
	{
		// The top byte is kept signed and the lower three unsigned, which is the two's-complement
		// reading. Example: bytes 255, 255, 255, 255 give -1.
		return byteToInt(bytes[0]) + 256 * (byteToInt(bytes[1]) + 256 * (byteToInt(bytes[2]) + 256 * bytes[3]));
	}

	private static int byteToInt(byte b)
	{
		// Maps a signed byte to 0..255. Example: -56 becomes 200.
		return b < 0 ? 256 + b : b;
	}

	private static void intToBytes(int value, byte[] bytes)
	{
		bytes[0] = intToByte(value);
		// Least significant byte first. Example: 10000 is written as 16, 39, 0, 0.
		value /= 256;
		bytes[1] = intToByte(value);
		value /= 256;
		bytes[2] = intToByte(value);
		value /= 256;
		bytes[3] = intToByte(value);
	}

	private static byte intToByte(int value)
	{
		// Maps 0..255 onto the signed byte range. Example: 200 becomes -56.
		value %= 256;
		return (byte) (value < 128 ? value : value - 256);
	}
}

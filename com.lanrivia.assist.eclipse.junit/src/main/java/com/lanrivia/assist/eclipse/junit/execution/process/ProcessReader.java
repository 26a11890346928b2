/*
 * Turns text written through the Writer methods into whole lines that another thread takes with
 * readLine. Each write appends to a pending partial line, and parseLines splits it and wakes
 * waiting readers. close queues any leftover partial line, and readLine returns null once the
 * queue drains.
 */
package com.lanrivia.assist.eclipse.junit.execution.process;

import java.io.Writer;
import java.util.ArrayList;

public class ProcessReader extends Writer
{

	private boolean closed = false;
	private ArrayList lines = new ArrayList();
	private String currentLine;
	private boolean crPending = false;

	public ProcessReader()
	{
	}

	public String readLine()
	{
		synchronized (this)
		{
			// Returns null only after close has run and every queued line is taken; until then it
			// waits for notifyAll from write or close.
			while (!closed || !lines.isEmpty())
			{
				if (!lines.isEmpty())
				{
					return (String) lines.remove(0);
				}
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{

				}
			}
		}
		return null;
	}

	public void close()
	{
		synchronized (this)
		{
			closed = true;
			if (currentLine != null)
			{
				lines.add(currentLine);
				currentLine = null;
			}
			notifyAll();
		}
	}

	public void flush()
	{
	}

	public void write(char[] cbuf, int off, int len)
	{
		write(new String(cbuf, off, len));
	}

	public void write(String string)
	{
		synchronized (this)
		{
			if (!closed)
			{
				if (currentLine == null)
				{
					currentLine = string;
				}
				else
				{
					currentLine = currentLine + string;
				}
				if (parseLines())
				{
					notifyAll();
				}
			}
		}
	}

	public void write(String str, int off, int len)
	{
		write(str.substring(off, off + len));
	}

	private boolean parseLines()
	{
		boolean linesAdded = false;

		int i = 0;
		int startIndex = 0;
		int length = currentLine.length();

		// A \r that ended the previous chunk was already a line break, so a \n opening this chunk
		// is skipped: writing "a\r" then "\nb" yields the line "a" and leaves "b" pending, with no
		// extra empty line.
		if (crPending && length > 0)
		{
			crPending = false;
			if (currentLine.charAt(0) == '\n')
			{
				i = 1;
				startIndex = 1;
			}
		}

		while (i < length)
		{
			char currentChar = currentLine.charAt(i);

			if (currentChar == '\n')
			{
				lines.add(currentLine.substring(startIndex, i));
				linesAdded = true;
				i++;
				startIndex = i;
			}
			else if (currentChar == '\r')
			{
				lines.add(currentLine.substring(startIndex, i));
				linesAdded = true;

				if (i + 1 < length && currentLine.charAt(i + 1) == '\n')
				{
					i++;
				}
				else if (i + 1 == length)
				{
					crPending = true;
				}
				i++;
				startIndex = i;
			}
			else
			{
				i++;
			}
		}
		// Drops the consumed prefix, so only text after the last break stays pending.
		if (startIndex >= length)
		{
			currentLine = null;
		}
		else if (startIndex > 0)
		{
			currentLine = currentLine.substring(startIndex);
		}
		return linesAdded;
	}
}

package com.lanrivia.eclipse.analysis.team.cc;

import com.lanrivia.eclipse.analysis.team.DebugOptions;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one stream into a list of lines on its own thread. getLines is null until run starts and
 * complete only once the thread has ended.
 */
public class StreamThread extends Thread {

	private InputStream	stream;

	private List		lines;

	public StreamThread() {
		super();
	}

	/**
	 * Constructs a stream thread for reading and copying the output of the
	 * specified stream
	 * 
	 * @param is
	 *            Stream to read from
	 */
	public StreamThread(InputStream is) {
		super();
		this.stream = is;
	}

	/**
	 * Sets the stream to read from
	 * 
	 * @param is
	 */
	public void setStream(InputStream is) {
		this.stream = is;
	}

	/**
	 * Gets the lines of data that were read from the stream
	 * 
	 * @return Lines of data from the stream
	 */
	public List getLines() {
		return lines;
	}

	public void run() {
		BufferedReader in = null;
		try {
			// No charset is given, so bytes are decoded with the platform default.
			InputStreamReader isr = new InputStreamReader(stream);
			in = new BufferedReader(isr);
			String s = null;
			lines = new ArrayList();
			while ((s = in.readLine()) != null) {
				if (Tracer.isTracing(DebugOptions.COMMAND_STREAM_READ)) {
					Tracer.trace(DebugOptions.COMMAND_STREAM_READ,
							"StreamThread.run():" + s);
				}
				lines.add(s);
			}
			isr.close();
			in.close();
		} catch (IOException ex) {
			Logger.log("Error while reading from command stream", ex);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					Logger.log("Error while closing command stream", ex);
				}
			}
		}
		if (Tracer.isTracing(DebugOptions.COMMAND_STREAM_READ)) {
			Tracer.trace(DebugOptions.COMMAND_STREAM_READ,
					"StreamThread.run() " + this.getName() + " lines="
							+ lines.size());
		}
	}
}

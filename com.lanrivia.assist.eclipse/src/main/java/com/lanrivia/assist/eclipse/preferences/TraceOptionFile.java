/*
 * Loads the trace option lines of one plugin's .options file, found through PluginUtilities, into
 * a lazily filled list of TraceOption objects. getOptions and getRawOptions call readOptions on
 * first use; subclasses may override getOptionsFileURL to read a different file and may change the
 * raw list.
 */
package com.lanrivia.assist.eclipse.preferences;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.PluginUtilities;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TraceOptionFile {

	private String pluginId;

	private ArrayList options;

	public TraceOptionFile(String pluginId) {
		this.pluginId = pluginId;
	}

	public List getOptions() {
		return Collections.unmodifiableList(getRawOptions());
	}

	protected List getRawOptions() {
		if (options == null) {
			readOptions();
		}
		return options;
	}

	/**
	 * The list is replaced before reading, so a second call rereads from scratch; with no URL the
	 * list stays empty, and after an IOException it keeps the lines read so far.
	 */
	public void readOptions() {
		options = new ArrayList();

		URL url = getOptionsFileURL();
		if (url == null) {
			return;
		}

		LineNumberReader reader = null;
		try {
			reader = new LineNumberReader(new InputStreamReader(
					new BufferedInputStream(url.openStream())));

			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();

				// Skip blank lines and comments.
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}

				// An option set to "false" is recorded with the value "true".
				int index = line.indexOf('=');
				// For example "debug/trace=false" becomes "debug/trace = true"; a line that begins
				// with '=' is left unchanged.
				if (index > 0) {
					String value = line.substring(index + 1).trim();
					if (value.equals("false")) {
						String key = line.substring(0, index).trim();
						line = new StringBuffer(key).append(" = true")
								.toString();
					}
				}

				options.add(new TraceOption(line));
			}
		} catch (FileNotFoundException ex) {
			// No options file; nothing to read.
			return;
		} catch (IOException ex) {
			Logger.log(ex);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				Logger.log(ex);
			}
		}
	}

	public URL getOptionsFileURL() {
		return PluginUtilities.getUrl(pluginId, ".options");
	}
}

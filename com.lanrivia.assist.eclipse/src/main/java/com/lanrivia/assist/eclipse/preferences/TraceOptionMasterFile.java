/*
 * Holds the single .options file in the process working directory, where the chosen trace settings
 * are written. It reuses the parent's parsing and lazy list, records edits in a modified flag, and
 * save rewrites the file from that list only when the flag is set.
 */
package com.lanrivia.assist.eclipse.preferences;

import com.lanrivia.eclipse.debug.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

public class TraceOptionMasterFile extends TraceOptionFile {

	private static TraceOptionMasterFile instance;

	private boolean modified = false;

	private TraceOptionMasterFile() {
		// No plugin id is needed because getOptionsFileURL is overridden.
		super(null);
	}

	public static TraceOptionMasterFile getInstance() {
		if (instance == null) {
			instance = new TraceOptionMasterFile();
		}
		return instance;
	}

	public URL getOptionsFileURL() {
		try {
			return getOptionsFile().toURL();
		} catch (MalformedURLException ex) {
			Logger.log(ex);
		}
		return null;
	}

	public File getOptionsFile() {
		String userDir = System.getProperty("user.dir").replace(
				File.separatorChar, '/');
		// For example "C:\work" becomes "C:/work/".
		if (!userDir.endsWith("/")) {
			userDir = new StringBuffer(userDir).append("/").toString();
		}

		return new File(userDir, ".options");
	}

	public void addOption(TraceOption opt) {
		if (opt == null) {
			throw new IllegalArgumentException();
		}
		// Adding an option equal to one already listed changes nothing.
		if (!getOptions().contains(opt)) {
			getRawOptions().add(opt);
			modified = true;
		}
	}

	public void removeOption(TraceOption opt) {
		if (opt == null) {
			throw new IllegalArgumentException();
		}
		if (getRawOptions().remove(opt)) {
			modified = true;
		}
	}

	public boolean isModified() {
		return modified;
	}

	public void save() throws IOException {
		if (!modified) {
			return;
		}

		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new BufferedWriter(new FileWriter(
					getOptionsFile())));
			for (Iterator iter = getOptions().iterator(); iter.hasNext();) {
				TraceOption opt = (TraceOption) iter.next();
				writer.println(opt.getLine());
			}
		} finally {
			if (writer != null) {
				writer.close();
			}
		}

		// This is reached only after every line is written, so a failed write leaves the flag set
		// and a later save tries again.
		modified = false;
	}
}

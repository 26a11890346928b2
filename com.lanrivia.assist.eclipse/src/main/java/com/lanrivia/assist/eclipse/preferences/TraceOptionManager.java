/*
 * Gathers the trace options declared by a fixed list of plugins and reconciles them with the
 * master list that TraceOptionMasterFile keeps. getAllOptions reads each plugin file once and
 * caches the array; getActiveOptions and setActiveOptions compare that array against the master
 * list using TraceOption equality, which checks key and value.
 */
package com.lanrivia.assist.eclipse.preferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TraceOptionManager {

	private static TraceOptionManager instance;

	private TraceOption[] allOptions;

	private TraceOptionManager() {
	}

	public static TraceOptionManager getInstance() {
		if (instance == null) {
			instance = new TraceOptionManager();
		}
		return instance;
	}

	public TraceOption[] getAllOptions() {
		if (allOptions == null) {
			ArrayList result = new ArrayList();
			// Plugins are read in this order, which sets the order of the options; a plugin with
			// no options file adds nothing.
			result.addAll(new TraceOptionFile("com.lanrivia.eclipse.debug")
					.getOptions());
			result.addAll(new TraceOptionFile("com.lanrivia.eclipse.startup")
					.getOptions());
			result.addAll(new TraceOptionFile("com.lanrivia.assist.eclipse.core")
					.getOptions());
			result.addAll(new TraceOptionFile("com.lanrivia.assist.eclipse.coverage")
					.getOptions());
			result.addAll(new TraceOptionFile("com.lanrivia.assist.eclipse.junit")
					.getOptions());

			result
					.addAll(new TraceOptionFile("org.eclipse.core.runtime")
							.getOptions());
			result
					.addAll(new TraceOptionFile("org.eclipse.core.resources")
							.getOptions());
			result.addAll(new TraceOptionFile("org.eclipse.jdt.core")
					.getOptions());

			allOptions = (TraceOption[]) result.toArray(new TraceOption[result
					.size()]);
		}

		return allOptions;
	}

	public TraceOption[] getActiveOptions() {
		TraceOptionMasterFile masterOptions = TraceOptionMasterFile
				.getInstance();
		List active = masterOptions.getOptions();

		List result = new ArrayList();
		TraceOption option;
		TraceOption[] known = getAllOptions();
		for (int i = 0; i < known.length; i++) {
			option = known[i];
			// Only known options are reported, so a master entry that matches no plugin option is
			// not returned.
			if (active.contains(option)) {
				result.add(option);
			}
		}

		return (TraceOption[]) result
				.toArray(new TraceOption[result.size()]);
	}

	public void setActiveOptions(Object[] checkedOptions) throws IOException {
		TraceOptionMasterFile masterOptions = TraceOptionMasterFile
				.getInstance();

		List checked = Arrays.asList(checkedOptions);
		TraceOption option;
		TraceOption[] known = getAllOptions();
		// A known option is added when checked and removed otherwise; master entries that match no
		// known option are left alone, and save writes only if something changed.
		for (int i = 0; i < known.length; i++) {
			option = known[i];
			if (checked.contains(option)) {
				masterOptions.addOption(option);
			} else {
				masterOptions.removeOption(option);
			}
		}

		masterOptions.save();
	}
}

/*
 * Read-only view of output settings: which levels and extras to write, whether to include graphs
 * and external nodes, an RGB value and a connection style.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.util;

import org.eclipse.swt.graphics.RGB;

public interface DependencyPreferences {
	/**
	 * These are the possible values returned by getConnectionStyle.
	 */
	int CONNECTION_STYLE_STRAIGHT_LINE = 0;
	int CONNECTION_STYLE_MANHATTAN = 1;

	boolean getWriteProjects();

	boolean getWritePackages();

	boolean getWriteTypes();

	boolean getWriteExplanations();

	boolean getIncludeGraphs();

	boolean getIncludeExternalNodes();

	RGB getSCCRGB();

	int getConnectionStyle();
}

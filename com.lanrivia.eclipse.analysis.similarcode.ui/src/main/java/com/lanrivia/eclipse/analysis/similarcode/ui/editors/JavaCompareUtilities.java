/*
 * Static helpers that take the Java text tools and a Java document partitioner from JDT's UI
 * plugin, or return null when it has no instance.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.ui.text.JavaTextTools;
import org.eclipse.jface.text.IDocumentPartitioner;

/**
 * Access to the Java text tools of JDT for the compare viewer.
 */
@SuppressWarnings("restriction")
class JavaCompareUtilities {

	private JavaCompareUtilities() {
	}

	static JavaTextTools getJavaTextTools() {
		JavaPlugin plugin = JavaPlugin.getDefault();
		// Null when the JDT UI plugin has no default instance; createJavaPartitioner then returns
		// null as well.
		return plugin != null ? plugin.getJavaTextTools() : null;
	}

	static IDocumentPartitioner createJavaPartitioner() {
		JavaTextTools tools = getJavaTextTools();
		return tools != null ? tools.createDocumentPartitioner() : null;
	}
}

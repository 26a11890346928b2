/*
 * Prints an Eclipse JDT classpath entry as its kind constant name, a colon separator and its path.
 */
package com.lanrivia.eclipse.analysis.utilities;

import java.io.PrintWriter;

import org.eclipse.jdt.core.IClasspathEntry;

/**
 * A collection of utilities for IClasspathEntry's.
 * 
 */
public class IClasspathEntryUtilities {

	/**
	 * Private so the class serves only as a holder of static helpers.
	 */
	private IClasspathEntryUtilities() {
		super();
	}
	
	/**
	 * Writes no line break, so callers add their own separators. Unrecognised kinds print a
	 * placeholder, and the path is always printed.
	 */
	public static void printOn(IClasspathEntry entry, PrintWriter writer) {
		switch (entry.getEntryKind()) {
			case IClasspathEntry.CPE_LIBRARY : 	writer.print("CPE_LIBRARY"); //$NON-NLS-1$
												break;
			case IClasspathEntry.CPE_PROJECT :	writer.print("CPE_PROJECT"); //$NON-NLS-1$
												break;
			case IClasspathEntry.CPE_SOURCE :	writer.print("CPE_SOURCE"); //$NON-NLS-1$
												break;
			case IClasspathEntry.CPE_VARIABLE :	writer.print("CPE_VARIABLE"); //$NON-NLS-1$
												break;
			case IClasspathEntry.CPE_CONTAINER :writer.print("CPE_CONTAINER"); //$NON-NLS-1$
												break;
			default:							writer.print("<unknown kind>"); //$NON-NLS-1$
		}
		writer.print(" : "); //$NON-NLS-1$
		writer.print(entry.getPath());
	}

}

/*
 * Checks whether a file extension, given without its dot, is java or jav, ignoring case; a null
 * extension yields false.
 */
package com.lanrivia.eclipse.analysis.similarcode.util;

public class JavaUtils
{
	private static final String[] JAVA_LIKE_EXTENSIONS = { "java", "jav" };

	public static boolean isJavaLikeSourceFile(String fileExtension) {

		boolean rv = false;

		for (int i = 0; i < JavaUtils.JAVA_LIKE_EXTENSIONS.length; i++) {

			if (JavaUtils.JAVA_LIKE_EXTENSIONS[i].equalsIgnoreCase(fileExtension)) {
				rv = true;
				break;
			}
		}

		return rv;
	}
}

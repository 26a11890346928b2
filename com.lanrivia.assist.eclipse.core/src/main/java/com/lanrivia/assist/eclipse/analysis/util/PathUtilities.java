package com.lanrivia.assist.eclipse.analysis.util;

import org.apache.tools.ant.types.selectors.SelectorUtils;

/**
 * Matches resource paths against Ant-style patterns ("**" for any folders, "*" and "?" within a
 * name).
 */
public class PathUtilities {

	private PathUtilities() {
	}

	public static boolean matchPath(String pattern, String path, boolean caseSensitive) {
		return SelectorUtils.matchPath(pattern, path, caseSensitive);
	}
}

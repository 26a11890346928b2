/*
 * Holds the Eclipse debug option key for the Java source parser.
 */
package com.lanrivia.eclipse.analysis.similarcode.debug;

public interface SimilarCodeDebugOptions {

	public static final String JAVA_SOURCE_PARSER = "com.lanrivia.eclipse.analysis.similarcode/debug/javaSourceParser";
}

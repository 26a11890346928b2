/*
 * Declares a public class that has no fields or methods.
 */
package com.lanrivia.eclipse.analysis.deadcode;

public class ProgressMessages {
}

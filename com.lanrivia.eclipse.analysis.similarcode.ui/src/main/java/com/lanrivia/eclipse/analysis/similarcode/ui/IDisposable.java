/*
 * Declares a single no-argument dispose method for implementers to provide.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui;

public interface IDisposable {

	public void dispose();
}

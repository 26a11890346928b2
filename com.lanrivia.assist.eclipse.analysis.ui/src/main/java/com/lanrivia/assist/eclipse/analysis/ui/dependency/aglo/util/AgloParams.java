/*
 * Public mutable fields with default values; any caller can overwrite them without checks.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util;

public class AgloParams {
	public double k_begin_temp = 100.0;
    public double k_end_temp = .001;
    public int k_iterations = 1000;
    public int mon_delay = 2;
}

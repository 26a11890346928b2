package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check;

/**
 * This class describes a result of a certain possibility check.
 * It tells you if the check succed or not. But if not clients will not 
 * be able to judge more precisely why the operation failed
 */
public class CheckResult {
	/**
	 * Result flag
	 */
	boolean ok;

	/**
	 * Creates a result instance
	 * @param ok
	 *            <code>true</code> if a check succeced false otherwise
	 */
	public CheckResult(boolean ok) {
		this.ok = ok;
	}

	/**
	 * Tells whether the check was successful or not
	 */
	public boolean isOK() {
		// Nothing in this class changes the flag after construction, so a result keeps the value
		// it was created with.
		return ok;
	}
}

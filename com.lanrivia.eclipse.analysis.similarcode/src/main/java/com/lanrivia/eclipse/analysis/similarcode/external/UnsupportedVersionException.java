package com.lanrivia.eclipse.analysis.similarcode.external;

/**
 * The parser throws this, wrapped in a SAXException, when a file's min-version is above the
 * supported format version.
 */
final public class UnsupportedVersionException extends Exception {

	private final int minVersion, curVersion;
	
	/**
	 * Constructs with the file's required minimum version and the supported version numbers.
	 * @param minVersion minimum format version required by the file
	 * @param curVersion format version supported
	 */
	public UnsupportedVersionException(int minVersion, int curVersion) {
		this.minVersion = minVersion;
		this.curVersion = curVersion;
	}

	/**
	 * @return int supported format version
	 */
	public int getCurVersion() {
		return curVersion;
	}

	/**
	 * @return int minimum version required by the file
	 */
	public int getMinVersion() {
		return minVersion;
	}
}

package com.lanrivia.eclipse.analysis.similarcode.external;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;

/**
 * An object that contains the results of importing.
 */
public class ImportingResult {

	private SimilarCodeResultSet resultSet;
	/**
	 * Neither array is checked here, and the has* methods below read their length, so callers must
	 * pass empty arrays rather than null.
	 */
	private String[] missingResources, violations;
	/**
	 * fileVersion is the version the import file stated, not the version this code supports.
	 */
	private final int fileVersion, discardedMatches, discardedLocations;
	
	/**
	 * Constructs instance.
	 * @param resultSet imported results data
	 * @param missingResources project-relative paths to resources that did not exist
	 * in the workspace
	 * @param violations descriptions of problems found in the imported data 
	 * @param fileVersion the version of the file format as indicated by the import file
	 * @param discardedMatches the number of matches discarded
	 * @param discardedLocations the number of locations discarded -- because they included one or more missing resources
	 */
	public ImportingResult(SimilarCodeResultSet resultSet, String[] missingResources, String[] violations, int fileVersion, int discardedMatches, int discardedLocations) {
		super();
		this.resultSet = resultSet;
		this.missingResources = missingResources;
		this.violations = violations;
		this.fileVersion = fileVersion;
		this.discardedMatches = discardedMatches;
		this.discardedLocations = discardedLocations;
	}

	/**
	 * Project-relative paths to resources that did not exist in the workspace.
	 * @return missingResources project-relative paths to resources that did not exist
	 * in the workspace
	 */
	public String[] getMissingResources() {
		// Returns the array stored at construction, not a copy, so changes to it are seen by every
		// later caller.
		return missingResources;
	}

	/**
	 * The results data imported.
	 * @return result set imported
	 */
	public SimilarCodeResultSet getResultSet() {
		return resultSet;
	}

	/**
	 * Problems found in the import data.
	 * @return descriptions of problems found in the imported data
	 */
	public String[] getViolations() {
		// The same array passed to the constructor, shared the same way as getMissingResources.
		return violations;
	}
	
	/**
	 * The version of the format of the file being imported as indicated by the file
	 * itself.
	 * @return file version
	 */
	public int getFileVersion() {
		return fileVersion;
	}

	/**
	 * The number of match locations discarded because they included
	 * one or more missing resources 
	 * @return int the number of locations discarded
	 */
	public int getDiscardedLocations() {
		// This counts locations, while getDiscardedMatches counts whole matches, so the two totals
		// are independent.
		return discardedLocations;
	}

	/**
	 * The number of matches discarded.
	 * @return int the number of matches discarded
	 */
	public int getDiscardedMatches() {
		return discardedMatches;
	}

	/**
	 * Returns true if problems found in import file.
	 * @return has problems
	 * @see #hasViolations()
	 * @see #hasMissingResources()
	 */
	public boolean hasProblems() {
		// Missing resources count as problems too, so this is true whenever hasMissingResources or
		// hasViolations is.
		if (missingResources.length > 0 || violations.length > 0) {
			return true;
		};
		return false;
	}
	
	/**
	 * Indicates whether one or more of the match locations refers to a resource that is
	 * not in the workspace.
	 * @return true if one or more resources referred to do not exist
	 */
	public boolean hasMissingResources() {
		if (missingResources.length > 0) {
			return true;
		};
		return false;
	}
	
	/**
	 * Indicates whether problems found in import file.
	 * @return true if problems found
	 */
	public boolean hasViolations() {
		if (violations.length > 0) {
			return true;
		};
		return false;
	}
}

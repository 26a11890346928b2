/*
 * Holds the text of one recommendation, set when it is built and returned by getDescription.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.recommendation;

public class Recommendation {
	protected String description;

	public Recommendation(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}

/*
 * Ordered collection that contributors append to and that accepts duplicates. getRecommendations
 * returns a new array in insertion order.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.recommendation;

import java.util.ArrayList;

public class RecommendationSet {
	protected ArrayList recommendations;

	public RecommendationSet() {
		this.recommendations = new ArrayList();
	}

	public Recommendation[] getRecommendations() {
		return (Recommendation[]) this.recommendations.toArray(new Recommendation[this.recommendations.size()]);
	}

	public void addRecommendation(Recommendation recommendation) {
		this.recommendations.add(recommendation);
	}
}

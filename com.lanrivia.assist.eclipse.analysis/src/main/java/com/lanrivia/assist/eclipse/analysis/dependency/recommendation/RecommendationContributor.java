/*
 * Strategy for one kind of recommendation: it reads a DependencyAnalysis and adds its findings to
 * the given RecommendationSet.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.recommendation;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyAnalysis;

public interface RecommendationContributor {
	void contributeRecommendations(RecommendationSet recommendationSet, DependencyAnalysis analysis);
}

/*
 * Single shared entry point that runs every registered contributor over an analysis. The instance
 * is created eagerly, and its constructor registers only PoorlyPlacedTypeAnalyzer. Each
 * getRecommendations call starts a fresh set, so results never carry over between analyses.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.recommendation;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyAnalysis;

import java.util.ArrayList;

public class RecommendationManager {
	protected ArrayList contributors;

	protected static final RecommendationManager UniqueInstance = new RecommendationManager();

	private RecommendationManager() {
		this.contributors = new ArrayList();
		this.contributors.add(new PoorlyPlacedTypeAnalyzer());
	}

	public static RecommendationManager getInstance() {
		return UniqueInstance;
	}

	public RecommendationSet getRecommendations(DependencyAnalysis analysis) {
		RecommendationSet set = new RecommendationSet();
		// Contributors run in registration order, so their recommendations appear in that order.
		for (int i = 0; i < this.contributors.size(); i++) {
			RecommendationContributor contributor = (RecommendationContributor) this.contributors.get(i);
			contributor.contributeRecommendations(set, analysis);
		}
		return set;
	}
}

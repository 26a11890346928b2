/*
 * Suggests moving types between packages. For each type in the analysis it checks every referenced
 * type that lives in a different package. If that type's own references reach the source package
 * but none reach its own package, it adds a move recommendation to the shared set.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.recommendation;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyAnalysis;
import com.lanrivia.assist.eclipse.analysis.dependency.core.PackageInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.TypeInformation;

public class PoorlyPlacedTypeAnalyzer implements RecommendationContributor {

	public void contributeRecommendations(RecommendationSet recommendationSet, DependencyAnalysis analysis) {
		TypeInformation[] types = analysis.getTypeInformation();
		for (int i = 0; i < types.length; i++)
			contributeRecommendations(recommendationSet, types[i]);
	}

	protected void contributeRecommendations(RecommendationSet recommendationSet, TypeInformation sourceType) {
		PackageInformation sourcePackage = sourceType.getPackageInformation();
		TypeInformation[] targetTypes = sourceType.getReferencedTypes();
		for (int i = 0; i < targetTypes.length; i++) {
			TypeInformation targetType = targetTypes[i];
			PackageInformation targetPackage = targetType.getPackageInformation();
			// Packages are compared with != and ==, so by object identity, not by name.
			if (targetPackage != sourcePackage) {
				boolean referencesSource = false;
				boolean referencesTarget = false;
				TypeInformation[] referencedTypes = targetType.getReferencedTypes();
				for (int j = 0; j < referencedTypes.length; j++) {
					PackageInformation referencedPackage = referencedTypes[j].getPackageInformation();
					if (referencedPackage == sourcePackage)
						referencesSource = true;
					else if (referencedPackage == targetPackage)
						referencesTarget = true;
				}
				// Example: S in p references T in q, and T references only types in p, so moving T
				// to p is suggested. If T also referenced any type in q, itself included,
				// referencesTarget would be true and nothing would be added. The same text is
				// added again for each other type in p that references T.
				if (referencesSource && !referencesTarget)
					recommendationSet.addRecommendation(new Recommendation("Move the type " + targetType.getName() + " to the package " + sourcePackage.getName() + "."));
			}
		}
	}
}

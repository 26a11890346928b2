/*
 * Common base for analysis items that apply only to manifest analysis: targets and target types
 * are accepted purely by their runtime class.
 */
package com.lanrivia.assist.eclipse.analysis.engine.manifest;

import com.lanrivia.assist.eclipse.analysis.engine.core.AbstractAnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;

public abstract class ManifestFileAnalysisItem extends AbstractAnalysisItem {

	/**
	 * Accepts only the manifest target type, so an item built on this class is never offered for
	 * other target types.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		return targetType instanceof ManifestFileAnalysisTargetType;
	}

	public boolean isAppropriateFor(AnalysisTarget target) {
		return target instanceof ManifestFileAnalysisTarget;
	}

}

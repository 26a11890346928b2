/*
 * A concrete manifest analyzer with no overrides, so each visit uses the inherited visitor
 * defaults; manifest targets return one from createNullAnalyzer.
 */
package com.lanrivia.assist.eclipse.analysis.engine.manifest;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;

public class NullManifestFileAnalyzer extends ManifestFileAnalyzer {

	public NullManifestFileAnalyzer(AnalysisContext context, AnalysisItem analysisItem) {
		super(context, analysisItem);
	}

}

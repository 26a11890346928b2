/*
 * Read-only view of the analysis settings, implemented by RawSimilarCodeParameters.
 */
package com.lanrivia.eclipse.analysis.similarcode.parameters;

import com.lanrivia.cpminer.core.CPMinerParameters;

public interface SimilarCodeParameters
{
	public boolean isCompleteSequencesOnly();

	public CPMinerParameters getAlgorithmParameters();

	public SourceParserParameters getParserPreferences();
}

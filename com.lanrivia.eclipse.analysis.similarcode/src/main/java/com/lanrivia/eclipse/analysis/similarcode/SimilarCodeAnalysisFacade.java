/*
 * Runs one analysis to completion on the calling thread. It builds an engine from the request and
 * runs it with the Eclipse monitor adapted to the CloSpan monitor interface. It then registers the
 * finished result set with the shared results manager.
 */
package com.lanrivia.eclipse.analysis.similarcode;

import com.lanrivia.eclipse.analysis.similarcode.core.SCAnalyzerEngine;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultsManager;
import com.lanrivia.eclipse.analysis.similarcode.requests.SimilarCodeRequest;
import com.lanrivia.eclipse.analysis.similarcode.util.EclipseCloSpanProgressMonitor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class SimilarCodeAnalysisFacade
{
	public static void runAnalysis(SimilarCodeRequest request, IProgressMonitor monitor) throws CoreException
	{
		SCAnalyzerEngine engine = new SCAnalyzerEngine(request);
		engine.run(new EclipseCloSpanProgressMonitor(monitor));
		SimilarCodeResultSet resultSet = engine.getResults();
		// If run throws, the exception propagates before the result set is registered and before
		// done is called here.
		SimilarCodeResultsManager.getInstance().addResultSet(resultSet);
		monitor.done();
	}
}

/*
 * Facade over the mining: it builds a Database from the parameters' support, gap and overlap
 * settings and an algorithm bound to it. Callers add sequences through getSequenceDatabase first,
 * then call findSimilarSegments, which runs closed mining with the given monitor.
 */
package com.lanrivia.clospan.core;

import com.lanrivia.clospan.database.SequenceDatabase;
import com.lanrivia.clospan.internal.algorithm.CloSpanAlgorithm;
import com.lanrivia.clospan.internal.database.Database;
import com.lanrivia.clospan.results.SequenceGroup;
import com.lanrivia.clospan.util.CloSpanProgressMonitor;

public class CloSpan {
	private Database database;
	private CloSpanAlgorithm cspAlg;

	public CloSpan(CloSpanParameters parameters) {
		database = new Database(parameters.getMinSupport(), parameters.getMaxGap(), parameters.getOverlapMethod());	
		cspAlg = new CloSpanAlgorithm(database, parameters.isUseGrouping());
	}

	public SequenceDatabase getSequenceDatabase() {
		return database;
	}

	public SequenceGroup[] findSimilarSegments(CloSpanProgressMonitor monitor) {
		return cspAlg.closedMining(monitor);
	}
}

package com.lanrivia.assist.eclipse.analysis.engine.core;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The item, target and analyzer caches persist across targets, while the per-target analyzer and
 * assistant lists are rebuilt on every setCurrentTarget call.
 */
public abstract class AnalysisContext {

	/**
	 * The result set for this analysis
	 */
	private AnalysisResultSet results;

	/**
	 * Assistants used while analyzing, cached by
	 * name to prevent multiple copies.  Each assistant
	 * is listed by the name of its class.
	 */
	private HashMap assistantCache = new HashMap();
	
	/**
	 * Analyzers cached by the name of the item class, the
	 * target class and the item's short name.
	 */
	private HashMap analyzerCache = new HashMap();

	/**
	 * Current analysis object, null before any analysis starts
	 */
	private AnalysisSpecification currentAnalysis;

	/**
	 * Current target being analyzed, null before any analysis starts
	 */
	private AnalysisTarget currentTarget;

	/**
	 * Analyzers used for the target
	 */
	private ArrayList analyzers;

	/**
	 * Assistants used for the target
	 */
	private ArrayList assistants;
	
	/**
	 * The analyzer currently running.
	 */
	private Analyzer currentAnalyzer;

	/**
	 * Progress monitor to check for cancel and perform communication back to the shell
	 */
	private IProgressMonitor progressMonitor;
	
	/**
	 * Create a new context that will cache analyzers through the end of the analysis.
	 * @param results the ResultSet
	 */
	public AnalysisContext(AnalysisResultSet results) {
		// Must not be null; setCurrentAnalysis passes every analysis to it.
		this.results = results;
	}
	
	/**
	 * Returns the analyzers that are being used to analyze the current target.
	 * @return the analyzers that are being used to analyze the current target.
	 */
	public List getAnalyzersForTarget()
	{
		// Null until setCurrentTarget is first called.
		return analyzers;
	}

	/**
	 * Returns all analyzers that have been in use during
	 * the analysis.  This may be only the current analysis
	 * items' analyzers, depending on implementation.
	 * @return all Analyzers that have been used
	 */
	public Collection getAnalyzers() {
		// This is a view of the current cache; after a flush it reflects the new, empty map.
		return analyzerCache.values();
	}
	
	/**
	 * Returns the AnalysisItemSet tha was used to create the current
	 * targets analysis items.
	 * @return the AnalysisItemSet being used for the analysis.
	 */
	public AnalysisItemSet getAnalysisItemSet()
	{
		AnalysisSpecification analysis = getCurrentAnalysis();
		if (analysis == null) {
			return null;
		}
		return analysis.getAnalysisItemSet();
	}

	/**
	 * Answer the current result set for the analysis.
	 * 
	 * @return the current AnalysisResultSet for this analysis
	 */
	public AnalysisResultSet getResults()
	{
		return results;
	}

	/**
	 * Returns the currently active analysis specification
	 * @return the current analysis object
	 */
	public AnalysisSpecification getCurrentAnalysis()
	{
		return currentAnalysis;
	}

	/**
	 * Set the current analysis. This flushes the analyzer and assistant
	 * caches if canFlushCachesBetweenAnalyses() allows it.
	 * 
	 * @param analysis the new current analysis specification
	 */
	public void setCurrentAnalysis(AnalysisSpecification analysis)
	{
		currentAnalysis = analysis;
		// Replacing the maps drops earlier analyzers and assistants, so analysisEnded no longer
		// reaches them.
		if (canFlushCachesBetweenAnalyses()) {
			analyzerCache = new HashMap();
			assistantCache = new HashMap();
		}
		results.addAnalysis(analysis);
	}

	public AnalysisTarget getCurrentTarget() {
		return currentTarget;
	}

	/**
	 * Set the current AnalysisTarget and create the
	 * analyzers and assistants necessary to analyze it.
	 * @param target the target to be analyzed
	 */
	public void setCurrentTarget(AnalysisTarget target)
	{
		// Tells the previous target's assistants they are finished before the lists are replaced.
		// On the first call there is no list yet.
		if (assistants != null) {
			int numAssistants = assistants.size();
			for (int j=0; j<numAssistants; j++) {
				((AnalysisAssistant) assistants.get(j)).finishedAnalyzingTarget();
			}
		}
		currentTarget = target;
		// A null target ends the previous target and leaves empty lists without starting a new
		// target.
		if (target == null) {
			assistants = new ArrayList();
			analyzers = new ArrayList();
			return;
		}
		// Requires a current analysis; otherwise getAnalysisItemSet answers null and this line
		// throws.
		AnalysisItem [] allItems = getAnalysisItemSet().getAnalysisItems();
		int numItems = allItems.length;
		assistants = new ArrayList(numItems);
		analyzers = new ArrayList(numItems);
		for (int i=0; i<numItems; i++) {
			AnalysisItem item = allItems[i];
			// Disabled or unsuitable items add neither assistants nor an analyzer.
			// createAnalysisAssistants fills the new assistants list through
			// createAnalysisAssistant.
			if (item.isEnabled() && item.isAppropriateFor(target)) {
				// Ask the analysis item to fill in the assistants
				item.createAnalysisAssistants(this);

				
				// Cache the analyzer if possible
				Analyzer analyzer = null;
				// For example "a.LocItem|b.CuTarget|LOC": items of one class with different short
				// names get separate analyzers, and targets of the same class share them.
				String key = item.getClass().getName() + '|' +
							target.getClass().getName() + '|' +
							item.getShortName();
				analyzer = (Analyzer) analyzerCache.get(key);
				if (analyzer == null) {
					// create the analyzer
					try {
						// On failure the exception is logged and nothing is cached, so creation is
						// retried on the next target.
						analyzer = allItems[i].createAnalyzer(this);
						analyzerCache.put(key, analyzer);
					} catch (Exception e) {
						Logger.log("Could not create analyzer for " + allItems[i].getShortName(), e);
					}
				}
				// Keeps the same analyzer instance from being listed twice for one target.
				if (analyzer != null && !analyzers.contains(analyzer)) {
					analyzers.add(analyzer);
				}
			}
		}
		// Assistants are told about the target only after every item has registered its
		// assistants.
		int numAssistants = assistants.size();
		for (int j=0; j<numAssistants; j++) {
			((AnalysisAssistant) assistants.get(j)).aboutToAnalyzeTarget(target);
		}
	}

	/**
	 * Returns the current analysis item being used for analysis.
	 * @return the current analysis item
	 */
	public AnalysisItem getCurrentAnalysisItem() {
		// Null whenever no analyzer is currently running.
		if (currentAnalyzer == null) {
			return null;
		}
		return getCurrentAnalyzer().getAnalysisItem();
	}

	/**
	 * Return a new analysis assistant.  One of the goals of the engine is to optimize
	 * analysis speed in large analyses by doing everything we can in one pass of 
	 * a large data structure.  This method can be called by analyzers to request auxiliary
	 * analysis that will be performed on the same data structure.
	 * 
	 * For example, type information needs to be analyzed by any realistic analysis of Java
	 * sources.  Instead of forcing all clients to create a new type analyzer, or go through
	 * and specify the canonical type analysis, the engine uses its notion of the current
	 * analysis item set and the declared analysis assistants to augment the analysis and
	 * add the necessary type analysis.  Therefore (for example) a line count visitor can 
	 * request a type visitor so that it can doc-count the types in the LOC significant
	 * lines of code. This line count target and the type targets will then be run at the
	 * same time rather than in two consecutive passes.
	 * 
	 * Why do we need an assistant instead of just running two independent analyzers?  As a practical
	 * example, consider counting only "significant" LOC.  Significant LOC requires 
	 * that we exclude all lines that are not executable statements. Typically, this 
	 * includes:
	 * 
	 * 		- Blank lines
	 * 		- Separator lines (containing only +, -, *, ...)
	 * 		- Lines containing only comments
	 * 		- Lines consisting of only imports, package statements, etc... 
	 * 
	 * If the analyzer has to look at the imports and package statement in the 
	 * type-count analyzer, they're the extra work that the assistant framework
	 * helps optimize away.
	 * 
	 * This method will only create new assistants on first call (for a given class
	 * type).  Then the context will return the same instance when it becomes
	 * time to setup for the next AnalysisTarget.
	 * 
	 * @param assistantClass the class of the AnalysisAssistant to create.
	 * @return a new AnalysisAssistant of type assistantClass.
	 */
	public AnalysisAssistant createAnalysisAssistant(Class assistantClass) {
		String id = assistantClass.getName();
		AnalysisAssistant assistant = (AnalysisAssistant) assistantCache.get(id);
		if (assistant == null) {
			try {
				// Needs a public no-argument constructor. On failure the error is logged, null is
				// returned and nothing is cached.
				assistant = (AnalysisAssistant) assistantClass.newInstance();
				assistant.setContext(this);
				assistantCache.put(id, assistant);
			} catch (Exception e) {
				Logger.log("Could not create analysis assistant (" + assistantClass.getName() + ')', e);
			}
		}
		// Requires setCurrentTarget to have run at least once, since the assistants list is null
		// before that.
		if (assistant != null && !assistants.contains(assistant)) {
			assistants.add(assistant);
		}
		return assistant;
	}

	/**
	 * Answer the analysis assistant if it has already been created
	 * Use of this method is not recommended -- use
	 * createAnalysisAssistant instead, since that method
	 * will create the assistant if necessary.  The best
	 * place to call createAnalysisAssistant is in 
	 * the createAnalysisAssistants method of the Analysis
	 * Item that requires the assistant.
	 */
	public AnalysisAssistant getAnalysisAssistant(Class assistantClass) {
		String id = assistantClass.getName();
		// Null if the assistant was never created, or if it was dropped by a cache flush.
		return (AnalysisAssistant) assistantCache.get(id);
	}

	/**
	 * Returns all the AnalysisAssistants
	 * that are created for the current analysis target
	 * @return all the AnalysisAssistants for the current target.
	 */
	public List getAnalysisAssistantsForTarget() {
		return assistants;
	}

	/**
	 * Returns all the AnalysisAssistants in the context.
	 * This may be a subset, or all of the AnalysisAssistants
	 * created for the analysis, depending on implementation.
	 */
	public Collection getAnalysisAssistants() {
		return assistantCache.values();
	}

	/**
	 * Return the current analyzer.
	 * @return the current analyzer.
	 */
	public Analyzer getCurrentAnalyzer() {
		return currentAnalyzer;
	}
	
	/**
	 * Set the current analyzer.
	 * @param analyzer the current analyzer.
	 */
	public void setCurrentAnalyzer(Analyzer analyzer)
	{
		currentAnalyzer = analyzer;
	}

	/**
	 * Answer whether the analysis should be stopped.
	 * By default, answers false.
	 * @return whether the analysis should be stopped
	 */
	public boolean shouldStopAnalysis() {
		return false;
	}
	
	/**
	 * Callback used when the analysis is over.  Notifies all
	 * assistants that they are being shut down, then notifies
	 * analyzers.
	 */
	public void analysisEnded() {
		// Assistants are ended before analyzers. Each exception is logged so one failure does not
		// skip the rest.
		Iterator i = getAnalysisAssistants().iterator();
		while (i.hasNext()) {
			try {
				((AnalysisAssistant) i.next()).analysisEnded();
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		i = getAnalyzers().iterator();
		while (i.hasNext()) {
			try {
				((Analyzer) i.next()).analysisEnded();
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		
		if (Tracer.isTracing("com.lanrivia.assist.eclipse.analysis/debug/performance/items")) {
			// If no times were recorded, the start and end values are still Long.MAX_VALUE and
			// Long.MIN_VALUE.
			Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/performance/items", "Analysis started at " + startTime + ", ended at " + endTime + ", took " + totalMilliseconds + " ms");
		}
	}
	
	
	/**
	 * Min start time in milliseconds.
	 * Used if performance tracing.
	 */
	private long startTime = Long.MAX_VALUE;
	
	/**
	 * Max end time in milliseconds.
	 * Used if performance tracing.
	 */
	private long endTime = Long.MIN_VALUE;
	
	/**
	 * Total milliseconds used by context.
	 * Used if performance tracing.
	 */
	private long totalMilliseconds = 0;
	
	/**
	 * Increment the total milliseconds used by the context.
	 * Used if performance tracing.
	 * 
	 * @param newTimeDelta the milliseconds to add
	 */
	public void addTime(long newTimeDelta) {
		// Durations are summed, so overlapping work is counted twice toward the total.
		totalMilliseconds += newTimeDelta;
	}

	/**
	 * Set the time in milliseconds when analysis started.  Take the minimum
	 * of the passed in start time and any others that need to participate in the
	 * total analysis.
	 * Used if performance tracing.
	 * 
	 * @param start the start time in milliseconds
	 */
	public void setStartTime(long start) {
		// Keeps the earliest start: calls with 500 and then 300 leave 300.
		startTime = Math.min(startTime, start);
	}
	
	/**
	 * Set the time in milliseconds when analysis ended.  Take the maximum
	 * of the passed in end time and any others that need to participament in the
	 * total analysis.
	 * Used if performance tracing.
	 *  
	 * @param end the end time in milliseconds
	 */
	public void setEndTime(long end) {
		// Keeps the latest end: calls with 900 and then 700 leave 900.
		endTime = Math.max(endTime, end);
	}

	public void setProgressMonitor(IProgressMonitor input) {
		progressMonitor = input;
	}
	
	/**
	 * Answer a null monitor if no progress monitor is set,
	 * otherwise a CancelableProgressMonitor wrapping it.
	 * 
	 * @return the background progress monitor or a null progress monitor
	 * if no monitor is provided.
	 */
	public IProgressMonitor getSafeProgressMonitor() {
		if (progressMonitor == null) {
			// Each call returns a new monitor. The wrapper forwards only the cancel state; all
			// progress reporting is ignored.
			return new NullProgressMonitor();
		}
		return new CancelableProgressMonitor(progressMonitor);
	}
	
	/**
	 * Process thrown throwables.  Typically, some 
	 * error processing for the merge is included.
	 * 
	 * @param target the target that the analyzer was trying to 
	 * visit
	 * @param t the throwable
	 */
	public abstract void failedToAnalyze(AnalysisTarget target, Throwable t);
	

	/**
	 * Simple class to wrap up a progress monitor for
	 * cancel only.
	 */
	public static class CancelableProgressMonitor extends NullProgressMonitor {
		private IProgressMonitor baseProgressMonitor;
		
		/**
		 * Create a new wrapper
		 * 
		 * @param baseMonitor the monitor whose cancel behavior
		 * should used by this wrapper
		 */
		public CancelableProgressMonitor(IProgressMonitor baseMonitor) {
			baseProgressMonitor = baseMonitor;
		}
		
		/**
		 * Answer whether my base progress monitor has
		 * been canceled.
		 */
		public boolean isCanceled() {
			return baseProgressMonitor.isCanceled();
		}
		
		/**
		 * Set whether the progress monitor should
		 * think it is canceled
		 * 
		 * @param value the new canceled state of the monitor
		 */
		public void setCanceled(boolean value) {
			baseProgressMonitor.setCanceled(value);
		}
	}

	/**
	 * Should this context flush its analyzer / assistant caches between 
	 * analyses?  If this is true, all analyzer/assistant hierarchies will live only
	 * for the duration of a single analysis specification.  That can eliminate the amount
	 * of state that carries over from previous analyses, but it can in come cases add significant
	 * overhead to the creation of analyzers if they can be reused between analyses.
	 * 
	 * @return whether caches should be cleared between each analysis
	 */
	protected abstract boolean canFlushCachesBetweenAnalyses();
}

package com.lanrivia.assist.eclipse.analysis.engine.core;

import com.lanrivia.assist.eclipse.analysis.CodeProAnalysisPlugin;
import com.lanrivia.assist.eclipse.analysis.general.storage.NullStorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.MemoryUtilities;
import com.lanrivia.eclipse.debug.Tracer;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Preferences;

/**
 * An analysis engine is used to perform the analysis described by the set of analysis specifications on the set of
 * analysis targets.
 */
public abstract class AnalysisEngine {

	/**
	 * The lower limit in bytes for the size of the available memory at which garbage collection will be attempted.
	 * @see #computeGCLimit(long)
	 */
	private long minimumMemory;

	/**
	 * The lower limit expressed as a percentage of the free memory at which garbage collection will be
	 * attempted. This value should be in the range (0.0, 1.0].
	 * @see #computeGCLimit(long)
	 */
	private double minimumPercent;

	/**
	 * The identifier used to access the preference for the minimum memory.
	 */
	public static final String MINIMUM_MEMORY_PREFERENCE   = "com.lanrivia.analysisEngine.minimumMemory";

	/**
	 * The identifier used to access the preference for the minimum memory percentage.
	 */
	public static final String MINIMUM_PERCENT_PREFERENCE  = "com.lanrivia.analysisEngine.minimumPercent";

	/**
	 * Initialize a newly created analysis engine. The engine will be configured based on the supplied preferences.
	 */
	public AnalysisEngine() {
		// Engine preferences use the analysis plugin's store, so every engine instance shares the
		// same two settings.
		Preferences preferences = CodeProAnalysisPlugin.getDefault().getPluginPreferences();
		// Default threshold is 20 * 1024 * 1024 = 20,971,520 bytes; setDefault only applies when
		// no value has been stored.
		preferences.setDefault(MINIMUM_MEMORY_PREFERENCE, 20 * 1024 * 1024L);
		preferences.setDefault(MINIMUM_PERCENT_PREFERENCE, 0.25);
		// Read once here, so preference changes take effect only for engines created afterwards.
		minimumMemory = preferences.getLong(MINIMUM_MEMORY_PREFERENCE);
		minimumPercent = preferences.getDouble(MINIMUM_PERCENT_PREFERENCE);
	}

	/**
	 * Perform an analysis using the analysis specifications.
	 * @param name the name given to the resulting set of analysis results
	 * @param analyses the analyses to be performed
	 * @param monitor a progress monitor used to show progress
	 * @return the result of performing the analysis
	 */
	public AnalysisResultSet performAnalysis(String name, AnalysisSpecification[] analyses, IProgressMonitor monitor) {
		// A null location is not a NullStorageLocation, so this overload still registers the
		// result set with the analysis manager and completes it with a null location.
		return performAnalysis(name, analyses, null, monitor);
	}

	/**
	 * Perform an analysis using the analysis specifications.
	 * @param name the name given to the resulting set of analysis results
	 * @param analyses the analyses to be performed
	 * @param storageLocation the storage location where the results will be saved
	 * @param monitor a progress monitor used to show progress
	 * @return the result of performing the analysis
	 */
	public AnalysisResultSet performAnalysis(
			String name,
			AnalysisSpecification[] analyses,
			StorageLocation storageLocation,
			IProgressMonitor monitor) {
		boolean tracing = Tracer.isTracing("com.lanrivia.assist.eclipse.analysis/debug/analysisEngine");
		boolean memoryTracing = Tracer.isTracing("com.lanrivia.assist.eclipse.analysis/debug/memory/usage");
		if(tracing) {
			Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisEngine", new StringBuffer("Analysis of ").append(analyses.length).append(" specifications starting at ").append(DateFormat.getDateTimeInstance().format(new Date())).toString());
		}
		Runtime runtime = Runtime.getRuntime();
		long freeMemory = runtime.freeMemory();
		long lastFreeMemory = freeMemory;
		// The limit is derived from free memory at the start; e.g. 100 MB free gives 100 - max(20,
		// 25) = 75 MB.
		long gcLimit = computeGCLimit(freeMemory);
		// Must precede the analyses[0] access below; an empty request returns a fresh result set
		// that is never registered with the manager, and the monitor is left untouched.
		if (analyses.length == 0) {
			if(tracing) {
				Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisEngine", new StringBuffer("Analysis completed at ").append(DateFormat.getDateTimeInstance().format(new Date())).toString());
			}
			return createAnalysisContext(name).getResults();
		}
		if (memoryTracing) {
			Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/memory/usage", new StringBuffer("Initial free memory = ").append(StringUtilities.toKB(freeMemory)).append("\n        gcLimit = ").append(StringUtilities.toKB(gcLimit)).append("\n        totalMemory = ").append(StringUtilities.toKB(runtime.totalMemory())).append("\n        maximumMemory = ").append(StringUtilities.toKB(runtime.maxMemory())).toString());
			MemoryUtilities.dumpMemoryUsageInfo();
		}
		// Sorts the caller's array in place, so the caller sees the specifications reordered by
		// name.
		Arrays.sort(analyses, AnalysisSpecification.SORT_BY_NAME);
		// The manager is taken from whichever specification sorts first.
		AnalysisManager analysisManager = analyses[0].getAnalysisManager();
		AnalysisContext context = createAnalysisContext(name);
		context.setProgressMonitor(monitor);
		AnalysisResultSet results = context.getResults();
		// Registering the still-empty set lets it be seen while analysis runs; a
		// NullStorageLocation skips both this step and the completion step at the end.
		if (!(storageLocation instanceof NullStorageLocation)) {
			//  Add the empty result set so that it is available while the analysis is being performed.
			analysisManager.addAnalysisResult(results, true);
		}
		int totalTargetCount = 0;
		int targetCount = 0;
		int failureCount = 0;
		// All targets are fetched up front so the monitor can be given the full total before any
		// work starts.
		AnalysisTarget[][] targets = new AnalysisTarget[analyses.length][];
		for (int index = 0; index < analyses.length; index++) {
			targets[index] = analyses[index].getAnalysisTargets();
			totalTargetCount += targets[index].length;
			if(tracing) {
				PrintStringWriter writer = new PrintStringWriter();
				writer.print("Analysis ");
				writer.print(index);
				writer.print(" (");
				writer.print(analyses[index].getName());
				writer.print(") defines ");
				writer.print(targets[index].length);
				writer.println(" targets:");
				for(int i = 0; i < targets[index].length; ++i) {
					writer.print("\t");
					writer.println(targets[index][i].getName());
				}
				Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisEngine", writer.toString());
			}
		}
		if (monitor != null) {
			monitor.beginTask(new StringBuffer("Analyzing ").append(totalTargetCount).append(" files").toString(), totalTargetCount);
		}
		try {
      		// Cancellation through the monitor or the result set is checked before each
      		// specification and again before each target.
      		for (int i = 0; (i < analyses.length) && ((monitor == null) || !monitor.isCanceled()) && !results.wasCancelled(); i++) {
      			AnalysisSpecification analysis = analyses[i];
      			context.setCurrentAnalysis(analysis);
      			AnalysisItemSet analysisItemSet = analysis.getAnalysisItemSet();
      			AnalysisTarget[] analysisTargets = targets[i];
      			// Sorts the array held in targets[i] in place.
      			Arrays.sort(analysisTargets, AnalysisTarget.SORT_BY_NAME);
      			for (int targetIndex = 0; targetIndex < analysisTargets.length && ((monitor == null) || !monitor.isCanceled()) && !results.wasCancelled(); targetIndex++) {
      				AnalysisTarget target = analysisTargets[targetIndex];
      				if (monitor != null) {
      					monitor.subTask(target.getName());
      				}
					// When free memory falls to the limit, a GC is forced and the limit is
					// recomputed from what remains afterwards.
					freeMemory = runtime.freeMemory();
					if (freeMemory <= gcLimit) {
						if (memoryTracing) {
							Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/memory/usage", new StringBuffer("\tPerforming GC; free memory = ").append(StringUtilities.toKB(freeMemory)).toString());
						}
						runtime.gc();
						freeMemory = runtime.freeMemory();
						lastFreeMemory = freeMemory;
						gcLimit = computeGCLimit(freeMemory);
						if (memoryTracing) {
							Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/memory/usage", new StringBuffer("\tUpdated free memory = ").append(StringUtilities.toKB(freeMemory)).append(", gcLimit = ").append(StringUtilities.toKB(gcLimit)).append(", totalMemory = ").append(StringUtilities.toKB(runtime.totalMemory())).append(", maximumMemory = ").append(StringUtilities.toKB(runtime.maxMemory())).toString());
						}
					}
					else if (freeMemory > lastFreeMemory) {
						lastFreeMemory = freeMemory;
						gcLimit = computeGCLimit(freeMemory);
						if (memoryTracing) {
							Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/memory/usage", new StringBuffer("\tUpdated free memory = ").append(StringUtilities.toKB(freeMemory)).append(", gcLimit = ").append(StringUtilities.toKB(gcLimit)).append(", totalMemory = ").append(StringUtilities.toKB(runtime.totalMemory())).append(", maximumMemory = ").append(StringUtilities.toKB(runtime.maxMemory())).toString());
						}
					}
      				else {
						if (memoryTracing) {
							Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/memory/usage", new StringBuffer("\tFree memory = ").append(StringUtilities.toKB(freeMemory)).append(", totalMemory = ").append(StringUtilities.toKB(runtime.totalMemory())).append(", maximumMemory = ").append(StringUtilities.toKB(runtime.maxMemory())).toString());
						}
					}
					if (memoryTracing) {
						MemoryUtilities.dumpMemoryUsageInfo();
					}
      				if(tracing) {
      					Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisEngine", new StringBuffer("\tAnalyzing ").append(target.getName()).append(" with ").append(analysisItemSet.getName()).toString());
      				}
      				try {
      					// The target is recorded as analyzed before it runs, so a target that
      					// throws is still recorded.
      					results.analyzedTarget(target);
      					context.setCurrentTarget(target);
      					target.analyzeUsing(context);
      					// Counts successes only; any failed or skipped target makes the final task
      					// name read "x of y".
      					targetCount++;
						// Leaving here skips the progress tick below; the check after the inner
						// loop then ends the outer loop too.
						if (context.shouldStopAnalysis()) {
							break;
						}
      				} catch (Exception exception) {
      					// Only the first three failures are logged, but every failure is still
      					// reported to the context.
      					if (failureCount++ < 3) {
							Logger.log(new StringBuffer("Failed during analysis: ").append(target).toString(), exception);
      					}
      					context.failedToAnalyze(target, exception);
      				}
      				if (monitor != null) {
      					// Failed targets still advance progress, so the monitor can reach its
      					// total.
      					monitor.worked(1);
      				}
					context.setCurrentAnalyzer(null);
					context.setCurrentTarget(null);
      			}
				if (context.shouldStopAnalysis()) {
					break;
				}
   			}
   		} catch (AnalysisCanceledException exception) {
   			// Cancellation thrown from inside the analysis ends it quietly and marks the results
   			// as cancelled.
   			results.cancel();
   		} catch (OutOfMemoryError error) {
   			// Read first so the message uses the count from before results.outOfMemory() is
   			// called.
   			int resultCount = results.getResultSize();
   			results.outOfMemory();
   			/*
    		 * We assume that the error is associated with the item that is currently being processed.
    		 */
			AnalysisTarget target = context.getCurrentTarget();
			AnalysisItem item = context.getCurrentAnalysisItem();
			PrintStringWriter writer = new PrintStringWriter();
			writer.println("Out of memory during analysis");
			writer.print("   while analyzing ");
			writer.println(target == null ? "<unknown target>" : target.getName());
			writer.print("   with the analysis item ");
			writer.println(item == null ? "<unknown item>" : item.getShortName());
			writer.print("   after finding ");
			writer.print(resultCount);
			writer.println(" results");
			Logger.log(writer.toString(), error);
			if (monitor != null) {
				monitor.setTaskName("Exceeded available memory while performing the analysis.");
				monitor.done();
			}
   		} catch (Throwable throwable) {
			// Runtime exceptions and errors are rethrown after the finally block runs; any other
			// throwable is only logged, and the method goes on to return the results.
			Logger.log("Could not complete analysis", throwable);
			if (throwable instanceof RuntimeException) {
				throw (RuntimeException) throwable;
			} else if (throwable instanceof Error) {
				throw (Error) throwable;
			}
   		} finally {
   			// Runs on every exit, including rethrows, so the context and result set are always
   			// ended.
   			context.analysisEnded();
   			results.ended();
   			if (monitor != null) {
   				// Equal counts mean every target finished without an exception or an early stop.
   				if(targetCount == totalTargetCount) {
   					monitor.setTaskName(new StringBuffer("Analyzed ").append(targetCount).append(" files").toString());
   				}
   				else {
   					monitor.setTaskName(new StringBuffer("Analyzed ").append(targetCount).append(" of ").append(totalTargetCount).append(" files").toString());
   				}
   				monitor.done();
   			}
			if (memoryTracing) {
				MemoryUtilities.dumpMemoryUsageInfo();
			}
			if(tracing) {
				Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisEngine", new StringBuffer("\tAnalyzed ").append(targetCount).append(" of ").append(totalTargetCount).append(" files").toString());
			}
   		}
		// Reached only when nothing was rethrown; completion hands the results to the storage
		// location unless it is a NullStorageLocation.
		if (!(storageLocation instanceof NullStorageLocation)) {
			analysisManager.completedAnalysisResult(results, storageLocation, false);
		}
		if(tracing) {
			Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisEngine", new StringBuffer("Analysis completed at ").append(DateFormat.getDateTimeInstance().format(new Date())).toString());
		}
		return results;
	}

	/**
	 * Refresh the results in the given result set.
	 * @param results the results to be refreshed
	 * @return <code>true</code> if any existing result had to be refreshed, and <code>false</code> if no additional
	 * work was performed
	 */
	public boolean refresh(AnalysisResultSet results) {
		boolean changed = false;
		Runtime runtime = Runtime.getRuntime();
		long freeMemory = runtime.freeMemory();
		// Same limit as performAnalysis, including the fallback for a non-positive result.
		long gcLimit = computeGCLimit(freeMemory);
		AnalysisContext context = createAnalysisContext(results);
		AnalysisSpecification[] analyses = results.getAnalyses();
		try {
			// Unlike performAnalysis, refresh reopens an existing result set, so it marks it as
			// started again.
			results.started();
			int failureCount = 0;
			// There is no monitor here; only the result set's own cancel flag can stop the loop.
			for (int i = 0; (i < analyses.length) && !results.wasCancelled(); i++) {
				AnalysisSpecification analysis = analyses[i];
				context.setCurrentAnalysis(analysis);
				AnalysisTarget[] analysisTargets = analysis.getAnalysisTargets();
				for (int targetIndex = 0; targetIndex < analysisTargets.length && !results.wasCancelled(); targetIndex++) {
					AnalysisTarget target = analysisTargets[targetIndex];
					// Only targets whose stamp differs from the one stored with the results are
					// reanalyzed.
					if (results.getModificationStamp(target) != target.getModificationStamp()) {
						freeMemory = runtime.freeMemory();
						if (freeMemory <= gcLimit) {
							runtime.gc();
							freeMemory = runtime.freeMemory();
							gcLimit = computeGCLimit(freeMemory);
						}
						try {
							// Set before the analysis runs, so a target that fails still counts as
							// a change.
							changed = true;
							// Old results for the target are removed first so that reanalysis does
							// not add them a second time.
							results.removeResultsForTarget(target);
							results.analyzedTarget(target);
							context.setCurrentTarget(target);
							target.analyzeUsing(context);
						} catch (Exception exception) {
							if (failureCount++ < 3) {
								Logger.log(new StringBuffer("Failed during analysis: ").append(target).toString(), exception);
	      					}
	      					context.failedToAnalyze(target, exception);
	      				}
					}
					context.setCurrentAnalyzer(null);
					context.setCurrentTarget(null);
				}
   			}
	    } catch (AnalysisCanceledException exception) {
   			results.cancel();
   		} catch (OutOfMemoryError error) {
   			int resultCount = results.getResultSize();
   			results.outOfMemory();

			AnalysisTarget target = context.getCurrentTarget();
			AnalysisItem item = context.getCurrentAnalysisItem();
			PrintStringWriter writer = new PrintStringWriter();
			writer.println("Out of memory during analysis");
			writer.print("   while analyzing ");
			writer.println(target == null ? "<unknown target>" : target.getName());
			writer.print("   with the analysis item ");
			writer.println(item == null ? "<unknown item>" : item.getShortName());
			writer.print("   after finding ");
			writer.print(resultCount);
			writer.println(" results");
			Logger.log(writer.toString(), error);
		} finally {
			context.analysisEnded();
			results.ended();
		}
		return changed;
	}

	/**
 	 * Create a new analysis context that will be used to facilitate communication between the engine and the client.
 	 * @param name the name of the result set associated with the analysis
 	 * @return the context that was created
 	 */
 	protected abstract AnalysisContext createAnalysisContext(String name);

 	/**
 	 * Create a new analysis context that will be used to facilitate communication between the engine and the client.
 	 * @param results the result set in which the result of the analysis will be recorded
 	 * @return the context that was created
 	 */
 	protected abstract AnalysisContext createAnalysisContext(AnalysisResultSet results);

	/**
	 * Compute the lower limit below which garbage collection should be attempted. If the limit computed from both
	 * {@link #minimumMemory} and {@link #minimumPercent} is not positive, only {@link #minimumPercent} is used.
	 * @param freeMemory the total amount of memory currently available
	 * @return the lower limit below which garbage collection should be attempted
	 */
	private long computeGCLimit(long freeMemory) {
		// E.g. minimumMemory 20 MB, minimumPercent 0.25: 16 MB free gives 16 - 20 = -4 MB, so the
		// fallback below gives 16 - 4 = 12 MB.
		long gcLimit = freeMemory - Math.max(minimumMemory, Math.round(freeMemory * minimumPercent));
		if(gcLimit <= 0L) {
			// With minimumPercent in (0.0, 1.0] this stays at or above zero.
			gcLimit = freeMemory - Math.round(freeMemory * minimumPercent);
		}
		return gcLimit;
	}
}

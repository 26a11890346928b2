package com.lanrivia.eclipse.analysis.similarcode.core;

import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.PackageGrouping;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.PackageGroupingProvider;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ProjectGrouping;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ProjectGroupingProvider;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ResourceGrouping;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.builders.internal.GroupingBuilder;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.builders.internal.PackageGroupingBuilder;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.builders.internal.ProjectGroupingBuilder;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.builders.internal.ResourceGroupingBuilder;
import com.lanrivia.eclipse.analysis.similarcode.requests.SimilarCodeRequest;
import com.lanrivia.util.EnglishNumericFormatter;
import com.lanrivia.util.NumericFormatter;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.Platform;

/**
 * The result of applying a {@link SimilarCodeRequest}. 
 */
public class SimilarCodeResultSet
	implements ProjectGroupingProvider, PackageGroupingProvider 
{
	private static final NumericFormatter matchFormatter = new EnglishNumericFormatter("match", "matches");
	
	private static final boolean TIMING =
		Boolean.valueOf(Platform.getDebugOption("com.lanrivia.eclipse.analysis.similarcode/timing/resultsGrouping")).booleanValue();

	/**
	 * There is one row per match: row i becomes the sequences of matches[i].
	 */
	private CPMinerSequence[][] sequences;
	private SimilarCodeMatch[] matches;
	private ResourceGrouping resourceGrouping;
	private ProjectGrouping projectGrouping;
	private PackageGrouping packageGrouping;
	private final SimilarCodeRequest request;
	private Date executionStartTime;
	private String storageBasedDescription;
	private String combinedDescription;
	private String matchCountString;
	private final long analysisDuration;
	
	/**
	 * Construct a resultset based on the matches that occurred in an analysis.
	 * @param request
	 * @param sequences
	 * @param executionStartTime
	 * @param analysisDuration
	 */
	public SimilarCodeResultSet(SimilarCodeRequest request,
		CPMinerSequence[][] sequences, 
		Date executionStartTime,
		long analysisDuration)
	{
		this.request = request;
		this.sequences = sequences;
		this.executionStartTime = executionStartTime;
		this.analysisDuration = analysisDuration;
	}

	/**
	 * Set the description to use when storing this result.
	 * 
	 * @param storageBasedDescription the description.
	 * 
	 * @param prevMatchCountString the value returned earlier from 
	 * {@link #getMatchCountString()}, or null; if present in the description
	 * it is replaced by the current match count string.
	 */
	public void setStorageBasedDescription(
		String storageBasedDescription,
		String prevMatchCountString)
	{
		// If fixup throws, the given description is stored unchanged and the failure is logged.
		try {
			this.storageBasedDescription = 
				fixupMatchCountInStorageBasedDescription(
					storageBasedDescription, 
					prevMatchCountString);
		} catch (RuntimeException ex) {
			SimilarCodeAnalyzer.swallow(ex, 
				"Cannot fixup storage-based description " + storageBasedDescription 
					+ " with prev match count string set to " + prevMatchCountString);
			this.storageBasedDescription = storageBasedDescription;
		}
	}

	/**
	 * This also recomputes matchCountString as a side effect. A null description becomes the
	 * request description + " - " + count string. A null previous string keeps the description as
	 * is. Otherwise the first occurrence of the previous string is replaced: "A - X" with previous
	 * "X" and new count "Y" becomes "A - Y". If the previous string is not found, nothing changes.
	 */
	private String fixupMatchCountInStorageBasedDescription(String storageBasedDescription, String prevMatchCountString) {		
		matchCountString = matchFormatter.formatNumber(this.getMatches().length);
		if (storageBasedDescription == null) {
			return this.getRequest().getDescription() + " - " + matchCountString;
		} else if (prevMatchCountString == null) {
			return storageBasedDescription;
		} else {
			int pos = storageBasedDescription.indexOf(prevMatchCountString);
			if (pos >= 0) {
				return storageBasedDescription.substring(0, pos) + matchCountString
					+ storageBasedDescription.substring(pos + prevMatchCountString.length());
			} else {
				return storageBasedDescription;
			}
		} 
	}
	
	/**
	 * Return the request that created this result set.
	 * 
	 * @return the request.
	 */
	public SimilarCodeRequest getRequest() {
		return request;
	}

	/**
	 * Get the start date/time of the analysis that created this result set.
	 * @return the start date/time.
	 */
	public Date getExecutionStartTime(){
		return executionStartTime;
	}
	
	/** Reset the execution start time. */
	public void resetStartTime(Calendar startTime) {
		this.executionStartTime = startTime.getTime();
	}
	
	/**
	 * Built on first call and cached; each match wraps its row of sequences without copying.
	 */
	public SimilarCodeMatch[] getMatches() {
		if (matches == null) {
			int count = sequences.length;
			matches = new SimilarCodeMatch[count];
			for (int i = 0; i < count; i++) {
				matches[i] = new SimilarCodeMatch(sequences[i]);
			}
		}
		return matches;
	}
		
	/** Get the matches grouped by resource, building the grouping on first use. */
	public ResourceGrouping getResourceGrouping() {
		// Built once and cached. The project and package groupings below are both built from this
		// grouping.
		if (resourceGrouping == null) {
			long startTime = System.currentTimeMillis();
			SimilarCodeMatch[] matchs = getMatches();
			ResourceGroupingBuilder builder = new ResourceGroupingBuilder();
			for (int i = 0; i < matchs.length; i++) {
				SimilarCodeMatch m = matchs[i];
				builder.add(m);
			}
			resourceGrouping = builder.build();
			if (TIMING) {
				long endTime = System.currentTimeMillis();
				System.out.println("Resource grouping: " + (endTime - startTime) + " ms");
			}
		}
		return resourceGrouping;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.eclipse.analysis.similarcode.core.grouping.ProjectGroupingProvider#getProjectGrouping()
	 */
	public ProjectGrouping getProjectGrouping() {
		if (projectGrouping == null) {
			long startTime = System.currentTimeMillis();
			ProjectGroupingBuilder builder = new ProjectGroupingBuilder();
			// Resource infos are added before build; an info that fails to add is logged and left
			// out of the grouping.
			addFilesToGroupingBuilder(builder);
			projectGrouping = builder.build(getResourceGrouping());
			if (TIMING) {
				long endTime = System.currentTimeMillis();
				System.out.println("Project grouping: " + (endTime - startTime) + " ms");
			}
		}
		return projectGrouping;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.eclipse.analysis.similarcode.core.grouping.PackageGroupingProvider#getPackageGrouping()
	 */
	public PackageGrouping getPackageGrouping() {
		if (packageGrouping == null) {
			long startTime = System.currentTimeMillis();
			PackageGroupingBuilder builder = new PackageGroupingBuilder();
			addFilesToGroupingBuilder(builder);
			packageGrouping = builder.build(getResourceGrouping());
			if (TIMING) {
				long endTime = System.currentTimeMillis();
				System.out.println("Package grouping: " + (endTime - startTime) + " ms");
			}
		}
		return packageGrouping;
	}
	
	/**
	 * Partition this collection of SimilarCode results by Java project.
	 * Currently this result set is returned as the only partition.
	 *
	 * @return an array holding this result set.
	 */
	public SimilarCodeResultSet[] partitionedByProject() {
		// This always returns exactly one element.
		return new SimilarCodeResultSet[] { this };
	}
	
	private void addFilesToGroupingBuilder(GroupingBuilder builder) {
		SimilarCodeResourceInfo[] infos = getResourceGrouping().getAllResourceInfos();
		for (int i = 0; i < infos.length; i++) {
			try {
				builder.add(infos[i]);
			} catch (RuntimeException ex) {
				SimilarCodeAnalyzer.swallow(ex, "Cannot add file " + infos[i].getFile() + " to a grouping");
			}
		}
	}
	
	/**
	 * Return the description used when storing this result set.
	 * May be null.
	 * 
	 * @return the possibly null string. 
	 */
	public String getStorageBasedDescription() {
		return storageBasedDescription;
	}
	
	/**
	 * Computes the storage-based description from the request description
	 * and the match count if it was not yet set.
	 *  
	 * @return the storage description, or null if it cannot be computed.
	 */
	public String getActualStorageBasedDescription() {
		// The description is filled on first call. If computing it fails it stays null, and the
		// next call tries again.
		if (storageBasedDescription == null) {
			try {
				storageBasedDescription = fixupMatchCountInStorageBasedDescription(null, null);
			} catch (RuntimeException ex) {
				SimilarCodeAnalyzer.swallow(ex, "Cannot generate a storage-based description from scratch");
			}
		}
		return storageBasedDescription;
	}
	
	/** 
	 * Get the amount of time that the analysis that created this result set took to complete. 
	 * @return the analysis duration milliseconds time.
	 */
	public long getAnalysisDuration() {
		return analysisDuration;
	}
	
	/**
	 * Get the string describing the number of matches, computed when the
	 * storage-based description was last computed. 
	 * 
	 * @return the match count string, or null.
	 * @see #getMatches()
	 */
	public String getMatchCountString() {
		return matchCountString;
	}
	
	/**
	 * The result is cached after the first call. A later setStorageBasedDescription does not
	 * change it.
	 */
	public String getDescription() {
		if (combinedDescription == null) {
			try {
				combinedDescription = getRequest().calculateDescription(storageBasedDescription);
			} catch (RuntimeException e) {
				SimilarCodeAnalyzer.swallow(e, "Cannot calculate smart description for result set, based on possible file name " + storageBasedDescription + " (can be null)");
				// The fallback is the plain request description.
				combinedDescription = getRequest().getDescription();
			}
		}
		return combinedDescription;
	}
}

package com.lanrivia.eclipse.analysis.similarcode.pres_model;

import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.core.IWarningsContainer;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.util.NameUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;

/**
 * Presentation model for a similar code match in the clospan case,
 * for use in result tree displays.
 */
public class SCMatchPresentation implements ISimilarCodePresentationItem, IWarningsContainer {

	private SimilarCodeMatch match;
	private final SCResultSetPresentation resultSetPresentation;
	
	/**
	 * Keyed by SCSequence. HashMap iteration order is undefined, so the cached arrays built from
	 * it have no defined order.
	 */
	private Map sequencesToPresentations = new HashMap();
	
	// Cached list of sequence presentations.
	private SCSequencePresentation [] sequencePresentations;
	
	// Cache info about short/longest snippets
	private String shortestSnippet;
	private int minimalLineCount;
	private int maximalLineCount;
	private SCSequencePresentation shortestSequencePresentation;
	private SCSequencePresentation longestSequencePresentation;
	private boolean calculatedMinMax;

	private SCMatchResourcePresentation[] presentableItems;

	private Map resourcesToPresentations;

	/**
	 * Builds one sequence presentation per sequence and groups them by file, so each file gets one
	 * resource presentation whose cardinality counts its sequences.
	 */
	public SCMatchPresentation(SCResultSetPresentation parent, SimilarCodeMatch match) {
		this.resultSetPresentation = parent;
		this.match = match;
		
		CPMinerSequence[] sourceSequences = match.getSequences();

		this.resourcesToPresentations = new HashMap();
	
		for (int i = 0; i < sourceSequences.length; i++) {
			// could be an exception in here for various reasons. log it and continue to next sequence
			try {
				// A sequence that is not an SCSequence throws ClassCastException, which is caught
				// below, so only that sequence is dropped.
				SCSequence sequence = (SCSequence) sourceSequences[i];
	
				SCMatchResourcePresentation resPres = getResourcePresentation(sequence);
				
				SCSequencePresentation pres = new SCSequencePresentation(resPres, sequence);
				resPres.addInstance(pres);
	
				sequencesToPresentations.put(sequence, pres);
			} catch (RuntimeException ex) {
				// A failed sequence goes into neither map, so the arrays built below hold only the
				// sequences that succeeded.
				SimilarCodeAnalyzer.swallow(ex, "Sequence " + sourceSequences [i] + " was not processed");
			}
		}
	
		// Snapshots taken once; later changes to either map are not reflected in these arrays.
		this.sequencePresentations = (SCSequencePresentation[]) sequencesToPresentations.values().toArray(new SCSequencePresentation[sequencesToPresentations.values().size()]);

		this.presentableItems = (SCMatchResourcePresentation[]) resourcesToPresentations.values().toArray(new SCMatchResourcePresentation[resourcesToPresentations.values().size()]);
		
		try {
			// If this fails, display package names stay null and resources show the bare class
			// name.
			fixupResourcePresentationNames(presentableItems);
		} catch (RuntimeException e) {
			SimilarCodeAnalyzer.swallow(e, "Could not fixup presentation names for " + this);
		}
	}


	/**
	 * Fixup the presentation model presentation names for all the
	 * resource presentation items. Resources sharing a class name
	 * get shortened package names for display.
	 */
	private void fixupResourcePresentationNames(SCMatchResourcePresentation[] resourcePresentations) {

		// Each item is compared only with later items. For three items A, B, C with the same class
		// name, the first pass names all three, and B and C are then skipped as already grouped.
		List clones = new ArrayList();
		Set grouped = new HashSet();
		
		for (int i = 0; i < resourcePresentations.length; i++) {
			SCMatchResourcePresentation master = resourcePresentations[i];
			String masterClassName = master.getResourcePresentation().getClassName();
			if (masterClassName != null && !grouped.contains(master)) {
				clones.clear();
				for (int j = i + 1; j < resourcePresentations.length; j++) {
					SCMatchResourcePresentation possibleClone = resourcePresentations[j];
					String cloneClassName = possibleClone.getResourcePresentation().getClassName();
					if (cloneClassName != null && masterClassName.equals(cloneClassName)) {
						clones.add(possibleClone);
						grouped.add(possibleClone);
					}
				}
				// The master is added only when at least one clone exists, so a resource with a
				// unique class name keeps a null display package name.
				if (!clones.isEmpty()) {
					clones.add(master);
					addDisplayPackageNames(clones);
				}
			}
		}
	}


	/**
	 * Returns one resource presentation per IFile and creates it on first use.
	 */
	private SCMatchResourcePresentation getResourcePresentation(SCSequence sequence) {
		// TODO: we have to have a handle on the source presentation account for each sequence as well.
		// If we support world-wide detection though, we may want to tally per package fragment or something.
		// and/or per region. In any case, some type information certainly makes sense. 
		
		IFile file = (IFile) sequence.getSequenceSource().getResource();
		
		SCMatchResourcePresentation resPres = (SCMatchResourcePresentation) resourcesToPresentations.get(file);
		if (resPres == null) {
			SimilarCodeResourceInfo rp = resultSetPresentation.getResultSet().getResourceGrouping().getInfo(file);
			resPres = new SCMatchResourcePresentation(this, rp);
			resourcesToPresentations.put(file, resPres);
		}
		
		return resPres;
	}
	

	/**
	 * Get the {@link SCSequencePresentation} that corresponds
	 * to the given sequence.
	 */
	public SCSequencePresentation getSequencePresentation(SCSequence sequence) {
		return (SCSequencePresentation) sequencesToPresentations.get(sequence);
	}


	/**
	 * @return the match
	 */
	public SimilarCodeMatch getMatch() {
		return this.match;
	}

	/**
	 * Get the sequence presentations for this compare match.
	 * 
	 * @return the sequence presentations 
	 */
	public SCSequencePresentation[] getSequencePresentations() {
		return this.sequencePresentations;
	}


	public SCMatchResourcePresentation[] getPresentableSourceList() {
		return this.presentableItems;
	}

	
	/**
	 * Modifies the given list of clones to have their displayPackageNames set.
	 */
	private void addDisplayPackageNames(List clones) {
		List packageNames = new ArrayList();

		Iterator iter = clones.iterator();
		while (iter.hasNext()) {
			SCMatchResourcePresentation info = (SCMatchResourcePresentation) iter.next();
			
			packageNames.add(info.getResourcePresentation().getPackageName());
		}
		
		// Names are assigned by position, so the shortened array must be in the same order as
		// clones and no shorter than it.
		String[] shortPNames = NameUtils.produceShortenedPackageNames((String[]) packageNames.toArray(new String[packageNames.size()]));
		
		int index = 0;
		Iterator displayIter = clones.iterator();
		while (displayIter.hasNext()) {
			SCMatchResourcePresentation info = (SCMatchResourcePresentation) displayIter.next();
			info.setDisplayPackageName(shortPNames[index++]);
		}
	}
	

	/**
	 * Runs once. Negative line counts are skipped, and if no count is usable, both min and max
	 * become -1. For counts 3, -1 and 7, the min is 3 and the max is 7.
	 */
	private void needMinMaxInfo() {
		if (calculatedMinMax) {
			return;
		}

		// Only calculate the min / max stuff once.
		this.calculatedMinMax = true;
		minimalLineCount = Integer.MAX_VALUE;
		maximalLineCount = Integer.MIN_VALUE;
		shortestSequencePresentation = null;
		longestSequencePresentation = null;

		SCSequencePresentation [] seqPresentations = this.sequencePresentations;
		for (int i = 0; i < seqPresentations.length; i++) {
			SCSequencePresentation currentSequence = seqPresentations [i];
			
			// If there's an exception with one, we don't want it to fail for all of the rest
			try {
				int lines = currentSequence.getLineCount();
				if (lines >= 0) {
					if (lines < minimalLineCount) {
						minimalLineCount = lines;
						shortestSequencePresentation = currentSequence;
					}
					if (lines > maximalLineCount) {
						maximalLineCount = lines;
						longestSequencePresentation = currentSequence;
					}
				}
			} catch (RuntimeException ex) {
				SimilarCodeAnalyzer.swallow(ex, "Could not process min/max info for " + String.valueOf(currentSequence));
			}
		}
		
		if (minimalLineCount == Integer.MAX_VALUE) {
			minimalLineCount = -1;
		}
		if (maximalLineCount == Integer.MIN_VALUE) {
			maximalLineCount = -1;
		}
	}

	
	/**
	 * Gets the shortest sequence presentation among the similar code sequences for this
	 * match.
	 */
	public SCSequencePresentation getShortestSequencePresentation() {
		needMinMaxInfo();
		return shortestSequencePresentation;
	}

	/**
	 * Gets the longest sequence presentation among the similar code sequences for this
	 * match.
	 */
	public SCSequencePresentation getLongestSequencePresentation() {
		needMinMaxInfo();
		return longestSequencePresentation;
	}

	/**
	 * Gets the largest line count among the similar code sequences for this
	 * match.
	 */
	public int getMaximalLineCount() {
		needMinMaxInfo();
		return maximalLineCount;
	}

	/**
	 * Gets the smallest line count among the similar code sequences for this
	 * match.
	 */
	public int getMinimalLineCount() {
		needMinMaxInfo();
		return minimalLineCount;
	}

	/**
	 * Gets the shortest source snippet among the similar code sequences for this
	 * match.
	 */
	public String getShortestSnippet() {
		needMinMaxInfo();
		
		// Fetched once and cached; stays null when no sequence had a usable line count.
		if (shortestSnippet == null && shortestSequencePresentation != null) {
			shortestSnippet = shortestSequencePresentation.getCodeSnippet();
		}
		
		return shortestSnippet;
	}


	/* (non-Javadoc)
	 * @see com.lanrivia.eclipse.analysis.similarcode.core.IWarningsContainer#hasWarnings()
	 */
	public boolean hasWarnings() {
		return match.hasWarnings();
	}

}

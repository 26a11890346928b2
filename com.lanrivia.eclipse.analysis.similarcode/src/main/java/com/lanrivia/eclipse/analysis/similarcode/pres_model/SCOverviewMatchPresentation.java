package com.lanrivia.eclipse.analysis.similarcode.pres_model;

import com.lanrivia.eclipse.analysis.similarcode.core.IWarningsContainer;

/**
 * Node in the results tree for clospan similar code matches, displaying
 * high-level information about the match and serving as a parent of
 * the similar code selections for the match.
 */
public class SCOverviewMatchPresentation extends SimilarCodePresentationItem implements IWarningsContainer {

	private SCMatchPresentation matchPresentation;


	
	/**
	 * Create a new match node in the tree.
	 */
	public SCOverviewMatchPresentation(Object parent, SCMatchPresentation match) {
		super(parent);
	
		this.matchPresentation = match;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Two succinct facts: size, and source list
	
		StringBuffer buf = new StringBuffer();
		
		int minLineCount = this.matchPresentation.getMinimalLineCount();
		int maxLineCount = this.matchPresentation.getMaximalLineCount();
		// Plural unless min and max are both exactly 1; a range is always plural.
		boolean multiple = true;
		
		// A value of -1 means no usable line counts, so the size prefix is left out and only the
		// file list is shown.
		if (minLineCount >= 0 && maxLineCount >= 0) {
			if (minLineCount == maxLineCount) {
				buf.append(minLineCount);

				if (1 == minLineCount) {
					multiple = false;
				}
			} else {
				buf.append(minLineCount);
				buf.append("..");
				buf.append(maxLineCount);
			}
			
			buf.append(" ");
	
			if (multiple) {
				buf.append("lines");
			} else {
				buf.append("line");
			}
			
			buf.append(" in ");
		}
	
		
		SCMatchResourcePresentation[] sourceList = this.matchPresentation.getPresentableSourceList();
		
		// Past five files the count is prefixed, but every file is still listed, e.g. "3..8 lines
		// in 7 files: A, B (x2), ...".
		if (sourceList.length > 5) {
			buf.append(sourceList.length);
			buf.append(" files: ");
		}

		for (int i = 0; i < sourceList.length; i++) {
			SCMatchResourcePresentation info = sourceList[i];
			
			if (i > 0) {
				buf.append(", ");
			}
			
			buf.append(info.getDisplayNameWithCardinality ());
		}
		
		return buf.toString();
	}


	/**
	 * @return the match presentation upon which this overview match is based
	 */
	public SCMatchPresentation getMatchPresentation() {
		return this.matchPresentation;
	}


	/* (non-Javadoc)
	 * @see com.lanrivia.eclipse.analysis.similarcode.core.IWarningsContainer#hasWarnings()
	 */
	public boolean hasWarnings() {
		return matchPresentation.hasWarnings();
	}

}

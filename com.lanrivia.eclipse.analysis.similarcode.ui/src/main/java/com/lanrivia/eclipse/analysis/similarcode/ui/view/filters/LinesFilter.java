/*
 * Viewer filter that hides matches shorter than a minimum number of lines or tokens, with each
 * threshold switched on separately. Only match presentations are tested, whether given directly or
 * wrapped in an overview presentation, and every other element passes. Every setter fires a
 * settings-changed event.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.filters;

import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCSequencePresentation;

import org.eclipse.jface.viewers.Viewer;

public class LinesFilter extends ConfigurableFilter {
	/**
	 * A threshold at or below this value turns its check off even when the check is enabled;
	 * counts below it mean the count is unknown.
	 */
	public static final int NONE=0;
  private int minLineCount=3;
  private int minTokensCount=30;
  /**
   * Both checks start disabled, so the default thresholds of 3 and 30 take effect only after they
   * are enabled.
   */
  private boolean minLinesEnabled;
  private boolean minTokensEnabled;

  @Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		SCMatchPresentation match = null;
		if (element instanceof SCOverviewMatchPresentation) {
			SCOverviewMatchPresentation matchPres = (SCOverviewMatchPresentation) element;
			match = matchPres.getMatchPresentation();
		} else if (element instanceof SCMatchPresentation) {
			match = (SCMatchPresentation) element;
		}
		if (match != null) {
			if (minLinesEnabled && minLineCount>NONE) {
				int lineCount = match.getMinimalLineCount();
				// Example: with the line check enabled at 3, a 2-line match is hidden, a 3-line
				// match is kept, and a match reporting -1 lines is hidden too.
				if (lineCount<NONE) {
					// This one hasn't been counted
					return false;
				} else if (lineCount<minLineCount) {
					return false;
				}
			}
			if (minTokensEnabled && minTokensCount>NONE) {
				SCSequencePresentation shortestSequencePres = match.getShortestSequencePresentation();
				// With no shortest sequence the element passes; the line check has already run
				// above, so nothing is skipped.
				if (shortestSequencePres==null) {
					return true;
				}
				int tokenCount = shortestSequencePres.getSequence().getCountOfTokensInSequence();
				if (tokenCount<NONE) {
					// These don't get counted. Assume length is OK.
					return true;
				} else if (tokenCount < minTokensCount) {
					return false;
				}
			}
		}
		return true;
	}

	public int getMinTokensCount() {
		return minTokensCount;
	}
	public void setMinTokensCount(int minTokensCount) {
		this.minTokensCount = minTokensCount;
		fireSettingsChanged();
	}

	public int getMinLineCount() {
		return minLineCount;
	}

	public void setMinLineCount(int minLineCount) {
		this.minLineCount = minLineCount;
		fireSettingsChanged();
	}

	public boolean isMinLinesEnabled() {
		return minLinesEnabled;
	}

	public boolean isMinTokensEnabled() {
		return minTokensEnabled;
	}

	public void setMinTokensEnabled(boolean enabled) {
		this.minTokensEnabled = enabled;
		fireSettingsChanged();
	}

	public void setMinLinesEnabled(boolean enabled) {
		this.minLinesEnabled=enabled;
		fireSettingsChanged();
	}

}

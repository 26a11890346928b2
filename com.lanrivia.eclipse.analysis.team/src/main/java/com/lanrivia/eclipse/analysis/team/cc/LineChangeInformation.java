/*
 * Pairs one source line's change time with its label names; LineViolationDisabler compares these
 * times with a cutoff and matches the labels against a tag.
 */
package com.lanrivia.eclipse.analysis.team.cc;

public class LineChangeInformation {
	public LineChangeInformation(long changeTime, String[] labels) {
		this.changeTime = changeTime;
		this.labels = labels;
	}

	private long		changeTime;

	private String[]	labels;

	/**
	 * @return Returns the changeTime.
	 */
	public long getChangeTime() {
		return changeTime;
	}

	/**
	 * @return Returns the labels.
	 */
	public String[] getLabels() {
		return labels;
	}
}

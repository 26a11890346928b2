package com.lanrivia.clospan.util;

/**
 * Takes a share of the parent's work: the child's whole task, whatever its size, fills exactly
 * ticks units of the parent. Names and cancellation go to the parent. Only the first beginTask
 * sets the scale, and nothing is reported after done.
 */
public class SubCloSpanProgressMonitor implements CloSpanProgressMonitor {
	private CloSpanProgressMonitor parent;
	private int ticks;
	private double scale;
	private double worked;
	private int sent;
	private boolean begun;
	private boolean finished;

	public SubCloSpanProgressMonitor(CloSpanProgressMonitor parent, int ticks) {
		this.parent = parent;
		this.ticks = ticks;
	}

	public void beginTask(String name, int totalWork) {
		if (begun)
			return;
		begun = true;
		scale = totalWork > 0 ? (double) ticks / totalWork : 0;
	}

	public void worked(int work) {
		if (finished || work <= 0)
			return;
		worked += work * scale;
		int due = Math.min(ticks, (int) worked);
		if (due > sent) {
			parent.worked(due - sent);
			sent = due;
		}
	}

	public void subTask(String name) {
		parent.subTask(name);
	}

	public void setTaskName(String name) {
		parent.setTaskName(name);
	}

	public boolean isCanceled() {
		return parent.isCanceled();
	}

	public void done() {
		if (finished)
			return;
		finished = true;
		if (ticks > sent)
			parent.worked(ticks - sent);
		sent = ticks;
	}
}

/*
 * Pairs a dead-code analysis with the time its run began, and derives display and storage labels
 * from that time. An instance can start empty, with the analysis set later as the job manager
 * does, or wrap one analysis. It can also merge several result sets into one combined analysis
 * with the earliest start time, or be split into one result set per project that shares the
 * original start time.
 */
package com.lanrivia.eclipse.analysis.deadcode;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import org.eclipse.jdt.core.IJavaElement;

public class DeadCodeResultSet {
	private Date executionStartTime;
	private DeadCodeAnalysis analysis;

	/**
	 * Resolves only to the minute, so two result sets started in the same minute get the same
	 * storage label.
	 */
	private static DateFormat fileDateformat = new SimpleDateFormat("yyyyMMdd_HH_mm"); //$NON-NLS-1$
	private static DateFormat shortTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

	public DeadCodeResultSet() {
		this((DeadCodeAnalysis) null);
	}

    public DeadCodeResultSet(DeadCodeAnalysis analysis) {
        this(analysis, new Date());
	}

	/**
	 * Starts from the current time and keeps the earliest input start, so inputs at 10:00 and
	 * 10:05 give 10:00, and an empty array gives now. Every input must have a non-null start time.
	 */
	public DeadCodeResultSet(DeadCodeResultSet[] resultSets) {
		int count = resultSets.length;
		executionStartTime = new Date();
		DeadCodeAnalysis[] analyses = new DeadCodeAnalysis[count];
		for (int i = 0; i < count; i++) {
			analyses[i] = resultSets[i].getAnalysis();
			Date startTime = resultSets[i].getExecutionStartTime();
			if (startTime.before(this.executionStartTime)) {
				this.executionStartTime = startTime;
			}
		}
		analysis = new DeadCodeAnalysis(analyses);
	}


    // this one for use in partitioning
    private DeadCodeResultSet(DeadCodeAnalysis analysis, Date startTime) {
        // Partitions get the parent's start time, so their descriptions and storage labels match
        // the parent's.
        this.analysis = analysis;
        executionStartTime = startTime;
    }


    public DeadCodeAnalysis getAnalysis() {
        return analysis;
    }

	public void setAnalysis(DeadCodeAnalysis analysis) {
		this.analysis = analysis;
	}

	public Date getExecutionStartTime() {
		return executionStartTime;
	}

	public void setExecutionStartTime(Date executionStartTime) {
		this.executionStartTime = executionStartTime;
	}
	
	/**
	 * Requires a non-null analysis. A null or empty description falls back to "Dead Code", and the
	 * locale's short time format is appended.
	 */
	public String getDescription() {
        String desc = getAnalysis().getDescription();
        if (desc == null || desc.length() == 0) {
            desc = "Dead Code"; //$NON-NLS-1$
        }
        return desc + ", " +shortTimeFormat.format(getExecutionStartTime());		 //$NON-NLS-1$
	}
	
    public String getActualStorageBasedDescription() {
        return "DeadCode_" + fileDateformat.format(getExecutionStartTime()); //$NON-NLS-1$
    }

	public boolean hasDeadCode() {
		if (analysis == null || analysis.getDeadCode().isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * With no analysis a new empty set is returned, so adding to it changes nothing stored.
	 * Otherwise the analysis must hold a HashSet for the cast to succeed.
	 */
	public HashSet getDeadCode() {
		if (analysis == null) {
			return new HashSet();
		}
		return (HashSet) analysis.getDeadCode();
	}
	
	/**
	 * Requires an analysis with a configuration. Entry points listed more than once appear once in
	 * the result.
	 */
	public HashSet getEntryElements() {
        IJavaElement[] entryPoints = analysis.getConfiguration().getEntryPoints();
        int count = entryPoints.length;
        HashSet elements = new HashSet(count);
        for (int i = 0; i < count; i++) {
            elements.add(entryPoints[i]);
        }
        return elements;
    }

    public DeadCodeResultSet[] partitionedByProject() {
        DeadCodeAnalysis[] partitionedAnalyses = analysis.partitionedByProject();
        int partitionCount = partitionedAnalyses.length;
        // A single partition returns this object itself rather than a new result set.
        if (partitionCount == 1) {
            return new DeadCodeResultSet[] {this};
        }
        DeadCodeResultSet[] partitions = new DeadCodeResultSet[partitionCount];
        for (int i = 0; i < partitionCount; i++) {
            partitions[i] = new DeadCodeResultSet(partitionedAnalyses[i], executionStartTime);
        }
        return partitions;
    }
}

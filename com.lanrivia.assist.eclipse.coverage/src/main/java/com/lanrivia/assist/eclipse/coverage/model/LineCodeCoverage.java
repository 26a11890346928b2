/*
 * Wraps one line's EMMA coverage record and turns it into a status (full, partial or none) and a
 * readable sentence. The constructor copies the status and, for partial lines only, the block
 * counts. getDescription picks its wording from that status and from whether the owning report has
 * execution-count information, which it reaches through the compilation unit's coverage.
 */
package com.lanrivia.assist.eclipse.coverage.model;

import com.vladium.emma.report.SrcFileItem.LineCoverageData;

import java.text.NumberFormat;

public class LineCodeCoverage {

	/**
	 * Compared with data.m_coverageStatus. A status matching none of these makes all three is*
	 * methods false, and getDescription then reports the line as not executed.
	 */
	private static final int LINE_COVERAGE_ZERO = 0;    
	private static final int LINE_COVERAGE_PARTIAL = 1; 
	private static final int LINE_COVERAGE_COMPLETE = 2;
     
	private CompilationUnitCodeCoverage compilationUnitCoverage;
	private int coverageStatus;
	private int executionCount;
	private int partialCoveredBlocks;
	private int partialTotalBlocks;
	
	/**
	 * One shared default-locale formatter for all counts, so large numbers get the locale's digit
	 * grouping.
	 */
	private static NumberFormat nf = NumberFormat.getInstance();

	/**
	 * Package-private. coverageStatus is assigned before isPartiallyCovered is called, because
	 * that check reads the field.
	 */
	LineCodeCoverage(CompilationUnitCodeCoverage coverage, LineCoverageData data) {
		this.compilationUnitCoverage = coverage;
		this.coverageStatus = data.m_coverageStatus;
		// EMMA records no execution counts, so the count stays 0.
		// Block counts are kept only for partial lines, where EMMA gives {total, covered} blocks
		// in m_coverageRatio[0]; for other lines both getters return 0.
		if (isPartiallyCovered()) {
			this.partialCoveredBlocks = data.m_coverageRatio[0][1];
			this.partialTotalBlocks = data.m_coverageRatio[0][0];
		}
	}
	
	public boolean isFullyCovered() {
		if (coverageStatus == LINE_COVERAGE_COMPLETE) {
			return true;
		}
		return false;
	}
	
	public boolean isPartiallyCovered() {
		if (coverageStatus == LINE_COVERAGE_PARTIAL) {
			return true;
		}
		return false;
	}
	
	public boolean isNotCovered() {
		if (coverageStatus == LINE_COVERAGE_ZERO) {
			return true;
		}
		return false;
	}
	
	public int getExecuteCount() {
		return executionCount;
	}

	public int getPartialCoveredBlocks() {
		return partialCoveredBlocks;
	}

	public int getPartialTotalBlocks() {
		return partialTotalBlocks;
	}

	public String getDescription() {
		// This is asked on every call, so the wording follows the report's current state.
		// compilationUnitCoverage must be non-null here.
		boolean hasExecutionCounts = compilationUnitCoverage.getCoverageReport().hasExecutionCountInformation();
		String description = "";
		if (isFullyCovered()) {
			if (!hasExecutionCounts) {
				description = "The line was executed";
			} else if (getExecuteCount() == 1) {
				description = "The line was executed once";			
			} else {
				description = new StringBuffer("The line was executed ").append(nf.format(getExecuteCount())).append(" times").toString();
			}
		} else if (isPartiallyCovered()) {
			if (!hasExecutionCounts) {
				description = "The line was partially executed";
			} else if (getExecuteCount() == 1) {
				description = "The line was partially executed once";
			} else {
				description = new StringBuffer("The line was partially executed ").append(nf.format(getExecuteCount())).append(" times").toString();
			}
			// The block suffix goes after whichever count wording was chosen. For example, with no
			// execution counts and 3 of 5 blocks covered, the result is "The line was partially
			// executed (3 out of 5 basic blocks executed)".
			description = new StringBuffer(description).append(" (").append(nf.format(getPartialCoveredBlocks())).append(" out of ").append(nf.format(getPartialTotalBlocks())).append(" basic blocks executed)").toString();
		} else {
			description = "The line was not executed";
		}
		return description;
	}	
}

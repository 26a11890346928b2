package com.lanrivia.assist.eclipse.coverage.event;

import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReport;

import java.util.EventObject;

/**
 * An event that describes changes to the collection of coverage reports.
 */
public class CoverageReportManagerEvent extends EventObject {
    /**
     * Holds the caller's array as given, without a copy, so changes the caller makes later show
     * through getReports().
     */
    private CodeCoverageReport[] reports;
    
	private static final long serialVersionUID = 1L;

    /**
     * Constructor for CoverageReportManagerEvent.
     */
    public CoverageReportManagerEvent(Object reportManager, CodeCoverageReport[] reports) {
        super(reportManager);
        this.reports = reports;
    }
    
    /**
     * Returns the collection of reports affected by this event.
     *
     * @return The collection of reports affected by this event.
     */
    public CodeCoverageReport[] getReports() {
        return reports;
    }

    /**
     * Returns the first report affected by this change.
     */
    public CodeCoverageReport getReport() {
        // Null for an empty array. A null array throws NullPointerException.
        return reports.length > 0 ? reports[0] : null;
    }

}

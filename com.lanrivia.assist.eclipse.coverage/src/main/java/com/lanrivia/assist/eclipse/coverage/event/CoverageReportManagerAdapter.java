package com.lanrivia.assist.eclipse.coverage.event;

import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReport;

import org.eclipse.jdt.core.ICompilationUnit;

/**
 * An empty listener that is useful for subclassing when not all listener methods
 * need to be implemented.
 */
public class CoverageReportManagerAdapter implements CoverageReportManagerListener {
    /**
     * Called when one or more coverage reports are added to the collection
     * of reports.
     * @param event  The event that describes what report(s) were added.
     */
    public void reportsAdded(CoverageReportManagerEvent event) {
    }
    /**
     * Called when one or more coverage reports are removed from the collection
     * of reports.
     * @param event  The event that describes what report(s) were removed.
     */
    public void reportsRemoved(CoverageReportManagerEvent event) {
    }
    /**
     * Called when the primary report for the workspace resource is changed.
     * @param event  The detailed description of the event.
     */
    public void coverageSelectionChanged(CoverageReportManagerEvent event) {
    }
    /**
     * Called when the coverage related to a resource has changed.  This is
     * triggered when the coverage for a resource is modified. Since all
     * resources are resolved into their ICompilationUnit form, all child
     * elements should listen for this message even though their resource
     * type is not the same.  If the coverage is removed from this resource,
     * then codeCoverage parameter will be null.
     * @param changedResource  The resource whose code coverage has been modified.
     * @param codeCoverage  The code coverage data for the given resource.
     */
    public void resourceCoverageChanged(ICompilationUnit changedResource, CodeCoverageReport codeCoverage) {
    }
}

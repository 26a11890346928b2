package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultFilter;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultOrganizer;

import java.io.File;
import java.io.IOException;

/**
 * This interface is for an audit result writer that only takes a predefined report.
 */
public interface StructuredAuditResultWriter extends AuditResultWriter {
    /**
     * Create a report from the given set of violations, where they are grouped
     * in the fashion specified by the organizer.  The filter is used to filter
     * out uninteresting info.
     *
     * @param directory  The directory where the report is to be created.
     * @param resultId  The id for the results, and it will be used in the name of the report(s).
     * @param result  The original result of violations that the report is to be based off.
     * @param violations  The violations being reported out (may be only a subset).
     * @param organizer  The organized structure by which violations are reported in results.
     * @param filter  The filter used to remove uninteresting info.
     */
    public void writeReport(
        File                   directory,
        String                 resultId,
        AuditViolationSet result,
        AuditViolation[]       violations,
        AuditResultOrganizer organizer,
        AuditResultFilter    filter) throws IOException;
}

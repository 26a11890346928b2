/*
 * Writes one audit violation set through the inherited writer: a file header naming the product,
 * then an auditResultSet tag holding the set's attributes, one entry per distinct analysis and one
 * violation tag per violation. Analyses are gathered first so each violation can refer to its
 * analysis by position in that array instead of repeating it. Violations whose analysis cannot be
 * found are skipped and counted, and getErrors reports that count after the export.
 */
package com.lanrivia.assist.eclipse.analysis.audit.external;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.general.external.AnalysisExporter;
import com.lanrivia.common.core.Products;

import java.io.PrintWriter;
import java.util.Calendar;
import java.util.HashSet;

import org.eclipse.core.resources.IResource;

/**
 * An AuditExporter exports AuditViolationSets.
 */
public class AuditExporter extends AnalysisExporter
{
    /**
     * Number of violations skipped during the most recent export because their analysis had no
     * index; reset to zero at the start of each export.
     */
    private int missingViolationCount;

    public AuditExporter(PrintWriter baseWriter)
    {
        super(baseWriter);
    }

    /**
     * Returns one message when anything was skipped, for example a count of 3 gives "3
     * violation(s) were not exported.", and an empty array otherwise.
     */
    public String[] getErrors()
    {
        if (missingViolationCount != 0)
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append(missingViolationCount);
            buffer.append(" violation(s) were not exported.");
            return new String[] { buffer.toString() };
        }
        else
        {
            return new String[0];
        }
    }

    public void export(AuditViolationSet violationSet)
    {
        // Reset here so the count, and therefore getErrors, reflects only this export.
        missingViolationCount = 0;

        writer.writeFileHeader(Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName());
        writeAuditViolationSet(violationSet);
    }

    private void writeAuditViolationSet(AuditViolationSet violationSet)
    {
        // Gathered through a HashSet, so the order, and thus the index each analysis is written
        // under, is not fixed between runs; it stays consistent within this export because the
        // same array serves both loops.
        AnalysisSpecification[] analyses = getAnalyses(violationSet);
        AuditViolation[] violations = violationSet.getViolations();
        Calendar startTime = violationSet.getStartTime();
        Calendar endTime = violationSet.getEndTime();

        writer.startTag("auditResultSet");
        writer.writeAttribute("version", "1.0");
        writer.writeAttribute("baseName", violationSet.getBaseName());
        writer.writeAttribute("name", violationSet.getName());
        writer.writeAttribute("systemDefined", violationSet.isSystemDefined());
        // A missing start or end time is written as the current time; otherwise the Calendar is
        // turned into milliseconds since the epoch.
        if (startTime == null )
            writer.writeAttribute("startTime", System.currentTimeMillis());
        else
            writer.writeAttribute("startTime", startTime.getTime().getTime());
        if (endTime == null)
            writer.writeAttribute("endTime", System.currentTimeMillis());
        else
            writer.writeAttribute("endTime", endTime.getTime().getTime());                      
        writer.writeAttribute("cancelled", violationSet.wasCancelled());
        writer.writeAttribute("outOfMemory", violationSet.wasOutOfMemory());

        // Each analysis is written with its array position, which violations later reference as
        // analysisId.
        for (int i = 0; i < analyses.length; i++) {
            writeAnalysisSpecification(analyses[i], i);
        }

        for (int i = 0; i < violations.length; i++)
        {
            // The cast assumes each violation in the set is an AuditViolationImpl; any other type
            // throws ClassCastException.
            writeAuditViolation((AuditViolationImpl) violations[i], analyses);
        }

        writer.endTag();
    }

    private void writeAuditViolation(AuditViolationImpl violation,
        AnalysisSpecification[] analyses)
    {
        int analysisIndex = getIndex(violation.getAnalysis(), analyses);

        // A negative index means the violation's analysis is not among those written, so the
        // violation is left out and only counted.
        if (analysisIndex < 0)
        {
            ++missingViolationCount;
            return;
        }

        AnalysisTarget target = violation.getAnalysisTarget();
        Object[] parameters = violation.getParameters();
        String[] names = violation.getResolutionParameterNames();
        IResource resource = target.getResource();

        writer.startTag("violation");
        writer.writeAttribute("analysisId", analysisIndex);
        writer.writeAttribute("ruleId", violation.getAuditRule().getPreferenceIdentifier());
        writer.writeAttribute("violationId", violation.getIdentifier());
        writer.writeAttribute("targetType", target.getType().getIdentifier());
        // A target with no resource is written with an empty path.
        if (resource == null) {
			writer.writeAttribute("target", "");
		} else {
			writer.writeAttribute("target", resource.getFullPath().toString());
		}
        writer.writeAttribute("highlightStart", violation.getHighlightStart());
        writer.writeAttribute("highlightEnd", violation.getHighlightEnd());
        writer.writeAttribute("alternateDirectiveIndices",
            violation.getAlternateDirectiveIndices());
        writer.writeAttribute("severity", violation.getSeverity());
        writer.writeAttribute("hasBeenResolved", violation.hasBeenResolved());

        for (int i = 0; i < parameters.length; i++)
        {
            Object value = parameters[i];

            writer.startTag("parameter");
            // A null parameter is recorded with type String; its value text comes from the
            // inherited toString.
            if (value == null) {
				writer.writeAttribute("type", "String");
			} else {
				writer.writeAttribute("type",value.getClass().getName());
			}
            writer.writeAttribute("value", toString(value));
            writer.endTag();
        }

        for (int i = 0; i < names.length; i++)
        {
            String name = names[i];
            Object value = violation.getResolutionParameter(name);

            // Resolution parameters with no value are omitted entirely, unlike null ordinary
            // parameters, which are still written.
            if (value == null) {
				continue;
			}

            writer.startTag("resolutionParameter");
            writer.writeAttribute("name", name);
            writer.writeAttribute("type", value.getClass().getName());

            writer.writeAttribute("value", toString(value));
            writer.endTag();
        }

        writer.endTag();
    }

    private AnalysisSpecification[] getAnalyses(AuditViolationSet violationSet)
    {
        // Violations with a null analysis contribute nothing here, and duplicates collapse because
        // the set holds each equal analysis once.
        HashSet analyses = new HashSet();
        AuditViolation[] violations = violationSet.getViolations();

        for (int i = 0; i < violations.length; i++)
        {
            AnalysisSpecification analysis = violations[i].getAnalysis();

            if (analysis != null) {
				analyses.add(analysis);
			}
        }

        return (AnalysisSpecification[]) analyses.toArray(new AnalysisSpecification[analyses
            .size()]);
    }
}

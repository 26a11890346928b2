/*
 * Writes an AuditSeries as XML through the inherited writer: a file header, then one auditSeries
 * element with version, name and includesAll attributes. Inside it goes a violationSet element for
 * each stored set, then a presentation element for each presentation. Stored sets are recorded
 * only by file name, which AuditSeriesImporter resolves against its storage location's directory.
 */
package com.lanrivia.assist.eclipse.analysis.audit.external;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeriesPresentation;
import com.lanrivia.assist.eclipse.analysis.audit.storage.StoredAuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.general.external.AnalysisExporter;
import com.lanrivia.common.core.Products;

import java.io.PrintWriter;

public class AuditSeriesExporter extends AnalysisExporter
{
public AuditSeriesExporter( PrintWriter baseWriter )
{
    super(baseWriter);
}

/**
 * The header carries a product name taken from Products and precedes the single root element.
 */
public void export( AuditSeries series )
{
    writer.writeFileHeader(Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName());
    
    writeAuditSeries(series);
}

private void writeAuditSeries( AuditSeries series )
{
    StoredAuditViolationSet[] sets = series.getStoredViolationSets();
    AuditSeriesPresentation[] presentations = series.getPresentations();
    
    writer.startTag("auditSeries");
    writer.writeAttribute("version", "1.0");
    writer.writeAttribute("name", series.getName());
    writer.writeAttribute("includesAll", series.getIncludesAllResultSets());
    
    for (int i = 0; i < sets.length; ++i)
        writeStoredAuditViolationSet(sets[i]);
    
    for (int i = 0; i < presentations.length; ++i)
        writePresentation(presentations[i]);
    
    writer.endTag();
}

/**
 * Only the file's name is written, not its directory.
 */
private void writeStoredAuditViolationSet( StoredAuditViolationSet violationSet )
{
    writer.startTag("violationSet");
    writer.writeAttribute("fileName", violationSet.getFile().getName());
    writer.endTag();
}

/**
 * Every parameter name the presentation reports is written as a name and value pair. A parameter
 * with no string value is written with an empty value.
 */
private void writePresentation( AuditSeriesPresentation presentation )
{
    String[] names = presentation.getParameterNames();
    
    writer.startTag("presentation");
    writer.writeAttribute("id", presentation.getIdentifier());
    
    for (int i = 0; i < names.length; ++i) {
        writer.startTag("parameter");
        writer.writeAttribute("name", names[i]);
        writer.writeAttribute("value", presentation.getStringParameter(names[i], ""));
        writer.endTag();
    }
    
    writer.endTag();
}
}

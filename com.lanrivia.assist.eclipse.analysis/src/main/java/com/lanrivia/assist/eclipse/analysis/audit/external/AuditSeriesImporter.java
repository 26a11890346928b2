/*
 * Reads an auditSeries XML file, the form AuditSeriesExporter writes, into an AuditSeries placed
 * in the storage location's directory. Each violationSet child becomes a StoredAuditViolationSet
 * for its file name within that directory. Each presentation child is rebuilt from the descriptor
 * the AuditManager returns for its id, and its parameter children are applied as name and value
 * strings.
 */
package com.lanrivia.assist.eclipse.analysis.audit.external;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeriesPresentation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeriesPresentationDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.storage.StoredAuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.general.external.AnalysisImporter;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AuditSeriesImporter
    extends AnalysisImporter
{
/**
 * Returns null when the root tag is not auditSeries.
 */
public AuditSeries importAuditSeries( File file, StorageLocation location )
    throws FileNotFoundException, IOException, XMLException
{
    XMLDocument document = XMLDocument.fromFile(file);
    XMLElement element = document.getPrimaryElement();
    
    if (element.getTagName().equals("auditSeries"))
        return parseAuditSeries(element, location);
        
    return null;
}

/**
 * Reads only the name attribute, without building the series.
 */
public String importAuditSeriesName( File file )
    throws FileNotFoundException, IOException, XMLException
{
    XMLDocument document = XMLDocument.fromFile(file);
    XMLElement element = document.getPrimaryElement();
        
    if (element.getTagName().equals("auditSeries"))
        return element.getValue("name");
        
    return null;
}

private AuditSeries parseAuditSeries( XMLElement element, StorageLocation location )
    throws XMLException
{
    String name = element.getValue("name");
    // true is passed as the default for includesAll.
    boolean includesAll = element.getBooleanValueEnsured("includesAll", true);
    AuditSeries series = new AuditSeries(location.getDirectory(), name);
    
    series.setIncludesAllResultSets(includesAll);
    
    XMLNode[] children = element.getChildren();
    
    for (int i = 0; i < children.length; ++i) {
        if (children[i] instanceof XMLElement) {
            XMLElement child = (XMLElement)children[i];
            
            if (child.getTagName().equals("violationSet")) {
                // Stored sets and presentations are each added in document order.
                series.addStoredViolationSet(parseAuditViolationSet(child, location));
            }
            else if (child.getTagName().equals("presentation")) {
                AuditSeriesPresentation presentation = parseAuditSeriesPresentation(child);
                
                if (presentation != null)
                    series.addPresentation(presentation);
            }
        }
    }
    
    return series;
}

private StoredAuditViolationSet parseAuditViolationSet( XMLElement element, StorageLocation location )
{
    // The file name is resolved against the location's directory, the same directory the series is
    // built in.
    String fileName = element.getValue("fileName");
    
    return new StoredAuditViolationSet(location, new File(location.getDirectory(), fileName));
}

/**
 * Returns null when the AuditManager has no descriptor for the id, and parseAuditSeries then drops
 * the presentation. All parameter values are handed over as strings.
 */
private AuditSeriesPresentation parseAuditSeriesPresentation( XMLElement element )
{
    String id = element.getValue("id");
    AuditSeriesPresentationDescriptor descriptor = AuditManager.getInstance().getAuditSeriesPresentationDescriptor(id);
    
    if (descriptor == null)
        return null;
    
    AuditSeriesPresentation presentation = descriptor.createPresentation();
    XMLNode[] children = element.getChildren();
    
    for (int i = 0; i < children.length; ++i) {
        if (children[i] instanceof XMLElement) {
            XMLElement child = (XMLElement)children[i];
            
            if (child.getTagName().equals("parameter"))
                presentation.setParameter(child.getValue("name"), child.getValue("value"));
        }
    }
    
    return presentation;
}
}

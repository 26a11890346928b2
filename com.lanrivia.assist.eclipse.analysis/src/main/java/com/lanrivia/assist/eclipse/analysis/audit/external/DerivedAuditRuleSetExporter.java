/*
 * Serializes a DerivedAuditRuleSet to XML as one derivedAuditRuleSet element. Its attributes
 * record the parent set's name, the set's own name and description, its flags and its four
 * violation count limits. An optional resource filter is written as a child element. The set's
 * delta against its parent follows as character data in properties text form.
 */
package com.lanrivia.assist.eclipse.analysis.audit.external;

import com.lanrivia.assist.eclipse.analysis.audit.core.DerivedAuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.external.AnalysisResourceFilterExporter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.util.XMLWriter;
import com.lanrivia.common.core.Products;
import com.lanrivia.eclipse.debug.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class DerivedAuditRuleSetExporter
    implements DerivedAuditRuleSetConstants
{
    /**
     * Every tag, attribute and text goes through this wrapper around the PrintWriter given to the
     * constructor.
     */
    private XMLWriter writer;

public DerivedAuditRuleSetExporter( PrintWriter baseWriter )
{
    writer = new XMLWriter(baseWriter);
}

public void export( DerivedAuditRuleSet ruleSet )
{
    writer.writeFileHeader(Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName());
    
    writeDerivedAuditRuleSet(ruleSet);
}

private void writeDerivedAuditRuleSet( DerivedAuditRuleSet ruleSet )
{
    AnalysisItemSet parent = ruleSet.getParent();
    AnalysisResourceFilter filter = ruleSet.getAnalysisResourceFilter();
    
    writer.startTag(DERIVED_AUDIT_RULE_SET_TAG);
    writer.writeAttribute(PARENT_ATTR, parent.getName());
    writer.writeAttribute(NAME_ATTR, ruleSet.getName());
    writer.writeAttribute(DESCRIPTION_ATTR, ruleSet.getDescription());
    // locked is written as the inverse of isModifiable.
    writer.writeAttribute(LOCKED_ATTR, !ruleSet.isModifiable());
    writer.writeAttribute(ACTIVE_ATTR, ruleSet.isActive());
    writer.writeAttribute(IGNORE_DISABLE_DIRECTIVES_ATTR, ruleSet.getIgnoreDisableDirectives());
    writer.writeAttribute(AUTO_RESOLUTION_ENABLED_ATTR, ruleSet.getAutoResolutionEnabled());
    writer.writeAttribute(MAX_VIOLATION_COUNT_ATTR, ruleSet.getMaximumViolationCount());
    writer.writeAttribute(MAX_VIOLATION_COUNT_BY_TYPE_ATTR, ruleSet.getMaximumViolationCountByType());
    writer.writeAttribute(MAX_VIOLATION_COUNT_IN_RESOURCE_ATTR, ruleSet.getMaximumViolationCountInResource());
    writer.writeAttribute(MAX_VIOLATION_COUNT_BY_TYPE_IN_RESOURCE_ATTR, ruleSet.getMaximumViolationCountByTypeInResource());
    writer.writeAttribute(RESOURCE_FILTER_ENABLED_ATTR, ruleSet.isResourceFilterEnabled());
    
    // A filter element appears only when the set has a filter, while resourceFilterEnabled is
    // written in every case.
    if (filter != null)
        new AnalysisResourceFilterExporter(writer).export(filter);
    
    // The rule set's differences from its parent are stored as properties text
    ByteArrayOutputStream preferenceData = new ByteArrayOutputStream(300);
    
    try {
        ruleSet.computeDelta().store(preferenceData, null);
    }
    catch (IOException exception) {
        Logger.log(new StringBuffer("Failed to convert AuditRuleSet to XML: ").append(ruleSet.getName()).toString(), exception);
    }
    
    // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
    writer.writeCharacterData(preferenceData.toString());
    writer.endTag();
}
}

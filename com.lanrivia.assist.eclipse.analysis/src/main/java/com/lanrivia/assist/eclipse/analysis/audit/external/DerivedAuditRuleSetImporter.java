/*
 * Rebuilds a derived rule set from one XML element. The parent rule set is looked up by name
 * through the accessor, and the differences from the parent are loaded as Properties from the
 * element's character data. The constructor and setters take their settings from the attributes,
 * falling back to defaults from the constants interface where an attribute is missing. Any filter
 * element is then converted and attached. Finally the set is marked unchanged, so the reading does
 * not show up as an edit.
 */
package com.lanrivia.assist.eclipse.analysis.audit.external;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.DerivedAuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetAccessor;
import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilterXMLConverter;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.ByteArrayInputStream;
import java.util.Properties;

/**
 * Reads a derived rule set as <code>DerivedAuditRuleSetExporter</code> writes it: its settings
 * from the attributes, its resource filter from a nested element, and its differences from the
 * parent, which is looked up by name through the accessor, from the character data.
 */
public class DerivedAuditRuleSetImporter
    implements DerivedAuditRuleSetConstants
{
    /**
     * Resolves the parent name to a rule set; the parent must already be known to it when
     * importFrom runs.
     */
    private final AnalysisItemSetAccessor accessor;

public DerivedAuditRuleSetImporter( AnalysisItemSetAccessor accessor )
{
    this.accessor = accessor;
}

public DerivedAuditRuleSet importFrom( XMLElement xml ) throws Exception
{
    // An unknown name, or a parent that is not an AuditRuleSet, stops the import with an
    // XMLException before anything is built.
    String parentName = xml.getValue(PARENT_ATTR);
    AnalysisItemSet parent = accessor.getAnalysisItemSet(parentName);
    if (!(parent instanceof AuditRuleSet))
        throw new XMLException("Unknown parent rule set: " + parentName);

    // All character-data children are joined in document order, so text split across several nodes
    // is read as one block.
    StringBuffer data = new StringBuffer();
    XMLNode[] children = xml.getChildren();
    for (int i = 0; i < children.length; i++) {
        if (children[i] instanceof XMLCharData)
            data.append(((XMLCharData) children[i]).getData());
    }
    Properties delta = new Properties();
    // When there is no character data, the delta stays empty and the set has no differences from
    // its parent.
    if (data.length() > 0)
        delta.load(new ByteArrayInputStream(data.toString().getBytes()));

    // The fourth argument is the negation of the locked attribute, so an element without that
    // attribute passes true. The active attribute defaults to true.
    DerivedAuditRuleSet ruleSet = new DerivedAuditRuleSet(
        AuditManager.getInstance(),
        (AuditRuleSet) parent,
        xml.getValue(NAME_ATTR),
        delta,
        !xml.getBooleanValue(LOCKED_ATTR, false),
        xml.getBooleanValue(ACTIVE_ATTR, true));
    ruleSet.setDescription(xml.getValue(DESCRIPTION_ATTR));
    ruleSet.setIgnoreDisableDirectives(xml.getBooleanValue(IGNORE_DISABLE_DIRECTIVES_ATTR, DEFAULT_IGNORE_DISABLE_DIRECTIVES));
    ruleSet.setAutoResolutionEnabled(xml.getBooleanValue(AUTO_RESOLUTION_ENABLED_ATTR, DEFAULT_AUTO_RESOLUTION_ENABLED));
    ruleSet.setMaximumViolationCount(xml.getIntValue(MAX_VIOLATION_COUNT_ATTR, DEFAULT_MAXIMUM_VIOLATION_COUNT));
    ruleSet.setMaximumViolationCountByType(xml.getIntValue(MAX_VIOLATION_COUNT_BY_TYPE_ATTR, DEFAULT_MAXIMUM_VIOLATION_COUNT_BY_TYPE));
    ruleSet.setMaximumViolationCountInResource(xml.getIntValue(MAX_VIOLATION_COUNT_IN_RESOURCE_ATTR, DEFAULT_MAXIMUM_VIOLATION_COUNT_IN_RESOURCE));
    ruleSet.setMaximumViolationCountByTypeInResource(xml.getIntValue(MAX_VIOLATION_COUNT_BY_TYPE_IN_RESOURCE_ATTR, DEFAULT_MAXIMUM_VIOLATION_COUNT_BY_TYPE_IN_RESOURCE));
    // Filtering is off unless the attribute says otherwise, even when a filter element is present
    // below.
    ruleSet.setResourceFilterEnabled(xml.getBooleanValue(RESOURCE_FILTER_ENABLED_ATTR, false));
    // The exporter writes the filter element directly; a filter wrapped in a resource filter
    // element is read as well.
    for (int i = 0; i < children.length; i++) {
        // Each element child is converted in turn and passed to setAnalysisResourceFilter.
        if (children[i] instanceof XMLElement) {
            XMLElement filter = (XMLElement) children[i];
            if (filter.getTagName().equals(RESOURCE_FILTER_TAG)) {
                XMLNode[] filterChildren = filter.getChildren();
                // A wrapper is unwrapped only when it has exactly one child and that child is an
                // element; a wrapper that is empty or has more than one child is skipped.
                filter = filterChildren.length == 1 && filterChildren[0] instanceof XMLElement ? (XMLElement) filterChildren[0] : null;
            }
            if (filter != null)
                ruleSet.setAnalysisResourceFilter(AnalysisResourceFilterXMLConverter.fromXML(filter));
        }
    }
    // Done after every setter, so that a set just read from XML does not start out marked as
    // changed.
    ruleSet.markHasNotChanged();
    return ruleSet;
}
}

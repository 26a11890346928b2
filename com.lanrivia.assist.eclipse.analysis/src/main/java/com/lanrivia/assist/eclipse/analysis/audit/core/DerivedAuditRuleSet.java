package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisManager;
import com.lanrivia.assist.eclipse.analysis.engine.core.DerivedAnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.util.DerivedPreferences;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A rule set whose preferences are layered over the parent's store. Only the local properties are
 * written out.
 */
public class DerivedAuditRuleSet extends AuditRuleSet implements DerivedAnalysisItemSet {
    ////////////////////////////
    // INSTANCE VARIABLES //
    ////////////////////////////

    /**
     * The parent from which I am deriving.
     */
    private AuditRuleSet parent;


    ////////////////////
    // CONSTRUCTORS //
    ////////////////////

    /**
     * Public constructor.
     */
    public DerivedAuditRuleSet(AnalysisManager analysisManager, AuditRuleSet parent, String name,
        Properties localProperties, boolean modifiable, boolean active) {
        // The layered store wraps the parent's store as it is at construction. setParent later
        // replaces only the parent field.
        super(analysisManager, name, new DerivedPreferences(parent.getPreferenceStore(), localProperties), 
              modifiable, active);
        this.parent = parent;
    }
    
    /////////////////////////////////////
    // DerivedAnalysisItemSet methods //
    /////////////////////////////////////

    /**
	 * Gets the parent this derived data item set's data is derived from.
	 * 
	 * @return The parent of this data item set.
	 */
	public AnalysisItemSet getParent()
    { return parent; }


	/**
	 * Set the parent of this data item set's data is derived from.
	 * 
	 * @param newParent  The new parent for the derives data.
	 */
	public void setParent(AnalysisItemSet newParent) {
		// A null parent is rejected too, because instanceof is false for null.
		if (!(newParent instanceof AuditRuleSet)) {
			throw new IllegalArgumentException(
				"The parent of a derived audit rule set must be an audit rule set");
		}
		parent = (AuditRuleSet)newParent;
	}


	/**
	 * Return whether the set is modifiable.  Since a derived set is based on an existing one, it cannot be modified
	 */
    public boolean isModifiable()
    { return false; }


    /**
     * Gets a set of properties that contain the delta between this
     * derived PreferenceStore and its parent.  The properties contain the string
     * representations of only the changed properties.
     *
     * @return Properties reflecting only properties different from the parent.
     */
    public Properties computeDelta()
       { return ((DerivedPreferences)getPreferenceStore()).getLocalProperties(); }


    /**
     * Creates a deep copy of this derived audit rule set.
     * The rules will still have the parentage of the original.
     *
     * @param name  The name of the new copy of the set.
     * @return The "copy" of the given object.
     */
    public AnalysisItemSet copy(String name) {
        // The copy gets its own local properties so edits to it stay separate. The parent is
        // shared, and isModifiable is always false.
        Properties newLocalProperties = ((DerivedPreferences)getPreferenceStore()).copyLocalProperties();
        AuditRuleSet rs =
            new DerivedAuditRuleSet(
                getAnalysisManager(), parent, name, newLocalProperties, this.isModifiable(), isActive());
        rs.setDescription(getDescription());
        rs.setIgnoreDisableDirectives(getIgnoreDisableDirectives());
        rs.setAutoResolutionEnabled(getAutoResolutionEnabled());
        rs.setMaximumViolationCount(getMaximumViolationCount());
        rs.setMaximumViolationCountByType(getMaximumViolationCountByType());
        rs.setMaximumViolationCountInResource(getMaximumViolationCountInResource());
        rs.setMaximumViolationCountByTypeInResource(getMaximumViolationCountByTypeInResource());
        rs.setFromPlugin(isFromPlugin());
        rs.setResourceFilterEnabled(isResourceFilterEnabled());
        rs.setAnalysisResourceFilter(getAnalysisResourceFilter());  // Assume resource filters are immutable
        // Clears the changed state last, after all setters above have run.
        rs.markHasNotChanged();

        return rs;
    }


    //////////////////////////
    // XmlConvertable support //
    //////////////////////////

    /**
     * Since all the meta data for the audit rule set can be derived from the parent, only
     * the local preference properties need to be stored.
     *
     * @return The AuditRuleSet converted to XML.
     */
    public XMLElement toXML() {
        // The buffer size is only a starting capacity and grows as needed. On IOException the
        // failure is logged and the XML is still built from whatever was written.
        ByteArrayOutputStream out = new ByteArrayOutputStream(300);
        try {
            ((DerivedPreferences)getPreferenceStore()).getLocalProperties().store(out, null);
        } catch (IOException e) {
            Logger.log("Failed to convert AuditRuleSet to XML: " + name, e);
        }

        XMLElement root = createXMLStructure();
        // Properties.store writes a date comment line, so the same properties give different text
        // on each call.
        root.addChild(new XMLCharData(out.toString(), true));

        return root;
    }


    public XMLElement createXMLStructure() {
        XMLElement root = new XMLElement("derivedAuditRuleSet");
        // The parent is stored by name only, so reading it back relies on finding the parent by
        // that name.
        root.setValue("parent", parent.getName());
        root.setValue("name", getName());
        root.setValue("description", getDescription());
        // Always written as true, since isModifiable always returns false.
        root.setValue("locked", !isModifiable());
        root.setValue("active", isActive());
        root.setValue("ignoreDisableDirectives", getIgnoreDisableDirectives());
        root.setValue("autoResolutionEnabled", getAutoResolutionEnabled());
        root.setValue("maximumViolationCount", getMaximumViolationCount());
        root.setValue("maximumViolationCountByType", getMaximumViolationCountByType());
        root.setValue("maximumViolationCountInResource", getMaximumViolationCountInResource());
        root.setValue("maximumViolationCountByTypeInResource", getMaximumViolationCountByTypeInResource());
        root.setValue("resourceFilterEnabled", isResourceFilterEnabled());
        root.addChild(getResourceFilterXML());
        return root;
    }

}

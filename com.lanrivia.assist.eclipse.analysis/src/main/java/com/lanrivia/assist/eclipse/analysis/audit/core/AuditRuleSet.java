/*
 * Holds one audit rule set. It keeps the inherited rules and preferences and adds audit-only
 * settings: ignoring disable directives, global quickfix enablement and four violation-count
 * limits. Each setter acts only on a real change, then marks the set changed and notifies the
 * lazily created listener list. createXMLStructure writes the settings as attributes plus a
 * resourceFilter child. toXML appends the stored preferences as character data. fromXML reads the
 * same shape back and uses defaults for absent attributes. addAnalysisItemsToGroups files each
 * rule into its declared groups, and security-related rules also into matching security groups.
 */
package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.event.AuditRuleSetEvent;
import com.lanrivia.assist.eclipse.analysis.audit.event.AuditRuleSetListener;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisManager;
import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilterXMLConverter;
import com.lanrivia.assist.eclipse.analysis.util.PreferencesUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.Preferences;

public class AuditRuleSet extends AnalysisItemSet
{
	/**
	 * Null whenever there are no listeners. The list is created on the first add and dropped after
	 * the last remove, and both fire methods check for null.
	 */
	private ArrayList                             listeners;
	
	/**
	 * These fields start from the DEFAULT constants declared below. Those constants are
	 * compile-time constants, so their position does not matter.
	 */
	private boolean                               ignoreDisableDirectives                     = DEFAULT_IGNORE_DISABLE_DIRECTIVES;
	private boolean                               autoResolutionEnabled                       = DEFAULT_AUTO_RESOLUTION_ENABLED;
	
	private int                                   maximumViolationCount                       = DEFAULT_MAXIMUM_VIOLATION_COUNT;
	private int                                   maximumViolationCountByType                 = DEFAULT_MAXIMUM_VIOLATION_COUNT_BY_TYPE;
	private int                                   maximumViolationCountInResource             = DEFAULT_MAXIMUM_VIOLATION_COUNT_IN_RESOURCE;
	private int                                   maximumViolationCountByTypeInResource       = DEFAULT_MAXIMUM_VIOLATION_COUNT_BY_TYPE_IN_RESOURCE;
	
	public static final boolean                   DEFAULT_IGNORE_DISABLE_DIRECTIVES           = false;
	public static final boolean                   DEFAULT_AUTO_RESOLUTION_ENABLED             = false;
	
	/**
	 * The default limits step down by factors of ten: 20000, 2000, 200 and 20.
	 */
	public static final int                       DEFAULT_MAXIMUM_VIOLATION_COUNT             = 20000;
	public static final int                       DEFAULT_MAXIMUM_VIOLATION_COUNT_BY_TYPE               = 2000;
	public static final int                       DEFAULT_MAXIMUM_VIOLATION_COUNT_IN_RESOURCE           = 200;
	public static final int                       DEFAULT_MAXIMUM_VIOLATION_COUNT_BY_TYPE_IN_RESOURCE   = 20;
	
	public static final String                    AUDIT_RULE_SET_TAG                        = "auditRuleSet";

	public static final String NAME_ATTR = "name";
	public static final String DESCRIPTION_ATTR = "description";
	public static final String LOCK_ATTR = "locked";
	public static final String ACTIVE_ATTR = "active";
	public static final String IGNORE_DISABLE_DIRECTIVES_ATTR = "ignoreDisableDirectives";
	public static final String AUTO_RESOLUTION_ENABLED_ATTR = "autoResolutionEnabled";
	public static final String MAX_VIOLATION_COUNT_ATTR = "maximumViolationCount";
	public static final String MAX_VIOLATION_COUNT_BY_TYPE_ATTR = "maximumViolationCountByType";
	public static final String MAX_VIOLATION_COUNT_IN_RESOURCE_ATTR = "maximumViolationCountInResource";
	public static final String MAX_VIOLATION_COUNT_BY_TYPE_IN_RESOURCE_ATTR = "maximumViolationCountByTypeInResource";
	public static final String RESOURCE_FILTER_ENABLED_ATTR = "resourceFilterEnabled";
	public static final String RESOURCE_FILTER_TAG = "resourceFilter";

	public AuditRuleSet(AnalysisManager manager, String name, Preferences preferences, boolean modifiable, boolean active)
	{
		// The superclass constructor runs before modifiability and activity are applied.
		super(manager, name, preferences);
		setModifiable(modifiable);
		setActive(active);
	}

	public AuditRuleSet(AnalysisManager manager, String name, Preferences preferences)
	{
		// Sets created this way are modifiable and active.
		this(manager, name, preferences, true, true);
	}
	
	public boolean getIgnoreDisableDirectives()
	{
		return ignoreDisableDirectives;
	}
	
	public void setIgnoreDisableDirectives(boolean value)
	{
		// This guard keeps an unchanged value from marking the set as changed or notifying
		// listeners. The same pattern is used in every setter below.
		if (ignoreDisableDirectives != value) {
			ignoreDisableDirectives = value;
			markHasChanged();
			fireAuditRuleSetChanged();
		}
	}
	
	/** Indicates global enablement status of quickfix. */
	public boolean getAutoResolutionEnabled()
	{
		return autoResolutionEnabled;
	}
	
	/** Enables or disables quickfix. */
	public void setAutoResolutionEnabled(boolean value)
	{
		if (autoResolutionEnabled != value) {
			autoResolutionEnabled = value;
			markHasChanged();
			fireAuditRuleSetChanged();
		}
	}

	/**
	 * Sums the violation descriptors of the enabled rules only. For example, enabled rules with 3
	 * and 5 violations and a disabled rule with 4 give 8. Every item must be an AuditRule whose
	 * descriptor is an AuditRuleDescriptor.
	 */
	public int getEnabledViolationsCount()
	{
		int count = 0;
		AnalysisItem[] array = getAnalysisItems();
		for (int i = 0; i < array.length; i++) {
			if (array[i].isEnabled()) {
				AuditRuleDescriptor descriptor = (AuditRuleDescriptor)((AuditRule)array[i]).getDescriptor();
				count += descriptor.getViolationCount();
			}
		}
		return count;
	}

	public int getMaximumViolationCount()
	{
		return maximumViolationCount;
	}

	public void setMaximumViolationCount(int value)
	{
		if (maximumViolationCount != value) {
			maximumViolationCount = value;
			markHasChanged();
			fireAuditRuleSetChanged();
		}
	}

	public int getMaximumViolationCountByType()
	{
		return maximumViolationCountByType;
	}

	public void setMaximumViolationCountByType(int value)
	{
		if (maximumViolationCountByType != value) {
			maximumViolationCountByType = value;
			markHasChanged();
			fireAuditRuleSetChanged();
		}
	}

	public int getMaximumViolationCountInResource()
	{
		return maximumViolationCountInResource;
	}

	public void setMaximumViolationCountInResource(int value)
	{
		if (maximumViolationCountInResource != value) {
			maximumViolationCountInResource = value;
			markHasChanged();
			fireAuditRuleSetChanged();
		}
	}

	public int getMaximumViolationCountByTypeInResource()
	{
		return maximumViolationCountByTypeInResource;
	}
	
	public void setMaximumViolationCountByTypeInResource(int value)
	{
		if (maximumViolationCountByTypeInResource != value) {
			maximumViolationCountByTypeInResource = value;
			markHasChanged();
			fireAuditRuleSetChanged();
		}
	}

	public void addAuditRuleSetListener(AuditRuleSetListener l)
	{
		if (listeners == null) {
			listeners = new ArrayList();
		}
		// A listener that equals one already registered is not added twice.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeAuditRuleSetListener(AuditRuleSetListener l)
	{
		if (listeners != null) {
			listeners.remove(l);
			if (listeners.isEmpty()) {
				// Resets the list to null so the fire methods skip notification entirely.
				listeners = null;
			}
		}
	}
	
	public AnalysisItemSet copy(String name)
	{
		// The new set receives a copy of the preferences made by PreferencesUtilities and the same
		// modifiable and active flags.
		AuditRuleSet newAuditRuleSet = new AuditRuleSet(getAnalysisManager(), name, PreferencesUtilities.copy(preferences), isModifiable(), isActive());

		newAuditRuleSet.setDescription(getDescription());
		// The setters below mark the new set as changed whenever a copied value differs from its
		// default. The new set has no listeners yet, so nothing is notified.
		newAuditRuleSet.setIgnoreDisableDirectives(getIgnoreDisableDirectives());
		newAuditRuleSet.setAutoResolutionEnabled(getAutoResolutionEnabled());

		newAuditRuleSet.setMaximumViolationCount(getMaximumViolationCount());
		newAuditRuleSet.setMaximumViolationCountByType(getMaximumViolationCountByType());
		newAuditRuleSet.setMaximumViolationCountInResource(getMaximumViolationCountInResource());
		newAuditRuleSet.setMaximumViolationCountByTypeInResource(getMaximumViolationCountByTypeInResource());

		newAuditRuleSet.setFromPlugin(isFromPlugin());

		newAuditRuleSet.setResourceFilterEnabled(isResourceFilterEnabled());
		newAuditRuleSet.setAnalysisResourceFilter(getAnalysisResourceFilter());

		// Clears the changed mark left by the setters above, so a fresh copy starts unchanged.
		newAuditRuleSet.markHasNotChanged();

		return newAuditRuleSet;
	}
	
	public boolean isSimilarTo(AnalysisItemSet analysisItemSet)
	{
		// Sets of any other type are never similar. This check also keeps the cast below from
		// failing.
		if (!(analysisItemSet instanceof AuditRuleSet)) {
			return false;
		}
		
		AuditRuleSet thatAuditRuleSet = (AuditRuleSet) analysisItemSet;
		// Inherited similarity must hold and all six audit settings must match. Listeners play no
		// part.
		return super.isSimilarTo(analysisItemSet) 
				&& this.ignoreDisableDirectives == thatAuditRuleSet.ignoreDisableDirectives
				&& this.autoResolutionEnabled == thatAuditRuleSet.autoResolutionEnabled
				&& this.maximumViolationCount == thatAuditRuleSet.maximumViolationCount
				&& this.maximumViolationCountByType == thatAuditRuleSet.maximumViolationCountByType
				&& this.maximumViolationCountInResource == thatAuditRuleSet.maximumViolationCountInResource
				&& this.maximumViolationCountByTypeInResource == thatAuditRuleSet.maximumViolationCountByTypeInResource;
	}
	
	protected void fireAuditRuleSetChanged()
	{
		AuditRuleSetEvent e = null;
		if (listeners != null) {
			// Iterating over a snapshot lets a listener add or remove listeners during
			// notification without disturbing the loop. The event is built only when at least one
			// listener exists.
			ArrayList targets = new ArrayList(listeners);
			for (int i = 0; i < targets.size(); i++) {
				if (e == null) {
					e = new AuditRuleSetEvent(this);
				}
				((AuditRuleSetListener)targets.get(i)).ruleSetChanged(e);
			}
		}
	}
	
	protected void fireAuditRuleChanged(AuditRule auditRule)
	{
		AuditRuleSetEvent e = null;
		if (listeners != null) {
			ArrayList targets = new ArrayList(listeners);
			for (int i = 0; i < targets.size(); i++) {
				if (e == null) {
					// The event's source is the changed rule rather than the set, but it is still
					// delivered through ruleSetChanged.
					e = new AuditRuleSetEvent(auditRule);
				}
				((AuditRuleSetListener)targets.get(i)).ruleSetChanged(e);
			}
		}
	}

	public XMLElement createXMLStructure()
	{
		XMLElement xml = new XMLElement(AUDIT_RULE_SET_TAG);
		xml.setValue(NAME_ATTR, getName());
		xml.setValue(DESCRIPTION_ATTR, getDescription());
		// The attribute records the lock, which is the inverse of modifiability. fromXML negates
		// it back.
		xml.setValue(LOCK_ATTR, !isModifiable());
		xml.setValue(ACTIVE_ATTR, isActive());
		xml.setValue(IGNORE_DISABLE_DIRECTIVES_ATTR, getIgnoreDisableDirectives());
		xml.setValue(AUTO_RESOLUTION_ENABLED_ATTR, getAutoResolutionEnabled());
		xml.setValue(MAX_VIOLATION_COUNT_ATTR, getMaximumViolationCount());
  xml.setValue(MAX_VIOLATION_COUNT_BY_TYPE_ATTR, getMaximumViolationCountByType());
  xml.setValue(MAX_VIOLATION_COUNT_IN_RESOURCE_ATTR, getMaximumViolationCountInResource());
  xml.setValue(MAX_VIOLATION_COUNT_BY_TYPE_IN_RESOURCE_ATTR, getMaximumViolationCountByTypeInResource());
		xml.setValue(RESOURCE_FILTER_ENABLED_ATTR, isResourceFilterEnabled());
		// Preferences are not written here; toXML adds them after this structure.
		xml.addChild(getResourceFilterXML());

		return xml;
	}

	public XMLElement toXML()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(300);
		try {
			// The preferences are stored into a memory buffer. If storing fails, the error is
			// logged and the XML is still built from whatever reached the buffer.
			preferences.store(out, null);
		} catch (IOException e) {
			Logger.log("Failed to convert AuditRuleSet to XML: " + name, e);
		}
		
		XMLElement xml = createXMLStructure();
		// out.toString here and getBytes in fromXML both use the platform default charset.
		xml.addChild(new XMLCharData(out.toString(), true));

		return xml;
	}

	protected XMLElement getResourceFilterXML()
	{
		XMLElement xml = new XMLElement(RESOURCE_FILTER_TAG);
		xml.addChild(AnalysisResourceFilterXMLConverter.toXML(resourceFilter));
		return xml;
	}
	
	/**
	 * Rebuilds a set from the element that createXMLStructure and toXML produce. A tag other than
	 * auditRuleSet throws IllegalArgumentException.
	 */
	public static AuditRuleSet fromXML(XMLElement xml) throws Exception
	{
		AnalysisResourceFilter resourceFilter = null;
		Preferences preferences = null;
		if (!xml.getTagName().equals(AUDIT_RULE_SET_TAG)) {
			throw new IllegalArgumentException("Unexpected XML tag:\n" + "  expected  " + AUDIT_RULE_SET_TAG + "\n" + "  but found " + xml.getTagName());
		}

		StringBuffer buf = new StringBuffer();
		XMLNode[] children = xml.getChildren();
		// All character-data children are joined in order to form the preferences text. Other
		// element children are ignored, except resourceFilter.
		for (int i = 0; i < children.length; i++) {
			XMLNode n = children[i];
			if (n instanceof XMLCharData) {
				buf.append(((XMLCharData)n).getData());
			} else if (n instanceof XMLElement && ((XMLElement)n).getTagName().equals(RESOURCE_FILTER_TAG)) {
				XMLNode[] filterChildren = ((XMLElement)n).getChildren();
				// A filter is read only when resourceFilter has exactly one child and that child
				// is an element. Otherwise the set keeps the inherited filter.
				if (filterChildren.length == 1 && filterChildren[0] instanceof XMLElement) {
					resourceFilter = AnalysisResourceFilterXMLConverter.fromXML((XMLElement)filterChildren[0]);
				}
			}
		}

		preferences = new Preferences();
		// An empty text leaves the preferences empty rather than loading them.
		if (buf.length() > 0) {
			ByteArrayInputStream in = new ByteArrayInputStream(buf.toString().getBytes());
			preferences.load(in);
		}
		
		// A missing locked attribute means modifiable, and a missing active attribute means
		// active.
		boolean modifiable = !xml.getBooleanValue(LOCK_ATTR, false);
		boolean active = xml.getBooleanValue(ACTIVE_ATTR, true);
		// The set is always bound to the AuditManager singleton.
		AuditRuleSet AuditRuleSet = new AuditRuleSet(AuditManager.getInstance(), xml.getValue(NAME_ATTR), preferences, modifiable, active);

		AuditRuleSet.setDescription(xml.getValue(DESCRIPTION_ATTR));
		AuditRuleSet.setIgnoreDisableDirectives(xml.getBooleanValueEnsured(IGNORE_DISABLE_DIRECTIVES_ATTR, false));
		AuditRuleSet.setAutoResolutionEnabled(xml.getBooleanValueEnsured(AUTO_RESOLUTION_ENABLED_ATTR, false));
		// Any setter that moves a value away from its default marks the returned set as changed.
		// This method does not clear that mark.
		AuditRuleSet.setMaximumViolationCount(xml.getIntValue(MAX_VIOLATION_COUNT_ATTR, DEFAULT_MAXIMUM_VIOLATION_COUNT));
		AuditRuleSet.setMaximumViolationCountByType(xml.getIntValue(MAX_VIOLATION_COUNT_BY_TYPE_ATTR, DEFAULT_MAXIMUM_VIOLATION_COUNT_BY_TYPE));
		AuditRuleSet.setMaximumViolationCountInResource(xml.getIntValue(MAX_VIOLATION_COUNT_IN_RESOURCE_ATTR, DEFAULT_MAXIMUM_VIOLATION_COUNT_IN_RESOURCE));
		AuditRuleSet.setMaximumViolationCountByTypeInResource(xml.getIntValue(MAX_VIOLATION_COUNT_BY_TYPE_IN_RESOURCE_ATTR, DEFAULT_MAXIMUM_VIOLATION_COUNT_BY_TYPE_IN_RESOURCE));
		AuditRuleSet.setResourceFilterEnabled(xml.getBooleanValue(RESOURCE_FILTER_ENABLED_ATTR, false));
		if (resourceFilter != null) {
			AuditRuleSet.setAnalysisResourceFilter(resourceFilter);
		}

		return AuditRuleSet;
	}
	
	protected void addAnalysisItemsToGroups(HashMap groups)
	{
		// groups maps group ids to AnalysisItemGroup instances. A rule is added once for each
		// declared group id that exists.
		AnalysisItem[] items = getAnalysisItems();
		for (int i = 0; i < items.length; i++) {
			AuditRule item = (AuditRule) items[i];
			String[] groupIds = item.getDescriptor().getGroupIdentifiers();
			if (groupIds != null) {
				for (int j = 0; j < groupIds.length; j++) {
					String groupId = groupIds[j];
					AnalysisItemGroup group = (AnalysisItemGroup) groups.get(groupId);
					if (group != null) {
						group.addAnalysisItem(item);
						// A security-related rule is also added to the security group for the same
						// id, if that group is present.
						if (item.getIsSecurityRelated()) {
							// For example, a groupId of "x" gives
							// "com.lanrivia.assist.eclipse.auditGroup.security.x".
							String securityGroupId = "com.lanrivia.assist.eclipse.auditGroup.security." + groupId;
							group = (AnalysisItemGroup) groups.get(securityGroupId);
							if (group != null) {
								group.addAnalysisItem(item);
							}
						}
					} else {
						// When the base group is missing, the security group for that id is not
						// tried either.
						Logger.log("No such analysis item group: " + groupId + "\nas defined by analysis item: " + item.getDescriptor().getPreferenceIdentifier());
					}
				}
			}
		}
	}
}

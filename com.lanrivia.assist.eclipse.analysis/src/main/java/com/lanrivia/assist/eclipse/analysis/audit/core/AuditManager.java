/*
 * Lazily created single audit manager that gives the shared analysis framework its audit-specific
 * names and factories: extension point ids, element tags, the rule-set file name, the importer and
 * the storage location type. It also builds rule descriptors, with their violations and
 * resolutions, from plugin registry elements. Contributed result writers, series presentations and
 * violation disablers are read from their extension points on first request, then kept in fields
 * guarded by the instance lock. Markers are mapped back to violations by searching the current
 * results. The audit settings are booleans and ints in the manager's preference store, each keyed
 * by the shared prefix plus a suffix.
 */
package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.CodeProAnalysisPlugin;
import com.lanrivia.assist.eclipse.analysis.audit.disabler.AuditViolationDisabler;
import com.lanrivia.assist.eclipse.analysis.audit.storage.AuditStorageLocationType;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditFile;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetImporter;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisManager;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocationType;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Preferences;

/**
 * The analysis manager of the code audit: it knows the audit rules, rule sets and audit results,
 * the contributed result writers, series presentations and violation disablers, and the settings
 * of the audit reports.
 */
public class AuditManager extends AnalysisManager
{
    /**
     * Set on the first call of getInstance and never cleared, so every later call returns the same
     * object.
     */
    private static AuditManager Instance;

    /**
     * Null until getAuditResultWriterDescriptors first runs; the shown code never clears it, so
     * writers contributed after that first call are not seen.
     */
    private AuditResultWriterDescriptor[] writerDescriptors;

    /**
     * Null until getAuditSeriesPresentationDescriptors first runs, then kept for the life of the
     * manager.
     */
    private AuditSeriesPresentationDescriptor[] presentationDescriptors;

    /**
     * Null until getAuditViolationDisablers first runs; holds only the disablers that could be
     * instantiated.
     */
    private AuditViolationDisabler[] violationDisablers;

    /**
     * Each setting key is this prefix followed by a suffix, for example
     * "com.lanrivia.assist.eclipse.analysis.audit" + ".quickFixEnabled" gives
     * "com.lanrivia.assist.eclipse.analysis.audit.quickFixEnabled".
     */
    public static final String PREFERENCE_PREFIX = "com.lanrivia.assist.eclipse.analysis.audit";

    // Preference id suffixes of the audit settings.
    public static final String QUICK_FIX_ENABLED_SUFFIX                  = ".quickFixEnabled";
    public static final String INCLUDE_STANDARD_RESOLUTIONS_SUFFIX       = ".includeStandardResolutionsInQuickFix";
    public static final String AUTO_RESOLUTION_ENABLED_SUFFIX            = ".autoResolutionEnabled";
    public static final String REPORT_SEVERITIES_SUFFIX                  = ".reportSeverities";
    public static final String REPORT_RECOMMENDATIONS_SUFFIX             = ".reportRecommendations";
    public static final String REPORT_PROJECT_SUFFIX                     = ".reportProject";
    public static final String REPORT_AUTHOR_STYLE_SUFFIX                = ".reportAuthorStyle";
    public static final String GENERATE_RESOURCE_PAGES_SUFFIX            = ".generateResourcePages";
    public static final String RESOURCE_NAME_FORMAT_SUFFIX               = ".resourceNameFormat";
    public static final String DYNAMIC_HONORS_PROJECT_SETTINGS_SUFFIX    = ".dynamicHonorsProjectSettings";
    public static final String PLACE_DISABLE_AFTER_HEADER_SUFFIX         = ".placeDisableAfterHeaderComments";
    public static final String REPAIR_COMPILATION_UNIT_JAVADOC_SUFFIX    = ".repairCompilationUnitJavadoc";

    /**
     * The method is synchronized, so two threads calling it at once cannot both see null and
     * create two managers.
     */
    public static synchronized AuditManager getInstance()
    {
        if (Instance == null)
        {
            Instance = new AuditManager();
        }
        return Instance;
    }

    /**
     * Protected, so code outside this package and its subclasses can only reach the manager
     * through getInstance.
     */
    protected AuditManager()
    {
        super();
    }

    // ////////////////////////////////////////////////////////////////////////
    // AnalysisManager
    // ////////////////////////////////////////////////////////////////////////

    public AnalysisItemSet createNewAnalysisItemSet(String name)
    {
        // Each set gets its own new Preferences object, so the states of two sets are not shared
        // with each other or with the manager's preference store.
        return new AuditRuleSet(this, name, new Preferences());
    }

    /**
     * Return a new rule set in which exactly the rules that are enabled by default are enabled.
     */
    public AnalysisItemSet createDefaultAnalysisItemSet(String name)
    {
        // Every rule is set to its default, whether that enables or disables it.
        AnalysisItemSet set = createNewAnalysisItemSet(name);
        AnalysisItem[] items = set.getAnalysisItems();
        for (int i = 0; i < items.length; i++)
        {
            items[i].setEnabled(items[i].isEnabledByDefault());
        }
        // Clears the changed state that the setEnabled calls above may have left, so that a
        // freshly made default set does not start out as modified.
        set.markHasNotChanged();
        return set;
    }

    /**
     * Return a new rule set in which no rule is enabled.
     */
    public AnalysisItemSet createEmptyAnalysisItemSet(String name)
    {
        return createNewAnalysisItemSet(name);
    }

    protected String getPreferencePrefix()
    {
        // The same prefix also builds the keys read and written by getBoolean and getInt below.
        return PREFERENCE_PREFIX;
    }

    /**
     * The analyses of the project's .audit file, as the project's audit property page stores them.
     */
    public AnalysisSpecification[] getAnalysisTemplates(IProject project)
    {
        // A new AuditFile is made on each call, so the analyses are read again every time rather
        // than cached.
        return new AuditFile(project).getAnalyses();
    }

    protected StorageLocationType getStorageLocationType()
    {
        return new AuditStorageLocationType();
    }

    /**
     * These names must match the extension point ids and element tags declared by contributing
     * plugins; the base class calls these hooks to find rule groups, rules, contributors and
     * rule-set directories.
     */
    protected String getAnalysisItemGroupExtensionName()
    {
        return "auditRuleGroups";
    }

    protected String getAnalysisItemGroupTagName()
    {
        return "ruleGroup";
    }

    protected String getAnalysisItemDescriptorExtensionPointName()
    {
        return "auditRules";
    }

    protected String getAnalysisItemDescriptorTagName()
    {
        return "ruleDescriptor";
    }

    protected String getAnalysisItemContributorExtensionPointName()
    {
        return "auditContributors";
    }

    protected AnalysisItemSetImporter getAnalysisItemSetImporter()
    {
        // One shared importer is returned, not a new one per call.
        return AuditRuleSetImporter.getInstance();
    }

    protected String getAnalysisItemSetFileName()
    {
        return "auditRuleSets.xml";
    }

    protected String getAnalysisItemSetDirectoriesExtensionPointName()
    {
        return "auditRuleSets";
    }

    protected String getAnalysisItemSetDirectoriesTagName()
    {
        return "ruleSetDirectory";
    }

    protected AnalysisItemDescriptor createAnalysisItemDescriptor()
    {
        // The cast in the next method holds only if the descriptor the base class returns is an
        // AuditRuleDescriptor, such as this factory makes.
        return new AuditRuleDescriptor();
    }

    /**
     * Read a rule descriptor together with its <code>violation</code> children and their
     * <code>resolution</code> children.
     */
    protected AnalysisItemDescriptor createAnalysisItemDescriptor(IConfigurationElement element)
    {
        AuditRuleDescriptor descriptor = (AuditRuleDescriptor) super.createAnalysisItemDescriptor(element);
        // The comparison is case-sensitive and null-tolerant: a missing attribute, "TRUE" or "yes"
        // all give false; only the exact text "true" gives true.
        descriptor.setEnableAutoResolutionByDefault("true".equals(element.getAttribute("enableAutoResolutionByDefault")));
        descriptor.setIsSecurityRelated("true".equals(element.getAttribute("isSecurityRelated")));
        // Violations are read in the order of their elements, and each one's resolutions are read
        // before the violation is added to the rule.
        IConfigurationElement[] violations = element.getChildren("violation");
        for (int i = 0; i < violations.length; i++)
        {
            AuditViolationDescriptor violation = new AuditViolationDescriptor();
            // The identifier must be set here, before the resolution loop, because each resolution
            // takes it from violation.getIdentifier().
            violation.setIdentifier(violations[i].getAttribute("id"));
            violation.setDescription(decode(violations[i].getAttribute("description")));
            violation.setExplanation(decode(violations[i].getAttribute("explanation")));
            IConfigurationElement[] resolutions = violations[i].getChildren("resolution");
            for (int j = 0; j < resolutions.length; j++)
            {
                violation.addResolutionDescriptor(createResolutionDescriptor(resolutions[j], violation.getIdentifier()));
            }
            descriptor.addViolationDescriptor(violation);
        }
        return descriptor;
    }

    /**
     * Copies the attributes of one resolution element and keeps the element itself; missing
     * attributes are stored as null and missing flags as false.
     */
    private AuditViolationResolutionDescriptor createResolutionDescriptor(IConfigurationElement element, String violationId)
    {
        AuditViolationResolutionDescriptor resolution = new AuditViolationResolutionDescriptor();
        resolution.setConfigurationElement(element);
        resolution.setIdentifier(element.getAttribute("id"));
        resolution.setName(element.getAttribute("name"));
        resolution.setDescription(decode(element.getAttribute("description")));
        resolution.setViolationIdentifier(violationId);
        resolution.setAppropriateForMultipleViolations("true".equals(element.getAttribute("appropriateForMultipleViolations")));
        resolution.setCanBeAutoApplied("true".equals(element.getAttribute("canBeAutoApplied")));
        resolution.setResolutionClassName(element.getAttribute("class"));
        return resolution;
    }

    /**
     * Null-tolerant wrapper, so an absent description or explanation stays null instead of
     * reaching decodeEscapes.
     */
    private static String decode(String text)
    {
        return text == null ? null : StringUtilities.decodeEscapes(text);
    }

    // ////////////////////////////////////////////////////////////////////////
    // Contributed writers, presentations and disablers
    // ////////////////////////////////////////////////////////////////////////

    public synchronized AuditResultWriterDescriptor[] getAuditResultWriterDescriptors()
    {
        // Built once under the instance lock: one descriptor per writer element, in the order the
        // registry gives the extensions and elements.
        if (writerDescriptors == null)
        {
            IConfigurationElement[] elements = getConfigurationElements("auditResultWriters", "writer");
            writerDescriptors = new AuditResultWriterDescriptor[elements.length];
            for (int i = 0; i < elements.length; i++)
            {
                writerDescriptors[i] = new AuditResultWriterDescriptor(elements[i]);
            }
        }
        return writerDescriptors;
    }

    /**
     * Return the writer with the specified id (the full id or the short id), or else the first
     * writer whose file extension is the specified text (such as "txt"), or <code>null</code>.
     */
    public AuditResultWriterDescriptor getAuditResultWriterDescriptor(String id)
    {
        // Two passes: an id or short-id match anywhere wins over an extension match, even when an
        // earlier writer has the extension. For example, given "txt", the first writer with that
        // extension is returned only if no writer has "txt" as its id or short id.
        AuditResultWriterDescriptor[] descriptors = getAuditResultWriterDescriptors();
        for (int i = 0; i < descriptors.length; i++)
        {
            if (descriptors[i].getId().equals(id) || descriptors[i].getShortId().equals(id))
            {
                return descriptors[i];
            }
        }
        for (int i = 0; i < descriptors.length; i++)
        {
            if (descriptors[i].getFileExtension().equals(id))
            {
                return descriptors[i];
            }
        }
        return null;
    }

    public synchronized AuditSeriesPresentationDescriptor[] getAuditSeriesPresentationDescriptors()
    {
        if (presentationDescriptors == null)
        {
            // Built once under the instance lock; attributes missing from an element are stored as
            // null.
            IConfigurationElement[] elements = getConfigurationElements("auditSeriesPresentations", "presentation");
            presentationDescriptors = new AuditSeriesPresentationDescriptor[elements.length];
            for (int i = 0; i < elements.length; i++)
            {
                AuditSeriesPresentationDescriptor descriptor = new AuditSeriesPresentationDescriptor();
                descriptor.setConfigurationElement(elements[i]);
                descriptor.setIdentifier(elements[i].getAttribute("id"));
                descriptor.setName(elements[i].getAttribute("name"));
                descriptor.setDescription(elements[i].getAttribute("description"));
                descriptor.setImagePath(elements[i].getAttribute("image"));
                descriptor.setClassName(elements[i].getAttribute(AuditSeriesPresentationDescriptor.CLASS_ATTRIBUTE_TAG));
                descriptor.setPageClassName(elements[i].getAttribute("page"));
                presentationDescriptors[i] = descriptor;
            }
        }
        return presentationDescriptors;
    }

    public AuditSeriesPresentationDescriptor getAuditSeriesPresentationDescriptor(String id)
    {
        AuditSeriesPresentationDescriptor[] descriptors = getAuditSeriesPresentationDescriptors();
        for (int i = 0; i < descriptors.length; i++)
        {
            // The first presentation whose identifier equals the id wins; when none matches, null
            // is returned.
            if (descriptors[i].getIdentifier().equals(id))
            {
                return descriptors[i];
            }
        }
        return null;
    }

    /**
     * Return the violation disablers contributed through the registry.
     */
    public synchronized AuditViolationDisabler[] getAuditViolationDisablers()
    {
        // Built once under the instance lock. A disabler that fails to load is logged and left out
        // and is not retried later, so the array can be shorter than the number of elements.
        if (violationDisablers == null)
        {
            IConfigurationElement[] elements = getConfigurationElements("auditViolationDisablers", "disabler");
            ArrayList disablers = new ArrayList();
            for (int i = 0; i < elements.length; i++)
            {
                try
                {
                    // Any Exception is caught, so a class that cannot be created, or one that is
                    // not an AuditViolationDisabler (ClassCastException), is logged and skipped.
                    AuditViolationDisabler disabler = (AuditViolationDisabler) elements[i].createExecutableExtension("class");
                    disabler.setConfigurationElement(elements[i]);
                    disablers.add(disabler);
                }
                catch (Exception ex)
                {
                    Logger.log("Failed to instantiate audit violation disabler: " + elements[i].getAttribute("class"), ex);
                }
            }
            violationDisablers = (AuditViolationDisabler[]) disablers.toArray(new AuditViolationDisabler[disablers.size()]);
        }
        return violationDisablers;
    }

    /**
     * Gathers the top-level elements with the given tag from all extensions of the point, in
     * registry order, and skips elements with any other tag. When the extension point is absent,
     * the result is an empty array, never null.
     */
    private IConfigurationElement[] getConfigurationElements(String extensionPointName, String tagName)
    {
        ArrayList result = new ArrayList();
        IExtensionPoint extensionPoint = CodeProAnalysisPlugin.getExtensionPoint(extensionPointName);
        if (extensionPoint != null)
        {
            IExtension[] extensions = extensionPoint.getExtensions();
            for (int i = 0; i < extensions.length; i++)
            {
                IConfigurationElement[] elements = extensions[i].getConfigurationElements();
                for (int j = 0; j < elements.length; j++)
                {
                    if (tagName.equals(elements[j].getName()))
                    {
                        result.add(elements[j]);
                    }
                }
            }
        }
        return (IConfigurationElement[]) result.toArray(new IConfigurationElement[result.size()]);
    }

    /**
     * Return the violation of a known audit result that the marker was created for, or
     * <code>null</code>.
     */
    public AuditViolation getViolation(IMarker marker)
    {
        // Result sets are searched in the order getAnalysisResults gives them; sets of any other
        // kind are skipped, and the first violation found for the marker is returned.
        AnalysisResultSet[] results = getAnalysisResults();
        for (int i = 0; i < results.length; i++)
        {
            if (results[i] instanceof AuditViolationSet)
            {
                AuditViolation violation = ((AuditViolationSet) results[i]).getViolation(marker);
                if (violation != null)
                {
                    return violation;
                }
            }
        }
        return null;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Settings
    // ////////////////////////////////////////////////////////////////////////

    private boolean getBoolean(String suffix, boolean defaultValue)
    {
        // The default is registered before every read, so a key that was never set reads as this
        // default. For example, on a new store getQuickFixEnabled registers true and returns true.
        Preferences preferences = getPreferenceStore();
        preferences.setDefault(PREFERENCE_PREFIX + suffix, defaultValue);
        return preferences.getBoolean(PREFERENCE_PREFIX + suffix);
    }

    private void setBoolean(String suffix, boolean value)
    {
        getPreferenceStore().setValue(PREFERENCE_PREFIX + suffix, value);
    }

    private int getInt(String suffix, int defaultValue)
    {
        // Works the same way as getBoolean, for int settings.
        Preferences preferences = getPreferenceStore();
        preferences.setDefault(PREFERENCE_PREFIX + suffix, defaultValue);
        return preferences.getInt(PREFERENCE_PREFIX + suffix);
    }

    private void setInt(String suffix, int value)
    {
        getPreferenceStore().setValue(PREFERENCE_PREFIX + suffix, value);
    }

    /**
     * Defaults: quick fix, report severities, report recommendations, dynamic honors project
     * settings and place disable after header are on; standard resolutions, auto resolution,
     * report project, resource pages and Javadoc repair are off.
     */
    public boolean getQuickFixEnabled()
    {
        return getBoolean(QUICK_FIX_ENABLED_SUFFIX, true);
    }

    public void setQuickFixEnabled(boolean value)
    {
        setBoolean(QUICK_FIX_ENABLED_SUFFIX, value);
    }

    public boolean getIncludeStandardResolutionsInQuickFix()
    {
        return getBoolean(INCLUDE_STANDARD_RESOLUTIONS_SUFFIX, false);
    }

    public void setIncludeStandardResolutionsInQuickFix(boolean value)
    {
        setBoolean(INCLUDE_STANDARD_RESOLUTIONS_SUFFIX, value);
    }

    public boolean getAutoResolutionEnabled()
    {
        return getBoolean(AUTO_RESOLUTION_ENABLED_SUFFIX, false);
    }

    public void setAutoResolutionEnabled(boolean value)
    {
        setBoolean(AUTO_RESOLUTION_ENABLED_SUFFIX, value);
    }

    public boolean getReportSeveritiesEnabled()
    {
        return getBoolean(REPORT_SEVERITIES_SUFFIX, true);
    }

    public void setReportSeveritiesEnabled(boolean value)
    {
        setBoolean(REPORT_SEVERITIES_SUFFIX, value);
    }

    public boolean getReportRecommendationsEnabled()
    {
        return getBoolean(REPORT_RECOMMENDATIONS_SUFFIX, true);
    }

    public void setReportRecommendationsEnabled(boolean value)
    {
        setBoolean(REPORT_RECOMMENDATIONS_SUFFIX, value);
    }

    public boolean getReportProjectEnabled()
    {
        return getBoolean(REPORT_PROJECT_SUFFIX, false);
    }

    public void setReportProjectEnabled(boolean value)
    {
        setBoolean(REPORT_PROJECT_SUFFIX, value);
    }

    /**
     * 0: no author, 1: author name, 2: author e-mail address.
     */
    public int getReportAuthorStyle()
    {
        // The value is read as stored; setReportAuthorStyle writes any int it is given, so callers
        // keep it within the styles listed above.
        return getInt(REPORT_AUTHOR_STYLE_SUFFIX, 0);
    }

    public void setReportAuthorStyle(int value)
    {
        setInt(REPORT_AUTHOR_STYLE_SUFFIX, value);
    }

    public boolean getGenerateResourcePages()
    {
        return getBoolean(GENERATE_RESOURCE_PAGES_SUFFIX, false);
    }

    public void setGenerateResourcePages(boolean value)
    {
        setBoolean(GENERATE_RESOURCE_PAGES_SUFFIX, value);
    }

    /**
     * One of the formats 0 to 3 that the writers know for naming resources.
     */
    public int getResourceNameFormat()
    {
        // Like the author style, the stored number is not checked against the range 0 to 3 here.
        return getInt(RESOURCE_NAME_FORMAT_SUFFIX, 0);
    }

    public void setResourceNameFormat(int value)
    {
        setInt(RESOURCE_NAME_FORMAT_SUFFIX, value);
    }

    public boolean getDynamicHonorsProjectSettings()
    {
        return getBoolean(DYNAMIC_HONORS_PROJECT_SETTINGS_SUFFIX, true);
    }

    public void setDynamicHonorsProjectSettings(boolean value)
    {
        setBoolean(DYNAMIC_HONORS_PROJECT_SETTINGS_SUFFIX, value);
    }

    public boolean getPlaceDisableAfterHeaderComments()
    {
        return getBoolean(PLACE_DISABLE_AFTER_HEADER_SUFFIX, true);
    }

    public void setPlaceDisableAfterHeaderComments(boolean value)
    {
        setBoolean(PLACE_DISABLE_AFTER_HEADER_SUFFIX, value);
    }

    public boolean getRepairCompilationUnitJavadocEnabled()
    {
        return getBoolean(REPAIR_COMPILATION_UNIT_JAVADOC_SUFFIX, false);
    }

    public void setRepairCompilationUnitJavadocEnabled(boolean value)
    {
        setBoolean(REPAIR_COMPILATION_UNIT_JAVADOC_SUFFIX, value);
    }
}

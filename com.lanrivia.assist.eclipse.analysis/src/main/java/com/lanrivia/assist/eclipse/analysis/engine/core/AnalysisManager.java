package com.lanrivia.assist.eclipse.analysis.engine.core;

import com.lanrivia.assist.eclipse.analysis.CodeProAnalysisPlugin;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerEvent;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerListener;
import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.PatternBasedAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.merge.BooleanAndMergeStrategy;
import com.lanrivia.assist.eclipse.analysis.engine.merge.BooleanOrMergeStrategy;
import com.lanrivia.assist.eclipse.analysis.engine.merge.MaximumIntegerMergeStrategy;
import com.lanrivia.assist.eclipse.analysis.engine.merge.MergeStrategy;
import com.lanrivia.assist.eclipse.analysis.engine.merge.MinimumIntegerMergeStrategy;
import com.lanrivia.assist.eclipse.analysis.engine.merge.NamingConventionMergeStrategy;
import com.lanrivia.assist.eclipse.analysis.engine.merge.StringListUnionMergeStrategy;
import com.lanrivia.assist.eclipse.analysis.engine.parameter.BooleanConfigurationParameter;
import com.lanrivia.assist.eclipse.analysis.engine.parameter.ConfigurationParameter;
import com.lanrivia.assist.eclipse.analysis.engine.parameter.StringConfigurationParameter;
import com.lanrivia.assist.eclipse.analysis.engine.source.SelectionBasedAnalysisResourceList;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocationType;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageManager;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.assist.eclipse.analysis.util.NameVisitor;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.utilities.ClassUtilities;
import com.lanrivia.eclipse.analysis.utilities.ReflectionUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.lanrivia.eclipse.util.ExtensionPointUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jdt.core.IJavaElement;

/**
 * Keeps track of the analysis configuration settings and results of an analysis plugin: the
 * available analysis item descriptors and groups, the analysis item sets and the analysis results.
 * Persistent settings are stored in the <code>Preferences</code> object returned by
 * <code>getPreferenceStore()</code>, using keys that start with the prefix returned by
 * <code>getPreferencePrefix()</code>. Therefore, calls to <code>AnalysisManager.getXxx()</code>
 * and <code>AnalysisManager.setXxx()</code> result in corresponding calls to
 * <code>Preferences.getXxx()</code> and <code>Preferences.setXxx()</code>
 * 
 */
public abstract class AnalysisManager
{

    // Cached values, data and objects.
    private AnalysisContributor[]            contributors;
    /**
     * The native arrays hold only registry-defined entries, and the unprefixed arrays add the
     * contributed ones. The two may be the same array instance.
     */
    private AnalysisItemGroupDescriptor[]    nativeAnalysisItemGroupDescriptors;
    private AnalysisItemGroupDescriptor[]    analysisItemGroupDescriptors;
    private AnalysisItemDescriptor[]         nativeAnalysisItemDescriptors;
    private AnalysisItemDescriptor[]         analysisItemDescriptors;
    private AnalysisItemSet[]                analysisItemSets;
    private AnalysisItemSet                  defaultAnalysisItemSet;
    private AnalysisItemSet                  dynamicAnalysisItemSet;
    private String[]                         dynamicInclusionPatterns;
    private String[]                         dynamicExclusionPatterns;
    private String[]                         staticInclusionPatterns;
    private String[]                         staticExclusionPatterns;
    /**
     * Results kept here are held only in memory and are never written to storage by this class.
     */
    private ArrayList systemDefinedResults = new ArrayList(); //<AnalysisResultSet>
    private StorageManager                   storageManager;
    private ArrayList listeners            = new ArrayList(); //<AnalysisManagerListener>

    // Target types for analyses.
    private static AnalysisTargetType[]      targetTypes;

    // Preference id suffixes.
    public static final String DYNAMIC_ANALYSIS_SUFFIX                   = ".dynamicAnalysis";
    /**
     * Each suffix is appended to getPreferencePrefix() to form the full key, so managers sharing
     * one preference store keep separate values.
     */
    public static final String DYNAMIC_PACKAGES_SUFFIX                   = ".dynamicPackages";
    /**
     * These two key strings are what existing stored preferences use. Changing either text stops
     * patterns that were already saved from being found.
     */
    public static final String DYNAMIC_INCLUSION_PATTERNS_SUFFIX         = ".dynamicInclusionPatters";
    public static final String DYNAMIC_EXCLUSION_PATTERNS_SUFFIX         = ".dynamicExclusionPatters";
    public static final String MANUAL_INCLUSION_PATTERNS_SUFFIX          = ".manualInclusionPatterns";
    public static final String MANUAL_EXCLUSION_PATTERNS_SUFFIX          = ".manualExclusionPatterns";
    public static final String SYNCHRONIZE_EXCLUSION_PATTERNS            = ".synchronizeExclusionPatterns";
    public static final String AUTOMATIC_REFRESH_SUFFIX                  = ".automaticRefresh";
    public static final String MAXIMUM_RESULT_COUNT                      = ".maximumResultCount";
    public static final String INCLUDE_SUBPACKAGES_SUFFIX                = ".includeSubpackages";
    public static final String INCLUDE_TARGET_IN_EXPORT_FILE_NAME_SUFFIX = ".includeTargetInExportFileName";
    public static final String INCLUDE_DATE_IN_EXPORT_FILE_NAME_SUFFIX   = ".includeDateInExportFileName";
    public static final String INCLUDE_TIME_IN_EXPORT_FILE_NAME_SUFFIX   = ".includeTimeInExportFileName";
    public static final String USE_LONG_NAMES                            = ".useLongNames";
    public static final String SHOW_MODIFIED_ITEMS                       = ".showModifiedItems";
    public static final String MODIFICATION_TIME                         = ".modificationTime";


	// ///////////////////////////////////////////////////////////////////////
    // Constant fields
    // ///////////////////////////////////////////////////////////////////////

    // Descriptor validation constants
    public static final boolean VALIDATE_DESCRIPTORS = false;

    // ////////////////////////////////////////////////////////////////////////
    // Methods dealing with analysis item contributors and related information
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Return an array containing all of the analysis item contributors.
     */
    public AnalysisContributor[] getAnalysisContributors()
    {
        // Contributors are discovered on the first call and cached for the life of this manager.
        if (contributors == null)
        {
        	contributors = discoverAnalysisContributors();
        }
        return contributors;
    }

    /**
     * Return an array of all of the analysis item group descriptors that are defined but not
     * contributed by third-party plug-ins.
     */
    public AnalysisItemGroupDescriptor[] getNativeAnalysisItemGroupDescriptors()
    {
        synchronized (this)
        {
            // The same lock on this guards all the lazy descriptor and set caches.
            if (nativeAnalysisItemGroupDescriptors == null)
            {
            	nativeAnalysisItemGroupDescriptors = discoverAnalysisItemGroupDescriptors();
            }
            return nativeAnalysisItemGroupDescriptors;
        }
    }

    /**
     * Return an array of all of the analysis item group descriptors that this plugin recognizes,
     * which includes those that are contributed by third-party plug-ins.
     */
    public AnalysisItemGroupDescriptor[] getAnalysisItemGroupDescriptors()
    {
        synchronized (this)
        {
            if (analysisItemGroupDescriptors == null)
            {
            	// Get the natively defined analysis item group descriptors.
            	analysisItemGroupDescriptors = getNativeAnalysisItemGroupDescriptors();

            	// Append all of the third-party plug-in-defined analysis item group descriptors.
            	AnalysisItemGroupDescriptor[] contributedDescriptors = discoverContributedAnalysisItemGroupDescriptors();
                // Unlike item descriptors, group descriptors are not checked for duplicate ids.
                int contributedCount = contributedDescriptors.length;
                // With no contributions, the combined cache is the native array itself, so both
                // fields refer to one array.
                if (contributedCount > 0)
                {
                	AnalysisItemGroupDescriptor[] originalDescriptors = analysisItemGroupDescriptors;
                    int originalCount = originalDescriptors.length;
                    analysisItemGroupDescriptors = new AnalysisItemGroupDescriptor[originalCount +
                    		contributedCount];
                    System.arraycopy(originalDescriptors, 0, analysisItemGroupDescriptors, 0, originalCount);
                    System.arraycopy(contributedDescriptors, 0, analysisItemGroupDescriptors,
                    		originalCount, contributedCount);
                }
            }
            return analysisItemGroupDescriptors;
        }
    }

    /**
     * Return an array of all of the analysis item descriptors that are defined but not contributed
     * by third-party plug-ins.
     */
    public AnalysisItemDescriptor[] getNativeAnalysisItemDescriptors()
    {
        synchronized (this)
        {
            if (nativeAnalysisItemDescriptors == null)
            {
                nativeAnalysisItemDescriptors = discoverAnalysisItemDescriptors();
            }
            return nativeAnalysisItemDescriptors;
        }
    }

    /**
     * Return an array of all of the analysis item descriptors that this plugin recognizes, which
     * includes those that are contributed by third-party plug-ins.
     */
    public AnalysisItemDescriptor[] getAnalysisItemDescriptors()
    {
        synchronized (this)
        {
            if (analysisItemDescriptors == null)
            {
            	// Get the analysis item descriptors that are defined by the system.
                analysisItemDescriptors = getNativeAnalysisItemDescriptors().clone();
                // Until the merge below, analysisItemDescriptors is a copy of
                // nativeAnalysisItemDescriptors, so the swaps in the first loop leave that cached
                // array as it was.
                int originalCount = analysisItemDescriptors.length;

                // Append the third-party plug-in-defined analysis item descriptors.
                AnalysisItemDescriptor[] contributedDescriptors = discoverContributedAnalysisItemDescriptors();
                int contributedCount = contributedDescriptors.length;

                // Remove any AnalysisItemDescriptor instances with duplicate ids, even if they are
                // provided by third-party plug-ins.
                HashSet idSet = new HashSet();
                // A duplicate is removed by overwriting its slot with the last live element and
                // shrinking the count. The index is not advanced, so the moved element is checked
                // next. Element order is not preserved. For example, ids [a, b, a, c] leave [a, b,
                // c] in the first originalCount = 3 slots.
                for (int index = 0; index < originalCount;)
                {
                	String id = analysisItemDescriptors[index].getPreferenceIdentifier();
                	if (idSet.contains(id))
                	{
                		duplicateId(analysisItemDescriptors[index]);
                		originalCount--;
                		analysisItemDescriptors[index] = analysisItemDescriptors[originalCount];
                	}
                	else
                	{
                		idSet.add(id);
                		index++;
                	}
                }
                // Native ids are already in idSet when this loop starts. A contributed descriptor
                // whose id matches a native one, or an earlier contributed one, is dropped and the
                // first one seen is kept.
                for (int index = 0; index < contributedCount;)
                {
                	String id = contributedDescriptors[index].getPreferenceIdentifier();
                	if (idSet.contains(id))
                	{
                		duplicateId(contributedDescriptors[index]);
                		contributedCount--;
                        contributedDescriptors[index] = contributedDescriptors[contributedCount];
                	}
                    else
                    {
                        idSet.add(id);
                		index++;
                    }
                }

                // Create an array for holding both the native and third-party
                // plug-in-defined AnalysisItemDescriptor instances.
                if (contributedCount > 0 || originalCount < analysisItemDescriptors.length)
                {
                	// A new array of exactly originalCount + contributedCount entries is built
                	// only when something was contributed or a native duplicate was removed.
                	// Otherwise the copy of the native array is kept as the combined cache.
                	AnalysisItemDescriptor[] originalDescriptors = analysisItemDescriptors;
                    analysisItemDescriptors = new AnalysisItemDescriptor[originalCount + contributedCount];
                    System.arraycopy(originalDescriptors, 0, analysisItemDescriptors, 0, originalCount);
                    System.arraycopy(contributedDescriptors, 0, analysisItemDescriptors, originalCount,
                                     contributedCount);
                }
            }
            return analysisItemDescriptors;
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // Methods dealing with analysis item sets
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Return an array of all of the AnalysisItemSet instances that this plugin manages.
     */
    public AnalysisItemSet[] getAnalysisItemSets()
    {
        synchronized (this)
        {
            if (analysisItemSets == null)
            {
            	loadAnalysisItemSets();
            }
            return analysisItemSets;
        }
    }

    /**
     * Replace this plugin's <code>AnalysisItemSet</code> instances together with the default and
     * dynamic sets. If sets were already known, listeners are notified of the sets that were
     * added and removed.
     */
    public void setAnalysisItemSets(AnalysisItemSet[] newSets,
                                            AnalysisItemSet newDefault,
                                            AnalysisItemSet newDynamic)
    {
    	AnalysisItemSet[] oldSets;
        synchronized (this)
        {
            oldSets = analysisItemSets;
            analysisItemSets = newSets;
            defaultAnalysisItemSet = newDefault;
            dynamicAnalysisItemSet = newDynamic;
        }

        // No events are sent on the first assignment, when oldSets is null; only later
        // replacements report differences. The fields are swapped under the lock, but listeners
        // are called after it is released.
        if (oldSets != null)
        {
        	// Determine the sets that have been added and removed.
        	int newCount = newSets.length;
            // The added list starts as all new sets minus the old ones, and the removed list is
            // all old sets minus the new ones. For example, old {A, B} and new {B, C} give added
            // {C} and removed {A}.
            ArrayList added = new ArrayList(newCount); //<AnalysisItemSet>
            for (int i = 0; i < newCount; i++)
            {
                added.add(newSets[i]);
            }
            int oldCount = oldSets.length;
            ArrayList removed = new ArrayList(oldCount); //<AnalysisItemSet>
            for (int i = 0; i < oldCount; i++)
            {
                // ArrayList.remove(Object) drops the first element equal by equals(), so a set
                // present in both arrays counts as neither added nor removed.
                added.remove(oldSets[i]);
                removed.add(oldSets[i]);
            }
            for (int i = 0; i < newCount; i++)
            {
                removed.remove(newSets[i]);
            }
            if (!added.isEmpty())
            {
                fireAnalysisItemSetsAdded((AnalysisItemSet[]) added.toArray(
                        new AnalysisItemSet[added.size()]));
            }
            if (!removed.isEmpty())
            {
                fireAnalysisItemSetsRemoved((AnalysisItemSet[]) removed.toArray(
                        new AnalysisItemSet[removed.size()]));
            }
        }
    }

    /**
     * Return the first AnalysisItemSet instance in this plugin's array of AnalysisItemSet instances
     * that has the specified name, or null if there is no such AnalysisItemSet in the list of known
     * AnalysisItemSet instances. This is typically used to convert a saved stale reference into an
     * up-to-date reference.
     */
    public AnalysisItemSet getAnalysisItemSetNamed(String name)
    {
        // The first set with a matching name wins, so a later set with the same name cannot be
        // found by name.
        AnalysisItemSet[] sets = getAnalysisItemSets();
        for (int i = 0; i < sets.length; i++)
        {
            if (sets[i].getName().equals(name))
            {
                return sets[i];
            }
        }
        return null;
    }

    /**
     * Return the default AnalysisItemSet instance for this plugin, loading the analysis item sets
     * if necessary.
     */
    public AnalysisItemSet getDefaultAnalysisItemSet()
    {
        synchronized (this)
        {
            if (defaultAnalysisItemSet == null)
            {
            	loadAnalysisItemSets();
            }
            return defaultAnalysisItemSet;
        }
    }

    /**
     * Set the default <code>AnalysisItemSet</code> instance for this plugin. The set must be one of
     * the known analysis item sets.
     */
    public void setDefaultAnalysisItemSet(AnalysisItemSet ruleSet)
    {
        // Verify that new default rule set is in the list of known rule sets.
    	AnalysisItemSet[] sets = getAnalysisItemSets();
        for (int i = 0; i < sets.length; i++)
        {
            // The comparison is by identity, not equals. The argument must be the exact instance
            // held in the current array; getAnalysisItemSetNamed turns a stale reference into the
            // current one.
            if (sets[i] == ruleSet)
            {
                defaultAnalysisItemSet = ruleSet;
                return;
            }
        }
        throw new IllegalArgumentException("new default analysis item set must be " +
                                           "contained in known analysis item sets");
    }

    /**
     * Return the dynamic analysis item set for this plugin, or the default analysis item set if no
     * dynamic set has been set.
     */
    public AnalysisItemSet getDynamicAnalysisItemSet()
    {
        if (dynamicAnalysisItemSet == null)
        {
        	// The default is returned without being stored as the dynamic set, so a later change
        	// of the default is followed.
        	return getDefaultAnalysisItemSet();
        }
        return dynamicAnalysisItemSet;
    }

    /**
     * Return the dynamic analysis item set for this plugin, or null if it has not been set. This
     * method is similar to <code>getDynamicAnalysisItemSet()</code>, but does not return the
     * default analysis item set in place of the dynamic one if it has not been set.
     */
    public AnalysisItemSet getDynamicAnalysisItemSetOrNull()
    {
        return dynamicAnalysisItemSet;
    }

    /**
     * Set the dynamic rule set for this plugin. A non-null set must be one of the known analysis
     * item sets.
     */
    public void setDynamicAnalysisItemSet(AnalysisItemSet ruleSet)
    {
    	// Null clears the dynamic set, after which getDynamicAnalysisItemSet falls back to the
    	// default set.
    	if (ruleSet == null)
        {
            dynamicAnalysisItemSet = null;
        }
        else
        {
            AnalysisItemSet[] ruleSets = getAnalysisItemSets();
            for (int i = 0; i < ruleSets.length; i++)
            {
                // The comparison is by identity here too, so a copy of a known set is rejected
                // with IllegalArgumentException.
                if (ruleSets[i] == ruleSet)
                {
                    dynamicAnalysisItemSet = ruleSet;
                    return;
                }
            }
            throw new IllegalArgumentException("new dynamic analysis item set must be " +
                                               "contained in known analysis item sets");
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // Analysis configuration methods
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Return if this plugin should dynamically analyze resources.
     */
    public boolean getPerformDynamicAnalysis()
    {
    	String id = getPreferencePrefix() + DYNAMIC_ANALYSIS_SUFFIX;
    	// The default is registered before every read, so an unset key reads as false.
    	getPreferenceStore().setDefault(id, false);
        return getPreferenceStore().getBoolean(id);
    }

    /**
     * Set if this plugin should dynamically analyze resources.
     */
    public void setPerformDynamicAnalysis(boolean performAnalysis)
    {
        // The value is written only when it differs from the current one.
        if (performAnalysis != getPerformDynamicAnalysis())
        {
        	String id = getPreferencePrefix() + DYNAMIC_ANALYSIS_SUFFIX;
            getPreferenceStore().setValue(id, performAnalysis);
        }
    }

    /**
     * Return the patterns that this plugin uses when checking to see if a resource should be
     * dynamically analyzed.
     *
     * @see com.lanrivia.assist.eclipse.analysis.engine.filter.PatternBasedAnalysisResourceFilter
     */
    public String[] getDynamicInclusionPatterns()
    {
        // The patterns are read from the store once and cached. The setter updates both the cache
        // and the store.
        if (dynamicInclusionPatterns == null)
        {
            String value = getPreferenceStore().getString(getPreferencePrefix() +
                                                          DYNAMIC_INCLUSION_PATTERNS_SUFFIX);
            // An empty stored string means unset. The list is stored as one ';'-joined string, so
            // a pattern containing ';' is split into two when it is read back.
            if (value.length() == 0)
            {
                // If not set, check to see if it has older format and needs converting. The old
                // format was to specify a list of packages that were processed (including
                // subpackages).
                value = getPreferenceStore().getString(getPreferencePrefix() +
                                                       DYNAMIC_PACKAGES_SUFFIX);
                if (value.length() != 0)
                {
                    dynamicInclusionPatterns = StringUtilities.splitString(value, ";", false);
                    for (int i = 0; i < dynamicInclusionPatterns.length; i++)
                    {
                        String packageName = dynamicInclusionPatterns[i];
                        if (packageName.endsWith(".*"))
                        {
                            packageName = packageName.substring(0, packageName.length() - 2) + "/**";
                        }
                        dynamicInclusionPatterns[i] = "**/" + packageName.replace('.', '/') + "/*";
                    }
                    // The converted patterns are written under the new key and the old key is
                    // reset to its default, so the conversion runs only once for a stored value.
                    getPreferenceStore().setValue(getPreferencePrefix() +
                                                  DYNAMIC_INCLUSION_PATTERNS_SUFFIX,
                                                  StringUtilities.mergeStrings(dynamicInclusionPatterns, ";"));
                    getPreferenceStore().setToDefault(getPreferencePrefix() +
                                                      DYNAMIC_PACKAGES_SUFFIX);
                }
                else
                {
                	// Use the default value if no other value is set.
                    dynamicInclusionPatterns = StringUtilities.EMPTY_STRING_ARRAY;
                }
            }
            else
            {
                dynamicInclusionPatterns = StringUtilities.splitString(value, ";", false);
            }
        }
        return dynamicInclusionPatterns;
    }

    /**
     * Set the patterns that this plugin uses when checking to see if a resource should be
     * dynamically checked. The format of the patterns is the same as those expected by
     * <code>getDynamicInclusionPatterns()</code>.
     */
    public void setDynamicInclusionPatterns(String[] patterns)
    {
    	// The array is cached as passed, not copied, so later changes the caller makes to it show
    	// up in the getter without being stored.
    	dynamicInclusionPatterns = patterns;
        getPreferenceStore().setValue(getPreferencePrefix() +
                                      DYNAMIC_INCLUSION_PATTERNS_SUFFIX,
                                      StringUtilities.mergeStrings(patterns, ";"));
    }

    /**
     * Return the patterns that this plugin uses when checking to see if a resource should be
     * excluded from dynamic analysis.
     *
     * @see com.lanrivia.assist.eclipse.analysis.engine.filter.PatternBasedAnalysisResourceFilter
     */
    public String[] getDynamicExclusionPatterns()
    {
        if (dynamicExclusionPatterns == null)
        {
            String value = getPreferenceStore().getString(getPreferencePrefix() +
            		DYNAMIC_EXCLUSION_PATTERNS_SUFFIX);
            if (value.length() == 0)
            {
            	// Use the default value if no other value is set.
            	dynamicExclusionPatterns = StringUtilities.EMPTY_STRING_ARRAY;
            }
            else
            {
            	dynamicExclusionPatterns = StringUtilities.splitString(value, ";", false);
            }
        }
        return dynamicExclusionPatterns;
    }

    /**
     * Set the patterns that this plugin uses when checking to see if a resource should be
     * excluded from dynamic checking. The format of the patterns is the same as those expected by
     * <code>getDynamicExclusionPatterns()</code>.
     */
    public void setDynamicExclusionPatterns(String[] patterns)
    {
    	dynamicExclusionPatterns = patterns;
        getPreferenceStore().setValue(getPreferencePrefix() +
                                      DYNAMIC_EXCLUSION_PATTERNS_SUFFIX,
                                      StringUtilities.mergeStrings(patterns, ";"));
    }

    /**
     * Return the patterns that this plugin uses when checking to see if a resource should be
     * analyzed when the user manually checks the resource.
     *
     * @see com.lanrivia.assist.eclipse.analysis.engine.filter.PatternBasedAnalysisResourceFilter
     */
    public String[] getManualInclusionPatterns()
    {
        if (staticInclusionPatterns == null)
        {
            String value = getPreferenceStore().getString(getPreferencePrefix() +
                                                          MANUAL_INCLUSION_PATTERNS_SUFFIX);
            if (value.length() == 0)
            {
            	// Use the default value if no other value is set.
                staticInclusionPatterns = StringUtilities.EMPTY_STRING_ARRAY;
            }
            else
            {
                staticInclusionPatterns = StringUtilities.splitString(value, ";", false);
            }
        }
        return staticInclusionPatterns;
    }

    /**
     * Set the patterns that this plugin uses when checking to see if a resource should be
     * manually checked. The format of the patterns is the same as those expected by
     * <code>getManualInclusionPatterns()</code>.
     */
    public void setManualInclusionPatterns(String[] patterns)
    {
    	staticInclusionPatterns = patterns;
        getPreferenceStore().setValue(getPreferencePrefix() +
                                      MANUAL_INCLUSION_PATTERNS_SUFFIX,
                                      StringUtilities.mergeStrings(patterns, ";"));
    }

    /**
     * Return the patterns that this plugin uses when checking to see if a resource should be
     * excluded when the user manually checks the resource. If the exclusion patterns are
     * synchronized, the dynamic exclusion patterns are returned.
     *
     * @see com.lanrivia.assist.eclipse.analysis.engine.filter.PatternBasedAnalysisResourceFilter
     */
    public String[] getManualExclusionPatterns()
    {
        // The synchronize flag is read on every call. staticExclusionPatterns is left untouched
        // while it is on, so turning it off brings back the earlier manual patterns.
        if (getSynchronizeExclusionPatterns())
        {
            return getDynamicExclusionPatterns();
        }
        else if (staticExclusionPatterns == null)
        {
            String value = getPreferenceStore().getString(getPreferencePrefix() +
                                                          MANUAL_EXCLUSION_PATTERNS_SUFFIX);
            if (value.length() == 0)
            {
            	// Use the default value if no other value is set.
                staticExclusionPatterns = StringUtilities.EMPTY_STRING_ARRAY;
            }
            else
            {
                staticExclusionPatterns = StringUtilities.splitString(value, ";", false);
            }
        }
        return staticExclusionPatterns;
    }

    /**
     * Set the patterns that this plugin uses when checking to see if a resource should be excluded
     * from manual checking. The format of the patterns is the same as those expected by
     * <code>getManualExclusionPatterns()</code>.
     */
    public void setManualExclusionPatterns(String[] patterns)
    {
        // With synchronization on, the dynamic key is written and the manual key keeps its old
        // value.
        if (getSynchronizeExclusionPatterns())
        {
            setDynamicExclusionPatterns(patterns);
        }
        else
        {
        	staticExclusionPatterns = patterns;
            getPreferenceStore().setValue(getPreferencePrefix() +
                                          MANUAL_EXCLUSION_PATTERNS_SUFFIX,
                                          StringUtilities.mergeStrings(patterns, ";"));
        }
    }

    /**
     * Return if the dynamic exclusion patterns for this plugin should be used for both dynamic and
     * manual checking. If this property is set to true, the manual checking setting will be ignored.
     * By default, this setting is <code>false</code> so that dynamic and manual checking may have
     * different exclusion patterns.
     */
    public boolean getSynchronizeExclusionPatterns()
    {
    	String id = getPreferencePrefix() + SYNCHRONIZE_EXCLUSION_PATTERNS;
        getPreferenceStore().setDefault(id, false);
        return getPreferenceStore().getBoolean(id);
    }

    /**
     * Set if the dynamic exclusion patterns for this plugin should be used for both dynamic and
     * manual checking. See <code>getSynchronizeExclusionPatterns()</code> for more details.
     */
    public void setSynchronizeExclusionPatterns(boolean synchronize)
    {
    	String id = getPreferencePrefix() + SYNCHRONIZE_EXCLUSION_PATTERNS;
        getPreferenceStore().setValue(id, synchronize);
    }

    /**
     * Return if automatic refresh is enabled for this plugin.
     */
    public boolean getAutomaticRefresh()
    {
    	String id = getPreferencePrefix() + AUTOMATIC_REFRESH_SUFFIX;
        getPreferenceStore().setDefault(id, false);
        return getPreferenceStore().getBoolean(id);
    }

    /**
     * Set if automatic refresh is enabled for this plugin.
     */
    public void setAutomaticRefresh(boolean refresh)
    {
        if (refresh != getAutomaticRefresh())
        {
            getPreferenceStore().setValue(getPreferencePrefix() +
            		AUTOMATIC_REFRESH_SUFFIX, refresh);
        }
    }

    /**
     * Return the number of nontransient results to keep for this plugin. If value is 0 or less,
     * the number of results that this plugin keeps is unlimited.
     */
    public int getMaximumResultCount()
    {
    	String id = getPreferencePrefix() + MAXIMUM_RESULT_COUNT;
        // The default comes from getDefaultMaximumResultCount(), so a subclass override changes it
        // for every unset store. A value of 0 or less means unlimited.
        getPreferenceStore().setDefault(id, getDefaultMaximumResultCount());
        return getPreferenceStore().getInt(id);
    }

    /**
     * Return the default maximum number of results that are saved. By default, 3 results are saved.
     */
    public int getDefaultMaximumResultCount()
    {
      // Subclasses may override this. Its value is used only while the key has no stored value.
      return 3;
    }

    /**
     * Set the number of nontransient results to keep for this plugin. If this number is greater
     * than 0, surplus results are removed. If value is 0 or less, the number of results that this
     * plugin keeps is unlimited.
     */
    public void setMaximumResultCount(int count)
    {
    	if (count != getMaximumResultCount())
        {
    		String id = getPreferencePrefix() + MAXIMUM_RESULT_COUNT;
            getPreferenceStore().setValue(id, count);

            // Trimming happens only when the stored value actually changes and the new value is
            // positive; lowering the limit to 0 or below keeps every stored result.
            if (count > 0)
            {
                // Check to see if you have too many rule violation sets, and remove enough to meet
                // the new count.

                StorageLocation location = getStorageManager().getLocalStorage();
                
                Class c = AnalysisManager.analysisResultSetClass;
                if (c == null)
                {
                    try
                    {
                        c = Class.forName("com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet");
                    }
                    catch (ClassNotFoundException ex)
                    {
                        throw new NoClassDefFoundError(ex.getMessage()); 
                    }
                    AnalysisManager.analysisResultSetClass = c;
                }
                int remainingCount = location.numberOfItemsOfType(c);
                if (remainingCount > count)
                {
                    // Removes exactly remainingCount - count results. For example, 5 stored
                    // results and a new maximum of 3 removes 2. Unlike aboutToAddLocalResult no
                    // extra slot is freed, because nothing is being added here.
                    for (int i = remainingCount - count; i > 0; i--)
                    {
                        removeFirstAnalysisResult();
                    }
                }
            }
        }
    }

    /**
     * Return if this plugin should perform analysis on subpackages of this plugin's package list.
     * The <code>getDynamicInclusionPatterns</code> and <code>getManualInclusionPatterns</code>
     * methods return patterns that can be used to specify files, directories and packages.
     */
    public boolean getIncludeSubpackages()
    {
    	String id = getPreferencePrefix() + INCLUDE_SUBPACKAGES_SUFFIX;
        getPreferenceStore().setDefault(id, false);
        return getPreferenceStore().getBoolean(id);
    }

    /**
     * Set if this plugin should perform analysis on subpackages of this plugin's package list.
     * The <code>setDynamicInclusionPatterns</code> and <code>setManualInclusionPatterns</code>
     * methods set patterns that can be used to specify files, directories and packages.
     */
    public void setIncludeSubpackages(boolean include)
    {
        if (include != getIncludeSubpackages())
        {
            getPreferenceStore().setValue(getPreferencePrefix() +
            		INCLUDE_SUBPACKAGES_SUFFIX, include);
        }
    }

    /**
     * Return if this plugin should include the target resource in its exported file name
     * when exporting analysis information using the file name specification contained
     * in the preferences.
     */
    public boolean getIncludeTargetInExportFileName()
    {
    	String id = getPreferencePrefix() + INCLUDE_TARGET_IN_EXPORT_FILE_NAME_SUFFIX;
        getPreferenceStore().setDefault(id, false);
        return getPreferenceStore().getBoolean(id);
    }

    /**
     * Set if this plugin should include the target resource in its exported file name when
     * exporting analysis information using the file name specification contained in the
     * preferences.
     */
    public void setIncludeTargetInExportFileName(boolean include)
    {
        if (include != getIncludeTargetInExportFileName())
        {
        	getPreferenceStore().setValue(getPreferencePrefix() +
        			INCLUDE_TARGET_IN_EXPORT_FILE_NAME_SUFFIX, include);
        }
    }

    /**
     * Return if this plugin should include the date in its exported file name when
     * exporting analysis results using the file name specification contained in the
     * preferences.
     */
    public boolean getIncludeDateInExportFileName()
    {
    	String id = getPreferencePrefix() + INCLUDE_DATE_IN_EXPORT_FILE_NAME_SUFFIX;
        getPreferenceStore().setDefault(id, false);
        return getPreferenceStore().getBoolean(id);
    }

    /**
     * Set if this plugin should include the date in its exported file name when exporting analysis
     * results using the file name specification contained in the preferences.
     */
    public void setIncludeDateInExportFileName(boolean include)
    {
        if (include != getIncludeDateInExportFileName())
        {
            getPreferenceStore().setValue(getPreferencePrefix() +
            		INCLUDE_DATE_IN_EXPORT_FILE_NAME_SUFFIX, include);
        }
    }

    /**
     * Return if this plugin should include the time in its exported file name when
     * exporting analysis results using the file name specification contained in the
     * preferences.
     */
    public boolean getIncludeTimeInExportFileName()
    {
    	String id = getPreferencePrefix() + INCLUDE_TIME_IN_EXPORT_FILE_NAME_SUFFIX;
        getPreferenceStore().setDefault(id, false);
        return getPreferenceStore().getBoolean(id);
    }

   /**
    * Set if this plugin should include the time in its exported file name when exporting analysis
    * results using the file name specification contained in the preferences.
    */
    public void setIncludeTimeInExportFileName(boolean include)
    {
    	if (include != getIncludeTimeInExportFileName())
        {
    		getPreferenceStore().setValue(getPreferencePrefix() +
    				INCLUDE_TIME_IN_EXPORT_FILE_NAME_SUFFIX, include);
        }
    }

    /**
     * Return if this plugin should fully qualify names when they are displayed for Java elements.
     */
    public boolean getUseLongNames()
    {
    	String id = getPreferencePrefix() + USE_LONG_NAMES;
        getPreferenceStore().setDefault(id, false);
        return getPreferenceStore().getBoolean(id);
    }

    /**
     * Set if this plugin should fully qualify names when they are displayed for Java elements.
     */
    public void setUseLongNames(boolean useLongNames)
    {
        if (useLongNames != getUseLongNames())
        {
            getPreferenceStore().setValue(getPreferencePrefix() + USE_LONG_NAMES, useLongNames);
        }
    }

    /**
     * Return if this plugin should highlight recently changed java elements in the rule violation
     * tree.
     */
    public boolean getShowModifiedItems()
    {
        String id = getPreferencePrefix() + SHOW_MODIFIED_ITEMS;
        getPreferenceStore().setDefault(id, false);
        return getPreferenceStore().getBoolean(id);
    }

    /**
     * Set if this plugin should highlight recently changed java elements in the rule violation
     * tree.
     */
    public void setShowModifiedItems(boolean showModifiedItems)
    {
        if (showModifiedItems != getShowModifiedItems())
        {
            getPreferenceStore().setValue(getPreferencePrefix() + SHOW_MODIFIED_ITEMS, showModifiedItems);
        }
    }

    /**
     * Return the stored modification time (at day precision), defaulting to today. This value is
     * used to highlight items that have changed since then.
     */
    public long getModificationTime()
    {
        String id = getPreferencePrefix() + MODIFICATION_TIME;

        // Date.getYear() counts years since 1900 and getMonth() is zero-based, hence the +1900 and
        // +1; getDate() is the day of the month. The fields are not zero-padded, so the third
        // month's fifth day is stored as "<year>.3.5". The default is rebuilt on each call, so an
        // unset value always means today.
        Date now = new Date();
        String datestamp = (now.getYear() + 1900) + "." + (now.getMonth() + 1) + "." +
                           now.getDate();
        getPreferenceStore().setDefault(id, datestamp);
        datestamp = getPreferenceStore().getString(id);

        // parseDate turns the string back into local midnight of that day. An unparseable stored
        // value gives 0.
        return parseDate(datestamp);
    }

    /**
     * Store the specified modification time as a <code>year.month.day</code> string.
     */
    public void setModificationTime(long modificationTime)
    {
        // The full millisecond value is compared with a day-precision value, so any time other
        // than midnight of the stored day leads to a write. The time of day is dropped when
        // stored.
        if (modificationTime != getModificationTime())
        {
            Date date = new Date(modificationTime);
            String datestamp = (date.getYear() + 1900) + "." + (date.getMonth() + 1) + "." +
                               date.getDate();

            getPreferenceStore().setValue(getPreferencePrefix() + MODIFICATION_TIME, datestamp);
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // Methods dealing with the location of the saved metadata
    // ////////////////////////////////////////////////////////////////////////

	/**
	 * Return the manager of the persistent storage location.
	 */
	public StorageManager getStorageManager() {
		if (storageManager == null) {
			storageManager = new StorageManager(getStorageLocationType());
		}
		return storageManager;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Methods dealing with analysis results
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Return an array of all of the instances of AnalysisResultSet that are
	 * currently managed by this plugin. Also, load all of the instances of
	 * stored rule violation data into memory, which may take a long time.
	 */
	public AnalysisResultSet[] getAnalysisResults() {
		// System-defined results come first, followed by stored results.
		ArrayList results = new ArrayList();
		results.addAll(systemDefinedResults);
		// The data of every stored item is loaded here.
		StoredItem[] items = getStorageManager().getLocalStorage().getItems();
		for (int i = 0; i < items.length; i++) {
			Class c = AnalysisManager.analysisResultSetClass;
			if (c == null) {
			    try {
                    c = Class
                            .forName("com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                AnalysisManager.analysisResultSetClass = c;
			}
			if (items[i].hasDataOfType(c)) {
				Object violationSet = items[i].getData();
				// Items that cannot be loaded are logged and left out of the returned array.
				if (violationSet == null) {
					Logger.log("Could not load data from "
							+ items[i].getFile().getAbsolutePath());
				} else {
					results.add(violationSet);
				}
			}
		}
		return (AnalysisResultSet[]) results.toArray(new AnalysisResultSet[results
				.size()]);
	}

	/**
	 * Return if the specified AnalysisResultSet instance is currently managed
	 * by this plugin.
	 */
	public boolean containsAnalysisResult(AnalysisResultSet result) {
		// System-defined results are matched by equals in the in-memory list. Others are looked up
		// in local storage.
		if (systemDefinedResults.contains(result)) {
			return true;
		}
		if (getStorageManager().getLocalStorage().getItemForData(result) == null) {
			return false;
		}
		return true;
	}

	/**
	 * Add the specified AnalysisResultSet instance to this plugin's list of
	 * managed results and notify the listeners. The <code>showHint</code>
	 * argument is passed on to the listeners in the event.
	 */
	public void addAnalysisResult(AnalysisResultSet result,
			boolean showHint) {
		// started() is called only once, even if the result is added again.
		if (!result.hasStarted()) {
			result.started();
		}
		// System-defined results are kept in memory only and added at most once. Other results are
		// not stored yet; room is made now, and the data is written by completedAnalysisResult.
		if (result.isSystemDefined()) {
			if (!systemDefinedResults.contains(result)) {
				systemDefinedResults.add(result);
			}
		} else {
			StorageLocation location = getStorageManager()
					.getLocalStorage();
			aboutToAddLocalResult(location);
		}
		fireAnalysisResultAddedEvent(result, showHint);
	}

	/**
	 * Notify this plugin that an analysis result has completed. Results that
	 * are not system defined are stored in the specified location; if the
	 * <code>location</code> argument is null, the local storage is used after
	 * making room for the new result. The <code>showHint</code> argument is
	 * passed on to the listeners in the event.
	 */
	public void completedAnalysisResult(AnalysisResultSet result,
			StorageLocation location, boolean showHint) {
		result.ended();
		if (result.isSystemDefined()) {
			fireAnalysisResultCompletedEvent(result, showHint);
		} else {
			// Save the rule violation set into a new stored item.
			if (location == null) {
				// With a null location the local storage is used and room is made once more. With
				// an explicit location nothing is trimmed.
				location = getStorageManager().getLocalStorage();
				aboutToAddLocalResult(location);
			}
			StoredItem item = location.createItem(result);
			// The completed event is sent only if a stored item was created. System-defined
			// results always get the event.
			if (item != null) {
				fireAnalysisResultCompletedEvent(result, showHint);
			}
		}
	}

	/**
	 * Remove the specified AnalysisResultSet instance from this plugin's list
	 * of managed AnalysisResultSet instances. Note: You do not need to pass in
	 * the same instance that is held in memory. Instead you can pass in a copy
	 * of the instance from the one in memory; the copy must be same as the one
	 * that was saved; that is <code>result.equals(other)</code> must be
	 * <code>true</code> where <code>result</code> is a result instance held
	 * by this plugin and <code>other</code> is a result instance that is
	 * equal to the instance held by this plugin.
	 */
	public void removeAnalysisResult(AnalysisResultSet result) {
		// For system-defined results the removal event is sent even if the result was not in the
		// list.
		if (result.isSystemDefined()) {
			systemDefinedResults.remove(result);
			fireAnalysisResultRemovedEvent(result);
		} else {
			StoredItem item = getStorageManager().getLocalStorage()
					.getItemForData(result);
			// A stored result is deleted, and the event is sent, only if an item holding equal
			// data was found.
			if (item != null) {
				item.delete();
				fireAnalysisResultRemovedEvent(result);
			}
		}
	}

	/**
	 * Remove the first AnalysisResultSet instance in the list of currently
	 * managed AnalysisResultSet instances from this plugin. Note: This plugin
	 * only throws away the first stored item whose data cannot be loaded or
	 * can be deleted (<code>canBeDeleted()</code> returns true).
	 */
	public void removeFirstAnalysisResult() {
		StorageLocation location = getStorageManager().getLocalStorage();
		// The local storage is locked for the whole scan and removal, so it does not interleave
		// with other code locking the same location.
		synchronized (location) {
			// The class is looked up by name once and cached in a static field. A missing class is
			// rethrown as NoClassDefFoundError.
			Class c = AnalysisManager.analysisResultSetClass;
			if (c == null) {
				try {
					c = Class
							.forName("com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				AnalysisManager.analysisResultSetClass = c;
			}
			Iterator items = location.itemsOfType(c);
			while (items.hasNext()) {
				AnalysisResultSet resultSet = (AnalysisResultSet) ((StoredItem) items
						.next()).getData();
				// Items whose data cannot be loaded (null) count as removable. At most one item is
				// removed, the first in the location's iteration order, and results that cannot be
				// deleted are skipped.
				if (resultSet == null || resultSet.canBeDeleted()) {
					items.remove();
					break;
				}
			}
		}
	}

	/**
	 * Remove all of the AnalysisResultSet instances that are currently managed
	 * by this plugin. This method only removes the results that can be deleted
	 * (<code>canBeDeleted()</code> returns true).
	 */
	public void removeAllAnalysisResults() {
		ArrayList removed = new ArrayList();
		StorageLocation location = getStorageManager().getLocalStorage();
		synchronized (location) {
			Class c = AnalysisManager.analysisResultSetClass;
			if (c == null) {
				try {
					c = Class
							.forName("com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				AnalysisManager.analysisResultSetClass = c;
			}
			Iterator items = location.itemsOfType(c);
			while (items.hasNext()) {
				AnalysisResultSet resultSet = (AnalysisResultSet) ((StoredItem) items
						.next()).getData();
				// Unloadable items are removed without an event because there is no result object
				// to report.
				if (resultSet == null) {
					items.remove();
				} else if (resultSet.canBeDeleted()) {
					removed.add(resultSet);
					items.remove();
				}
			}
		}
		// Listeners are notified only after the storage lock is released.
		int removeCount = removed.size();
		for (int i = 0; i < removeCount; i++) {
			fireAnalysisResultRemovedEvent((AnalysisResultSet) removed.get(i));
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Analysis Manager Listener methods
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Add the specified AnalysisManagerListener instance to this plugin's list
	 * of listeners.
	 */
	public void addAnalysisManagerListener(AnalysisManagerListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove the specified AnalysisManagerListener instance from this plugin's
	 * list of listeners. If the specified AnalysisManagerListener instance is
	 * not in this plugin's list of listeners, nothing happens.
	 */
	public void removeAnalysisManagerListener(AnalysisManagerListener listener) {
		listeners.remove(listener);
	}

	// ////////////////////////////////////////////////////////////////////////
	// AnalysisTargetType methods
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Return the AnalysisTargetType for the specified type identifier or
	 * <code>null</code> if there is no such type.
	 */
	public AnalysisTargetType getAnalysisTargetType(String typeId) {
		AnalysisTargetType[] types = getAnalysisTargetTypes();
		for (int i = 0; i < types.length; i++) {
			// A null typeId never matches, because equals(null) is false, so null is returned.
			if (types[i].getIdentifier().equals(typeId)) {
				return types[i];
			}
		}

		return null;
	}

	/**
	 * Return an array of all of the registered AnalysisTargetType instances.
	 */
	public AnalysisTargetType[] getAnalysisTargetTypes() {
		// The cache is static, so all AnalysisManager instances share the types found by the first
		// discovery. The cache is never refreshed afterwards.
		if (AnalysisManager.targetTypes == null) {
			AnalysisManager.targetTypes = discoverAnalysisTargetTypes();
		}
		return AnalysisManager.targetTypes;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Utility methods useful for plugins
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Return a description of the specified targets. The description lists the
	 * names of the targets, separating each name with a comma. For example, if
	 * the targets are resources with names <code>foo</code> and
	 * <code>bar</code>, respectively, the returned value will be
	 * <code>foo, bar</code>.
	 */
	public String getDescription(Object[] resources) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < resources.length; i++) {
		    if (resources[i] instanceof IJavaElement)
            {
                // The separator is added only before a name that follows another, so skipped
                // objects leave no stray comma. Objects that are neither Java elements, resources
                // nor working sets add nothing.
                if (buffer.length() > 0) {
                    buffer.append(", ");
                }
                buffer.append(NameVisitor.getName((IJavaElement) resources[i])); 
            }
            else if (resources[i] instanceof IResource) {
				if (buffer.length() > 0) {
					buffer.append(", ");
				}
				buffer.append(((IResource) resources[i]).getName());
			} else if (ClassUtilities.isTypeOrSubtype(resources[i].getClass(),
					"org.eclipse.ui.IWorkingSet")) {
				try {
					String workingSetName = (String) ReflectionUtilities
							.invokeMethod(resources[i], "getName");
					if (buffer.length() > 0) {
						buffer.append(", ");
					}
					buffer.append(workingSetName);
				} catch (Exception ex) {
					Logger.log("Could not get name of working set", ex);
				}
			}
		}
		return buffer.toString();
	}

    /**
     * Return an array of analysis specification instances that can be used for analyzing the
     * specified resources. If the resources are in different projects, multiple analysis
     * specification instances will be created. If there are templates for the containing project,
     * those templates will be used to create multiple analysis specification instances using the
     * specified resources as arguments. If there are no templates, a single analysis specification
     * instance is created for the project.
     * <p>
     * Clients of this method only need to override the <code>getAnalysisTemplates()</code> method
     * to control how many analysis specifications are created in addition to using the specified
     * arguments.
     * 
     * @param selection An array of the resources in the selection (like an instance of a Java
     *            element, resource or IWorkingSet).
     * @param defaultItemSet The analysis item set that should be used if a template does not
     *            specify one.
     * @param defaultFilter The resource filter that should be used if a template does not specify
     *            one.
     * @return An array of analysis specification instances for analyzing the specified resources.
     */
    public AnalysisSpecification[] createAnalyses(Object[] selection,
    											  AnalysisItemSet defaultItemSet,
                                                  AnalysisResourceFilter defaultFilter)
    {
    	return createAnalyses(selection, defaultItemSet, defaultFilter, false);
    }
    
	/**
	 * Return an array of analysis specification instances that can be used for analyzing the
	 * specified resources. If the resources are in different projects, multiple analysis
	 * specification instances will be created. If there are templates for the containing project,
	 * those templates will be used to create multiple analysis specification instances using the
	 * specified resources as arguments. If there are no templates, a single analysis specification
	 * instance is created for the project.
	 * <p>
	 * Clients of this method only need to override the <code>getAnalysisTemplates()</code> method
	 * to control how many analysis specifications are created in addition to using the specified
	 * arguments.
	 * 
	 * @param selection An array of the resources in the selection (like an instance of a Java
	 *            element, resource or IWorkingSet).
	 * @param defaultItemSet The analysis item set that should be used if a template does not
	 *            specify one.
	 * @param defaultFilter The resource filter that should be used if a template does not specify
	 *            one.
	 * @param alwaysUseDefaultItemSet If this argument is true, the item sets of the templates are
	 *            ignored in favor of the default item set.
	 * @return An array of analysis specification instances for analyzing the specified resources.
	 */
	public AnalysisSpecification[] createAnalyses(Object[] selection,
												  AnalysisItemSet defaultItemSet,
												  AnalysisResourceFilter defaultFilter,
												  boolean alwaysUseDefaultItemSet)
	{
		boolean isTracing = Tracer.isTracing("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation");
		if (isTracing)
		{
			PrintStringWriter traceWriter = new PrintStringWriter();
			traceWriter.println("About to create analysis specifications");
			traceWriter.print("   selection.length = ");
			traceWriter.println(selection.length);
			traceWriter.print("   defaultItemSet = ");
			traceWriter.println(defaultItemSet == null ? "null" : defaultItemSet.getName());
			traceWriter.print("   defaultFilter = ");
			traceWriter.println(defaultFilter == null ? "null" : defaultFilter.toString());
			traceWriter.print("   alwaysUseDefaultItemSet = ");
			traceWriter.println(alwaysUseDefaultItemSet);
			Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", traceWriter.toString());
		}
		
		ArrayList analyses = new ArrayList();
        HashMap selectionByProject = getSelectionByProject(selection);
        if (isTracing)
        {
        	Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", "selectionByProject.size() = " + selectionByProject.size());
        }
        // HashMap iteration order is unspecified, so the order of specifications across projects
        // can change from run to run.
        Iterator projects = selectionByProject.keySet().iterator();
        while (projects.hasNext())
        {
            IProject project = (IProject) projects.next();
            ArrayList list = (ArrayList) selectionByProject.get(project);
            if (isTracing)
            {
            	PrintStringWriter traceWriter = new PrintStringWriter();
            	traceWriter.println();
            	traceWriter.print("Creating analysis specification for resources in ");
        		traceWriter.println(project.getName());
            	traceWriter.print("   list.size() = ");
    			traceWriter.println(list.size());
    			Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", traceWriter.toString());
            }
            AnalysisSpecification[] templates = getAnalysisTemplates(project);
            if (isTracing)
            {
            	Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", "templates.length = " + templates.length);
            }
            // Without templates, each project gets one specification using the default item set
            // and filter.
            if (templates.length == 0)
            {
                analyses.add(new AnalysisSpecification(this, defaultItemSet,
                        new SelectionBasedAnalysisResourceList(this, list.toArray()), defaultFilter));
            }
            else
            {
                for (int i = 0; i < templates.length; i++)
                {
                    AnalysisItemSet projectItemSet;
                    // This flag overrides only the item set. The template's filter is still used,
                    // and a null filter on the template falls back to the default filter.
                    if (alwaysUseDefaultItemSet)
                    {
                    	projectItemSet = null;
                    }
                    else
                    {
                    	projectItemSet = templates[i].getAnalysisItemSet();
                    }
                    AnalysisResourceFilter projectFilter = templates[i].getAnalysisResourceFilter();
                    // Each specification gets its own resource list built from a fresh
                    // list.toArray() copy, so no array is shared between specifications.
                    analyses.add(new AnalysisSpecification(this,
                    							(projectItemSet == null ? defaultItemSet : projectItemSet),
                                                new SelectionBasedAnalysisResourceList(this, list.toArray()),
                                                (projectFilter == null ? defaultFilter : projectFilter)));
                }
            }
        }
        if (isTracing)
        {
        	Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisCreation", "      analyses.size() = " + analyses.size());
        }
        return (AnalysisSpecification[]) analyses.toArray(new AnalysisSpecification[analyses.size()]);
    }

	/**
	 * Return the analysis templates that may be used for creating analysis specifications to analyze
	 * resources in the specified project. This implementation always returns an empty array.
	 * 
	 * @param project The project whose templates should be returned.
	 * @return An array of AnalysisSpecification instances containing creation information for the
	 *         project.
	 */
	public AnalysisSpecification[] getAnalysisTemplates(IProject project) {
		return AnalysisSpecification.EMPTY_ARRAY;
	}

	/**
	 * Return the default resource filter for this manager, which neither includes nor excludes
	 * any patterns.
	 */
	public AnalysisResourceFilter getDefaultResourceFilter() {
		return new PatternBasedAnalysisResourceFilter(StringUtilities.EMPTY_STRING_ARRAY,
			StringUtilities.EMPTY_STRING_ARRAY);
	}

	/**
	 * Return the manual resource filter which indicates what resources should not be
	 * analyzed if a user manually checks code.
	 */
	public AnalysisResourceFilter getManualResourceFilter() {
		// Nothing is included explicitly; only the manual exclusion patterns, each made absolute,
		// are passed as exclusions.
		return new PatternBasedAnalysisResourceFilter(StringUtilities.EMPTY_STRING_ARRAY,
			globalize(getManualExclusionPatterns()));
	}

	/**
	 * Return a HashMap whose keys are IProject objects and whose values are ArrayList objects that
	 * contain all of the selected objects that are contained in the corresponding project.
	 */
	protected HashMap getSelectionByProject(Object[] selection) {
		HashMap selectionByProject = new HashMap();
		addSelectionByProject(selectionByProject, selection);
		return selectionByProject;
	}

	/**
	 * Adds the selected objects to the specified selection table.
	 */
	protected void addSelectionByProject(HashMap selectionByProject, Object[] selection) {
		for (int i = 0; i < selection.length; i++) {
			IResource resource;
			if (selection[i] instanceof IResource) {
				resource = (IResource) selection[i];
			} else if (selection[i] instanceof IAdaptable) {
				IAdaptable adaptable = (IAdaptable) selection[i];
				// IResource is tested first because resources are also adaptable. The IResource
				// class is looked up by name once and cached in a static field; a
				// ClassNotFoundException is rethrown as NoClassDefFoundError.
				Class c = AnalysisManager.iResourceClass;
				if (c == null) {
					try {
						c = Class.forName("org.eclipse.core.resources.IResource");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					AnalysisManager.iResourceClass = c;
				}
				resource = (IResource) adaptable.getAdapter(c);
			} else {
				resource = null;
			}
			if (resource != null) {
				IProject project = resource.getProject();
				ArrayList list = (ArrayList) selectionByProject.get(project);
				if (list == null) {
					list = new ArrayList();
					selectionByProject.put(project, list);
				}
				// The original selected object is stored, not the resource it adapts to, so the
				// resource list later sees the Java element or other selected object. Objects that
				// do not yield a resource are dropped, and a selection with none produces no
				// analyses.
				list.add(selection[i]);
			}
		}
	}

	/**
	 * Return a copy of the specified patterns, each prefixed with a slash to convert
	 * relative paths into absolute paths.
	 */
	public static String[] globalize(String[] patterns) {
		int count = patterns.length;
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = '/' + patterns[i];
		}
		return result;
	}

    // ////////////////////////////////////////////////////////////////////////
    // Plugin start up methods
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Create and return an analysis item set with the specified name (the name must be unique for
     * calls to <code>setAnalysisItemSets</code> to work correctly).
     */
    public abstract AnalysisItemSet createNewAnalysisItemSet(String name);

    /**
     * Create and return a new analysis item set containing the default analysis item settings for
     * this plugin.
     */
    public abstract AnalysisItemSet createDefaultAnalysisItemSet(String name);

    /**
     * Attempt to load AnalysisItemSet instances for this plugin.
     */
    public void loadAnalysisItemSets()
    {
        boolean createdDefault = false;

        // First try the saved metadata, then the plugin, and if neither of those worked, create the
        // default.
        if (!loadAnalysisItemSetsFromMetadata())
        {
            if (!loadAnalysisItemSetsFromPlugin())
            {
                // This fallback is used only when neither the metadata file nor the plugin
                // supplied any set.
                defaultAnalysisItemSet = createDefaultAnalysisItemSet("CodePro Default");
                analysisItemSets = new AnalysisItemSet[] { defaultAnalysisItemSet };
                createdDefault = true;
            }
        }
        // Project sets are loaded before the default is captured below, so a default they set is
        // kept.
        loadAnalysisItemSetsFromProjects();

        // Initialize the default analysis item set.
        AnalysisItemSet savedSet = (createdDefault ? null : defaultAnalysisItemSet);

        // The directory and storage loads go through saveToAnalysisManager and may change
        // defaultAnalysisItemSet. A default from the metadata file or the plugin is restored
        // afterwards, while a freshly created one may be replaced.
        loadAnalysisItemSetsFromDirectories();
        loadAnalysisItemSetsFromStorageLocations();

        if (savedSet != null) {
            defaultAnalysisItemSet = savedSet;
        }
        // The default is resolved again by name so that it refers to the instance in the current
        // array. If no set has that name, the default becomes null.
        if (defaultAnalysisItemSet != null) {
            // If there is a new analysis item set that has the same name as the saved default set,
            // replace the default with the new set.
            defaultAnalysisItemSet = getAnalysisItemSetNamed(defaultAnalysisItemSet.getName());
        }
    }

    /**
     * Save all of the AnalysisItemSet instances in this plugin to a file. This does nothing if the
     * AnalysisItemSet instances have not yet been initialized using either the
     * <code>loadAnalysisItemSets</code> or the <code>setAnalysisItemSets</code> method.
     */
    public void saveAnalysisItemSets()
    {
        // Sets are saved only after they have been loaded or assigned; an empty array is still
        // saved.
        if (analysisItemSets == null)
        {
            return;
        }

        // Save the rule sets out to the metadata file.
        File file = getAnalysisItemSetFile();
        try
        {
            saveAnalysisItemSetsToFile(file);
        }
        catch (Exception ex)
        {
            // Save failures are logged, not thrown.
            Logger.log("Failed to save analysis item sets to " + file.getPath(), ex);
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // Listener protocol
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Send the <code>analysisItemSetsAdded</code> message to all listeners of this plugin with
     * <code>added</code> as an argument.
     */
    protected void fireAnalysisItemSetsAdded(AnalysisItemSet[] added)
    {
        // One event is built lazily, only if there is a listener, and shared by all listeners. The
        // listener count is read once before the loop.
        AnalysisManagerEvent event = null;
        int listenerCount = listeners.size();
        for (int i = 0; i < listenerCount; i++)
        {
            if (event == null)
            {
                event = new AnalysisManagerEvent(this, added);
            }
            ((AnalysisManagerListener) listeners.get(i)).analysisItemSetsAdded(event);
        }
    }

    /**
     * Send the <code>analysisItemSetsRemoved</code> message to all listeners of this plugin with
     * <code>removed</code> as an argument.
     */
    protected void fireAnalysisItemSetsRemoved(AnalysisItemSet[] removed)
    {
        AnalysisManagerEvent event = null;
        int listenerCount = listeners.size();
        for (int i = 0; i < listenerCount; i++)
        {
            if (event == null)
            {
                event = new AnalysisManagerEvent(this, removed);
            }
            ((AnalysisManagerListener) listeners.get(i)).analysisItemSetsRemoved(event);
        }
    }

	/**
	 * Send the <code>analysisResultAdded</code> message to all listeners of this
	 * plugin with the specified arguments.
	 */
	protected void fireAnalysisResultAddedEvent(AnalysisResultSet added,
			boolean showHint) {
		AnalysisManagerEvent event = null;
		int listenerCount = listeners.size();
		for (int i = 0; i < listenerCount; i++) {
			if (event == null) {
				event = new AnalysisManagerEvent(this, added, showHint);
			}
			((AnalysisManagerListener) listeners.get(i))
					.analysisResultAdded(event);
		}
	}

	/**
	 * Send the <code>analysisResultCompleted</code> message to all listeners of
	 * this plugin with the specified arguments.
	 */
	protected void fireAnalysisResultCompletedEvent(
			AnalysisResultSet completed, boolean showHint) {
		AnalysisManagerEvent event = null;
		int listenerCount = listeners.size();
		for (int i = 0; i < listenerCount; i++) {
			if (event == null) {
				event = new AnalysisManagerEvent(this, completed, showHint);
			}
			((AnalysisManagerListener) listeners.get(i))
					.analysisResultCompleted(event);
		}
	}

	/**
	 * Send the <code>analysisResultRemoved</code> message to all listeners of
	 * this plugin with the specified arguments.
	 */
	protected void fireAnalysisResultRemovedEvent(AnalysisResultSet removed) {
		AnalysisManagerEvent event = null;
		int listenerCount = listeners.size();
		for (int i = 0; i < listenerCount; i++) {
			if (event == null) {
				event = new AnalysisManagerEvent(this, removed, false);
			}
			((AnalysisManagerListener) listeners.get(i))
					.analysisResultRemoved(event);
		}
	}

    // ////////////////////////////////////////////////////////////////////////
    // Abstract methods that must be implemented by client plugins
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Return the id for this plugin which is used as a prefix for the plugin's preferences.
     */
    protected abstract String getPreferencePrefix();

    /**
     * Return the location type where this plugin stores its results.
     */
    protected abstract StorageLocationType getStorageLocationType();

    // ////////////////////////////////////////////////////////////////////////
    // Preference and listener access
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Return the preference store for this plugin.
     */
    protected Preferences getPreferenceStore() 
    {
        // All managers share the plugin's single preference store, and only getPreferencePrefix()
        // keeps their keys apart.
        return CodeProAnalysisPlugin.getDefault().getPluginPreferences();
    }

    /**
     * Return the list of analysis listeners for this plugin.
     */
    protected ArrayList getListeners() {
        // The live list is returned, not a copy.
        return listeners;
    }

	/**
	 * Return the name of the extension point used for defining analysis item groups.
	 */
	protected abstract String getAnalysisItemGroupExtensionName();

    /**
     * Return the XML tag name for defining AnalysisItemGroup instances. For example,
     * <ruleGroup id=...> elements have this method return <code>"ruleGroup"</code>.
     */
    protected abstract String getAnalysisItemGroupTagName();

    /**
     * Return the name of the extension point used for defining analysis item descriptors.
     */
    protected abstract String getAnalysisItemDescriptorExtensionPointName();

    /**
     * Return the XML tag name for defining AnalysisItemDescriptor instances. For example,
     * <ruleDescriptor id=...> elements have this method return <code>"ruleDescriptor"</code>.
     */
    protected abstract String getAnalysisItemDescriptorTagName();

    /**
     * Return the id of the extension point for contributing AnalysisItem instances to this
     * plugin.
     */
    protected abstract String getAnalysisItemContributorExtensionPointName();

    /**
     * Return the XML tag for contributing AnalysisItem instances to this plugin.
     */
    protected String getAnalysisItemContributorTagName()
    {
        return "contributor";
    }

    /**
     * Return an object for importing rule set metadata files for this plugin.
     */
    protected abstract AnalysisItemSetImporter getAnalysisItemSetImporter();

    /**
     * Remove enough results from the specified location so that adding one more does not cause the
     * count to exceed the maximum result count. The location must not be <code>null</code>.
     */
    private void aboutToAddLocalResult(StorageLocation location)
    {
        int maxCount = getMaximumResultCount();
        Class c = AnalysisManager.analysisResultSetClass;
        if (c == null) {
            try {
                c = Class
                        .forName("com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            AnalysisManager.analysisResultSetClass = c;
        }
        int count = location.numberOfItemsOfType(c);
        // A maximum of 0 or less means unlimited, so nothing is removed. Below the maximum there
        // is already room for one more.
        if (maxCount > 0 && count >= maxCount) {
            // Removes count - maxCount + 1 results so that, once the new result is added, the
            // count is back at the maximum. With a maximum of 3 and 3 stored results the loop runs
            // once (i = 0) and leaves 2; with 5 stored it runs three times (i = 2, 1, 0) and also
            // leaves 2. Each pass removes at most one deletable result, so if nothing can be
            // deleted the count stays above the maximum.
            for (int i = count - maxCount; i >= 0; i--) {
                removeFirstAnalysisResult();
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // Discovery of analysis item descriptors and AnalysisItemSet instances.
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Read the extension registry to figure out what third-party plugins contribute AnalysisItem
     * instances to this plugin. By overriding <code>getAnalysisItemContributorExtensionPointName()</code>
     * and <code>getAnalysisItemContributorTagName()</code>, other extensions also can be handled by
     * this method.
     */
    protected AnalysisContributor[] discoverAnalysisContributors()
    {
        // Check each available plugin descriptor for contributions to this plugin. This will catch
        // both static and dynamic plugin contributions because the extension registry will be
        // notified of all plugin activations/deactivations.
        ArrayList contributorList = new ArrayList();
        String extensionPointName = getAnalysisItemContributorExtensionPointName();
        String tagName = getAnalysisItemContributorTagName();
        // If the extension point is missing, no contributors are found and an empty array is
        // returned.
        IExtensionPoint extensionPoint = CodeProAnalysisPlugin.getExtensionPoint(extensionPointName);
        if (extensionPoint != null)
        {
            IExtension[] extensions = extensionPoint.getExtensions();
            for (int i = 0; i < extensions.length; i++)
            {
                IConfigurationElement[] configurationElements = extensions[i].getConfigurationElements();
                for (int j = 0; j < configurationElements.length; j++)
                {
                    IConfigurationElement element = configurationElements[j];
                    if (element.getName().equals(tagName))
                    {
                        AnalysisContributor contributor = createAnalysisItemContributor(element);
                        // A contributor that could not be created is skipped, so the others still
                        // load.
                        if (contributor != null)
                        {
                            contributorList.add(contributor);
                        }
                    }
                }
            }
        }
        return (AnalysisContributor[]) contributorList.toArray(new AnalysisContributor[contributorList.size()]);
    }

	/**
	 * Return an array of the analysis item groups that are supported by this
	 * plugin.
	 */
	protected AnalysisItemGroupDescriptor[] discoverAnalysisItemGroupDescriptors() {
		// Check each available plugin descriptor for contributions to this
		// plugin. This will catch both static and dynamic plugin contributions
		// because the extension registry will be notified of all plugin
		// activations/deactivations.
		ArrayList descriptorList = new ArrayList();
		String extensionPointName = getAnalysisItemGroupExtensionName();
		String tagName = getAnalysisItemGroupTagName();
		IExtensionPoint extensionPoint = CodeProAnalysisPlugin.getExtensionPoint(extensionPointName);
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] configurationElements = extensions[i]
						.getConfigurationElements();
				for (int j = 0; j < configurationElements.length; j++) {
					IConfigurationElement element = configurationElements[j];
					if (element.getName().equals(tagName)) {
						AnalysisItemGroupDescriptor descriptor = createAnalysisItemGroupDescriptor(element);
						descriptorList.add(descriptor);
					}
				}
			}
		}
		return (AnalysisItemGroupDescriptor[]) descriptorList.toArray(new AnalysisItemGroupDescriptor[descriptorList.size()]);
	}

	/**
	 * Return an array of the analysis item groups that are supported by third
	 * party plugins for this plugin.
	 */
	protected AnalysisItemGroupDescriptor[] discoverContributedAnalysisItemGroupDescriptors() {
		ArrayList descriptorList = new ArrayList();
		AnalysisContributor[] contributors = getAnalysisContributors();
		for (int i = 0; i < contributors.length; i++) {
			AnalysisItemGroupDescriptor[] contributedDescriptors = contributors[i]
					.getContributedAnalysisItemGroupDescriptors();
			for (int j = 0; j < contributedDescriptors.length; j++) {
				descriptorList.add(contributedDescriptors[j]);
			}
		}
		return (AnalysisItemGroupDescriptor[]) descriptorList.toArray(new AnalysisItemGroupDescriptor[descriptorList.size()]);
	}

    /**
     * Create and return a new AnalysisItemGroupDescriptor instance using the attributes of the
     * specified configuration element.
     */
    protected AnalysisItemGroupDescriptor createAnalysisItemGroupDescriptor(IConfigurationElement element)
    {
        // Get the attributes of the analysis item group.
        String identifier = element.getAttribute("id");
        String name = element.getAttribute("name");
        String description = element.getAttribute("description");
        String parentId = element.getAttribute("parent");
        if (description != null) {
            description = StringUtilities.decodeEscapes(description);
        }
        return new AnalysisItemGroupDescriptor(
                identifier,
                name,
                description,
                parentId);
    }

    /**
     * Return an array of the analysis item descriptors that are supported by this plugin.
     */
    protected AnalysisItemDescriptor[] discoverAnalysisItemDescriptors()
    {
        // Check each available plugin descriptor for contributions to this plugin. This will catch
        // both static and dynamic plugin contributions because the extension registry will be
        // notified of all plugin activations/deactivations.
        ArrayList descriptorList = new ArrayList();
        String extensionPointName = getAnalysisItemDescriptorExtensionPointName();
        String tagName = getAnalysisItemDescriptorTagName();
        IExtensionPoint extensionPoint = CodeProAnalysisPlugin.getExtensionPoint(extensionPointName);
        if (extensionPoint != null)
        {
            IExtension[] extensions = extensionPoint.getExtensions();
            for (int i = 0; i < extensions.length; i++)
            {
                IConfigurationElement[] configurationElements = extensions[i].getConfigurationElements();
                for (int j = 0; j < configurationElements.length; j++)
                {
                    IConfigurationElement element = configurationElements[j];
                    if (element.getName().equals(tagName))
                    {
                        AnalysisItemDescriptor descriptor = createAnalysisItemDescriptor(element);
                        if (descriptor != null)
                        {
                            descriptorList.add(descriptor);
                        }
                    }
                }
            }
        }
        return (AnalysisItemDescriptor[]) descriptorList.toArray(new AnalysisItemDescriptor[descriptorList.size()]);
    }

	/**
	 * Return an array of the analysis item descriptors that are contributed by
	 * third party plugins for this plugin.
	 */
	protected AnalysisItemDescriptor[] discoverContributedAnalysisItemDescriptors() {
		ArrayList descriptorList = new ArrayList();
		AnalysisContributor[] contributors = getAnalysisContributors();
		for (int i = 0; i < contributors.length; i++) {
			AnalysisItemDescriptor[] contributedDescriptors = contributors[i]
					.getContributedAnalysisItemDescriptors();
			for (int j = 0; j < contributedDescriptors.length; j++) {
				descriptorList.add(contributedDescriptors[j]);
			}
		}
		return (AnalysisItemDescriptor[]) descriptorList
				.toArray(new AnalysisItemDescriptor[descriptorList.size()]);
	}

    /**
     * Create and return a new AnalysisItemDescriptor instance using the attributes and parameter
     * children of the specified configuration element.
     */
    protected AnalysisItemDescriptor createAnalysisItemDescriptor(IConfigurationElement element)
    {
        // Get the attributes of the analysis item.
        String identifier = element.getAttribute("id");
        // A missing or invalid index becomes 0.
        int index = parseInteger(element.getAttribute("index"));
        String shortName = element.getAttribute("name");
        String longName = element.getAttribute("longName");
        String description = element.getAttribute("description");
        String groupIds = element.getAttribute("group");
        String visibility = element.getAttribute("visibility");
        // A missing or malformed modificationDate gives 0, and "0.0.0" gives the current time.
        long modificationDate = parseDate(element.getAttribute("modificationDate"));
        String itemClassName = element.getAttribute("class");
        String editorClassName = element.getAttribute("editor");
        IConfigurationElement[] parameters = element.getChildren("parameter");

        if (description != null)
        {
            // Escapes are decoded only in the description. Other attributes are used as written.
            description = StringUtilities.decodeEscapes(description);
        }
        String[] groupIdentifiers;
        if (groupIds == null)
        {
            groupIdentifiers = null;
        }
        else
        {
            // Group ids are comma-separated. A missing attribute leaves the identifiers null
            // rather than an empty array.
            groupIdentifiers = StringUtilities.splitString(groupIds, ",", true, false);
        }
        // Create an AnalysisItemDescriptor with the specified attributes.
        AnalysisItemDescriptor descriptor = createAnalysisItemDescriptor();
        descriptor.setConfigurationElement(element);
        descriptor.setPreferenceIdentifier(identifier);
        descriptor.setIndex(index);
        descriptor.setShortName(shortName);
        descriptor.setLongName(longName);
        descriptor.setDescription(description);
        descriptor.setGroupIdentifiers(groupIdentifiers);
        descriptor.setVisibility(visibility);
        descriptor.setModificationDate(modificationDate);
        descriptor.setItemClassName(itemClassName);
        descriptor.setEditorClassName(editorClassName);
        ArrayList configurationParameters = new ArrayList();
        for (int i = 0; i < parameters.length; i++)
        {
            String parameterId = parameters[i].getAttribute("id");
            // A parameter without an id uses the older name/value form and is stored directly on
            // the descriptor.
            if (parameterId == null)
            {
                // Old format - just used value attribute.
                String parameterName = parameters[i].getAttribute("name");
                String parameterValue = parameters[i].getAttribute("value");
                descriptor.setParameter(parameterName, parameterValue);
            }
            else
            {
                parseConfigurationParameter(descriptor, parameters[i], parameterId, configurationParameters);
            }
        }
        descriptor.setConfigurationParameters((ConfigurationParameter[])
                configurationParameters.toArray(new ConfigurationParameter[configurationParameters.size()]));
        return descriptor;
    }

    private void parseConfigurationParameter(AnalysisItemDescriptor descriptor,
                                             IConfigurationElement element,
                                             String parameterId,
                                             ArrayList configurationParameters)
    {
        // The merge strategy is recorded before the type is checked, so parameters without a type
        // still get one. An unknown or malformed strategy is logged and left unset.
        String mergeStrategy = element.getAttribute("mergeStrategy");
        if (mergeStrategy != null)
        {
            MergeStrategy strategy = parseMergeStrategy(mergeStrategy.trim());
            if (strategy != null)
            {
                descriptor.setMergeStrategyFor(parameterId, strategy);
            }
        }
        // Without a type no ConfigurationParameter is created. Types other than boolean and string
        // are ignored without a log entry.
        String parameterType = element.getAttribute("type");
        if (parameterType == null)
        {
            // Old-style preference. Ignore type.
            return;
        }
        if (parameterType.equals("boolean"))
        {
            String name = element.getAttribute("label");
            String description = element.getAttribute("description");
            String defaultValue = element.getAttribute("default");
            IConfigurationElement[] dependentParameters = element.getChildren("parameter");
            if (dependentParameters.length != 0)
            {
                ArrayList parameterList = new ArrayList();
                for (int i = 0; i < dependentParameters.length; i++)
                {
                    // Dependent parameters are parsed with the parent's parameterId; their own id
                    // attribute is not read here. They go into a separate list that becomes the
                    // children of this boolean parameter, and any merge strategy they declare is
                    // registered under the parent's id.
                    parseConfigurationParameter(descriptor, dependentParameters[i], parameterId, parameterList);
                }
                // Only the exact text "true" gives a true default. A missing attribute or "TRUE"
                // gives false.
                configurationParameters.add(new BooleanConfigurationParameter(
                        parameterId, name, description, "true".equals(defaultValue),
                        (ConfigurationParameter[]) parameterList.toArray(new ConfigurationParameter[parameterList.size()])));
            }
            else
            {
                configurationParameters.add(new BooleanConfigurationParameter(
                        parameterId, name, description, "true".equals(defaultValue)));
            }
        }
        else if (parameterType.equals("string"))
        {
            String name = element.getAttribute("label");
            String description = element.getAttribute("description");
            String defaultValue = element.getAttribute("default");
            configurationParameters.add(new StringConfigurationParameter(
                    parameterId, name, description, defaultValue));
        }
    }

    private MergeStrategy parseMergeStrategy(String mergeStrategy)
    {
        int length = mergeStrategy.length();
        int index = mergeStrategy.indexOf('(');
        String strategyName;
        ArrayList parameters;
        // A name followed by a parenthesised argument list, such as stringListUnion(','), splits
        // into the name and the quoted arguments. index > 0 requires a name before '(', and the
        // last character must be ')'. Otherwise the whole text is taken as the name.
        if (index > 0 && mergeStrategy.charAt(length - 1) == ')')
        {
            strategyName = mergeStrategy.substring(0, index).trim();
            parameters = parseParameters(mergeStrategy, index + 1, length - 1);
        }
        else
        {
            strategyName = mergeStrategy;
            parameters = null;
        }
        if (strategyName.equals("booleanAnd"))
        {
            return BooleanAndMergeStrategy.getInstance();
        }
        if (strategyName.equals("booleanOr"))
        {
            return BooleanOrMergeStrategy.getInstance();
        }
        if (strategyName.equals("integerMax"))
        {
            return MaximumIntegerMergeStrategy.getInstance();
        }
        if (strategyName.equals("integerMin"))
        {
            return MinimumIntegerMergeStrategy.getInstance();
        }
        if (strategyName.equals("stringListUnion"))
        {
            // stringListUnion needs exactly one quoted separator. Zero or several are logged, and
            // no strategy is set.
            if (parameters != null && parameters.size() == 1)
            {
                return new StringListUnionMergeStrategy((String) parameters.get(0));
            }
            Logger.log("Failed to import merge strategy - list requires one separator: " + mergeStrategy);
            return null;
        }
        if (strategyName.equals("namingConvention"))
        {
            return NamingConventionMergeStrategy.getInstance();
        }
        // Names are matched exactly and are case-sensitive. An unknown name is logged and returns
        // null, which the caller skips.
        Logger.log("Failed to import merge strategy - unknown strategy name: " + mergeStrategy);
        return null;
    }

    /**
     * Return the single-quoted values found between the specified indexes; a backslash escapes the
     * following character.
     */
    private ArrayList parseParameters(String string, int first, int last)
    {
        ArrayList parameters = new ArrayList();
        boolean isEscaped = false;
        boolean inParameter = false;
        StringBuffer parameterValue = new StringBuffer();
        // Only text inside single quotes is collected; commas and spaces between values are
        // ignored. For example 'a', 'b\'c' yields "a" and "b'c". A value whose closing quote is
        // missing is dropped.
        for (int i = first; i < last; i++)
        {
            char currentChar = string.charAt(i);
            // The escape check comes first, so the character after a backslash is kept as is, even
            // a quote. A backslash outside quotes has no effect.
            if (isEscaped)
            {
                isEscaped = false;
                parameterValue.append(currentChar);
            }
            else if (inParameter)
            {
                if (currentChar == '\'')
                {
                    inParameter = false;
                    parameters.add(parameterValue.toString());
                    parameterValue.setLength(0);
                }
                else if (currentChar == '\\')
                {
                    isEscaped = true;
                }
                else
                {
                    parameterValue.append(currentChar);
                }
            }
            else
            {
                if (currentChar == '\'')
                {
                    inParameter = true;
                }
            }
        }
        return parameters;
    }

    /**
     * Subclasses override this to supply their own descriptor subclass; every descriptor read from
     * the registry is created through it.
     */
    protected AnalysisItemDescriptor createAnalysisItemDescriptor()
    {
        return new AnalysisItemDescriptor();
    }

    /**
     * Return the specified analysis item contributor, or <code>null</code> if it cannot be created
     * or does not implement <code>AnalysisContributor</code>.
     */
    private AnalysisContributor createAnalysisItemContributor(IConfigurationElement element)
    {
        try
        {
            // The contributor class comes from the element's "class" attribute. Any failure, or an
            // object that does not implement AnalysisContributor, is logged and yields null.
            Object contributor = element.createExecutableExtension("class");
            if (contributor instanceof AnalysisContributor)
            {
                return (AnalysisContributor) contributor;
            }
            Logger.log("Analysis item contributor with id " +
                               element.getAttribute("id") + " does not implement interface");
        }
        catch (Exception ex)
        {
            Logger.log("Could not create analysis item contributor with id " +
                       element.getAttribute("id"), ex);
        }
        return null;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Discovery of analysis target types
    // ////////////////////////////////////////////////////////////////////////

	/**
	 * Read the extension registry to figure out what target types are provided
	 * by third-party plugins.
	 */
	protected AnalysisTargetType[] discoverAnalysisTargetTypes() {
		// Check each available plugin descriptor for contributions to this
		// plugin. This will catch both static and dynamic plugin contributions
		// because the extension registry will be notified of all plugin
		// activations/deactivations.
		ArrayList typeList = new ArrayList();
		IExtensionPoint extensionPoint = CodeProAnalysisPlugin.getExtensionPoint("analysis_target");
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] configurationElements = extensions[i]
						.getConfigurationElements();
				for (int j = 0; j < configurationElements.length; j++) {
					IConfigurationElement element = configurationElements[j];
					if (element.getName().equals("type")) {
						String identifier = element.getAttribute("id");
						String name = element.getAttribute("name");
						try {
							AnalysisTargetType type = (AnalysisTargetType) element
									.createExecutableExtension("class");
							type.setIdentifier(identifier);
							type.setName(name);
							if (type instanceof JDTAnalysisTargetType) {
								// JDT target types are put at the front so that they come before
								// the others. If there are several, each later one is inserted
								// ahead of the earlier ones, which reverses their discovery order.
								typeList.add(0, type);
							} else {
								typeList.add(type);
							}
						} catch (CoreException ex) {
							Logger.log("Failed to instantiate analysis target type: " + identifier, ex);
						}
					}
				}
			}
		}
		return (AnalysisTargetType[]) typeList
				.toArray(new AnalysisTargetType[typeList.size()]);
	}

    /**
     * Add a warning to the log saying that the specified analysis item descriptor has the same id
     * as another analysis item descriptor.
     */
    protected void duplicateId(AnalysisItemDescriptor descriptor)
    {
        // Overriding this changes how dropped duplicates are reported; the descriptor is removed
        // either way.
        Logger.log("Found analysis item with duplicate identifier: " +
                   descriptor.getPreferenceIdentifier());
    }

    // ////////////////////////////////////////////////////////////////////////
    // Loading and saving analysis item sets
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Attempt to load <code>AnalysisItemSet</code> instances for this plugin from the metadata
     * file.
     */
    protected boolean loadAnalysisItemSetsFromMetadata()
    {
        File file = getAnalysisItemSetFile();
        if (file.exists())
        {
            try
            {
                loadAnalysisItemSetsFromFile(file, false);
            }
            catch (Exception ex)
            {
                Logger.log("Failed to load analysis item sets from file \"" + file.getPath() + "\"", ex);
            }
        }
        // Returns true only if at least one set is known. A read failure is logged and counts as
        // not loaded. The field is checked, so sets that were already present also count.
        if (analysisItemSets != null && analysisItemSets.length > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Attempt to load <code>AnalysisItemSet</code> instances for this plugin from the plugin
     * itself. This implementation loads nothing and returns <code>false</code>.
     */
    protected boolean loadAnalysisItemSetsFromPlugin()
    {
        return false;
    }

    /**
     * Attempt to load <code>AnalysisItemSet</code> instances for this plugin from projects in the
     * workspace. This implementation does nothing.
     */
    protected void loadAnalysisItemSetsFromProjects()
    {
    }

    /**
     * Attempt to load <code>AnalysisItemSet</code> instances for this plugin from the
     * directories returned by <code>getAnalysisItemSetDirectories()</code>.
     */
    protected void loadAnalysisItemSetsFromDirectories()
    {
    	AnalysisItemSetList list = new AnalysisItemSetList(this);
        Iterator directories = getAnalysisItemSetDirectories().iterator();
        while (directories.hasNext())
        {
            File directory = (File) directories.next();
            if (directory.exists())
            {
            	addAnalysisItemSetsFromDirectory(directory, list);
            }
        }
        // Sets from all directories are collected into one list and handed over in a single call.
        list.saveToAnalysisManager(this);
    }

    /**
     * Attempt to load <code>AnalysisItemSet</code> instances into this plugin from the storage
     * locations that are managed by the plugin's storage manager.
     */
    protected void loadAnalysisItemSetsFromStorageLocations()
    {
    	AnalysisItemSetList list = new AnalysisItemSetList(this);
        StorageLocation[] locations = getStorageManager().getStorageLocations();
        Class c;
        for (int i = 0; i < locations.length; i++)
        {
            // Each storage location is locked while its items are iterated. The same location
            // object is what removeFirstAnalysisResult and removeAllAnalysisResults lock.
            synchronized (locations[i])
            {
                StorageLocation location = locations[i];
                // The set class is looked up by name once and cached in a static field. The stored
                // data is then cast to AnalysisItemSet.
                c = AnalysisManager.auditRuleSetClass;
                if (c == null)
                {
                    try
                    {
                        c = Class.forName("com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet");
                    }
                    catch (ClassNotFoundException ex)
                    {
                        throw new NoClassDefFoundError(ex.getMessage()); 
                    }
                    AnalysisManager.auditRuleSetClass = c;
                }
                Iterator ruleSetItems = location.itemsOfType(c);
                while (ruleSetItems.hasNext())
                {
                    StoredItem ruleSetItem = (StoredItem) ruleSetItems.next();
                    AnalysisItemSet set = (AnalysisItemSet) ruleSetItem.getData();
                    list.addAnalysisItemSet(set);
                }
            }
        }
        list.saveToAnalysisManager(this);
    }

    /**
     * Add the <code>AnalysisItemSet</code> instances in the specified directory to the specified
     * list.
     */
    protected void addAnalysisItemSetsFromDirectory(File directory, AnalysisItemSetList list)
    {
        String[] fileNames = listAnalysisFilesInDirectory(directory);
        for (int i = 0; i < fileNames.length; i++)
        {
        	File file = new File(directory, fileNames[i]);
            try
            {
                // A file that fails to load is logged, and the remaining files are still read.
                loadAnalysisItemSetsFromFile(file, list, true);
            }
            catch (Exception ex)
            {
                Logger.log("Failed to load analysis item set: " + file.getPath(), ex);
            }
        }
    }

    /**
     * Load the <code>AnalysisItemSet</code> instances from the specified file and use them as this
     * plugin's <code>AnalysisItemSet</code> instances.
     *
     * @param file The file containing the analysis item sets to load.
     * @param locked Whether the file is locked; not used by this implementation.
     */
    protected void loadAnalysisItemSetsFromFile(File file, boolean locked) throws Exception
    {
    	AnalysisItemSetList setsInFile = new AnalysisItemSetList(file,
    			getAnalysisItemSetImporter());
        setsInFile.saveToAnalysisManager(this);
    }

    /**
     * Load the <code>AnalysisItemSet</code> instances from the specified URL and use them as this
     * plugin's <code>AnalysisItemSet</code> instances.
     *
     * @param url The URL of the analysis item sets to load.
     * @param locked Whether the file is locked; not used by this implementation.
     */
    protected void loadAnalysisItemSetsFromFile(URL url, boolean locked) throws Exception
    {
    	AnalysisItemSetList set = new AnalysisItemSetList(url, getAnalysisItemSetImporter());
        set.saveToAnalysisManager(this);
    }

    /**
     * Load the rule sets from the specified file and add them to the specified list, also passing
     * on the default set tagged in the file.
     *
     * @param file The file containing the rule sets to load.
     * @param list The list of rule sets where the analysis item sets should be added.
     * @param locked Whether the file is locked; not used by this implementation.
     */
    protected void loadAnalysisItemSetsFromFile(File file,
                                                        AnalysisItemSetList list,
                                                        boolean locked) throws Exception
    {
    	AnalysisItemSetList setsInFile = new AnalysisItemSetList(file,
    			getAnalysisItemSetImporter());
        list.addAnalysisItemSets(setsInFile.getAllAnalysisItemSets());
        // This is called once per file with that file's tagged default.
        list.setDefaultAnalysisItemSet(setsInFile.getTaggedDefaultAnalysisItemSet());
    }

    /**
     * Save the <code>AnalysisItemSet</code> instances to the specified file.
     */
    protected void saveAnalysisItemSetsToFile(File file) throws Exception
    {
    	(new AnalysisItemSetList(this)).saveToSimpleFile(file,
    			getAnalysisItemSetImporter(), false);
    }

    /**
     * Return the name of the metadata file that this plugin uses for storing analysis item sets.
     */
    protected abstract String getAnalysisItemSetFileName();

    /**
     * Return the full id of the extension point for loading analysis item set metadata
     * files.
     */
    protected abstract String getAnalysisItemSetDirectoriesExtensionPointName();

    /**
     * Return the tag name for the extension point for loading analysis item set metadata
     * files.
     */
    protected abstract String getAnalysisItemSetDirectoriesTagName();

    /**
     * Return the file from which this plugin loads <code>AnalysisItemSet</code> instances, located
     * in the plugin's state directory.
     */
    protected File getAnalysisItemSetFile()
    {
        return new File(CodeProAnalysisPlugin.getStateDirPath(), getAnalysisItemSetFileName());
    }

    /**
     * Return the list of directories for holding analysis item set files. These are the existing
     * directories named by the <code>directory</code> attribute of the elements with tag
     * <code>getAnalysisItemSetDirectoriesTagName()</code> in extensions of
     * <code>getAnalysisItemSetDirectoriesExtensionPointName()</code>.
     */
    protected List getAnalysisItemSetDirectories()
    {
        String extensionPointName = getAnalysisItemSetDirectoriesExtensionPointName();
        String tagName = getAnalysisItemSetDirectoriesTagName();
        List directories = new ArrayList();
        IExtensionPoint extensionPoint = CodeProAnalysisPlugin.getExtensionPoint(extensionPointName);
        if (extensionPoint != null)
        {
            IExtension[] extensions = extensionPoint.getExtensions();
            for (int i = 0; i < extensions.length; i++)
            {
                IConfigurationElement[] elements = extensions[i].getConfigurationElements();
                for (int j = 0; j < elements.length; j++)
                {
	                IConfigurationElement element = elements[j];
	                if (tagName.equals(element.getName()))
	                {
	                	File directory = ExtensionPointUtilities.getFile(element, "directory");
	                	// Only entries naming an existing directory are kept.
	                	if (directory != null && directory.isDirectory())
	                	{
	                		directories.add(directory);
	                	}
	                }
                }
            }
        }
        return directories;
    }

    /**
     * Return a list of metadata files that are contained in the specified directory. Only file
     * names that end in <code>.xml</code> are included; however, they are not checked to see if
     * they are readable or if they contain the correct information.
     */
    protected String[] listAnalysisFilesInDirectory(File dir)
    {
        return dir.list(new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        // The suffix test is case-sensitive, so "a.XML" is skipped. Readability
                        // and content are not checked.
                        return name.endsWith(".xml");
                    }
                });
    }

    // ////////////////////////////////////////////////////////////////////////
    // Miscellanous helpful methods
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Convert the specified string into an <code>int</code>. If the string cannot be converted into
     * an <code>int</code> (for example, if <code>integer</code> is <code>null</code> or an invalid
     * number), the returned value is 0.
     */
    private int parseInteger(String integer)
    {
        // A missing attribute and a non-numeric value both give 0, so an absent index is the same
        // as index 0.
        if (integer == null)
        {
            return 0;
        }
        try
        {
            return Integer.parseInt(integer);
        }
        catch (NumberFormatException ex)
        {
            return 0;
        }
    }

    /**
     * Return the <code>long</code> value corresponding to the specified date. The specified string
     * is expected to be of the form <code><i>year</i>.<i>month</i>.<i>day</i></code>, as would be
     * generated by the expression
     * <code>(date.getYear() + 1900) + "." + (date.getMonth() + 1) + "." + date.getDate()</code>.
     * If it is <code>null</code> or not in this format, 0 is returned. The value
     * <code>0.0.0</code> yields the current time.
     */
    private long parseDate(String formattedDate)
    {
        if (formattedDate == null)
        {
            return 0L;
        }
        try
        {
            String[] dateComponents = StringUtilities.splitString(formattedDate, ".", false);
            // Only exactly three '.'-separated parts are accepted. For example "2.3" is logged and
            // gives 0, while a non-numeric part is caught below and gives 0 without a log entry.
            if (dateComponents.length != 3)
            {
                Logger.log("Invalid date format: " + formattedDate);
                return 0L;
            }
            int year = Integer.parseInt(dateComponents[0]);
            int month = Integer.parseInt(dateComponents[1]);
            int day = Integer.parseInt(dateComponents[2]);
            // The special value "0.0.0" yields the current time instead of a date.
            if (year == 0 && month == 0 && day == 0)
            {
                return System.currentTimeMillis();
            }
            // The deprecated constructor takes year - 1900 and a zero-based month, which undoes
            // the encoding. The result is local midnight; an out-of-range month or day rolls over,
            // because Date is lenient.
            return new Date(year - 1900, month - 1, day).getTime();
        }
        catch (Exception ex)
        {
            return 0L;
        }
    }

	private static Class analysisResultSetClass = null;
	private static Class iResourceClass = null;
	private static Class auditRuleSetClass = null;
}

package com.lanrivia.assist.eclipse.analysis.engine.core;

import com.lanrivia.assist.eclipse.analysis.engine.merge.MergeStrategy;
import com.lanrivia.assist.eclipse.analysis.engine.parameter.ConfigurationParameter;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.debug.Logger;

import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An object that holds the content of an analysis item declaration.
 * <p>
 * Clients are not expected to instantiate this class.
 */
public class AnalysisItemDescriptor {

	/**
	 * The configuration element used to create the analysis item.
	 */
	private IConfigurationElement configurationElement;

	/**
	 * The index that uniquely identifies this analysis item within an analysis item set.
	 */
	private int index = 0;

	/**
	 * The short name of the analysis item. Clients access this via an appropriate accessor method.
	 */
	private String shortName;

	/**
	 * The long name of the analysis item. Clients access this via an appropriate accessor method.
	 */
	private String longName;

	/**
	 * The description of the analysis item. Clients access this via an appropriate accessor method.
	 */
	private String description;

	/**
	 * The id used to refer to the preferences for this item. Clients access this via an appropriate accessor method.
	 */
	private String preferenceIdentifier;

	/**
	 * The identifiers for the groups in which the analysis item is nested. Clients access this via an appropriate
	 * accessor method.
	 */
	private String[] groupIdentifiers;

	/**
	 * The name of the class that implements the analysis item. Clients access this via an appropriate accessor method.
	 */
	private String itemClassName;

	/**
	 * The configuration parameters associated with this analysis item.
	 */
	private ConfigurationParameter[] configurationParameters;

	/**
	 * A mapping from configuration parameter identifiers (preference suffixes) to merge strategies used for managing
	 * the analysis underlying a context.
	 */
	private HashMap mergeStrategies;

	/**
	 * A map from parameter names to the value of the parameters. Clients access this via an appropriate accessor
	 * method.
	 */
	private HashMap parameters;

	/**
	 * The name of the class that implements the editor associated with the analysis item. Clients access this via an
	 * appropriate accessor method.
	 */
	private String editorClassName;

	/**
	 * The visibility of the analysis item.
	 */
	private String visibility;

	// Start code related to state information
	private long modificationDate = 0L;
	// End code related to state information

	/**
	 * A visibility specifier indicating that the analysis item is visible only within Eclipse.
	 */
	public static final String ECLIPSE_VISIBILITY = "Eclipse";

	/**
	 * A visibility specifier indicating that the analysis item is visible only within WebSphere.
	 */
	public static final String WEBSPHERE_VISIBILITY = "WebSphere";

	/**
	 * A visibility specifier indicating that the analysis item is visible only within WebSphere Express.
	 */
	public static final String EXPRESS_VISIBILITY = "Express";

	/**
	 * The name of the attribute containing the name of the class that implements the analysis item.
	 */
	public static final String CLASS_ATTRIBUTE_TAG = "class";

	/**
	 * The name of the attribute containing the name of the class that implements the editor associated with the
	 * analysis item.
	 */
	public static final String EDITOR_CLASS_ATTRIBUTE_TAG = "editor";

	/**
	 * A set of analysis items whose creation has failed.
	 */
	private static final HashSet FailedSet = new HashSet();

	/**
	 * Return the index that uniquely identifies this analysis item within an analysis item set.
	 * @return the index that uniquely identifies this analysis item
	 */
	public int getIndex() {
		// Defaults to 0 until setIndex is called, so descriptors that were never indexed share
		// that value.
		return index;
	}

	/**
	 * Set the index that uniquely identifies this analysis item within an analysis item set.
	 * @param newIndex the index that uniquely identifies this analysis item
	 */
	public void setIndex(int newIndex) {
		index = newIndex;
	}

	/**
	 * Return the short name of the analysis item.
	 * @return the short name of the analysis item
	 */
	public String getShortName() {
		// Start of a fallback chain: description falls back to long name, long name to short name,
		// and short name to "<unknown>", so these getters never return null.
		if(shortName == null) {
			return "<unknown>";
		}
		return shortName;
	}

	/**
	 * Set the short name of the analysis item.
	 * @param newName the short name of the analysis item
	 */
	public void setShortName(String newName) {
		shortName = newName;
	}

	/**
	 * Return the long name of the analysis item.
	 * @return the long name of the analysis item
	 */
	public String getLongName() {
		// Reads through getShortName, so a missing long name still yields "<unknown>" rather than
		// null.
		if(longName == null) {
			return getShortName();
		}
		return longName;
	}

	/**
	 * Set the long name of the analysis item.
	 * @param newName the long name of the analysis item
	 */
	public void setLongName(String newName) {
		longName = newName;
	}

	/**
	 * Return the description of the analysis item.
	 * @return the description of the analysis item
	 */
	public String getDescription() {
		// Reads through getLongName, so the whole chain applies when no description was set.
		if(description == null) {
			return getLongName();
		}
		return description;
	}

	/**
	 * Set the description of the analysis item.
	 * @param newDescription the description of the analysis item
	 */
	public void setDescription(String newDescription) {
		description = newDescription;
	}

	/**
	 * Return the name of the preference identifier associated with the analysis item.
	 * @return the name of the preference identifier associated with the analysis item
	 */
	public String getPreferenceIdentifier() {
		return preferenceIdentifier;
	}

	/**
	 * Set the name of the preference identifier associated with the analysis item.
	 * @param identifier the name of the preference identifier associated with the analysis item
	 */
	public void setPreferenceIdentifier(String identifier) {
		preferenceIdentifier = identifier;
	}

	/**
	 * Return the unique identifier of the group that contains the analysis item, or <code>null</code> if the analysis
	 * item is not nested in a group.
	 *
	 * @return the unique identifier of the group that contains the analysis item
	 */
	public String getGroupIdentifier() {
		// The first identifier is treated as the primary group; an empty array is reported the
		// same as no groups.
		if(groupIdentifiers == null || groupIdentifiers.length == 0)
			return null;
		else
			return groupIdentifiers[0];
	}

	/**
	 * Set the unique identifier of the group that contains the analysis item.
	 *
	 * @param identifier the unique identifier of the group that contains the analysis item
	 */
	public void setGroupIdentifier(String identifier) {
		// Replaces every group; a null identifier clears them all rather than removing one.
		if(identifier == null) {
			groupIdentifiers = null;
		}
		else {
			groupIdentifiers = new String[] {identifier};
		}
	}

	/**
	 * Return the unique identifiers of the groups that contain the analysis item.
	 *
	 * @return the unique identifiers of the groups that contain the analysis item.
	 */
	public String[] getGroupIdentifiers() {
		// Returns the stored array itself, which is null after setGroupIdentifier(null) or before
		// any group is set.
		return groupIdentifiers;
	}

	/**
	 * Set the unique identifiers of the groups that contain the analysis item.
	 *
	 * @param identifiers the unique identifiers of the groups that contain the analysis item.
	 */
	public void setGroupIdentifiers(String[] identifiers) {
		// The caller's array is kept by reference, so later changes to it change the groups.
		groupIdentifiers = identifiers;
	}

	/**
	 * Return the name of the class that implements the analysis item.
	 * @return the name of the class that implements the analysis item
	 */
	public String getItemClassName() {
		return itemClassName;
	}

	/**
	 * Set the name of the class that implements the analysis item.
	 * @param className the name of the class that implements the analysis item
	 */
	public void setItemClassName(String className) {
		itemClassName = className;
	}

	/**
	 * Return the value associated with the parameter id, or <code>null</code> if there is no such parameter.
	 * @param parameterName the name of the parameter whose value is to be returned
	 * @return the value associated with the parameter id
	 */
	public String getParameter(String parameterName) {
		// The map is created only when a value is first set and dropped again when it empties.
		if(parameters == null) {
			return null;
		}
		return (String) parameters.get(parameterName);
	}

	/**
	 * Associated the given value with the parameter id. If the value is <code>null</code>, then any value associated
	 * with the id will be removed from the map.
	 * @param parameterName the name of the parameter whose value is to be set
	 * @param parameterValue the value to be associated with the id
	 */
	public void setParameter(String parameterName, String parameterValue) {
		// A null value acts as removal, so null can never be stored as a parameter value.
		if(parameterValue == null) {
			if(parameters != null) {
				parameters.remove(parameterName);
				// Dropping the empty map keeps getParameter on its null-map path.
				if(parameters.isEmpty()) {
					parameters = null;
				}
			}
		}
		else {
			if(parameters == null) {
				parameters = new HashMap();
			}
			parameters.put(parameterName, parameterValue);
		}
	}

	/**
	 * Return the configuration parameters associated with this analysis item.
	 * @return the configuration parameters associated with this analysis item
	 */
	public ConfigurationParameter[] getConfigurationParameters() {
		return configurationParameters;
	}

	/**
	 * Return the configuration parameter meta data with the given configuration parameter id/suffix
	 * @param parameterName the parameter id/suffix
	 * @return the configuration parameter
	 */
	public ConfigurationParameter getConfigurationParameter(String parameterName) {
		// Linear search by preference suffix; the first match wins, and setConfigurationParameters
		// must already have supplied a non-null array.
		for (int i = 0; i < configurationParameters.length; i++) {
			if (configurationParameters[i].getPreferenceSuffix().equals(parameterName))
				return configurationParameters[i];
		}
		return null;
	}

	/**
	 * Set the configuration parameter associated with this analysis item
	 * @param parameters the configuration parameters associated with this analysis item
	 */
	public void setConfigurationParameters(ConfigurationParameter[] parameters) {
		configurationParameters = parameters;
	}

	/**
	 * Return the merge strategy in effect for the given preference suffix.
	 *
	 * This is used to determine whether and how to omit events during context updates.
	 *
	 * @param configurationParameterId configuration parameter id to find the critera for
	 * @return the critera to apply for the given preference suffix
	 */
	public MergeStrategy getMergeStrategyFor(String configurationParameterId) {
		// Unknown identifiers, a missing map and an explicitly stored null all fall back to
		// NO_STRATEGY, so callers never receive null.
		if(mergeStrategies != null) {
			MergeStrategy strategy = (MergeStrategy) mergeStrategies.get(configurationParameterId);
			if(strategy != null){
				return strategy;
			}
		}
		return MergeStrategy.NO_STRATEGY;
	}

	/**
	 * Set the strategy for the given preference suffix.
	 *
	 * This is used to determine whether and how to omit events during context updates.
	 *
	 * @param configurationParameterId preference id to set the critera for
	 * @param strategy the strategy to set for the given preference suffix
	 */
	public void setMergeStrategyFor(String configurationParameterId, MergeStrategy strategy) {
		// Created lazily, so descriptors without strategies carry no map.
		if(mergeStrategies == null) {
			mergeStrategies = new HashMap();
		}
		mergeStrategies.put(configurationParameterId, strategy);
	}

	/**
	 * Return the name of the class that implements the editor associated with the analysis item
	 * @return the name of the class that implements the editor associated with the analysis item
	 */
	public String getEditorClassName() {
		return editorClassName;
	}

	/**
	 * Set the name of the class that implements the editor associated with the analysis item
	 * @param className the name of the class that implements the editor associated with the analysis item
	 */
	public void setEditorClassName(String className) {
		editorClassName = className;
	}

	/**
	 * Return the configuration element that is used to create the analysis item.
	 * @return the configuration element used to create the analysis item.
	 */
	public IConfigurationElement getConfigurationElement() {
		return configurationElement;
	}

	/**
	 * Store the configuration element that is used to create the analysis item.
	 * @param element the configuration element used to create the analysis item.
	 */
	public void setConfigurationElement(IConfigurationElement element) {
		configurationElement = element;
	}

	/**
	 * Return the visibility of the analysis item.
	 * @return the visibility of the analysis item
	 */
	public String getVisibility() {
		return visibility;
	}

	/**
	 * Set the visibility of the analysis item to be the given value.
	 * @param newVisibility the visibility of the analysis item
	 */
	public void setVisibility(String newVisibility) {
		visibility = newVisibility;
	}

	/**
	 * Return an indication of whether this analysis item should be visible in the current context.
	 * @return <code>true</code> always
	 */
	public boolean shouldBeVisible() {
		// Ignores the visibility field and always answers true.
		return true;
	}

	/**
	 * Return the modification date associated with this item.
	 * @return the modification date associated with this item
	 */
	public long getModificationDate() {
		return modificationDate;
	}

	/**
	 * Set the modification date for the receiver.
	 * @param date the modification date for the receiver
	 */
	public void setModificationDate(long date) {
		modificationDate = date;
	}

	/**
	 * Return <code>true</code> if the item was modified after the given date.
	 * @param date the date to be compared against the modification date
	 * @return <code>true</code> if the item was modified after the given date
	 */
	public boolean modifiedAfter(long date) {
		// Strictly later only; equal dates give false, and with the default date of 0 only a
		// negative date counts as modified.
		if(modificationDate > date) {
			return true;
		}
		return false;
	}

	/**
	 * Create an analysis item from the descriptor.
	 * @return the analysis item that was created, or <code>null</code> if the analysis item could not be created
	 */
	public AnalysisItem createAnalysisItem() {
		try {
			// The class named by the "class" attribute is instantiated through the extension
			// registry; a missing or incompatible class lands in the catch below.
			AnalysisItem item = (AnalysisItem) configurationElement.createExecutableExtension(CLASS_ATTRIBUTE_TAG);
			// Links the new item back to this descriptor so it can reach its metadata.
			item.setDescriptor(this);
			return item;
		} catch (Throwable exception) {

			// log an error if we have not already failed to instantiate this item
			if(!FailedSet.contains(this)) {
				FailedSet.add(this);
				PrintStringWriter writer = new PrintStringWriter();
				writer.print("Failed to instantiate analysis item: ");
				writer.println(getItemClassName());
				writer.println();
				writer.println("Descriptor contains:");
				writer.print("   name = ");
				// Logs the raw fields rather than the getters, so unset values appear as null
				// instead of their fallbacks.
				writer.println(shortName);
				writer.print("   description = ");
				writer.println(description);
				writer.print("   preferenceIdentifier = ");
				writer.println(preferenceIdentifier);
				writer.print("   groupIdentifiers = ");
				if(groupIdentifiers != null) {
					for(int i = 0; i < groupIdentifiers.length; ++i) {
						if(i > 0) {
							writer.print(',');
						}
						writer.print(groupIdentifiers[i]);
					}
					writer.println();
				}
				else {
					writer.println(" null");
				}
				writer.print("   itemClassName = ");
				writer.println(itemClassName);
				writer.print("   editorClassName = ");
				writer.println(editorClassName);
				writer.print("   visibility = ");
				writer.println(visibility);
				Logger.log(writer.toString(), exception);
			}
			// Every failure, including repeats that are not logged, returns null, so callers must
			// check the result.
			return null;
		}
	}
}

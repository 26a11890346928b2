/*
 * Static helpers that move Eclipse Preferences values to and from "setting" XML elements. Each
 * element carries an "id" and, when the value is not the default, a "value" attribute.
 * equalIdentifiers allows one leading or trailing '*', and loading, copying, resetting and the
 * check for declared keys all share it. Keys that no descriptor in any category claims are
 * exported under a "pref_store" element and read back by loadAllUncategorizedValues. Values pass
 * through FileStorageProvider's encodePath on save and decodePath on load.
 */
package com.lanrivia.assist.eclipse.admin.type;

import com.lanrivia.assist.eclipse.admin.PluginSettings;
import com.lanrivia.assist.eclipse.admin.SettingDescriptor;
import com.lanrivia.assist.eclipse.admin.SettingType;
import com.lanrivia.assist.eclipse.admin.SettingsCategory;
import com.lanrivia.assist.eclipse.admin.SettingsManager;
import com.lanrivia.assist.eclipse.admin.storage.FileStorageProvider;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;

public class PrefStoreSettingType extends SettingType
{
	/**
	 * Loads every element among the nodes whose id matches the pattern. Non-element nodes and
	 * elements without an id are skipped.
	 */
	static IStatus loadValues(XMLNode[] nodes, String settingsIdentifier, Preferences prefs)
	{
		MultiStatus	multiStatus	= null;
		
		for (int i = 0; i < nodes.length; i++)
		{
			if (nodes[i] instanceof XMLElement)
			{
				XMLElement	childElement	= (XMLElement) nodes[i];
				String		id				= childElement.getValue("id");
				
				if (id != null && PrefStoreSettingType.equalIdentifiers(settingsIdentifier, id))
				{
					IStatus	status	= PrefStoreSettingType.loadValue(childElement, prefs);
					if (!status.isOK())
					{
						// The MultiStatus is created on the first failure only, so a run without
						// problems returns STATUS_OK. Loading goes on after a failure, so one bad
						// entry does not stop the rest.
						if (multiStatus == null)
						{
							multiStatus	= new MultiStatus("com.lanrivia.assist.eclipse.admin", 0, "Problems loading settings: " + settingsIdentifier, null);
						}
						multiStatus.merge(status);
					}
				}
			}
		}
		
		return multiStatus != null ? (IStatus) multiStatus : STATUS_OK;
	}
	
	static void copyExistingPrefs(Preferences sourcePrefs, String settingsIdentifier, Preferences destPrefs)
	{
		// Matching keys in destPrefs are reset first, so a key that destPrefs has and sourcePrefs
		// lacks does not keep a stale value.
		PrefStoreSettingType.loadDefaultValues(destPrefs, settingsIdentifier);
		
		String[]	ids		= sourcePrefs.propertyNames();

		for (int i = 0; i < ids.length; i++)
		{
			String	id	= ids[i];
			if (PrefStoreSettingType.equalIdentifiers(settingsIdentifier, id))
			{
				// The value is read and written as a string, whatever type it was stored as.
				String	value	= sourcePrefs.getString(id);
				if (SettingsManager.getDebugImport())
				{
					Logger.log("[pref_store] id=" + id + " copy existing value=\"" + value + "\"");
				}
				destPrefs.setValue(id, value);
			}
		}
	}
	
	/**
	 * Resets each key that propertyNames reports and the pattern matches. Keys it does not report
	 * are left untouched.
	 */
	static void loadDefaultValues(Preferences prefs, String settingIdentifier)
	{
		if (SettingsManager.getDebugImport())
		{
			Logger.log("[pref_store] ids=" + settingIdentifier + " to default");
		}
		
		String[]	allIds	= prefs.propertyNames();
		for (int j = 0; j < allIds.length; j++)
		{
			if (PrefStoreSettingType.equalIdentifiers(settingIdentifier, allIds[j]))
			{
				prefs.setToDefault(allIds[j]);
			}
		}
	}
	
	/**
	 * Treats every child element as a standalone "setting", with no pattern matching. If the pref
	 * store cannot be obtained, the result is a single ERROR status and nothing is loaded.
	 * Otherwise failures from individual entries are merged, and loading continues past them.
	 */
	public static IStatus loadAllUncategorizedValues(XMLElement xmlElement, PluginSettings pluginSettings)
	{
		Preferences	prefs;
		
		try
		{
			prefs	= pluginSettings.getPrefStore();
		}
		catch (CoreException ex)
		{
			return new Status(IStatus.ERROR, "com.lanrivia.assist.eclipse.admin", 0, "Exception loading pref store: " + pluginSettings.getIdentifier(), ex);
		}
		
		XMLNode[]	nodes			= xmlElement.getChildren();
		MultiStatus	multiStatus		= null;
		
		for (int i = 0; i < nodes.length; i++)
		{
			if (nodes[i] instanceof XMLElement)
			{
				XMLElement	uncatElement	= (XMLElement) nodes[i];
				IStatus		status			= PrefStoreSettingType.loadValue(uncatElement, prefs);
				
				if (!status.isOK())
				{
					if (multiStatus == null)
					{
						multiStatus	= new MultiStatus("com.lanrivia.assist.eclipse.admin", 0, "Problems loading settings values", null);
					}
					multiStatus.merge(status);
				}
			}
		}
		
		return multiStatus != null ? (IStatus) multiStatus : STATUS_OK;
	}

	static IStatus loadValue(XMLElement element, Preferences prefs)
	{
		String	tagName	= element.getTagName();
		// A wrong tag returns ERROR and a missing id returns WARNING; in both cases prefs is not
		// touched.
		if (!tagName.equals("setting"))
		{
			return new Status(IStatus.ERROR, "com.lanrivia.assist.eclipse.admin", 0, "Unexpected XML tag\n  expected: setting\n  found:    " + element.getTagName(), null);
		}
	
		String	id	= element.getValue("id");
		if (id == null)
		{
			return new Status(IStatus.WARNING, "com.lanrivia.assist.eclipse.admin", 0, "Missing id attribute for setting", null);
		}
		
		String	value	= element.getValue("value");
		// A present value is stored after decodePath. An absent value resets the key to its
		// default, which pairs with saveValue omitting the value for default keys.
		if (value != null)
		{
			String	originalValue	= value;
		
			value					= FileStorageProvider.decodePath(originalValue);
			
			if (SettingsManager.getDebugImport())
			{
				if (!originalValue.equals(value))
				{
					Logger.log("[pref_store] decoded \"" + originalValue + "\" -> \"" + value + "\"");
				}
				Logger.log("[pref_store] id=" + id + " value=\"" + value + "\"");
			}
			prefs.setValue(id, value);
		}
		else
		{
			if (SettingsManager.getDebugImport())
			{
				Logger.log("[pref_store] id=" + id + " to default (element != null)");
			}
			prefs.setToDefault(id);
		}
		
		return STATUS_OK;
	}
	
	/**
	 * Exports, in sorted key order, each key in the store that no descriptor of any category
	 * claims. justModified is passed as true, so default-valued keys are skipped. The wrapper is
	 * attached only when at least one key was written.
	 */
	public static void saveAllUncategorizedValues(XMLElement parentElement, PluginSettings pluginSettings)
		throws CoreException
	{
		Preferences			prefStore			= pluginSettings.getPrefStore();
		XMLElement			uncategorizedElement	= new XMLElement("pref_store");
		
		Collection			allIdentifiers		= Arrays.asList(pluginSettings.getPrefStore().propertyNames());
		Collection			sortedIdentifiers	= new TreeSet(allIdentifiers);
		Iterator			iter				= sortedIdentifiers.iterator();
		while (iter.hasNext())
		{
			String			currentID	= (String) iter.next();
			if (!PrefStoreSettingType.containsIdentifiers(pluginSettings, currentID))
			{
				PrefStoreSettingType.saveValue(uncategorizedElement, prefStore, currentID, true);
			}
		}
		
		if (uncategorizedElement.getChildren().length > 0)
		{
			parentElement.addChild(uncategorizedElement);
		}	
	}
	
	/**
	 * With justModified false, every key is written, and default keys become id-only elements that
	 * reset the key on load. With justModified true, default keys are skipped. Example: default
	 * 'a' and changed 'b'='x' give <setting id="a"/> and <setting id="b" value="x"/> when false,
	 * and only the second when true.
	 */
	static void saveValue(XMLElement parentElement, Preferences prefs, String id, boolean justModified)
	{
		boolean				isDefault		= prefs.isDefault(id);
		
		if (!justModified || !isDefault)
		{
			XMLElement			element			= new XMLElement("setting");
		
			element.setValue("id", id);
			if (!isDefault)
			{
				element.setValue("value", FileStorageProvider.encodePath(prefs.getString(id)));
			}
			
			parentElement.addChild(element);
		}
	}
	
	/**
	 * True when any descriptor in any category matches id by equalIdentifiers, wildcard
	 * descriptors included.
	 */
	static boolean containsIdentifiers(PluginSettings pluginSettings, String id)
	{
		SettingsCategory[]	categories	= pluginSettings.getCategories();
		
		for (int i = 0; i < categories.length; i++)
		{
			if (PrefStoreSettingType.containsIdentifiers(categories[i], id))
			{
				return true;
			}
		}
		
		return false;
	}
	
	static boolean containsIdentifiers(SettingsCategory settings, String id)
	{
		SettingDescriptor[]	descriptors	= settings.getSettingDescriptors();
		
		for (int i = 0; i < descriptors.length; i++)
		{
			if (PrefStoreSettingType.equalIdentifiers(descriptors[i].getIdentifier(), id))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Example: '*.color' matches 'editor.color', 'editor.*' matches 'editor.font', and anything
	 * else needs exact equality. The leading-'*' rule wins when both ends are '*', so '*x*'
	 * requires the suffix 'x*'. A lone '*' matches every key, because every string ends with "".
	 */
	public static boolean equalIdentifiers(String settingIdentifier, String prefStoreIdentifier)
	{
		if (settingIdentifier.startsWith("*"))
		{
			return prefStoreIdentifier.endsWith(settingIdentifier.substring(1));
		}
		else if (settingIdentifier.endsWith("*"))
		{
			return prefStoreIdentifier.startsWith(settingIdentifier.substring(0, settingIdentifier.length() - 1));
		}
		else
		{
			return settingIdentifier.equals(prefStoreIdentifier);
		}
	}
	
	/**
	 * The key must match settingIdentifier and no exclude pattern. Exclude patterns follow the
	 * same wildcard rules.
	 */
	public static boolean equalButNotExcludedIdentifiers(String settingIdentifier, String[] excludedIdentifiers, String prefStoreIdentifier)
	{
		if (!PrefStoreSettingType.equalIdentifiers(settingIdentifier, prefStoreIdentifier))
		{
			return false;
		}
		
		for (int i = 0; i < excludedIdentifiers.length; i++)
		{
			if (PrefStoreSettingType.equalIdentifiers(excludedIdentifiers[i], prefStoreIdentifier))
			{
				return false;
			}
		}
		
		return true;
	}
	
	public SettingDescriptor newDescriptor(SettingsCategory settings, IConfigurationElement extension)
	{
		return new PrefStoreSettingDescriptor(this, settings, extension);
	}
}

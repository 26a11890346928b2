/*
 * Binds one setting to a preference key, or to a group of keys when its identifier contains '*'.
 * It moves those values between an Eclipse Preferences store and XML. The constructor collects the
 * ids of "exclude" children, and only the wildcard export consults them. The overloads without a
 * Preferences argument use the category's plugin pref store. PrefStoreSettingType does the key
 * matching and reads or writes the single "setting" elements.
 */
package com.lanrivia.assist.eclipse.admin.type;

import com.lanrivia.assist.eclipse.admin.PluginSettings;
import com.lanrivia.assist.eclipse.admin.SettingDescriptor;
import com.lanrivia.assist.eclipse.admin.SettingsCategory;
import com.lanrivia.assist.eclipse.admin.SettingsManager;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;

public class PrefStoreSettingDescriptor extends SettingDescriptor
{
	/**
	 * Shared empty result for descriptors that declare no exclude children.
	 */
	private static final String[]	NO_IDS						= new String[0];
	
	private final String[]			_excludedIdentifiers;
	
	public PrefStoreSettingDescriptor(PrefStoreSettingType type, SettingsCategory category, IConfigurationElement extension)
	{
		super(type.getDescriptor(), category, extension);
	
		IConfigurationElement[]	excludes	= extension.getChildren("exclude");
		if (excludes == null || excludes.length == 0)
		{
			_excludedIdentifiers	= NO_IDS;
		}
		else
		{
			Collection	ids	= new ArrayList();
			
			for (int i = 0; i < excludes.length; i++)
			{
				String	id	= excludes[i].getAttribute("id");
				// Exclude entries with a null or empty id are skipped. An id may itself have a
				// leading or trailing '*', because matching goes through equalIdentifiers.
				if (id != null && id.length() > 0)
				{
					ids.add(id);
				}
			}
			_excludedIdentifiers	= (String[]) ids.toArray(new String[ids.size()]);
		}
	}
	
	public String[] getExcludedIdentifiers()
	{
		return _excludedIdentifiers;
	}
	
	public IStatus loadValue(XMLElement element, boolean deepUncategorized)
		throws Exception
	{
		return loadValue(element, deepUncategorized, getCategory().getPluginSettings().getPrefStore());
	}

	public IStatus loadValue(XMLElement element, boolean deepUncategorized, Preferences prefs)
		throws Exception
	{
		String	id	= getIdentifier();
		// Any '*' selects this branch, but equalIdentifiers treats '*' as a wildcard only at the
		// start or end, and compares a middle '*' literally.
		if (id.indexOf('*') != -1)
		{
			// Either way, matching keys are first reset to defaults. With merge on, they are then
			// refilled from getOriginalPrefStore, so keys the import omits keep those values.
			if (getMerge())
			{
				PluginSettings	pluginSettings	= getCategory().getPluginSettings();
				
				Preferences	importPrefs	= pluginSettings.getOriginalPrefStore();
				PrefStoreSettingType.copyExistingPrefs(importPrefs, id, prefs);
			}
			else
			{
				PrefStoreSettingType.loadDefaultValues(prefs, id);
			}
			
			if (element == null)
			{
				return STATUS_OK;
			}
			else
			{
				// Wildcard values are saved as sibling "setting" elements, so the parent element's
				// children are scanned for matching ids. Example: 'editor.*' loads siblings
				// 'editor.font' and 'editor.tabs' but not 'view.size'.
				XMLElement			categoryElement		= (XMLElement) element.getParent();
				return PrefStoreSettingType.loadValues(categoryElement.getChildren(), id, prefs);
			}
		}
		else if (element == null)
		{
			// A single-key setting with no element in the import is reset to its default.
			if (SettingsManager.getDebugImport())
			{
				Logger.log("[pref_store] id=" + id + " to default (element == null)");
			}
			prefs.setToDefault(id);
			return STATUS_OK;
		}
		else
		{
			return PrefStoreSettingType.loadValue(element, prefs);
		}
	}
	
	public void copyValue(Preferences sourcePrefs, Preferences destPrefs)
	{
		String	id			= getIdentifier();
		
		if (id.indexOf('*') != -1)
		{
			PrefStoreSettingType.copyExistingPrefs(sourcePrefs, id, destPrefs);
		}
		else
		{
			// A null string resets the key in destPrefs to its default. Any other value, empty
			// included, is copied as a string.
			String	value	= sourcePrefs.getString(id);
			if (value != null)
			{
				destPrefs.setValue(id, value);
			}
			else
			{
				destPrefs.setToDefault(id);
			}
		}
	}
	
	public IStatus saveValue(XMLElement parentElement, boolean justModified)
		throws CoreException
	{
		return saveValue(parentElement, justModified, getCategory().getPluginSettings().getPrefStore());
	}
	
	public IStatus saveValue(XMLElement parentElement, boolean justModified, Preferences prefs)
		throws CoreException
	{
		String	id	= getIdentifier();
		
		// The trace buffer is created only when export tracing is on, and each later write checks
		// it for null.
		PrintStringWriter	sw	= null;
		
		if (id.indexOf('*') != -1)
		{
			String[]	excludedIdentifiers	= getExcludedIdentifiers();
			String[]	allIdentifiers		= prefs.propertyNames();
			
			if (Tracer.isTracing("com.lanrivia.assist.eclipse.admin/debug/settingsExport"))
			{
				sw	= new PrintStringWriter();
				sw.print("Exporting preferences matching ");
				sw.println(id);
				sw.println();
				sw.println("Excluded identifiers:");
				for (int i = 0; i < excludedIdentifiers.length; i++)
				{
					sw.print("   ");
					sw.println(excludedIdentifiers[i]);
				}
				sw.println("All identifiers:");
				for (int i = 0; i < allIdentifiers.length; i++)
				{
					sw.print("   ");
					sw.println(allIdentifiers[i]);
				}
				sw.println("Matching identifiers:");
			}
			
			// The TreeSet sorts matching keys by name, so the export order does not depend on the
			// order propertyNames returns.
			Collection		sortedIdentifiers	= new TreeSet();
			
			for (int i = 0; i < allIdentifiers.length; i++)
			{
				// Example: id 'editor.*' with exclude 'editor.secret*' keeps 'editor.font' but
				// drops 'editor.secretKey'.
				if (PrefStoreSettingType.equalButNotExcludedIdentifiers(id, excludedIdentifiers, allIdentifiers[i]))
				{
					sortedIdentifiers.add(allIdentifiers[i]);
					if (sw != null)
					{
						sw.print("   ");
						sw.println(allIdentifiers[i]);
					}
				}
			}
			
			Iterator	iter	= sortedIdentifiers.iterator();
			while (iter.hasNext())
			{
				String			currentID	= (String) iter.next();
				// Each matching key becomes its own "setting" element directly under
				// parentElement, with no wrapper element.
				PrefStoreSettingType.saveValue(parentElement, prefs, currentID, justModified);
			}
			
			if (sw != null)
			{
				Tracer.trace("com.lanrivia.assist.eclipse.admin/debug/settingsExport", sw.toString());
			}
		}
		else
		{
			PrefStoreSettingType.saveValue(parentElement, prefs, id, justModified);
		}
		
		return STATUS_OK;
	}
}

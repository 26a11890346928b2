/*
 * Holds the dependency-view preferences as one shared instance: flags for the HTML export, four
 * graph colors and an integer connection style. Until initialize receives a preference store,
 * setter values live only in memory: booleans and the connection style in preferenceMap, and
 * colors in the color fields. initialize then registers the store defaults and copies those
 * in-memory values into the store. From then on the boolean and connection-style accessors read
 * and write the store directly, while colors stay cached in their fields and are written through
 * to the store. Color and connection-style setters notify registered PreferenceListeners with an
 * event named by the preference key.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency.util;

import com.lanrivia.assist.eclipse.analysis.dependency.util.DependencyPreferences;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.event.PreferenceEvent;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.event.PreferenceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class DependencyPreferencesImpl implements DependencyPreferences
{
	/**
	 * Null until initialize runs; the accessors check it to choose between the store and the
	 * in-memory fallback.
	 */
	private IPreferenceStore preferenceStore;

	/**
	 * Cached SWT colors: null until a setter fills them or, once a store exists, until the first
	 * read builds one from the stored RGB, which is then reused.
	 */
	private Color backgroundColor;
	private Color externalColor;
	private Color internalColor;
	private Color sccColor;

	/**
	 * Maps keys to Boolean or Integer values set before initialize; initialize copies them into
	 * the store and then sets this map to null, so it is only read while preferenceStore is null.
	 */
	private HashMap preferenceMap = new HashMap();

	/**
	 * PreferenceListener objects, notified in insertion order by firePreferenceChangedEvent.
	 */
	private ArrayList listeners = new ArrayList();

	public static final String WRITE_PROJECTS = "com.lanrivia.assist.eclipse.analysis.ui.dependency.htmlExport.writeProjects";
	public static final String WRITE_PACKAGES = "com.lanrivia.assist.eclipse.analysis.ui.dependency.htmlExport.writePackages";
	public static final String WRITE_TYPES = "com.lanrivia.assist.eclipse.analysis.ui.dependency.htmlExport.writeTypes";
	public static final String WRITE_EXPLANATIONS = "com.lanrivia.assist.eclipse.analysis.ui.dependency.htmlExport.writeExplanations";
	public static final String INCLUDE_GRAPHS = "com.lanrivia.assist.eclipse.analysis.ui.dependency.htmlExport.includeGraphs";
	public static final String INCLUDE_EXTERNAL_NODES = "com.lanrivia.assist.eclipse.analysis.ui.dependency.htmlExport.includeExternalNodes";

	public static final String BACKGROUND_COLOR = "com.lanrivia.assist.eclipse.analysis.ui.dependency.backgroundColor";
	public static final String EXTERNAL_COLOR = "com.lanrivia.assist.eclipse.analysis.ui.dependency.externalColor";
	public static final String INTERNAL_COLOR = "com.lanrivia.assist.eclipse.analysis.ui.dependency.internalColor";
	public static final String SCC_COLOR = "com.lanrivia.assist.eclipse.analysis.ui.dependency.sccColor";

	public static final String CONNECTION_STYLE = "com.lanrivia.assist.eclipse.analysis.ui.dependency.connectionStyle";

	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static DependencyPreferencesImpl UniqueInstance = new DependencyPreferencesImpl();

	private DependencyPreferencesImpl()
	{
	}

	public static DependencyPreferencesImpl getInstance()
	{
		return UniqueInstance;
	}

	public void initialize(IPreferenceStore store)
	{
		// A null store is rejected with IllegalArgumentException before any field changes.
		if (store == null)
			throw new IllegalArgumentException("Cannot be initialized with an empty preference store");

		preferenceStore = store;

		// These defaults match the fallbacks the getters use before a store exists, so a value
		// that was never set reads the same before and after initialization.
		preferenceStore.setDefault(WRITE_PROJECTS, true);
		preferenceStore.setDefault(WRITE_PACKAGES, true);
		preferenceStore.setDefault(WRITE_TYPES, false);
		preferenceStore.setDefault(WRITE_EXPLANATIONS, true);
		preferenceStore.setDefault(INCLUDE_GRAPHS, true);
		preferenceStore.setDefault(INCLUDE_EXTERNAL_NODES, false);
		
		PreferenceConverter.setDefault(store, BACKGROUND_COLOR, new RGB(255, 255, 255));
		PreferenceConverter.setDefault(store, EXTERNAL_COLOR, new RGB(128, 128, 128));
		PreferenceConverter.setDefault(store, INTERNAL_COLOR, new RGB(0, 0, 0));
		PreferenceConverter.setDefault(store, SCC_COLOR, new RGB(255, 0, 0));
		
		preferenceStore.setDefault(CONNECTION_STYLE, 0);

		// Colors set before initialize overwrite the store's current values; where a field is
		// null, the stored value or the default stays.
		if (backgroundColor != null) PreferenceConverter.setValue(preferenceStore, BACKGROUND_COLOR, backgroundColor.getRGB());
		if (externalColor != null) PreferenceConverter.setValue(preferenceStore, EXTERNAL_COLOR, externalColor.getRGB());
		if (internalColor != null) PreferenceConverter.setValue(preferenceStore, INTERNAL_COLOR, internalColor.getRGB());
		if (sccColor != null) PreferenceConverter.setValue(preferenceStore, SCC_COLOR, sccColor.getRGB());
		
		// Only Boolean and Integer entries are copied, which covers everything setBoolean and
		// setConnectionStyle put in the map. Example: setWriteTypes(true) before initialize leaves
		// WRITE_TYPES mapped to TRUE, which becomes setValue(WRITE_TYPES, true) here.
		Iterator entries = preferenceMap.entrySet().iterator();
		while (entries.hasNext())
		{
			Map.Entry entry = (Map.Entry) entries.next();
			Object value = entry.getValue();
			if (value instanceof java.lang.Boolean)
			{
				preferenceStore.setValue((String) entry.getKey(), ((Boolean) value).booleanValue());
			} else if (value instanceof java.lang.Integer)
			{
				preferenceStore.setValue((String) entry.getKey(), ((Integer) value).intValue());
			}
		}
		// preferenceStore is now non-null, so the accessors take their store branches and no
		// longer read the map.
		preferenceMap = null;
	}

	public boolean getWriteProjects()
	{
		// The second argument is returned only before initialize, when nothing was set; afterwards
		// the store answers, falling back to the default registered in initialize.
		return getBoolean(WRITE_PROJECTS, true);
	}

	public void setWriteProjects(boolean writeProjects)
	{
		// The boolean setters fire no PreferenceEvent, unlike the color and connection-style
		// setters.
		setBoolean(WRITE_PROJECTS, writeProjects);
	}

	public boolean getWritePackages()
	{
		return getBoolean(WRITE_PACKAGES, true);
	}

	public void setWritePackages(boolean writePackages)
	{
		setBoolean(WRITE_PACKAGES, writePackages);
	}

	public boolean getWriteTypes()
	{
		return getBoolean(WRITE_TYPES, false);
	}

	public void setWriteTypes(boolean writeTypes)
	{
		setBoolean(WRITE_TYPES, writeTypes);
	}

	public boolean getWriteExplanations()
	{
		return getBoolean(WRITE_EXPLANATIONS, true);
	}

	public void setWriteExplanations(boolean writeExplanations)
	{
		setBoolean(WRITE_EXPLANATIONS, writeExplanations);
	}

	public boolean getIncludeGraphs()
	{
		return getBoolean(INCLUDE_GRAPHS, true);
	}

	public void setIncludeGraphs(boolean includeGraphs)
	{
		setBoolean(INCLUDE_GRAPHS, includeGraphs);
	}

	public boolean getIncludeExternalNodes()
	{
		return getBoolean(INCLUDE_EXTERNAL_NODES, false);
	}

	public void setIncludeExternalNodes(boolean includeExternalNodes)
	{
		setBoolean(INCLUDE_EXTERNAL_NODES, includeExternalNodes);
	}

	public Color getBackgroundColor()
	{
		// Without a store, a new white Color is returned on each call and not cached. With a
		// store, the stored RGB becomes a Color once and is reused until a setter replaces it.
		if (backgroundColor == null)
		{
			if (preferenceStore == null)
			{
				return new Color(null, 255, 255, 255);
			} else
			{
				backgroundColor = new Color(null, PreferenceConverter.getColor(preferenceStore, BACKGROUND_COLOR));
			}
		}
		return backgroundColor;
	}

	public void setBackgroundColor(RGB rgb)
	{
		// Wraps the RGB in a new Color for the cache, writes the RGB itself to the store if one
		// exists, then notifies listeners.
		backgroundColor = new Color(null, rgb);
		if (preferenceStore != null)
			PreferenceConverter.setValue(preferenceStore, BACKGROUND_COLOR, rgb);
		firePreferenceChangedEvent(BACKGROUND_COLOR);
	}

	public void setBackgroundColor(Color color)
	{
		// Caches the given Color object as is and stores its RGB; when a store exists, color must
		// be non-null because getRGB is called on it.
		backgroundColor = color;

		if (preferenceStore != null)
			PreferenceConverter.setValue(preferenceStore, BACKGROUND_COLOR, color.getRGB());
		firePreferenceChangedEvent(BACKGROUND_COLOR);
	}

	public Color getExternalColor()
	{
		if (externalColor == null)
		{
			if (preferenceStore == null)
			{
				return new Color(null, 128, 128, 128);
			} else
			{
				externalColor = new Color(null, PreferenceConverter.getColor(preferenceStore, EXTERNAL_COLOR));
			}
		}
		return externalColor;
	}

	public void setExternalColor(RGB rgb)
	{
		externalColor = new Color(null, rgb);
		if (preferenceStore != null)
			PreferenceConverter.setValue(preferenceStore, EXTERNAL_COLOR, rgb);
		firePreferenceChangedEvent(EXTERNAL_COLOR);

	}

	public void setExternalColor(Color color)
	{
		externalColor = color;

		if (preferenceStore != null)
			PreferenceConverter.setValue(preferenceStore, EXTERNAL_COLOR, color.getRGB());
		firePreferenceChangedEvent(EXTERNAL_COLOR);

	}

	public Color getInternalColor()
	{
		if (internalColor == null)
		{
			if (preferenceStore == null)
			{
				return new Color(null, 0, 0, 0);
			} else
			{
				internalColor = new Color(null, PreferenceConverter.getColor(preferenceStore, INTERNAL_COLOR));
			}
		}
		return internalColor;
	}

	public void setInternalColor(RGB rgb)
	{
		internalColor = new Color(null, rgb);
		if (preferenceStore != null)
			PreferenceConverter.setValue(preferenceStore, INTERNAL_COLOR, rgb);
		firePreferenceChangedEvent(INTERNAL_COLOR);
	}

	public void setInternalColor(Color color)
	{
		internalColor = color;

		if (preferenceStore != null)
			PreferenceConverter.setValue(preferenceStore, INTERNAL_COLOR, color.getRGB());
		firePreferenceChangedEvent(INTERNAL_COLOR);
	}

	public org.eclipse.swt.graphics.RGB getSCCRGB()
	{
		// Goes through getSCCColor, so without a store this yields (255, 0, 0) and otherwise the
		// cached or stored SCC color.
		return getSCCColor().getRGB();

	}

	public Color getSCCColor()
	{
		if (sccColor == null)
		{
			if (preferenceStore == null)
			{
				return new Color(null, 255, 0, 0);
			} else
			{
				sccColor = new Color(null, PreferenceConverter.getColor(preferenceStore, SCC_COLOR));
			}
		}
		return sccColor;
	}

	public void setSCCColor(RGB rgb)
	{
		sccColor = new Color(null, rgb);
		if (preferenceStore != null)
			PreferenceConverter.setValue(preferenceStore, SCC_COLOR, rgb);
		firePreferenceChangedEvent(SCC_COLOR);
	}

	public void setSCCColor(Color color)
	{
		sccColor = color;

		if (preferenceStore != null)
			PreferenceConverter.setValue(preferenceStore, SCC_COLOR, color.getRGB());
		firePreferenceChangedEvent(SCC_COLOR);
	}

	public int getConnectionStyle()
	{
		if (preferenceStore == null)
		{
			// Falls back to 0, the same default that initialize registers in the store.
			Integer value = (Integer) preferenceMap.get(CONNECTION_STYLE);
			if (value == null)
				return 0;
			else
				return value.intValue();
		} else
			return preferenceStore.getInt(CONNECTION_STYLE);
	}

	public void setConnectionStyle(int style)
	{
		// Before initialize the style is boxed into preferenceMap for initialize to copy later; in
		// both branches listeners are then notified.
		if (preferenceStore == null)
			preferenceMap.put(CONNECTION_STYLE, new Integer(style));
		else
			preferenceStore.setValue(CONNECTION_STYLE, style);

		firePreferenceChangedEvent(CONNECTION_STYLE);
	}

	////////////////////////////////
	// Listeners
	////////////////////////////////

	public void addPreferenceListener(PreferenceListener listener)
	{
		listeners.add(listener);
	}

	public void removePreferenceListener(PreferenceListener listener)
	{
		listeners.remove(listener);
	}

	private void firePreferenceChangedEvent(String preferenceName)
	{
		// The event is built only if at least one listener exists, and that one object is passed
		// to every listener for this change.
		PreferenceEvent event = null;
		for (int i = 0; i < listeners.size(); i++)
		{
			if (event == null)
				event = new PreferenceEvent(preferenceName);
			((PreferenceListener) listeners.get(i)).preferenceChanged(event);
		}
	}

	private boolean getBoolean(String preferenceName, boolean defaultValue)
	{
		if (preferenceStore == null)
		{
			// The map value is cast to Boolean; setBoolean only ever stores Boolean.TRUE or
			// Boolean.FALSE under these keys.
			Boolean value = (Boolean) preferenceMap.get(preferenceName);
			if (value == null)
				return defaultValue;
			else
				return value.booleanValue();
		} else
			return preferenceStore.getBoolean(preferenceName);
	}

	private void setBoolean(String preferenceName, boolean value)
	{
		// Before initialize the value is kept in preferenceMap for initialize to copy; afterwards
		// it goes straight to the store.
		if (preferenceStore == null)
			preferenceMap.put(preferenceName, value ? Boolean.TRUE : Boolean.FALSE);
		else
			preferenceStore.setValue(preferenceName, value);
	}
}

package com.lanrivia.assist.eclipse.coverage.ui.preferences;

import com.lanrivia.assist.eclipse.coverage.ui.CodeProCoverageUIPlugin;
import com.lanrivia.assist.eclipse.coverage.ui.event.UIPreferenceEvent;
import com.lanrivia.assist.eclipse.coverage.ui.event.UIPreferenceListener;

import java.util.ArrayList;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * UI preferences.
 * 
 */
public class CodeCoverageUIPreferences
   implements CodeCoverageUIPreferenceNames
{
/**
 * Every key is this prefix plus a dotted suffix. For example, prefix "default" gives
 * "default.showDeltaInLabel". Instances with different prefixes can therefore share one store
 * without clashing.
 */
private IPreferenceStore preferenceStore;
private String           preferencePrefix;

/**
 * The color caches are filled by the getters on first use and replaced by the setters. After that
 * the getters never re-read the store, so changes written to the store by other code are not seen.
 */
private Color coverageThresholdColor;

private Color coveredCoverageColor;

private Color uncoveredCoverageColor;


/**
 * Listeners are kept in registration order and duplicates are allowed. A listener added twice is
 * notified twice, and each remove drops only its first occurrence.
 */
private ArrayList listeners = new ArrayList();

public CodeCoverageUIPreferences(IPreferenceStore preferenceStore, String preferencePrefix)
{
   super();

   this.preferenceStore  = preferenceStore;
   this.preferencePrefix = preferencePrefix;

	// Defaults are registered before any getter can run. An unset key therefore reads back these
	// values rather than the store's own type default (false or 0).
	initializeDefaults();
}

/**
 * Shared instance using the "default" prefix, built from the plug-in's preference store on the
 * first call to getDefault.
 */
private static CodeCoverageUIPreferences DefaultPreferences;

/**
 * Lazily create and answer the default preferences - leach from
 * CodeProCoverageUIPlugin.
 */
public static CodeCoverageUIPreferences getDefault()
{
   if (DefaultPreferences == null)
   {
      DefaultPreferences =
         new CodeCoverageUIPreferences(CodeProCoverageUIPlugin.getDefault().getPreferenceStore(),
                                       "default");
   }
   return DefaultPreferences;
}

/**
 * Answer whether we should show the delta in the label.
 * 
 */
public boolean getShowDeltaInLabel()
{
   // String.valueOf turns a null prefix into "null", so a null prefix yields keys like
   // "null.showDeltaInLabel" instead of throwing.
   String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                    .append(".showDeltaInLabel").toString();

   return preferenceStore.getBoolean(preferenceName);
}

/**
 * Remember whether we should show the delta in the label.
 * 
 */
public void setShowDeltaInLabel(boolean showDelta)
{
   String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                    .append(".showDeltaInLabel").toString();

   preferenceStore.setValue(preferenceName, showDelta);

   // Listeners get the suffix with its leading dot, not the full prefixed key. The event name is
   // the same whatever the prefix.
   firePreferenceChangedEvent(".showDeltaInLabel");
}

/**
 * Answer whether we should show the number of uncovered lines in the label.
 * 
 */
public boolean getShowUncoveredLinesInLabel()
{
   String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                    .append(".showUncoveredLinesInLabel").toString();

   return preferenceStore.getBoolean(preferenceName);
}

/**
 * Remember whether we should show the number of uncovered lines in the label.
 * 
 */
public void setShowUncoveredLinesInLabel(boolean showUncoveredLines)
{
   String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                    .append(".showUncoveredLinesInLabel").toString();

   preferenceStore.setValue(preferenceName, showUncoveredLines);

   firePreferenceChangedEvent(".showUncoveredLinesInLabel");
}

/**
 * Answer whether we should want to use a coverage threshold.
 * 
 */
public boolean getUseCoverageThreshold()
{
   String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                    .append(".useCoverageThreshold").toString();

   return preferenceStore.getBoolean(preferenceName);
}

/**
 * Remember whether we should want to use a coverage threshold.
 * 
 */
public void setUseCoverageThreshold(boolean useThreshold)
{
   String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                    .append(".useCoverageThreshold").toString();

   preferenceStore.setValue(preferenceName, useThreshold);

   firePreferenceChangedEvent(".useCoverageThreshold");
}

/**
 * Answer the minimum coverage threshold percentage.
 * 
 */
public int getMinimumCoverageThreshold()
{
   String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                    .append(".minimumCoverageThreshold").toString();

	// No range check is made here or in the setter, so whatever integer was stored is returned as
	// given.
	return preferenceStore.getInt(preferenceName);
}

/**
 * Remember the minimum coverage threshold percentage.
 * 
 */
public void setMinimumCoverageThreshold(int minimum)
{
   String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                    .append(".minimumCoverageThreshold").toString();

   preferenceStore.setValue(preferenceName, minimum);

   firePreferenceChangedEvent(".minimumCoverageThreshold");
}

/**
 * Answer the color used for coverage below the threshold.
 * 
 */
public Color getCoverageThresholdColor()
{
   if (coverageThresholdColor == null)
   {
      String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                       .append(".coverageThresholdColor").toString();

      // Color(null, ...) binds to the current display. The one instance is cached and handed to
      // every caller until a setter replaces it.
      coverageThresholdColor = new Color(null, PreferenceConverter.getColor(preferenceStore,
                                                                            preferenceName));
   }

   return coverageThresholdColor;
}

/**
 * Remember the color used for coverage below the threshold.
 * 
 */
public void setCoverageThresholdColor(RGB rgb)
{
   String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                    .append(".coverageThresholdColor").toString();

   // Cache the new color
   coverageThresholdColor = new Color(null, rgb);

   // The cache is updated before the store is written. Listeners fired below already get the new
   // color from the getter.
   PreferenceConverter.setValue(preferenceStore, preferenceName, rgb);

   firePreferenceChangedEvent(".coverageThresholdColor");
}

/**
 * The caller's Color object itself is cached, not a copy. It must stay undisposed for as long as
 * this instance hands it out.
 */
public void setCoverageThresholdColor(Color color)
{
   String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                    .append(".coverageThresholdColor").toString();

   // Cache the new color
   coverageThresholdColor = color;

   // Remember the RGB value
   PreferenceConverter.setValue(preferenceStore, preferenceName, color.getRGB());

   firePreferenceChangedEvent(".coverageThresholdColor");
}

/**
 * The setter still stores and announces the value, but nothing read here depends on it.
 */
public boolean getUseCustomCoverageColors()
{
   // Custom coverage colors are always off, regardless of the stored value
   return false;
}

/**
 * Set whether we should something other than the traditional green and red
 * backgrounds.
 * 
 */
public void setUseCustomCoverageColors(boolean useCustom)
{
   String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                    .append(".useCustomCoverageColors").toString();

   preferenceStore.setValue(preferenceName, useCustom);

   firePreferenceChangedEvent(".useCustomCoverageColors");
}

/**
 * Answer the custom covered coverage color.
 * 
 */
public Color getCoveredCoverageColor()
{
   if (coveredCoverageColor == null)
   {
      String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                       .append(".coveredCoverageColor").toString();

      coveredCoverageColor = new Color(null, PreferenceConverter.getColor(preferenceStore,
                                                                          preferenceName));
   }

   return coveredCoverageColor;
}

/**
 * Set the custom covered coverage color.
 * 
 */
public void setCoveredCoverageColor(RGB rgb)
{
   String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                    .append(".coveredCoverageColor").toString();

   // Cache the new color
   coveredCoverageColor = new Color(null, rgb);

   PreferenceConverter.setValue(preferenceStore, preferenceName, rgb);

   firePreferenceChangedEvent(".coveredCoverageColor");
}

public void setCoveredCoverageColor(Color color)
{
   String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                    .append(".coveredCoverageColor").toString();

   // Cache the new color
   coveredCoverageColor = color;

   // Remember the RGB value
   PreferenceConverter.setValue(preferenceStore, preferenceName, color.getRGB());

   firePreferenceChangedEvent(".coveredCoverageColor");
}

/**
 * Answer the custom uncovered coverage color.
 * 
 */
public Color getUncoveredCoverageColor()
{
   if (uncoveredCoverageColor == null)
   {
      String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                       .append(".uncoveredCoverageColor").toString();

      uncoveredCoverageColor = new Color(null, PreferenceConverter.getColor(preferenceStore,
                                                                            preferenceName));
   }

   return uncoveredCoverageColor;
}

/**
 * Set the custom uncovered coverage color.
 * 
 */
public void setUncoveredCoverageColor(RGB rgb)
{
   String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                    .append(".uncoveredCoverageColor").toString();

   // Cache the new color
   uncoveredCoverageColor = new Color(null, rgb);

   PreferenceConverter.setValue(preferenceStore, preferenceName, rgb);

   firePreferenceChangedEvent(".uncoveredCoverageColor");
}

public void setUncoveredCoverageColor(Color color)
{
   String preferenceName = new StringBuffer(String.valueOf(preferencePrefix))
                                    .append(".uncoveredCoverageColor").toString();

   // Cache the new color
   uncoveredCoverageColor = color;

   // Remember the RGB value
   PreferenceConverter.setValue(preferenceStore, preferenceName, color.getRGB());

   firePreferenceChangedEvent(".uncoveredCoverageColor");
}

/**
 * Attach a preference change listener.
 * 
 */
public void addPreferenceListener(UIPreferenceListener listener)
{
   listeners.add(listener);
}

/**
 * Detach a preference change listener.
 * 
 */
public void removePreferenceListener(UIPreferenceListener listener)
{
   listeners.remove(listener);
}

/**
 * Trip all the listeners (if any) of the preference change.
 * 
 */
protected void firePreferenceChangedEvent(String preferenceName)
{
   // One event is built only when at least one listener exists, and that same event is passed to
   // all of them.
   UIPreferenceEvent event = null;

   // The size is re-read on each pass, so a listener added during notification is also called in
   // this pass.
   for (int i = 0; i < listeners.size(); i++)
   {
      if (event == null)
         event = new UIPreferenceEvent(preferenceName);

      ((UIPreferenceListener)listeners.get(i)).preferenceChanged(event);
   }
}

/**
 * Only defaults are set here, so values already stored under this prefix are kept. For example,
 * "default.minimumCoverageThreshold" reads 80 until a value is stored.
 */
private void initializeDefaults()
{
	preferenceStore.setDefault(new StringBuffer(String.valueOf(preferencePrefix)).append(".showDeltaInLabel")
                   .toString(), true);

	preferenceStore.setDefault(new StringBuffer(String.valueOf(preferencePrefix))
                   .append(".showUncoveredLinesInLabel").toString(), false);

	preferenceStore.setDefault(new StringBuffer(String.valueOf(preferencePrefix)).append(".useCoverageThreshold")
                   .toString(), true);

	preferenceStore.setDefault(new StringBuffer(String.valueOf(preferencePrefix))
                   .append(".minimumCoverageThreshold").toString(), 80);

   // PreferenceConverter stores an RGB as a comma-separated string, "255,0,0" for this default.
   PreferenceConverter.setDefault(preferenceStore,
	   new StringBuffer(String.valueOf(preferencePrefix)).append(".coverageThresholdColor").toString(),
                                  new RGB(0xFF, 0, 0));

	preferenceStore.setDefault(new StringBuffer(String.valueOf(preferencePrefix)).append(".useCustomCoverageColors")
                   .toString(), false);

   PreferenceConverter.setDefault(preferenceStore,
	   new StringBuffer(String.valueOf(preferencePrefix)).append(".coveredCoverageColor").toString(),
                                  new RGB(0, 0xFF, 0));

   PreferenceConverter.setDefault(preferenceStore,
	   new StringBuffer(String.valueOf(preferencePrefix)).append(".uncoveredCoverageColor").toString(),
                                  new RGB(0xFF, 0, 0));
}
}

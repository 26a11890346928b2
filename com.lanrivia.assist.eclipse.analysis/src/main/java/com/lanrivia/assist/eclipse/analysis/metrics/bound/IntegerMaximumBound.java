/*
 * Stores an inclusive whole-number upper limit for a metric result in a Preferences node, under an
 * enabled key and a maximum key built from the preference identifier. Each accessor reads or
 * writes those keys directly.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.bound;

import org.eclipse.core.runtime.Preferences;

/**
 * A whole-number maximum, kept in the preferences of the metric's item set under the metric's
 * preference identifier.
 */
public class IntegerMaximumBound implements MetricResultBound
{
   public static final String ENABLED_SUFFIX = ".maximum.enabled";
   public static final String MAXIMUM_SUFFIX = ".maximum";

   private final Preferences preferences;
   private final String preferenceIdentifier;

   public IntegerMaximumBound(Preferences preferences, String preferenceIdentifier, boolean enabledByDefault, int defaultMaximum)
   {
      this.preferences = preferences;
      this.preferenceIdentifier = preferenceIdentifier;
      // Only defaults are set, so stored values survive construction.
      preferences.setDefault(preferenceIdentifier + ENABLED_SUFFIX, enabledByDefault);
      preferences.setDefault(preferenceIdentifier + MAXIMUM_SUFFIX, defaultMaximum);
   }

   public boolean isEnabled()
   {
      return preferences.getBoolean(preferenceIdentifier + ENABLED_SUFFIX);
   }

   public void setEnabled(boolean enabled)
   {
      preferences.setValue(preferenceIdentifier + ENABLED_SUFFIX, enabled);
   }

   public int getMaximum()
   {
      return preferences.getInt(preferenceIdentifier + MAXIMUM_SUFFIX);
   }

   public void setMaximum(int maximum)
   {
      preferences.setValue(preferenceIdentifier + MAXIMUM_SUFFIX, maximum);
   }

   public boolean isValid(double value)
   {
      // The int maximum is widened for the comparison: with a maximum of 20, a value of 20.0
      // passes and 20.5 fails. isEnabled is not consulted.
      return value <= getMaximum();
   }
}

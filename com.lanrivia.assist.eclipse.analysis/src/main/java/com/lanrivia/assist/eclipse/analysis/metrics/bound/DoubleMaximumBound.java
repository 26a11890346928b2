/*
 * Stores an inclusive upper limit for a decimal metric result in a Preferences node, under two
 * keys built from the preference identifier: one for whether the bound is enabled and one for the
 * maximum. Every getter and setter reads or writes those keys directly.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.bound;

import org.eclipse.core.runtime.Preferences;

/**
 * A decimal maximum, kept in the preferences of the metric's item set under the metric's
 * preference identifier.
 */
public class DoubleMaximumBound implements MetricResultBound
{
   public static final String ENABLED_SUFFIX = ".maximum.enabled";
   public static final String MAXIMUM_SUFFIX = ".maximum";

   private final Preferences preferences;
   private final String preferenceIdentifier;

   public DoubleMaximumBound(Preferences preferences, String preferenceIdentifier, boolean enabledByDefault, double defaultMaximum)
   {
      this.preferences = preferences;
      this.preferenceIdentifier = preferenceIdentifier;
      // Only defaults are set, so values already stored are kept.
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

   public double getMaximum()
   {
      return preferences.getDouble(preferenceIdentifier + MAXIMUM_SUFFIX);
   }

   public void setMaximum(double maximum)
   {
      preferences.setValue(preferenceIdentifier + MAXIMUM_SUFFIX, maximum);
   }

   public boolean isValid(double value)
   {
      // Does not consult isEnabled; with a maximum of 10.0, a value of 10.0 passes and 10.5 fails.
      return value <= getMaximum();
   }
}

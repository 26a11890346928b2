/*
 * Gives each Javadoc editor an on/off switch kept in the plugin's preference store under its
 * identifier plus ".enabled". setPreferenceIdentifier records the identifier and registers the
 * default from isEnabledByDefault, so it must run before isEnabled or setEnabled build their key.
 */
package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.JavadocCleanupPlugin;
import com.lanrivia.assist.eclipse.javadoc.core.JavaDocEditor;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.preference.IPreferenceStore;

public abstract class AbstractJavaDocEditor implements JavaDocEditor {

  protected String preferenceIdentifier;

  public String getPreferenceIdentifier() {
    return preferenceIdentifier;
  }

  public abstract int rank();

  public void setPreferenceIdentifier(String identifier) {
    preferenceIdentifier = identifier;
    String preferenceName = getPreferenceIdentifier() + ENABLED_PREFERENCE_SUFFIX;
    // Only a default is registered, so a value already stored by setEnabled still wins when read.
    getPreferenceStore().setDefault(preferenceName, isEnabledByDefault());
  }

  public boolean isEnabled() {
    String preferenceName = getPreferenceIdentifier() + ENABLED_PREFERENCE_SUFFIX;
    return getPreferenceStore().getBoolean(preferenceName);
  }

  /**
   * Subclasses override this to start switched off; the value matters only when
   * setPreferenceIdentifier runs.
   */
  public boolean isEnabledByDefault() {
    return true;
  }

  public void setEnabled(boolean enabled) {
    String preferenceName = getPreferenceIdentifier() + ENABLED_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, enabled);
  }

  /**
   * Returns true at the first element the subclass accepts; an empty array yields false.
   */
  public boolean isAppropriateForAny(JavadocPreferences prefs, IJavaElement[] elements) {
    for (int i = 0; i < elements.length; i++) {
      if (isAppropriateFor(prefs, elements[i])) return true;
    }
    return false;
  }

  protected IPreferenceStore getPreferenceStore() {
    return JavadocCleanupPlugin.getDefault().getPreferenceStore();
  }
  
  protected static final String ENABLED_PREFERENCE_SUFFIX = ".enabled";
}

/*
 * Watches workbench preference changes and warns the user when this plug-in's id is newly added to
 * PLUGINS_NOT_ACTIVATED_ON_STARTUP. The check runs on whatever thread fires the event. The warning
 * itself is posted to the workbench display and shown as an application-modal message box on the
 * workbench shell.
 */
package com.lanrivia.eclipse.startup;

import com.lanrivia.eclipse.util.PluginUtilities;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.PreferenceChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * StartupPrefListener warns users when this plug-in is deactivated by the user using the
 * PLUGINS_NOT_ACTIVATED_ON_STARTUP preference.
 */
public class StartupPrefListener implements IEclipsePreferences.IPreferenceChangeListener {

    public void preferenceChange(PreferenceChangeEvent event) {
        if (shouldWarnUser(event)) warnUser();
    }

    public boolean shouldWarnUser(PreferenceChangeEvent event) {
        // Only a transition warns. For example, an old value of "a.b" and a new value of
        // "a.b,com.lanrivia.eclipse.startup" warns, while a change where both values already
        // contain the id stays silent.
        if (!event.getKey().equals("PLUGINS_NOT_ACTIVATED_ON_STARTUP"))
            return false;
        else if (!containsPluginId(event.getNewValue(), StartupPlugin.PLUGIN_ID))
            return false;
        else if (containsPluginId(event.getOldValue(), StartupPlugin.PLUGIN_ID))
            return false;
        else
            return true;
    }

    public boolean containsPluginId(Object value, String pluginId) {
        // Any value that is not a String, including null when the key is removed, counts as not
        // containing the id.
        if (value instanceof String) {
            // Substring match, so an id that contains this one, e.g.
            // "com.lanrivia.eclipse.startup.ui", also counts.
            if (((String) value).indexOf(pluginId) == -1) return false;
            return true;
        }
        return false;
    }

    public void warnUser() {
        Display display = StartupUIManager.getWorkbenchDisplay();
        // With no open workbench shell, the warning is skipped silently.
        if (display == null) return;

        // Preference events can arrive on any thread, while SWT widgets may only be created on the
        // display's UI thread.
        display.asyncExec(new Runnable() {
            public void run() {
                warnUserInUI();
            }
        });
    }

    private void warnUserInUI() {
        Shell shell = StartupUIManager.getWorkbenchShell();
        // The shell is looked up again because windows may have closed between posting and
        // running.
        if (shell == null) return;

        MessageBox msgBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
        msgBox.setMessage("If you uncheck " + PluginUtilities.getName(StartupPlugin.getDefault())
                + " in the list of plug-ins activated on startup,"
                + "\nthen specific features of this product may not function properly"
                + "\n(e.g. scheduled tasks, collaboration, java history tracking).");
        // open() blocks the UI thread until the user dismisses the box.
        msgBox.open();
    }
}

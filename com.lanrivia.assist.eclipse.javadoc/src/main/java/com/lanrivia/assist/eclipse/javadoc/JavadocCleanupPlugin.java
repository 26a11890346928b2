package com.lanrivia.assist.eclipse.javadoc;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Javadoc repair plug-in; it holds the preference store in which each
 * Javadoc edit keeps its enabled state.
 */
public class JavadocCleanupPlugin extends AbstractUIPlugin {

  public static final String PLUGIN_ID = "com.lanrivia.assist.eclipse.javadoc";

  private static JavadocCleanupPlugin plugin;

  public JavadocCleanupPlugin() {
    plugin = this;
  }

  public static JavadocCleanupPlugin getDefault() {
    return plugin;
  }

  public void stop(BundleContext context) throws Exception {
    plugin = null;
    super.stop(context);
  }
}

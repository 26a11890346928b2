package com.lanrivia.assist.eclipse.ant;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Ant plug-in, which holds the Ant tasks and the state (export sets) and
 * preferences that they and the export-set UI share.
 */
public class CodeProAntPlugin extends Plugin
{
   private static CodeProAntPlugin s_plugin;

   public void start(BundleContext context) throws Exception
   {
      super.start(context);
      s_plugin = this;
   }

   public void stop(BundleContext context) throws Exception
   {
      savePluginPreferences();
      s_plugin = null;
      super.stop(context);
   }

   /**
    * Returns the shared instance.
    */
   public static CodeProAntPlugin getDefault()
   {
      return s_plugin;
   }
}

package com.lanrivia.assist.eclipse.ant.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Ant UI plug-in: the export-set wizard, its operation types and the
 * scheduler tasks that run Ant builds and export sets.
 */
public class CodeProAntUIPlugin extends AbstractUIPlugin
{
   public static final String PLUGIN_ID = "com.lanrivia.assist.eclipse.ant.ui";

   private static CodeProAntUIPlugin s_plugin;

   public void start(BundleContext context) throws Exception
   {
      super.start(context);
      s_plugin = this;
   }

   public void stop(BundleContext context) throws Exception
   {
      s_plugin = null;
      super.stop(context);
   }

   public static CodeProAntUIPlugin getDefault()
   {
      return s_plugin;
   }

   /**
    * Returns the descriptor of the image with the given name in the plug-in's icons folder.
    */
   public static ImageDescriptor getImageDescriptor(String name)
   {
      return imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + name);
   }

   /**
    * Returns the shared image with the given name in the plug-in's icons folder; the plug-in
    * disposes it.
    */
   public static Image getImage(String name)
   {
      ImageRegistry registry = getDefault().getImageRegistry();
      Image image = registry.get(name);
      if (image == null)
      {
         registry.put(name, getImageDescriptor(name));
         image = registry.get(name);
      }
      return image;
   }
}

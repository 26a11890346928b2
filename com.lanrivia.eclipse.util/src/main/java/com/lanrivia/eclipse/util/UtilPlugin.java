package com.lanrivia.eclipse.util;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class UtilPlugin extends Plugin
{
  private static UtilPlugin s_plugin;

  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    // Set only after super.start succeeds, so getDefault returns null until then.
    s_plugin = this;
  }

  /**
   * Returns the default <code>UtilPlugin</code> instance.
   * 
   * @return the default UtilPlugin instance.
   */
  public static UtilPlugin getDefault()
  {
    return s_plugin;
  }

}

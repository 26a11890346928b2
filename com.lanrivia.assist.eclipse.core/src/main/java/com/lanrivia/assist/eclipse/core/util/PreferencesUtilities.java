package com.lanrivia.assist.eclipse.core.util;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.lanrivia.eclipse.util.PluginUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;

/**
 * Provides utility methods for moving preferences from one plugin to another.
 */
public class PreferencesUtilities {

	/**
	 * Trace flag for preference migration.
	 */
	private static final String TRACE_MOVE_PREFS =
		"com.lanrivia.assist.eclipse.core/debug/preferencesutilities";

	/**
	 * Local field for is-tracing, cuts down on extra method calls.
	 */
	private static boolean isTracing = false;

	private PreferencesUtilities() {

	}

/**
 * Migrates a set of preferences from one plugin to another.  The given <b>
 * pluginNew </b> has a preference set to check whether the values have already
 * been moved (whether this method has already been run).  Requires the ID of
 * the old plugin and a list of the keys to check.
 *
 * @param pluginOldID String
 * @param pluginNew Plugin
 * @param groupKey String
 * @param keys String[]
 */
public static void movePreferencesOnce(
	String pluginOldID, Plugin pluginNew, String groupKey, String[] keys)
	{
	if (groupKey == null || groupKey.length() == 0) {
		throw new IllegalArgumentException("group key must be non-null and have a length > 0");
	}

	// The static flag is refreshed on each public call, and the private helpers read it.
	isTracing = Tracer.isTracing(TRACE_MOVE_PREFS);

	// The done flag is set before anything is read. If the old preferences are missing, the move
	// still counts as done and is not retried.
	if (markPrefsMoved(pluginNew, groupKey)) {
	 return;
	}

	Properties storeOld = getPluginProperties(pluginOldID);
	// null when there is no workspace location, when neither preference file exists, or when
	// loading fails.
	if (storeOld == null) {
		if (isTracing) {
			Tracer.trace(TRACE_MOVE_PREFS,
				"movePreferencesOnce: no prefs found for " + pluginOldID);
		}
		return;
		}
		Preferences storeNew = pluginNew.getPluginPreferences();

	// Keys absent from the old store leave any value in the new store untouched.
	for (int i = 0; i < keys.length; i++) {
		String key = keys[i];
		String value = storeOld.getProperty(key);
		if (value != null) {
			if (isTracing) {
				Tracer.trace(TRACE_MOVE_PREFS, "movePreferencesOnce: moving "
					+ key
					+ " from "
					+ pluginOldID
					+ " to "
					+ PluginUtilities.getId(pluginNew));
			}
			// Values are copied as the strings read from the file.
			storeNew.setValue(key, value);
		} else {
			if (isTracing) {
				Tracer.trace(TRACE_MOVE_PREFS, "movePreferencesOnce: "
					+ key
					+ " not found in "
					+ pluginOldID
					+ " to move to "
					+ PluginUtilities.getId(pluginNew));
			}
		}
	}
}
	/**
	 * Checks whether the prefs have already been moved, if they have not yet been
	 * moved then the moved flag is set.
	 *
	 * @param pluginNew the new plugin
	 * @param groupKey the key used to check whether the prefs have already been
	 *            moved
	 * @return boolean true if the prefs have already been moved, false if they
	 *         haven't yet been moved (or whether this method has been run)
	 */
	private static boolean markPrefsMoved(Plugin pluginNew, String groupKey)
	{
	  // Has the moving already been done?
	  Preferences prefsNew = pluginNew.getPluginPreferences();
	  if (isTracing) {
		  Tracer.trace(TRACE_MOVE_PREFS, "movePreferencesOnce: ("
			  + groupKey
			  + ") = "
			  + prefsNew.getBoolean(groupKey));
	  }
	  // getBoolean gives false for an unset key, so the first call proceeds.
	  if (prefsNew.getBoolean(groupKey) == true) {
		  return true;
	  }
	
	  // The flag only goes into the in-memory preferences. Nothing here saves them.
	  prefsNew.setValue(groupKey, true); // Don't do this again!
	  return false;
	}
	/**
	 * Returns a Properties object for the preferences of the given plugin
	 * ID loaded from its pref_store.ini file or its .prefs file.  If the
	 * preference file can not be found this method returns <code>null</code>.
	 *
	 * @param pluginId the plugin ID.
	 * @return the plugin's preferences, or <code>null</code>.
	 */
	private static Properties getPluginProperties(String pluginId)
	{
	  final IPath workspaceLoc = ResourcesPlugin.getWorkspace().getRoot().getLocation();
	  if(workspaceLoc == null) { // workspace is not active!
		return null;
	  }
	
	  final IPath metadataLoc = workspaceLoc.append(".metadata");
	
	  // First try looking in the .plugin directory for the ini file.
	  IPath prefsLoc =
		metadataLoc.append(".plugins").append(pluginId).append("pref_store.ini");
	  // The lookup order is first .metadata/.plugins/<id>/pref_store.ini, then
	  // .metadata/.plugins/org.eclipse.core.runtime/.settings/<id>.prefs.
	  if (!prefsLoc.toFile().exists()) {
		  if (isTracing) {
			  Tracer.trace(
				  TRACE_MOVE_PREFS,
				  "movePreferencesOnce: could not find prefs at " + prefsLoc);
		  }
		  // Next try looking in the .settings directory for the .prefs file.
		  prefsLoc =
			  metadataLoc
				  .append(".plugins/org.eclipse.core.runtime/.settings")
				  .append(pluginId + ".prefs");
	  }
	
	  if (!prefsLoc.toFile().exists()) {
		  if (isTracing) {
			  Tracer.trace(
				  TRACE_MOVE_PREFS,
				  "movePreferencesOnce: could not find prefs at " + prefsLoc);
		  }
		  return null;
	  } else {
		  if (isTracing) {
			  Tracer.trace(TRACE_MOVE_PREFS, "movePreferencesOnce: loading prefs from " + prefsLoc);
		  }
	  }
	
	  Properties properties = new Properties();
	  FileInputStream stream = null;
	  try {
		stream = new FileInputStream(prefsLoc.toFile());
		// Both file formats are read as key=value Properties.
		properties.load(stream);
	  } catch(IOException e) {
		Logger.log("Failed to load plugin preferences: " + pluginId, e);
		// A read failure is logged and then treated like a missing file, so the caller copies
		// nothing.
		properties = null;
	  } finally {
		try {
		  if(stream != null) stream.close();
		} catch(IOException e) {
		  Logger.log("Failed to close plugin preferences: " + pluginId, e);
		}
	  }
	  return properties;
	}
	/**
	 * Moves a plugin's files to another plugin's directory.  The given <b>
	 * pluginNew </b> has a preference set to check whether the values have already
	 * been moved (whether this method has already been run).  Requires the ID of
	 * the old plugin and a list of the file names to check.
	 */
	public static void moveMetadataOnce(
		String pluginOldID, Plugin pluginNew, String groupKey, String[] fileNames)
	{
	  if (groupKey == null || groupKey.length() == 0) {
		throw new IllegalArgumentException("group key must be non-null and have a length > 0");
	  }
	
	  isTracing = Tracer.isTracing(TRACE_MOVE_PREFS);
	
	  if (markMetadataMoved(pluginNew, groupKey)) {
	    return;
	  }
	
	  // The old path is built without checking that it exists; each file is checked below.
	  IPath metadataOld = getPluginMetadata(pluginOldID);
	  IPath metadataNew = pluginNew.getStateLocation();
	
	  // Make sure the new location exists.
	  metadataNew.toFile().mkdirs();
	  // The new state directory has already been created, even when there is nothing to copy.
	  if (metadataOld == null) {
	    if (isTracing) {
	     Tracer.trace(
	       TRACE_MOVE_PREFS,
	       "moveMetaData: no metadata found for " + pluginOldID);
	    }
	    return;
	  }
	  for (int i = 0; i < fileNames.length; i++) {
	    File fileOldF = metadataOld.append(fileNames[i]).toFile();
	    if (fileOldF.exists()) {
	      File fileNewF = metadataNew.append(fileNames[i]).toFile();
	      if (isTracing) {
	        Tracer.trace(
	          TRACE_MOVE_PREFS,
	          "moveMetaData: copying "
	            + fileOldF
	            + " to "
	            + fileNewF);
	      }
	      try {
	        // An existing target file is overwritten. A failed copy is logged, and the loop goes
	        // on to the next file.
	        copyFromTo(fileOldF, fileNewF);
	      } catch (IOException e) {
	        if (isTracing) {
	          Tracer.trace(
	            TRACE_MOVE_PREFS,
	            "moveMetadataOnce: exception copying "
	              + fileOldF
	              + " to "
	              + fileNewF
	              + ": "
	              + e);
	        }
	        Logger.log("failed to copy " + fileOldF + " to " + fileNewF);
	        Logger.log(e);
	      }
	    } else {
	      if (isTracing) {
	        Tracer.trace(
	          TRACE_MOVE_PREFS,
	          "moveMetadataOnce: could not find file " + fileOldF);
	      }
	    }
	  }
	}
	
	/**
	 * Copies a file from one location to another.
	 *
	 * @param fileOld the old file
	 * @param fileNew the new file
	 */
	private static void copyFromTo(File fileOld, File fileNew)
		throws IOException
	{
	  FileInputStream fis = new FileInputStream(fileOld);
	  FileOutputStream fos = null;
	
	  try {
		
	    fos = new FileOutputStream(fileNew);
	    byte[] data = new byte[1024];
	    int read;
	    read = fis.read(data);
	    // read returns -1 only at end of stream; a zero-length read just loops again.
	    while(read >= 0) {
	      fos.write(data, 0, read);
	      read = fis.read(data);
	    }
	  } finally {
	    if(fis != null) {
	      try {fis.close();} catch(IOException e)
	      {
	          // Ignore
	      }
	      fis = null;
	    }
	    if(fos != null) {
	      try {fos.close();} catch(IOException e)
	      {
	          // Ignore
	      }
	      fos = null;
	    }
	  }
	}
	
	/**
	 * Checks whether the prefs have already been moved. If they have not yet been
	 * moved then the moved flag is set.
	 *
	 * @param pluginNew the new plugin
	 * @param groupKey the key used to check whether the prefs have already been
	 *  moved
	 * @return boolean true if the prefs have already been moved or if this method
	 *  has been run; false if they haven't yet been moved
	 */
	private static boolean markMetadataMoved(Plugin pluginNew, String groupKey)
	{
	  // Has the moving already been done?
	  Preferences prefsNew = pluginNew.getPluginPreferences();
	  if (isTracing) {
		Tracer.trace(TRACE_MOVE_PREFS, "moveMetadataOnce: ("
		  + groupKey
		  + ") = "
		  + prefsNew.getBoolean(groupKey));
	  }
	  if (prefsNew.getBoolean(groupKey) == true) {
        return true;
	  }
	  prefsNew.setValue(groupKey, true); // Don't do this again!
	  return false;
	}
	/**
	 * Returns the file path for the metadata directory for a plugin.
	 *
	 * @param pluginId the plugin ID.
	 */
	public static IPath getPluginMetadata(String pluginId)
	{
	 // The path is returned whether or not the directory exists. null comes back only when the
	 // workspace has no location.
	 IPath prefsLoc = null;
	
	 final IPath metadataLoc = ResourcesPlugin.getWorkspace().getRoot().getLocation();
	 if(metadataLoc == null) { // workspace is not active!
	   return null;
	 }
	 prefsLoc = metadataLoc.append(".metadata");
	
	 prefsLoc = prefsLoc.append(".plugins").append(pluginId);
	
	 return prefsLoc;
	}
}

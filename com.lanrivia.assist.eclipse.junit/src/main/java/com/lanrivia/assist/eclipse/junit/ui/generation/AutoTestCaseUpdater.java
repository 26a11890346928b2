package com.lanrivia.assist.eclipse.junit.ui.generation;

import com.lanrivia.assist.eclipse.analysis.util.ITypeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.JUnitUtilities;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.junit.CodeProJUnit;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationService;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Handles workspace resource change events and initiates an update test case
 * action when certain changes occur. Currently, an update is executed only when
 * a type (class, enum, interface or annotation) is rebuilt.
 */
public class AutoTestCaseUpdater implements IResourceChangeListener
{
	/** The time-based cache used to keep track of previously built types. */
	private TimeBasedCache compilationUnitCache = new TimeBasedCache(ENTRY_LIFETIME);

	/** How long (in milliseconds) to allow entries exist in the cache. */
	private static final int ENTRY_LIFETIME = 300000;

	/** The unique instance of this class. */
	private static final AutoTestCaseUpdater UniqueInstance = new AutoTestCaseUpdater();

	/** The name of the preference that controls whether tests are auto-updated. */
	public static final String AUTO_UPDATE_TEST_CASES_ON_SAVE = "com.lanrivia.assist.eclipse.junit.autoUpdateTestCasesOnSave"; //$NON-NLS-1$

	/**
	 * Constructor - private to ensure there's only one instance of this class.
	 * Use {@link AutoTestCaseUpdater#getInstance()} to get the unique instance.
	 */
	private AutoTestCaseUpdater()
	{ 	
		// empty implementation
	}

	/**
	 * Gets the unique instance of this class.
	 * 
	 * @return The unique instance of this class.
	 */
	public static AutoTestCaseUpdater getInstance()
	{
		return UniqueInstance;
	}

	/**
	 * Returns whether or not auto-update is enabled.
	 * 
	 * @return Whether or not auto-update is enabled.
	 */
	public boolean isEnabled()
	{
		IPreferenceStore preferences = CodeProJUnit.getDefault().getPreferenceStore();
		// Read on every call rather than cached, so setEnabled takes effect for the very next
		// resource event.
		return preferences.getBoolean(AUTO_UPDATE_TEST_CASES_ON_SAVE);
	}

	/**
	 * Changes whether or not auto-update is enabled.
	 * 
	 * @param enabled
	 *            Whether or not auto-update should be enabled.
	 */
	public void setEnabled(boolean enabled)
	{
		IPreferenceStore preferences = CodeProJUnit.getDefault().getPreferenceStore();
		preferences.setValue(AUTO_UPDATE_TEST_CASES_ON_SAVE, enabled);
	}

	/* (non-Javadoc)
	 * Method declared on IResourceChangeListener.
	 */
	public void resourceChanged(IResourceChangeEvent event)
	{
		if (isEnabled())
		{
			// If auto-build is enabled...
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			if (workspace.isAutoBuilding())
			{
				// ...then we can use the resource events to detect when
				//    classes are implicitly compiled.
				processDelta(event.getDelta());
			}
			else
			{
				// If auto-build is disabled, we can't consume resource events
				//    to detect auto-compile.  In that case, the auto-update
				//    option is disabled.
				setEnabled(false);
				// The preference is cleared before the message is queued, so later events already
				// see auto-update as off.
				CodeProUI.asyncExecUI(new Runnable()
				{
					public void run()
					{
						CodeProUI.showMessage(
							"The \"Automatically update test cases on save\" option has been disabled because the \"Build Automatically\" option was disabled.",
							"Inconsistent Settings");
					}
				});
			}
		}
	}

	/**
	 * Attempts to update test cases when appropriate.
	 * 
	 * @param delta
	 *            The workspace resource change.
	 */
	private void processDelta(IResourceDelta delta)
	{
		// Traverse the tree of IResourceDeltas, building the cache or
		//    updating test cases.
		if (delta != null)
		{
			// Events without a delta still reach the expiry step below.
			processChildrenOfDelta(delta);
		}

		// Get list of cache entries that should be removed now that we're done with
		//    the current resource delta.
		List oldCacheEntries = compilationUnitCache.getOldEntries();

		// Remove deprecated cache entries at once.
		if (Tracer.isDebugging())
		{
			for (int i = 0; i < oldCacheEntries.size(); i++)
			{
				Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/autoTestCaseUpdater", //$NON-NLS-1$
					"Removing entry from cache: " + oldCacheEntries.get(i)); //$NON-NLS-1$
			}
		}
		// Expiry runs after the traversal, so an old unit can still be matched by a class file in
		// the same event. The keys are collected after the traversal, so one refreshed during it
		// is kept. Removing a key that processClassFile already took out does nothing.
		compilationUnitCache.removeAll(oldCacheEntries);
	}

	/**
	 * Attempts to update the test cases contained in each resource affected by
	 * a resource delta.
	 * 
	 * @param delta
	 *            The delta for one or more resources.
	 */
	private void processChildrenOfDelta(IResourceDelta delta)
	{	
		IResourceDelta[] affectedChildren;
		// Only CHANGED children are visited. Added or removed resources neither fill the cache nor
		// trigger an update.
		affectedChildren = delta.getAffectedChildren(IResourceDelta.CHANGED);	
		for (int i = 0; i < affectedChildren.length; i++)
		{
			IResource resource;
			resource = affectedChildren[i].getResource();	
			// Folders, projects and other containers are walked recursively; only files are turned
			// into Java elements.
			if (resource instanceof IFile)
			{	
				IJavaElement element;
				// For a file that is not a Java source or class file, neither branch below matches
				// and the file is skipped.
				element = JavaCore.create(resource);			
				
				// Try to handle known Java resources.
				if (element instanceof ICompilationUnit)
				{
					// Saving a source only caches it. Tests are generated later, when a changed
					// class file for the same simple type name shows up.
					processCompilationUnit((ICompilationUnit) element);
				}
				else if (element instanceof IClassFile)
				{
					processClassFile((IClassFile) element);
				}
			}
			else
			{					
				// Recurse into other types of elements.
				processChildrenOfDelta(affectedChildren[i]);				
			}	
		}	
	}

	/**
	 * Attempts to process a compilation unit associated with a resource delta.
	 * Currently, this caches the unit under the name of its first type.
	 * 
	 * @param compilationUnit
	 *            The compilation unit to process.
	 */
	private void processCompilationUnit(ICompilationUnit compilationUnit)
	{
		// Get the compilation unit's primary type.
		IType[] allTypes;
		try
		{
			allTypes = compilationUnit.getAllTypes();
		}
		catch (JavaModelException exception)
		{
			// Goes through the capped log method, so repeated failures here are logged at most
			// three times.
			log("Failed to get types from compilation unit: " + compilationUnit.getElementName(), //$NON-NLS-1$
				exception);
			return;
		}
		if (allTypes == null || allTypes.length == 0)
		{
			return;
		}
		// Only the first type is used as the key, by simple name. Units whose first types share a
		// name, even in different packages, share one entry.
		IType type = allTypes[0];
		if (type == null)
		{
			return;
		}
		String typeName =  type.getElementName();

		// Cache the compilation unit.
		compilationUnitCache.put(typeName, compilationUnit);
	}

	/**
	 * Attempts to process a compiled class associated with a resource delta.
	 * Currently, this simply updates the associated test cases, if any.
	 * 
	 * @param classFile
	 *            The compiled class file.
	 */
	private void processClassFile(IClassFile classFile)
	{
		IType type = classFile.getType();
		if (type == null)
		{
			return;
		}
		String typeName = type.getElementName();

		// Locate the affected compilation unit...
		ICompilationUnit compilationUnit = compilationUnitCache.remove(typeName);
		if (compilationUnit != null)
		{
			updateTests(compilationUnit);
		}
	}

	/**
	 * Generates tests for the provided compilation unit unless one of its types
	 * is test-related or cannot be resolved. Otherwise does nothing.
	 * 
	 * @param compilationUnit
	 *            The compilation unit to update.
	 */
	private void updateTests(ICompilationUnit compilationUnit)
	{
		boolean someTypeIsTestRelated = false;

		// If this unit has disappeared (refactored elsewhere, etc),
		//    we need to take no further action...
		if (!compilationUnit.exists())
		{
			return;
		}

		// If any type in the compilation unit is test-related or unresolvable,
		//    we don't update its tests...
		try
		{
			IType[] types = compilationUnit.getTypes();
			// The unit is skipped if any of its types has no declaration or is test-related.
			for (int i = 0; i < types.length && !someTypeIsTestRelated; i++)
			{
				IType type = types[i];
				AbstractTypeDeclaration typeDeclaration = ITypeUtilities.getTypeDeclaration(type);
				if (typeDeclaration == null)
				{
					// ...ignore broken/new types.
					someTypeIsTestRelated = true;
					// Note: breaks out of for-loop
					break;
				}
				ITypeBinding typeBinding = typeDeclaration.resolveBinding();
				if (JUnitUtilities.isTestRelatedClass(typeBinding))
				{
					// ...ignore test-related types.
					someTypeIsTestRelated = true;
					// Note: breaks out of for-loop
					break;
				}
			}
		}
		catch (JavaModelException e)
		{
			// If testing the types from the unit fails, log the exception.
			Logger.log("Failed while auto-updating.", e); //$NON-NLS-1$
			someTypeIsTestRelated = true;
		}
		catch (Exception e)
		{
			// On an exception the unit is treated as unresolvable, so generation is skipped.
			Logger.log("Failed while auto-updating.", e); //$NON-NLS-1$
			someTypeIsTestRelated = true;
		}

		if (!someTypeIsTestRelated)
		{
			// Update the contents of the unit.
			try
			{
				TestGenerationService.getService().generateTestsFor(
					new ICompilationUnit[] {compilationUnit});
			}
			catch (Exception exception)
			{
				Logger.log("Failed while auto updating.", exception); //$NON-NLS-1$
			}
		}
	}

	/** The number of remaining times to log JavaModelExceptions. */
	private int exceptionCount = 3;

	/**
	 * Logs a Java Model exception, limiting the total number of such
	 * exceptions that are logged.
	 * 
	 * @param message
	 *            The message to log.
	 * @param exception
	 *            The exception to log.
	 */
	private void log(String message, JavaModelException exception)
	{
		// The limit is per instance and never reset. Since there is one shared instance, at most
		// three such exceptions are logged in total.
		if (exceptionCount >= 1)
		{
			exceptionCount--;
			Logger.log(message, exception);
		}
	}

	/**
	 * A cache that keeps track of the time-stamped entries added to it and
	 * provides access to the oldest of those entries.
	 */
	public static class TimeBasedCache
	{
		/** The maximum, in milliseconds, that an entry should exist before being expunged. */
		private long timeThreshold;

		/** The actual cache. */
		private HashMap cache = new HashMap();

		/**
		 * Constructs a cache. Entries left in the cache for a greater amount
		 * of time then the given duration should be returned by the method
		 * {@link #getOldEntries()}.
		 * 
		 * @param timeThreshold
		 *            The maximum allowed age of a cache entry, in milliseconds.
		 */
		public TimeBasedCache(long timeThreshold)
		{
			super();
			this.timeThreshold = timeThreshold;
		}

		/**
		 * Returns a list of 'old' entries: those that have been in the cache
		 * for longer than the cache's time-based threshold.
		 * 
		 * @return A list of keys referring to entries that were found to be
		 * 		deprecated.
		 */
		public List getOldEntries()
		{
			ArrayList oldEntries = new ArrayList();

			// Loop over each cache entry, probing them to find and record their keys
			//    within the returned list.
			Iterator keys = cache.keySet().iterator();
			Object key;
			CacheEntry entry;
			while (keys.hasNext())
			{
				key = keys.next();
				entry = (CacheEntry) cache.get(key);
				// An entry counts as old only once strictly more than the threshold has passed
				// since its time stamp.
				if (entry.isOlderThan(timeThreshold))
				{
					oldEntries.add(key);
				}
			}

			return oldEntries;
		}

		/**
		 * Puts an entry in the cache or, if an entry already exists for the
		 * key, replaces its compilation unit and refreshes its time stamp.
		 * 
		 * @param typeName
		 *            The key to place in the cache.
		 * @param compilationUnit
		 *            The value to place in the cache.
		 */
		public void put(String typeName, ICompilationUnit compilationUnit)
		{
			CacheEntry entry = (CacheEntry) cache.get(typeName);
			if (entry == null)
			{
				entry = new CacheEntry(compilationUnit);
				// A new entry is stored only for an unseen key. For a known key, the
				// compilation unit is replaced and its time stamp is refreshed.
				cache.put(typeName, entry);
			}
			else
			{
				entry.compilationUnit = compilationUnit;
				entry.refreshTimestamp();
			}
		}

		/**
		 * Removes an entry from the cache.
		 * 
		 * @param typeName
		 *            The key to look for in the cache.
		 * @return The value referenced by the key in the cache.
		 */
		public ICompilationUnit remove(String typeName)
		{
			CacheEntry entry = (CacheEntry) cache.remove(typeName);
			if (entry == null)
			{
				// Null means no entry for this key, either never cached or already removed or
				// expired.
				return null;
			}
			return entry.getCompilationUnit();
		}

		/**
		 * Removes zero, one or more entries from the cache.
		 * 
		 * @param entries
		 *            The keys mapping to the entries to remove.
		 */
		public void removeAll(List entries)
		{
			int count = entries.size();
			for (int i = 0; i < count; i++)
			{
				// Keys that are no longer present are ignored.
				cache.remove(entries.get(i));
			}
		}
	}

	/** A cache entry containing both a compilation unit and a time stamp. */
	public static class CacheEntry
	{
		/** The compilation unit stored in the cache. */
		private ICompilationUnit compilationUnit;

		/** The time stamp associated with the compilation unit. */
		private long timeStamp;

		/**
		 * Constructs a cache entry with the given compilation unit. The
		 * compilation unit's time stamp is set to the current time.
		 * 
		 * @param compilationUnit
		 *            The compilation unit contained by the entry.
		 */
		public CacheEntry(ICompilationUnit compilationUnit)
		{
			super();

			this.compilationUnit = compilationUnit;
			// Wall-clock time, so a change to the system clock shifts every entry's apparent age.
			this.timeStamp = System.currentTimeMillis();
		}

		/**
		 * Returns the compilation unit contained within this entry.
		 * 
		 * @return The entry's compilation unit.
		 */
		public ICompilationUnit getCompilationUnit()
		{
			return compilationUnit;
		}

		/**
		 * Refreshes the time stamp associated with the compilation unit in
		 * this entry to the current time.
		 */
		public void refreshTimestamp()
		{
			timeStamp = System.currentTimeMillis();
		}

		/**
		 * Returns a value indicating whether or not more than the given
		 * duration has passed since this entry's time stamp.
		 * 
		 * @param duration
		 *            The duration, in milliseconds, to compare the entry with.
		 * @return A value indicating whether or not this entry is older than
		 *          the given duration.
		 */
		public boolean isOlderThan(long duration)
		{
			// For example, stored at t=1000 with a threshold of 300000, the entry is old from
			// t=301001 on. At exactly 301000 it is not.
			if (timeStamp + duration < System.currentTimeMillis())
			{
				return true;
			}
			return false;
		}
	}
}

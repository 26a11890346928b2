package com.lanrivia.assist.eclipse.core.util;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ResourceUtils {

	private ResourceUtils() {
	}

	/**
	 * Refresh the resource for the given file. This may be null if file doesn't
	 * exist.
	 *
	 * @param file the file whose resources equivalent will be refreshed
	 */
	public static void refreshFile(File file) throws CoreException {
		// A null or missing file is a no-op.
		if (file==null || !file.exists()) {
			return;
		}
		final IPath path = new Path(file.getAbsolutePath());
		// null when the location is not inside the workspace; such files are skipped.
		final IFile resFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
		if (resFile==null) {
			return;
		}
		// Refreshes only this file, not its children, and reports no progress.
		resFile.refreshLocal(IResource.DEPTH_ZERO,null);
	}

	/**
	 * Returns array of IResource elements. Assumes that the <code>java.util.Collection</code>
	 * object passed contains only instances of <code>IResource</code> classes.
	 */
	public static IResource[] toResourceArray(Collection coll) {
		// Any element that is not an IResource makes the typed toArray fail.
		return (IResource[]) coll.toArray(new IResource[coll.size()]);
	}

	/**
	 * Sorts the IResource array elements in place.
	 *
	 * @param   resources   <code>IResource</code> to sort.
	 */
	public static void sortInPlace(IResource[] resources) {
	  Arrays.sort(resources, PATH_COMPARATOR);
	}
	/**
	 * Returns a sorted array of resources.
	 *
	 * @param   resources array of <code>IResource</code> to sort.
	 */
	public static IResource[] sort(IResource[] resources) {
	  final int count = resources.length;
	  final IResource[] result = new IResource[count];
	
	  // A shallow copy, so the caller's array keeps its order while the same resource objects are
	  // shared.
	  System.arraycopy(resources, 0, result, 0, count);
	
	  sortInPlace(result);
	
	  return result;
	}
	/**
	 * The <code>Comparator</code> used to sort.
	 */
	private final static Comparator PATH_COMPARATOR =
	  new Comparator() {
	    public int compare(Object obj1, Object obj2) {
	      return compareResources((IResource)obj1, (IResource)obj2);}
	
	    public int compareResources(IResource res1, IResource res2) {
	      // Orders by full workspace path string, case-sensitively, e.g. "/p/B" sorts before
	      // "/p/a".
	      return res1.getFullPath().toString().compareTo(res2.getFullPath().toString());
	    }
	};
}

/*
 * Converts workspace resources to portable full-path strings and back, and strips file extensions.
 */
package com.lanrivia.eclipse.analysis.similarcode.util;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ExternalizingUtils
{
	public static String resourceToString(IResource resource)
	{
		String path = null;
		path = resource.getFullPath().toPortableString();
		return path;
	}

	public static IResource stringToResource(String path)
	{
		IPath p = Path.fromPortableString(path);
		// findMember gives null when nothing exists at that path.
		return ResourcesPlugin.getWorkspace().getRoot().findMember(p);
	}

	public static String removeExtension(String path)
	{
		// Cuts at the last dot, so src/Foo.java gives src/Foo; a path with no dot is returned
		// unchanged.
		int pos = path.lastIndexOf('.');
		String newPath;
		if (pos >= 0)
		{
			newPath = path.substring(0, pos);
		}
		else
		{
			newPath = path;
		}
		return newPath;
	}
}

/*
 * Maps an Ant file set element to and from Eclipse workspace resources. A resource becomes a dir
 * path relative to a base location, plus an includes name when it is a single file. asResource
 * turns such an element back into one container or file when it is that simple. Each model wraps
 * an element it shares with its parent task, so fromXML reads the parent's children in place and
 * edits land in the same tree.
 */
package com.lanrivia.assist.eclipse.analysis.ui.ant.model;

import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A simple object model for the Ant &lt;fileset&gt; ant task, but restricted to the following
 * Ant attributes: dir, includes. Note that the base directory for any relative "dir"
 * attribute is assumed to be the same as the location of the associated Ant build file
 * that contains this task.
 */
public class FileSetAntModel
{

	public static final FileSetAntModel[] NONE = new FileSetAntModel[0];
	
	
	/**
	 * A comparator to sort file sets based on the directory containing the file set.
	 */
	public static final Comparator SORT_BY_DIR = new Comparator()
	{
		// A set with a non-empty dir comes before one without, and two non-empty dirs compare as
		// strings, so "lib" sorts before "src". Equal or both-empty dirs fall back to the
		// difference of hash codes.
		public int compare(Object o1, Object o2)
		{
			String dir1 = ((FileSetAntModel)o1).getDir();
			String dir2 = ((FileSetAntModel)o2).getDir();
			if (dir1 != null && dir1.length() > 0)
			{
				if (dir2 != null && dir2.length() > 0)
				{
					int result = dir1.compareTo(dir2);
					if (result != 0)
						return result;
					if (o1 == o2)
						return 0;
				}
				else
				{
					return -1;
				}
			}
			else if (dir2 != null && dir2.length() > 0)
			{
				return 1;
			}
			
			// Distinct file sets with equal or empty dir attributes 
			// are ordered by their hash codes.
			return o1.hashCode() - o2.hashCode();
		}
	};
	
	
	private final XMLElement _element;

	private static final String FILE_SET_TAG = "fileSet";
	private static final String DIR_TAG = "dir";
	private static final String INCLUDES_TAG = "includes";

	
	/**
	 * For a file, dir is its parent folder relative to baseLoc and includes is the file name; for
	 * any other resource only dir is set.
	 */
	public FileSetAntModel(IPath baseLoc, IResource resource)
	{
		this(new XMLElement(FILE_SET_TAG));
		
		if (resource.getType() == IResource.FILE)
		{
			setDir(relativePath(baseLoc, resource.getParent()).toString());
			setIncludes(resource.getName());
		}
		else
		{
			setDir(relativePath(baseLoc, resource).toString());
		}
	}
	
	
	private FileSetAntModel(XMLElement element)
	{
		JLibUtils.checkParameter("element", element != null);
		_element = element;
	}
	
	
	public String getShortDescription()
	{
		return getDir();
	}


	public String getDir()
	{
		return _element.getValue(DIR_TAG);
	}
	
	
	public void setDir(String dir)
	{
		_element.setValue(DIR_TAG, dir);
	}
	
	
	public String getIncludes()
	{
		return _element.getValue(INCLUDES_TAG);
	}
	
	
	public void setIncludes(String includes)
	{
		_element.setValue(INCLUDES_TAG, includes);
	}
	
	
	public IResource asResource(IPath baseLoc)
	{
		JLibUtils.checkParameter("baseLoc", baseLoc.getDevice() != null);
		String pathStr = getDir();
		// A fileset with nested child elements is more than a dir and includes pair, so it maps to
		// no single resource.
		if (pathStr == null || _element.getChildren().length > 0)
			return null;
		
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPath resPath = new Path(pathStr);
		IPath resLoc = resPath;
		// A relative dir such as src resolves against baseLoc, giving C:/ws/proj/src for a base of
		// C:/ws/proj; an absolute dir without a device borrows baseLoc's device.
		if (!resLoc.isAbsolute())
		{
			resLoc = baseLoc.append(resLoc);
		}
		else if (resLoc.getDevice() == null)
		{
			resLoc = resLoc.setDevice(baseLoc.getDevice());
		}
		
		pathStr = getIncludes();
		if (pathStr == null || pathStr.length() == 0)
		{
			// With no includes, any attribute beyond dir means the set is not just a whole folder.
			if (_element.getAttributeCount() > 1)
				return null;
			return root.getContainerForLocation(resLoc);
		}
		
		if (_element.getAttributeCount() > 2 || pathStr.indexOf(',') != -1 || pathStr.indexOf(' ') != -1
			|| pathStr.indexOf('*') != -1 || pathStr.indexOf('?') != -1)
		{
			// Extra attributes, lists or wildcards do not map to a single resource
			return null;
		}
		
		// For dir src and includes A.java, the file looked up is baseLoc/src/A.java.
		return root.getFileForLocation(resLoc.append(pathStr));
	}
	
	
	public static void resourcesIn(
		IPath baseLoc, 
		FileSetAntModel[] filesets, 
		Collection resources, 
		Collection unknown)
	{
		// A null array adds nothing and null entries are skipped; every other set lands in exactly
		// one of the two collections.
		if (filesets != null)
		{
			for (int i = 0; i < filesets.length; i++)
			{
				FileSetAntModel fileset = filesets[i];
				if (fileset != null)
				{
					IResource res = fileset.asResource(baseLoc);
					if (res != null)
						resources.add(res);
					else
						unknown.add(fileset);
				}
			}
		}
	}
	
	
	public static IPath relativePath(IPath baseLoc, IResource resource)
	{
		return relativePath(baseLoc, resource.getLocation());
	}
	
	
	public static IPath relativePath(IPath baseLoc, IPath loc)
	{
		JLibUtils.checkParameter("baseLoc", baseLoc.getDevice() != null);
		String device = loc.getDevice();
		// A location on another device cannot be made relative and is returned unchanged.
		if (device != null && !device.equals(baseLoc.getDevice()))
			return loc;
		IPath relPath = loc.setDevice(null);
		// Each base segment past the shared prefix adds one "..". Base C:/ws/proj and location
		// C:/ws/lib/x share one segment, which leaves lib/x, and proj adds one "..", giving
		// ../lib/x.
		int matchCount = baseLoc.matchingFirstSegments(loc);
		if (matchCount > 0)
		{
			relPath = relPath.removeFirstSegments(matchCount);
			for (int i = matchCount; i < baseLoc.segmentCount(); i++)
				relPath = new Path("..").append(relPath);
		}
		return relPath;
	}
	
	
	public static FileSetAntModel[] fromXML(XMLElement parent)
	{
		ArrayList result = new ArrayList();
		XMLNode[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			XMLNode node = children[i];
			if (node instanceof XMLElement)
			{
				XMLElement elem = (XMLElement)node;
				// Only direct children tagged fileSet are taken, in document order, and an empty
				// result is the shared NONE array.
				if (elem.getTagName().equals(FILE_SET_TAG))
					result.add(new FileSetAntModel(elem));
			}
		}
		return result.size() == 0
				? NONE
				: (FileSetAntModel[])result.toArray(new FileSetAntModel[result.size()]);
	}

	
	public static String shortDescriptionFromXML(XMLElement parent)
	{
		StringBuffer buf = new StringBuffer();
		
		XMLNode[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			XMLNode node = children[i];
			if (node instanceof XMLElement)
			{
				XMLElement elem = (XMLElement)node;
				if (elem.getTagName().equals(FILE_SET_TAG))
				{
					String path = elem.getValue(DIR_TAG);
					if (path != null && path.length() > 0)
					{
						// Sets with an empty dir are skipped. Once the text passes 80 characters,
						// the next set adds ", ..." and ends the loop, so the output can run
						// somewhat over 80.
						if (buf.length() > 0)
						{
							if (buf.length() > 80)
							{
								buf.append(", ...");
								break;
							}
							else
							{
								buf.append(", ");
							}
						}
						buf.append(path);
						path = elem.getValue(INCLUDES_TAG);
						if (path != null && path.length() > 0)
						{
							buf.append('/');
							buf.append(path);
						}
					}
				}
			}
		}
		
		return buf.toString();
	}


	public XMLElement getNode()
	{
		return _element;
	}
}

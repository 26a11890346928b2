package com.lanrivia.eclipse.analysis.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * This class provides utilities for working with resources.
 */
public class ResourceUtilities
{
	/** 
	 * Prevent instantiation. 
	 */
	private ResourceUtilities()
	{
		super();
	}

	/**
	 * Loads the project located in the specified directory. Creates the
	 * project if needed, and opens it.
	 * 
	 * @return the loaded project
	 */
	public static IProject loadExistingProject(String projectDirectory,
												IProgressMonitor monitor)
									throws CoreException
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IPath location = new Path(projectDirectory);
		IProjectDescription description = workspace.loadProjectDescription(location.append(".project")); //$NON-NLS-1$
		if (description == null)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.lanrivia.assist.eclipse.core", 0, //$NON-NLS-1$
					new StringBuffer("Cannot load project located at ").append(location) //$NON-NLS-1$
										.append(": no .project file").toString(), null)); //$NON-NLS-1$
		}

		// The name in .project, not the directory name, decides the workspace name, and the handle
		// is returned whether or not the project exists.
		IProject project = workspace.getRoot().getProject(description.getName());
		if (project.exists())
		{
			// A project with the same name at another location is an error; it is never replaced.
			if (project.getLocation().equals(location))
			{
				// project already exists and matches existing project
				project.open(monitor);
				return project;
			}
			else
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.lanrivia.assist.eclipse.core", 0, //$NON-NLS-1$
						new StringBuffer("Cannot load project located at ").append(location) //$NON-NLS-1$
								.append(": another project with the same name already exists").toString(), null)); //$NON-NLS-1$
			}
		}
		else
		{
			if (null != monitor)
			{
				// Use the progress monitor
				monitor.beginTask("Loading project", 2);
				project.create(description, new SubProgressMonitor(monitor, 1));
				// On cancel, the project is returned created but not opened, and done() is not
				// called.
				if (monitor.isCanceled())
					return project;
				project.open(new SubProgressMonitor(monitor, 1));
				monitor.done();
			}

			else
			{
				// Doesn't use a progress monitor
				project.create(description, null);
				project.open(null);
			}
			return project;
		}
	}

	/**
	 * Create a folder. The parent folder(s) will be created
	 * if they do not already exist.
	 */
	public static void createFolder(IFolder folder)
				throws CoreException
	{
		// The recursion creates ancestors first and stops at the project or root, which are not
		// IFolder.
		if (! folder.exists())
		{
			IContainer parent = folder.getParent();
			if (parent instanceof IFolder)
			{
				createFolder((IFolder)parent);
			}
			folder.create(true, true, null);
		}
	}
	
	/**
	 * Returns the contents of the specified file.
	 */
	public static String getContents(IFile file)
							throws IOException
	{
		BufferedReader reader = null;
		try
		{
			// InputStreamReader without a charset decodes with the platform default, not the
			// file's charset.
			reader = new BufferedReader(new InputStreamReader(file.getContents()));
			StringBuffer buffer = new StringBuffer(10240);
			for (int c = reader.read(); c >= 0; c = reader.read())
			{
				buffer.append((char)c);
			}
			return buffer.toString();
		}
		catch (CoreException ce)
		{
			// The CoreException is wrapped with its cause kept, so callers handle a single
			// exception type.
			IOException ioe = new IOException(ce.getMessage());
			ioe.initCause(ce);
			throw ioe;
		}
		finally
		{
			if (reader != null)
			{
				// Closing the reader also closes the stream from getContents.
				reader.close();
			}
		}
	}
	
	/**
	 * Indicates whether the provided file is read-only.
	 */
	public static boolean isReadOnly(IFile file)
	{
		// Null counts as read-only, so validateEdit returns false for null.
		if (file == null)
		{
			return true;
		}
		else
		{
			ResourceAttributes attributes = file.getResourceAttributes();
			return attributes != null && attributes.isReadOnly();
		}
	}
	
	/**
	 * Validates the edit of the specified file, which consists in
	 * changing the file's 'read-only' attribute, and possibly pop
	 * up a dialog asking the user to confirm the edit if the file
	 * belongs to a version control system.
	 * 
	 * @return <code>true</code> if the file can be changed,
	 * 			i.e. if it is not 'read-only' any longer, or as
	 * 			long as it <i>is</i> already not allowed to 
	 * 			be modified.
	 */
	public static boolean validateEdit(IFile file) {
		if (file == null)
		{
			return false;
		}
		// The status from validateEdit is ignored; the attribute is re-read below and reflects
		// whatever the prompt or team provider decided.
		if (isReadOnly(file))
		{
					// haven't validateEdit yet - attempt it
					ResourcesPlugin.getWorkspace().validateEdit(new IFile[] {file}, IWorkspace.VALIDATE_PROMPT);
			// after validateEdit(), get the status again to see if he intends to make it writeable
		}

		return ! isReadOnly(file);
	}
	
	/**
	 * Returns the root (i.e. ancestor) resources contained in the current resource set.
	 * This method allows to optimize the tree of resources that needs to be analyzed in subsequent operations.
	 * Especially with JDT, passing the root elements of a resource improves performance, as having the
	 * container is cached, and many unnecessary operations can be avoided.
	 * 
	 * 
	 * @param resources set containing all the resources in the tree.
	 * @return the ancestor resources in the provided resources; cannot be <code>null</code>.
	 */
	public static Set getRootResources(Set resources)
	{
		// Strategy:
		// 1/ enumerate the parent folders of the provided resources and store the children of each parent in their parent folder
		// 2/ detect subfolders that are the parents of all children and replace those parents with their parents, beginning from the leaves
		// 3/ select all the remaining folders and files in the tree
		
		int resultSize = resources.size(); // result size arbitrarily set to number of resources, as we assume that resources are mostly FILES and not FOLDERS
		// Keys are parent containers and values are lists of children; every element of the set
		// must be an IResource.
		HashMap folderToChildren = new HashMap(resultSize);

		for (Iterator it = resources.iterator(); it.hasNext();)
		{
			addResourceToMap((IResource)it.next(), folderToChildren);
		}
		
		boolean isModified = true;
		while (isModified)
		{
			isModified = false;
			
			// The keys are copied because the map changes during the pass. The workspace root has
			// no parent, so once it is moved up a null key can appear.
			IContainer[] folders = (IContainer[])folderToChildren.keySet().toArray(new IContainer[folderToChildren.size()]);
			
			// Move to higher level folders the children of a parent whenever that folder contains all these children
			for (int i = 0; i < folders.length; i++)
			{
				IContainer folder = folders[i];
				if (folder == null)
				{
					continue;
				}
				ArrayList elements = (ArrayList)folderToChildren.get(folder);
				
				// Find out whether all elements of that folder are contained in the list of elements
				if (containsAllChildren(folder, elements))
				{
					// then all children are contained in the folder: move up the elements to the parent of that folder
					folderToChildren.remove(folder);
					addResourceToMap(folder, folderToChildren);
					
					// Only a capacity hint: three children replaced by their folder shrink it by
					// two.
					resultSize -= elements.size() - 1;
					// Passes repeat until one moves nothing, so collapsing climbs one level per
					// pass at most.
					isModified = true;
				}
			}
		}

		// Copy to result set all the elements that couldn't be moved up the tree
		HashSet result = new HashSet(resultSize);
		// The result is the union of the lists left in the map.
		for (Iterator elements = folderToChildren.values().iterator(); elements.hasNext();)
		{
			result.addAll((ArrayList)elements.next());
		}
		return result;
	}
	
	/**
	 * Adds the provided resource to the list of resources contained in its parent.
	 * 
	 * @param resource the resource to be added to the map.
	 * @param folderToChildren the map containing the existing resources; will be updated with the new resource.
	 */
	private static void addResourceToMap(IResource resource, HashMap folderToChildren)
	{
		IContainer parent = resource.getParent();
		ArrayList children = (ArrayList)folderToChildren.get(parent);
		if (children == null)
		{
			children = new ArrayList();
			folderToChildren.put(parent, children);
		}
		children.add(resource);
	}
	
	/**
	 * Determines whether the provided folder contains ONLY its children that are also contained in the given list.
	 * That is, returns whether the provided list contains ALL the children of the provided folder.
	 * 
	 * @param folder the folder that must be checked
	 * @param elements the list of elements (used for optimization purposes)
	 * @return <code>true</code> if all children of 'folder' are those provided in 'children'; <code>false</code> otherwise
	 */
	private static boolean containsAllChildren(IContainer folder, ArrayList elements)
	{
		try
		{
			// A folder whose members cannot be read, for instance a closed project, is kept rather
			// than collapsed.
			IResource[] members = folder.members();
			
			for (int i = 0; i < members.length; i++)
			{
				// contains is linear, so each check costs members times list length.
				if (! elements.contains(members[i]))
				{
					return false;
				}
			}
			return true;
		}
		catch (CoreException e)
		{
			return false;
		}
	}
	
	/**
	 * Adds the provided nature to the specified project.
	 * 
	 * @param project the project to be modified
	 * @param natureId the id of the nature to be added to the project
	 * @param monitor the monitor to signal progress
	 */
	public static void addNature(IProject project, String natureId,
									IProgressMonitor monitor)
						throws CoreException
	{
		// The monitor must be non-null. Cancellation is checked before any change is made.
		if (monitor.isCanceled())
		{
			throw new OperationCanceledException();
		}

		monitor.beginTask("Adding nature", 1);
		try
		{
			// Test that the nature isn't already there
			if (! project.hasNature(natureId))
			{
				IProjectDescription description = project.getDescription();
				String[] prevNatures = description.getNatureIds();
				int length = prevNatures.length;
				// The new nature is appended after the existing ones, which keep their order.
				String[] newNatures = new String[length + 1];
				System.arraycopy(prevNatures, 0, newNatures, 0, length);
				newNatures[length] = natureId;
				description.setNatureIds(newNatures);
	
				// done() runs in the finally block whether or not setDescription throws.
				project.setDescription(description, monitor); // may throw CoreException
			}
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * Removes and deletes the provided nature from the specified project.
	 * 
	 * @param project the project to be modified
	 * @param natureId the id of the nature to be removed from the project
	 * @param monitor the monitor to signal progress
	 */
	public static void removeNature(IProject project, String natureId,
									IProgressMonitor monitor)
						throws CoreException
	{
		if (monitor.isCanceled())
		{
			throw new OperationCanceledException();
		}

		monitor.beginTask("Removing nature", 1);
		try
		{
			// Test that the nature is there
			if (project.hasNature(natureId))
			{
				IProjectDescription description = project.getDescription();
				String[] prevNatures = description.getNatureIds();
				int length = prevNatures.length;
				// Sized for one removed entry, based on hasNature having reported natureId
				// present.
				String[] newNatures = new String[length - 1];
				int i = 0;
				int j = 0;
				while (i < length)
				{
					if (prevNatures[i].equals(natureId))
					{
						// get rid of that one
						i++;
					}
					else
					{
						newNatures[j++] = prevNatures[i++];
					}
				}
				description.setNatureIds(newNatures);
	
				project.setDescription(description, monitor); // may throw CoreException
			}
		}
		finally
		{
			monitor.done();
		}
	}
}

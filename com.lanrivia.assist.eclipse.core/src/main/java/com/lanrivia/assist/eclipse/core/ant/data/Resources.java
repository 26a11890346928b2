package com.lanrivia.assist.eclipse.core.ant.data;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Utility class that represents a set of files/resources.
 * {@link #encode(com.lanrivia.jlib.xml.XMLElement)} and
 * {@link #encodeData(com.lanrivia.jlib.xml.XMLElement)} convert instances to
 * their XML representation. {@link #decode(com.lanrivia.jlib.xml.XMLElement)} and
 * {@link #decodeData(com.lanrivia.jlib.xml.XMLElement)} convert XML representations
 * into instances of this class.
 */
public class Resources extends ItemList {
	
	public Resources() {
	}

	public Resources(Object[] known, Collection unknown) {
		this(Arrays.asList(known), unknown);
	}
	
	public Resources(Collection known, Collection unknown) {
		super(known, unknown);
	}
	
	/**
	 * Workspace paths are tried first; otherwise the name is read as a Java handle identifier. A
	 * null result leaves the name unknown.
	 */
	protected Object findItem(String itemName) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource res = root.findMember(itemName);
		if (res != null)
			return res;

		return JavaCore.create(itemName);
	}

    /**
     * This is the inverse of findItem: Java elements encode as handle identifiers and resources as
     * full workspace paths.
     */
    protected String getItemName(Object item) {
		return 
			(item instanceof IJavaElement) ? 
				((IJavaElement)item).getHandleIdentifier() : 
				((IResource)item).getFullPath().toString();
    }

	/**
	 * Ensures that only valid items are added.
	 */
	protected boolean isValidItem(Object item) {
		return 
			(item instanceof IJavaElement || item instanceof IResource)
			? true
			: false;
	}

	public String getTagName() {
		return "Resources";
	}

	/**
	 * Converts all known objects to {@link IResource} objects where possible.
	 */
	public void convertToResources() {
		// Works on a copy and installs it through setKnown at the end.
		List resources = new ArrayList(getKnown());
		ListIterator iter = resources.listIterator();
		
		while (iter.hasNext())  {
		    Object item = iter.next();
		    if (!(item instanceof IJavaElement))
		        continue;
		    
	        IResource res;
			try {
	            res = ((IJavaElement)item).getUnderlyingResource();
            }
            catch (CoreException e) {
            	// No underlying resource available so skip over
            	continue;
            }
			// Elements outside the workspace have no resource
			if (res == null)
				continue;
		    
		    // Removing and then adding through the iterator replaces the element at the same
		    // position.
		    iter.remove();
		    iter.add(res);
		}
		setKnown(resources);
	}
	
	/**
	 * Converts all known objects to {@link IJavaElement} objects where possible.
	 */
	public void convertToJavaElements() {
		List resources = new ArrayList(getKnown());
		ListIterator iter = resources.listIterator();
		
		while (iter.hasNext())  {
		    Object item = iter.next();
		    if (!(item instanceof IResource))
		        continue;
		    
		    // A null result means the resource has no Java counterpart, so it stays as it is.
		    IJavaElement elem = JavaCore.create((IResource)item);
		    if (elem == null)
		        continue;
		    
		    iter.remove();
		    iter.add(elem);
		}
		setKnown(resources);
	}
	
	/**
	 * Replaces the current set of resources with their
	 * recursive contents. This traverses only {@link IContainer}
	 * objects and only scans for additions.
	 * 
	 * @see #expandExcluding(String[])
	 * @see #collapse()
	 */
	public void expand() {
		expandExcluding(null);
	}
	
	/**
	 * Replaces the current set of resources with their
	 * recursive contents. This traverses only {@link IContainer}
	 * objects and only scans for additions.
	 * 
	 * @param excludes wildcard strings for names to be excluded (may be null for none)
	 * 
	 * @see #expand()
	 * @see #collapse()
	 */
	public void expandExcluding(String[] excludes) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		List resources = new ArrayList(getKnown());
		ListIterator iter = resources.listIterator();
loop:	while (iter.hasNext())  {
		    Object item = iter.next();
		    if (!(item instanceof IResource))
		        continue;
		    
		    if(excludes != null) {
			    String resName = ((IResource)item).getName();
			    for(int i=0; i < excludes.length; i++) {
			    	// Matching is case-insensitive against the last name segment only. Any
			    	// matching resource is dropped, files as well as containers.
			    	if(StringUtilities.matchesIgnoreCase(excludes[i], resName)) {
			    		iter.remove();
			    		continue loop;
			    	}
			    }
		    }
		    
		    // TODO Does this logic handle symbolic links?
		    if (!(item instanceof IContainer))
		        continue;
		    
		    IResource[] children;
			try {
			    children = ((IContainer)item).members();
		    } 
			catch (CoreException e) {
		    	// Not accessible so skip over
		    	continue;
		    }

		    IPath outputPath = null;
		    if (item instanceof IProject) {
		    	IJavaProject javaProj = JavaCore.create((IProject)item);
		    	if (javaProj != null)
					try {
				        outputPath = javaProj.getOutputLocation();
			        } 
					catch (JavaModelException e) {
						outputPath = null;
			        }
		    }
		    
		    // The container is replaced by its children. Each child is added and the iterator then
		    // steps back, so the child is the next element visited. Adding in reverse keeps the
		    // original order: for [a, b], b is added, then a in front of it, and iteration resumes
		    // at a. This expands subfolders depth-first.
		    iter.remove();
	        int i = children.length;
	        while (--i >= 0) {
		        IResource child = children[i];

		        // Exclude the default output folder in projects
		        if (child.getFullPath().equals(outputPath))
		        	continue;

		        // Skip class files whose source file still exists
		        if ("class".equalsIgnoreCase(child.getFileExtension())) {
		        	// For example, /p/src/A.class is dropped when /p/src/A.java exists.
		        	IPath javaPath = child.getFullPath().removeFileExtension().addFileExtension("java");
		        	IResource javaRes = root.findMember(javaPath);
		        	if (javaRes != null)
		        		continue;
		        }
		        
		        iter.add(child);
		        iter.previous();
	        }
		}
		setKnown(resources);
	}

	/**
	 * Consolidates the set of resources represented by this object.
	 * It looks at each known {@link IResource} to see if all of it's 
	 * siblings also exist. If so, it is removed and the common parent 
	 * added. Note that all files that can't be reduced into a parent 
	 * remain.
	 * TODO This only works with files in the same container although 
	 * it could be enhanced to track libs (parent of src) output 
	 * folders (parent of bin/class) and java files (parent of class).
	 */
	public void collapse() {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		Set parents = new HashSet();
		// A set loses order and merges duplicates, so the collapsed result has no defined order.
		Set resources = new HashSet(getKnown());
		Iterator iter = resources.iterator();
loop:	while (iter.hasNext())  {
		    Object item = iter.next();
		    // Projects are never folded into their parent.
		    if (!(item instanceof IResource) || (item instanceof IProject))
		        continue;

		    IContainer parent = ((IResource)item).getParent();
		    // parents holds containers already checked since the last collapse, so each one is
		    // examined only once per pass.
		    if (parents.contains(parent))
		    	continue;
		    
			// Exclude the default output folder in projects
		    IPath outputPath = null;
		    if (parent instanceof IProject) {
		    	IJavaProject javaProj = JavaCore.create((IProject)parent);
		    	if (javaProj != null)
					try {
				        outputPath = javaProj.getOutputLocation();
			        } 
					catch (JavaModelException e) {
						outputPath = null;
			        }
		    }
		    parents.add(parent);

		    IResource[] children;
			try {
			    children = parent.members();
		    } 
			catch (CoreException e) {
		    	// Not accessible so skip over
		    	continue;
		    }
	        for (int i = 0; i < children.length; i++) {
		        IResource child = children[i];
		        // A sibling missing from the set blocks the collapse, unless it is the project
		        // output folder or a class file whose .java source is in the set.
		        if (!resources.contains(child) && !child.getFullPath().equals(outputPath)) {

		    		// A missing class file is only acceptable if its source file is in the set
		        	if(!"class".equalsIgnoreCase(child.getFileExtension()))
		        	    continue loop;
		        	IPath javaPath = child.getFullPath().removeFileExtension().addFileExtension("java");
		        	IResource javaRes = root.findMember(javaPath);
		        	if (javaRes == null || !resources.contains(javaRes))
		        	    continue loop;
		        }
	        }
	        // Children are replaced by their parent, which may in turn collapse into its own
	        // parent. Modifying the set invalidates the iterator and may enable new collapses, so
	        // the checked parents are cleared and iteration restarts.
	        resources.removeAll(Arrays.asList(children));
	        resources.add(parent);
	        parents.clear();
	        
	        // Restart
	        iter = resources.iterator();
		}
		setKnown(resources);
	}

}

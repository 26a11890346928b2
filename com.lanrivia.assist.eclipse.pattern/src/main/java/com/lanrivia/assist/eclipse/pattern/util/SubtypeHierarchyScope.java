package com.lanrivia.assist.eclipse.pattern.util;

import com.lanrivia.assist.eclipse.core.search.AbstractSearchScope;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;

/**
 * A search scope made of a root type and all of its subtypes. This scope knows about
 * enclosing projects and jars in order to optimize index consultation (only consult indexes of
 * projects and jars that are in the scope).
 *
 * @see IJavaSearchScope
 */
public class SubtypeHierarchyScope extends AbstractSearchScope implements IJavaSearchScope {

    protected IType rootType;
    private ITypeHierarchy fHierarchy;
    private IType[] fTypes;
    /*
    * Paths of the form "jar|package/Type.class" for the scope's types found in archives.
    */
    private HashSet resourcePaths;
    /*
    * Collection of projects and jars that enclose the scope's elements.
    */
    private IPath[] enclosingProjectsAndJars;
    /*
    * Internal structure of the scope, a collection of resources
    * underlying the scope's types.
    */
    protected IResource[] elements;
    /*
    * The number of elements in the elements collection.
    */
    protected int elementCount;
    protected boolean needsRefresh;

    /*
    * Adds a resource to this path
    */
    public void add(IResource element) {
        // Grows by doubling, e.g. 5 -> 10 -> 20. This relies on initialize() having made the array
        // non-empty, because a zero-length array would double to zero.
        if (this.elementCount == this.elements.length)
            System.arraycopy(
                this.elements,
                0,
                this.elements = new IResource[this.elementCount * 2],
                0,
                this.elementCount);
        this.elements[this.elementCount++] = element;
    }

    public SubtypeHierarchyScope(IType type) throws JavaModelException {
        // Must run before buildResourceVector, which calls add() and fills resourcePaths. Both
        // need the collections allocated here.
        initialize();
        rootType = type;
        fHierarchy = type.newTypeHierarchy(null);
        buildResourceVector();
    }

    /**
     * Fills fTypes with rootType at index 0 followed by its subtypes. For each type it records its
     * underlying resource, its archive entry path, and its enclosing project or jar.
     */
    private void buildResourceVector() throws JavaModelException {
        HashMap resources = new HashMap();
        HashMap paths = new HashMap();
        IType[] subtypes = fHierarchy.getAllSubtypes(rootType);
        fTypes = new IType[subtypes.length + 1];
        fTypes[0] = rootType;
        System.arraycopy(subtypes, 0, fTypes, 1, subtypes.length);
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        for (int i = 0; i < fTypes.length; i++) {
            IType type = fTypes[i];
            IResource resource = type.getUnderlyingResource();
            if (resource != null) {
                // resource is associated with a java element
                if (resources.get(resource) == null) {
                    resources.put(resource, resource);
                    add(resource);
                }
            }
            // Casts the package fragment's parent to a package fragment root.
            IPackageFragmentRoot root = (IPackageFragmentRoot)type.getPackageFragment().getParent();
            if (root.isArchive()) {
                IPath jarPath = root.getPath();
                String zipFileName = null;
                Object target = getTarget(workspaceRoot, jarPath, true);
                if (target instanceof IFile) {
                    zipFileName = jarPath.toString();
                } else if (target instanceof File) {
                    zipFileName = ((File)target).getPath();
                } else {
                    // An archive whose target is neither a workspace file nor an existing external
                    // file is skipped. It gets no entry in resourcePaths and is left out of
                    // enclosingProjectsAndJars.
                    continue;
                }
                // For type p.q.Foo in /P/lib/a.jar this gives "/P/lib/a.jar|p/q/Foo.class".
                // encloses(String) matches it exactly, so callers must use the same format.
                final String resourcePath =
                    new StringBuffer(String.valueOf(zipFileName)).append("|").append(
                        type.getFullyQualifiedName().replace('.', '/')).append(
                        ".class").toString(); //$NON-NLS-1$
                this.resourcePaths.add(resourcePath);
                // Keyed by path so each jar or project is listed once. The type stored as the
                // value is never read.
                paths.put(jarPath, type);
            } else {
                paths.put(
                    type.getJavaProject().getProject().getFullPath(),
                    type);
            }
        }
        // Order follows HashMap iteration and is unspecified.
        this.enclosingProjectsAndJars = new IPath[paths.size()];
        int i = 0;
        for (Iterator iter = paths.keySet().iterator(); iter.hasNext();) {
            this.enclosingProjectsAndJars[i++] = (IPath)iter.next();
        }
    }

    /**
     * Paths containing "|" are archive entries and must equal a recorded entry. Any other path is
     * matched by string prefix against each element's full path.
     */
    public boolean encloses(String resourcePath) {
        if (this.needsRefresh) {
            try {
                // If refresh fails, the query answers false rather than throwing.
                refresh();
            } catch (JavaModelException e) {
                return false;
            }
        }
        int separatorIndex = resourcePath.indexOf("|");
        if (separatorIndex != -1) { // entry inside a jar
            return this.resourcePaths.contains(resourcePath);
        } else {
            // internal resource path
            String fullPath;
            for (int i = 0; i < this.elementCount; i++) {
                fullPath = this.elements[i].getFullPath().toString();
                if (resourcePath.startsWith(fullPath))
                    return true;
            }
            return false;
        }
    }

    /**
     * Members are resolved to their declaring type. Elements that are neither types nor members
     * are never enclosed.
     */
    public boolean encloses(IJavaElement element) {
        if (this.needsRefresh) {
            try {
                refresh();
            } catch (JavaModelException e) {
                return false;
            }
        }
        IType type = null;
        if (element instanceof IType) {
            type = (IType)element;
        } else if (element instanceof IMember) {
            type = ((IMember)element).getDeclaringType();
        }
        if (type != null) {
            if (isScopeType(type)) {
                return true;
            }
            // A source type may come from a working copy, so it is mapped to its original before
            // the second hierarchy check. Binary types get only the first check.
            if (!type.isBinary()) {
                // get original type (when the package fragment is a working copy)
                type = (IType)type.getCompilationUnit().getOriginal(type);
                if (type == null)
                    return false;
                return isScopeType(type);
            }
        }
        return false;
    }

    private boolean isScopeType(IType type) {
        for (int i = 0; i < fTypes.length; i++) {
            if (fTypes[i].equals(type))
                return true;
        }
        return false;
    }

    /*
    * Does not match with resource(s) appearing as children of the scope.
    */
    protected boolean encloses(IResource element) {
        IPath elementPath = element.getFullPath();
        for (int i = 0; i < this.elementCount; i++) {
            IResource scopeElement = this.elements[i];
            IPath scopePath = scopeElement.getFullPath();
            if (scopePath.isPrefixOf(elementPath)) {
                return true;
            }
        }
        return false;
    }

    public IPath[] enclosingProjectsAndJars() {
        if (this.needsRefresh) {
            try {
                refresh();
            } catch (JavaModelException e) {
                // On refresh failure, callers get an empty array instead of an exception.
                return new IPath[] {};
            }
        }
        return this.enclosingProjectsAndJars;
    }

    protected void initialize() {
        this.resourcePaths = new HashSet();
        this.elements = new IResource[5];
        this.elementCount = 0;
        this.needsRefresh = false;
    }

    public void processDelta(IJavaElementDelta delta) {
        if (this.needsRefresh) {
            return;
        }
    }

    /**
     * Old elements and entries are cleared first, then the hierarchy is recomputed, then the
     * vectors are rebuilt from the current subtypes.
     */
    protected void refresh() throws JavaModelException {
        initialize();
        fHierarchy.refresh(null);
        buildResourceVector();
    }

    public String toString() {
        return "HierarchyScope on "
            + fHierarchy.getType().toString();
    }

    // JavaSearchScope related methods
    public boolean includesBinaries() {
        // Always true. The setters below ignore their arguments, so these values cannot be
        // changed.
        return true;
    }

    public boolean includesClasspaths() {
        return true;
    }

    public void setIncludesBinaries(boolean includesBinaries) {
        return ;
    }

    public void setIncludesClasspaths(boolean includesClasspaths) {
        return ;
    }

    /**
     * Caches only external files found to exist, and entries are never removed. A missing file is
     * checked again on every call.
     */
    private HashSet existingExternalFiles = new HashSet();

    /**
     * Returns the target object corresponding to the given path which is relative to the given container
     * resource. This is either an <code>IResource</code> for paths reverring to a resource in
     * the workbench, or an <code>File</code> for paths which are
     * external to the workbench, or <code>null</code> if it is not a valid path.
     * 
     * @param container
     *            the container to base path on
     * @param path
     *            the path to find. This is either a workspace-relative path, or possibly an absolute
     *            file system path in OS format.
     * @param checkResourceExistence
     *            a boolean controlling whether existence should be checked on Resource handles.
     *            Specify <code>false</code> for better performance, in cases where the
     *            resulting handle is an <code>IResource</code> which is not used.
     * @return the target of the path in the workspace or filesystem such as an <code>IFile</code>,
     *         <code>File</code> or <code>IResource</code> or <code>null</code>
     */
    public Object getTarget(IContainer container, IPath path, boolean checkResourceExistence) {
        // Sanity check
        if (path == null)
            return null;

        // Try resource relative to the container
        if (path.getDevice() == null) {
            // A path without a device is tried as a member of the container first.
            IResource resource = container.findMember(path);
            if (resource != null) {
                if (checkResourceExistence && !resource.exists())
                    return null;
                return resource;
            }
        }

        // Relative path not found in the workspace -> not found
        if (!path.isAbsolute())
            return null;

        // Try file system
        File externalFile = new File(path.toOSString());
        // Without the existence check, any absolute path not found in the workspace yields a File.
        if (!checkResourceExistence)
            return externalFile;

        // Remember external files already known to exist
        if (existingExternalFiles.contains(externalFile))
            return externalFile;
        if (externalFile.exists()) {
            existingExternalFiles.add(externalFile);
            return externalFile;
        }
        // External file does not exist
        return null;
    }

}

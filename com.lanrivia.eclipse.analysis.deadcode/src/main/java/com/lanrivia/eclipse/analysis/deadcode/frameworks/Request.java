/*
 * Turns a set of Java elements into the workspace resources and projects a dead-code search
 * covers, and walks those resources to collect files. The constructor derives the resource scope
 * from the Java scope, then the project set from the resource scope, so both are fixed once the
 * object exists. Both find methods drive the same inner visitor, which tests each file against an
 * IFileFilter, gathers the accepted ones and advances one shared progress monitor.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks;

import com.lanrivia.eclipse.analysis.deadcode.finders.FullyQualifiedNameSearcher;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.filefiltering.IFileFilter;
import org.eclipse.core.runtime.SubMonitor;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;

public class Request {

    private final IJavaElement[] javaScope;
    private final FullyQualifiedNameSearcher fqnSearcher;
    private final IResource[] resourceScope;
    /**
     * The scope's projects plus every project that references them, transitively, in HashSet
     * order, which is undefined.
     */
    private final IProject[] referencingProjectSet;

    public Request(IJavaElement[] javaScope, FullyQualifiedNameSearcher fqnSearcher) {
        if (javaScope == null) { throw new NullPointerException("javaScope is null"); }
        if (fqnSearcher == null) { throw new NullPointerException("fqnSearcher is null"); }
        this.javaScope = javaScope;
        this.fqnSearcher = fqnSearcher;
        // Must run before the next line, which reads the resourceScope field.
        this.resourceScope = translateJavaElements(javaScope);
        this.referencingProjectSet = allReferencingProjects(resourceScope);
    }

    public FullyQualifiedNameSearcher getFqnSearcher() { return fqnSearcher; }
    public IJavaElement[] getJavaScope() { return javaScope; }
    public IResource[] getResourceScope() { return resourceScope; }
    public IProject[] getReferencingProjectSet() { return referencingProjectSet; }

    /**
     * Returns all files within the resource scope that are accepted by the
     * given filter.
     */
    public final IFile[] findFiles(final IFileFilter filter, final IProgressMonitor monitor) {
        final SubMonitor progress = SubMonitor.convert(monitor, 100);
        final Collection results = new ArrayList(100/*arbitrary size*/);
        for(int i = 0; i < resourceScope.length; i++) {
            final IResource resource = resourceScope[i];
            try {
                // This accept form walks the resource and all of its descendants. A failing entry
                // is logged and skipped, so the result can be partial. A file under two
                // overlapping entries, such as a project and one of its folders, is added twice.
                resource.accept(new CollectingResourceVisitor(progress, results, filter));
            } catch (CoreException e) {
                Logger.log(e);
            }
        }
        return (IFile[]) results.toArray(new IFile[results.size()]);
    }

    /**
     * Returns all files accepted by the given filter that are direct children
     * of the resources in the resource scope.
     */
    public final IFile[] findFilesInProjectRoots(final IFileFilter filter, final IProgressMonitor monitor) {
        final SubMonitor progress = SubMonitor.convert(monitor, 100);
        final Collection results = new ArrayList(100/*arbitrary size*/);
        for(int i = 0; i < resourceScope.length; i++) {
            final IResource resource = resourceScope[i];
            try {
                // DEPTH_ONE visits only the entry itself and its immediate members, without
                // phantoms, so an entry that is itself a file is tested too.
                resource.accept(new CollectingResourceVisitor(progress, results, filter), IResource.DEPTH_ONE, false);
            } catch (CoreException e) {
                Logger.log(e);
            }
        }
        return (IFile[]) results.toArray(new IFile[results.size()]);
    }

    /**
     * Translates Java elements into their corresponding
     * {@link IResource}s.
     *
     * Elements that have no corresponding resource are dropped.
     */
    protected final static IResource[] translateJavaElements(IJavaElement[] scope) {
        Collection result = new ArrayList();
        for(int i = 0; i < scope.length; i++) {
            IJavaElement element = scope[i];
            IResource resource;
            try {
                // A model failure is logged and handled like an element with no resource of its
                // own, so the output can be shorter than the input.
                resource = element.getCorrespondingResource();
            } catch (JavaModelException e) {
                Logger.log(e);
                resource = null;
            }
            if (resource != null) {
                result.add(resource);
            }
        }
        return (IResource[]) result.toArray(new IResource[result.size()]);
    }

    /**
     * Returns the projects of the given resources together with all projects
     * that reference them, directly or indirectly.
     */
    protected final static IProject[] allReferencingProjects(final IResource[] scope) {
        Set projectsToLookIn = new HashSet();
        // identify all referencing projects
        for (int i = 0; i < scope.length; i++) {
            IResource resource = scope[i];
            IProject project = resource.getProject();
            // Example: if B references A and C references B, a resource in A yields A, B and C.
            addProjectSubgraph(project, projectsToLookIn);
        }
        return (IProject[]) projectsToLookIn.toArray(new IProject[projectsToLookIn.size()]);
    }

    private static void addProjectSubgraph(IProject project, Set set) {
        // A false return means the project was already reached, which ends recursion on reference
        // cycles and skips projects reached twice.
        if (!set.add(project)) return;
        IProject[] referencingProjects = project.getReferencingProjects();
        if (referencingProjects != null) {
            for (int i = 0; i < referencingProjects.length; i++) {
                addProjectSubgraph(referencingProjects[i], set);
            }
        }
    }

    /**
     * Every visitor made by one find call appends to the same list and monitor.
     */
    private final class CollectingResourceVisitor implements IResourceVisitor {
        private final SubMonitor progress;
        private final Collection results;
        private final IFileFilter filter;

        private CollectingResourceVisitor(SubMonitor progress, Collection results, IFileFilter filter) {
            this.progress = progress;
            this.results = results;
            this.filter = filter;
        }

        public boolean visit(IResource resource) throws CoreException {
            if (resource instanceof IFile) {
                IFile file = (IFile) resource;
                // Working 5 and then resetting the remainder to 100 uses 5% of what is left for
                // each file, about 9.75% after two files, so the bar moves for any file count but
                // never fills.
                progress.worked(5);
                progress.setWorkRemaining(100);
                if (filter.accept(file)) {
                    results.add(resource);
                }
            } else {
                // Cancellation is checked only at containers, and false prunes that container's
                // children. Each later scope entry is then cut off at its own root.
                if (progress.isCanceled()) return false;
            }
            return true;
        }
    }

}

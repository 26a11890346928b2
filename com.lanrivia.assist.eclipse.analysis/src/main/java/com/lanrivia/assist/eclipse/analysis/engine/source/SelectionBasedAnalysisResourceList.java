/*
 * Turns a selection of workbench objects into one flat list for analysis, with Java model elements
 * and workspace resources side by side in a single ArrayList. getResources sends each selected
 * object down a branch chosen by its type. Java elements go through JavaElementGatherer, which
 * records them and passes their non-Java resources to ResourceGatherer. Plain resources are walked
 * directly by ResourceGatherer. Both gatherers append to the same list, so the result keeps
 * selection order and may hold an item more than once. When subpackages are included, selected
 * packages are first collected into a set and visited only after the whole selection is handled.
 */
package com.lanrivia.assist.eclipse.analysis.engine.source;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisManager;
import com.lanrivia.assist.eclipse.core.model.jdt.AbstractJDTVisitor;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IImportContainer;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class SelectionBasedAnalysisResourceList implements AnalysisResourceList {
    private AnalysisManager manager;
    private Object[] selection;
    
    public SelectionBasedAnalysisResourceList(AnalysisManager manager, Object[] selection) {
        this.manager = manager;
        this.selection = selection;
    }
    
    public List getResources() {
        boolean includeSubpackages = manager.getIncludeSubpackages();
        ArrayList resources = new ArrayList();
        ResourceGatherer resourceGatherer = new ResourceGatherer(resources);
        // The Java gatherer writes into the same list as the resource gatherer and uses it for
        // non-Java resources, so both kinds of item end up in the returned list.
        JavaElementGatherer javaElementGatherer = new JavaElementGatherer(resources, resourceGatherer);
        // A set, so a package reached from two selected parents, such as com.a and com.a.b, is
        // visited only once.
        HashSet subpackages = new HashSet();
        
        for (int i = 0; i < selection.length; i++) {
            // The order of these checks matters: a package fragment is also a Java element, and
            // Java elements and resources are both IAdaptable, so a more general branch placed
            // earlier would catch them first.
            if (includeSubpackages && selection[i] instanceof IPackageFragment) {
                addAllSubpackages(subpackages, (IPackageFragment) selection[i]);
            } else if (selection[i] instanceof IJavaElement) {
                javaElementGatherer.beAcceptedBy((IJavaElement) selection[i]);
            } else if (selection[i] instanceof IResource) {
                // A plain resource is walked together with its members, skipping derived ones; a
                // failure is logged and the loop goes on with the next object.
                try {
                    ((IResource) selection[i]).accept(resourceGatherer, IResource.NONE);
                } catch (CoreException exception) {
                    Logger.log(exception);
                }
            } else if (selection[i] instanceof IAdaptable) { 
                // An adapted resource is added alone, without walking its members, and an object
                // that yields no resource is dropped without a log entry.
                IResource resource = (IResource) ((IAdaptable) selection[i]).getAdapter(IResource.class);
                if (resource != null) { 
                    resources.add(resource);
                }
            } else {
                Logger.log("Could not convert " + selection[i] + " to a resource");
            }
        }
        // Collected packages are visited only here, after the loop, so each is gathered once
        // however many selections led to it.
        Iterator packages = subpackages.iterator();
        while (packages.hasNext()) {
            javaElementGatherer.beAcceptedBy((IPackageFragment) packages.next());
        }
        return resources;
    }
    
    /**
     * Adds the package and every package in the same package fragment root whose name starts with
     * its name plus a dot; for com.a that takes com.a.b and com.a.b.c but not com.ab. Packages are
     * flat in the Java model, so subpackages are found by name rather than as children. Packages
     * of the same name in other roots are not added, and if the root's children cannot be read,
     * the error is logged and only the package itself stays in the set.
     */
    protected void addAllSubpackages(HashSet subpackages, IPackageFragment thePackage) {
        subpackages.add(thePackage);
        String packageName = thePackage.getElementName() + ".";
        IPackageFragmentRoot root = (IPackageFragmentRoot) thePackage.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
        if (root != null) {
            try {
                IJavaElement[] elements = root.getChildren();
                for (int j = 0; j < elements.length; j++) {
                    if (elements[j] instanceof IPackageFragment) {
                        IPackageFragment nextpackage = (IPackageFragment) elements[j];
                        if (nextpackage.getElementName().startsWith(packageName)) {
                            subpackages.add(nextpackage);
                        }
                    }
                }
            } catch (JavaModelException exception) {
                Logger.log(exception);
            }
        }
    }
    
    /**
     * Adds every resource in the visited tree that is not derived. Returning true descends, so a
     * folder yields itself and all of its members; a derived one, such as the output folder that
     * the Java builder fills with copies of the sources' other files, yields nothing.
     */
    public static class ResourceGatherer implements IResourceProxyVisitor {
        private ArrayList resources;
        
        public ResourceGatherer(ArrayList myResources) {
            resources = myResources;
        }
        
        public boolean visit(IResourceProxy proxy) throws CoreException {
            if (proxy.isDerived()) return false;
            resources.add(proxy.requestResource());
            return true;
        }
    }
    
    /**
     * Records containers and whole files. Elements from the model down to package level are added
     * and descended into, and their non-Java resources are walked too. Compilation units and class
     * files are added as leaves. For the member kinds handled here, the gatherer climbs through
     * parents until the enclosing file is reached and added. Selecting a method in a nested type
     * goes method, type, type, compilation unit, and only the compilation unit lands in the list.
     */
    public static class JavaElementGatherer extends AbstractJDTVisitor {
        /**
         * The same list that getResources returns, so Java elements and resources mix in it.
         */
        private ArrayList elements;
        private ResourceGatherer resourceGatherer;
        
        public JavaElementGatherer(ArrayList myElements, ResourceGatherer myResourceGatherer) {
            elements = myElements;
            resourceGatherer = myResourceGatherer;
        }
        
        public boolean visit(IJavaModel node) {
            elements.add(node);
            try {
                gatherResources(node.getNonJavaResources());
            } catch (JavaModelException exception) {
                Logger.log(exception);
            }
            return true;
        }
        
        public boolean visit(IJavaProject node) {
            elements.add(node);
            try {
                gatherResources(node.getNonJavaResources());
            } catch (JavaModelException exception) {
                Logger.log(exception);
            }
            return true;
        }
        
        public boolean visit(IPackageFragmentRoot node) {
            elements.add(node);
            try {
                gatherResources(node.getNonJavaResources());
            } catch (JavaModelException exception) {
                Logger.log(exception);
            }
            // Archive roots are recorded, with their non-Java resources, but not descended into.
            return !node.isArchive();
        }
        
        public boolean visit(IPackageFragment node) {
            elements.add(node);
            try {
                gatherResources(node.getNonJavaResources());
            } catch (JavaModelException exception) {
                Logger.log(exception);
            }
            return true;
        }
        
        public boolean visit(IClassFile node) {
            elements.add(node);
            return false; // Don't need to go any deeper
        }
        
        public boolean visit(ICompilationUnit node) {
            elements.add(node);
            return false; // Stop at top level
        }
        
        public boolean visit(IPackageDeclaration node) {
            beAcceptedBy(node.getParent());
            return false;
        }
        
        public boolean visit(IImportContainer node) {
            beAcceptedBy(node.getParent());
            return false;
        }
        
        public boolean visit(IImportDeclaration node) {
            beAcceptedBy(node.getParent());
            return false;
        }
        
        public boolean visit(IType node) {
            beAcceptedBy(node.getParent());
            return false;
        }
        
        public boolean visit(IField node) {
            beAcceptedBy(node.getParent());
            return false;
        }
        
        public boolean visit(IInitializer node) {
            beAcceptedBy(node.getParent());
            return false;
        }
        
        public boolean visit(IMethod node) {
            beAcceptedBy(node.getParent());
            return false;
        }
        
        /**
         * Walks each IResource among the given objects with the shared resource gatherer, so a
         * non-Java folder brings in its non-derived members. Objects that are not IResource are
         * skipped, and a failing walk is logged without stopping the rest.
         */
        protected void gatherResources(Object[] potentialResources) {
            for (int i = 0; i < potentialResources.length; ++i) {
                if (potentialResources[i] instanceof IResource) {
                    try {
                        ((IResource) potentialResources[i]).accept(resourceGatherer, IResource.NONE);
                    } catch (CoreException exception) {
                        Logger.log(exception);
                    }
                }
            }
        }
    }
}

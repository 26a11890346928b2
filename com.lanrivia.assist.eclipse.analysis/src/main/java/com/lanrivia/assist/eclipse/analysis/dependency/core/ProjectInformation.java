package com.lanrivia.assist.eclipse.analysis.dependency.core;

import com.lanrivia.assist.eclipse.analysis.dependency.util.DependencyCopier;
import com.lanrivia.assist.eclipse.analysis.dependency.util.ReferenceInformation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;

/**
 *
 * A ProjectInformation instance lazily maintains statistics
 * about a iJava project (i.e., an IJavaProject or an archive IPackageFragmentRoot).
 */
public class ProjectInformation implements NodeInformation {
	// The iJava element representing the project or jar file whose dependency
    // statistics are being stored.
    protected IJavaProject project;
    /**
     * Only one of project and archive is set, depending on which constructor was used.
     */
    protected IPackageFragmentRoot archive;
    // A flag used to indicate whether this project is part of the work
    // space or external to it (e.g., imported)
    protected boolean internal = false;
    // Set which stores the information about the types in this project
    protected HashSet typeSet = new HashSet();
    // The references to other projects is maintained in a HashMap (the keys are
    // [Project] nodes the values are the number of references to that node)
    protected HashMap references = null;

    public ProjectInformation(IJavaProject project) {
        this.project = project;
    }
    
    public ProjectInformation(IPackageFragmentRoot archive) {
    	this.archive = archive;
    }
    
    public boolean isArchive() {
    	if (archive != null) {
    		return true;
    	}
    	return false;
    }
    
    public IPackageFragmentRoot getArchive() {
    	return archive;
    }

    /**
     * For an archive-backed node this returns the null project.
     */
    public IJavaElement getJavaElement() {
        return getProject();
    }
    public IJavaProject getProject() {
        return project;
    }

    /** Return the name of the project (see {@link #getProjectName()}) */
    public String getName() {
        return getProjectName();
    }
    /** Returns the name of the project represented by this receiver */
    public String getProjectName() {
    	// Archive-backed nodes take their name from the archive root.
    	if (project == null) {
    	    return archive.getElementName();
    	}
        return project.getElementName();
    }
    
    public boolean isInternal() {
        return internal;
    }
    public void markAsInternal() {
        this.internal = true;
    }

    /**
     * Types are held in a set, so adding the same TypeInformation twice counts it once.
     */
    public int getNumberOfTypes() {
        synchronized(this) {
            return typeSet.size();
        }
    }
    public double getAbstractness() {
        synchronized(this) {
            double abstractCount = 0.0;
            for(Iterator types = typeSet.iterator(); types.hasNext(); ) {
                TypeInformation type = (TypeInformation) types.next();
                if (type.isAbstract()) {
                    ++abstractCount;
                }
            }
            // This is the fraction of abstract types. With 1 abstract out of 4 it gives 0.25, and
            // with no types 0.0/0 gives NaN.
            return abstractCount / typeSet.size();
        }        
    }
    public TypeInformation[] getTypeInformation() {
        synchronized(this) {
            return (TypeInformation[]) typeSet.toArray(new TypeInformation[typeSet.size()]);
        }
    }
    public void addTypeInformation(TypeInformation information) {
        synchronized(this) {
            typeSet.add(information);
            // A new type can add outgoing references, so the cached reference map is dropped and
            // rebuilt on next use.
            this.references = null;
        }
    }
    
   /** Returns true if this project has a reference to the specified node */
    public boolean hasReferenceTo(NodeInformation node) {
        // Only other projects are keys, so a project never reports a reference to itself.
        return (getReferences().containsKey(node));
    }
    /**
     * Return the total number of times this project references the
     * specified node.
     */
    public int getReferenceCount(NodeInformation information) {
        ReferenceInformation referenceInfo = (ReferenceInformation) getReferences().get(information);
        if (referenceInfo == null) {
            return 0;
        } else {
            return referenceInfo.getCount();
        }        
    }
    /** Returns the number of types in this project that reference types in other projects */
    public int getNumberOfEfferentCouplings() {
        // This counts types, not references: a type with many references into other projects adds
        // one.
        return getTypesWithExternalReferences().length;
    }
    /**
     * Returns the types contained in this project which reference (directly)
     * types which are contained in a different project
     */
    public TypeInformation[] getTypesWithExternalReferences() {
        synchronized(this) {
            HashSet resultTypes = new HashSet();
            for (Iterator types = typeSet.iterator(); types.hasNext(); ) {
                TypeInformation typeInfo = (TypeInformation) types.next();
                TypeInformation[] referencedTypes = typeInfo.getReferencedTypes();
                for (int i=0; i < referencedTypes.length; i++) {
                    ProjectInformation projectInfo = referencedTypes[i].getProjectInformation();
                    // A type is added once however many of its referenced types lie in other
                    // projects.
                    if (projectInfo != this) {
                        resultTypes.add(typeInfo);
                    }
                }
            }
            return (TypeInformation[]) resultTypes.toArray(new TypeInformation[resultTypes.size()]);
        }        
    }
    
    /**
     * Returns the external types that this project references.
     */
    public TypeInformation[] getExternallyReferencedTypes() {
        synchronized(this) {
            HashSet resultTypes = new HashSet();
            for (Iterator types = typeSet.iterator(); types.hasNext(); ) {
                TypeInformation typeInfo = (TypeInformation) types.next();
                TypeInformation[] referencedTypes = typeInfo.getReferencedTypes();
                for (int i=0; i < referencedTypes.length; i++) {
                    ProjectInformation projectInfo = referencedTypes[i].getProjectInformation();
                    if (projectInfo != this) {
                        resultTypes.add(referencedTypes[i]);
                    }
                }
            }
            return (TypeInformation[]) resultTypes.toArray(new TypeInformation[resultTypes.size()]);
        }        
    }
    
    public NodeInformation[] getReferencedNodes() {
        return getReferencedProjects();

    }
    /**
     * Return the set of the different projects (other than this one) that
     * the types in this project depend upon.
     */
    public ProjectInformation[] getReferencedProjects() {
        HashMap referenceMap = getReferences();
        return (ProjectInformation[]) referenceMap.keySet().toArray(new ProjectInformation[referenceMap.size()]);
    }
    
    public void addTypesReferencingType(TypeInformation targetTypeInfo, Set resultSet) {
        synchronized(this) {
            for (Iterator types = typeSet.iterator(); types.hasNext(); ) {
                TypeInformation typeInfo = (TypeInformation) types.next();
                // The target type is skipped, so its references to itself do not make it one of
                // its own referrers.
                if (typeInfo != targetTypeInfo) {
                	typeInfo.addTypesReferencingType(targetTypeInfo, resultSet);
                }
            }            
        }        
    }
    
    public String toString() {
        return getProjectName();
    }
    
    // Creates a copy of the receiver for the same project or archive,
    // registers it with the copier and fills it with the copier's copies
    // of this project's types.
    public ProjectInformation copyUsing(DependencyCopier cloner) {
    	ProjectInformation copy;
    	// The copy keeps the same kind, project or archive, as the receiver, but starts with
    	// internal false.
    	if (archive == null) {
    		copy = new ProjectInformation(project);
    	} else {
    		copy = new ProjectInformation(archive);
    	}
        // The copy is registered before the types are copied, so the copier already maps this
        // project while it copies them.
        cloner.setCopy(this, copy);
        for (Iterator types = typeSet.iterator(); types.hasNext(); ) {
            TypeInformation type = (TypeInformation) types.next();
            copy.addTypeInformation(cloner.getCopy(type));
        }
        return copy;
    }
    
    // Return the map containing the information about the references the
    // receiver's types have to types in external projects. The return
    // value is a HashMap with ReferenceInformation values and ProjectInformation
    // keys.
    protected HashMap getReferences() {
        synchronized(this) {
            // The map is built lazily from the current types and kept until addTypeInformation
            // clears it. References inside this project are left out.
            if (references == null) {
                references = new HashMap();
                for (Iterator types = typeSet.iterator(); types.hasNext(); ) {
                    TypeInformation typeInfo = (TypeInformation) types.next();                
                    TypeInformation[] referencedTypes = typeInfo.getReferencedTypes();
                    for (int i=0; i < referencedTypes.length; i++) {
                        ProjectInformation projectInfo = referencedTypes[i].getProjectInformation();
                        if (projectInfo != this) {
                            ReferenceInformation referenceInfo = (ReferenceInformation) references.get(projectInfo);
                            // A project's first reference creates its entry, and every later one
                            // increments it.
                            if (referenceInfo == null) {
                                referenceInfo = new ReferenceInformation();
                                references.put(projectInfo, referenceInfo);
                            } else {
                                referenceInfo.incrementCount();
                            }
                        }
                    }
                }
            }
        }
        return references;
    }        
}

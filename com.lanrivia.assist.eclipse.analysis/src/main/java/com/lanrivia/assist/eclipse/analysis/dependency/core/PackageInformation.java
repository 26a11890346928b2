package com.lanrivia.assist.eclipse.analysis.dependency.core;

import com.lanrivia.assist.eclipse.analysis.dependency.util.DependencyCopier;
import com.lanrivia.assist.eclipse.analysis.dependency.util.ReferenceInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;

/**
 *
 * A PackageInformation instance lazily maintains statistics
 * about a iJava package (i.e., an IPackageFragment).
 */
public class PackageInformation implements NodeInformation {
    // The iJava element representing the package whose dependency
    // statistics are being stored.
    protected IPackageFragment fragment;
    // The name of the package (this is included here for convenience
    // since instances of this class will be contained in JFace-backed
    // dependency viewers)
    protected String packageName;
    // A flag used to indicate whether this package is part of the work
    // space or external to it (e.g., imported)
    protected boolean internal = false;
    // Set which stores the information about the types in this package
    protected HashSet typeSet = new HashSet();
    // The references to other packages is maintained in a HashMap (the keys are
    // [Package] nodes the values are the number of references to that node)
    protected HashMap references;

    public PackageInformation(IPackageFragment fragment) {
        this.fragment = fragment;
        // The name is read once here and does not follow later renames of the fragment.
        this.packageName = fragment.getElementName();
    }

    public IJavaElement getJavaElement() {
        return getPackage();
    }
    public IPackageFragment getPackage() {
        return fragment;
    }

    /** Return the name of the package (see {@link #getPackageName()}) */
    public String getName() {
        return getPackageName();
    }
    /** Returns the name of the package represented by this receiver */
    public String getPackageName() {
        return packageName;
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
            // This is the fraction of abstract types. With 3 abstract out of 4 it gives 0.75, and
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
    
   /** Returns true if this package has a reference to the specified node */
    public boolean hasReferenceTo(NodeInformation node) {
        // Only other packages are keys, so a package never reports a reference to itself.
        return (getReferences().containsKey(node));
    }
    /**
     * Return the total number of times this package references the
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
    /** Returns the number of types in this package that reference types in other packages */
    public int getNumberOfEfferentCouplings() {
        // This counts types, not references: a type with five references into other packages adds
        // one.
        return getTypesWithExternalReferences().length;
    }
    /**
     * Returns the types contained in this package which reference (directly)
     * types which are contained in a different package
     */
    public TypeInformation[] getTypesWithExternalReferences() {
        synchronized(this) {
            HashSet resultTypes = new HashSet();
            for (Iterator types = typeSet.iterator(); types.hasNext(); ) {
                TypeInformation typeInfo = (TypeInformation) types.next();
                TypeInformation[] referencedTypes = typeInfo.getReferencedTypes();
                for (int i=0; i < referencedTypes.length; i++) {
                    PackageInformation packageInfo = referencedTypes[i].getPackageInformation();
                    // A type is added once however many of its referenced types lie in other
                    // packages.
                    if (packageInfo != this) {
                        resultTypes.add(typeInfo);
                    }
                }
            }
            return (TypeInformation[]) resultTypes.toArray(new TypeInformation[resultTypes.size()]);
        }        
    }
    
    /**
     * Returns the external types that this package references.
     */
    public TypeInformation[] getExternallyReferencedTypes() {
        synchronized(this) {
            HashSet resultTypes = new HashSet();
            for (Iterator types = typeSet.iterator(); types.hasNext(); ) {
                TypeInformation typeInfo = (TypeInformation) types.next();
                TypeInformation[] referencedTypes = typeInfo.getReferencedTypes();
                for (int i=0; i < referencedTypes.length; i++) {
                    PackageInformation packageInfo = referencedTypes[i].getPackageInformation();
                    if (packageInfo != this) {
                        resultTypes.add(referencedTypes[i]);
                    }
                }
            }
            return (TypeInformation[]) resultTypes.toArray(new TypeInformation[resultTypes.size()]);
        }        
    }
    
    public NodeInformation[] getReferencedNodes() {
        return getReferencedPackages();

    }
    /**
     * Return the set of the different packages (other than this one) that
     * the types in this package depend upon.
     */
    public PackageInformation[] getReferencedPackages() {
        HashMap referenceMap = getReferences();
        return (PackageInformation[]) referenceMap.keySet().toArray(new PackageInformation[referenceMap.size()]);
    }
    
    /**
     * The result is a list, so a type appears once for each of its referenced types that lies in
     * the given package.
     */
    public ArrayList getTypesThatReferencePackage(PackageInformation packageInfo) {
    	synchronized (this) {
    		ArrayList typeList = new ArrayList();
    		for (Iterator types = typeSet.iterator(); types.hasNext(); ) {
    			TypeInformation typeInfo = (TypeInformation) types.next();
    			TypeInformation[] referencedTypes = typeInfo.getReferencedTypes();
    			for (int i=0; i < referencedTypes.length; i++) {
    				PackageInformation referencedPackageInfo = referencedTypes[i].getPackageInformation();
    				if (referencedPackageInfo == packageInfo) {
    					typeList.add(typeInfo);
    				}
    			}
    		}
    		return typeList;
    	}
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
        return getPackageName();
    }
    
    // Creates a copy of the receiver for the same package fragment, registers
    // it with the copier and fills it with the copier's copies of this
    // package's types.
    public PackageInformation copyUsing(DependencyCopier cloner) {
        // The copy gets the same fragment but starts with internal false.
        PackageInformation copy = new PackageInformation(fragment);
        // The copy is registered before the types are copied, so the copier already maps this
        // package while it copies them.
        cloner.setCopy(this, copy);
        for (Iterator types = typeSet.iterator(); types.hasNext(); ) {
            TypeInformation type = (TypeInformation) types.next();
            copy.addTypeInformation(cloner.getCopy(type));
        }
        return copy;
    }
    
    // Return the map containing the information about the references the
    // receiver's types have to types in external packages. The return
    // value is a HashMap with ReferenceInformation values and PackageInformation
    // keys.
    protected HashMap getReferences() {
        synchronized(this) {
            // The map is built lazily from the current types and kept until addTypeInformation
            // clears it. References inside this package are left out.
            if (references == null) {
                references = new HashMap();
                for (Iterator types = typeSet.iterator(); types.hasNext(); ) {
                    TypeInformation typeInfo = (TypeInformation) types.next();                
                    TypeInformation[] referencedTypes = typeInfo.getReferencedTypes();
                    for (int i=0; i < referencedTypes.length; i++) {
                        PackageInformation packageInfo = referencedTypes[i].getPackageInformation();
                        if (packageInfo != this) {
                            ReferenceInformation referenceInfo = (ReferenceInformation) references.get(packageInfo);
                            // A package's first reference creates its entry, and every later one
                            // increments it.
                            if (referenceInfo == null) {
                                referenceInfo = new ReferenceInformation();
                                references.put(packageInfo, referenceInfo);
                            } else {
                                referenceInfo.incrementCount();
                            }
                        }
                    }
                }
            }
            return references;
        }
    }        
}

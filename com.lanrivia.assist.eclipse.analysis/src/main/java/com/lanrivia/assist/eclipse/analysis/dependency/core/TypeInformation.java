package com.lanrivia.assist.eclipse.analysis.dependency.core;

import com.lanrivia.assist.eclipse.analysis.dependency.util.DependencyCopier;
import com.lanrivia.assist.eclipse.analysis.dependency.util.ReferenceInformation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Dependency node for one Java type. It records each type it references and how many times it
 * references it.
 */
public class TypeInformation implements NodeInformation
{
	protected ProjectInformation projectInfo;
	protected PackageInformation packageInfo;
	protected IType type;
	/**
	 * Keys are referenced TypeInformation objects and values are their ReferenceInformation
	 * counts. Keys are cast to TypeInformation throughout, so no other key type may be added.
	 */
	protected HashMap	references = new HashMap();
	

public TypeInformation(ProjectInformation projectInformation, PackageInformation packageInformation, IType type)
{
	super();
	
	this.projectInfo = projectInformation;
	this.packageInfo = packageInformation;
	this.type = type;
}
public ProjectInformation getProjectInformation() {
    return projectInfo;
}

/*
 * @see NodeInformation#getPackageInformation()
 */
public PackageInformation getPackageInformation() {
    return packageInfo;
}

/*
 * @see NodeInformation#getJavaElement()
 */
public IJavaElement getJavaElement() {
    return getType(); 
}

/**
 * Returns the type associated with this type information.
 */
public IType getType() {
    return type;
}

/*
 * @see NodeInformation#getName()
 */
public String getName() {
    return getTypeName();
}
/**
 * Returns the fully qualified name of the type associated
 * with this type information.
 */
public String getTypeName() {
    return type.getFullyQualifiedName();
}
/*
 * @see NodeInformation#isAbstract()
 */
public boolean isAbstract ()
{
	try
	{
		// Interfaces count as abstract. If the Java model throws, the type is reported as not
		// abstract.
		return type.isInterface()  ||  Flags.isAbstract(type.getFlags());
	}
	catch (JavaModelException e) { return false; }
}
/*
 * @see NodeInformation#isInterface()
 */
public boolean isInterface () {
    try
    {
        return type.isInterface();
    }
    catch (JavaModelException e) { return false; }
}
/*
 * @see NodeInformation#isInternal()
 */
public boolean isInternal () {
    return getPackageInformation().isInternal();
}
/**
 * Returns whether this type directly references the given node.
 */
public boolean hasReferenceTo (NodeInformation node) {
	if (references.containsKey(node))
		return true;
	else
		return false;
}
/* 
 * Returns whether this type has a reference to a type
 * in the given project.
 */
public boolean hasReferenceToTypesIn (ProjectInformation projectInformation) {
	// Projects are compared by identity. With no references the result is false.
	Iterator iterator = references.keySet().iterator();
	TypeInformation ti;
	while (iterator.hasNext()) {
		ti = (TypeInformation)iterator.next();
		if (ti.getProjectInformation() == projectInformation)
			return true;
	}
	return false;
	
}
/* 
 * Returns whether this type has a reference to a type
 * in the given package
 */
public boolean hasReferenceToTypesIn (PackageInformation packageInformation) {
	Iterator iterator = references.keySet().iterator();
	TypeInformation ti;
	while (iterator.hasNext()) {
		ti = (TypeInformation)iterator.next();
		if (ti.getPackageInformation() == packageInformation)
			return true;
	}
	return false;
}
/**
 * Returns the number of times this type references the specified type
 * or package.
 */
public int getReferenceCount (NodeInformation node) {
    ReferenceInformation referenceInformation;

	referenceInformation = (ReferenceInformation)(references.get(node));
	
	// A direct type match returns its own count. Otherwise the node is treated as a package.
	if (referenceInformation != null)
		return referenceInformation.getCount();


    // See if the node is a package, and sum up the reference counts
    // of all the types which belong to the package.
	int count = 0;
	Iterator iterator = references.keySet().iterator();
	TypeInformation ti;
	
	while (iterator.hasNext()) {
		ti = (TypeInformation)iterator.next();
		// Example: two references to A and three to B, both in package P, give 5 for P. A node
		// that matches nothing gives 0.
		if (ti.getPackageInformation() == node) {
			referenceInformation = (ReferenceInformation)(references.get(ti));
			if (referenceInformation != null)
				count += referenceInformation.getCount();
		}
	}
	
	return count;
}
/**
 * Returns the number of efferent couplings for this type
 */
public int getNumberOfEfferentCouplings() {
	// This counts distinct referenced types, not total references. Referencing one type five times
	// gives 1.
	return references.size();
}
/*
 * @see NodeInformation#getReferencedNodes()
 */
public NodeInformation[] getReferencedNodes() {
    return getReferencedTypes();
}
/**
 * Returns all the types which this type references.
 */
public TypeInformation[] getReferencedTypes() {
	return (TypeInformation[])(references.keySet().toArray(new TypeInformation[references.size()]));
}
/**
 * Returns all the types which this type references within a component.
 * It will include any referenced type in the component plus the referenced
 * types whose project or package differs from this type's and is in the component.
 */
public TypeInformation[] getReferencedTypesInComponent (StronglyConnectedComponent component) {
	HashSet result = new HashSet();
	Iterator iterator = references.keySet().iterator();
	TypeInformation ti;
	ProjectInformation projectInfo;
	PackageInformation packageInfo;
	
	while (iterator.hasNext()) {
		ti = (TypeInformation)iterator.next();
		projectInfo = ti.getProjectInformation();
		packageInfo = ti.getPackageInformation();
		
		// A referenced type qualifies if it is itself in the component. It also qualifies if its
		// project or package differs from this type's own and that project or package is in the
		// component.
		if (component.contains(ti) ||
		    (projectInfo != this.projectInfo  &&  component.contains(projectInfo)) ||
		    (packageInfo != this.packageInfo  &&  component.contains(packageInfo))) {
			result.add(ti); 
		}	    
	}
	
	return (TypeInformation[])(result.toArray(new TypeInformation[result.size()]));
}
/**
 * Adds the packages which this type references
 */
public void addPackageReferencesTo (Set packages) {
	Iterator iterator = references.keySet().iterator();
	TypeInformation ti;
	while (iterator.hasNext()) {
		ti = (TypeInformation)iterator.next();
		packages.add(ti.getPackageInformation());
	}
}
/**
 * If this type has a reference to the given type information,
 * adds this type to the result set.
 */
public void addTypesReferencingType (TypeInformation typeInformation, Set result) {
	if (hasReferenceTo(typeInformation)) {
		result.add(this);
	}
}
/** 
 * Adds a reference to the given type information.
 */
public void addReference (TypeInformation typeInformation) {
	ReferenceInformation referenceInformation;
	
	referenceInformation = (ReferenceInformation)(references.get(typeInformation));
	
	if (referenceInformation == null) {
		// The first reference creates the entry. Later references only increment its count.
		referenceInformation = new ReferenceInformation();
		references.put(typeInformation,referenceInformation);
	}
	else {
		referenceInformation.incrementCount();
	}
}
/** 
 * Adds the given number of references to the given type information.
 */
public void addReferences (TypeInformation typeInformation, int count) {
	ReferenceInformation referenceInformation;
	
	referenceInformation = (ReferenceInformation)(references.get(typeInformation));
	
	if (referenceInformation == null) {
		// A new entry takes the given count directly. Otherwise the count is added to the existing
		// one.
		referenceInformation = new ReferenceInformation(count);
		references.put(typeInformation,referenceInformation);
	}
	else {
		referenceInformation.incrementCountBy(count);
	}
}
/** 
 * Removes a reference to the given type information.
 */
public void removeReference (TypeInformation typeInformation) {
	ReferenceInformation referenceInformation;
	
	referenceInformation = (ReferenceInformation)(references.get(typeInformation));
	if (referenceInformation != null) {
		referenceInformation.decrementCount();
		// The entry is dropped at zero, so hasReferenceTo and the efferent coupling count no
		// longer see it. Removing an absent reference does nothing.
		if (referenceInformation.getCount() == 0)
			references.remove(typeInformation);
	}
	
}
/** 
 * Return a string representation of the type information.
 */
public String toString() {
	return getTypeName();
}
public TypeInformation copyUsing (DependencyCopier copier) {
	// The copy is registered with the copier before owners and references are copied through it,
	// so a reference back to this type can map to this copy.
	TypeInformation copy = new TypeInformation(null,null,type);
	copier.setCopy(this,copy);
	
	// Copy the owning project and package.
	copy.projectInfo = copier.getCopy(projectInfo);
	copy.packageInfo = copier.getCopy(packageInfo);
	
	TypeInformation ti;
	ReferenceInformation referenceInfo;
	
	// Copy the outgoing references.
	Iterator iterator = references.entrySet().iterator();
	
	while (iterator.hasNext()) {
		Map.Entry entry = (Map.Entry)iterator.next();
		ti = (TypeInformation)entry.getKey();
		referenceInfo = (ReferenceInformation)entry.getValue();
		
		// Each copied entry gets its own ReferenceInformation, so counts in the copy change
		// independently of the original.
		copy.references.put(copier.getCopy(ti),new ReferenceInformation(referenceInfo.getCount()));
	}
	
	return copy;
}
}

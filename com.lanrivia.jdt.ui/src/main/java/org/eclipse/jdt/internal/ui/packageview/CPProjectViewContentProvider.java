/*
 * Supplies tree children for a package view in which a compilation unit shows the members of its
 * primary type in place of the type itself. getChildren sends compilation units to
 * getCompilationUnitChildren, which asks getTypeForCU which type to flatten. Other source elements
 * return their own children. The working-copy hooks return their input unchanged.
 */
package org.eclipse.jdt.internal.ui.packageview;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.ISourceReference;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.browsing.JavaElementTypeComparator;

public class CPProjectViewContentProvider extends PackageExplorerContentProvider_ {

	private JavaElementTypeComparator fTypeComparator;

	public CPProjectViewContentProvider(PackageExplorerPart part, boolean provideWorkingCopy) {
		// Member provision is always switched on, and provideWorkingCopy is passed through as
		// given.
		super(part, true, provideWorkingCopy);
		fTypeComparator= new JavaElementTypeComparator();
	}

	public Object[] getChildren(Object element) {
	    try {
			if (element instanceof ISourceReference && element instanceof IParent) {
				if (element instanceof ICompilationUnit) {
					return getCompilationUnitChildren((ICompilationUnit)element);
				} else {
					return ((IParent)element).getChildren();				
				}
			}
			return super.getChildren(element);
		} catch (CoreException e) {
			// A CoreException from any branch yields an empty child list instead of propagating.
			return NO_CHILDREN;	
		}
	}

	protected Object[] getCompilationUnitChildren(ICompilationUnit cu) {

		Object[] members= super.getChildren(cu);
		// the primary type is replaced by its own members
		ArrayList tempResult= new ArrayList(members.length);
		IType primaryType= getTypeForCU(cu);
		for (int i= 0; i < members.length; i++) {
			// Take Foo.java holding class Foo with methods a and b, plus class Bar. The result is
			// a, b, Bar, because Foo's members take Foo's place in the original order.
			if (members[i] instanceof IType && ((IType)members[i]).equals(primaryType)) {
				Object [] typeMembers = super.getChildren((IType)members[i]);
				for (int j = 0; j < typeMembers.length; j++)
					tempResult.add(typeMembers[j]);
			} else
				tempResult.add(members[i]);
		}
		return tempResult.toArray();		
	}
		
	protected ICompilationUnit toWorkingCopy(ICompilationUnit cu){
		return cu;
	} 
	
	public IType getTypeForCU(ICompilationUnit cu) {
		cu= (ICompilationUnit)getSuitableJavaElement(cu);
		// Falls back to the first declared type when there is no primary type. Returns null when
		// the unit declares no types or its types cannot be read.
		IType primaryType= cu.findPrimaryType();
		if (primaryType != null)
			return primaryType;
		try {
			IType[] types;
			types=  cu.getTypes();
			if (types.length > 0)
				return types[0];
			else
				return null;
		} catch (JavaModelException e1) {
			return null;
		}
	}
	
	IJavaElement getSuitableJavaElement(Object obj) {
		if (!(obj instanceof IJavaElement))
			return null;
		IJavaElement element= (IJavaElement)obj;
		if (element.getElementType() == IJavaElement.COMPILATION_UNIT)
			return element;
		if (element.getElementType() == IJavaElement.CLASS_FILE)
			return element;
			
		return element;
	}
	
	protected static IJavaElement getWorkingCopy(IJavaElement input) {
		return input;
	}


	protected static ICompilationUnit getCompilationUnit(IJavaElement element) {
		if (element == null)
			return null;
		
		// Walks up the parent chain until a compilation unit is found. A class file or a missing
		// parent ends the walk with null.
		if (element instanceof IMember)
			return ((IMember)element).getCompilationUnit();
		
		int type= element.getElementType();
		if (IJavaElement.COMPILATION_UNIT == type)
			return (ICompilationUnit)element;
		else if (IJavaElement.CLASS_FILE == type)
			return null;
		else
			return getCompilationUnit(element.getParent());
	}
	
}

/*
 * Labels a compilation unit with the text and image of its primary type, or of its first type when
 * there is no primary one. A unit with no types, and any other element, is labelled as the
 * superclass does.
 */
package org.eclipse.jdt.internal.ui.packageview;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.graphics.Image;

public class CPProjectViewLabelProvider extends PackageExplorerLabelProvider_ {

	public CPProjectViewLabelProvider(long textFlags, int imageFlags, PackageExplorerContentProvider cp) {
		super(textFlags, imageFlags, cp);
	}

	public String getText(Object element) {
		if (element instanceof ICompilationUnit) {
			IType primaryType= getTypeForCU((ICompilationUnit) element);
			if (primaryType instanceof IType)
				return super.getText(primaryType);
			else
				return super.getText(element);
		}
		return super.getText(element);
	}
	
	public Image getImage(Object element) {
		if (element instanceof ICompilationUnit) {
			IType primaryType= getTypeForCU((ICompilationUnit) element);
			if (primaryType instanceof IType)
				return super.getImage(primaryType);
			else
				return super.getImage(element);
		}
		return super.getImage(element);
	}


	protected IType getTypeForCU(ICompilationUnit cu) {
		// Uses the same lookup as the content provider's getTypeForCU. A JavaModelException while
		// listing types gives null, so the unit's own label is used.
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
}

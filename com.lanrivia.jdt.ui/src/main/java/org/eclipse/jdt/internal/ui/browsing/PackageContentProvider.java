/*
 * Supplies the children and parents shown in a packages view, in either flat or hierarchical mode.
 * Every query reads the _isFlat flag. In flat mode packages never expand and other elements use
 * the superclass. In hierarchical mode, project children are built from roots, a root holds its
 * top-level packages, and a package holds its direct subpackages, all matched by dotted names. The
 * parent lookup walks the same name rules in reverse.
 */
package org.eclipse.jdt.internal.ui.browsing;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Provides content for a tree of Java elements and resources.
 */
public class PackageContentProvider extends JavaBrowsingContentProvider {
	
	/**
	 * Defaults to flat, so the two-argument constructor yields a flat provider.
	 */
	private boolean _isFlat= true;

	/**
	 * Creates a new PackageContentProvider
	 * 
	 * @param providesMembers whether package fragment roots should provide their children or not
	 */
	public PackageContentProvider(boolean providesMembers, JavaBrowsingPart browsingPart) {
		super(providesMembers, browsingPart);
	}

	/**
	 * Creates a new PackageContentProvider
	 * 
	 * @param providesMembers whether package fragment roots should provide their children or not
	 * @param isFlat <code>true</code> iff packages are flat, i.e., nested packages are not 
	 * 	presented hierarchically
	 */	
	public PackageContentProvider(boolean providesMembers, JavaBrowsingPart browsingPart, boolean isFlat) {
		super(providesMembers, browsingPart);
		_isFlat= isFlat;
	}

	/* (non-Javadoc)
	 * Method declared on ITreeContentProvider
	 */
	public boolean hasChildren(Object element) {
		
		if (_isFlat)
			return false;
		
		if (element instanceof IPackageFragment) {
			Object[] children;
			
			// A Java model failure is reported as having no children rather than propagated.
			try {
				children= getPackageContents((IPackageFragment)element);
			} catch (JavaModelException e) {
				return false;
			}
			if (children != null && children.length > 0) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * Method declared on JavaBrowsingContentProvider
	 */
	public Object[] getChildren(Object parentElement) {

		// In flat mode packages are leaves, but projects and roots still get their children from
		// the superclass.
		if (_isFlat) {
			if (parentElement instanceof IPackageFragment)
				return NO_CHILDREN;
			else
				return super.getChildren(parentElement);
		}
		
		try {
			if (parentElement instanceof IJavaProject) {
				return getPackageFragmentRoots((IJavaProject)parentElement);
			} else if (parentElement instanceof IPackageFragmentRoot) {
				return getPackageFragments((IPackageFragmentRoot)parentElement);
			} else if (parentElement instanceof IPackageFragment) {
				return getPackageContents((IPackageFragment)parentElement);
			}
		} catch (JavaModelException e) {
			return NO_CHILDREN;
		}
		return NO_CHILDREN;
	}

	protected Object[] getPackageFragmentRoots(IJavaProject project) throws JavaModelException {
		
		// A closed project shows nothing.
		if (!project.getProject().isOpen())
			return NO_CHILDREN;
		
		IPackageFragmentRoot[] roots= project.getPackageFragmentRoots();
		List result= new ArrayList(roots.length);
		for (int i= 0; i < roots.length; i++) {
			IPackageFragmentRoot root= roots[i];
			// A source root is not shown itself. Its top-level packages (names without a dot, such
			// as "org" but not "org.eclipse") are lifted under the project. An external root
			// appears as one node, and only if it has children.
			if (!root.isExternal()) {
								
				IJavaElement[] children= root.getChildren();
				for (int k= 0; k < children.length; k++) {
					if (children[k].getElementName().indexOf('.') == -1)
						result.add(children[k]);
				}
			} else {
				if (root.hasChildren())
					result.add(root);
			}
		}
		return concatenate(result.toArray(), project.getNonJavaResources());
	}

	private Object[] getPackageFragments(IPackageFragmentRoot root) throws JavaModelException {
	
		IJavaElement[] children= root.getChildren();
		List result= new ArrayList(children.length);
		for (int k= 0; k < children.length; k++) {
			if (children[k].getElementName().indexOf('.') == -1)
				result.add(children[k]);
		}

		Object[] nonJavaResources= root.getNonJavaResources();
		// The null check keeps concatenate from being handed a null array.
		if (nonJavaResources == null) {
			return result.toArray();
		}
		return concatenate(result.toArray(), nonJavaResources);
	}

	private Object[] getPackageContents(IPackageFragment fragment) throws JavaModelException {
		
		if (_isFlat)
			return NO_CHILDREN;
		
		// The default package has no subpackages.
		if (fragment.isDefaultPackage())
			return NO_CHILDREN;
		IJavaElement[] packages= ((IPackageFragmentRoot)fragment.getParent()).getChildren();
		String pName= fragment.getElementName();
		int pLen= pName.length();
		String prefix= pName + "."; //$NON-NLS-1$
		List result= new ArrayList(packages.length);
		for (int i= 0; i < packages.length; i++) {
			IJavaElement child= packages[i];
			String name= child.getElementName();
			// This keeps only direct subpackages. For "org.eclipse", pLen is 11 and the prefix is
			// "org.eclipse.". "org.eclipse.jdt" has no dot from index 13 on, so it is added.
			// "org.eclipse.jdt.ui" has a dot at 15, so it is skipped.
			if (name.length() > pLen && name.startsWith(prefix) && name.indexOf('.', pLen+2) == -1)
				result.add(packages[i]);
		}
		
		return result.toArray();
	}
	/* (non-Javadoc)
	 * Method declared in JavaBrowsingContentProvider
	 */
	protected Object internalGetParent(Object element) {
		
		// Only hierarchical mode resolves a package's parent from its name. Flat mode and
		// non-package elements go straight to the superclass.
		if (!_isFlat)
			if (element instanceof IPackageFragment) {
				IPackageFragment fragment= (IPackageFragment)element;
				if (fragment.isDefaultPackage())
					return null;
				IPackageFragmentRoot root= (IPackageFragmentRoot)fragment.getParent();
				if (!root.isExternal()) {
					IJavaElement[] packages;
					try {
						packages= root.getChildren();
					} catch (JavaModelException e) {
						return null;
					}
					String name= fragment.getElementName();
					int index= name.lastIndexOf("."); //$NON-NLS-1$
					// A top-level package has no dot and gets null here. It is not delegated to
					// the superclass.
					if (index < 1)
						return null;
					// For "org.eclipse.jdt", the parent name is "org.eclipse", and it is searched
					// only among packages of the same root. If nothing matches, control falls
					// through to the superclass.
					String parentName= name.substring(0, index);
					for (int i= 0; i < packages.length; i++) {
						if (packages[i].getElementName().equals(parentName))
							return packages[i];
					}
				}
			}
		return super.internalGetParent(element);
	}
	
	public boolean isFlat() {
		return _isFlat;
	}
	
	/**
	 * This only flips the flag that every query method reads. Nothing here refreshes content
	 * already shown.
	 */
	public void setFlat(boolean isFlat) {
		_isFlat= isFlat;
	}
	
	public void setFlat() {
		setFlat(true);
	}
	
	public void setTree() {
		setFlat(false);
	}	
}

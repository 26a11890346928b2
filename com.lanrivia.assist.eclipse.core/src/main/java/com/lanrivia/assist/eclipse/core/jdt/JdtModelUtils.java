package com.lanrivia.assist.eclipse.core.jdt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Look-ups in the Java model: compilation units, primary types, packages, projects and working
 * copies.
 */
public class JdtModelUtils {

	private JdtModelUtils() {
	}

	/**
	 * Answers the compilation unit that holds the element, or null when it is in none (e.g. a
	 * class file or a package).
	 */
	public static ICompilationUnit getCompilationUnit(IJavaElement element) {
		return element == null ? null : (ICompilationUnit) element.getAncestor(IJavaElement.COMPILATION_UNIT);
	}

	/**
	 * Answers the type named like the compilation unit, or null.
	 */
	public static IType getPrimaryType(ICompilationUnit compilationUnit) {
		return compilationUnit == null ? null : compilationUnit.findPrimaryType();
	}

	public static IPackageFragment getPackageFragment(IType type) {
		return type.getPackageFragment();
	}

	/**
	 * Answers the Java projects of the workspace, sorted by name.
	 */
	public static List getJavaProjectsSortedByName() {
		IJavaProject[] projects;
		try {
			projects = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()).getJavaProjects();
		} catch (JavaModelException e) {
			projects = new IJavaProject[0];
		}
		Arrays.sort(projects, new Comparator() {
			public int compare(Object first, Object second) {
				return ((IJavaProject) first).getElementName().compareToIgnoreCase(((IJavaProject) second).getElementName());
			}
		});
		return new ArrayList(Arrays.asList(projects));
	}

	/**
	 * Answers the compilation units with the given file name in the packages with the given name
	 * (the default package for "") of every source folder of every Java project.
	 */
	public static ICompilationUnit[] findCompilationUnits(IJavaModel model, String packageName, String fileName) {
		ArrayList result = new ArrayList();
		try {
			IJavaProject[] projects = model.getJavaProjects();
			for (int i = 0; i < projects.length; i++) {
				IPackageFragmentRoot[] roots = projects[i].getPackageFragmentRoots();
				for (int j = 0; j < roots.length; j++) {
					if (roots[j].getKind() != IPackageFragmentRoot.K_SOURCE)
						continue;
					ICompilationUnit unit = roots[j].getPackageFragment(packageName).getCompilationUnit(fileName);
					if (unit.exists())
						result.add(unit);
				}
			}
		} catch (JavaModelException e) {
			// the projects that could be read are answered
		}
		return (ICompilationUnit[]) result.toArray(new ICompilationUnit[result.size()]);
	}

	/**
	 * Answers the element of the working copy that corresponds to the given element, or null.
	 */
	public static IJavaElement getExistingWorkingCopyIn(IJavaElement element, ICompilationUnit workingCopy) throws JavaModelException {
		if (element instanceof ICompilationUnit)
			return workingCopy;
		IJavaElement[] found = workingCopy.findElements(element);
		return found != null && found.length > 0 && found[0].exists() ? found[0] : null;
	}

	/**
	 * Answers an existing path like the given one: each segment that does not exist is replaced
	 * by an entry of the same folder that starts with the same name up to its version (the part
	 * before the first '_'), such as another version of a plug-in folder or jar. Answers null when
	 * no such path exists.
	 */
	public static IPath searchForSimilarPath(IPath original, IPath path) {
		IPath result = path.removeLastSegments(path.segmentCount()).makeAbsolute();
		if (path.getDevice() != null)
			result = result.setDevice(path.getDevice());
		for (int i = 0; i < path.segmentCount(); i++) {
			String segment = path.segment(i);
			IPath next = result.append(segment);
			if (!next.toFile().exists()) {
				int versionStart = segment.indexOf('_');
				String prefix = versionStart > 0 ? segment.substring(0, versionStart + 1) : segment;
				String[] names = result.toFile().list();
				String similar = null;
				for (int j = 0; names != null && j < names.length; j++) {
					if (names[j].startsWith(prefix) && (similar == null || names[j].compareTo(similar) > 0))
						similar = names[j];
				}
				if (similar == null)
					return null;
				next = result.append(similar);
			}
			result = next;
		}
		return new File(result.toOSString()).exists() ? result : null;
	}
}

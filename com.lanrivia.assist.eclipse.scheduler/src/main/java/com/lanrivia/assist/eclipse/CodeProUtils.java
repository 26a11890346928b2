/*
 * Static helpers for workspace files and Java compilation units: cleaning menu labels, building
 * project-relative paths, and finding the type whose name matches its file. getPrimaryType(IFile)
 * wraps the file in a compilation unit and passes it to the ICompilationUnit overload, which gets
 * back to the file through getFileFor and getOriginal.
 */
package com.lanrivia.assist.eclipse;

import com.lanrivia.jlib.util.JLibUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.WorkbenchException;

/**
 * This contains methods that are common throughout the Java Assist product that
 * do not fit into a more specific category.
 */
public class CodeProUtils extends JLibUtils {
	/**
	 * Every '&' is dropped and copying stops at the first '@', so "&Open@Ctrl+O" gives "Open";
	 * null gives an empty string.
	 */
	public static String removeMenuChars(String string) {
		if (string == null)
			return new String();
		int count = string.length();
		StringBuffer result = new StringBuffer(count);
		for (int i = 0; i < count; i++) {
			char ch = string.charAt(i);
			if (ch != '&') // if it's not a mneumonic
				if (ch == '@') // if it's a key accelerator
					break;
				else
					result.append(ch);
		}
		return result.toString();
	}

	/**
	 * Leading segments shared with the project path are stripped, so /proj/src/A.java in project
	 * /proj becomes src/A.java.
	 */
	public static IPath getRelativeFilePath(IFile file) {
		IPath projPath = file.getProject().getFullPath();
		IPath filePath = file.getFullPath();
		return filePath.removeFirstSegments(filePath.matchingFirstSegments(projPath));
	}

	public static IType getPrimaryType(IFile file) throws CoreException {
		return getPrimaryType(JavaCore.createCompilationUnitFrom(file));
	}

	public static IType getPrimaryType(ICompilationUnit compUnit) throws CoreException {
		IFile file = getFileFor(compUnit);
		String primaryName = file.getName();
		// Cuts off the extension and its dot: for "Foo.java" the end index is 8 - 4 - 1 = 3,
		// giving "Foo".
		primaryName = primaryName.substring(0,
				primaryName.length() - file.getFileExtension().length() - 1);
		IType[] types = compUnit.getTypes();
		for (int i = 0; i < types.length; i++) {
			// The match ignores case, and the first matching top-level type wins.
			if (types[i].getElementName().equalsIgnoreCase(primaryName))
				return types[i];
		}
		// Reached only when no top-level type name matches the file name.
		throw new WorkbenchException(new StringBuffer("Cannot find primary type in ") //$NON-NLS-1$
				.append(file.getFullPath().toString()).toString());
	}

	public static ICompilationUnit getOriginal(ICompilationUnit compilationUnit) throws CoreException {
		return compilationUnit;
	}

	public static IFile getFileFor(ICompilationUnit compUnit) throws CoreException {
		return (IFile) getOriginal(compUnit).getUnderlyingResource();
	}

	public static IFile getFileFor(IType type) throws CoreException {
		return getFileFor(type.getCompilationUnit());
	}
}

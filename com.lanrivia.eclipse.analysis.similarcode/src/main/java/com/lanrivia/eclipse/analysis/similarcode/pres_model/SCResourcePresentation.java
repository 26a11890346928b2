package com.lanrivia.eclipse.analysis.similarcode.pres_model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;

/**
 * Presentation model for a Java resource involved in some matches.
 * Technically, this is a presentation model for a Java
 * ICompilationUnit and its primary type.
 */
public class SCResourcePresentation implements ISimilarCodePresentationItem {

	private SCResultSetPresentation resultSetPresentation;

	private final IFile file;
	/**
	 * Kept in insertion order, and the same match can be added more than once.
	 */
	private List matches = new ArrayList();
	private String className;
	private String packageName;

	
	public SCResourcePresentation(SCResultSetPresentation resultSetPresentation, IFile file) {
		this.resultSetPresentation = resultSetPresentation;
		this.file = file;
	
		// Expects a Java source file with a primary type; any other file makes the cast or the
		// name lookups below fail.
		IJavaElement element = JavaCore.create(file);
		ICompilationUnit unit = (ICompilationUnit) element;
		// TODO: what effect does change in package name in file have during run time?
		IType type = unit.findPrimaryType();
		// Class and package names are read only here, so later edits to the file are not
		// reflected.
		this.className = type.getElementName();
		this.packageName = type.getPackageFragment().getElementName();
	}
	

	/**
	 * Gets the java file resource
	 * 
	 * @return the java file resource
	 */
	public IFile getFile() {
		return this.file;
	}
	
	
	/**
	 * Gets the matches involving this resource.
	 * 
	 * @return the matches involving this resource
	 */	
	public SCMatchPresentation[] getMatches() {
		// A new array is returned on each call, so changing it leaves the match list unchanged.
		return (SCMatchPresentation[]) this.matches.toArray(new SCMatchPresentation[this.matches.size()]);
	}

	/**
	 * Gets the number of matches involving this resource.
	 * 
	 * @return the number of matches involving this resource
	 */	
	public int getMatchCount() {
		return this.matches.size();
	}
	
	
	public SCResultSetPresentation getResultSetPresentation() {
		return resultSetPresentation;
	}
	
	
	public void addMatch(SCMatchPresentation pres) {
		this.matches .add(pres);
	}

	public boolean hasMatches() {
		return !this.matches.isEmpty();
	}

	
	/**
	 * @return the package name
	 */
	public String getPackageName() {
		return this.packageName;
	}
	
	
	/**
	 * @return the simple java name
	 */
	public String getClassName() {
		return this.className;
	}
	
}

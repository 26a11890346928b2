/*
 * Describes moving a method into a common superclass: it holds the method declaration, the
 * locations where it occurs and the candidate superclass types. Locations and types are filled by
 * separate calls and are not linked, and the description lists only the types, one indented name
 * per line, under the method name.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.possibility;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.RefactoringLocation;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Possibility;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class MoveMethodToCommonSuperclassPossibility extends Possibility {

	List locations = new ArrayList();
	private final MethodDeclaration methodDeclaration;
	private List types = new ArrayList();
	
	public MoveMethodToCommonSuperclassPossibility(MethodDeclaration methodDeclaration) {
		super(3);
		this.methodDeclaration = methodDeclaration;
	}
	
	public void addRefactoringLocation( RefactoringLocation location) {
		this.locations.add(location);
	}
	
	public List getLocations() {
		return locations;
	}
	
	public String getMethodName() {
		return methodDeclaration.getName().toString();
	}
	
	public String getDescription() {
		String desc = "Move method " + getMethodName() + " to superclass:";
		for (int i = 0; i < types.size(); i++) {
			ITypeBinding	type = (ITypeBinding) types.get(i);
			desc += "\n  " + type.getName();
		}
		return desc;
	}

	public MethodDeclaration getMethodDeclaration() {
		return methodDeclaration;
	}
	/**
	 * Types are kept in call order and duplicates are not filtered, so adding the same binding
	 * twice lists it twice in getDescription.
	 */
	public void addType(ITypeBinding type) {
		types.add(type);
	}
	
	public List getTypes() {
		return types;
	}

}

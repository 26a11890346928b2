/*
 * Collects the places where an identical static method occurs and offers one choice per place:
 * keep that copy of the method. Each added location also adds a Variant whose text names the
 * declaring class of the location's method, and getDescription lists the compilation units of all
 * locations in the order they were added.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.possibility;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.RefactoringLocation;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Possibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Variant;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;

public class IdenticalStaticMethodsPossibility extends Possibility {

	String methodName;
	List locations = new ArrayList();
	
	public IdenticalStaticMethodsPossibility(
			String methodName) {
		super(1);
		this.methodName = methodName;
	}
	
	public void addRefactoringLocation(RefactoringLocation location) {
		this.locations.add(location);
		IMethodBinding method = location.getMethod().resolveBinding();
		String text = "Keep method " + method.getDeclaringClass().getName() + "." + methodName;
		// The index is the number of variants before this one is added, so the first location gets
		// 0 and the second gets 1.
		Variant variant = new Variant(this,getVariants().size(), text);
		addVariant(variant);
	}
	
	public List getLocations() {
		return locations;
	}
	
	public String getMethodName() {
		return methodName;
	}
	
	public String getDescription() {
		String desc = "Identical static method " + methodName + " in classes:";
		for (int i = 0; i < locations.size(); i++) {
			RefactoringLocation location = (RefactoringLocation) locations.get(i);
			desc += "\n  " + location.getCompilationUnit().getElementName()
			;
		}
		return desc;
	}

}

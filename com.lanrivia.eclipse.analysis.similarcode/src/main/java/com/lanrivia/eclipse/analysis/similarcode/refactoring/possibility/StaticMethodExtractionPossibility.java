/*
 * Describes extracting duplicated code into a new static method and offers one choice per
 * location: put the extracted method into the class that declares that location's method. Adding a
 * location records it and adds a matching Variant, and getDescription lists the compilation unit
 * name of each location in the order added.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.possibility;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.RefactoringLocation;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Possibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Variant;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;

public class StaticMethodExtractionPossibility extends Possibility {

	String methodName;
	List locations = new ArrayList();
	
	public StaticMethodExtractionPossibility(
			String methodName) {
		super(2);
		this.methodName = methodName;
	}
	
	public void addRefactoringLocation(RefactoringLocation location) {
		this.locations.add(location);
		IMethodBinding method = location.getMethod().resolveBinding();
		String text = "Put extracted method to class " + method.getDeclaringClass().getName();		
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
		String desc = "Static method could be extracted in classes:";
		for (int i = 0; i < locations.size(); i++) {
			RefactoringLocation location = (RefactoringLocation) locations.get(i);
			// The element name of a compilation unit is its file name, so two locations give a
			// description such as "Static method could be extracted in classes:\n  A.java\n
			// B.java".
			desc += "\n  " + location.getCompilationUnit().getElementName()
			;
		}
		return desc;
	}

}

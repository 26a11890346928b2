/*
 * A single JDT method as a leaf of the coverage tree: its name and Java element come straight from
 * the IMethod, and it never has children.
 */
package com.lanrivia.assist.eclipse.coverage.model;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;

public class MethodCodeCoverage extends CodeCoverageElement {

	private IMethod method;
	
	public MethodCodeCoverage(CodeCoverageElement parent, IMethod method) {
		super(parent);
		this.method = method;
	}

	public String getName() {
		return method.getElementName();
	}
	
	public IJavaElement getJavaElement() {
		return method;
	}
	
	public boolean hasChildren() {
		return false;
	}
	
	public CodeCoverageElement[] getChildren() {
		return EMPTY_LIST;
	}
}

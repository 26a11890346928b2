/*
 * Reports, as a warning, that a return type named by its fully qualified name is not visible from
 * the generated test case. The name is required, drives the description, and alone decides
 * fingerprint equality. A visitor walks it as a leaf.
 */
package com.lanrivia.assist.eclipse.junit.generation.results;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;

/**
 * Issue about not visible return type
 */
public class ReturnTypeNotVisibleIssue extends TestGenerationIssue {

	private final String fullyQualifiedName;
	
	public ReturnTypeNotVisibleIssue(final IJavaProject targetJavaProject, final String fullyQualifiedName) {
		super(targetJavaProject, IStatus.WARNING);
		this.fullyQualifiedName = fullyQualifiedName;
		// A null name is rejected with IllegalArgumentException after the superclass constructor
		// has already run.
		if (fullyQualifiedName == null) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * @see com.lanrivia.assist.eclipse.junit.generation.results.TestGenerationIssue#getLabel()
	 */
	public String getLabel() {
		return "Return type not visible";
	}

	/**
	 * @see TestGenerationIssue#getDescription()
	 */
	public String getDescription() {
		// For "a.b.Hidden", the result is "The return type a.b.Hidden is not visible by the
		// generated TestCase.".
		return new StringBuffer("The return type ").append(fullyQualifiedName).append(" is not visible by the generated TestCase.").toString(); 
	}


	/**
	 * @see TestGenerationIssue#sameFingerprint(TestGenerationIssue)
	 */
	public boolean sameFingerprint(TestGenerationIssue issue) {
		if (issue == null)
			return false;
		if (issue instanceof ReturnTypeNotVisibleIssue == false)
			return false;
		// Issues match on the type name alone; the target project is not compared.
		return fullyQualifiedName.equals(((ReturnTypeNotVisibleIssue) issue).fullyQualifiedName);
	}

	/**
	 *	Accept the specified visitor.
	 * 
	 * @param visitor The visitor to accept.
	 */
	public void accept(TestGenerationVisitor visitor) {
		// visit and endVisit run only when preVisit returns true; postVisit runs in both cases.
		if (visitor.preVisit(this)) {
			visitor.visit(this);
			visitor.endVisit(this);
		}
		visitor.postVisit(this);
	}

}

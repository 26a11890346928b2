/*
 * Reports, as a warning, that generated tests could not be written into one compilation unit. The
 * project and the unit are passed separately. The unit alone identifies the issue for
 * fingerprinting, and it is named in the description. A visitor walks it as a leaf.
 */
package com.lanrivia.assist.eclipse.junit.generation.results;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;

/**
 * Issue about not-editable file
 */
public class FileNotEditableIssue extends TestGenerationIssue {

	/**
	 * The unit that could not be written. It is read both for the description and for fingerprint
	 * comparison.
	 */
	private final ICompilationUnit compilationUnit;

	public FileNotEditableIssue(final IJavaProject targetJavaProject, final ICompilationUnit compilationUnit) {
		super(targetJavaProject, IStatus.WARNING);
		this.compilationUnit = compilationUnit;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.junit.generation.results.TestGenerationIssue#getLabel()
	 */
	public String getLabel() {
		return "Unable to write out test case";
	}

	/**
	 * @see TestGenerationIssue#getDescription()
	 */
	public String getDescription() {
		// Only the unit's element name is shown, e.g. "Unable to write tests to file
		// FooTest.java".
		return new StringBuffer("Unable to write tests to file ").append(compilationUnit.getElementName()).toString(); 
	}

	/**
	 * @see TestGenerationIssue#sameFingerprint(TestGenerationIssue)
	 */
	public boolean sameFingerprint(TestGenerationIssue issue) {
		if (issue == null)
			return false;
		if (issue instanceof FileNotEditableIssue == false)
			return false;
		// The target project is not compared, so two issues for the same unit match even if they
		// are reported under different projects.
		return compilationUnit.equals(((FileNotEditableIssue) issue).compilationUnit);
	}

	/**
	 *	Accept the specified visitor.
	 * 
	 * @param visitor The visitor to accept.
	 */
	public void accept(TestGenerationVisitor visitor) {
		// visit and endVisit depend on preVisit returning true; postVisit always runs.
		if (visitor.preVisit(this)) {
			visitor.visit(this);
			visitor.endVisit(this);
		}
		visitor.postVisit(this);
	}

}

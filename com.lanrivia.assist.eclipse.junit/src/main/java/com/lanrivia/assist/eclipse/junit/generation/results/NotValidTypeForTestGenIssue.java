/*
 * Reports, as a warning, that no test can be generated for a type, and keeps the type binding and
 * a caller-supplied reason. The description combines both, while fingerprinting compares the
 * binding alone. A visitor walks it as a leaf with the usual pre, visit, end and post steps.
 */
package com.lanrivia.assist.eclipse.junit.generation.results;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Issue about invalid type for test generation
 */
public class NotValidTypeForTestGenIssue extends TestGenerationIssue {

	private final ITypeBinding typeBinding;
	/**
	 * Free text placed after the type name in the description; it plays no part in fingerprinting.
	 */
	private final String reason;

	public NotValidTypeForTestGenIssue(final IJavaProject targetJavaProject, final ITypeBinding typeBinding, final String reason) {
		super(targetJavaProject, IStatus.WARNING);
		this.typeBinding = typeBinding;
		this.reason = reason;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.junit.generation.results.TestGenerationIssue#getLabel()
	 */
	public String getLabel() {
		return "Unable to generate test";
	}

	/**
	 * @see TestGenerationIssue#getDescription()
	 */
	public String getDescription() {
		// With binding name "Foo" and reason "it is abstract", the result is "Unable to generate
		// test for Foo: it is abstract.".
		return new StringBuffer("Unable to generate test for ").append(typeBinding.getName()).append(": ").append(reason).append(".").toString(); 
	}

	/**
	 * @see TestGenerationIssue#sameFingerprint(TestGenerationIssue)
	 */
	public boolean sameFingerprint(TestGenerationIssue issue) {
		if (issue == null)
			return false;
		if (issue instanceof NotValidTypeForTestGenIssue == false)
			return false;
		// Only the binding is compared, so two issues for the same type with different reasons
		// count as one.
		return typeBinding.equals(((NotValidTypeForTestGenIssue) issue).typeBinding);
	}

	/**
	 *	Accept the specified visitor.
	 * 
	 * @param visitor The visitor to accept.
	 */
	public void accept(TestGenerationVisitor visitor) {
		// postVisit runs even when preVisit declines the visit.
		if (visitor.preVisit(this)) {
			visitor.visit(this);
			visitor.endVisit(this);
		}
		visitor.postVisit(this);
	}

}

package com.lanrivia.assist.eclipse.junit.generation.results;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;

import org.eclipse.jdt.core.IJavaProject;

/**
 * 
 * This class is used when a General Test Generation exception or error occurs in the
 * scope of a Construction Concern, Specific Test Generation, or other problematic
 * (development impasse) state. Its throwable can be written into its description.
 */
public class DeveloperTestGenerationIssue extends TestGenerationIssue {

	private final String label;
	private final String partialDescription;
	private String fullDescription = null;
	private final Throwable throwable;
	
	/**
	 * 
	 * @param testGenerationIssue must not be <code>null</code>.
	 * @see TestGenerationIssue#TestGenerationIssue(IJavaProject, int)
	 */
	public DeveloperTestGenerationIssue(final TestGenerationIssue testGenerationIssue) {
		// The label and description come from the given issue, but the captured stack trace is
		// where this wrapper was created, not where the original issue was.
		this(testGenerationIssue.getTargetJavaProject(), testGenerationIssue.getSeverity(), testGenerationIssue.getLabel(), testGenerationIssue.getDescription());
	} 

	public DeveloperTestGenerationIssue(final IJavaProject targetJavaProject, final int severity, final String label, final String description) {
		super(targetJavaProject, severity);
		// For example, label "Foo" becomes "Developer Issue: Foo"; fingerprints compare this
		// prefixed form.
		this.label = new StringBuffer("Developer Issue: ").append(label).toString();
		// The stack is captured at construction so the description can show where the issue arose.
		this.throwable = new Throwable().fillInStackTrace();
		this.partialDescription = description;
	}
	
	/**
	 * @see TestGenerationIssue#getLabel()
	 */
	public String getLabel() {
		return label;
	}

	/**
	 *	Returns a description of the developer issue. This is the caller supplied description
	 *  with the stack trace of where this issue was created appended to it. 
	 */
	public String getDescription() {
		// Built on the first call and cached, so later calls return the same string.
		if (fullDescription == null) {
	 		PrintStringWriter printStringWriter = new PrintStringWriter();
	 		printStringWriter.println(partialDescription);
	 		printStringWriter.println();
	 		printStringWriter.println("Stack Trace that eventually created this developer issue:");
			throwable.printStackTrace(printStringWriter);
			fullDescription = printStringWriter.toString();
		}
		return fullDescription;
	}
	
	/** 
	* @see TestGenerationIssue#sameFingerprint(TestGenerationIssue)
	*/
	public boolean sameFingerprint(TestGenerationIssue issue) {
		// Matching uses the label alone, so two developer issues with equal labels count as one
		// even if their descriptions differ. A null issue fails the instanceof test.
		if (issue instanceof DeveloperTestGenerationIssue == false)
			return false;
		if (label == null || label.length() == 0)
			return false;
		String otherLabel = ((DeveloperTestGenerationIssue) issue).label;
		if (otherLabel == null || otherLabel.length() == 0)
			return false;
		return label.equals(otherLabel);
	}
	
	/**
	 * @see TestGenerationIssue#isDeveloperIssue()
	 */
	public boolean isDeveloperIssue() {
		return true;
	}

	/**
	 *	Accept the specified visitor.
	 * 
	 * @param visitor The visitor to accept.
	 */
	public void accept(TestGenerationVisitor visitor) {
		if (visitor.preVisit(this)) {
			visitor.visit(this);
			visitor.endVisit(this);
		}
		visitor.postVisit(this);
	}
	
}

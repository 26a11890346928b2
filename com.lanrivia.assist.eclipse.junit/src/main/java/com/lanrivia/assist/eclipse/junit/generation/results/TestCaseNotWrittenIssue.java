package com.lanrivia.assist.eclipse.junit.generation.results;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;

/**
 * When the developer cancels the generation of the tests or an unexpected exception
 * is thrown while writing the new tests, this issue is generated.
 */
public class TestCaseNotWrittenIssue extends TestGenerationIssue {

	private final Throwable throwable;
	
	/**
	* When the <code>throwable</code> is an instance of <code>InterruptedException</code>
	* the test generation operation was cancelled.
	* 
	* @param throwable must not be <code>null</code>.
	* @throws IllegalArgumentException if <code>throwable</code> is <code>null</code>.
	*/
	public TestCaseNotWrittenIssue(final IJavaProject targetJavaProject, final Throwable throwable) {
		// Severity 4, higher than the 2 used by the other issue types here.
		super(targetJavaProject, IStatus.ERROR);
		this.throwable = throwable;
		if (throwable == null) {
			throw new IllegalArgumentException("TestCaseNotWrittenIssue cannot be instantiated with a null exception.");
		}
	}
	
	/**
	 * @see TestGenerationIssue#getLabel()
	 */
	public String getLabel() {
		return "Error writing test case";
	}

	/**
	 * @see TestGenerationIssue#getDescription()
	 */
	public String getDescription() {
		PrintStringWriter writer = new PrintStringWriter();
		// A cancellation shows a short message instead of a stack trace.
		if (throwable instanceof InterruptedException) {
			writer.print("Generation of tests was cancelled");
		} else {
			throwable.printStackTrace(writer);
		}
		// trim removes the trailing line break left by printStackTrace.
		return writer.toString().trim();
	}
	
	/**
	 * @see TestGenerationIssue#sameFingerprint(TestGenerationIssue)
	 */
	public boolean sameFingerprint(TestGenerationIssue issue) {
		// Matching is by identity only, so each failure is reported separately and never merged.
		if (this == issue)
			return true;
		return false;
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

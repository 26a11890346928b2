/*
 * Reports, as a warning against the unit's project, the DBC formatting problems found in one
 * compilation unit, and carries the problem text into the description. Two such issues share a
 * fingerprint only when both the unit and the problem text are equal. A visitor walks it as a
 * leaf.
 */
package com.lanrivia.assist.eclipse.junit.generation.results;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.ICompilationUnit;

public class DBCFormatIssue extends TestGenerationIssue {

	private final ICompilationUnit compilationUnit;
	private final String formatProblems;

	public DBCFormatIssue(final ICompilationUnit compilationUnit, final String formatProblems) {
		// compilationUnit must be non-null, since its project is read before any field is set.
		super(compilationUnit.getJavaProject(), IStatus.WARNING);
		this.compilationUnit = compilationUnit;
		this.formatProblems = formatProblems;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.junit.generation.results.TestGenerationIssue#getLabel()
	 */
	public String getLabel() {
		return "DBC formatting problems";
	}

	/**
	 * @see TestGenerationIssue#getDescription()
	 */
	public String getDescription() {
		// The heading line comes first, then the problem text, e.g. "DBC formatting
		// problems\nmissing @pre".
		return new StringBuffer("DBC formatting problems\n").append(formatProblems).toString();
	}

	/**
	 * @see TestGenerationIssue#sameFingerprint(TestGenerationIssue)
	 */
	public boolean sameFingerprint(TestGenerationIssue issue) {
		// Null and issues of any other class never match.
		if (issue == null)
			return false;
		if (issue instanceof DBCFormatIssue == false)
			return false;
		DBCFormatIssue otherIssue = (DBCFormatIssue) issue;
		if (!compilationUnit.equals(otherIssue.compilationUnit))
			return false;
		if (!formatProblems.equals(otherIssue.formatProblems))
			return false;
		return true;
	}

	/**
	 *	Accept the specified visitor.
	 * 
	 * @param visitor The visitor to accept.
	 */
	public void accept(TestGenerationVisitor visitor) {
		// visit and endVisit run only when preVisit returns true; postVisit runs either way.
		if (visitor.preVisit(this)) {
			visitor.visit(this);
			visitor.endVisit(this);
		}
		visitor.postVisit(this);
	}

}

/*
 * Warning-severity issue that keeps the lines of an unexpected error and joins them into its
 * description; every instance counts as distinct when duplicates are checked.
 */
package com.lanrivia.assist.eclipse.junit.generation.results;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;

public class UnexpectedExceptionIssue extends TestGenerationIssue {

	private final String[] errorLines;
	
	public UnexpectedExceptionIssue(
			final IJavaProject targetJavaProject, 
			final String expectedExceptionName,
			final String[] errorLines) {
        
		super(targetJavaProject, IStatus.WARNING); 
		
        this.errorLines = errorLines;
	}
    
    public String getLabel() {
        return "Unexpected exception";
    }
    
    public String getDescription() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < errorLines.length; i++) {
        	buf.append(errorLines[i]);
        	// A newline goes only between lines, so {"a","b"} gives "a\nb" with no trailing
        	// newline, and an empty array gives an empty string.
        	if (i+1 < errorLines.length) buf.append('\n');
        }
        return buf.toString();
    }

	/**
	 * Matching only itself means TestGenNode.addIssue accepts a second instance even with
	 * identical lines.
	 */
	public boolean sameFingerprint(final TestGenerationIssue issue) {
		if (this == issue) return true;
		return false;
	}
	
	public void accept(final TestGenerationVisitor visitor) {
		if (visitor.preVisit(this)) {
			visitor.visit(this);
			visitor.endVisit(this);
		}
		
		visitor.postVisit(this);
	}
}

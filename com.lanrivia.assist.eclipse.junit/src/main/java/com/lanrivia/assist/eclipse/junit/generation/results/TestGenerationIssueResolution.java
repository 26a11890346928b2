/*
 * Base for issue resolutions: by default not executable and with no action text, while setResolved
 * lets subclasses set a one-way flag.
 */
package com.lanrivia.assist.eclipse.junit.generation.results;

public abstract class TestGenerationIssueResolution {

	private boolean resolved;
	
	public abstract String getLabel();

	public String getActionText() {
		return null;
	}
	
	public boolean isExecutable() {
		return false;
	}
	
	public void execute() {
	}

	public boolean isResolved() {
		return this.resolved;
	}
	
	protected void setResolved() {
		this.resolved = true;
	}
}

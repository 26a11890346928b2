package com.lanrivia.assist.eclipse.junit.generation.results;

/**
 * An event to notify listeners that a new issue has been discovered by
 * the test generation system.
 */
public class IssueFoundEvent {

	private final TestGenerationIssue issue;

	/**
	 * Create a new event that represents a general, test generation, construction, or
	 * developer issue.
	 * 
	 * @param issue An issue represented by this event.
	 * @throws IllegalArgumentException if <code>issue</code> is <code>null</code>.
	 */ 
	public IssueFoundEvent(TestGenerationIssue issue) {
		this.issue = issue;
		// The field is assigned first, but throwing here means no instance with a null issue can
		// be obtained.
		if (issue == null) {
			throw new IllegalArgumentException("The event-object IssueFoundEvent cannot be instantiated with a null issue object");
		}
	}
	
	/**
	 * Returns the issue associated with this event.
	 * 
	 * @return The issue associated with this event.
	 */
	public TestGenerationIssue getIssue() {
		return issue;
	}
	
}

package com.lanrivia.assist.eclipse.junit.generation.results;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.YesNoPrompter;

import org.eclipse.jdt.core.IType;

/**
 *	When the user has requested this resolution for the type the 
 *  preferences are modified so that mock objects are always
 *  created for this type.
 */
public class MockObjectResolution extends TestGenerationIssueResolution {

	private final String fullyQualifiedName;
	private final TestGenerationPreferences preferences;

	/**
	 * 
	 * @param type must not be <code>null</code>.
	 */
	public MockObjectResolution(final IType type) {
		super();
		if (type == null) {
			throw new IllegalArgumentException();
		}
		// Only the name is kept for the preference pattern. The preferences object is fetched
		// once, at construction.
		this.fullyQualifiedName = type.getFullyQualifiedName();
		preferences = TestGenerationPreferences.getDefault(); 
	}

	/**
	 * @see IssueResolution#getLabel()
	 */
	public String getLabel() {
		return "Change preferences to always create mock objects for this type.";
	}

	/**
	 * @see IssueResolution#getActionText()
	 */
	public String getActionText() {
		return "Change Mock Preferences";
	}

	/**
	 * @see IssueResolution#isExecutable()
	 */
	public boolean isExecutable() {
		return true;
	}

	/**
	 * @see IssueResolution#execute()
	 */
	public void execute() {
		if (!isExecutable()) {
			return;
		}
		// If mock support is off, the user must agree to enable it. On refusal nothing changes and
		// setResolved is not called, so the resolution stays open.
		if (!preferences.getMockObjectEnabled()) {
			String message = "Mock object support is not enabled. Do you want to enable it now?";
			if (!YesNoPrompter.confirm(CodeProUI.getShell(), "Enable Mock Object Support", message, true)) {
				return;
			}
			preferences.setMockObjectsEnabled(true);
		}
		// The exact fully qualified name is added as the pattern.
		preferences.addMockObjectsPattern(fullyQualifiedName);
		setResolved();
	}
}

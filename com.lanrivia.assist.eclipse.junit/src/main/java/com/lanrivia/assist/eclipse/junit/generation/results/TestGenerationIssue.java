package com.lanrivia.assist.eclipse.junit.generation.results;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;

/**
 * Issues are leaves in the results tree. getChildren is always empty, and TestGenNode.addIssue
 * sets the parent.
 */
public abstract class TestGenerationIssue implements IResultsNode {
	
	private IResultsNode parent;
	private int severity;
	private boolean resolved;
	private IJavaProject targetJavaProject;

	public static final TestGenerationIssueResolution[] EMPTY_RESOLUTIONS_SET = new TestGenerationIssueResolution[0];
	
	/**
	 * With no target project, getTargetJavaProject returns null.
	 */
	public TestGenerationIssue(final int severity) {
        this(null, severity);
    }
    
    public TestGenerationIssue(IJavaProject targetJavaProject, int severity) {
        this.targetJavaProject = targetJavaProject;
        this.severity = severity;
    }
    
    /**
     * Defines duplicates: TestGenNode.addIssue rejects an issue whose fingerprint matches one
     * already on the node.
     */
    public abstract boolean sameFingerprint(TestGenerationIssue issue);
    
    public boolean isDeveloperIssue() {
        return false;
    }
    
    /**
     * @return the javaproject associated with the test generation target.
     * {@link #getTestJavaProject() }
     */
    public IJavaProject getTargetJavaProject() {
		return this.targetJavaProject;
	}
    
    /**
     * @return the javaproject associated with the location of the test code, found by
     * walking up the parent nodes until a {@link TestGenITypeNode} is reached, or null
     * if there is none.
     */
    public IJavaProject getTestJavaProject() {
		// Walks ancestors until a TestGenITypeNode is found. Returns null if the chain ends first,
		// including when the issue has no parent. Every ancestor must be a TestGenNode for the
		// casts to hold.
		TestGenNode parent = (TestGenNode)getParent();
    	while (! (parent instanceof TestGenITypeNode )) {
    		if (parent == null) return null;
    		parent = (TestGenNode) parent.getParent();
    	}
    	final TestGenITypeNode cutNode = (TestGenITypeNode) parent;
    	return cutNode.getTestCompilationUnit().getJavaProject();
	}

    /**
     * Should be extended in order to provide the label for this error
     * instance to be used when the issue is displayed.
     * 
     * @return short-hand for the error in title case format. 
     */
    public abstract String getLabel();

    /**
     * Should be extended in order to provide a description for this error
     * instance to be used as labelText or described text when the specified
     * issue is displayed in a widget.
     * 
     * Subclasses should NOT append the cause to this text - it will be 
     * appended by parent widgets as necessary. 
     */
    public abstract String getDescription();
    
    public String getHelpURL() {
    	return null;
    }
    
    public String toString() {
        return this.getLabel();
    }

    public TestGenerationIssueResolution[] getTestIssueResolutions() {
    	return EMPTY_RESOLUTIONS_SET;
    }

    /**
     * A resolved issue reports 1 whatever its stored severity, which lowers the severity
     * TestGenNode computes.
     */
    public int getSeverity() {
        if (this.isResolved()) return IStatus.INFO;
        return severity;
    }
    
    protected void setSeverity(final int newSeverity) {
        this.severity = newSeverity;
    }
    
    public IResultsNode[] getChildren() {
        return new IResultsNode[0];
    }

    public IResultsNode getParent() {
        return this.parent;
    }

    public void setParent(final IResultsNode parent) {
        this.parent = parent;
    }

    /**
     * Resolved if marked directly, or if any resolution from getTestIssueResolutions reports
     * resolved. Recomputed on every call.
     */
    public boolean isResolved() {
    	if (this.resolved) return true;
    	
    	final TestGenerationIssueResolution[] resolutions = this.getTestIssueResolutions();
    	for (int i = 0; i < resolutions.length; i++) {
    		if (resolutions[i].isResolved()) return true;
    	}
    	
    	return false;
    }

    public void markResolved() {
        this.resolved = true;
    }
}

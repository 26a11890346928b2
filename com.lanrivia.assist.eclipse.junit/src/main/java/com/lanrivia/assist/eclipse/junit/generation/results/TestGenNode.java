package com.lanrivia.assist.eclipse.junit.generation.results;

import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;

/**
 * Represents the base class for all generation nodes. A node may be associated with an IJavaElement. 
 * In order to maintain a tree structure all nodes specify a parent (which can be null). Each node can also
 * have a number of children nodes.
 * 
 * Nodes also have the concept of being associated with a number of {@link TestGenerationIssue}s
 * 
 * Nodes have three statuses: not started, in progress and done
 * 
 * NOTE: Nodes cannot be used as dictionaries! Their equals() method keeps identity semantics.
 * 
 */
public abstract class TestGenNode implements IResultsNode {
	
	/**
	 * Statuses are compared by identity, so these three instances are the only valid values. A new
	 * TestGenNodeStatus with the same name never matches them.
	 */
	public static final TestGenNodeStatus NOT_STARTED_STATUS = new TestGenNodeStatus("not started"); //$NON-NLS-1$
	public static final TestGenNodeStatus IN_PROGRESS_STATUS = new TestGenNodeStatus("in progress"); //$NON-NLS-1$
	public static final TestGenNodeStatus DONE_STATUS = new TestGenNodeStatus("done"); //$NON-NLS-1$
	
	/**
	 * The node's associated java element.
	 */
	private IJavaElement javaElement;

	/**
	 * The node's current status
	 */
	private TestGenNodeStatus status;	
	
	/**
	 * The node's parent node. Can be null if the node is at the root level.
	 */
	private TestGenNode parentNode;
	
	/**
	 * The collection of children generation nodes.
	 */
	private final ArrayList childrenNodes = new ArrayList();
	
	/**
	 * Both stay -1 until setStatus records the matching transition, in wall-clock milliseconds.
	 */
	private long startTime = -1;
	private long endTime   = -1;
	
	/**
	 * Holds TestGenerationIssue objects and is guarded by locking the list itself. addIssue keeps
	 * out issues whose fingerprints match.
	 */
	private final ArrayList issueList = new ArrayList();
	
	/**
	 * Leaves javaElement null, so subclasses using this constructor must override getLabel, which
	 * otherwise dereferences it.
	 */
	public TestGenNode(TestGenNode parentNode) {
		this.status = NOT_STARTED_STATUS;
		this.parentNode = parentNode;
	}
	
	public TestGenNode(final IJavaElement javaElement, TestGenNode parentNode) {
		if (javaElement == null) throw new IllegalArgumentException("TestGenNode cannot be created with a null IJavaElement"); //$NON-NLS-1$
		this.status = NOT_STARTED_STATUS;
		this.javaElement = javaElement;
		this.parentNode = parentNode;
	}
	
	/**
	 * Only not started to in progress, and in progress to done, are accepted. Any other change,
	 * including jumping straight to done, is logged and the status stays as it was. Setting the
	 * current status again does nothing.
	 */
	public void setStatus(TestGenNodeStatus newStatus) {
		if (status == newStatus) return;
		
		if (status == NOT_STARTED_STATUS && newStatus == IN_PROGRESS_STATUS) {
			this.status = newStatus;
			this.startTime = System.currentTimeMillis();
		} else if (status == IN_PROGRESS_STATUS && newStatus == DONE_STATUS) {
			this.status = newStatus;
			this.endTime = System.currentTimeMillis();
		} else {
			Logger.log("The java element "+this.getLabel()+" attempted to transition from "+this.status+" to "+newStatus);
		}
	}

	public boolean isNotStarted() {
		if (status == NOT_STARTED_STATUS) return true;
		return false;
	}

	public boolean isInProgress() {
		if (status == IN_PROGRESS_STATUS) return true;
		return false;
	}

	public boolean isDone() {
		if (status == DONE_STATUS) return true;
		return false;
	}
	
	/**
	 * Returns -1 until done. For example, a start at 1000 ms and an end at 3500 ms gives 2.5
	 * seconds.
	 */
	public float getSecondsToComplete() {
		if (isDone()) {
			return (float)(endTime-startTime)/(float)1000;
		}
		return -1;
	}
	
	public IJavaElement getJavaElement() {
		return this.javaElement;
	}

	public IResultsNode getParent() {
		return parentNode;
	}

	/**
	 * Returns a copy taken under the lock, so callers can iterate while children are added or
	 * removed.
	 */
	public IResultsNode[] getChildren() {
		synchronized(childrenNodes) {
			return (TestGenNode[]) this.childrenNodes.toArray(new TestGenNode[this.childrenNodes.size()]);
		}
	}

	public String getLabel() {
		return this.getJavaElement().getElementName();
	}

	/**
	 * @param child non-null child TestGenNode to add as a child.
	 * @throws IllegalArgumentException if the specified child is null.
	 */
	protected void addChild(final TestGenNode child) {
		if (child == null) throw new IllegalArgumentException("Children added to a TestGenNode must be non-null objects");
		
		synchronized(childrenNodes) {
			this.childrenNodes.add(child);
		}
	}

	protected void removeChild(final TestGenNode child) {
		synchronized(childrenNodes) {
			this.childrenNodes.remove(child);
		}
	}
	
	/**
	 * issue must not be null. Returns false, and leaves the issue's parent unset, when an existing
	 * issue has the same fingerprint.
	 */
	public boolean addIssue(final TestGenerationIssue issue) {
		synchronized(this.issueList) {
			for (int i = 0; i < this.issueList.size(); i++) {
				TestGenerationIssue eltIssue = (TestGenerationIssue)this.issueList.get(i);
				if (issue.sameFingerprint(eltIssue)) return false;
			}
			issue.setParent(this);
			this.issueList.add(issue);
			return true;
		}
	}
	
	public TestGenerationIssue[] getIssues() {
		synchronized(this.issueList) {
			if (this.issueList.isEmpty()) return new TestGenerationIssue[0];
			return (TestGenerationIssue[])this.issueList.toArray(new TestGenerationIssue[this.issueList.size()]);
		}
	}
	
	/**
	 * @return The highest issue severity of this node and its children.
	 */
	public int getIssueSeverity() {
		return this.getIssueSeverity(true);
	}
	
	/**
	 * 0 means no issues, and resolved issues count as 1. Each child is checked with its full
	 * severity, including its own descendants.
	 */
	public int getIssueSeverity(final boolean includeChildren) {
		TestGenerationIssue[] issues = this.getIssues(); 
		
		int severity = 0;
		
		for (int i = 0; i < issues.length; i++) {
			if (issues[i].getSeverity() > severity) {
				severity = issues[i].getSeverity();
			}
		}
		
		// 4 is the highest severity, so no need to look further
		if (severity == IStatus.ERROR) return severity;
		if (!includeChildren) return severity;
		
		// The children lock is held while descending into each child, which takes that child's
		// locks, always parent before child.
		synchronized(this.childrenNodes) {
			for (int i = 0; i < this.childrenNodes.size(); i++) {
				TestGenNode elt = (TestGenNode)this.childrenNodes.get(i);
				
				int eltSeverity = elt.getIssueSeverity();
				
				if (eltSeverity > severity) {
					severity = eltSeverity;
				}
				
				if (severity == IStatus.ERROR) return severity;
			}
			
			return severity;
		}
	}
	
	/**
	 * Identity equality keeps two nodes for the same element distinct. removeChild therefore
	 * removes only the exact instance passed.
	 */
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	public int hashCode() {
		return super.hashCode();
	}

	public String toString() {
		return this.getLabel() + " [" + this.status.toString() + ']';
	}

	/**
	 * Children are visited in insertion order under the lock. The count is fixed before the loop,
	 * so visitors must not add or remove children of this node.
	 */
	protected void visitChidlren(final TestGenerationVisitor visitor) {
		synchronized(this.childrenNodes) {
			int count = this.childrenNodes.size();
			
			for (int i = 0; i < count; i++) {
				final TestGenNode node = (TestGenNode)this.childrenNodes.get(i);
				node.accept(visitor);
			}
		}
	}
	
	/**
	 * The count is fixed before the loop, so visitors must not change this node's issue list while
	 * visiting.
	 */
	protected void visitIssues(final TestGenerationVisitor visitor) {
		synchronized(this.issueList) {
			int count = this.issueList.size();
			
			for (int i = 0; i < count; i++) {
				final TestGenerationIssue issue = (TestGenerationIssue)this.issueList.get(i);
				issue.accept(visitor);
			}
		}
	}
}

package com.lanrivia.assist.eclipse.junit.generation.core;

import com.lanrivia.assist.eclipse.junit.generation.results.IssueFoundEvent;
import com.lanrivia.assist.eclipse.junit.generation.results.NodeChangedEvent;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenICompilationUnitNode;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenIMethodNode;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenITypeNode;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenNode;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenNodeStatus;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenTestNode;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenerationIssue;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenerationResultListener;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenerationVisitor;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTest;

import java.util.ArrayList;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;

/**
 * Holds references to all of the compilation units that have been submitted 
 * for test generation. 
 */
public class TestGenerationResult {

	/** new tests created as a result of this run of the <code>NewTestCaseGenerator</code>. */
	private final ArrayList/*<ICompilationUnit>*/ newTests = new ArrayList();
	/** updated tests created as a result of this run of the <code>NewTestCaseGenerator</code>. */
	private final ArrayList/*<ICompilationUnit>*/ updatedTests = new ArrayList();
	/** produces events when test generation takes place. */
	private final ArrayList/*<TestGenerationResultListener>*/ listeners = new ArrayList();
	/**	contains the compilations passed to the test generator */
	private final ArrayList compilationUnitTestGenNodes = new ArrayList();

	/**
	 * Flat list of every type node across all compilation units, kept alongside the tree so lookup
	 * by IType and counting need no traversal.
	 */
	private final ArrayList typeTestGenNodes = new ArrayList();
	private final ArrayList methodTestGenNodes = new ArrayList();
	/**
	 * The current* nodes are set when a node's status becomes IN_PROGRESS_STATUS and cleared on
	 * DONE_STATUS. addIType, addIMethod and the addIssueTo* methods attach to whatever is current
	 * at the time of the call.
	 */
	private TestGenICompilationUnitNode currentTestGenICompilationUnitNode = null;
	private TestGenITypeNode currentTestGenTTypeNode = null;
	private TestGenIMethodNode currentTestGenIMethodNode = null;
	private TestGenTestNode currentTestGenTestNode;	
	/**
	 * Starts true. Only testGenerationFinished() ever sets it to false.
	 */
	private boolean testGenerationInProgress = true;
	
	/** An empty array of <code>ICompilationUnit</code>s that is returned in order to 
		prevent methods from constantly creating a new ICompilationUnit[0]. */
	private static final ICompilationUnit[] EMPTY_CU_ARRAY = new ICompilationUnit[0];


	/**
	 * Returns an array of the test compilation units that were created in this run of 
	 * the test case generator. 
	 * @return ICompilationUnit[] an array of the new ICompilationUnits that 
	 * were created in this run of the test case generator.
	 */
	public ICompilationUnit[] getNewTests() {
		// Each list is guarded by its own monitor. The returned array is a copy, so later
		// additions do not show up in it.
		synchronized (newTests) {
			// With no tests, the same shared zero-length array comes back every time, so callers
			// must not rely on array identity.
			if (newTests.isEmpty())
				return EMPTY_CU_ARRAY;
			return (ICompilationUnit[])newTests.toArray(new ICompilationUnit[newTests.size()]);
		}
	}

	/**
	 * Returns an array of the test compilation units that were updated in this run of 
	 * the test case generator. 
	 * @return ICompilationUnit[] an array of the ICompilationUnit units that 
	 * were updated in this run of the test case generator.
	 */
	public ICompilationUnit[] getUpdatedTests() {
		synchronized (updatedTests) {
			if (updatedTests.isEmpty())
				return EMPTY_CU_ARRAY;
			return (ICompilationUnit[])updatedTests.toArray(new ICompilationUnit[updatedTests.size()]);
		}
	}
	
	/**
	 * Add a new test ICompilationUnit to the result. 
	 */
	public void addNewTest(ICompilationUnit testClass) {
		synchronized (newTests) {
			newTests.add(testClass);
		}
	}
	
	/**
	 * Add array of new test ICompilationUnits to the result. 
	 */
	public void addNewTests(ICompilationUnit[] testClasses) {
		synchronized (newTests) {
			// Entries are appended one by one, and duplicates are kept.
			for (int i = 0; i < testClasses.length; i++) {
				newTests.add(testClasses[i]);
			}
		}
	}
	
	/**
	 * Add an updated test ICompilationUnit to the result. 
	 */
	public void addUpdatedTest(ICompilationUnit testClass) {
		synchronized (updatedTests) {
			updatedTests.add(testClass);
		}
	}
	
	/**
	 * Add an array of updated test ICompilationUnits to the result. 
	 */
	public void addUpdatedTests(ICompilationUnit[] testClasses) {
		synchronized (updatedTests) {
			for (int i = 0; i < testClasses.length; i++) {
				updatedTests.add(testClasses[i]);
			}
		}
	}
	
	/**
	 * Registers a listener to monitor changes to the nodes in the result model.
	 */
	public void addListener(TestGenerationResultListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Removes a listener from this results model.
	 */
	public void removeListener(TestGenerationResultListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * @return boolean true, if generation of test cases is in progress; false, otherwise.
	 * */
	public boolean isTestGenerationInProgress() {
		return testGenerationInProgress;
	}

	/** 
	 * Called when the test case generation process has finished.
	 * */
	public void testGenerationFinished() {
		// Order matters. The flag is cleared first so listeners see isFinished() as true. Orphaned
		// tests are pruned before listeners are told, so they see the final tree.
		testGenerationInProgress = false;
		removeOrphanedTests();
		fireTestGenerationFinished();
	}

	/**
	 * @return boolean true, if the generation of test cases has finished;
	 * false, otherwise.
	 * */
	public boolean isFinished() {
		return !testGenerationInProgress;
	}
	
	/**
	 * Lets a visitor visit this result and, if it asks to continue,
	 * all of its compilation unit nodes.
	 * 
	 * @param visitor the visitor of this object.
	 * */ 
	public void accept(TestGenerationVisitor visitor) {
		// endVisit is called even when visit returns false.
		if (visitor.visit(this)) {
			// The lock is held for the whole traversal, so a concurrent addICompilationUnit blocks
			// until visiting ends.
			synchronized (compilationUnitTestGenNodes) {
				for (int i = 0; i < compilationUnitTestGenNodes.size(); i++) {
					TestGenICompilationUnitNode node =  (TestGenICompilationUnitNode)compilationUnitTestGenNodes.get(i);
					node.accept(visitor);
				}	
			}
		}
		visitor.endVisit(this);
	}

	/**
	 * Sends an event to all registered TestGenerationResultListeners that
	 * a node's status has changed.
	 */
	private void fireNodeChangedEvent(NodeChangedEvent event) {
		// Listeners run while this lock is held. Size is re-read on every pass, so a listener
		// added from inside a callback also gets this event.
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				((TestGenerationResultListener)listeners.get(i)).nodeStatusChanged(this, event);
			}
		}
	}
	
	/**
	 * Sends an event to all registered TestGenerationResultListeners that
	 * an issue was found.
	 */
	private void fireIssueFoundEvent(IssueFoundEvent event) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				((TestGenerationResultListener)listeners.get(i)).issueFound(this, event);
			}
		}
	}
	
	/**
	 * Sends an event to all registered TestGenerationResultListeners that
	 * the Test generation process has finished.
	 */
	private void fireTestGenerationFinished() {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				((TestGenerationResultListener)listeners.get(i)).testGenerationFinished(this);
			}
		}
	}
	/**
	 * Add an ICompilationUnit to the test generation result
	 * model as a TestGenICompilationUnitNode.
	 * 
	 * @param compilationUnit the ICompilationUnit that is being added
	 * to the test generation result.
	 * */
	public void addICompilationUnit(ICompilationUnit compilationUnit) {
		TestGenICompilationUnitNode node = new TestGenICompilationUnitNode(compilationUnit);
		synchronized (compilationUnitTestGenNodes) {
			compilationUnitTestGenNodes.add(node);
		}
		// Throughout this class, adding a node fires kind 0 and a status change fires kind 1. The
		// event is sent after the list lock is released.
		fireNodeChangedEvent(new NodeChangedEvent(node, NodeChangedEvent.ADDED_NODE_EVENT_TYPE));
	}

	/**
	 * Replaces the node for the same compilation unit, or adds the node
	 * if there is none yet.
	 * @param testGenCompilationUnit the new node
	 */
	public void replaceCompilationUnitNode(TestGenICompilationUnitNode testGenCompilationUnit) {
		synchronized (compilationUnitTestGenNodes) {
			for (int i = 0; i < compilationUnitTestGenNodes.size(); i++) {
				TestGenICompilationUnitNode match = (TestGenICompilationUnitNode)compilationUnitTestGenNodes.get(i);
				// Units are matched with ICompilationUnit.equals, and only the first match is
				// replaced. Unlike addICompilationUnit, no event is fired, and an in-progress
				// pointer to the old node is left unchanged.
				if (match.getICompilationUnit().equals(testGenCompilationUnit.getICompilationUnit())) {
					compilationUnitTestGenNodes.set(i, testGenCompilationUnit);
					return;
				}
			}
			compilationUnitTestGenNodes.add(testGenCompilationUnit);
		}
	}	
	
	/**
	 * @return the current ICompilationUnit node that is being processed.
	 * */
	public TestGenICompilationUnitNode getInProgressICompilationUnitTestGenNode() {
		return currentTestGenICompilationUnitNode;
	}
	
	/**
	 * Linear search that returns the first node wrapping an equal unit. A null argument returns
	 * null.
	 */
	public TestGenICompilationUnitNode getICompilationUnitTestGenNode(ICompilationUnit compilationUnitNeedle) {
		if (compilationUnitNeedle == null)
			return null;
		synchronized (compilationUnitTestGenNodes) {
			for (int i = 0; i < compilationUnitTestGenNodes.size(); i++) {
				TestGenICompilationUnitNode testGenICompUnitNodeHaystack = (TestGenICompilationUnitNode)compilationUnitTestGenNodes.get(i);
				if (compilationUnitNeedle.equals(testGenICompUnitNodeHaystack.getICompilationUnit()))
					return testGenICompUnitNodeHaystack;
			}
		}
		return null;
	}	

	/**
	 * Updates the Status of the ICompilationUnit event in the test
	 * generation result. 
	 * @param compilationUnit the ICompilationUnit to change
	 * the status of due to an event occuring.
	 * @param status the new status
	 */
	public void updateICompilationUnitStatus( ICompilationUnit compilationUnit, TestGenNodeStatus status) {
		// Only IN_PROGRESS_STATUS and DONE_STATUS are accepted, compared by identity. Any other
		// status throws, but only after setStatus has already stored it on the node.
		TestGenICompilationUnitNode testGenICompilationUnitNode = getICompilationUnitTestGenNode(compilationUnit);
		if (testGenICompilationUnitNode != null) {
			testGenICompilationUnitNode.setStatus(status);
			if (status == TestGenNode.IN_PROGRESS_STATUS) {
				currentTestGenICompilationUnitNode = testGenICompilationUnitNode;
			} else if (status == TestGenNode.DONE_STATUS) {
				currentTestGenICompilationUnitNode = null;	
			} else {
				throw new IllegalStateException("ERROR on " + testGenICompilationUnitNode.getICompilationUnit().getElementName());
			}
			fireNodeChangedEvent(new NodeChangedEvent(testGenICompilationUnitNode, NodeChangedEvent.STATUS_CHANGE_EVENT_TYPE));
		} else {
			// A unit must be registered through addICompilationUnit or replaceCompilationUnitNode
			// before its status can change.
			throw new IllegalStateException("The compilation unit " + compilationUnit.getElementName() + " was not added into the " + 
			"results object before it needed to be updated.");
		}
	}
	/**
	 * Precondition: a compilation unit must be in progress, because the new type node is attached
	 * as its child.
	 */
	public void addIType(IType type) {
		TestGenICompilationUnitNode parent = getInProgressICompilationUnitTestGenNode();
		TestGenITypeNode testGenITypeNode = new TestGenITypeNode(type, parent);
		parent.addChild(testGenITypeNode);
		synchronized (typeTestGenNodes) {
			typeTestGenNodes.add(testGenITypeNode);
		}
		fireNodeChangedEvent(new NodeChangedEvent(testGenITypeNode, NodeChangedEvent.ADDED_NODE_EVENT_TYPE));
	}
	
	/**
	 * @return the current IType node that is being processed.
	 * */
	public TestGenITypeNode getInProgressITypeTestGenNode() {
		return currentTestGenTTypeNode;
	}
	
	/**
	 * 
	 * @param typeNeedle
	 * @return TestGenITypeNode that the wrapper of the type was found in.
	 */
	public TestGenITypeNode getITypeTestGenNode(IType typeNeedle) {
		if (typeNeedle == null)
			return null;
		synchronized (typeTestGenNodes) {
			for (int i = 0; i < typeTestGenNodes.size(); i++) {
				TestGenITypeNode testGenITypeNodeHaystack = (TestGenITypeNode)typeTestGenNodes.get(i);
				if (typeNeedle.equals(testGenITypeNodeHaystack.getIType()))
					return testGenITypeNodeHaystack;


			}
		}
		return null;
	}
	

	/**
	 * Updates the Status of the IType event in the test
	 * generation result. 
	 * @param type the IType to change
	 * the status of due to an event occuring.
	 * @param status the new status
	 */
	public void updateITypeStatus( IType type, TestGenNodeStatus status) {
		// Same rules as updateICompilationUnitStatus: the type must already have been added, and
		// any status other than in progress or done throws after it is stored.
		TestGenITypeNode typeTestGenNode = getITypeTestGenNode(type);
		if (typeTestGenNode != null) {
			typeTestGenNode.setStatus(status);
			if (status == TestGenNode.IN_PROGRESS_STATUS) {
				currentTestGenTTypeNode = typeTestGenNode;
			} else if (status == TestGenNode.DONE_STATUS) {
				currentTestGenTTypeNode = null;	
			} else {
				throw new IllegalStateException("ERROR on " + typeTestGenNode.getIType().getElementName());
			}
			fireNodeChangedEvent(new NodeChangedEvent(typeTestGenNode, NodeChangedEvent.STATUS_CHANGE_EVENT_TYPE));
		} else {
			throw new IllegalStateException("The type declaration " + type.getElementName() + " was not added into the " + 
			"results object before it needed to be updated.");
		}
	}
	
	/**
	 * Precondition: a type must be in progress. The node goes into the flat list before it is
	 * attached to its parent.
	 */
	public void addIMethod(IMethod method) {
		TestGenITypeNode parent = getInProgressITypeTestGenNode();
		TestGenIMethodNode testGenIMethodNode = new TestGenIMethodNode(method, parent);
		synchronized (methodTestGenNodes) {
			methodTestGenNodes.add(testGenIMethodNode);
		}
		parent.addChild(testGenIMethodNode);
		fireNodeChangedEvent(new NodeChangedEvent(testGenIMethodNode, NodeChangedEvent.ADDED_NODE_EVENT_TYPE));
	}
	
	/**
	 * Records the test compilation unit created for the type in progress, if any.
	 * @param testCompilationUnit the created test compilation unit
	 */
	public void setCreatedTestCase(ICompilationUnit testCompilationUnit) {
		// Ignored when no type is in progress.
		if (getInProgressITypeTestGenNode() != null) {
			getInProgressITypeTestGenNode().setTestCompilationUnit(testCompilationUnit);
		}
	}
	
	/**
	 * Ignored when no method is in progress. The test node goes straight from in progress to done,
	 * firing one add event and one status event. It stays current until the next generated test
	 * replaces it, so later calls to addIssueToGeneratedTest still reach it.
	 */
	public void addGeneratedTest(ProposedUnitTest proposedUnitTest) {
		TestGenIMethodNode methodNode = getInProgressIMethodTestGenNode();
		if (methodNode != null) {
			TestGenTestNode testNode = new TestGenTestNode(proposedUnitTest, methodNode);
			currentTestGenTestNode = testNode;
			methodNode.addChild(testNode);	
			fireNodeChangedEvent(new NodeChangedEvent(testNode, NodeChangedEvent.ADDED_NODE_EVENT_TYPE));
			testNode.setStatus(TestGenNode.IN_PROGRESS_STATUS);
			testNode.setStatus(TestGenNode.DONE_STATUS);
			fireNodeChangedEvent(new NodeChangedEvent(testNode, NodeChangedEvent.STATUS_CHANGE_EVENT_TYPE));
		}
	}
		
		
		public TestGenIMethodNode getInProgressIMethodTestGenNode() {
			return currentTestGenIMethodNode;
		}

		public TestGenTestNode getInProgressTestGenTestNode() {
			return currentTestGenTestNode;
		}

	public TestGenIMethodNode getIMethodTestGenNode(IMethod methodNeedle) {
		if (methodNeedle == null)
			return null;
		synchronized (methodTestGenNodes) {
			for (int i = 0; i < methodTestGenNodes.size(); i++) {
				TestGenIMethodNode testGenIMethodNodeHaystack = (TestGenIMethodNode)methodTestGenNodes.get(i);
				IMethod methodHaystack = testGenIMethodNodeHaystack.getMethod();
				if (methodNeedle.equals(methodHaystack)) {
					// A match requires both equals and equal keys.
					if (methodNeedle.getKey().equals(methodHaystack.getKey())) {
						return testGenIMethodNodeHaystack;
					}
				}
			}
		}
		return null;
	}		

	public void updateIMethodStatus(IMethod method, TestGenNodeStatus status) {
		TestGenIMethodNode testGenIMethodNode = getIMethodTestGenNode(method);
		if (testGenIMethodNode != null) {
			testGenIMethodNode.setStatus(status);
			// Unlike the unit and type versions, this decides from the node's own
			// isInProgress/isDone after setStatus, not from the argument's identity.
			if (testGenIMethodNode.isInProgress()) {
				currentTestGenIMethodNode = testGenIMethodNode;
			} else if (testGenIMethodNode.isDone()) {
				currentTestGenIMethodNode = null;	
			} else {
				throw new IllegalStateException("ERROR on " + testGenIMethodNode.getMethod().getElementName());
			}
			fireNodeChangedEvent(new NodeChangedEvent(testGenIMethodNode, NodeChangedEvent.STATUS_CHANGE_EVENT_TYPE));
		} else {
			throw new IllegalStateException("The type declaration " + method.getElementName() + " was not " + 
			"added into the results object before it needed to be " + 
			"updated.");
		}
	}
	
	/**
	 * Developer issues are dropped. An issue with no unit in progress is dropped silently. The
	 * event fires only when addIssue reports true.
	 */
	public void addIssueToCompilationUnit(TestGenerationIssue issue) {
		if (issue.isDeveloperIssue())
			return;
		
		TestGenICompilationUnitNode currentCompilationUnitNode = getInProgressICompilationUnitTestGenNode();
		if (currentCompilationUnitNode != null && currentCompilationUnitNode.addIssue(issue)) {
			fireIssueFoundEvent(new IssueFoundEvent(issue));
		}
	}
	
	public void addIssueToType(TestGenerationIssue issue) {
		if (issue.isDeveloperIssue())
			return;
		
		TestGenITypeNode currentTypeNode = getInProgressITypeTestGenNode();
		if (currentTypeNode != null && currentTypeNode.addIssue(issue)) {
			fireIssueFoundEvent(new IssueFoundEvent(issue));
		}
	}	
	
	public void addIssueToMethod(TestGenerationIssue issue) {
		if (issue.isDeveloperIssue())
			return;
		
		TestGenIMethodNode currentMethodNode = getInProgressIMethodTestGenNode();
		if (currentMethodNode != null && currentMethodNode.addIssue(issue)) {
			fireIssueFoundEvent(new IssueFoundEvent(issue));
		}
	}
	
	public void addIssueToGeneratedTest(TestGenerationIssue issue) {
		if (issue.isDeveloperIssue())
			return;
		
		TestGenTestNode testNode = getInProgressTestGenTestNode();
		if (testNode != null && testNode.addIssue(issue)) {
			fireIssueFoundEvent(new IssueFoundEvent(issue));
		}
	}
	
	
	/**
	 * Returns a copy in insertion order. Empty lists give a new zero-length array, not
	 * EMPTY_CU_ARRAY.
	 */
	public TestGenICompilationUnitNode[] getTestGenICompilationUnitNodes() {
		synchronized (compilationUnitTestGenNodes) {
			return (TestGenICompilationUnitNode[])compilationUnitTestGenNodes.toArray(
					new TestGenICompilationUnitNode[compilationUnitTestGenNodes.size()]);
		}
	}

	public TestGenITypeNode[] getTestGenITypeUnitNodes() {
		synchronized (typeTestGenNodes) {
			return (TestGenITypeNode[])typeTestGenNodes.toArray(
					new TestGenITypeNode[typeTestGenNodes.size()]);
		}
	}
	
	public TestGenIMethodNode[] getTestGenIMethodUnitNodes() {
		synchronized (methodTestGenNodes) {
			return (TestGenIMethodNode[])methodTestGenNodes.toArray(
					new TestGenIMethodNode[methodTestGenNodes.size()]);
		}
	}
	
	/**
	 * Counts only nodes whose status is done, scanning the flat list rather than the tree.
	 */
	public int getNumberOfFinishedTypes() {
		int result = 0;

		synchronized (typeTestGenNodes) {
			for (int i= 0; i < typeTestGenNodes.size(); i++) {
				if (((TestGenITypeNode)typeTestGenNodes.get(i)).isDone())
					result++;
			}
		}
		return result;
	}
	
	public int getNumberOfFinishedMethods() {
		int result = 0;
		synchronized (methodTestGenNodes) {
			for (int i= 0; i < methodTestGenNodes.size(); i++) {
				if (((TestGenIMethodNode)methodTestGenNodes.get(i)).isDone())
					result++;
			}
		}
		return result;
	}
	
	public int getNumberOfGeneratedTests() {
		// Works on a snapshot, so child nodes are read without holding the method-list lock.
		TestGenIMethodNode[] methods = getTestGenIMethodUnitNodes();
		int count = 0;
		for (int i = 0; i < methods.length; i++) {
			count += methods[i].getGeneratedTests().length;
		}

		return count;
	}
	
	/**
	 * Drops test nodes for which testWasGenerated() is false, so that only tests actually produced
	 * remain after generation.
	 */
	private void removeOrphanedTests() {
		TestGenerationVisitor cleanupVisitor = new TestGenerationVisitor() {

			public boolean visit(TestGenIMethodNode methodNode) {
				TestGenTestNode[] tests = methodNode.getGeneratedTests();
				// Removal goes through the node while the loop reads a copied array, so the
				// indices stay valid.
				for (int i = tests.length-1; i >= 0; i--) {
					if (!tests[i].testWasGenerated())
						methodNode.removeTest(tests[i]);
				}
				return false; // Methods can't contain methods, so no reason to continue the visitor
			}
		};
		accept(cleanupVisitor);
	}

	/**
	 * Reports only finished method and type counts, not the number of generated tests.
	 */
	public String toLogOutput() {
		StringBuffer logOutput = new StringBuffer();
		logOutput.append("Tests generated for ");
		logOutput.append(getNumberOfFinishedMethods());
		logOutput.append(" methods and ");
		logOutput.append(getNumberOfFinishedTypes());
		logOutput.append(" types.");		
		return logOutput.toString();
	}
	
}

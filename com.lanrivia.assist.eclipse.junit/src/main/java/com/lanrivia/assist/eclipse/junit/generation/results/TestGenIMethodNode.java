package com.lanrivia.assist.eclipse.junit.generation.results;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;

/**
 * A node for a TestMethod object. This node will contain either an Issue Node or a TestMethod Node.
 */
public class TestGenIMethodNode extends TestGenNode {

	/**
	 * Create test method node.
	 * 
	 * @param method must not be <code>null</code>.
	 * @param parentNode can be <code>null</code> only when this is part of a flat tree.
	 */
	public TestGenIMethodNode(final IMethod method, final TestGenITypeNode parentNode) {
		// The parent may be null only in a flat tree.
		super(method, parentNode);
	}

	
	/**
	 * Return the method represented by this node.
	 * @return The method under test.
	 */
	public IMethod getMethod() {
		return (IMethod) getJavaElement();
	}

	/**
	 * Returns parent group node that is always a TestGenITypeNode.
	 * @return Try to make sure you narrow your IResultsNode to a TestGenITypeNode.
	 */
	public IResultsNode getParent() {
		// Overridden only to document that the parent is a TestGenITypeNode.
		return super.getParent();
	}

	/**
	 * Default labelling.
	 * 
	 * @see com.lanrivia.assist.eclipse.junit.generation.results.IResultsNode#getLabel()
	 */
	public String getLabel() {
		IMethod method = getMethod();
		try {
			// <method name>(<attr_type_0><attr_name_0>, ... ,<attr_type_n><attr_name_n>)
			String label = new StringBuffer().append(method.getElementName()).append('(').toString(); //$NON-NLS-1$
			int numOfParameters = method.getNumberOfParameters();
			String [] paramTypes = method.getParameterTypes();
			String [] paramNames = method.getParameterNames();
			for (int i = 0; i < numOfParameters; i++) {
				label = new StringBuffer().append(label).append(paramTypes[i]).append(' ').append(paramNames[i]).toString();
				if (i != numOfParameters - 1) {
					label = new StringBuffer().append(label).append(',').toString();
				}
			}
			label = new StringBuffer().append(label).append(')').toString();
			return label;
		} catch (JavaModelException e) {
			// If the model cannot be read, the label falls back to the bare method name.
			return method.getElementName();
		}
	}
	
	/**
	 * Add a test definition, either issue or test method node.
	 * 
	 * @param testNode
	 */
	public void addChild(final TestGenTestNode testNode) {
		super.addChild(testNode);
	}

	/**
	 * Returns a list of the test methods generated for this method.
	 * @return The list of test methods. This can be arbitrarily large, and is empty if there were no generated tests.
	 */
	public TestGenTestNode [] getGeneratedTests() {
		IResultsNode [] children = getChildren();
		int count = children.length;
		TestGenTestNode[] generatedTests = new TestGenTestNode[count];
		// Every child must be a TestGenTestNode, or arraycopy throws ArrayStoreException. The
		// result is a new array, so callers may change it freely.
		System.arraycopy(children, 0, generatedTests, 0, count);
		return generatedTests;
	}
	
	
	/**
	 * Call to remove the specified generated test from this node.
	 *
	 */
	public void removeTest(final TestGenTestNode testNode) {
		// this is how new test nodes can be removed when the middleman removes a previously
		// generated test method
		removeChild(testNode);
	}

	/**
	 *	Accept the specified visitor.
	 * 
	 * @param visitor The visitor to accept.
	 */
	public void accept(TestGenerationVisitor visitor) {
		// Issues are visited before children, and both are skipped if visit returns false.
		// endVisit still runs whenever preVisit returned true.
		if (visitor.preVisit(this)) {
			if (visitor.visit(this)) {
   				visitIssues(visitor);
   				visitChidlren(visitor);
			}
   			visitor.endVisit(this);
		}
		visitor.postVisit(this);
	}

}

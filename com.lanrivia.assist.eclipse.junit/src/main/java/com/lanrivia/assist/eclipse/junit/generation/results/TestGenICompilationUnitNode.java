package com.lanrivia.assist.eclipse.junit.generation.results;

import org.eclipse.jdt.core.ICompilationUnit;

/**
 * This node represents a batch of tests or single test that is being shown in the view at one time.
 */
public class TestGenICompilationUnitNode extends TestGenNode {

	/**
	 * Create a new node for the test generation results tree. This node has no parent.
	 * 
	 * @param compilationUnit Only when this node represents a set of tests are these tests grouped
	 *        together by containing compilation unit. When this node represents a single test, this
	 *        compilation unit is retrieved from the single TestMethod that it contains.
	 */
	public TestGenICompilationUnitNode(final ICompilationUnit compilationUnit) {
		// This is a root node: it never has a parent.
		super(compilationUnit, null);
	}

	/**
	 * @return This is specified when the node is constructed.
	 */
	public ICompilationUnit getICompilationUnit() {
		// The cast holds because the constructor only accepts an ICompilationUnit.
		return (ICompilationUnit) getJavaElement();
	}
	

	/**
	 * Add a type node that contains TestMethods. Together, these are the tests making up
	 * this node and they are gathered by ICompilationUnit.
	 * 
	 * @param child
	 */
	public void addChild(final TestGenITypeNode child) {
		// Narrows children of this node to type nodes.
		super.addChild(child);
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

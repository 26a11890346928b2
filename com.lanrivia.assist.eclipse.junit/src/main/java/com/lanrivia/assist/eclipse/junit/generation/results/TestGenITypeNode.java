package com.lanrivia.assist.eclipse.junit.generation.results;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

/**
 * This node always main reperesent a whole ICompilation unit that is either empty (no tests yet generated)
 * or solidly filled with lots of test methods and issue nodes. This node also represents a single test method.
 * When this node is representing a single test method, the file handle and the type has already been split
 * out of the test method node.
 *
 */
public class TestGenITypeNode extends TestGenNode {

	/**
	 * Used by the middleman when working on an ICompilationUnit of tests; this is then
	 * not used when a test is added.
	 */
	private ICompilationUnit testCompilationUnit;
	
	/**
	 * 
	 * @param iType
	 * @param parent
	 */
	public TestGenITypeNode(final IType iType, final TestGenICompilationUnitNode parent) {
		super(iType, parent);
	}
	
	/**
	 * Returns the type represented by this node.
	 * 
	 * @return An IType representing the test class methods are in.
	 */
	public IType getIType() {
		// The cast holds because the constructor only accepts an IType.
		return (IType) super.getJavaElement();
	}

	/**
	 * Returns parent node that is always a TestGenICompilationUnitNode.
	 * @return Try to make sure you narrow your IResultsNode to a TestGenICompilationUnitNode.
	 */
	public IResultsNode getParent() {
		return super.getParent();
	}

	/**
	 * Add an IMethod node that represents the method under test.
	 * 
	 * @param child
	 */
	public void addChild(final TestGenIMethodNode child) {
		super.addChild(child);
	}
	
	
	/**
	 * Takes on a value after the full set of files (of the file path of this node)
	 * have been striped out of a ResultsTree for future merging and updating. Without
	 * this field, to check if a test in this set already exists, IOExceptions might
	 * occur in ways that could be avoided by caching the parsed compilation unit. 
	 * @return null by default but otherwise the ICompilationUnit object.
	 */
	public ICompilationUnit getTestCompilationUnit() {
		// Null until setTestCompilationUnit is called. It caches the parsed unit so existence
		// checks need not reparse the file.
		return testCompilationUnit;
	}

	/**
	 * This method is used with the middleman.
	 * 
	 * @param testCompilationUnit
	 */
	public void setTestCompilationUnit(final ICompilationUnit testCompilationUnit) {
		// Passing null clears the cache, and getTestCompilationUnit then returns null again.
		this.testCompilationUnit = testCompilationUnit;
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

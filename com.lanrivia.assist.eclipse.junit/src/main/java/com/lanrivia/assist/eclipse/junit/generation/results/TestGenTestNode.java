/*
 * Result node for one proposed unit test that registers itself as that test's name listener and
 * keeps the latest name it is told, which drives both its label and whether the test counts as
 * generated.
 */
package com.lanrivia.assist.eclipse.junit.generation.results;

import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTest;

public class TestGenTestNode extends TestGenNode implements ProposedUnitTest.NameChangedListener {

	private String methodName;
	
	public TestGenTestNode(final ProposedUnitTest proposedUnitTest, TestGenIMethodNode parent) {
		super(parent);
		proposedUnitTest.addNameChangedListener(this);
	}
	
	public String getTestName() {
		if (this.methodName == null) return "<unknown>";
		return this.methodName;
	}

	public boolean testWasGenerated() {
		if (this.methodName != null) return true;
		return false;
	}
	
	public String getLabel() {
		return this.getTestName() + "()";
	}

	
	/**
	 * Issues are visited before children, endVisit runs only when preVisit returned true, and
	 * postVisit runs in every case.
	 */
	public void accept(final TestGenerationVisitor visitor) {
		if (visitor.preVisit(this)) {
			if (visitor.visit(this)) {
				this.visitIssues(visitor);
				this.visitChidlren(visitor);
			}
			
			visitor.endVisit(this);
		}
		
		visitor.postVisit(this);
	}

	public void nameChanged(final ProposedUnitTest.NameChangedEvent event) {
		this.methodName = event.getNewName();
	}
}

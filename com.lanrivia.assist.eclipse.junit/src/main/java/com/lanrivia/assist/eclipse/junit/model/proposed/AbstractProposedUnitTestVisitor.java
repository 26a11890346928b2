/*
 * Supplies default visitor behaviour for the proposed-test model: every visit returns true, so
 * each accept method that checks the result goes on into its children, and every endVisit does
 * nothing, leaving subclasses to override only the node kinds they handle.
 */
package com.lanrivia.assist.eclipse.junit.model.proposed;

public abstract class AbstractProposedUnitTestVisitor implements ProposedUnitTestVisitor {

	public boolean visit(ProposedUnitTest object) {
		return true;
	}

	public boolean visit(ProposedUnitTestAssertion object) {
		return true;
	}

	public boolean visit(ProposedUnitTestCase object) {
		return true;
	}

	public boolean visit(ProposedUnitTestFixture object) {
		return true;
	}

	public boolean visit(ProposedUnitTestGroup object) {
		return true;
	}

	public void endVisit(ProposedUnitTest object) {
		// Does nothing
	}

	public void endVisit(ProposedUnitTestAssertion object) {
		// Does nothing
	}

	public void endVisit(ProposedUnitTestCase object) {
		// Does nothing
	}

	public void endVisit(ProposedUnitTestFixture object) {
		// Does nothing
	}

	public void endVisit(ProposedUnitTestGroup object) {
		// Does nothing
	}

}

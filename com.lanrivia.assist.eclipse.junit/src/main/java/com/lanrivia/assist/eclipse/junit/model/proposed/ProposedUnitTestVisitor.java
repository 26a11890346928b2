/*
 * Callbacks for walking the proposed-test model. Each element's accept calls visit and then
 * endVisit on it. A group uses the boolean from visit to decide whether to descend into its
 * children, while a fixture ignores it.
 */
package com.lanrivia.assist.eclipse.junit.model.proposed;

/**
 * Provides a visitor interface for the proposed unit test artifacts.
 *
 */
public interface ProposedUnitTestVisitor {
	
	public boolean visit(ProposedUnitTestCase testCase);
	public boolean visit(ProposedUnitTestFixture fixture);
	public boolean visit(ProposedUnitTestGroup group);
	public boolean visit(ProposedUnitTest test);
	public boolean visit(ProposedUnitTestAssertion assertion);
	
	public void endVisit(ProposedUnitTestCase testCase);
	public void endVisit(ProposedUnitTestFixture fixture);
	public void endVisit(ProposedUnitTestGroup group);
	public void endVisit(ProposedUnitTest test);
	public void endVisit(ProposedUnitTestAssertion assertion);
	
}

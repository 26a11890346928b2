/*
 * Finds and optionally updates mock object expressions inside a proposed unit test case. Each
 * static entry point builds a fresh visitor and hands it to the test case's accept. The
 * proposed-test visit methods pass the same visitor into the test's and fixture's executable
 * expressions, so visit(MockObjectExpression) is reached for the mocks found there. One visitor
 * records whether any mock appeared, and the other stamps a mock version onto each one.
 */
package com.lanrivia.assist.eclipse.junit.generation.util;

import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTest;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestAssertion;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestFixture;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestGroup;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestVisitor;
import com.lanrivia.eclipse.analysis.expression.model.AbstractExpressionVisitor;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.MockObjectExpression;

import java.util.List;

public class MockObjectVisitor 
	extends AbstractExpressionVisitor
	implements ProposedUnitTestVisitor {

	/**
	 * Stays zero in the detecting visitor, so that walk never calls setEasyMockVersion.
	 */
	private int mockVersion;

	/**
	 * Set by the first mock expression reached and never reset.
	 */
	private boolean usesMockObjects;
	
	/**
	 * Returns false when no mock expression is reached during the walk.
	 */
	public static boolean usesMockObjects(ProposedUnitTestCase unitTestCase) {
		MockObjectVisitor visitor = new MockObjectVisitor();
		unitTestCase.accept(visitor);
		return visitor.usesMockObjects;
	}
	
	/**
	 * With mockVersion 2, each mock reached gets version 2; with 0 or a negative value, the walk
	 * changes nothing.
	 */
	public static void configureMockVersions(ProposedUnitTestCase unitTestCase, int mockVersion) {
		MockObjectVisitor visitor = new MockObjectVisitor(mockVersion);
		unitTestCase.accept(visitor);
	}
	
	private MockObjectVisitor() {
		super();
	}
	
	private MockObjectVisitor(int mockVersion) {
		super();
		this.mockVersion = mockVersion;
	}
	
	/**
	 * Argument values are visited before initializers, and returning true lets the walk continue.
	 */
	public boolean visit(ProposedUnitTest object) {
		ExecutableExpression[] argumentValues = object.getArgumentValues();
		for (int i = 0; i < argumentValues.length; i++)
			argumentValues[i].accept(this);
		ExecutableExpression[] initializers = object.getInitializers();
		for (int i = 0; i < initializers.length; i++)
			initializers[i].accept(this);
		return true;
	}

	public boolean visit(ProposedUnitTestAssertion object) {
		return true;
	}

	public boolean visit(ProposedUnitTestCase object) {
		return true;
	}

	/**
	 * The fixture's value is visited before its initialization expressions; each list element is
	 * cast to ExecutableExpression.
	 */
	public boolean visit(ProposedUnitTestFixture object) {
		object.getValue().accept(this);
		List expressions = object.getInitializationExpressions();
		for (int i = 0; i < expressions.size(); i++) {
			ExecutableExpression expression = (ExecutableExpression)expressions.get(i);
			expression.accept(this);
		}
		return true;
	}

	public boolean visit(ProposedUnitTestGroup object) {
		return true;
	}

	public void endVisit(ProposedUnitTest object) {}

	public void endVisit(ProposedUnitTestAssertion object) {}

	public void endVisit(ProposedUnitTestCase object) {}

	public void endVisit(ProposedUnitTestFixture object) {}

	public void endVisit(ProposedUnitTestGroup object) {}

	public boolean visit(MockObjectExpression object) {
		this.usesMockObjects = true;
		if (this.mockVersion > 0)
			object.setEasyMockVersion(this.mockVersion);
		return true;
	}


}

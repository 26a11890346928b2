/*
 * Collects the proposed tests for one target method, together with its preconditions,
 * postconditions and problem messages. Preconditions, postconditions and problems are sets created
 * on first add. Duplicates collapse, and the order of their arrays follows HashSet iteration.
 * Tests are kept in a list in insertion order, and each is created with this group as its parent.
 * accept visits the preconditions, then the tests, then the postconditions, but only when the
 * visitor's visit returns true. endVisit is called either way.
 */
package com.lanrivia.assist.eclipse.junit.model.proposed;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Represents a group of proposed tests for a single method.
 *
 */
public class ProposedUnitTestGroup {

	private ProposedUnitTestCase testCase;
	private MethodDeclaration targetMethodDeclaration;
	private boolean isVarargs;
	/**
	 * The three sets stay null until their first add. Their getters return an empty array in that
	 * case.
	 */
	private HashSet preconditions;
	private HashSet postconditions;
	private ArrayList tests = new ArrayList();
	private HashSet problems;
	
	/**
	 * Constructors come before methods. Two constructors are compared by their parameters. Methods
	 * are compared by name, and by parameters when the names are equal. For example, foo(int)
	 * comes before foo(int, int) because it has 1 parameter against 2. Both groups' declarations
	 * must resolve to a binding.
	 */
	public static final Comparator SORT_BY_TARGET_NAME = new Comparator() {
		public int compare(Object firstGroup, Object secondGroup) {
			IMethodBinding firstBinding = ((ProposedUnitTestGroup) firstGroup).getTargetMethodBinding();
			IMethodBinding secondBinding = ((ProposedUnitTestGroup) secondGroup).getTargetMethodBinding();
			if (firstBinding.isConstructor()) {
				if (secondBinding.isConstructor()) {
					return compareParameters(firstBinding, secondBinding);
				}
				else
					return -1;
			}
			else if (secondBinding.isConstructor())
				return 1;
			else {
				String firstName = firstBinding.getName();
				String secondName = secondBinding.getName();
				int result = firstName.compareTo(secondName);
				if (result == 0)
					return compareParameters(firstBinding, secondBinding);
				else
					return result;
			}
		}
		// The method with fewer parameters comes first. When the counts are equal, the signature
		// strings from ASTNodeUtilities.computeSignature decide the order.
		private int compareParameters(IMethodBinding firstBinding, IMethodBinding secondBinding) {
			int firstLength = firstBinding.getParameterTypes().length;
			int secondLength = secondBinding.getParameterTypes().length;
			if (firstLength != secondLength)
				return firstLength - secondLength;
			else {
				String firstSignature = ASTNodeUtilities.computeSignature(firstBinding);
				String secondSignature = ASTNodeUtilities.computeSignature(secondBinding);
				return firstSignature.compareTo(secondSignature);
			}
		}
	};
		
	public ProposedUnitTestGroup(ProposedUnitTestCase testCase, MethodDeclaration targetMethodDeclaration, boolean isVarargs) {
		this.testCase = testCase;
		this.targetMethodDeclaration = targetMethodDeclaration;
		this.isVarargs = isVarargs;
	}
	
	public ProposedUnitTestCase getTestCase() {
		return testCase;
	}
	
	public MethodDeclaration getTargetMethodDeclaration() {
		return targetMethodDeclaration;
	}
	
	/**
	 * The binding is resolved again on every call, not cached. The comparator calls this for every
	 * comparison.
	 */
	public IMethodBinding getTargetMethodBinding() {
		return targetMethodDeclaration.resolveBinding();
	}
	
	public boolean isVarargs() {
		return isVarargs;
	}
	
	public void addPrecondition(ProposedUnitTestAssertion precondition) {
		if (preconditions == null)
			preconditions =  new HashSet();
		preconditions.add(precondition);
	}
	
	/**
	 * Returns a new array on each call, so changing the array does not change the group.
	 */
	public ProposedUnitTestAssertion[] getPreconditions() {
		if (preconditions == null)
			return new ProposedUnitTestAssertion[0];
		else
			return (ProposedUnitTestAssertion[]) preconditions.toArray(new ProposedUnitTestAssertion[preconditions.size()]);
	}
	
	public void addPostcondition(ProposedUnitTestAssertion postcondition) {
		if (postconditions == null)
			postconditions =  new HashSet();
		postconditions.add(postcondition);
	}
	
	public ProposedUnitTestAssertion[] getPostconditions() {
		if (postconditions == null)
			return new ProposedUnitTestAssertion[0];
		else
			return (ProposedUnitTestAssertion[]) postconditions.toArray(new ProposedUnitTestAssertion[postconditions.size()]);
	}
	
	public int getSize() {
		return tests.size();
	}
	
	public ProposedUnitTest[] getUnitTests() {
		return (ProposedUnitTest[]) tests.toArray(new ProposedUnitTest[tests.size()]);
	}
	
	/**
	 * The test is appended to the list and returned so the caller can set it up further.
	 */
	public ProposedUnitTest addUnitTest(String[] argumentNames, ExecutableExpression[] argumentValues, ExecutableExpression[] initializers) {
		ProposedUnitTest test = new ProposedUnitTest(this, argumentNames, argumentValues, initializers);
		tests.add(test);
		return test;
	}

	/**
	 * Same as the overload above, but also records the name of the exception the test expects.
	 */
	public ProposedUnitTest addUnitTest(String[] argumentNames, ExecutableExpression[] argumentValues, ExecutableExpression[] initializers, String expectedException) {
		ProposedUnitTest test = new ProposedUnitTest(this, argumentNames, argumentValues, initializers, expectedException);
		tests.add(test);
		return test;
	}
	
	public String[] getProblems() {
		if (problems == null)
			return new String[0];
		else
			return (String[]) problems.toArray(new String[problems.size()]);
	}
	
	public void addProblem(String problem) {
		if (problems == null)
			problems = new HashSet();
		problems.add(problem);
	}
	
	public void accept(ProposedUnitTestVisitor visitor) {
		// A false result skips every child, but endVisit is still called.
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			if (preconditions != null) {
				Iterator children = preconditions.iterator();
				while (children.hasNext()) {
					((ProposedUnitTestAssertion)children.next()).accept(visitor);
				}
			}
			Iterator children = tests.iterator();
			while (children.hasNext()) {
				((ProposedUnitTest) children.next()).accept(visitor);
			}
			if (postconditions != null) {
				children = postconditions.iterator();
				while (children.hasNext()) {
					((ProposedUnitTestAssertion)children.next()).accept(visitor);
				}
			}
		}
		visitor.endVisit(this);
	}

}

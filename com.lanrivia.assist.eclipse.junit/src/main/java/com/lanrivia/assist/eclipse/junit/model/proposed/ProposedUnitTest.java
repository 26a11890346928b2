/*
 * Holds one proposed unit test: argument names and value expressions, initializers, an optional
 * fixture, pre- and post-execution expressions, an expected exception name, assertions, error
 * lines and a flow path. Target method details (declaration, binding, varargs flag, parameter and
 * exception types) are read through the owning group, so those getters need a non-null group with
 * a resolved binding. Renaming through setMethodName notifies registered listeners with one shared
 * event that reads the name back from the test. accept walks the test, then its fixture, then its
 * assertions in insertion order.
 */
package com.lanrivia.assist.eclipse.junit.model.proposed;

import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * ProposedUnitTest represents the expression in a test case.
 * 
 */
public class ProposedUnitTest {

	/**
	 * Keeps the test itself rather than a copy of the name, so getNewName returns whatever name
	 * the test has at the moment it is asked.
	 */
	public static class NameChangedEvent {

		private ProposedUnitTest unitTest;

		public NameChangedEvent(ProposedUnitTest unitTest) {
			this.unitTest = unitTest;
		}

		public String getNewName() {
			return unitTest.getMethodName();
		}
	}

	public interface NameChangedListener {

		public void nameChanged(NameChangedEvent event);
	}

	private ProposedUnitTestGroup group;
	private ProposedUnitTestFixture testFixture;
	private String methodName;
	private String[] argumentNames;
	private ExecutableExpression[] argumentValues;
	private ExecutableExpression[] initializers;
	private ExecutableExpression preExecutionExpression;
	private ExecutableExpression postExecutionExpression;
	private String expectedException;
	/**
	 * Null until the first addAssertion; getAssertions and accept both treat null as having no
	 * assertions.
	 */
	private ArrayList assertions;
	private String[] errorLines;
	private FlowPath flowPath;
	/**
	 * Null while no listener is registered; removeNameChangedListener resets it to null when the
	 * last one goes, so firing a rename can return at once.
	 */
	private ArrayList nameChangedListeners;

	/**
	 * Orders tests with no expected exception first, then tests whose exception the target method
	 * declares, then the rest, breaking ties by exception name. Example: tests expecting null, a
	 * declared "java.io.IOException" and an undeclared "java.lang.IllegalStateException" sort in
	 * that order. isExceptionDeclared, which reads the group's binding, is only called once both
	 * tests expect an exception.
	 */
	public static final Comparator SORT_BY_SUCCESS = new Comparator() {

		public int compare(Object first, Object second) {
			ProposedUnitTest firstTest = (ProposedUnitTest) first;
			ProposedUnitTest secondTest = (ProposedUnitTest) second;

			String firstException = firstTest.getExpectedException();
			String secondException = secondTest.getExpectedException();

			// Tests without an expected exception sort first
			if (firstException == null) {
				if (secondException == null) {
					return 0;
				}
				return -1;
			}
			if (secondException == null) {
				return 1;
			}

			boolean firstIsDeclared = firstTest.isExceptionDeclared();
			boolean secondIsDeclared = secondTest.isExceptionDeclared();
			// Tests whose exception is declared in the signature sort before undeclared ones
			if (firstIsDeclared) {
				if (secondIsDeclared) {
					return firstException.compareTo(secondException);
				}
				return -1;
			}
			if (secondIsDeclared) {
				return 1;
			}

			return firstException.compareTo(secondException);
		}

	};

	/**
	 * Leaves expectedException null, so SORT_BY_SUCCESS places this test among those expecting no
	 * exception.
	 */
	public ProposedUnitTest(ProposedUnitTestGroup group, String[] argumentNames,
			ExecutableExpression[] argumentValues, ExecutableExpression[] initializers) {
		this.group = group;
		this.argumentNames = argumentNames;
		this.argumentValues = argumentValues;
		this.initializers = initializers;
	}

	public ProposedUnitTest(ProposedUnitTestGroup group, String[] argumentNames,
			ExecutableExpression[] argumentValues, ExecutableExpression[] initializers,
			String expectedException) {
		this.group = group;
		this.argumentNames = argumentNames;
		this.argumentValues = argumentValues;
		this.initializers = initializers;
		this.expectedException = expectedException;
	}

	public ProposedUnitTestGroup getGroup() {
		return group;
	}

	public MethodDeclaration getTargetMethodDeclaration() {
		return getGroup().getTargetMethodDeclaration();
	}

	public IMethodBinding getTargetMethodBinding() {
		return getGroup().getTargetMethodBinding();
	}

	/**
	 * @return Returns the isVarargs.
	 */
	public boolean isVarargs() {
		return getGroup().isVarargs();
	}

	public ProposedUnitTestFixture getTestFixture() {
		return testFixture;
	}

	/**
	 * @param fixture
	 *            The testFixture to set.
	 */
	public void setTestFixture(ProposedUnitTestFixture fixture) {
		testFixture = fixture;
	}

	public ExecutableExpression getPreExecutionExpression() {
		return preExecutionExpression;
	}

	/**
	 * @param preExecutionExpression
	 *            The preExecutionExpression to set.
	 */
	public void setPreExecutionExpression(ExecutableExpression preExecutionExpression) {
		this.preExecutionExpression = preExecutionExpression;
	}

	public ExecutableExpression getPostExecutionExpression() {
		return postExecutionExpression;
	}

	/**
	 * @param postExecutionExpression
	 *            The postExecutionExpression to set.
	 */
	public void setPostExecutionExpression(ExecutableExpression postExecutionExpression) {
		this.postExecutionExpression = postExecutionExpression;
	}

	public String getMethodName() {
		return methodName;
	}

	/**
	 * @param name
	 *            The methodName to set.
	 */
	public void setMethodName(String name) {
		methodName = name;
		// Listeners are notified on every call, even when the new name equals the old one or is
		// null.
		fireMethodNameChangedEvent();
	}

	public String[] getArgumentNames() {
		return argumentNames;
	}

	public ITypeBinding[] getArgumentTypes() {
		// Types come from the target method binding's declared parameters, not from argumentNames
		// or argumentValues.
		return getTargetMethodBinding().getParameterTypes();
	}

	public ExecutableExpression[] getArgumentValues() {
		return argumentValues;
	}

	public ExecutableExpression[] getInitializers() {
		return initializers;
	}

	public boolean declaresThrowable() {
		// Returns true at the first declared exception type that ITypeBindingUtilities.isType
		// matches against java.lang.Throwable; a method with no throws clause gives false.
		ITypeBinding[] declaredExceptions = getTargetMethodBinding().getExceptionTypes();
		for (int i = 0; i < declaredExceptions.length; i++) {
			if (ITypeBindingUtilities.isType(declaredExceptions[i],
					"java.lang.Throwable")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The name of the exception expected to be thrown during the execution of this unit test, or
	 * <code>null</code> if none is expected.
	 */
	public String getExpectedException() {
		return expectedException;
	}

	/**
	 * @return True if the expected exception is declared by the target method
	 */
	public boolean isExceptionDeclared() {
		if (expectedException == null) {
			return false;
		}
		// Compares exact qualified names, so a subclass of a declared exception does not count:
		// expecting "java.io.FileNotFoundException" against a throws clause of java.io.IOException
		// returns false.
		ITypeBinding[] declaredExceptions = getTargetMethodBinding().getExceptionTypes();
		for (int i = 0; i < declaredExceptions.length; i++) {
			if (expectedException.equals(declaredExceptions[i].getQualifiedName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param exceptionName
	 *            The expectedException to set.
	 */
	public void setExpectedException(String exceptionName) {
		expectedException = exceptionName;
	}

	/**
	 * @param assertion
	 *            The assertion to add.
	 */
	public void addAssertion(ProposedUnitTestAssertion assertion) {
		if (assertions == null) {
			assertions = new ArrayList();
		}
		// Only add assertions that aren't duplicates
		if (!assertions.contains(assertion)) {
			// contains relies on ProposedUnitTestAssertion.equals, which compares method name,
			// expected and actual only, so a later assertion differing just in message or delta is
			// dropped; the check scans the whole list each time.
			assertions.add(assertion);
		}
	}

	public ProposedUnitTestAssertion[] getAssertions() {
		if (assertions == null) {
			return new ProposedUnitTestAssertion[0];
		}
		// Copies into a fresh array in insertion order, so callers may change the array without
		// affecting the stored list.
		return (ProposedUnitTestAssertion[]) assertions.toArray(new ProposedUnitTestAssertion[assertions
				.size()]);
	}

	/**
	 * Returns the error lines associated with this unit test.
	 */
	public String[] getErrorLines() {
		return errorLines;
	}

	/**
	 * Sets the error lines associated with this unit test.
	 * 
	 * @param lines
	 *            The lines to set.
	 */
	public void setErrorLines(String[] lines) {
		errorLines = lines;
	}

	/**
	 * @return The flowPath.
	 */
	public FlowPath getFlowPath() {
		return flowPath;
	}

	/**
	 * @param flowPath
	 *            The flowPath to set.
	 */
	public void setFlowPath(FlowPath flowPath) {
		this.flowPath = flowPath;
	}

	public void addNameChangedListener(NameChangedListener listener) {
		if (nameChangedListeners == null) {
			nameChangedListeners = new ArrayList();
		}
		// No duplicate check: a listener added twice is called twice per rename and needs two
		// removals.
		nameChangedListeners.add(listener);
	}

	public void removeNameChangedListener(NameChangedListener listener) {
		if (nameChangedListeners != null) {
			// ArrayList.remove(Object) removes only the first occurrence that matches by equals.
			nameChangedListeners.remove(listener);
			if (nameChangedListeners.isEmpty()) {
				nameChangedListeners = null;
			}
		}
	}

	public void accept(ProposedUnitTestVisitor visitor) {
		// When visit returns false the fixture and assertions are skipped, but endVisit still
		// runs, so visit and endVisit calls stay paired.
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			if (testFixture != null) {
				testFixture.accept(visitor);
			}
			if (assertions != null) {
				Iterator children = assertions.iterator();
				while (children.hasNext()) {
					((ProposedUnitTestAssertion) children.next()).accept(visitor);
				}
			}
		}
		visitor.endVisit(this);
	}

	private void fireMethodNameChangedEvent() {
		if (nameChangedListeners == null) {
			return;
		}
		// The event is built only once a listener is reached and the same instance goes to every
		// listener of this rename.
		NameChangedEvent event = null;
		Iterator listeners = nameChangedListeners.iterator();
		while (listeners.hasNext()) {
			if (event == null) {
				event = new NameChangedEvent(this);
			}
			NameChangedListener listener = (NameChangedListener) listeners.next();
			// Listeners run in registration order; one that throws stops the rest, and adding or
			// removing a listener inside nameChanged changes the list under this iterator, which
			// ArrayList normally reports with ConcurrentModificationException.
			listener.nameChanged(event);
		}
	}

}

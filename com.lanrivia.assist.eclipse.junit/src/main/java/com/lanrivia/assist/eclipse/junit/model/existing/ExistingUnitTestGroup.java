package com.lanrivia.assist.eclipse.junit.model.existing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * ExistingUnitTestGroup represents a group of one or more unit tests within a test case.
 */
public class ExistingUnitTestGroup extends ExistingUnitTestElement {

  private ExistingUnitTestCase testCase;
  private ArrayList tests = new ArrayList();

  /**
   * Sorts groups by the name and parameters of the target method being tested.
   */
  public static final Comparator SORT_BY_TARGET_NAME = new Comparator() {
    public int compare(Object firstObj, Object secondObj) {
      // Groups that are not targeted sort after targeted ones. Two untargeted groups compare as
      // equal.
      if (!( firstObj instanceof TargetedUnitTestGroup)) return
          secondObj instanceof TargetedUnitTestGroup ? 1 : 0;
      if (!( secondObj instanceof TargetedUnitTestGroup)) return -1;
      IMethod firstMethod = ((TargetedUnitTestGroup) firstObj).getTargetMethod();
      IMethod secondMethod = ((TargetedUnitTestGroup) secondObj).getTargetMethod();
      // A group with no target method sorts before one that has a target method.
      if (firstMethod == null) return (secondMethod == null) ? 0 : -1;
      if (secondMethod == null) return 1;
      // Constructors sort before ordinary methods, and constructors are ordered by their
      // parameters. If isConstructor throws, the comparison falls back to the name and parameters.
      try {
        if (firstMethod.isConstructor()) {
          return secondMethod.isConstructor() 
              ? compareParameters(firstMethod, secondMethod) 
              : -1;
        }
        if (secondMethod.isConstructor()) return 1;
      } catch (Exception exc) {/* fall back to comparing by name */}
      String firstName = firstMethod.getElementName();
      String secondName = secondMethod.getElementName();
      int result = firstName.compareTo(secondName);
      return (result == 0) ? compareParameters(firstMethod, secondMethod) : result;
    }

    private int compareParameters(IMethod firstMethod, IMethod secondMethod) {
      int firstLength = firstMethod.getParameterTypes().length;
      int secondLength = secondMethod.getParameterTypes().length;
      // Fewer parameters sort first, e.g. a 1-parameter method before a 2-parameter method. The
      // lengths are small and non-negative, so the subtraction cannot overflow.
      if (firstLength != secondLength) return (firstLength - secondLength);
      // With equal counts, the strings are built from JDT type signatures, e.g. "foo(I)" vs
      // "foo(QString;)". Both names are already equal here, so only the parameter signatures
      // decide.
      String firstSignature = computeSignature(firstMethod);
      String secondSignature = computeSignature(secondMethod);
      return firstSignature.compareTo(secondSignature);
    }

    private String computeSignature(IMethod method) {
      String[] parameterSignatures = method.getParameterTypes();
      StringBuffer sb = new StringBuffer();
      sb.append(method.getElementName());
      sb.append('(');
      for (int j = 0; j < parameterSignatures.length; j++) {
        if (j > 0) sb.append(',');
        sb.append(parameterSignatures[j]);
      }
      sb.append(')');
      return sb.toString();
    }
  };
  
  /** Sorts groups by the offset of their first test method. */
  public static final Comparator SORT_BY_TEST_GROUP_OFFSET =
    new Comparator() {
    // Empty groups sort first. Otherwise groups are ordered by their first tests only.
    public int compare(Object firstObj, Object secondObj) {
      ExistingUnitTest[] firstTestGroupArray = ((ExistingUnitTestGroup) firstObj).getUnitTests();
      ExistingUnitTest[] secondTestGroupArray = ((ExistingUnitTestGroup) secondObj).getUnitTests();
      if (firstTestGroupArray.length == 0) {
        return (secondTestGroupArray.length == 0) ? 0 : -1;
      }
      if (secondTestGroupArray.length == 0) {
        return 1;
      }
      // The arguments are swapped, which reverses the order that SORT_BY_TEST_METHOD_OFFSET gives
      // for the first tests.
      return ExistingUnitTest.SORT_BY_TEST_METHOD_OFFSET.compare(secondTestGroupArray[0],
          firstTestGroupArray[0]);
    }
  };

  /**
   * Create a new unit test group within the specified test case.
   * 
   * @param testCase the test case which this group resides.
   */
  public ExistingUnitTestGroup(ExistingUnitTestCase testCase) {
    this.testCase = testCase;
  }

  /** {@inheritDoc} */
  public ExistingUnitTestElement getParent() {
    return testCase;
  }

  /** {@inheritDoc} */
  public IJavaElement getJavaElement() {
    // With no java element and no override, the inherited correspondsTo treats any two groups of
    // the same class as corresponding, and they hash alike.
    return null;
  }

  /** {@inheritDoc} */
  public Object[] getChildren() {
    // A fresh array is built on every call.
    return getUnitTests();
  }

  /**
   * Gets the parent test case of this unit test group
   * 
   * @return the test case of this unit test group..
   */
  public ExistingUnitTestCase getTestCase() {
    return testCase;
  }

  /**
   * Gets the number of tests within this group.
   * 
   * @return the number of tests with this group.
   */
  public int getSize() {
    return (tests.size());
  }

  /**
   * Returns true if the first test in this group has a test fixture.
   * 
   * @return true if the test fixture is part of this unit test.
   */
  public boolean hasTestFixtures() {
    // An empty group has no fixtures. Otherwise only the first test is consulted.
    if (tests.size() == 0) return false;
    ExistingUnitTest unitTest = (ExistingUnitTest) tests.get(0);
    return unitTest.hasTestFixture();
  }

  /**
   * Gets an array of all the current unit tests.
   * 
   * @return an array of previously defined unit tests; an empty array if there is none.
   */
  public ExistingUnitTest[] getUnitTests() {
    // The array is a copy; changing it does not change the group.
    return (ExistingUnitTest[]) tests.toArray(new ExistingUnitTest[tests.size()]);
  }

  /**
   * Add the specified parameters, along with the mathod-declaration, to represent a
   * previously defined <code>ExistingUnitTest</code>.
   * 
   * This method is reflective of an <em>existing</em> test within the unit-test-case.
   */
  public ExistingUnitTest addUnitTest(MethodDeclaration methodDeclaration, Expression[] argumentValues, String expectedException) {
    // Start to track a new test.
    ExistingUnitTest test = new ExistingUnitTest(this, methodDeclaration, argumentValues, expectedException);
    addUnitTest(test);

    return test;
  }

  /**
   * Adds an existing individual test.
   * 
   * @param existingTest the test to be added to the unit-test-group.
   */
  public void addUnitTest(ExistingUnitTest existingTest) {
    tests.add(existingTest);
  }

  /**
   * Removes an <code>ExistingUnitTest</code> from this class. Note: this only removes the unit
   * test from the list. It does <b>not</b> delete the test from the unit test source.
   * 
   * @param test The test to remove from the list.
   */
  public void removeTest(ExistingUnitTest test) {
    // ArrayList.remove uses equals, so the first entry that corresponds to the given test is
    // removed.
    tests.remove(test);
  }

  /**
   * Deletes and removes all the given test methods.
   * 
   * @param testsToDelete a list of ExistingUnitTest objects to delete.
   * @exception JavaModelException thrown if the test cannot be removed.
   */
  public void removeAndDeleteTests(List testsToDelete)
      throws JavaModelException {

    // Null or empty input does nothing. Otherwise the caller's list is re-sorted in place.
    if (testsToDelete == null || testsToDelete.size() <= 0) return;

    // Sort the list of unit tests based on offset.
    Collections.sort(testsToDelete, ExistingUnitTest.SORT_BY_TEST_METHOD_OFFSET);

    // process in reverse order so the offsets of the remaining tests stay valid
    for (int index = (testsToDelete.size() - 1); index >= 0; index--) {
      ExistingUnitTest element = (ExistingUnitTest) testsToDelete.get(index);
      // Each test is deleted from source before it is removed from the list. If a deletion throws,
      // tests deleted earlier stay deleted and this test stays in the list.
      element.deleteTest();
      removeTest(element);
    }
  }

  /**
   * Returns an array of strings, representing the parameter names ordered by position.
   * 
   * @return the array of parameter names.
   */
  public String[] getParameterNames() {
    // This class has no parameter names and returns null, not an empty array.
    return null;
  }

  /**
   * Returns an array of type bindings, representing the parameter types ordered by position.
   * 
   * @return the array of parameter type bindings.
   */
  public ITypeBinding[] getParameterTypes() {
    // This class has no parameter types and returns null, not an empty array.
    return null;
  }

  /**
   * The maximum number of assertions within all the contained tests.
   * 
   * @return the largest number of assertions in all the contained unit-tests.
   */
  public int getMaxAssertionCount() {
    ExistingUnitTest[] tests = getUnitTests();
    // An empty group yields 0.
    int maxCount = 0;
    for (int i = 0; i < tests.length; i++) {
      maxCount = Math.max(maxCount, tests[i].getAssertionCount());
    }
    return maxCount;
  }

  /**
   * A matrix of the assertions of this group, built from all the contained tests.
   * 
   * @return an object representing a two-dimension table of all assertions in *all* the
   *         tests within the group.
   */
  public AssertionMatrix createAssertionMatrix() {
    return new AssertionMatrix(getUnitTests());
  }

  /**
   * Generates the next test name. This implementation returns an empty string.
   */
  public String createNextTestName() {

    return "";
  }

  /**
   * Determines whether a test with the (proposed) name exists with the unit test group.
   * 
   * @param testName a proposed test name.
   * @return <code>true</code> if a unit test method with that name already exists.
   */
  public boolean doesTestNameExist(String testName) {
    ExistingUnitTest[] allExistingTests = getUnitTests();
    for (int i = 0; i < allExistingTests.length; i++) {
      // The proposed name must be non-null. Matching is exact and case-sensitive.
      if (testName.equals(allExistingTests[i].getTestMethodName())) {
        return true;
      }
    }
    return false;
  }

}

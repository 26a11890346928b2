package com.lanrivia.assist.eclipse.junit.model.existing;

import java.util.ArrayList;

import org.eclipse.jdt.core.IJavaElement;

/** 
 * Model of the results from an existing unit-test.
 */
public class ExistingUnitTestResults extends ExistingUnitTestElement {

  /** The parent test of this element. */
  private ExistingUnitTest unitTest;


  /** The children of this element. */
  private ExistingUnitTestElement[] children;

  /**
   * Creates test-results for the given existing unit-test case.
   * 
   * @param unitTest the test which is the logical parent of these results.
   */
  public ExistingUnitTestResults(ExistingUnitTest unitTest) {
    this.unitTest = unitTest;
  }

  /** {@inheritDoc} */
  public ExistingUnitTestElement getParent() {
    return unitTest;
  }

  /** {@inheritDoc} */
  public IJavaElement getJavaElement() {
    return null;
  }

  /** 
   * The parent-unit-test of these results.
   * @return the parent-unit-test of these results.
   */
  public ExistingUnitTest getUnitTest() {
    return unitTest;
  }

  /** {@inheritDoc} */
  public Object[] getChildren() {
    // Children are built once and cached. Later changes to the test's exception or assertions are
    // not reflected.
    if (children == null) {
      ArrayList childList = new ArrayList();

      String expectedException = unitTest.getExpectedException();
      // The expected exception, when present, is always the first child. It is created here rather
      // than taken from the test.
      if (expectedException != null) childList.add(new ExistingUnitTestExpectedException(this,expectedException));

      ExistingUnitTestAssertion[] assertions = unitTest.getAssertions();
      for (int i = 0; i < assertions.length; i++) {
        // Each assertion is reparented to these results when the children are first built.
        assertions[i].setParent(this);
        childList.add(assertions[i]);

      }

      children = (ExistingUnitTestElement[])childList.toArray(new ExistingUnitTestElement[childList.size()]);
    }
    return children;
  }

  /** 
   * {@inheritDoc} 
   * These elements correspond when their parents correspond.
   */
  public boolean correspondsTo(ExistingUnitTestElement element) {
    // Correspondence follows the parent tests. A null parent on either side never corresponds.
    if (getClass() != element.getClass()) return false;
    ExistingUnitTestElement thisParent = this.getParent();
    ExistingUnitTestElement otherParent = element.getParent();
    if (thisParent == null || otherParent == null) return false;
    return thisParent.correspondsTo(otherParent);
  }
}

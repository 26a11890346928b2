package com.lanrivia.assist.eclipse.junit.model.existing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.IJavaElement;

/**
 * Model of the inputs for a unit-test.
 */
public class ExistingUnitTestInputs extends ExistingUnitTestElement {

  private ExistingUnitTest unitTest;
  
  /** The children of this element. */
  private ExistingUnitTestElement[] children;

  /**
   * Creates a set of inputs for the given existing unit-test instance.
   * @param unitTest the test which is the logical parent of this inputs object.
   */
  public ExistingUnitTestInputs(ExistingUnitTest unitTest) {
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
   * Returns the logical parent of this inputs element.
   * @return the logical parent of this inputs element.
   */
  public ExistingUnitTest getUnitTest() {
    return unitTest;
  }
  
  /** {@inheritDoc} */
  public Object[] getChildren() {
    // Children are built once and cached. Later changes to the test's fixture or parameters are
    // not reflected.
    if (children == null) {
      List childList = new ArrayList();
      
      // add the fixture, if any, followed by the parameters
      ExistingUnitTestFixture fixture = unitTest.getTestFixture();
      
      ExistingUnitTestInput[] parameters = unitTest.getParameters();
      if (fixture != null) {
        // Building the children reparents the test's fixture to this inputs element. Before this
        // call, its parent is whatever was set earlier.
        fixture.setParent(this);
        childList.add(fixture);
      }
      
      // The order is the fixture first, then the parameters in their original order.
      if (parameters.length > 0 ) childList.addAll(Arrays.asList(parameters));
      
      // convert it to plain-old-array
      children = (ExistingUnitTestElement[])childList.toArray(new ExistingUnitTestElement[0]);
    }
    return children;
  }

  /** 
   * {@inheritDoc} 
   * These elements correspond when their parents correspond.
   */
  public boolean correspondsTo(ExistingUnitTestElement element) {
    // Unlike the base rule, a null parent never corresponds, even when both parents are null.
    if (getClass() != element.getClass()) return false;
    ExistingUnitTestElement thisParent = this.getParent();
    ExistingUnitTestElement otherParent = element.getParent();
    if (thisParent == null || otherParent == null) return false;
    return thisParent.correspondsTo(otherParent);
  }
}

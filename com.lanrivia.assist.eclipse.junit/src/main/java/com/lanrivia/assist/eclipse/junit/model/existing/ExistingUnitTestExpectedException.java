package com.lanrivia.assist.eclipse.junit.model.existing;

import org.eclipse.jdt.core.IJavaElement;

/**
 * Represents the expected exception corresponding to the unit-test method.
 */
public class ExistingUnitTestExpectedException extends ExistingUnitTestElement {

  private ExistingUnitTestResults parent;
  
  private String exceptionName;
  
  /**
   * Creates an expected exception corresponding to the unit-test method.
   * 
   * @param parent the parent of this expected exception.
   * @param exceptionName the name of the exception.
   */
  public ExistingUnitTestExpectedException(
      ExistingUnitTestResults parent, String exceptionName) {
    this.parent = parent;
    this.exceptionName = exceptionName;
  }
  
  /** {@inheritDoc} */
  public ExistingUnitTestElement getParent() {
    return parent;
  }
  
  /** {@inheritDoc} */
  public IJavaElement getJavaElement() {
    // There is no java element, so hashCode depends on the class alone.
    return null;
  }
  
  /** {@inheritDoc} */
  public Object[] getChildren() {
    return EMPTY_CHILDREN;
  }
  
  /**
   * Returns the name of the exception expected to be thrown from this test.
   * @return the name of the expected exception.
   */
  public String getExceptionName() {
    return exceptionName;
  }
  
  /** {@inheritDoc} */
  public boolean correspondsTo(ExistingUnitTestElement element) {
    // The parent is ignored. Two expected exceptions correspond whenever their names are equal.
    if (getClass() != element.getClass()) {
      return false;
    }
    String thisException = this.getExceptionName();
    String otherException = ((ExistingUnitTestExpectedException)element).getExceptionName();
    // The exception name must be non-null. ExistingUnitTestResults creates these only for a
    // non-null name.
    return thisException.equals(otherException);
  }
}

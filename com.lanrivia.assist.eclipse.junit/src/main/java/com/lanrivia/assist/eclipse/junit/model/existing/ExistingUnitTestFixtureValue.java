package com.lanrivia.assist.eclipse.junit.model.existing;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.dom.Expression;

/**
 * Model of a field's value within a Test class of a particular 
 * <code>TestCase</code> instance.
 */
public class ExistingUnitTestFixtureValue extends ExistingUnitTestElement {

  /** The parent. */
  private ExistingUnitTestElement parent;
  
  /** The AST-level expression representing how a field gets sync'd with a value. */
  private Expression expression;
  
  /** The string-form of the expression. */
  private String value;
  
  /** {@inheritDoc} */
  public ExistingUnitTestElement getParent() {
    return parent;
  }
  
  /** {@inheritDoc} */
  public IJavaElement getJavaElement() {
    // There is no java element, so identity rests on the value string alone.
    return null;
  }
  
  /**
   * ExistingUnitTestFixture.setValue sets this parent when it creates the value.
   */
  public void setParent(ExistingUnitTestElement newParent) {
    this.parent = newParent;
  }
  
  /** {@inheritDoc} */
  public Object[] getChildren() {
    return EMPTY_CHILDREN;
  }
  
  /** 
   * Returns the expression from the AST of the field's synchronization logic.
   * 
   * @return the expression from the AST of the field's synchronization logic.
   */
  public Expression getExpression() {
    return expression;
  }
  
  /**
   * @param newFieldInitializationExpression sets the Expression which
   *                                         represents the synchronization
   *                                         expression of the test fixture.
   */
  public void setExpression(Expression newFieldInitializationExpression) {
    this.expression = newFieldInitializationExpression;
  }
  
  /**
   * Returns the string representation of the initial value which is set
   * for this field.
   * @return the string representation of the initial value which is set
   *         for this field.
   */
  public String getValue() {
    return value;
  }
  
  /**
   * Sets the string representation of the initial value which is set
   * for this field.
   * @param newValue the string representation of the initial value which is set
   *                 for this field.
   */
  public void setValue(String newValue) {
    this.value = newValue;
  }
  
  /** {@inheritDoc} */
  public boolean correspondsTo(ExistingUnitTestElement element) {
    // Only the value string is compared. The expression and the parent are ignored.
    if (getClass() != element.getClass()) {
      return false;
    }
    String thisValue = this.getValue();
    String otherValue = ((ExistingUnitTestFixtureValue)element).getValue();
    // The value must be set before comparing; a null value throws a NullPointerException here.
    return thisValue.equals(otherValue);
  }
}

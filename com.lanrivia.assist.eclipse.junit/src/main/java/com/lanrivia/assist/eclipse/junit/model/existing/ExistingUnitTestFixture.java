package com.lanrivia.assist.eclipse.junit.model.existing;

import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;

import java.util.Comparator;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.dom.Expression;

/**
 * Model of a field within a Test class of a particular <code>TestCase</code> instance.
 */
public class ExistingUnitTestFixture extends ExistingUnitTestElement {

  /** The parent of this element. */
  private ExistingUnitTestElement parent;
  
  /** The java-model representation of the field. */
  private IField field;
  
  /** Whether this field is generated (true) or modeled (false). */
  private boolean isGenerated;
  
  /** The java-model representation of the (referenced) accessor method. */
  private IMethod accessorMethod;
  
  /** Whether the accessor method is generated. */
  private boolean isAccessorGenerated;
  
  /** The value this field is initialized with or null. */
  private ExistingUnitTestFixtureValue value;
  
  /** The executable expression that should be used for this unit test fixture. */
  private ExecutableExpression executableExpression;
  
  /** The cached children of this element. */
  private Object[] children;
  
  /** Sorts JUnit Fixtures by the underlying fields name. */
  public static final Comparator SORT_BY_FIELD_NAME =
    new Comparator(){
    // A fixture without a field is ordered by its value string. A fixture with neither a field nor
    // a value fails here with a NullPointerException.
    public int compare(Object firstObj, Object secondObj) {
      IField firstIField = ((ExistingUnitTestFixture)firstObj).getField();
      IField secondIField = ((ExistingUnitTestFixture)secondObj).getField();
      String firstName = (firstIField == null)
        ? ((ExistingUnitTestFixture)firstObj).getValue()
        : firstIField.getElementName();
      String secondName = (secondIField == null)
        ? ((ExistingUnitTestFixture)secondObj).getValue()
        : secondIField.getElementName();
      // Field names and value strings are sorted together in one plain String ordering.
      return firstName.compareTo(secondName);
    }
  };

  /** {@inheritDoc} */
  public ExistingUnitTestElement getParent() {
    return parent;
  }
  
  public void setParent(ExistingUnitTestElement newParent) {
    this.parent = newParent;
  }
  
  /** {@inheritDoc} */
  public IJavaElement getJavaElement() {
    // The field is the identity used by equals and hashCode. Any two fixtures without a field
    // therefore correspond.
    return this.field;
  }

  /** {@inheritDoc} */
  public Object[] getChildren() {
    // Children are computed once and cached. Later calls to setField, setAccessorMethod or
    // setValue do not change an array that has already been built.
    if (children == null) {
      /* children not calculated yet */
      if (field != null) {
        if (accessorMethod != null) {
          if (value != null) {
            // The accessor comes first, then the value.
            children = new Object[]{ accessorMethod, value};
          }
          else {
            children = new Object[]{ accessorMethod };
          }
        } else {
          // With a field but no accessor, the single entry is the value, which is null if setValue
          // was never called.
          children = new Object[]{ value };
        }
      } else {
        // Without a field there are no children, even when a value or accessor is set.
        children = EMPTY_CHILDREN;
      }
    }
    return children;
  }

  /**
   * Returns the field associated with this fixture.
   * @return the underlying java-model field.
   */
  public IField getField() {
    return this.field;
  }
  
  /**
   * Sets the java-model element of the field.
   * @param field the new java-model field. 
   */
  public void setField(IField field) {
    this.field = field;
  }
  
  /**
   * @return Returns the isGenerated.
   */
  public boolean isGenerated() {
    return isGenerated;
  }
  
  /**
   * @param isGenerated The isGenerated to set.
   */
  public void setGenerated(boolean isGenerated) {
    this.isGenerated = isGenerated;
  }
  
  /**
   * Returns the java-model representation of the accessor method.
   */
  public IMethod getAccessorMethod() {
    return this.accessorMethod;
  }
  
  /**
   * sets the java-model element of the (unique) accessor method associated 
   * with the current field.
   * @param method the new accessor method.
   */
  public void setAccessorMethod(IMethod method) {
    this.accessorMethod = method;
  }
  
  /**
   * @return Returns the isAccessorGenerated.
   */
  public boolean isAccessorGenerated() {
    return this.isAccessorGenerated;
  }
  
  /**
   * @param isGenerated The isAccessorGenerated to set.
   */
  public void setAccessorGenerated(boolean isGenerated) {
    this.isAccessorGenerated = isGenerated;
  }
  
  /**
   * Determines whether this fixture may be deleted since it was generated by 
   * test generator.
   * @return true if this fixture (and its accessor, if any) were generated.
   */
  public boolean canBeDeleted() {
    // Deletable only when the field was generated and the accessor is either absent or generated
    // too.
    if ((isGenerated()) && ((getAccessorMethod() == null) || isAccessorGenerated())) return true;
    return false;
  }
  
  /**
   * Returns the expression used for synchronizing this field.
   */
  public Expression getExpression() {
    if (value == null) return null;
    return value.getExpression();
  }
  
  /**
   * Returns the string representation of the expression used to synchronize this field.
   * @return the string representation of the expression used to synchronize this field;
   *         <code>null</code> if no value has been set.
   */
  public String getValue() {
    if (value == null) return null;
    return value.getValue();
  }
  
  /**
   * Sets the value of this field.
   * 
   * @param expression the synchronizing expression.
   * @param newValue the new value.
   */
  public void setValue(Expression expression, String newValue) {
    // Each call replaces the value object with a new one parented to this fixture. A cached
    // children array keeps the previous value object.
    value = new ExistingUnitTestFixtureValue();
    value.setParent(this);
    value.setExpression(expression);
    value.setValue(newValue);
  }
  
  /**
   * Gets the executable expression that should be used by default when this field
   * is synchronized with the end-state of the test case.
   * 
   * @return the executable expression that should be used by default when this field
   *         is synchronized with the end-state of the test case.
   */
  public ExecutableExpression getExecutableExpression() {
    return executableExpression;
  }
  
  /**
   * Sets the executable expression that should be used by default when this field
   * is synchronized with the end-state of the test case.
   * 
   * @param executableExpression the executable expression that should be used by default when this field
   *         is synchronized with the end-state of the test case.
   */
  public void setExecutableExpression(ExecutableExpression executableExpression) {
    this.executableExpression = executableExpression;
  }
}

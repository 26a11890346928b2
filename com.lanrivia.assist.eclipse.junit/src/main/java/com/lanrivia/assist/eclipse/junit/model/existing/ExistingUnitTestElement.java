package com.lanrivia.assist.eclipse.junit.model.existing;

import com.lanrivia.eclipse.ast.editor.core.ASTEditor;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Abstract class for elements of the model.
 */
public abstract class ExistingUnitTestElement {
  
  /** Defines an empty list of children. */
  protected static final ExistingUnitTestElement[] EMPTY_CHILDREN = new ExistingUnitTestElement[0];
  
  /**
   * The parent element (or <code>null</code> if this element does not belong to the model).
   * 
   * @return the parent element (or <code>null</code> if this element does not belong to the
   *         model).
   */
  public abstract ExistingUnitTestElement getParent();

  /**
   * Returns the java-model element designated by this object, if any.
   * 
   * @return the edit-time object in the test model designated by this object, or
   *         <code>null</code> if there is none.
   */
  public abstract IJavaElement getJavaElement();

  /**
   * The children of this element.
   * 
   * @return the children of this element.
   */
  public abstract Object[] getChildren();
  
  /**
   * Determines whether this element corresponds to another element in the unit-test model.
   * In order to do so, both the following conditions must be met:<ol>
   * <li>their type match, e.g. both are <code>ExistingUnitTest</code> elements</li>
   * <li>their relevant identifying properties are equal, such as, for example, the name for
   * a <code>ExistingUnitTestInput</code></li>
   * </ol>
   * 
   * @param element the element to test correspondence against.
   * @return <code>true</code> if this element corresponds to the given element.
   */
  public boolean correspondsTo(ExistingUnitTestElement element) {
    // Classes must match exactly, so a subclass instance never corresponds to an instance of its
    // superclass or of a sibling class. This also keeps equals symmetric.
    if (getClass() != element.getClass()) {
      return false;
    }
    IJavaElement thisElement = this.getJavaElement();
    IJavaElement otherElement = element.getJavaElement();
    // Two elements of the same class that both have no java element count as corresponding.
    if (thisElement == null) {
      if (otherElement == null) {
        return true;
      }
      return false;
    }
    if (otherElement == null) {
      return false;
    }
    return thisElement.equals(otherElement);
  }

  /**
   * Returns the unit test compilation unit that contains this element.
   * 
   * @return the unit test compilation unit that contains this element, or <code>null</code>.
   */
  public ExistingUnitTestCompilationUnit getExistingUnitTestCompilationUnit() {
    // The walk starts with this element itself. It returns null when no ancestor is a compilation
    // unit.
    ExistingUnitTestElement unitElement = this;
    do {
      if (unitElement instanceof ExistingUnitTestCompilationUnit) {
        return (ExistingUnitTestCompilationUnit)unitElement;
      }
      unitElement = unitElement.getParent();
    } while (unitElement != null);
    return null;
  }

  /**
   * Returns the ASTNode associated with this element.
   * 
   * @return the ASTNode associated with this element.
   */
  public ASTNode getASTNode() {
    // This base version has no node. Subclasses backed by an AST node override it.
    return null;
  }

  /**
   * Returns the ASTEditor associated with this element.
   * 
   * @return the ASTEditor associated with this element.
   */
  public ASTEditor getASTEditor() {
    // This only works for elements with a compilation-unit ancestor. Otherwise the lookup returns
    // null and this call throws a NullPointerException.
    return getExistingUnitTestCompilationUnit().getASTEditor();
  }
  
  /**
   * Compares the specified object to this element to determine if they
   * represent the same model object element.
   */
  public boolean equals(Object obj) {
    // Equality for model elements is whatever correspondsTo decides, so overriding correspondsTo
    // also changes equals.
    if ( obj instanceof ExistingUnitTestElement ) {
      return correspondsTo((ExistingUnitTestElement)obj);
    } else {
      return super.equals(obj);
    }
  }
  
  /**
   * Computes a hash-code for this object that is based primarily on the underlying
   * class and this object's associated JavaElement.
   */
  public int hashCode() {
    IJavaElement element = this.getJavaElement();
    // The hash uses only the class and the java element. Elements equal under correspondsTo share
    // both, so overrides that compare other properties still hash consistently.
    int hash = getClass().hashCode();
    if (element != null) hash ^= element.hashCode();
    return hash;
  }

  /**
   * Returns a string representation of this element.
   */
  public String toString() {
    IJavaElement element = getJavaElement();
    if (element != null) {
      return element.getElementName();
    } else {
      return super.toString();
    }
  }
}

package com.lanrivia.assist.eclipse.junit.model.existing;

import com.lanrivia.eclipse.ast.editor.core.ASTEditor;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Model of inputs from an existing test.
 */
public class ExistingUnitTestInput extends ExistingUnitTestElement {

  /** The parent of this element. */
  private ExistingUnitTestInputs parent;

  /** The type of the existing parameter. */
  private ITypeBinding parameterType;

  /** Name of the parameter within the declaring test case. */
  private String parameterName;

  /** Expression of how the argument gets sync'd with the parameter. */
  private Expression argumentValue;

  /**
   * Creates an existing unit-test input.
   * 
   * @param parent the unit-test-subelement of the overall unit-test.
   * @param parameterType the static type of the parameter.
   * @param parameterName the name of the parameter.
   * @param argumentValue the expression of the argument value associated with the parameter.
   */
  public ExistingUnitTestInput(ExistingUnitTestInputs parent, ITypeBinding parameterType, String parameterName, Expression argumentValue) {
    this.parent = parent;
    this.parameterType = parameterType;
    this.parameterName = parameterName;
    this.argumentValue = argumentValue;
  }

  /** {@inheritDoc} */
  public ExistingUnitTestElement getParent() {
    return parent;
  }

  /** {@inheritDoc} */
  public IJavaElement getJavaElement() {
    // There is no java element. Correspondence is decided by the name and argument source instead.
    return null;
  }

  /** {@inheritDoc} */
  public Object[] getChildren() {
    return EMPTY_CHILDREN;
  }

  /**
   * Returns the static type of the current parameter.
   * @return the static type of the current parameter.
   */
  public ITypeBinding getParameterType() {
    return parameterType;
  }

  /**
   * Returns the name of the parameter.
   * @return the name of the parameter.
   */
  public String getParameterName() {
    return parameterName;
  }

  /**
   * Returns the expression used to set this argument when the unit-test ran.  This expression
   * originated from the existing unit-test case.
   * @return an AST expression.
   */
  public Expression getArgumentExpression() {
    return argumentValue;
  }

  /**
   * This is the current argument expression, which is replaced after a successful
   * changeArgumentValue.
   */
  public ASTNode getASTNode() {
    return getArgumentExpression();
  }

  /**
   * Obtains the string form of the expression used in the test to pass the parameter's value in.
   * @return the string form of the expression used in the test to pass the parameter's value in.
   */
  public String getArgumentValue() {
    try {
      // A compilation-unit ancestor is needed for the editor. JavaModelException is rethrown
      // unchecked so callers such as correspondsTo need not declare it.
      return getASTEditor().getSource(argumentValue);
    } catch (JavaModelException jme) {
      throw new RuntimeException(jme);
    }
  }

  /**
   * Changes the argument of a unit-test parameter.
   * @param newValue the new argument, in string form, that should we fed into this parameter.
   * @exception JavaModelException if this element does not exist or if an
   *      exception occurs while accessing its corresponding resource.
   */
  public void changeArgumentValue(String newValue)
      throws JavaModelException {
    ASTEditor treeEditor = getASTEditor();
    try {
      // Start, replace and commit run in this order, and endEdit in the finally block runs even
      // when a step throws. The tracked expression is updated only after the commit succeeds, so
      // on failure it still refers to the old expression.
      treeEditor.startEdit();
      // replace the argument expression in the source
      Expression anArgument = treeEditor.replaceExpression(argumentValue, newValue);
      treeEditor.commitEdit();
      // track the replacement expression from now on
      this.argumentValue = anArgument;

    } finally {
      treeEditor.endEdit(true,false);
    }
  }

  /** {@inheritDoc} */
  public boolean correspondsTo(ExistingUnitTestElement element) {
    if (getClass() != element.getClass()) {
      return false;
    }
    // The parameter type is ignored. The argument is compared by its current source text, which
    // reads both elements' sources and may throw RuntimeException.
    return (getParameterName().equals(((ExistingUnitTestInput)element).getParameterName()) &&
        getArgumentValue().equals(((ExistingUnitTestInput)element).getArgumentValue()));
  }
}

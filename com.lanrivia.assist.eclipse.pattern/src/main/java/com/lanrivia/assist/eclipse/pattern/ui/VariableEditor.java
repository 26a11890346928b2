package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.script.Script;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;

/**
 * An interface that adds "computed-by" and "required" support to the
 * basic GUI features defined by {@link UserInterfaceComponent}.
 *
 * @see UserInterfaceComponent
 * @see JavaElementVariableEditor
 */
public interface VariableEditor extends UserInterfaceComponent {

  /**
   * Returns the component's variable name.  This name is used as a default
   * key to look up the variable.
   * 
   * @return The name used as the user-interface component's variable key.
   */
  public String getVariableName();

  /**
   * The label for this variable.
   *
   * @return The label for this variable.
   */
  public String getLabel();

  /**
   * The model for this component's required state.
   *
   * @return The model for this component's required state.
   */
  public BooleanAccessor getRequiredAccessor();

  /**
   * Sets the model for this component's required state.
   *
   * @param accessor A model used to determine if this component is required.
   */
  public void setRequiredAccessor(BooleanAccessor accessor);

  /**
   * Returns the script that computes this variable.
   * 
   * @return The <code>computedByScript</code>.
   */
  public Script getComputedByScript();

  /**
   * Sets the script that computes this variable.
   * 
   * @param script The <code>computedByScript</code> to set.
   */
  public void setComputedByScript(Script script);

  /**
   * Updates this <code>VariableEditor</code> after the value of the variable
   * used to compute the value of this <code>VariableEditor</code> changes.
   *
   * @param sourceEditor A <code>VariableEditor</code> whose <code>VariableName</code>
   * appears in the <code>getComputedByScript</code>.
   */
  public void updateAfterChangesTo(VariableEditor sourceEditor);

  /**
   * The type and value of this user-interface component.
   *
   * @return The type and value of this user-interface component.
   */
  public TypedValue getTypedValue();
}

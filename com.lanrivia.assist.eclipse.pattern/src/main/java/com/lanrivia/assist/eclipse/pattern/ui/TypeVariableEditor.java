package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock;
import com.lanrivia.assist.eclipse.pattern.script.Type;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.assist.eclipse.pattern.util.SubtypeHierarchyScope;
import com.lanrivia.assist.eclipse.pattern.util.ValidationResult;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.text.MessageFormat;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * A user-interface component for editing a fully qualified Java type name.
 * The value returned by {@link #getValue()} is a
 * {@link org.eclipse.jdt.core.IType} or a {@link java.lang.String}.
 * If the text field is empty, then null is returned.
 * <p>
 * Subclasses may customize the appearance and behavior of this
 * user-interface component by overriding
 * <ul>
 * <li>{@link VariableEditor#getLabel()},</li>
 * <li>{@link TypeVariableEditor#getTooltip()},</li>
 * <li>{@link TypeVariableEditor#getBrowseLabel()},</li>
 * <li>{@link TypeVariableEditor#getBrowseTooltip()},</li>
 * <li>{@link TypeVariableEditor#getBrowseMessage()},</li>
 * <li>{@link TypeVariableEditor#getInitialValue()},</li>
 * <li>{@link TypeVariableEditor#getInvalidValueMessage(java.lang.String)},</li>
 * <li>{@link TypeVariableEditor#getExistingTypeMessage(java.lang.String)},</li>
 * <li>{@link TypeVariableEditor#getDoesNotExistMessage(java.lang.String)},</li>
 * <li>{@link TypeVariableEditor#getMustBeInterfaceMessage(java.lang.String)},</li>
 * <li>{@link TypeVariableEditor#getMustBeClassMessage(java.lang.String)},</li>
 * <li>{@link JavaElementVariableEditor#getMissingValueMessage()},</li>
 * <li>{@link JavaElementVariableEditor#getMustBeEditableMessage(java.lang.String)}, and</li>
 * <li>{@link TypeVariableEditor#getStyle()}.</li>
 * </ul>
 * Subclasses may use the <i>style</i> constants to modify the behavior of the
 * user-interface component for an existing type, a new type, or a new or
 * existing type.
 * Using the <i>existing</i> style causes {@link #validate()}
 * to fail if the type doesn't exist.  Using the <i>new</i> style
 * causes {@link #validate()} to fail if the type already exists.  Using the
 * <i>new or existing</i> style (the default behavior) causes {@link #validate()}
 * to make no existence requirements.
 * With the <i>existing</i> style, if the variable type is
 * {@link TypeManager#INTERFACE_TYPE}, then this user-interface component
 * requires that the specified type be an interface, and if the variable type is
 * {@link TypeManager#CLASS_TYPE}, it requires that the specified type be a class.
 * <p>
 * If the style is <i>existing</i> or <i>new or existing</i>, then the browse
 * dialog may limit the set of types from which the user selects to the
 * subtypes of the <i>root type</i>.  If no root type is given,
 * then the user may select any type in the workspace.
 * <p>
 * This user-interface component automatically prefixes the package
 * name (if one exists) to the type name specified by the user,
 * either via a {@link PackageVariableEditor} or by the selected package.
 *
 * @see VariableEditor
 * @see JavaElementVariableEditor
 */
public class TypeVariableEditor extends JavaElementVariableEditor implements JavaElementEditor {
  /** A piece of text that describes the type variable (displayed by tool tips). */
  protected String   tooltip;
  /** The label for the "Browse..." button. */
  protected String   browseLabel;
  /** The tool tip (description) text for the "Browse..." button. */
  protected String   browseTooltip;
  /** The description for the "Browse..." dialog. */
  protected String   browseMessage;
  /** The type of the variable (class, interface, or any type). */
  protected Type     variableType;

  /** The fully qualified name of the root type. */
  protected String   rootTypeName;
  /** The initial value (used for restoring UI components with no metadata). */
  protected Object   initialValue;
  /** The message shown when the value is invalid. */
  protected String   invalidValueMessage;

 /**
  * The style of this component.  By default it is neither <i>new</i> nor
  * <i>existing</i>, so it doesn't matter if the type is new or existing.
  */
  protected int style = NEW_OR_EXISTING_TYPE_STYLE;

  /** A reference to the package component (used to prepend the package name). */
  protected PackageVariableEditor packageEditor;
  /** The accessor for the current selection (project, type and package). */
  protected SelectionAccessor accessor;

  /** The user-interface components. */
  protected Label  typeLabel;
  /**
   * Null before createControls and after releaseControls. getValue, validate and setFocus check
   * for this, but setEnabled, restoreFromMetadata and setValue do not.
   */
  protected Text   textField;
  /**
   * Stays null in the new-type style, which shows a filler label instead. setEnabled checks for
   * this.
   */
  protected Button browseButton;

  /** The default label for the "Browse..." button. */
  protected static final String DEFAULT_BROWSE_BUTTON_LABEL = "Browse...";
  /** The style for new types. */
  protected static final int NEW_TYPE_STYLE = 1;
  /** The style for existing types. */
  protected static final int EXISTING_TYPE_STYLE = 2;
  /** The style for new or existing types. */
  protected static final int NEW_OR_EXISTING_TYPE_STYLE = 3;


  //-------------------------------------------------------------------------
  // Accessors
  //-------------------------------------------------------------------------

  /**
   * Returns the string that describes the type variable (<code>null</code>
   * by default).  This tip text describes the type variable
   * in greater detail than the variable's label.
   *
   * @return The tool tip text for this variable.
   */
  public String getTooltip() {
    return tooltip;
  }

  /**
   * Sets the string that describes the type variable.
   *
   * @param text The tool tip text for this variable.
   */
  public void setTooltip(String text) {
    tooltip = text;
  }

  /**
   * The label for the "Browse..." button (uses the
   * <code>DEFAULT_BROWSE_BUTTON_LABEL</code> if none).
   *
   * @return The label for the "Browse..." button.
   * @see #DEFAULT_BROWSE_BUTTON_LABEL
   */
  public String getBrowseLabel() {
    // A null label falls back to the default, so the button never gets a null text.
    if (browseLabel == null) return DEFAULT_BROWSE_BUTTON_LABEL;
    return browseLabel;
  }

  /**
   * Sets the label for the "Browse..." button.
   *
   * @param label The label for the "Browse..." button.
   */
   public void setBrowseLabel(String label) {
     browseLabel = label;
   }

  /**
   * The tip text for the "Browse..." button that
   * describes the operation but not the effects (the description of
   * the effects is shown by calling the <code>getBrowseMessage</code> method).
   * <p>
   * The default implementation returns <code>null</code>.  A null
   * string indicates no tool tip text.
   *
   * @return The tip text for the "Browse..." button.
   * @see #getBrowseMessage
   */
  public String getBrowseTooltip() {
    return browseTooltip;
  }

  /**
   * Sets the tip text for the "Browse..." button.
   *
   * @param text The text for the "Browse..." button.
   */
  public void setBrowseTooltip(String text) {
    browseTooltip = text;
  }

  /**
   * The message shown to describe the browse dialog's
   * effect (or <code>null</code> if none).
   * <p>
   * The default implementation returns <code>null</code>.  A null
   * message makes the browse dialog show a default prompt.
   *
   * @return The message used for the browse dialog.
   */
  public String getBrowseMessage() {
    return browseMessage;
  }

  /**
   * Sets the message used to describe the browse dialog's
   * effect.
   *
   * @param message The message for the "Browse..." dialog.
   */
  public void setBrowseMessage(String message) {
    browseMessage = message;
  }

  /**
   * The type of the variable edited by this user-interface component.
   *
   * @return The variable's type (class, interface, etc).
   */
  public Type getVariableType() {
    return variableType;
  }

  /**
   * Sets the type of the variable edited by this user-interface component.
   *
   * @param type The variable's type (class, interface, etc).
   */
  public void setVariableType(Type type) {
    variableType = type;
  }

  /**
   * Returns if the variable is required or not.
   *
   * @return <code>true</code> if the variable is required; <code>false</code> otherwise.
   */
  public boolean isRequired() {
    // With no required accessor set, the variable counts as required. An empty field then fails
    // validation.
    if (required == null) return true;
    return required.getValue();
  }

  /**
   * The fully qualified name of the root type.
   * <p>
   * This type name only applies to types users
   * need to select (<i>existing</i>, and the <i>existing or
   * new</i> options), and not to <i>new</i> types.
   * <p>
   * The default return value is <code>null</code>.  This
   * places no restrictions on the type for which the user
   * may search.
   *
   * @return The <code>rootTypeName</code>.
   */
  public String getRootTypeName() {
    return rootTypeName;
  }

  /**
   * Sets the fully qualified name of the root type.
   *
   * @param typeName The fully qualified name of the root type.
   */
  public void setRootTypeName(String typeName) {
    rootTypeName = typeName;
  }

  /**
   * The initial value for the user-interface component
   * (used for restoring UI components with no metadata).
   *
   * @return The initial value for the user-interface component.
   */
  public Object getInitialValue() {
    return initialValue;
  }

  /**
   * Sets the initial value for the user-interface component.
   *
   * @param value The initial value.
   */
  public void setInitialValue(Object value) {
    initialValue = value;
  }

  /**
   * The message to show when the user enters an invalid type name.
   * The string <code>"{0}"</code> in the message gets replaced with
   * the typed string.  This will be the invalid string typed in by the
   * user.
   * <p>
   * A null message indicates the default message "The name {0} is
   * not a valid type name." is displayed.
   *
   * @param typeName The just-typed name.
   * @return The message to show. The default return value is "The name {0} is not a valid type name.".
   */
  public String getInvalidValueMessage(String typeName) {
    if (invalidValueMessage == null) {
      // The default message is concatenated, so quotes or braces in the typed name appear
      // literally. A custom message goes through MessageFormat, where single quotes in the pattern
      // act as escapes and only {0} is supplied.
      return new StringBuffer("The name \"").append(typeName).append("\" is not a valid type name.").toString();
    }
    return MessageFormat.format(invalidValueMessage, new String[] { typeName });
  }

  /**
   * Sets the message to show when the user enters an invalid type name.
   * The string <code>"{0}"</code> in the message gets replaced with
   * the typed string.  This will be the invalid string typed in by the
   * user.
   *
   * @param message The message format.
   */
  public void setInvalidValueMessage(String message) {
    invalidValueMessage = message;
  }

  /**
   * The message to show when the type already exists.
   *
   * @param typeName The invalid name.
   * @return The message to show. The default return value is "The type {typeName} already exists.".
   */
  public String getExistingTypeMessage(String typeName) {
    return new StringBuffer("The type \"").append(typeName).append("\" already exists.").toString();
  }

  /**
   * The message shown when a class is used instead of an
   * interface.
   *
   * @param typeName The just-typed name.
   * @return The message to show. The default return value is "The type {typeName} is a class, but an interface is required.".
   */
  public String getMustBeInterfaceMessage(String typeName) {
    return new StringBuffer("The type \"").append(typeName).append("\" is a class, but an interface is required.").toString();
  }

  /**
   * The message shown when an interface is used instead of a
   * class.
   *
   * @param typeName The just-typed name.
   * @return The message to show. The default return value is "The type {typeName} is an interface, but a class is required.".
   */
  public String getMustBeClassMessage(String typeName) {
    return new StringBuffer("The type \"").append(typeName).append("\" is an interface, but a class is required.").toString();
  }

  /**
   * The message shown when the type doesn't exist.
   *
   * @param typeName The invalid name.
   * @return The message to show. The default return value is "The type {typeName} does not exist.".
   */
  public String getDoesNotExistMessage(String typeName) {
    return new StringBuffer("The type \"").append(typeName).append("\" does not exist.").toString();
  }

  /**
   * The style for this user-interface component (<i>new</i>, <i>existing</i>, or
   * <i>new or existing</i>);
   *
   * @return The style for this user-interface component.
   */
  public int getStyle() {
    return style;
  }

  /**
   * Sets the style for this user-interface component.
   *
   * @param newStyle The style (<i>new</i>, <i>existing</i>, or <i>new
   * or existing</i>).
   */
  public void setStyle(int newStyle) {
    style = newStyle;
  }

 /**
  * The user-interface component that may be used to prepend the package
  * name to the type name specified by the user.
  *
  * @return the packageEditor
  */
  public PackageVariableEditor getPackageEditor() {
    return packageEditor;
  }

  /**
   * Sets the package component used to prepend the package name to the
   * type name.
   *
   * @param editor the <code>PackageVariableEditor</code> to set
   */
  public void setPackageEditor(PackageVariableEditor editor) {
    packageEditor = editor;
  }

  /**
   * The accessor used to find the project, type and package of the current selection.
   *
   * @return The <code>SelectionAccessor</code> used by this component.
   */
  public SelectionAccessor getAccessor() {
    return accessor;
  }

  /**
   * Sets the accessor used to find the project, type and package of the current selection.
   *
   * @param accessor The <code>SelectionAccessor</code> used by this component.
   */
  public void setAccessor(SelectionAccessor accessor) {
    this.accessor = accessor;
  }

  /**
   * The value entered by the user (may be an <code>IType</code> or a
   * <code>String</code>).
   *
   * @return The value entered by the user.
   */
  public Object getValue() {
    // Returns null before the controls exist, after they are released, and for an empty field.
    if (textField == null) return null;
    String typeName = textField.getText();
    if (typeName.length() == 0) return null;

    // Only an unqualified name gets the package prefix, and only when the package name is
    // non-empty. For example, "Foo" with package "com.x" becomes "com.x.Foo". A name that contains
    // a dot is taken as already qualified.
    if (typeName.indexOf('.') < 0 && packageEditor != null) {
      String packageName = packageEditor.getPackageName();
      if (packageName.length() > 0) {
        typeName = new StringBuffer(packageName).append(".").append(typeName).toString();
      }
    }

    // The accessor must be set whenever the field is non-empty; there is no null check here.
    IJavaProject project = accessor.getProject();
    if (project == null) return typeName;
    IType type;
    try {
      // A lookup failure is treated like "not found", so the string is returned instead of an
      // IType.
      type = project.findType(typeName);
    } catch (JavaModelException exception){
      type = null;
    }
    if (type == null) return typeName;
    return type;
  }

  /* (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.ui.VariableEditor#getTypedValue()
   */
  public TypedValue getTypedValue() {
    return new TypedValue(variableType, getValue());
  }

  /**
   * Adds all the name/value pairs that describe the state of this user-interface
   * component to the block of metadata.
   * <p>
   * The metadata name is the variable name.  If there is
   * no valid value, then no metadata is added.
   *
   * @param metadata The block of metadata.
   */
  public void saveToMetadata(MetadataBlock metadata) {
    TypedValue value = getTypedValue();
    // Only the raw text is saved, without the package prefix. After a restore, getValue applies
    // the prefix again from the package editor. The text is saved only when the typed value
    // reports itself valid.
    if (value.isValid()) {
      metadata.put(getVariableName(), textField.getText());
    }
  }

  /**
   * Restores the state of this user-interface component using the
   * block of metadata.
   * <p>
   * The metadata name is the variable name.
   *
   * @param metadata The block of metadata.
   */
  public void restoreFromMetadata(MetadataBlock metadata) {
    String value = metadata.get(getVariableName());
    if (value != null) {
      // A missing key leaves the current text unchanged. The text field must already exist.
      textField.setText(value);
    }
  }

  /**
   * Enables or disables this user-interface component.
   *
   * @param enabled <code>true</code> if this component should be enabled; <code>false</code> otherwise.
   */
  public void setEnabled(boolean enabled) {
    // The widgets are enabled only if the caller asks for it and shouldBeEnabled agrees.
    // setEnabled(true) cannot override that condition.
    boolean beEnabled = enabled && shouldBeEnabled();
    if (typeLabel != null) typeLabel.setEnabled(beEnabled);
    textField.setEnabled(beEnabled);
    if (browseButton != null) browseButton.setEnabled(beEnabled);
  }

  /**
   * Attempts to set the focus to this user-interface component.  If
   * the component is not enabled or visible, then it may ignore
   * this request.
   */
  public void setFocus() {
    if (textField != null) textField.setFocus();
  }

  /**
   * Returns the result of checking this user-interface component's
   * current value to insure that it is valid.
   * 
   * @return The result of the validation test
   */
  public ValidationResult validate() {
    // Check if text box is null
    if (textField == null) return ValidationResult.valid();

    // Check that the name entered is legal
    String typeName = textField.getText();
    // Empty text is checked first. It is valid for an optional variable and a missing-value error
    // for a required one.
    if (typeName.length() == 0) {
      if (!isRequired()) return ValidationResult.valid();
      return ValidationResult.error(getMissingValueMessage());
    }
    // Syntax is checked before any lookup, so getValue never resolves a malformed name.
    if (!isValidQualifiedName(typeName)) {
      return ValidationResult.error(getInvalidValueMessage(typeName));
    }

    Object value = getValue();
    int style = getStyle();
    // In the new style, only a name that resolves to an existing IType fails. An unresolved name,
    // returned as a String, passes.
    if (style == NEW_TYPE_STYLE) {
      if (value instanceof IType) {
        return ValidationResult.error(getExistingTypeMessage(typeName));
      }
    } else if (style == EXISTING_TYPE_STYLE) {
      value = getValue();

      // Get value and see if the type doesn't exists, or is the wrong kind
      boolean exists = false;
      // An isInterface failure counts as the type not existing, so the user sees the
      // does-not-exist message.
      boolean isInterface = false;
      if (value instanceof IType) {
        IType type = (IType) value;
        exists = type.exists();
        try {
          isInterface = type.isInterface();
        } catch (JavaModelException exception) {
          exists = false;
        }
      }
      if (!exists) {
        return ValidationResult.error(getDoesNotExistMessage(typeName));
      }
      // The kind checks are reached only for existing types. Any other variable type accepts both
      // classes and interfaces. The new-or-existing style skips this whole block.
      if (getVariableType() == TypeManager.INTERFACE_TYPE && !isInterface) {
        return ValidationResult.error(getMustBeInterfaceMessage(typeName));
      }
      if (getVariableType() == TypeManager.CLASS_TYPE && isInterface) {
        return ValidationResult.error(getMustBeClassMessage(typeName));
      }
    }

    // Check that the element may be edited
    if (!getAllowReadOnly() && (value instanceof IJavaElement)) {
      // Only a value that resolved to a Java element can be rejected as read-only. A plain String
      // name always passes this check.
      if (((IJavaElement) value).isReadOnly()) {
        return ValidationResult.error(getMustBeEditableMessage(typeName));
      }
    }

    return ValidationResult.valid();
  }

  //-------------------------------------------------------------------------
  // Composite component
  //-------------------------------------------------------------------------

  /* (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.ui.UserInterfaceComponent#preferedColumnCount()
   */
  public int preferedColumnCount() {
    // One column each for the label, the text field, and the browse button or its filler.
    return 3;
  }

  /**
   * Creates all the controls for this user-interface component.  The parent
   * will be a <code>Composite</code> with zero margins and a
   * {@link GridLayout} with number of columns equal to
   * {@link #preferedColumnCount() preferedColumnCount}.  New controls
   * should use {@link GridData} to specify their layout characteristics.
   *
   * @param parent The parent for the user-interface component.
   * @param style The number of columns to use for the user-interface component.
   * @see UserInterfaceComponent#preferedColumnCount
   * @see GridLayout#numColumns
   * @see GridData
   */
  public void createControls(Composite parent, int style) {
    // The shell is stored so that browseForType can open its dialog on it later.
    setShell(parent.getShell());

    // Get label, style, and default value
    String labelText = getLabel();
    int typeStyle = getStyle();
    Object defaultValue = getInitialValue();

    // Build the default value
    String typeName;
    if (defaultValue instanceof String) {
      // A leading "*" means: use the selected type if it is the right kind. Otherwise use the
      // second comma-separated item, so "*,com.x.Foo" gives "com.x.Foo". With no second item the
      // field starts empty.
      if (((String) defaultValue).startsWith("*")) {
        IType type = accessor.getType();
        if (isValidType(type)) {
          typeName = type.getFullyQualifiedName();
        } else {
          String[] list = StringUtilities.splitString((String) defaultValue, ",", true);
          if (list.length > 1) {
            typeName = list[1];
          } else {
            typeName = "";
          }
        }
      } else {
        typeName = (String) defaultValue;
      }
      // Prepend package name
      if (packageEditor == null && typeName.length() > 0 && typeName.indexOf('.') < 0 && accessor != null) {
        IPackageFragment defaultPackage = accessor.getPackageFragment();
        if (defaultPackage != null) {
          typeName = new StringBuffer(String.valueOf(defaultPackage.getElementName())).append(".").append(typeName).toString();
        }
      }
    } else {
      // Any non-String initial value, including null, starts the field empty.
      typeName = "";
    }

    // Label
    typeLabel = new Label(parent, SWT.NONE);
    if (labelText != null) typeLabel.setText(labelText);
    typeLabel.setLayoutData(new GridData());

    // Text field
    textField = new Text(parent, SWT.BORDER | SWT.SINGLE);
    textField.setText(typeName);
    textField.setToolTipText(getTooltip());
    textField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Builds the text as it would be after the edit and blocks the keystroke or paste unless it
    // still forms a partial qualified name. For example, old "com.x" with start 3, end 3 and text
    // "y" gives "comy.x".
    textField.addVerifyListener(new VerifyListener() {
      public void verifyText(VerifyEvent event) {
        String oldText = textField.getText();
        String newText;
        // This branch covers typing at the end. The other branch replaces the range from start to
        // end with the new text.
        if (event.start == oldText.length()) {
          newText = new StringBuffer(oldText).append(event.text).toString();
        } else {
          newText = new StringBuffer(oldText.substring(0, event.start)).append(event.text).append(oldText.substring(event.end)).toString();
        }
        event.doit = isPartialQualifiedName(newText);
      }
    });
    // Every accepted change notifies edit listeners, including changes made by setText.
    textField.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent event) {
        fireEditedEvent();
      }
    });

    // Browse button
    if (typeStyle == NEW_TYPE_STYLE) {
      // The filler keeps the three-column grid aligned when there is no browse button.
      Label filler = new Label(parent, SWT.NONE);
      filler.setLayoutData(new GridData());
    } else {
      browseButton = new Button(parent, SWT.NONE);
      browseButton.setText(getBrowseLabel());
      browseButton.setToolTipText(getBrowseTooltip());
      browseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
      browseButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
          browseForType();
        }
      });
    }

    // Enabling
    setEnabled(shouldBeEnabled());

    // Update associated components
    update();
  }

  /**
   * Releases all resources for this user-interface component (if any).
   */
  public void releaseControls() {
    super.releaseControls();
    // With the fields cleared, getValue returns null and validate reports valid until the controls
    // are created again.
    typeLabel = null;
    textField = null;
    browseButton = null;
  }

  //-------------------------------------------------------------------------
  // Value
  //-------------------------------------------------------------------------

  /**
   * Sets the value for this user-interface component.  The text field
   * is updated only if the value is a string.
   */
  protected void setValue(TypedValue typedValue) {
    Object value = typedValue.getValue();
    // A non-String value, such as a resolved IType, leaves the text field unchanged.
    if (value instanceof String) {
      textField.setText((String) value);
    }
  }

  //-------------------------------------------------------------------------
  // Browsing
  //-------------------------------------------------------------------------

  /**
   * The root type whose subtypes may be browsed (may be <code>null</code>,
   * which indicates all types).
   *
   * @return The root type, or <code>null</code>.
   */
  protected IType getRootType() {
    // Returns null when no root name is set, no project is available, the lookup fails, or the
    // type is not found. Any of these widens browsing to the whole workspace.
    if (rootTypeName != null) {
      IJavaProject project = accessor.getProject();
      if (project != null) {
        try {
          return project.findType(rootTypeName);
        } catch (JavaModelException exception){
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Brings up a Java type selection dialog that lets the
   * user select from a list of types.
   *
   * @see JavaUI#createTypeDialog
   */
  protected void browseForType() {
    SelectionDialog dialog = null;
    Shell shell = getShell();
    // Kinds of types offered by the dialog: classes (2), interfaces (4) or both (6)
    int searchType;
    if (variableType == TypeManager.CLASS_TYPE) {
      searchType = IJavaElementSearchConstants.CONSIDER_CLASSES;
    } else if (variableType == TypeManager.INTERFACE_TYPE) {
      searchType = IJavaElementSearchConstants.CONSIDER_INTERFACES;
    } else {
      searchType = IJavaElementSearchConstants.CONSIDER_TYPES;
    }
    try {
      IType rootType = getRootType();
      IJavaSearchScope searchScope;
      if (rootType == null) {
        searchScope = SearchEngine.createWorkspaceScope();
      } else {
        searchScope = new SubtypeHierarchyScope(rootType);
      }
      // The final false requests single selection, so at most one type comes back.
      dialog = JavaUI.createTypeDialog(shell, new ProgressMonitorDialog(shell), searchScope, searchType, false);
      dialog.setTitle("Select a type");
      String message = getBrowseMessage();
      if (message == null) message = "Choose a type:";
      dialog.setMessage(message);
  
      int result = dialog.open();
      // Cancelling leaves the text field unchanged.
      if (result == Window.CANCEL) return;
      Object[] types = dialog.getResult();
      if (types != null && types.length > 0) {
        IType type = (IType) types[0];
        textField.setText(type.getFullyQualifiedName());
        fireEditedEvent();
      }
    } catch (JavaModelException exception) {
      // If the scope or dialog cannot be created, the error is logged and no dialog is shown.
      Logger.log(exception);
    }
  }

  /**
  * Utility method that returns if the given type matches the kind of the
  * variable type (class or interface).
  * 
  * @param type the java type
  * @return true if the type is not null and of the right kind, false otherwise
  */
  protected boolean isValidType(IType type) {
    try {
      // A null type, a type of the wrong kind, or a lookup failure all return false. Any other
      // variable type accepts both classes and interfaces.
      if (type == null
            || (getVariableType() == TypeManager.CLASS_TYPE && type.isInterface())
            || (getVariableType() == TypeManager.INTERFACE_TYPE && type.isInterface() == false)) {
        return false;
      }
    } catch (JavaModelException e) {
      return false;
    }
    return true;
  }
}

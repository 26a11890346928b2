/*
 * Labels test groups for a combo or tree as Class.method(ParamTypes), taking the method name and
 * parameter types from the target method binding and the class name from the target method's
 * declaring type. A group that already has unit tests gets a "* " prefix. Images come from the
 * Java element label provider applied to the target method. Objects that are not targeted groups
 * show " < unknown > " as text. A group whose target method is null is shown as an implicit
 * constructor.
 */
package com.lanrivia.assist.eclipse.junit.editor.combo;

import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestGroup;
import com.lanrivia.assist.eclipse.junit.model.existing.TargetedUnitTestGroup;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.swt.graphics.Image;

public class TestsComboLabelProvider extends JavaElementLabelProvider
{
  
  public Image getImage( Object element)
  {
    // A group that is not targeted has no image; objects that are not groups fall back to the
    // superclass image.
    if (element instanceof ExistingUnitTestGroup) {
      if (element instanceof TargetedUnitTestGroup) {
        return super.getImage(((TargetedUnitTestGroup) element).getTargetMethod());
      } else {
        return null;
      }
    } else {
      return super.getImage(element);
    }
  }
  
  public String getText( Object element)
  {
    if (element instanceof TargetedUnitTestGroup) {
      String result = targetUnitTestGroupToString(element);
      TargetedUnitTestGroup targetedUnitTestGroup = (TargetedUnitTestGroup) element;
      // The star is added only when getUnitTests is non-null and non-empty, turning Foo.bar(int)
      // into * Foo.bar(int).
      if (targetedUnitTestGroup.getUnitTests() != null
          && targetedUnitTestGroup.getUnitTests().length > 0) {
        result = new StringBuffer("* ").append(result).toString();
      }
      return result;
    } else {
      return " < unknown > ";
    }
  }
  
  /** Helper method for text generation */
  public static String targetUnitTestGroupToString( Object element)
  {
    // Both the group check and the targeted check lead to the same " < unknown > " text.
    if (!(element instanceof ExistingUnitTestGroup)) {
      return " < unknown > ";
    } else {
      ExistingUnitTestGroup group = (ExistingUnitTestGroup) element;
      if (!(group instanceof TargetedUnitTestGroup)) {
        return " < unknown > ";
      } else {
        TargetedUnitTestGroup targetedUnitTestGroup = (TargetedUnitTestGroup) group;
        IMethod targetMethod = targetedUnitTestGroup.getTargetMethod();
        IMethodBinding targetMethodBinding = targetedUnitTestGroup.getTargetMethodBinding();
        String methodName = null;
        String className = null;
        // The binding is required because it supplies the method name; without it no label is
        // built.
        if (targetMethodBinding == null || targetMethodBinding.getName() == null) {
          return " < unknown > ";
        }
        methodName = targetMethodBinding.getName();
        // className stays null when the declaring type or its name is missing, and StringBuffer
        // then appends the text "null".
        if (targetMethod != null && targetMethod.getDeclaringType() != null
            && targetMethod.getDeclaringType().getElementName() != null) {
          className = targetMethod.getDeclaringType().getElementName();
        }
        // With no target method the binding name is used twice, so a binding named Foo gives
        // Foo.Foo() <implicit constructor>.
        if (targetMethod == null) {
          return new StringBuffer("").append(methodName).append(".").append(methodName).append(
              "() <implicit constructor>").toString();
        } else {
          // The parameter list comes from the binding, not from the IMethod.
          return new StringBuffer("").append(className).append(".").append(methodName).append('(')
              .append(getParametersString(targetMethodBinding)).append(')').toString();
        }
      }
    }
  }
  
  private static String getParametersString( IMethodBinding methodBinding)
  {
    // Joins the parameter type names with ", ", so int and String give "int, String", and no
    // parameters give "".
    if (methodBinding == null) return "";
    String result = "";
    ITypeBinding[] typeParameters = methodBinding.getParameterTypes();
    for (int i = 0; i < typeParameters.length; i++) {
      result = new StringBuffer("").append(result).append(typeParameters[i].getName()).toString();
      // Adds the separator only between items, never after the last one.
      if (i + 1 < typeParameters.length) {
        result = new StringBuffer("").append(result).append(", ").toString();
      }
    }
    return result;
  }
}

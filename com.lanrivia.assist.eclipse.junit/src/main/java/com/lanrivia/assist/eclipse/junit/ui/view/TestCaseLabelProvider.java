/*
 * Maps each node of the test-case tree to an icon and a row label. getImage and getText test the
 * element against the model types in a fixed order and stop at the first match, so if one model
 * type extends another, the earlier branch decides. Anything that matches no model type falls to
 * the inherited Java element provider for its image and to its own toString for its text. The two
 * display flags only affect the label of a targeted group, and both start true.
 */
package com.lanrivia.assist.eclipse.junit.ui.view;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.junit.CodeProJUnit;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTest;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestAssertion;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestExpectedException;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestFixture;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestFixtureValue;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestGroup;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestInput;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestInputs;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestResults;
import com.lanrivia.assist.eclipse.junit.model.existing.TargetedUnitTestGroup;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Responsible for providing the text and image for rows the tree.
 * 
 */ 
public class TestCaseLabelProvider extends JavaElementLabelProvider implements ILabelProvider {

   /**
    * When true, a targeted group's label ends with its size in brackets; for example, a group of
    * three tests for foo(int) reads "foo(int) [3]".
    */
   private boolean showTestCount = true;
   /**
    * When true, a targeted group with a method binding is labelled by the full signature from
    * ASTNodeUtilities.computeSignature; when false, it is labelled by the bare method name.
    */
   private boolean showMethodSig = true;
   
   
   /**
    * Picks an icon by the first matching model type. Elements of none of these types, including
    * null, go to the inherited JavaElementLabelProvider.
    */
   @Override
  public Image getImage(Object element) {
      if (element instanceof ExistingUnitTestCase) {
         return CodeProJUnit.getUnitTestCaseImage();
      } else if(element instanceof ExistingUnitTestGroup) {
         return CodeProJUnit.getUnitTestGroupImage();
      } else if(element instanceof ExistingUnitTest) {
         return CodeProJUnit.getUnitTestImage();
      } else if(element instanceof ExistingUnitTestInputs) {
         return CodeProJUnit.getUnitTestInputsImage();
      } else if(element instanceof ExistingUnitTestFixture) {
         return CodeProJUnit.getUnitTestFixtureImage();
      } else if(element instanceof ExistingUnitTestFixtureValue) {
         return CodeProJUnit.getUnitTestFixtureValueImage();
      } else if(element instanceof ExistingUnitTestInput) {
         return CodeProJUnit.getUnitTestInputImage();
      } else if(element instanceof ExistingUnitTestResults) {
         return CodeProJUnit.getUnitTestResultsImage();
      } else if(element instanceof ExistingUnitTestExpectedException) {
         return CodeProJUnit.getUnitTestExpectedExceptionImage();
      } else if(element instanceof ExistingUnitTestAssertion) {
         // A hack, fail(...) is special
         if( ((ExistingUnitTestAssertion) element).getMethodName().equals("fail") ) {
            // Only a method name that is exactly "fail" gets the separate fail icon; every other
            // assertion method gets the ordinary assertion icon.
            return CodeProJUnit.getUnitTestFailAssertionImage();
         } else {
            return CodeProJUnit.getUnitTestAssertionImage();
         }
      } else if(element instanceof IMethod) {
         // IMethod elements use the plugin's own method image instead of the inherited Java
         // element image.
         return CodeProJUnit.getImage((IMethod) element);
      }
      return super.getImage(element);
   }


   /**
    * Builds the row text with the same type-by-type dispatch as getImage, so an element's icon and
    * text come from matching branches. TargetedUnitTestGroup is checked before
    * ExistingUnitTestGroup, so "<unknown>" is shown only for groups that are not targeted.
    */
   @Override
  public String getText(Object element) {
      if (element instanceof ExistingUnitTestCase) { 
          return ((ExistingUnitTestCase) element).getTestClassName();
      } else if(element instanceof TargetedUnitTestGroup) {
         TargetedUnitTestGroup group = (TargetedUnitTestGroup) element;
         IMethodBinding methodBinding = group.getTargetMethodBinding();
         String methodName;
         // Without a binding for the target method, the group is named after the test class
         // instead.
         if( methodBinding == null ) {
         	methodName = group.getTestCase().getTestClass().getElementName();
         } else if(showMethodSig) {
            methodName = ASTNodeUtilities.computeSignature(methodBinding, false);
         } else {
            methodName = methodBinding.getName();
         }
         if( showTestCount) {
            methodName += " [" + group.getSize() + "]";
         }
         return methodName;
      } else if(element instanceof ExistingUnitTestGroup) {
         return "<unknown>";
      } else if(element instanceof ExistingUnitTest) {
         return ((ExistingUnitTest) element).getTestMethodName();
      } else if(element instanceof ExistingUnitTestInputs) {
         return "Inputs";
      } else if(element instanceof ExistingUnitTestFixture) {
         ExistingUnitTestFixture fixture = ((ExistingUnitTestFixture) element);
         // A fixture backed by a field shows the field's name; otherwise, its value text is shown.
         if( fixture.getField() != null ) {
            return fixture.getField().getElementName();
         } else {
            return fixture.getValue();
         }
      } else if(element instanceof ExistingUnitTestFixtureValue) {
         return ((ExistingUnitTestFixtureValue) element).getValue();
      } else if(element instanceof ExistingUnitTestInput) {
         ExistingUnitTestInput input = (ExistingUnitTestInput) element;
         // Inputs read as "name = value", for example "count = 5".
         return input.getParameterName() + " = " + input.getArgumentValue();
      } else if(element instanceof ExistingUnitTestResults) {
         return "Results";
      } else if(element instanceof ExistingUnitTestExpectedException) {
         return ((ExistingUnitTestExpectedException) element).getExceptionName();
      } else if(element instanceof ExistingUnitTestAssertion) {
         return ((ExistingUnitTestAssertion) element).getSource();
      } else if(element instanceof IMethod) {
         IMethod method = (IMethod) element;
         try {
            // Renders the name and parameter types with simple type names, no parameter names and
            // no return type, so a method foo taking an int and a String reads "foo(int, String)".
            return Signature.toString(method.getSignature(), method.getElementName(), null, false, false);
         } catch (JavaModelException e) {
            // If the Java model cannot supply the signature, the bare method name is used.
            return method.getElementName();
         }
      } else if(element instanceof String) {
          // Plain strings, such as the placeholder message returned by the tree content provider,
          // are shown as they are.
          return (String) element;
      } else {
         // Any Throwable from toString is caught so the row still gets a label, the element's
         // class name; element cannot be null inside the catch because null returns earlier.
         try {
            if( element == null ) {
               return "<null>";
            } else {
               return element.toString();
            }
         } catch(Throwable t) {
            return element.getClass().getName();
         }
      }
   }


}

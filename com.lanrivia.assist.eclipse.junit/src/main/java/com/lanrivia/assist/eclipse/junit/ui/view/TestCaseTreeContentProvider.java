/*
 * Supplies the tree structure for a test compilation unit. The roots are its test cases, and each
 * model element supplies its own children and parent. When the input is not a compilation unit, or
 * has no test cases, a single message string becomes the only root, and the label provider shows
 * it as text. An optional prune class turns every node of that type into a leaf.
 */
package com.lanrivia.assist.eclipse.junit.ui.view;

import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCompilationUnit;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestElement;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TestCaseTreeContentProvider implements ITreeContentProvider {

   /**
    * Null means nothing is pruned.
    */
   private Class pruneClass;
   
   public TestCaseTreeContentProvider() {
      /* nothing */
   }

   public TestCaseTreeContentProvider(Class pruneClass) {
      this.pruneClass = pruneClass;
   }

   public Object[] getElements(Object inputElement) {
      if (inputElement instanceof ExistingUnitTestCompilationUnit) {
         ExistingUnitTestCase[] testCases = ((ExistingUnitTestCompilationUnit) inputElement).getTestCases();
         if( testCases.length > 0 ) {
            return testCases;
         }
      }
      return new String[] { "The selected editor is not editing a test case." };
   }

   public Object[] getChildren(Object parentElement) {
      // A node of the prune class is shown as a leaf even when the model gives it children.
      if( pruneClass != null && pruneClass.isInstance(parentElement) ) {
         return new Object[0];
      } else if(parentElement instanceof ExistingUnitTestElement) {
         return ((ExistingUnitTestElement) parentElement).getChildren();
      } else {
         return new Object[0];
      }
   }

   public Object getParent(Object element) {
      if( element instanceof ExistingUnitTestElement ) {
         return ((ExistingUnitTestElement) element).getParent();
      } else {
         // The message string and other non-model elements are treated as roots with no parent.
         return null;
      }
   }

   public boolean hasChildren(Object element) {
      // Delegates to getChildren, so pruned nodes and non-model elements report no children; the
      // child array is built again on each call.
      if( getChildren(element).length > 0 ) {
         return true;
      } else {
         return false;
      }
   }

   public void dispose() {
      /* nothing */
   }

   public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      /* nothing */
   }

}

/*
 * Ties a test group to one target method, through its binding and an optional IMethod, and adds
 * new test methods for that target to the test type. A test is either generated as source by
 * NewTestWriter or copied as text from an existing test under a new name. Both creation paths run
 * the insert between startEdit and commitEdit, with endEdit in a finally block. Both place the new
 * method after the last test of this group. If this group is empty, they place it after the last
 * test of the nearest earlier group, and otherwise at the end of the type.
 */
package com.lanrivia.assist.eclipse.junit.model.existing;

import com.lanrivia.eclipse.ast.editor.core.ASTEditor;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * Represents a group of Test methods that all target the same implementation method.  
 * A TargetedUnitTestGroup corresponds to an IMethod within some ICompilationUnit
 * and an IMethodBinding (within a TypeDeclaration in an AST DOM created by JDT).
 */
public class TargetedUnitTestGroup extends ExistingUnitTestGroup {

   private IMethodBinding targetMethodBinding;
   private IMethod targetMethod;
      
   /**
    * The binding is required, but targetMethod may be null; getJavaElement then returns null and
    * parameter names come only from the rule in getParameterNames.
    */
   public TargetedUnitTestGroup(ExistingUnitTestCase testCase, IMethodBinding targetMethodBinding, IMethod targetMethod) {
      super(testCase);
      if (targetMethodBinding == null)
         throw new IllegalArgumentException("method binding must not be null");
      this.targetMethodBinding = targetMethodBinding;
      this.targetMethod = targetMethod;
   }
   
   public IJavaElement getJavaElement() {
      return targetMethod;
   }

   public IMethodBinding getTargetMethodBinding() {
      return targetMethodBinding;
   }

   public IMethod getTargetMethod() {
      return targetMethod;
   }

   /**
    * True only for instance methods, because constructors and static methods are called without a
    * fixture object.
    */
   public boolean hasTestFixtures() {
      return !targetMethodBinding.isConstructor() && !Modifier.isStatic(targetMethodBinding.getModifiers());
   }

   public String[] getParameterNames() {
      // Without an IMethod, names can be supplied only for a method with no parameters; otherwise,
      // or if the Java model lookup fails, the result is null.
      if (targetMethod == null) {
         if (targetMethodBinding.getParameterTypes().length == 0)
            return new String[0];
         else
            return null;
      } else {
         try {
            return targetMethod.getParameterNames();
         } catch (JavaModelException e) {
            return null;
         }
      }
   }

   public ITypeBinding[] getParameterTypes() {
      return targetMethodBinding.getParameterTypes();
   }
   
   public String createNextTestName() {
      return createNextTestName(new String[0]);
   }
   
   public String createNextTestName(String[] otherExistingNames) {
      ExistingUnitTestCase testCase = getTestCase();
      String name = targetMethodBinding.getName();
      // Capitalises the first letter after the prefix, so a target named "getName" gives
      // "testGetName".
      name = new StringBuffer("test").append(name.substring(0,1).toUpperCase()).append(name.substring(1)).toString();  //$NON-NLS-N$
      // The plain name is used only if neither it nor its "_1" form exists; otherwise the first
      // free suffix from 2 upward is chosen, e.g. with testGetName and testGetName_2 taken, the
      // result is testGetName_3.
      if (!testCase.doesTestNameExist(name, otherExistingNames)
            && !testCase.doesTestNameExist(new StringBuffer(name).append("_1").toString(), otherExistingNames)) {  //$NON-NLS-N$
         return name;
      }
      int i = 2;
      while (testCase.doesTestNameExist(new StringBuffer(name).append("_").append(i).toString(), otherExistingNames)) {  //$NON-NLS-N$
         i = i + 1;
      }
      return new StringBuffer(name).append("_").append(i).toString();  //$NON-NLS-N$
   }
    
   public MethodDeclaration createNewTest(String newTestName) throws JavaModelException {
	   // The literal text "null" becomes the fixture initializer for instance targets, and the
	   // empty value array makes the writer fall back to default values for any parameters.
	   return createNewTest(newTestName,"null",new String[0]);	  
   }
   
   public MethodDeclaration createNewTest(String newTestName,String fixture, String[] parameterValues) throws JavaModelException {
      ASTEditor editor = getASTEditor();
      NewTestWriter testWriter = new NewTestWriter(editor, getTestCase().getTypeDeclaration());
      try {
         // endEdit in the finally block runs on failure as well as after a successful commit.
         editor.startEdit();
         MethodDeclaration declaration = testWriter.createUnitTestMethod(newTestName, getTargetMethodBinding(), fixture, getParameterNames(), parameterValues, findFollowingMethod(this));
         editor.commitEdit();
         return declaration;
      } finally {
         editor.endEdit(true, false);
      }
   }
   
   public MethodDeclaration duplicateTest(String newTestName, ExistingUnitTest testToCopy) throws JavaModelException {
      ASTEditor editor = getASTEditor();
      MethodDeclaration followingMethod = findFollowingMethod(this);
      MethodDeclaration methodDeclarationToCopy = testToCopy.getMethodDeclaration();
      SimpleName methodSimpleName = methodDeclarationToCopy.getName();
      ICompilationUnit unit = ((ExistingUnitTestCase) getParent()).getUnitTestCompilationUnit().getTestCaseCompilationUnit();
      String compilationUnitSource = unit.getSource();
      int methodStart = methodDeclarationToCopy.getStartPosition();
      // Extend the start backward over the indentation preceding the method on its line
      for (int i = methodStart - 1; i >= 0; --i) {
    	  char nextChar = compilationUnitSource.charAt(i);
    	  // Stops at a line break, so only the indentation on the method's own line is copied and
    	  // the duplicate keeps the same indent.
    	  if(!Character.isWhitespace(nextChar) || nextChar == '\n'|| nextChar == '\r') {		  		  
			  break;
		  }		  
    	  methodStart = i;
      }
      // Copies the declaration text with only the name range swapped, e.g. "   public void testA()
      // {...}" with newTestName "testB" becomes "   public void testB() {...}".
      String newMethod = new StringBuffer(compilationUnitSource.substring(methodStart,methodSimpleName.getStartPosition())).append(newTestName).append(compilationUnitSource.substring(methodSimpleName.getStartPosition()+methodSimpleName.getLength(),methodDeclarationToCopy.getStartPosition()+methodDeclarationToCopy.getLength())).toString();
      
      editor.startEdit();
      try {
    	  MethodDeclaration md;
    	  if(followingMethod == null) {    		 
    		  md = editor.insertMethod(getTestCase().getTypeDeclaration(),newMethod);
    	  } else {
    		  md = editor.insertMethodAfter(followingMethod,newMethod);
    	  }
          editor.commitEdit();
          return md;
      } finally {
         editor.endEdit(true, false);
      }
   }
   private MethodDeclaration findFollowingMethod(ExistingUnitTestGroup group) {
      ExistingUnitTest[] tests = group.getUnitTests();
      if (tests.length > 0) {
         return tests[tests.length-1].getMethodDeclaration();
      } else {
         ExistingUnitTestGroup[] groups = group.getTestCase().getGroups();
         // Starts at 1 because the first group has no predecessor; if the group is first or not
         // found, null is returned and the caller inserts at the end of the type.
         for (int i = 1; i < groups.length; i++) {
            if (groups[i] == group) {
               // Recursion walks back past empty groups until one with tests is found.
               return findFollowingMethod(groups[i-1]);
            }
         }
      }
         
      return null;
   }
   
}

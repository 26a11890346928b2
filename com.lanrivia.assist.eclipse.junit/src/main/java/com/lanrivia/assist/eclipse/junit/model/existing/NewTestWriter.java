package com.lanrivia.assist.eclipse.junit.model.existing;

import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFramework;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkManager;
import com.lanrivia.assist.eclipse.junit.generation.util.NameGenerator;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueManager;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.ast.editor.core.ASTEditor;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Writes new test methods into a test type.  
 */
class NewTestWriter {

   private ASTEditor editor;
   private TypeDeclaration typeDeclaration;
   private boolean doPrintJUnitAnnotations;
   
   public NewTestWriter(ASTEditor editor, TypeDeclaration typeDeclaration) {
      this.editor = editor;
      this.typeDeclaration = typeDeclaration;
      
      JavaTestFramework javaTestFramework = JavaTestFrameworkManager.getInstance().getFrameworkFor(editor.getProject());
      
      if (javaTestFramework != null) {
    	  // older version of junit 3.x does not support JUnit annotations
          doPrintJUnitAnnotations = !javaTestFramework.getId().equals("junit3");
      } else
    	  doPrintJUnitAnnotations = false;
      
   }
   
   /**
    * Inserts after followingMethod, or at the end of the type when it is null, and returns the
    * inserted declaration. This opens no edit itself; createNewTest wraps it in startEdit and
    * commitEdit.
    */
   public MethodDeclaration createUnitTestMethod(String newTestName, IMethodBinding targetMethodBinding, String fixture, String[] parameterNames, String[] parameterValues, MethodDeclaration followingMethod) throws JavaModelException {
      
      String source = createUnitTestMethodSource(newTestName, targetMethodBinding, fixture, parameterNames, parameterValues);

      if (followingMethod == null) {
         // if no previous method declaration, then insert method at end of type
    	 return editor.insertMethod(typeDeclaration, source);
      } else {
         // insert after specified method declaration
    	 return editor.insertMethodAfter(followingMethod, source);
      }
            
   }

   /**
    * parameterNames must have one entry per target parameter, because varNames is sized from it
    * and filled by index over the parameter types.
    */
   private String createUnitTestMethodSource(String newTestName, IMethodBinding targetMethodBinding, String fixture, String[] parameterNames, String[] parameterValues) throws JavaModelException {
      
      // Every local name in the generated body comes from this one generator, requested in order:
      // fixture, then parameters, then the result.
      NameGenerator nameGenerator = new NameGenerator();

      ITypeBinding[] parameters = targetMethodBinding.getParameterTypes();
      String[] varNames = new String[parameterNames.length];
      
      CodeWriter writer = new CodeWriter(editor.getEditorPreferences());
      writer.indent();
      
      // @Test
      //
      if (doPrintJUnitAnnotations) {
          writer.print("@Test");
          writer.println();
      }
      
      // public void <name> ()
      //
      writer.print("public void ");
      writer.print(newTestName);
      writer.println("()");                        //$NON-NLS-N$

      writer.indent();
      writer.print("throws Exception");
      writer.unindent();

      writer.startMethodBody();

      // <targetType> <fixtureName> = <fixture>
      // <parameterType> <varName> = <parameterValue> ...
      // <returnType> <resultName> = <targetClass | fixture>.<methodName> ( <varName> , ... )
      //
      boolean isConstructor = targetMethodBinding.isConstructor();
      boolean isStatic = Flags.isStatic(targetMethodBinding.getModifiers());
      boolean isInstance = !isConstructor && !isStatic;
      ITypeBinding targetType = targetMethodBinding.getDeclaringClass();
      ITypeBinding returnType = targetMethodBinding.getReturnType();
      // A return type counts as void only when its binding's simple name is "void"; any other type
      // gets a result variable.
      boolean hasResults = !returnType.getName().equals("void"); //$NON-NLS-N$
      String fixtureName = null;
      String resultName = null;
      
      // Note: A constructor will always return a result, so force "hasResults" as a concession to simplicity.
      if (isConstructor) {
         hasResults = true;
      }
      
      // Only instance methods get a fixture variable. fixture is written verbatim as source text,
      // so "null" yields e.g. "Customer customer = null;".
      if (isInstance) {
         fixtureName = classNameToVarName(targetType.getName());
         fixtureName = nameGenerator.generateLocalVariableName(fixtureName);      	  
   	
   	     writeTypeReference(writer, targetType);
   	     writer.print(" "); //$NON-NLS-N$
   	     writer.print(fixtureName);
   	     writer.println(" = " + fixture + ";");        //$NON-NLS-N$
      }   
      
      // Validate that parameterValues were specified for all parameters.  If not, all will be initialized
      // with default values.
      boolean parameterValuesValid = true;
      // This check is all-or-nothing. A null array, a count mismatch, or any null or empty value
      // makes every parameter use its type's default, so user values and defaults are never mixed.
      if ((parameterValues == null) || (parameters.length != parameterValues.length)) {
    	  parameterValuesValid = false;
      } else {
    	  for (int i=0;i<parameterValues.length;i++) {
    		  if ((parameterValues[i] == null) || (parameterValues[i].length() < 1)) {
    			  parameterValuesValid = false;
    			  break;
    		  }
    	  }
      }     
   
      if (parameterValuesValid) {
          //--- Generate parameters using the values specified by the user ---
          
          for (int i = 0; i < parameters.length; i++) {
             ITypeBinding parameter = parameters[i];
             UnitTestValueManager.defaultValueForType(parameter);
             varNames[i] = nameGenerator.generateLocalVariableName(parameterNames[i]);
      	
             writeTypeReference(writer, parameter);
             writer.print(" "); //$NON-NLS-N$
             writer.print(varNames[i]);
             writer.print(" = ");  //$NON-NLS-N$
             // The user's value is inserted as raw source text and is not checked against the
             // parameter type.
             writer.print(parameterValues[i]);
             writer.println(";");   //$NON-NLS-N$
          }
      } else {
          //--- Generate parameters using automatically generated default values ---
          
          for (int i = 0; i < parameters.length; i++) {
             ITypeBinding parameter = parameters[i];
             ExecutableExpression assignmentValue = UnitTestValueManager.defaultValueForType(parameter);
             varNames[i] = nameGenerator.generateLocalVariableName(parameterNames[i]);
      	
             writeTypeReference(writer, parameter);
             writer.print(" "); //$NON-NLS-N$
             writer.print(varNames[i]);
             writer.print(" = ");  //$NON-NLS-N$
             writer.print(assignmentValue.getSource());
             writer.println(";");   //$NON-NLS-N$
          }
      }
   
      // <returnT> <resultName> = 
      //
      if (hasResults) {
    	 // A constructor result is named after its class, so Customer gives customer. Any other
    	 // result is named from "result".
    	 if (isConstructor) {
    		 resultName = classNameToVarName(targetType.getName());
    		 resultName = nameGenerator.generateLocalVariableName(resultName);
        	 
    		 writeTypeReference(writer, targetType);
    	 } else {
    		 resultName = nameGenerator.generateLocalVariableName("result"); //$NON-NLS-N$
    		 
    		 writeTypeReference(writer, returnType);
    	 }
         
         writer.print(" "); //$NON-NLS-N$
         writer.print(resultName);
         writer.print(" = ");  //$NON-NLS-N$
      }

      // <new | targetClass. | fixture.><methodName> (
      //
      if (isConstructor) {
    	  // For a constructor, the binding's name is the simple class name, so this prints e.g.
    	  // "new Customer(".
    	  writer.print("new ");   //$NON-NLS-N$
    	  writer.print(targetMethodBinding.getName());
      } else if (isStatic) {
    	  writer.print(targetType.getName());
    	  writer.print(".");     //$NON-NLS-N$
          writer.print(targetMethodBinding.getName());
      } else {
    	  // fixtureName was set only when isInstance holds, which is exactly the case that reaches
    	  // this branch.
    	  writer.print(fixtureName);
    	  writer.print(".");     //$NON-NLS-N$
          writer.print(targetMethodBinding.getName());
      }

      writer.print("(");       //$NON-NLS-N$
      
      // Arguments are the generated variable names in parameter order, e.g. "customer.update(name,
      // count);".
      for (int i = 0; i < parameters.length; i++) {
         if (i > 0) {
         	writer.print(", ");   //$NON-NLS-N$
         }
         writer.print(varNames[i]);
      }
      
      writer.println(");");       //$NON-NLS-N$
      
      writer.endMethodBody();

      return writer.getString();
   }

   /**
    * Prints the simple name when ensureClassImport reports true, and the fully qualified name
    * otherwise.
    */
   private void writeTypeReference(CodeWriter writer, ITypeBinding type) throws JavaModelException {
   	  if (editor.ensureClassImport(type.getQualifiedName())) {
         writer.print(type.getName()); 
      } else {
         writer.print(type.getQualifiedName());
      }
   }
   
   /**
    * Requires a non-empty name; for an empty one, substring(0,1) throws
    * StringIndexOutOfBoundsException.
    */
   private static String classNameToVarName(String name) {
   	
   	  // Simply convert the first char to lower case.  This will work well for single word class names,
   	  // like "Customer", but will create some funny names for other classes such as "ABitSet" and "APONumber" 
   	  // (the resulting name would be "aBitSet" and "aPONumber").  Camel casing requires extra knowledge
   	  // of the string (wordbreaks), so we'll save that for another day.
   	
   	  return new StringBuffer(String.valueOf(name.substring(0,1).toLowerCase())).append(name.substring(1)).toString();
   }

}

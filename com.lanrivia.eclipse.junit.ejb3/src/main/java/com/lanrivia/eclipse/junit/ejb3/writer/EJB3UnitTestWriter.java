package com.lanrivia.eclipse.junit.ejb3.writer;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.generation.writer.UnitTestWriter;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestFixture;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestFixture;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.ExpressionCodeWriter;
import com.lanrivia.eclipse.ast.editor.core.ASTEditor;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.junit.ejb3.visitor.SessionBeanMethodVisitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * The <code>EJB3UnitTestWriter</code> class is responsible for writing the EJB3 JUnit test case.
 * 
 */
public class EJB3UnitTestWriter extends UnitTestWriter
{

  /** The qualified names of the entity classes used by the target type */
  private List usedBeans;

  /** The qualified names of the Local or Remote interfaces whose methods have been walked */
  private Set visitedInterfaces = new HashSet();

  /**
   * Constructs an <code>EJB3UnitTestWriter</code> instance with the given preferences.
   * 
   * @param preferences the test generation preferences to use in writing the test case
   */
  public EJB3UnitTestWriter(TestGenerationPreferences preferences)
  {
    super(preferences);
  }

  /**
   * Writes the declaration of the class on the given writer.
   * 
   * @param writer the writer on which to write the declaration
   * @param includeMembers an indication of whether the bodies of the members (fields, methods,
   *        constructors, initializers, etc.) should be written
   */
  protected void writeClassDeclaration(ExpressionCodeWriter writer, boolean includeMembers)
  {
    if (preferences.getGenerateJavadocComments())
    {
      writeClassJavadoc(writer);
    }
    writer.print("public class ");
    writer.print(getTestCodeTestClassName());
    writer.print(" extends ");
    writer.print(getSuperclassName());
    writer.startTypeBody();
    if (includeMembers)
    {
      writeClassMembers(writer);
    }

    // add the list of beans used that we need in the test fixture.
    if (!usedBeans.isEmpty())
    {
      // The array is written only when at least one entity was found, and it comes after the other
      // members.
      writeUsedBeansDeclaration(writer);
    }

    writer.endTypeBody();
  }

  /**
   * Insure that the import statements needed for the new test case exist.
   * 
   * @param editor the editor used to modify the imports
   * @exception JavaModelException if the imports could not be added
   */
  protected void getOrCreateImportStatements(ASTEditor editor) throws JavaModelException
  {
    // This rebuilds usedBeans from scratch, so it has to run before writeClassDeclaration and
    // writeConstructor read the list. Until it has run, usedBeans is null.
    fillUsedBeansList();
    String[] importNames = getImportedTypes();
    List names = new ArrayList();
    for (int i = 0; i < importNames.length; i++)
    {
      names.add(importNames[i]);
    }

    Iterator iterator = usedBeans.iterator();
    while (iterator.hasNext())
    {
      String name = (String) iterator.next();
      // Entities that already appear among the standard imports are not added a second time.
      if (!names.contains(name))
      {
        names.add(name);
      }
    }

    String[] importedTypeNames = (String[]) names.toArray(new String[names.size()]);
    int nameCount = importedTypeNames.length;
    for (int i = 0; i < nameCount; i++)
    {
      editor.ensureClassImport(importedTypeNames[i]);
    }

    // Every import now present is registered with the compilation context, with on-demand imports
    // recorded as packages. This lets generated code use simple names, such as the Entity.class
    // entries in usedBeans.
    List imports = editor.getCompilationUnitAST().imports();
    int importCount = imports.size();
    for (int i = 0; i < importCount; i++)
    {
      ImportDeclaration importDeclaration = (ImportDeclaration) imports.get(i);
      String importedName = ASTNodeUtilities.toString(importDeclaration.getName());
      if (importDeclaration.isOnDemand())
      {
        compilationContext.addPackageImport(importedName);
      }
      else
      {
        compilationContext.addTypeImport(importedName);
      }
    }
  }

  /**
   * Insure that the field needed for the new test case exists, writing it if necessary.
   * 
   * @param testFixture the test fixture for which a declaration is needed
   * @param followingMethod the method that should follow the one that needs to be created, or
   *        <code>null</code> if the new method should be placed at the end
   * @param multipleFixturesWithoutNames an indication of whether the same class is being tested
   *        multiple times and no method arguments have names, requiring the fixtures to be
   *        numbered.
   */
  protected void getOrCreateTestFixtureDeclaration(ASTEditor editor, TypeDeclaration testType,
      ProposedUnitTestFixture testFixture, MethodDeclaration followingMethod,
      boolean multipleFixturesWithoutNames)
  {
    if (testFixture.getExistingFixture() == null)
    {
      // create the writer used for the field declaration.
      ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(
          editor.getEditorPreferences()), compilationContext);

      writer.indent();
      // The declaration writer collects fixtures whose creation cannot be written inline. Their
      // creation goes into a separate instance initializer.
      ArrayList deferedFixtures = new ArrayList();
      writeTestFixtureDeclaration(writer, testFixture, multipleFixturesWithoutNames,
          deferedFixtures);

      // insert the field declaration into the type
      try
      {
        if (followingMethod == null)
        {
          editor.insertField(testType, writer.getString());
        }
        else
        {
          editor.insertFieldBefore(followingMethod, writer.getString());
        }

        // the creation of deferred fixtures is written separately from the declaration.
        int deferedCount = deferedFixtures.size();

        // A fresh writer is used so that the initializer text does not repeat the field
        // declaration.
        if (deferedCount > 0)
        {
          // put the creation of the fixture in an instance initializer
          writer = new ExpressionCodeWriter(new CodeWriter(editor.getEditorPreferences()),
              compilationContext);
          writer.indent();
          writer.println("{");
          writer.indent();
          if (preferences.getGenerateAdditionalComments())
          {
            writer.print("// Initialize the test fixture ");
            writer.print(testFixture.getFieldName());
            writer.println(".");
          }
          testFixture.writeCreationOn(writer);
          writer.unindent();
          writer.print("}");
          if (followingMethod == null)
          {
            editor.insertInitializer(testType, writer.getString());
          }
          else
          {
            editor.insertInitializerBefore(followingMethod, writer.getString());
          }

        }
      }
      catch (JavaModelException exception)
      {
        // Failure is only logged. The type is left without the field, and generation continues.
        Logger.log(new StringBuffer("Could not create the field ").append(
            testFixture.getFieldName()).toString(), exception);
      }
    }
    else
    {
      // An existing fixture reuses its field's name, which the getter step needs later.
      testFixture.setFieldName(testFixture.getExistingFixture().getField().getElementName());
    }
  }

  /**
   * Insure that a getter method for the given field exists, writing it if necessary.
   * 
   * @param editor the editor used to update the compilation unit
   * @param testType the type being updated
   * @param testFixture the test fixture for which a getter method is needed
   * @param followingMethod the method that should follow the new getter method, or
   *        <code>null</code> if the new method should be placed at the end
   */
  protected void getOrCreateTestFixtureGetter(ASTEditor editor, TypeDeclaration testType,
      ProposedUnitTestFixture testFixture, MethodDeclaration followingMethod)
  {
    ExistingUnitTestFixture existingFixture = testFixture.getExistingFixture();
    if (testFixture.getFieldName() == null)
    {
      // Without a field name, no accessor can be written, so this fixture is skipped after
      // logging.
      Logger.log(new StringBuffer(
          "Cannot create accessor method for a test fixture with no field name\n   source = ").append(
          testFixture.getValue().getSource()).toString());
      return;
    }
    else if (existingFixture == null || existingFixture.getAccessorMethod() == null)
    {
      // A getter is written only when there is no existing fixture or the existing one has no
      // accessor.
      ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(
          editor.getEditorPreferences()), compilationContext);
      writer.indent();
      writeTestFixtureGetter(writer, testFixture);

      try
      {
        if (followingMethod == null)
        {
          editor.insertMethod(testType, writer.getString());
        }
        else
        {
          editor.insertMethodBefore(followingMethod, writer.getString());
        }
      }
      catch (JavaModelException exception)
      {
        Logger.log(new StringBuffer("Could not create the accessor method for ").append(
            testFixture.getFieldName()).toString(), exception);
      }
    }
  }

  /**
   * Does nothing; no unit test method for the implicit constructor is created.
   * 
   * @param editor the editor used to updated the AST
   * @param testType the type being updated
   * @param followingMethod the method that should follow the new test method, or <code>null</code>
   *        if the new method should be placed at the end
   */
  protected void getOrCreateUnitTestMethodForImplicitConstructor(ASTEditor editor,
      TypeDeclaration testType, MethodDeclaration followingMethod)
  {
    // EJB3 is configureed by the annotations and dependancy injection. Nothing needed in the
    // constructor.
  }

  /**
   * Ensure that the constructor for the given test type exists, creating it if necessary.
   * 
   * @param editor the editor used to modify the test type
   * @param testType the type being writen
   */
  protected MethodDeclaration getOrCreateConstructor(ASTEditor editor, TypeDeclaration testType)
  {
    // Any existing constructor is returned as is, whatever its parameters.
    MethodDeclaration[] methods = testType.getMethods();
    for (int i = 0; i < methods.length; i++)
    {
      MethodDeclaration method = methods[i];
      if (method.isConstructor())
      {
        return method;
      }
    }

    CodeWriter writer = new CodeWriter(editor.getEditorPreferences());
    writer.indent();
    writeConstructor(writer);
    try
    {
      return editor.insertConstructor(testType, writer.getString());
    }
    catch (JavaModelException exception)
    {
      Logger.log("Could not create constructor", exception);
      // Callers receive null when the constructor could not be inserted.
      return null;
    }
  }

  /**
   * Write the code needed for the constructor for the test case to the given writer.
   * 
   * @param writer the writer on which the code is to be written
   */
  protected void writeConstructor(CodeWriter writer)
  {
    if (preferences.getGenerateJavadocComments())
    {
      writer.println("/**");
      writer.println(" * Initialize a newly create test instance to have the given name.");
      writer.println(" *");
      writer.println(" * @param name the name of the test");
      writer.println(" *");
      writer.print(" * @generatedBy CodePro at ");
      writer.println(timeStamp);
      writer.println(" */");
    }
    writer.print("public ");
    writer.print(getTestCodeTestClassName());
    writer.print("()");
    writer.startMethodBody();
    
    // only JUnit 3 needs the call to the superclass constructor.
    if (testFramework.getId().equals("junit3")) {
    	// This and the usedBeans field share the same isEmpty test, so the constructor refers to
    	// usedBeans exactly when the field is declared. Output is either super(Target.class); or
    	// super(Target.class, usedBeans);.
    	writer.print("super(");
    	writer.print(getTargetClassName());
    	writer.print(".class");
    	if (usedBeans.isEmpty()) 
    		writer.print(");");
    	else
    		writer.print(", usedBeans);");
    }
    	
    // The line is ended even when no super call was written, so the body is never left open on the
    // same line.
    writer.println();
    writer.endMethodBody();
  }

  /**
   * writes the declaration statement for the usedBeans array.
   * 
   * @param writer the writer used to put the code together
   */
  private void writeUsedBeansDeclaration(CodeWriter writer)
  {
    if (preferences.getGenerateJavadocComments())
    {
      writer.println("/**");

      writer.print(" * All entities referenced in <code>{@link ");
      writer.print(getTargetClassName());
      writer.println("}</code>.");

      writer.println(" *");
      writer.print(" * @generatedBy CodePro at ");
      writer.println(timeStamp);
      writer.println(" */");
    }

    // The array is static so that the JUnit 3 constructor can pass it to super(...), because
    // instance fields cannot be referenced before the superclass constructor runs.
    writer.println("private static final Class[] usedBeans = ");
    writer.indent();
    writer.print("{ ");
    writer.print(processUsedBeansList());
    writer.print("};");
    writer.println();
  }

  /**
   * Takes the raw list and creates the text of the array deceleration.
   * 
   * @return the used beans array deceleration as raw text.
   */
  private String processUsedBeansList()
  {
    String usedBeansString = "";

    Iterator iterator = usedBeans.iterator();
    // The list must not be empty here, because the first element is read without a hasNext check;
    // writeClassDeclaration only calls this after checking isEmpty. Each qualified name becomes
    // its simple name plus ".class", so ["a.b.Order", "a.b.Item"] gives "Order.class, Item.class".
    // A name with no dot is kept whole, since lastIndexOf returns -1 and -1 + 1 is 0.
    String string = (String) iterator.next();
    usedBeansString += string.substring(string.lastIndexOf(".") + 1);
    usedBeansString += ".class";

    while (iterator.hasNext())
    {
      usedBeansString += ", ";
      string = (String) iterator.next();
      usedBeansString += string.substring(string.lastIndexOf(".") + 1);
      usedBeansString += ".class";
    }

    return usedBeansString;
  }

  /**
   * gets the used beans from the passed binding.
   * 
   * @param binding the binding to extract the used beans from
   */
  private void getUsedBeans(IBinding binding)
  {
    // Checking if the incoming is a type binding
    if (binding instanceof ITypeBinding)
    {
      // Get the class type instance
      ITypeBinding typeBinding = (ITypeBinding) binding;

      // If the type is a class and is an entity then get the info
      if (typeBinding.isClass() && (isEntity(typeBinding)))
      {
        // Get the entity name
        String entityName = typeBinding.getQualifiedName();
        // Entities are recorded once each. The fields of this type are then walked through the
        // variable branch, and that branch only recurses on a newly added name, which stops cycles
        // such as A holding a B that holds an A.
        if (!usedBeans.contains(entityName))
        {
          usedBeans.add(entityName);
        }

        // Variable binding
        IVariableBinding[] variables = typeBinding.getDeclaredFields();
        // Get the variables
        for (int i = 0; i < variables.length; i++)
        {
          // Get the used beans
          getUsedBeans(variables[i]);
        }
      }

      // for parameterized types, we don't care about their name, just the arguments.
      if (typeBinding.isParameterizedType())
      {
        // Get the type arguments
        ITypeBinding[] bindings = typeBinding.getTypeArguments();
        // Get the used bean names
        for (int i = 0; i < bindings.length; i++)
        {
          // Get the used beans
          getUsedBeans(bindings[i]);
        }
      }
      // nor for non-ejb interfaces
      else if (typeBinding.isInterface() && isEjbInterface(typeBinding)
          && visitedInterfaces.add(typeBinding.getQualifiedName()))
      {
        // get the methods
        IMethodBinding[] methods = typeBinding.getDeclaredMethods();
        // Get the method info
        for (int i = 0; i < methods.length; i++)
        {
          // Get the used beans
          getUsedBeans(methods[i]);
        }
      }
    }

    // Checking if the incoming is a variable binding
    if (binding instanceof IVariableBinding)
    {
      // Get the variable type instance
      IVariableBinding variable = (IVariableBinding) binding;

      // check to see if it's a parameterized type
      ITypeBinding type;
      if (variable.getType().isParameterizedType())
      {
        // Only the first type argument is examined, so List<Order> yields Order, while in Map<K,
        // V> only K is checked.
        type = variable.getType().getTypeArguments()[0];
      }
      else
      {
        type = variable.getType();
      }

      // If the type is an entity then get the info
      if (isEntity(type))
      {
        // Get the entity name
        String entityName = type.getQualifiedName();
        // Recursion happens only on first insertion, so an entity that is already listed is not
        // walked again.
        if (!usedBeans.contains(entityName))
        {
          usedBeans.add(entityName);

          // Recursively get the used beans
          getUsedBeans(type);
        }
      }
    }

    // Checking if the incoming is a method binding
    if (binding instanceof IMethodBinding)
    {
      // Get the information
      ITypeBinding[] parameters = ((IMethodBinding) binding).getParameterTypes();
      for (int j = 0; j < parameters.length; j++)
      {
        // If the type is an entity then get the info
        if (isEntity(parameters[j]))
        {
          // Get the entity name
          String entityName = parameters[j].getQualifiedName();
          // Same rule as for fields: a parameter entity is added once and walked only when it is
          // new.
          if (!usedBeans.contains(entityName))
          {
            usedBeans.add(entityName);

            // Recursively get the used beans
            getUsedBeans(parameters[j]);
          }
        }
      }

      // The return type goes through the type branch rather than a direct entity test. That way a
      // parameterized result such as List<Order> has its arguments inspected, and a returned Local
      // or Remote interface has its methods walked. A void or primitive result adds nothing.
      ITypeBinding resultType = ((IMethodBinding) binding).getReturnType(); // Recursively get the
                                                                            // used beans
      getUsedBeans(resultType);
    }
  }

  /**
   * Checks to see if this is an entity.
   * 
   * @param binding the binding to check
   * @return <code>true</code> if the type is annotated with <code>Entity</code>.
   */
  private boolean isEntity(ITypeBinding binding)
  {
    IAnnotationBinding[] annotations = binding.getAnnotations();
    for (int i = 0; i < annotations.length; i++)
    {
      // Only the simple name is compared, so an annotation named Entity from any package counts.
      if (annotations[i].getName().equals("Entity"))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks to see if this is an EJB related interface.
   * 
   * @param binding the binding to check
   * @return <code>true</code> if this is an interface for an EJB.
   */
  private boolean isEjbInterface(ITypeBinding binding)
  {
    IAnnotationBinding[] annotations = binding.getAnnotations();
    for (int i = 0; i < annotations.length; i++)
    {
      // The simple names Local or Remote mark an interface whose methods are walked for entities.
      if (annotations[i].getName().equals("Local") || annotations[i].getName().equals("Remote"))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * fills the used beans instance variable.
   */
  private void fillUsedBeansList()
  {
    // create the list
    usedBeans = new ArrayList();
    visitedInterfaces = new HashSet();

    // get the AST of the class.
    AbstractTypeDeclaration abstractTypeDeclaration = unitTestCase.getTargetTypeInfo()
        .getDeclaration();

    // Variable binding
    IVariableBinding[] variables = unitTestCase.getTargetTypeBinding().getDeclaredFields();
    // Get the variables
    for (int i = 0; i < variables.length; i++)
    {
      // Get the used beans
      getUsedBeans(variables[i]);
    }
    // Method binding information
    IMethodBinding[] methods = unitTestCase.getTargetTypeBinding().getDeclaredMethods();
    // Get the method info
    for (int j = 0; j < methods.length; j++)
    {
      // Recursively get the used beans
      getUsedBeans(methods[j]);
    }

    // visit to the method call nodes.
    SessionBeanMethodVisitor visitor = new SessionBeanMethodVisitor(usedBeans);
    // The visitor gets the same list, so it adds entities found in method calls after the binding
    // walk has finished.
    abstractTypeDeclaration.accept(visitor);
  }
}

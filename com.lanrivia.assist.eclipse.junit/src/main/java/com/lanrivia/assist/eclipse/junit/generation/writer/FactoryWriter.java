package com.lanrivia.assist.eclipse.junit.generation.writer;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagAnalyzer;
import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.assist.eclipse.analysis.util.TypeHierarchyCache;
import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.core.util.template.Template;
import com.lanrivia.assist.eclipse.core.util.template.TemplateContext;
import com.lanrivia.assist.eclipse.junit.generation.util.ExceptionTypeGatherer;
import com.lanrivia.assist.eclipse.junit.generation.util.FileUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.JDTBuilder;
import com.lanrivia.assist.eclipse.junit.generation.util.NameGenerator;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.generation.util.TypeGatherer;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueManager;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;
import com.lanrivia.eclipse.analysis.expression.util.ExpressionCodeWriter;
import com.lanrivia.eclipse.ast.editor.core.ASTEditor;
import com.lanrivia.eclipse.debug.Logger;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Writes a 'factory' class for a unit test.
 *
 */
public class FactoryWriter {
  /** User preferences that control test generation behavior. */
  private TestGenerationPreferences preferences;

  /** The type for which unit tests are being generated. */
  private IType baseType;

  /** Values to be used to test the type. */
  private ExecutableExpression[] values;

  /** The time stamp of the test generation. */
  private String timeStamp;

  /** Keeps track of whether a new project was created. */
  private boolean createdProject = false;

  /** The template context used to resolve template variables. */
  private TemplateContext context;

  /** Keeps track of all the compilation unit references while the factory class is written. */
  private CompilationContext compilationContext;

  /**
   * Instantiate and initialize a factory class writer.
   *
   */
  public FactoryWriter( TestGenerationPreferences preferences ) {
    this.preferences = preferences;
  }

  /**
   * Returns whether or not a project was created during test generation. This method should only
   * be called once test generation is complete.
   * @return boolean flag indicating if a project was created during test generation
   */
  public boolean createdProject() {
    return createdProject;
  }

  /**
   * Write the factory class, adding to an existing factory class if there is one.
   *
   * @param type The type to compute values for and test.
   * @param monitor The monitor used to track and display what's going on.
   * @return A compilation unit to seed with unit test code.
   * @throws InterruptedException If the operation is cancelled.
   */
  public ICompilationUnit writeFactoryClass( IType type, IProgressMonitor monitor )
      throws InterruptedException {
    // Cancellation is checked only on entry. Once generation has started, it runs to the end.
    if( monitor.isCanceled() ) {
      throw new InterruptedException();
    }

    this.baseType = type;

    //Start task
    monitor.beginTask("Generating factory class...", 4);
    // Taken once per run so the class, constructor and every factory method written in this run
    // carry the same @generatedBy time.
    timeStamp = DateFormat.getInstance().format(new Date());

    //Define return type
    ICompilationUnit factoryCompilationUnit = null;

    try {
      //Get the factory class
      factoryCompilationUnit = getOrCreateCompilationUnit(new SubProgressMonitor(monitor, 1));
      // Returning inside the try still runs the finally block, so the context is cleared and the
      // monitor is finished.
      if (factoryCompilationUnit == null) return null;

      //Get the file for the factory compilation unit
      IFile factoryFile = (IFile)factoryCompilationUnit.getCorrespondingResource();

      //Ensure we can write the factory file, if not bail
      if (!FileUtilities.canEditFile(factoryFile)) {
        factoryCompilationUnit = null;
        return null;
      }

      //Get a UnitTestValueManager for the base type
      UnitTestValueManager manager = new UnitTestValueManager( factoryCompilationUnit, preferences, new TypeHierarchyCache() );

      //Ensure a factory call won't be generated for the base type
      manager.disallowFactoryClassFor(baseType.getFullyQualifiedName('.'));

      //Parse the base compilation unit
      ASTNode declaration = ASTNodeUtilities.getASTNode(ASTParsingUtilities.parse(baseType.getCompilationUnit()), baseType);

      //Get the values for the class, the type BODY includes inner classes,
      //we want the values for the outer class
      if (declaration instanceof AbstractTypeDeclaration) {
        // The binding of the parsed outer declaration is preferred. The IType overload is used
        // when the AST node found is not a type declaration.
        values = manager.forType(((AbstractTypeDeclaration)declaration).resolveBinding()).getValues();
      } else {
        values = manager.forType(baseType).getValues();
      }

      //Create the factory class
      generateFactoryClass(factoryCompilationUnit, new SubProgressMonitor(monitor, 3));

    } catch (InterruptedException exception) {
      throw exception;
    } catch (Exception exception) {
      Logger.log("Failed while generating factory class", exception);
      return null;
    } finally {
      //Cleanup
      context = null;
      // Clearing the cached template context here makes the next call rebuild it from the new base
      // type, since getTemplateContext caches its variables only on the first use.
      monitor.done();
    }

    //Return the factory class
    return factoryCompilationUnit;
  }

  /**
   * Returns the context used to process templates that are part of generation.
   * @return context used by templates.
   */
  protected TemplateContext getTemplateContext() {
    // Built lazily from baseType, so baseType must already be set. The values stay fixed until
    // writeFactoryClass clears the context in its finally block.
    if (context == null) {
      context = new TemplateContext();

      context.setVariable( "project_name", baseType.getJavaProject().getElementName() );
      context.setVariable( "source_folder", ((IPackageFragmentRoot)baseType.getAncestor( IJavaElement.PACKAGE_FRAGMENT_ROOT )).getElementName() );
      context.setVariable( "package_name", baseType.getPackageFragment().getElementName() );
      context.setVariable( "class_name", baseType.getElementName() );

      // The year is read once, when the context is first built.
      context.setVariable( "year", Integer.toString( new GregorianCalendar().get(Calendar.YEAR) ) );
      // Defaults to an empty string when the property is absent. getUserName has no default, so it
      // returns null in that case.
      context.setVariable( "user", System.getProperty( "user.name", "" ) );
    }
    return context;
  }

  /**
   * Return an array of type names referenced by the factory class.
   * @return The array of type names, in fully qualified name format.
   */
  protected String[] getImportedTypes() {
    //Gather all the types referenced as part of the tests
    TypeGatherer gatherer = new TypeGatherer();
    // values must already be filled in by writeFactoryClass before imports are gathered.
    for (int i = 0; i < values.length; i++) {
      values[i].accept(gatherer);
    }

    //Don't allow an import of the factory class to be generated
    gatherer.remove(getFactoryClassName());

    //Return the type names
    return gatherer.getReferencedTypeNames();
  }

  /**
   * Returns the name of the project to contain the generated factory class.
   * @return project name
   */
  protected String getFactoryClassProjectName() {
    return preferences.getFactoryClassProjectName( getTemplateContext() );
  }

  /**
   * Returns the name of the source folder in which to create the generated factory class.
   * @return name of the source folder
   */
  protected String getFactoryClassSourceFolderName() {
    return preferences.getFactoryClassSourceFolderName( getTemplateContext() );
  }

  /**
   * Returns the name of the package in which to create the generated factory class.
   * @return name of the package
   */
  protected String getFactoryClassPackageName() {
    return preferences.getFactoryClassPackageName( getTemplateContext() );
  }

  /**
   * Returns the name of the generated factory class.
   * @return name of the factory class
   */
  protected String getFactoryClassName() {
    return preferences.getFactoryClassName( getTemplateContext() );
  }

  /**
   * Returns the user name used in javadoc comments.
   * @return user name
   */
  protected String getUserName() {
    return System.getProperty( "user.name" );
  }

  /**
   * Get the existing compilation unit to hold the factory class, or create a new one, or
   * return <code>null</code> if an appropriate compilation unit cannot be found or created.
   * @param monitor The monitor used to track and display what's going on.
   * @return The compilation unit, or <code>null</code> if one could not be created.
   * @throws InterruptedException If the operation is cancelled.
   */
  protected ICompilationUnit getOrCreateCompilationUnit(IProgressMonitor monitor) throws InterruptedException {
    if( monitor.isCanceled() ) {
      throw new InterruptedException();
    }

    //Start task
    monitor.beginTask("Creating the compilation unit...", 4);

    try {
      //Get the JDTBuilder
      JDTBuilder builder = new JDTBuilder();

      //Add the project containing the class under test to the classpath
      IJavaProject baseProject = baseType.getJavaProject();
      // The project under test is put on the classpath so the factory class can refer to the base
      // type.
      builder.addProjectToClassPath(baseProject.getProject());

      //Keep track of if a project was created
      createdProject = createdProject || !ResourcesPlugin.getWorkspace().getRoot().getProject(getFactoryClassProjectName()).exists();

      //Get the project
      IJavaProject factoryProject = builder.getOrCreateProject(getFactoryClassProjectName(), baseProject, new SubProgressMonitor(monitor, 1));

      //Get the source root
      IPackageFragmentRoot packageFragmentRoot = builder.getSourceRoot(factoryProject, getFactoryClassSourceFolderName(), new SubProgressMonitor(monitor, 1));

      //Get the package
      IPackageFragment factoryPackage = builder.getOrCreatePackageFragment(packageFragmentRoot, getFactoryClassPackageName(), new SubProgressMonitor(monitor, 1));

      //Get the compilation unit
      return builder.getOrCreateCompilationUnit(factoryPackage, new StringBuffer(String.valueOf(getFactoryClassName())).append(".java").toString(),new SubProgressMonitor(monitor, 1));

    } catch (CoreException exception) {
      //Log the error and return null
      Logger.log("Could not get compilation unit", exception);
      return null;
    } finally {
      //Finish monitor
      monitor.done();
    }
  }

  /**
   * Generate the factory class to contain the methods to instantiate new instances of the super class,
   * which may or may not already exist.
   *
   * @param factoryCompilationUnit An existing compilation unit to modify, or to bootstrap from.
   * @param monitor The monitor used to track and display what's going on.
   * @return The factory class type declaration
   * @throws JavaModelException if the compilation unit cannot be traversed.
   */
  private TypeDeclaration generateFactoryClass( ICompilationUnit factoryCompilationUnit, IProgressMonitor monitor ) throws JavaModelException {
    //Start monitor
    monitor.beginTask("Generating factory class...", values.length + 1);

    //Have the ASTEditor modify the compilation unit
    ASTEditor editor = new ASTEditor(factoryCompilationUnit);

    //Start edit
    try {
      editor.startEdit();

      //Create the compilation context for the compilation unit
      compilationContext = new CompilationContext(factoryCompilationUnit);
      // Registering the factory's own package lets types from that package be written by their
      // simple names without an import.
      compilationContext.addPackageImport(getFactoryClassPackageName());

      //Collect names of imports at the same time we find/create the proper package statement.
      getOrCreatePackageStatement(editor);
      getOrCreateImportStatements(editor);

      //Find or create the appropriate factory type declaration.
      TypeDeclaration factoryClass = getOrCreateClassDeclaration(editor);

      //Find or create the appropriate constructor.
      getOrCreateConstructor(editor, factoryClass);

      //Cache all existing member names
      NameGenerator generator = new NameGenerator();
      // Existing member names are seeded first so generated method names do not clash with methods
      // already in the factory class.
      generator.addExistingMemberNames(factoryClass);

      monitor.worked(1);

      //Define count of methods that are generated
      int methodCount = 0;

      //Add a factory method for each value
      for (int i = 0; i < values.length; i++) {
        //Only add factory methods for non null values
        if (!values[i].isNull()) {
          //Add a factory method to the factory class
          getOrCreateFactoryMethod(editor, factoryClass, values[i], generator);

          //Bump method count
          methodCount ++;
        } else {
          monitor.worked(1);
        }
      }

      //If no method was generated add a stub method
      if (methodCount == 0) {
        //Add a factory method to the factory class
        getOrCreateFactoryMethod(editor, factoryClass, null, generator);
      }

      //Commit the changes to the compilation unit
      editor.commitEdit();

      return factoryClass;

    } finally {
      //Finish edit
      editor.endEdit();

      monitor.done();
    }
  }

  /**
   * Set the package statement in the given factory class compilation unit to the package
   * configured for the factory class.
   *
   * @param editor the editor to apply the package Statement changes to
   * @throws JavaModelException when cannot process the <code>factoryCompilationUnit</code>
   */
  protected void getOrCreatePackageStatement(ASTEditor editor) throws JavaModelException {
    editor.setPackage(getFactoryClassPackageName());
  }

  /**
   * Find or create appropriate import statements in the given factory class compilationUnit; the imports should
   * match the types referenced by the values. Record the names of the imports for later use.
   *
   * @param editor the editor to apply the import statement changes to
   * @throws JavaModelException when cannot process the <code>factoryCompilationUnit</code>
   */
  protected void getOrCreateImportStatements(ASTEditor editor) throws JavaModelException {
    //Ensure all the needed imports exist
    String[] importedTypeNames = getImportedTypes();
    for(int i = 0, nameCount = importedTypeNames.length; i < nameCount; i++) {
      editor.ensureClassImport(importedTypeNames[i]);
    }

    //Record the imports in the compilation context
    List imports = editor.getCompilationUnitAST().imports();
    for(int i = 0, importCount = imports.size(); i < importCount; i++) {
      //Get the import declaration
      ImportDeclaration importDeclaration = (ImportDeclaration)imports.get(i);
      String importedName = ASTNodeUtilities.toString(importDeclaration.getName());
      if(importDeclaration.isOnDemand()) {
        compilationContext.addPackageImport(importedName);
      } else {
        compilationContext.addTypeImport(importedName);
      }
    }
  }

  /**
   * Find or create the main factory class type declaration in the given compilation unit and return it.  The main type
   * is the type whose name matches the factory class name.  Add some appropriate javadoc comments.
   *
   * @param editor the editor to apply the class declaration changes to.
   * @return the factory class type declaration
   */
  protected TypeDeclaration getOrCreateClassDeclaration(ASTEditor editor) {
    //Get the factory class name
    String className = getFactoryClassName();

    //Iterate over the types, looking for a type with the right name.
    for(Iterator iterator = editor.getCompilationUnitAST().types().iterator(); iterator.hasNext();) {
      TypeDeclaration type = (TypeDeclaration)iterator.next();
      //Check if the current type is the actual type of interest
      if(type.getName().getIdentifier().equals(className)) {
        return type;
      }
    }

    //Otherwise, add a suitable empty class declaration to hold the factory methods.
    ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor.getEditorPreferences()), compilationContext);

    // Members are not written into the new class text. The constructor and factory methods are
    // added separately so existing ones can be found and kept.
    writeClassDeclaration(writer, false);

    try {
      //Return the created class
      return editor.insertType(editor.getCompilationUnitAST(), writer.getString());
    }
    catch(JavaModelException exception) {
      Logger.log(new StringBuffer("Could not create test class ").append(className).toString(), exception);
    }

    return null;
  }

  /**
   * Find or create an appropriate constructor in the given class.  Add some appropriate
   * javadoc comments.
   *
   * @param editor the editor to apply the class declaration changes to.
   * @param testType the factory class type declaration
   * @return the constructor method
   */
  protected MethodDeclaration getOrCreateConstructor(ASTEditor editor, TypeDeclaration testType) {
    //Iterate over methods, looking for a constructor
    MethodDeclaration[] methods = testType.getMethods();
    // Any constructor counts, whatever its parameters, so none is added when the class already
    // declares one.
    for(int i = 0; i < methods.length; i++) {
      MethodDeclaration method = methods[i];

      //Return the constructor if found
      if(method.isConstructor()) {
        return method;
      }
    }

    //Otherwise, add a suitable constructor
    ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor.getEditorPreferences()), compilationContext);

    // Indented one level because the text is inserted inside the type body.
    writer.indent();
    writeConstructor(writer);

    try {
      //Create the text for the constructor and return the inserted constructor
      return editor.insertConstructor(testType, writer.getString());
    }
    catch(JavaModelException exception) {
      Logger.log("Could not create constructor", exception);
    }

    return null;
  }

  /**
   * Create a factory method corresponding to the given expression.  The method name is derived from
   * the symbolic name of the value expression, or from the base type name if there is none.  If a
   * value is null, create a stub method that returns null.  Add some appropriate javadoc comments.
   * Add thrown exception types to the factory method.
   *
   * @param editor the editor to apply the factory method changes to
   * @param testType The factory class type declaration.
   * @param value The expression simulating a particular test scenario.
   * @param generator The name generator to ensure names don't conflict.
   * @return the factory method
   */
  protected MethodDeclaration getOrCreateFactoryMethod(ASTEditor editor, TypeDeclaration testType, ExecutableExpression value, NameGenerator generator) {
    //Add a factory method to the factory class
    ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor.getEditorPreferences()), compilationContext);
    // Indented one level because the method is inserted inside the type body.
    writer.indent();

    writeFactoryMethod(writer, value, generator);

    try {
      //Insert the factory method and return it.
      return editor.insertMethod(testType, writer.getString());
    }
    catch(JavaModelException exception) {

      // A null value means the stub method, so the type is logged instead of the value's source.
      if (value == null) {
        Logger.log(new StringBuffer("Could not create factory method for ").append(testType).toString(), exception);
      } else {
        Logger.log(new StringBuffer("Could not create factory method for ").append(value.getSource()).toString(), exception);
      }

    }

    return null;
  }

  /**
   * Write a declaration for a basic empty class.  Optionally write the subtypes and methods of that
   * class.
   *
   * @param writer A object to write generate code to.
   * @param includeMembers <code>true</code> to write the subtypes and methods; <code>false</code>
   * otherwise.
   */
  protected void writeClassDeclaration(ExpressionCodeWriter writer, boolean includeMembers) {
    writer.println();
    if (preferences.getGenerateJavadocComments()) {
      writeClassJavadoc(writer);
    }
    writer.print("public class ");
    writer.println(getFactoryClassName());
    writer.startTypeBody();
    if (includeMembers) {
      writeClassMembers(writer);
    }
    writer.endTypeBody();
  }

  /**
   * Write basic javadoc for a class.  Information included can be controlled through preference
   * settings.
   *
   * @param writer A object to write generate code to.
   */
  protected void writeClassJavadoc(CodeWriter writer) {
    //Get preferences
    boolean includeAuthor = preferences.getIncludeAuthorInJavadoc();
    boolean includeVersion = preferences.getIncludeVersionInJavadoc();

    writer.println("/**");
    writer.print(" * The class <code>");
    writer.print(getFactoryClassName());
    writer.print("</code> implements static methods that return instances of the class <code>{@link ");
    writer.print(baseType.getElementName());
    writer.println("}</code>.");
    if (preferences.getIncludeCopyrightInJavadoc()) {
      Template template = new Template(preferences.getCopyrightTemplate());
      writer.println(" * <p>");
      writer.print(" * ");
      writer.println(template.evaluate(getTemplateContext()));
    }

    writer.println(" *");
    writer.print(" * @generatedBy CodePro at ");
    writer.println(timeStamp);
    if (includeAuthor) {
      writer.print(" * @author ");
      writer.println(getUserName());
    }
    if (includeVersion) {
      writer.print(" * @version ");
      // The keyword is split across two prints. The emitted javadoc reads "$Revision: 1.0 $", but
      // this source line does not contain the whole keyword, so keyword substitution does not
      // rewrite it.
      writer.print("$Revi");
      writer.println("sion: 1.0 $");
    }
    writer.println(" */");
  }

  /**
   * Write code within a type definition, using all the guidelines determined by the test generation
   * preferences.
   *
   * @param writer The writer used to create all the code for the factory class, with all
   * stylistic preferences.
   */
  protected void writeClassMembers(ExpressionCodeWriter writer) {
    writeConstructor( writer );

    //Instantiate new name generator
    NameGenerator generator = new NameGenerator();

    //Add a factory method for each value
    for (int i = 0; i < values.length; i++) {
      //Only generate a factory method for a non null value
      if (!values[i].isNull()) {
        //Add factory method to the type
        writeFactoryMethod(writer, values[i], generator);
      }
    }
  }

  /**
   * Write code for an empty constructor. Also write javadoc, based on applicable preferences.
   *
   * @param writer The writer used to create all the code for the factory class, with all
   * stylistic preferences.
   */
  protected void writeConstructor( ExpressionCodeWriter writer ) {

    //Write javadoc for the constructor if needed
    if (preferences.getGenerateJavadocComments()) {
      writer.println( "/**" );
      writer.println(" * Prevent creation of instances of this class.");
      writer.println(" *");
      writer.print(" * @generatedBy CodePro at ");
      writer.println(timeStamp);
      writer.println(" */");
    }

    writer.print("private ");
    writer.print(getFactoryClassName());
    writer.print("()");
    writer.startMethodBody();
    writer.endMethodBody();

  }

  /**
   * Write code to create a factory method for the given test case.  Also write javadoc based on
   * applicable preferences.
   *
   * @param writer A object to write generate code to.
   * @param value The value we're testing against.
   * @param generator The name generator to ensure names don't conflict.
   */
  protected void writeFactoryMethod(ExpressionCodeWriter writer, ExecutableExpression value, NameGenerator generator) {
    //Reset local variables for this test case
    writer.resetLocalVariables();

    String[] exceptionNames = null;

    // The stub method declares no thrown exceptions.
    if (value == null) {
      exceptionNames = new String[0];
    } else {
      //Get the exception type names
      exceptionNames = ExceptionTypeGatherer.getExceptionTypeNames(value);
    }

    writer.println();
    //Write javadoc for the factory method if needed
    if (preferences.getGenerateJavadocComments()) {
      writer.println("/**");
      writer.print(" * Create an instance of the class <code>{@link ");
      writer.print(baseType.getElementName());
      writer.println("}</code>.");
      writer.println(" *");
      writer.print(" * @generatedBy CodePro at ");
      writer.println(timeStamp);
      writer.println(" */");
    }
    writer.print("public static ");
    writer.print(baseType.getElementName());
    writer.print(' ');

    String symbolicName = null;

    if (value == null) {
      symbolicName = null;
    } else {
      symbolicName = value.getSymbolicName();
    }

    if (symbolicName == null) {
      symbolicName = baseType.getElementName();
    }

    // For example, a value with no symbolic name for base type Account asks for "createAccount".
    // The generator keeps the final name unique among the names it knows.
    writer.print((generator.generateMethodName(new StringBuffer("create").append(symbolicName).toString())));
    writer.print("()");

    //Add exception if necessary
    if (exceptionNames.length > 0) {
      // The throws clause goes on its own line, indented one level past the signature. The names
      // are joined with ", ".
      writer.println();
      writer.indent();
      writer.print("throws ");
      for (int i = 0; i < exceptionNames.length; i++) {
        if (i > 0) {
          //Add separator
          writer.print(", ");
        }

        //Add the short name of the exception
        writer.print(compilationContext.getShortestValidName(exceptionNames[i]));
      }

      writer.unindent();
    }

    writer.startMethodBody();

    if (value instanceof ExpressionSequence) {
      //Pre-initialize local variables as needed
      ExpressionSequence sequence = (ExpressionSequence)value;
      ExecutableExpression[] expressions = sequence.getExpressions();
      // The primary expression decides the shape of the body.
      int lastIndex = expressions.length - 1;

      // For example, with three expressions and primary index 2, the first two are written as
      // statements and the third is returned directly. Any other primary index means the result
      // lives in a variable, so the whole value is assigned to it instead.
      if (sequence.getPrimaryIndex() == lastIndex) {
        //Write the expressions
        for (int i = 0; i < lastIndex; i++) {
          writer.writeExpression(expressions[i]);
          writer.println(';');
        }

        //Primary expression (direct method invocation, not primary variable)
        writer.print("return ");
        writer.writeExpression(expressions[lastIndex]);
      } else {
        //Convert the value to an assignment to an appropriate variable
        TypeExpression variableType = value.getType();
        // The local variable is always named "value", and the return statement below depends on
        // that name.
        VariableAccessExpression variable = new VariableAccessExpression(variableType, "value");
        // value now refers to the assignment expression, and that expression is what gets written
        // below.
        value = value.assignTo(variable);

        //Write the variable definition and expression
        writer.writeExpression(variableType);
        writer.print(' ');
        writer.writeExpression(value);
        writer.println(';');

        //Return statement
        writer.print("return value");
      }
    } else if (value != null){
      //Return statement for a basic value
      writer.print("return ");
      // The source is rendered through the compilation context so type names follow the recorded
      // imports.
      writer.print(value.getSource(compilationContext));
    } else {
      writer.println("// TODO: Implement this method.");
      writer.println("");
      writer.print("return null");
    }

    //End method body
    writer.println(';');
    writer.endMethodBody();
  }

  /**
   * Determines if a member declaration was generated, by looking for a
   * <code>@generatedBy</code> tag in its javadoc.
   *
   * @param editor The editor being used to modify the compilation unit.
   * @param method A member declaration to check.
   * @return <code>true</code> if the member was generated; <code>false</code> otherwise.
   */
  protected boolean isGenerated(ASTEditor editor, BodyDeclaration method) {
    // A null member, unreadable source, missing javadoc or an unterminated javadoc all count as
    // not generated.
    if (method == null) {
      return false;
    }

    // Get the method code from the editor
    String source;

    try {
      source = editor.getSource(method);
    } catch (JavaModelException e) {
      return false;
    }

    //Get Javadoc
    int javadocStart = source.indexOf("/**");
    if (javadocStart < 0) {
      return false;
    }

    int javadocEnd = source.indexOf("*/", javadocStart);
    if (javadocEnd < 0) {
      return false;
    }

    TagAnalyzer analyzer =
      new TagAnalyzer(source.substring(javadocStart, javadocEnd + 2));

    //If any @generatedBy Tags are in the Javadoc
    TagInfo[] tags = analyzer.getTags(
        CodeProCorePlugin.getDefault().getJavaDocPreferences(),
        new String[] { "@generatedBy" });

    // A single @generatedBy tag is enough to treat the member as generated.
    if (tags.length > 0) {
      return true;
    }

    return false;
  }
}

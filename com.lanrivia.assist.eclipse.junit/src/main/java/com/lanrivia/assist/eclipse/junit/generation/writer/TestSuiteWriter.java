package com.lanrivia.assist.eclipse.junit.generation.writer;

import com.lanrivia.assist.eclipse.core.jdt.PackageFragmentHierarchy;
import com.lanrivia.assist.eclipse.core.model.jdt.AbstractJDTVisitor;
import com.lanrivia.assist.eclipse.core.model.jdt.JDTVisitor;
import com.lanrivia.assist.eclipse.core.util.template.Template;
import com.lanrivia.assist.eclipse.core.util.template.TemplateContext;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFramework;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkManager;
import com.lanrivia.assist.eclipse.junit.generation.util.FileUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.JDTBuilder;
import com.lanrivia.assist.eclipse.junit.generation.util.ProjectUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.ast.editor.preferences.EditorPreferences;
import com.lanrivia.eclipse.debug.Logger;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Instances of the class <code>TestSuiteWriter</code> write out a test suite after it has been
 * generated.
 */
public class TestSuiteWriter {
  /**
   * The preferences that should be used when writing the test case.
   */
  private TestGenerationPreferences preferences;

  /**
   * The package fragment in which the test suite is being generated.
   */
  private IPackageFragment packageFragment;

  /**
   * The package fragment hierarchy containing the package fragment.
   */
  private PackageFragmentHierarchy packageFragmentHierarchy;

  /**
   * The editor preferences that should be used to write the test case.
   */
  private EditorPreferences editorPreferences;

  /**
   * The framework on which the generated test suites depend.
   */
  private JavaTestFramework testFramework;

  /**
   * The time stamp at the time of generation (formatted using
   * <code>DateFormat.getInstance()</code>.
   */
  private String timeStamp;

  /**
   * A cache of the test suites defined in the subpackages of the package in which the test
   * suite is being generated.
   */
  private IType[] testSuites;

  /**
   * The template context used when expanding the fields of a template.
   */
  private TemplateContext context;

  /**
   * Initialize a newly created test suite writer using the given preferences when generating the
   * test suites.
   * 
   * @param preferences the preferences that should be used when writing the test case
   */
  public TestSuiteWriter(TestGenerationPreferences preferences) {
    this.preferences = preferences;
  }

  /**
   * Write a test suite into the package fragment using information gathered from the package
   * fragment hierarchy that contains the package fragment. This method may throw an
   * <code>InterruptedException</code> if the operation was canceled.
   * 
   * @param fragment the package fragment in which the test suite is being generated
   * @param hierarchy the package fragment hierarchy containing the package fragment
   * @param monitor the progress monitor to be used during the process
   */
  public void writeUnitTestSuite(IPackageFragment fragment,
    PackageFragmentHierarchy hierarchy, IProgressMonitor monitor)
      throws InterruptedException {

    if (monitor.isCanceled()) {
      throw new InterruptedException();
    }
    monitor.beginTask("Generating test suite in "
        + fragment.getElementName() + "...", 4);
    packageFragment = fragment;
    packageFragmentHierarchy = hierarchy;
    IJavaProject project = packageFragment.getJavaProject();
    editorPreferences = new EditorPreferences(project);
    testFramework = JavaTestFrameworkManager.getInstance().getFrameworkFor(project);
    // One time stamp is taken per run, so every generated javadoc in the suite carries the same
    // value.
    timeStamp = DateFormat.getInstance().format(new Date());
    ICompilationUnit suiteCompilationUnit = null;
    try {
      //
      // Get the compilation unit.
      //
      suiteCompilationUnit = getOrCreateCompilationUnit(new SubProgressMonitor(
          monitor, 1));
      // A null result means the unit could not be obtained; that failure is already logged.
      if (suiteCompilationUnit != null) {

        //
        // Make the compilation unit correct.
        //
        IFile suiteFile = (IFile) suiteCompilationUnit.getCorrespondingResource();
        // Nothing is written unless the suite file can be edited.
        if (FileUtilities.canEditFile(suiteFile)) {
          generateTestSuite(suiteCompilationUnit, monitor);
        } else {
          suiteCompilationUnit = null;
        }
      }
    } catch (InterruptedException exception) {
      throw exception;
    } catch (Exception exception) {
      Logger.log("Failed trying to write test suite in package "
          + fragment.getElementName(), exception);
    } finally {
      // These fields are cleared so that a later call for another fragment rebuilds the cached
      // suites and the template context. The other fields are overwritten at the start of every
      // call.
      packageFragment = null;
      packageFragmentHierarchy = null;
      testSuites = null;
      context = null;
      monitor.done();
    }
  }

  /**
   * Return the template context used when initializing a template.
   * 
   * @return the template context used when initializing a template
   */
  protected TemplateContext getTemplateContext() {
    // The context is built lazily and reads packageFragment. It is only valid while
    // writeUnitTestSuite is running and is discarded when that call ends.
    if (context == null) {
      context = new TemplateContext();
      context.setVariable(
          "project_name",
          packageFragment.getJavaProject().getElementName());
      context.setVariable("source_folder",
          ((IPackageFragmentRoot) packageFragment.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT)).getElementName());
      context.setVariable("package_name",
          getTestSuitePackageName());
      context.setVariable("class_name",
          getTestSuiteClassName());
      context.setVariable("year", Integer.toString(new GregorianCalendar().get(GregorianCalendar.YEAR)));
      // An unset user name becomes an empty string here.
      context.setVariable("user",
          System.getProperty("user.name", ""));
    }
    return context;
  }

  private IType[] getTestClasses() {

    //
    // Create a pattern from the test class name convention.
    //
    Template nameTemplate = new Template(preferences.getTestCodeTestClassNameTemplate());
    // Every template variable evaluates to "*", which turns the naming convention into a wildcard
    // pattern. For example, a template with one variable followed by "Test" becomes "*Test".
    final String namePattern = nameTemplate.evaluate(new TemplateContext() {
      @Override
      public String getVariable(String variableName) {
        return "*";
      }
    });
    final ArrayList testClasses = new ArrayList();
    JDTVisitor visitor = new AbstractJDTVisitor() {
      @Override
      public boolean visit(IType node) {
        if (StringUtilities.matches(namePattern, node.getElementName()))
        testClasses.add(node);
        return true;
      }
    };
    // Only the suite's own package is searched for test classes. Suites in subpackages come from
    // getTestSuites instead.
    visitor.beAcceptedBy(packageFragment);
    return (IType[]) testClasses.toArray(new IType[testClasses.size()]);
  }

  /**
   * Return the test suites defined within the subpackages of the package fragment with which this
   * writer is associated.
   * 
   * @return the test suites defined within the subpackages of the package fragment with which this
   *         writer is associated
   */
  protected IType[] getTestSuites() {
    // The result is cached for the current run, because both the class declaration and the suite
    // method ask for it.
    if (testSuites == null) {
      ArrayList suiteList = new ArrayList();
      IPackageFragment[] subpackages = packageFragmentHierarchy.getChildren(packageFragment);
      for (int i = 0; i < subpackages.length; i++) {
        addTestSuites(subpackages[i], suiteList);
      }
      testSuites = (IType[]) suiteList.toArray(new IType[suiteList.size()]);
    }
    return testSuites;
  }

  /**
   * Add all test suites in the given package whose name is the test suite class name defined in
   * the preferences to the given list of test suites.
   * 
   * @param subpackage the package fragment being searched for test suites
   * @param testSuites the list to which the test suites should be added
   */
  private void addTestSuites(IPackageFragment subpackage, final List testSuites) {
    final String targetName = getTestSuiteClassName();
    JDTVisitor visitor = new AbstractJDTVisitor() {
      @Override
      public boolean visit(IType node) {
        // Matching is exact, so a subpackage suite is found only if it uses the same configured
        // class name.
        if (targetName.equals(node.getElementName())) {
          testSuites.add(node);
        }
        return true;
      }
    };
    visitor.beAcceptedBy(subpackage);
  }

  /**
   * Return an array containing the fully-qualified names of all of the types that need to be
   * imported into the generated type.
   * 
   * @return an array containing the fully-qualified names of all of the types that need to be
   *         imported into the generated type
   */
  protected String[] getImportedTypes() {
    ArrayList importedTypes = new ArrayList();
    // Any framework id other than "junit4" gets the JUnit 3 imports.
    if (testFramework.getId().equals("junit4")) {
      importedTypes.add("org.junit.runner.JUnitCore");
      importedTypes.add("org.junit.runner.RunWith");
      importedTypes.add("org.junit.runners.Suite");
    } else {
      importedTypes.add("junit.framework.Test");
      importedTypes.add("junit.framework.TestSuite");
    }
    return (String[]) importedTypes.toArray(new String[importedTypes.size()]);
  }

  /**
   * Return the name of the package in which the test suite is being generated.
   * 
   * @return the name of the package in which the test suite is being generated
   */
  protected String getTestSuitePackageName() {
    return packageFragment.getElementName();
  }

  /**
   * Return the name of the test suite class being generated.
   * 
   * @return the name of the test suite class being generated
   */
  protected String getTestSuiteClassName() {
    return preferences.getTestSuiteClassName();
  }

  /**
   * Return the name of the user who is generating the test suite.
   * 
   * @return the name of the user who is generating the test suite
   */
  protected String getUserName() {
    // Unlike the "user" template variable, this has no default, so it returns null when the
    // property is unset.
    return System.getProperty("user.name");
  }

  /**
   * Return the compilation unit for the test suite class being generated, creating it if it does
   * not already exist. This method may throw an <code>InterruptedException</code> if the
   * operation was canceled.
   * 
   * @param monitor the progress monitor to be used during the process
   * @return the compilation unit for the test suite class being generated
   */
  protected ICompilationUnit getOrCreateCompilationUnit(IProgressMonitor monitor)
      throws InterruptedException {
    if (monitor.isCanceled()) {
      throw new InterruptedException();
    }
    monitor.beginTask("Creating the compilation unit...", 1);
    try {
      JDTBuilder builder = new JDTBuilder();
      return builder.getOrCreateCompilationUnit(
          packageFragment,
          getTestSuiteClassName() + ".java",
          new SubProgressMonitor(monitor, 1));
    } catch (CoreException exception) {
      Logger.log("Could not get compilation unit", exception);
    } finally {
      monitor.done();
    }
    return null;
  }

  /**
   * Generate the content of the test suite class.
   * 
   * @param suiteCompilationUnit the compilation unit in which the test suite is being generated
   * @param monitor the progress monitor to be used during the process
   */
  private void generateTestSuite(ICompilationUnit suiteCompilationUnit,
    IProgressMonitor monitor) {
    // The order matters: the class must exist before methods are added to it. The suite method is
    // only generated for the id "junit3".
    getOrCreatePackageStatement(suiteCompilationUnit, monitor);
    getOrCreateImportStatements(suiteCompilationUnit, monitor);
    IType suiteClass = getOrCreateClassDeclaration(suiteCompilationUnit, monitor);
    if (preferences.getGenerateMainMethod()) {
      getOrCreateMainMethod(suiteClass, monitor);
    }
    if (testFramework.getId().equals("junit3")) {
      getOrCreateSuiteMethod(suiteClass, monitor);
    }
  }

  /**
   * Get or create the package statement within the given compilation unit.
   * 
   * @param suiteCompilationUnit the compilation unit in which the test suite is being generated
   * @param monitor the progress monitor to be used during the process
   */
  protected void getOrCreatePackageStatement(
    ICompilationUnit suiteCompilationUnit, IProgressMonitor monitor) {
    String packageName = getTestSuitePackageName();
    // The default package has an empty name and takes no package statement.
    if (packageName.length() == 0) {
      return;
    }
    IPackageDeclaration declaration = suiteCompilationUnit.getPackageDeclaration(packageName);
    if (!declaration.exists()) {
      try {
        // A declaration is only added when none exists. A different existing package declaration
        // is left unchanged.
        if (suiteCompilationUnit.getPackageDeclarations().length == 0) {
          suiteCompilationUnit.createPackageDeclaration(packageName, monitor);
        }
      } catch (JavaModelException exception) {
        Logger.log("Could not create package statement " + packageName,
            exception);
      }
    }
  }

  /**
   * Get or create the import statements within the given compilation unit.
   * 
   * @param suiteCompilationUnit the compilation unit in which the test suite is being generated
   * @param monitor the progress monitor to be used during the process
   */
  protected void getOrCreateImportStatements(
    ICompilationUnit suiteCompilationUnit, IProgressMonitor monitor) {
    String[] importedTypeNames = getImportedTypes();
    int nameCount = importedTypeNames.length;
    IImportDeclaration[] imports;
    try {
      imports = suiteCompilationUnit.getImports();
    } catch (JavaModelException exception) {
      Logger.log("Could not access import statements for "
          + suiteCompilationUnit.getElementName(), exception);
      // If the imports cannot be read they are treated as absent, so the trailing loop tries to
      // create every required import.
      imports = new IImportDeclaration[0];
    }
    int importCount = imports.length;
    final Comparator nameComparator = new Comparator() {
      public int compare(Object firstName, Object secondName) {
        // This is a plain case-sensitive String order. The merge below depends on both sorts using
        // exactly this order.
        return ((String) firstName).compareTo((String) secondName);
      }
    };

    //
    // Sort both the required names and the existing imports in place so that they can be merged.
    //
    Arrays.sort(importedTypeNames, nameComparator);
    Arrays.sort(imports, new Comparator() {
      public int compare(Object firstImport, Object secondImport) {
        return nameComparator.compare(
            ((IImportDeclaration) firstImport).getElementName(),
            ((IImportDeclaration) secondImport).getElementName());
      }
    });

    //
    // Now compare the strings.
    //
    int nameIndex = 0;
    int importIndex = 0;
    // Both arrays are now sorted by the same comparator, so one merge pass finds every required
    // name that has no matching import. Imports that are not required are skipped and left in
    // place. For example, required {B, D} against existing {A, D} creates B and only steps past A
    // and D.
    while (nameIndex < nameCount && importIndex < importCount) {
      int result = nameComparator.compare(
          importedTypeNames[nameIndex],
          imports[importIndex].getElementName());
      if (result < 0) {
        //
        // This is the case where the next import is missing, so we want to add it.
        //
        try {
          // The missing name sorts before the current existing import, so it is inserted just
          // ahead of that import as its sibling. This keeps the import list in alphabetical order.
          suiteCompilationUnit.createImport(importedTypeNames[nameIndex],
              imports[importIndex], monitor);
        } catch (JavaModelException exception) {
          Logger.log("Could not create import statement "
              + importedTypeNames[nameIndex], exception);
        }
        nameIndex++;
      } else if (result == 0) {
        nameIndex++;
        importIndex++;
      } else {
        importIndex++;
      }
    }
    // These names sort after every existing import, or there were no imports at all. A null
    // sibling appends them at the end.
    while (nameIndex < nameCount) {
      try {
        suiteCompilationUnit.createImport(importedTypeNames[nameIndex], null,
            monitor);
      } catch (JavaModelException exception) {
        Logger.log("Could not create import statement "
            + importedTypeNames[nameIndex], exception);
      }
      nameIndex++;
    }
  }

  /**
   * Get or create the class declaration for the test suite.
   * 
   * @param suiteCompilationUnit the compilation unit in which the test suite is being generated
   * @param monitor the progress monitor to be used during the process
   */
  protected IType getOrCreateClassDeclaration(
    ICompilationUnit suiteCompilationUnit, IProgressMonitor monitor) {
    String className = getTestSuiteClassName();
    IType type = suiteCompilationUnit.getType(className);
    // Any existing suite class is deleted and rebuilt, so its annotation list and members are
    // always regenerated. For this reason the suite method below is created without checking for
    // an existing one.
    if (type.exists()) {
      try {
        type.delete(true, monitor);
      } catch (JavaModelException exception) {
        Logger.log("Could not delete type " + className, exception);
      }
    }
    CodeWriter writer = new CodeWriter(editorPreferences);
    // Members are not written here; the main and suite methods are added to the new type
    // afterwards.
    writeClassDeclaration(writer, false);
    try {
      type = suiteCompilationUnit.createType(
          writer.getString(),
          null,
          true,
          monitor);
    } catch (JavaModelException exception) {
      Logger.log("Could not create type " + className, exception);
    }
    return type;
  }

  /**
   * Get or create the main method for the test suite.
   * 
   * @param suiteClass the test suite class
   * @param monitor the progress monitor to be used during the process
   */
  protected void getOrCreateMainMethod(IType suiteClass,
    IProgressMonitor monitor) {

    //
    // Check for an existing main method before creating a new one.
    //
    try {
      IMethod[] methods = suiteClass.getMethods();
      for (int i = 0; i < methods.length; i++) {
        IMethod method = methods[i];
        int modifiers = method.getFlags();
        // An existing main is kept only if it is public, static, returns void, and takes one
        // String array parameter.
        if (!method.isConstructor() && Modifier.isPublic(modifiers)
            && Modifier.isStatic(modifiers)) {
          if (method.getReturnType().equals(Signature.SIG_VOID)) {
            if (method.getElementName().equals("main")) {
              String[] parameterTypes = method.getParameterTypes();
              if (parameterTypes.length == 1) {
                String parameterType = parameterTypes[0];
                // These are the JDT type signatures for a String array in resolved ("L") and
                // unresolved ("Q") form, each either simple or qualified.
                if (parameterType.equals("[LString;")
                    || parameterType.equals("[Ljava.lang.String;")
                    || parameterType.equals("[QString;")
                    || parameterType.equals("[Qjava.lang.String;")) {
                  return;
                }
              }
            }
          }
        }
      }
    } catch (JavaModelException e) {
      // Assume that the method doesn't exist
    }

    //
    // Build the method body.
    //
    CodeWriter writer = new CodeWriter(editorPreferences);
    // The method is indented one level because it is inserted into the class body.
    writer.indent();
    writeMainMethod(writer);
    try {
      suiteClass.createMethod(writer.getString(), null, true, monitor);
    } catch (JavaModelException exception) {
      Logger.log("Could not create main method", exception);
    }
  }

  /**
   * Get or create the suite method for the test suite.
   * 
   * @param suiteClass the test suite class
   * @param monitor the progress monitor to be used during the process
   */
  protected void getOrCreateSuiteMethod(IType suiteClass,
    IProgressMonitor monitor) {
    CodeWriter writer = new CodeWriter(editorPreferences);
    writer.indent();
    writeSuiteMethod(writer);
    try {
      suiteClass.createMethod(writer.getString(), null, true, monitor);
    } catch (JavaModelException exception) {
      Logger.log("Could not create suite method", exception);
    }
  }

  /**
   * Write the package statement on the given code writer.
   * 
   * @param writer the code writer to which the package statement should be written
   */
  protected void writePackageStatementOn(CodeWriter writer) {
    writer.print("package ");
    writer.print(getTestSuitePackageName());
    writer.println(';');
  }

  /**
   * Write the import statements on the given code writer.
   * 
   * @param writer the code writer to which the import statements should be written
   */
  protected void writeImportStatementsOn(CodeWriter writer) {
    String[] importedTypes = getImportedTypes();
    // A blank line separates the imports only when there are imports to write.
    if (importedTypes.length > 0) {
      writer.println();
    }
    for (int i = 0; i < importedTypes.length; i++) {
      writer.print("import ");
      writer.print(importedTypes[i]);
      writer.println(';');
    }
  }

  /**
   * Write the class declaration for the test suite on the given code writer, optionally
   * including the members.
   * 
   * @param writer the code writer to which the class declaration should be written
   * @param includeMembers <code>true</code> if the members of the class should also be written
   */
  protected void writeClassDeclaration(CodeWriter writer, boolean includeMembers) {
    writer.println();
    if (preferences.getGenerateJavadocComments()) {
      writeClassJavadoc(writer);
    }
    if (testFramework.getId().equals("junit4")) {
      IType[] testClasses = getTestClasses();
      IType[] testSuites = getTestSuites();
      writer.println("@RunWith(Suite.class)");
      writer.println("@Suite.SuiteClasses({");
      writer.indent();
      for (int i = 0; i < testClasses.length; i++) {
        // Test classes share the suite's package, so a name without the package is enough and
        // needs no import.
        writer.print(testClasses[i].getTypeQualifiedName('.'));
        // Every entry, including the last, ends with a comma. Java accepts a trailing comma in an
        // annotation array value.
        writer.println(".class,");
      }
      for (int i = 0; i < testSuites.length; i++) {
        // Subpackage suites are not imported, so they must be referenced by their fully qualified
        // name.
        writer.print(testSuites[i].getFullyQualifiedName('.'));
        writer.println(".class,");
      }
      writer.unindent();
      writer.println("})");
    }
    writer.print("public class ");
    writer.print(getTestSuiteClassName());
    writer.startTypeBody();
    if (includeMembers) {
      writeClassMembers(writer);
    }
    writer.endTypeBody();
  }

  /**
   * Write the javadoc for the test suite class on the given code writer.
   * 
   * @param writer the code writer to which the javadoc should be written
   */
  protected void writeClassJavadoc(CodeWriter writer) {
    boolean includeAuthor = preferences.getIncludeAuthorInJavadoc();
    boolean includeVersion = preferences.getIncludeVersionInJavadoc();
    writer.println("/**");
    writer.print(" * The class <code>");
    writer.print(getTestSuiteClassName());
    writer.println("</code> builds a suite that can be used to run all");
    writer.println(" * of the tests within its package as well as within any subpackages of its");
    writer.println(" * package.");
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
      // The literal is split so that this source line never holds the full keyword. The generated
      // output still reads "$Revision: 1.0 $".
      writer.print(" * @version $Revi");
      writer.println("sion: 1.0 $");
    }
    writer.println(" */");
  }

  /**
   * Write the class members for the test suite class on the given code writer.
   * 
   * @param writer the code writer to which the class members should be written
   */
  protected void writeClassMembers(CodeWriter writer) {
    boolean needSpaceBefore = false;
    if (preferences.getGenerateMainMethod()) {
      if (needSpaceBefore) {
        writer.println();
      }
      writeMainMethod(writer);
      needSpaceBefore = true;
    }
    if (needSpaceBefore) {
      writer.println();
    }
    if (testFramework.getId().equals("junit3")) {
      writeSuiteMethod(writer);
    }
  }

  /**
   * Write the main method for the test suite.
   * 
   * @param writer the code writer to which the main method should be written
   */
  protected void writeMainMethod(CodeWriter writer) {
    String testRunnerStyle = preferences.getTestRunnerStyle();
    if (preferences.getGenerateJavadocComments()) {
      writer.println("/**");
      writer.println(" * Launch the test.");
      writer.println(" *");
      writer.println(" * @param args the command line arguments");
      writer.println(" *");
      writer.print(" * @generatedBy CodePro at ");
      writer.println(timeStamp);
      writer.println(" */");
    }
    writer.print("public static void main(String[] args)");
    writer.startMethodBody();
    if (testFramework.getId().equals("junit3")) {
      // An empty runner style leaves the JUnit 3 main method with an empty body.
      if (testRunnerStyle.length() > 0) {
        writer.print("junit.");
        writer.print(testRunnerStyle);
        writer.println(".TestRunner.run(suite());");
      }
    } else {
      // Under JUnit 4, main runs this suite class itself, and the @Suite.SuiteClasses annotation
      // on that class lists the tests.
      writer.print("JUnitCore.runClasses(new Class[] { ");
      writer.print(getTestSuiteClassName());
      writer.println(".class });");
    }
    writer.endMethodBody();
  }

  /**
   * Write the suite method for the test suite.
   * 
   * @param writer the code writer to which the suite method should be written
   */
  protected void writeSuiteMethod(CodeWriter writer) {
    IType[] testCases = getTestClasses();
    IType[] testSuites = getTestSuites();
    if (preferences.getGenerateJavadocComments()) {
      writer.println("/**");
      writer.println(" * Create a test suite that can run all of the test cases in this package");
      writer.println(" * and all subpackages.");
      writer.println(" *");
      writer.println(" * @return the test suite that was created");
      writer.println(" *");
      writer.print(" * @generatedBy CodePro at ");
      writer.println(timeStamp);
      writer.println(" */");
    }
    writer.print("public static Test suite()");
    writer.startMethodBody();
    writer.println("TestSuite suite;");
    writer.println();
    // The package name is embedded in a string literal, so the default package yields "Tests in
    // package ".
    writer.println("suite = new TestSuite(\"Tests in package "
        + getTestSuitePackageName() + "\");");
    for (int i = 0; i < testCases.length; i++) {
      writer.print("suite.addTestSuite(");
      writer.print(testCases[i].getTypeQualifiedName('.'));
      writer.println(".class);");
    }
    for (int i = 0; i < testSuites.length; i++) {
      String typeName = testSuites[i].getFullyQualifiedName('.');
      // A subpackage suite can contribute several accessor methods, and one addTest call is
      // written for each. A suite with no accessors adds nothing.
      IMethod[] accessors = ProjectUtilities.getTestSuiteAccessors(testSuites[i]);
      for (int j = 0; j < accessors.length; j++) {
        writer.print("suite.addTest(");
        writer.print(typeName);
        writer.print('.');
        writer.print(accessors[j].getElementName());
        writer.println("());");
      }
    }
    writer.println("return suite;");
    writer.endMethodBody();
  }
}

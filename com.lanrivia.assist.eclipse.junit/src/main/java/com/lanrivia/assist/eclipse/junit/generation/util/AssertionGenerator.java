package com.lanrivia.assist.eclipse.junit.generation.util;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.assist.eclipse.core.util.template.TemplateContext;
import com.lanrivia.assist.eclipse.junit.execution.communication.ExecutionClient;
import com.lanrivia.assist.eclipse.junit.execution.communication.LocalExecutionClient;
import com.lanrivia.assist.eclipse.junit.execution.communication.RemoteExecutionClient;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionRequest;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionResponse;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationContributor;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationManager;
import com.lanrivia.assist.eclipse.junit.generation.framework.EasyMock1TestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.EasyMock2TestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTest;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestFixture;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.model.AssignmentExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Generates assertions based on setting up a fixture, invoking a method,
 * and examining the results of the execution.
 */
public class AssertionGenerator
{
  private TestGenerationPreferences preferences;
  private ExecutionClient executionClient;
  private ExecutionRequest executionRequest;


  /**
   * With no execution client, the request is never initialized and generateAssertions returns
   * immediately.
   */
  public AssertionGenerator(TestGenerationPreferences preferences, ICompilationUnit targetCompilationUnit)
  {
    this.preferences = preferences;
    
    // initialize execution
    executionClient = createExecutionClient();
    if (executionClient != null)
    {
      initializeExecutionRequest(targetCompilationUnit);
    }
  }


  /**
   * Generate the assertions to be performed once a unit test's method
   * invocation has been performed.
   *
   * @param unitTest  the ProposedUnitTest to which the assertions should be added
   */
  public void generateAssertions(ProposedUnitTest unitTest)
  {
    // don't even bother trying to figure out any assertions if not doing execution
    if (executionClient == null) return;

    // determine what actually happened when expression was executed,
    // as well as what the returned value was
    ExecutionResponse response = getReturnedValue(unitTest);

    // if the result is available and completed normally, determine if
    // an exception was thrown and, if so, how to handle it,
    // otherwise add assertions
    if (response != null && response.getResult().completedNormally())
    {
      ExecutionResult result = response.getResult();

      // A null name means the execution threw no exception. The flag is then set so that the test
      // is always kept.
      String exceptionName = result.getExceptionClassName();
      boolean exceptionExpected;
      if (exceptionName == null)
      {
        // no exception was thrown, so no exception was expected
        exceptionExpected = true;
      }
      else
      {
        // an exception was thrown, so it was either expected or unexpected
        exceptionExpected = exceptionName.equals(unitTest.getExpectedException());
      }
      // True when a declared exception type equals the thrown class or any of its superclasses. A
      // null hierarchy gives false.
      boolean exceptionDeclared = isDeclared(unitTest.getTargetMethodBinding().getExceptionTypes(),
                                             result.getExceptionHierarchy());
      int exceptionHandlingMethod = preferences.getExceptionHandlingMethod();      

      // The test is skipped only for an unexpected exception. Handling method 2 never skips.
      // Method 1 skips only undeclared exceptions. Any other value skips every unexpected
      // exception.
      if (exceptionHandlingMethod != 2 &&
          (exceptionHandlingMethod != 1 || !exceptionDeclared) &&
          !exceptionExpected)
      {
        // an unexpected exception that the handling method does not accept:
        // skip the test
        if (Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration"))
        {
          PrintStringWriter writer = new PrintStringWriter();
          writer.println("Test method not generated because of exception");
          formatInvocation(writer, unitTest);
          writer.print(exceptionName);
          writer.print(": ");
          writer.println(result.getExceptionMessage());
          writer.println(result.getStackTrace());
          Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", writer.toString());
        }
      }
      else
      {
        // convert the exception, if any, to an expected exception, unless the
        // preferences say that declared or undeclared exceptions are not valid,
        // in which case the error lines are recorded instead
        String[] errorLines = null;
        // An exception that reaches this point without being expected is kept as the expected
        // exception, unless the matching preference rejects it.
        if (exceptionName != null && !exceptionExpected)
        {
          if (exceptionDeclared && !preferences.getAssumeDeclaredExceptionsAreValid())
          {
            errorLines = getErrorLines(response);
            // Clearing the name means the test expects no exception. The truncated stack trace is
            // recorded instead.
            exceptionName = null;
          }
          else if (!exceptionDeclared && !preferences.getAssumeUndeclaredExceptionsAreValid())
          {
            errorLines = getErrorLines(response);
            exceptionName = null;
          }
        }
        unitTest.setExpectedException(exceptionName);
        unitTest.setErrorLines(errorLines);

        // call the response to insert any appropriate assertions
        response.addAssertionsTo(unitTest);
      }
    }

    // the execution failed or did not complete normally - trace the reason
    else if (Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration"))
    {
      PrintStringWriter writer = new PrintStringWriter();
      writer.print("Test method not generated: could not evaluate ");
      formatInvocation(writer, unitTest);

      if (response != null)
      {
        ExecutionResult result = response.getResult();
        writer.println();
        if (result.timedOut())
        {
          writer.print("Execution timed out after ");
          // The timeout is the one read from the preferences when the request was initialized.
          writer.print(executionRequest.getTimeout());
          writer.println(" milliseconds.");
        }
        else
        {
          writer.println("There was an internal error.");
        }
      }
      Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", writer.toString());
    }
  }

  
  /**
   * Executes the given unit test expression and return an ExecutionResponse representing
   * the result of the execution.
   * 
   * @param unitTest  the ProposedUnitTest containing the expression whose results
   *                  are to be calculated
   * @return  an ExecutionReponse containing information about the execution of the given
   *          expression, null if an internal error occurred
   */
  private ExecutionResponse getReturnedValue(ProposedUnitTest unitTest)
  {
    // Kept outside the try block so the fixture's variable name can be put back after the request
    // is sent.
    VariableAccessExpression fieldAccess = null;  // fixture expression
    String oldName = null;  // fixture field name
    boolean isTracing = Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration");

    IMethodBinding methodBinding = unitTest.getTargetMethodBinding();
    ProposedUnitTestFixture fixture = unitTest.getTestFixture();
    ExecutableExpression[] argumentList = unitTest.getArgumentValues();
    ExecutableExpression preExecutionExpression = unitTest.getPreExecutionExpression();
    ExecutableExpression[] initializers = unitTest.getInitializers();
    ExecutableExpression postExecutionExpression = unitTest.getPostExecutionExpression();

    // not sure if this can occur, but just in case
    if (methodBinding == null) return null;

    // dump all of the important information for this method
    if (isTracing)
    {
      PrintStringWriter writer = new PrintStringWriter();
      writer.print("Executing method ");
      writer.println(ASTNodeUtilities.computeSignature(methodBinding));
      writer.print("   fixture = ");
      writer.println(fixture == null ? "null" : fixture.getValue().getSource());
      for (int i = 0; i < argumentList.length; i++)
      {
        writer.print("      [");
        writer.print(i);
        writer.print("] = ");
        writer.println(argumentList[i]);
      }
      Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", writer.toString());
    }

    // now construct the appropriate expression
    try
    {
      // collect the initializers followed by the execution expression
      ArrayList expressions = new ArrayList();
      // The final order is: pre-execution expression, initializers, fixture assignment and fixture
      // initialization (non-simple fixtures only), the invocation, then the post-execution
      // expression.
      for (int i = 0; i < initializers.length; i++)
      {
        expressions.add(initializers[i]);
      }
      
      // if fixture is null or if the test can be performed on a simple
      // creation, then just create a method invocation
      if (methodBinding.isConstructor())
      {
        // constructors are easy
        expressions.add(InstanceCreationExpression.forConstructor(
          TypeExpression.forType(methodBinding.getDeclaringClass()),
          TypeExpression.forTypes(methodBinding.getParameterTypes()),
          argumentList,
          TypeExpression.forTypes(methodBinding.getExceptionTypes())
        ));
      }
      else if (fixture != null && !fixture.hasSimpleCreation())
      {
        // if fixture is specified create an assignment
        // expression to set the fixture value
        fieldAccess = fixture.getFieldAccess();
        // The name is saved before the field access is renamed for execution.
        oldName = fieldAccess.getVariableName();
        expressions.add(new AssignmentExpression(fieldAccess, fixture.getValue()));
        // The fixture's initialization expressions run after its value is assigned and before the
        // method is invoked on it.
        expressions.addAll(fixture.getInitializationExpressions());  

        // add the execution expression using the field access
        expressions.add(MethodInvocationExpression.forInstanceMethod(
          TypeExpression.forType(methodBinding.getDeclaringClass()),
          TypeExpression.forType(methodBinding.getReturnType()),
          methodBinding.getName(),
          TypeExpression.forTypes(methodBinding.getParameterTypes()),
          fieldAccess,
          argumentList,
          TypeExpression.forTypes(methodBinding.getExceptionTypes())
        ));
      }
      else
      {
        // add the execution expression using the simple fixture creation
        // which may be null in the case of a static method
        expressions.add(MethodInvocationExpression.forInstanceMethod(
          TypeExpression.forType(methodBinding.getDeclaringClass()),
          TypeExpression.forType(methodBinding.getReturnType()),
          methodBinding.getName(),
          TypeExpression.forTypes(methodBinding.getParameterTypes()),
          fixture == null ? null : fixture.getValue(),
          argumentList,
          TypeExpression.forTypes(methodBinding.getExceptionTypes()) 
        ));
      }
      // Inserting at index 0 puts the pre-execution expression ahead of the initializers as well.
      if (preExecutionExpression != null) expressions.add(0, preExecutionExpression);
      // The invocation stays the primary expression, whose value the assertions are built on.
      int invocationIndex = expressions.size() - 1;
      if (postExecutionExpression != null) expressions.add(postExecutionExpression);

      // build a sequence from the expressions
      if (expressions.size() == 1)
      {
        // A lone expression is sent as it is, without being wrapped in a sequence.
        executionRequest.setExpression((ExecutableExpression)expressions.get(0));
      }
      else
      {
        executionRequest.setExpression(new ExpressionSequence(invocationIndex, expressions));
      }
 
      // now execute the expression
      try
      {
        // The fixture field is named "temp" only while the request is sent. The finally block
        // restores the original name even if sending throws.
        if (fieldAccess != null) fieldAccess.setVariableName("temp");
        return executionClient.sendRequest(executionRequest);
      }
      finally
      {
        if (fieldAccess != null) fieldAccess.setVariableName(oldName);
      }
    }
    catch (Exception ex)
    {
      if (isTracing)
      {
        PrintStringWriter writer = new PrintStringWriter();
        writer.println("Could not get returned value");
        writer.print("   expression = ");
        // The expression is still unset when the failure happens before setExpression, for example
        // while building the invocation.
        if (executionRequest.getExpression() == null)
        {
          writer.println(" <not set>");
        }
        else
        {
          writer.println(executionRequest.getExpression().getSource());
        }
        Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", writer.toString(), ex);
      }
      // Any failure returns null, which generateAssertions treats as an evaluation that did not
      // succeed.
      return null;
    }
    finally
    {
      // clean up the request
      executionRequest.setExpression(null);
    }
  }
  
  
  /**
   * Creates the ExecutionClient to be used to evaluate unit test expressions.
   * 
   * @return  an ExecutionClient to be used for the generation process, null if no execution
   *          is to be performed
   */
  private ExecutionClient createExecutionClient()
  {
    // Mode 1 gives a local client and mode 2 a remote one. Any other value disables execution.
    int mode = preferences.getExecutionMode();
    if (mode == 1)
    {
      return new LocalExecutionClient();
    }
    else if (mode == 2)
    {
      return new RemoteExecutionClient();
    }
    else
    {
      return null;
    }
  }
  
  
  /**
   * Initializes the ExecutionRequest to be used to execute unit tests
   * associated with the given ICompilationUnit 
   * 
   * @param compilationUnit  the ICompilationUnit whose methods are to be tested
   */
  private void initializeExecutionRequest(ICompilationUnit compilationUnit)
  {
    // get the template context so that we can
    // determine if a factory class is being used
    TemplateContext context = TemplateUtilities.getTemplateContext(compilationUnit);
    // Null when the preferences name a factory class project that does not exist in the workspace.
    IJavaProject factoryProject = getFactoryProject(context);

    // initialize the execution request from the compilation unit project
    // and, if there is one, the factory class project
    if (factoryProject == null)
    {
      // The compilation unit's project is always first. Its entries therefore lead the classpath,
      // and it is the project whose compliance selects the EasyMock entries.
      initializeExecutionRequest(new IJavaProject[] {compilationUnit.getJavaProject()}, new HashSet());
    }
    else
    {
      initializeExecutionRequest(new IJavaProject[] {compilationUnit.getJavaProject(), factoryProject}, new HashSet());
    }
  }
  
  
  /**
   * Initializes the ExecutionRequest to be used to execute unit tests
   * using the classpath of the specified projects.
   * <p>
   * The request is initialized with a classpath and timeout.
   * The expression is set for each execution.
   *
   * @param projects  the set of IJavaProjects to be searched for the classpath
   * @param referencedProjects  the projects that have already been processed
   */
  private void initializeExecutionRequest(IJavaProject[] projects, HashSet referencedProjects)
  {
    // A new request replaces any earlier one. Only the classpath and timeout are set here, and the
    // expression is set for each execution.
    executionRequest = new ExecutionRequest();

    // initialize the classpath
    try
    {
      ArrayList simpleClasspath = new ArrayList();
      for (int i = 0; i < projects.length; i++)
      {
        addToClasspath(simpleClasspath, projects[i], referencedProjects);
      }

      // add any classpath entries from test generation contributors
      TestGenerationContributor[] contributors = TestGenerationManager.getInstance().getContributors();
      for (int i = 0; i < contributors.length; i++)
      {
        String[] contributedClasspath = contributors[i].getExecutionClasspathEntries(preferences);
        for (int j = 0; j < contributedClasspath.length; j++)
        {
          // Duplicates are skipped, so each entry keeps the position of its first occurrence.
          if (!simpleClasspath.contains(contributedClasspath[j])) simpleClasspath.add(contributedClasspath[j]);
        }
      }

      // add the EasyMock classpath entries matching the Java version of the first project
      if (isJava4OrEarlier(projects[0]))
      {
        // Projects with compliance 1.4 or earlier, or with an unparseable compliance, get the
        // EasyMock 1 entries. All others get EasyMock 2.
        EasyMock1TestFrameworkExtension.getInstance().appendToClasspath(simpleClasspath);
      }
      else
      {
        EasyMock2TestFrameworkExtension.getInstance().appendToClasspath(simpleClasspath);
      }

      String[] classpath = (String[])simpleClasspath.toArray(new String[simpleClasspath.size()]);
      // dump out the classpath
      if (Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration"))
      {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Initializing execution request: classpath =");
        for (int i = 0; i < classpath.length; i++)
        {
          buffer.append("\n   ");
          buffer.append(classpath[i]);
        }
        Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", buffer.toString());
      }
      executionRequest.setClasspath(classpath);
    }
    catch (Exception ex)
    {
      // When building the classpath fails, the request gets an empty classpath. The timeout below
      // is still set.
      Logger.log("Unable to initialize execution request", ex);
      executionRequest.setClasspath(new String[0]);
    }

    // initialize the timeout
    executionRequest.setTimeout(preferences.getExecutionTimeout());
  }


  /**
   * Determines whether the Java compiler compliance for the specified project is Java 4 or earlier.
   * If the value cannot be parsed as a double, the project is treated as Java 4 or earlier.
   *
   * @param javaProject the IJavaProject to test
   * @return boolean true if the java version is 4 or earlier, false otherwise
   */
  private boolean isJava4OrEarlier(IJavaProject javaProject)
  {
    String javaCompilerVersion = javaProject.getOption(JavaCore.COMPILER_COMPLIANCE, true);
    try
    {
      // Examples: "1.4" parses to 1.4 and gives true. "1.5" gives false. "10" parses to 10.0 and
      // gives false.
      double version = Double.parseDouble(javaCompilerVersion);
      if (version <= 1.4)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    catch (NumberFormatException ex)
    {
      return true;
    }
  }

  /**
   * Adds the appropriate classpath entries for the given IJavaProject to the
   * given classpath array list.  The entries are determined by looking up the
   * resolved classpath of the project.  Referenced projects, and their factory
   * class projects, are followed recursively.
   * <p>
   * In order to avoid infinite recursion when following classpath dependencies between
   * projects, the method tracks the projects that are added to the classpath.  If a project
   * has already been visited, it and its dependencies have already been added
   * to the classpath, so the method returns without doing anything.
   *
   * @param classpath  the array to which classpath elements should be appended
   * @param project    the IJavaProject whose classpath is to be searched
   * @param visitedProjects a HashSet containing the projects that have already been processed
   */
  private void addToClasspath(ArrayList classpath, IJavaProject project, HashSet visitedProjects) throws JavaModelException
  {
    // ignore projects that have already been handled
    if (visitedProjects.contains(project)) return;
    // The project is marked before any recursion, so cyclic project references end the second time
    // a project is reached.
    visitedProjects.add(project);

    // Passing true ignores entries that cannot be resolved instead of failing on them.
    IClasspathEntry[] structuredClasspath = project.getResolvedClasspath(true);
    int count = structuredClasspath.length;
    for (int i = 0; i < count; i++)
    {
      // check for a source folder - the output folder should be used
      if (structuredClasspath[i].getEntryKind() == IClasspathEntry.CPE_SOURCE)
      {
        // A source folder contributes its own output folder or, when it has none, the project's
        // default output location.
        IPath path = structuredClasspath[i].getOutputLocation();
        if (path == null) path = project.getOutputLocation();
        IResource folder = project.getResource().getWorkspace().getRoot().findMember(path);
        // A workspace-relative path is turned into a file system location when the folder exists.
        // Otherwise the workspace path is used unchanged.
        if (folder != null) path = folder.getLocation();
        String entry = path.toOSString();
        if (!classpath.contains(entry)) classpath.add(entry);
      }

      // check for a referenced project - its classpath should be followed
      else if (structuredClasspath[i].getEntryKind() == IClasspathEntry.CPE_PROJECT)
      {
        IResource folder = project.getResource().getWorkspace().getRoot().findMember(structuredClasspath[i].getPath());
        // Only an existing workspace project is followed. The factory project is still looked up
        // for any member that is found.
        if (folder instanceof IProject) addToClasspath(classpath, JavaCore.create((IProject) folder), visitedProjects);

        // also try to add the factory class project if there is one
        if (folder != null)
        {
          TemplateContext context = new TemplateContext();
          // The factory project name is computed with the referenced project's name as the
          // "project_name" template variable.
          context.setVariable("project_name", folder.getName());
          String factoryProjectName = preferences.getFactoryClassProjectName(context);
          folder = project.getResource().getWorkspace().getRoot().findMember(factoryProjectName);
          if (folder instanceof IProject && ((IProject) folder).exists())
          {
            addToClasspath(classpath, JavaCore.create((IProject) folder), visitedProjects);
          }
        }
      }

      // a library or binary class folder - use the corresponding
      // resource's location, if any, to get the absolute path
      else if (structuredClasspath[i].getEntryKind() == IClasspathEntry.CPE_LIBRARY)
      {
        IPath path = structuredClasspath[i].getPath();
        // A library inside the workspace is converted to its absolute location. An external
        // library path is used unchanged.
        IResource library = project.getResource().getWorkspace().getRoot().findMember(path);
        if (library != null)
        {
          path = library.getLocation();
        }
        String entry = path.toOSString();
        if (!classpath.contains(entry)) classpath.add(entry);
      }

      // any other entry - use its path directly
      else
      {
        String entry = structuredClasspath[i].getPath().toOSString();
        if (!classpath.contains(entry)) classpath.add(entry);
      }
    }
  }


  /**
   * Returns the IJavaProject corresponding to the project that is used to contain
   * custom factory classes, or null if there is no such project.
   *
   * @return the IJavaProject containing factory classes within the Eclipse environment, null
   *         if the factory class project does not exist
   */
  private IJavaProject getFactoryProject(TemplateContext context)
  {
    String projectName = preferences.getFactoryClassProjectName(context);
    // getProject returns a handle even for a project that does not exist, so the existence check
    // is needed.
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
    if (!project.exists()) return null;
    return JavaCore.create(project);
  }
  

  /**
   * Determines if any of the declared exceptions match the given exception tree. This
   * method only checks for an exact mapping.
   *
   * @param declaredExceptions  an ITypeBinding[] of declared exception types
   * @param exceptionHierarchy an array of the full names of the exception and its
   *                          super classes
   * @return boolean true if any of the declared exceptions is in the exception hierarchy of
   *                 the given exception, false otherwise
   */
  private boolean isDeclared(ITypeBinding[] declaredExceptions, String[] exceptionHierarchy)
  {
    if (exceptionHierarchy == null) return false;

    for (int i = 0; i < declaredExceptions.length; i++)
    {
      ITypeBinding declaredException = declaredExceptions[i];
      for (int j = 0; j < exceptionHierarchy.length; j++)
      {
        // Names are compared as strings. Because the hierarchy includes superclasses, a declared
        // superclass matches a thrown subclass.
        if (exceptionHierarchy[j].equals(ASTNodeUtilities.getFullyQualifiedName(declaredException)))
        {
          return true;
        }
      }
    }
    return false;
  }
  
  
  /**
   * Returns the lines of a comment that describes the serious error.
   * This is the stack trace for the exception cut off at the
   * reflection API.
   */
  private String[] getErrorLines(ExecutionResponse result)
  {
    // The result is a header, the first trace line indented three spaces, then each following line
    // trimmed and indented six spaces. Collection stops at the first line mentioning sun.reflect.
    // or java.lang.reflect., or at the end of the trace.
    ArrayList errorLines = new ArrayList(4);
    errorLines.add("An unexpected exception was thrown in user code while executing this test:");
    BufferedReader reader = new BufferedReader(new StringReader(result.getResult().getStackTrace()));
    try
    {
      // The first line is always kept, even if it would match the reflection cut-off.
      errorLines.add(new StringBuffer("   ").append(reader.readLine()).toString());
      boolean endFound = false;
      while (!endFound)
      {
        String line = reader.readLine();
        if (line == null ||
            line.indexOf("sun.reflect.") >= 0 || 
            line.indexOf("java.lang.reflect.") >= 0)
        {
          endFound = true;
        }
        else
        {
          errorLines.add(new StringBuffer("      ").append(line.trim()).toString());
        }
      }
    }
    catch (IOException ex)
    {
      // ignore it
    }
    return (String[])errorLines.toArray(new String[errorLines.size()]);
  }
  

  /**
   * Formats the target method invocation for use in traces.
   */
  private void formatInvocation(PrintWriter writer, ProposedUnitTest unitTest)
  {
    IMethodBinding targetMethod = unitTest.getTargetMethodBinding();
    ProposedUnitTestFixture fixture = unitTest.getTestFixture();
    ExecutableExpression[] argumentList = unitTest.getArgumentValues();
    // The fixture prefix uses the fixture's toString, while the arguments use their source text.
    if (fixture != null)
    {
      writer.print(fixture);
      writer.print('.');
    }
    writer.print(targetMethod.getName());
    writer.print('(');
    for (int i = 0; i < argumentList.length; i++)
    {
      if (i > 0) writer.print(", ");
      writer.print(argumentList[i].getSource());
    }
    writer.print(')');
  }
  
}

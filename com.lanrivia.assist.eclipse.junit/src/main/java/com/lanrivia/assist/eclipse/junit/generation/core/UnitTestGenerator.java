/*
 * Builds a proposed JUnit test case for one target type by running each selected method through an
 * execution client, using candidate arguments and receiver fixtures, and keeping the calls that
 * can become tests. generate sets per-run state: the type info, the existing test case, the value
 * manager and an execution request whose classpath covers the target project, an optional factory
 * project and their dependencies. It then asks getTestFixtures for receivers and calls
 * generateUnitTests for each method the filter accepts. generateUnitTests chooses argument value
 * levels and walks fixture, argument and static-field combinations. It sends each combination to
 * getReturnedValue and uses the result and the exception preferences to decide whether a test is
 * added. The per-run fields are cleared in a finally block, so the helpers that read them depend
 * on generate being in progress.
 */
package com.lanrivia.assist.eclipse.junit.generation.core;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.TypeHierarchyCache;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.assist.eclipse.core.util.template.TemplateContext;
import com.lanrivia.assist.eclipse.junit.execution.communication.ExecutionClient;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionRequest;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionResponse;
import com.lanrivia.assist.eclipse.junit.execution.util.InsufficientMemoryException;
import com.lanrivia.assist.eclipse.junit.generation.filter.TargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.framework.EasyMock1TestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.EasyMock2TestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaCodeModule;
import com.lanrivia.assist.eclipse.junit.generation.parser.VariableInformation;
import com.lanrivia.assist.eclipse.junit.generation.results.DeveloperTestGenerationIssue;
import com.lanrivia.assist.eclipse.junit.generation.results.ObjectNotCreatedIssue;
import com.lanrivia.assist.eclipse.junit.generation.results.ReturnTypeNotVisibleIssue;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenNode;
import com.lanrivia.assist.eclipse.junit.generation.results.UnexpectedExceptionIssue;
import com.lanrivia.assist.eclipse.junit.generation.util.ExceptionUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.FactoryClassUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.IntelligentArgumentIterator;
import com.lanrivia.assist.eclipse.junit.generation.util.MultiValuedIterator;
import com.lanrivia.assist.eclipse.junit.generation.util.TemplateUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueManager;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueSet;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestFixture;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTest;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestFixture;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestGroup;
import com.lanrivia.assist.eclipse.junit.model.target.TargetMethod;
import com.lanrivia.assist.eclipse.junit.model.target.TargetType;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.model.AssignmentExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.LeftHandSideExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.MockObjectExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * This is the main engine used for generating a JUnit test case from an
 * {@link ExistingUnitTestCase existing unit test case} and a {@link TargetType
 * target type}. The target type will be the current information about the target
 * type (plus other static analysis information), while the existing unit test case
 * will be the result of parsing, if any.
 * 
 * <p>This class is intended to carry out the actual generation of a unit test case,
 * it should not be performing user interaction or dealing with file details, 
 * merging, etc.</p>
 * 
 * <p>This or a subclass will be called for each test class that needs to be generated.</p>
 * 
 * @see ExistingUnitTestCase
 * @see TargetType
 * 
 */
public class UnitTestGenerator
{
	/**
	 * May be null. generateUnitTests then adds tests without executing them, so they have no
	 * expected values or assertions, and getTestFixtures skips fixture verification.
	 */
	protected ExecutionClient executionClient;
	private TargetMethodFilter filter;
	protected TestGenerationPreferences preferences;
	private TypeHierarchyCache typeHierarchyCache;
	/**
	 * When true, computeExistingFixtures collects the existing fixtures, and getTestFixtures links
	 * each proposed fixture to the existing one whose expression has the same source text.
	 */
	private boolean update;						// True if this is updating rather than generating
	
	/**
	 * Receives method status updates, generated tests and the issues reported by generation,
	 * fixture verification and execution failures.
	 */
	protected TestGenerationResult generationResults;
		
	/**
	 * This field and the ones below hold per-run state. generate assigns them while it runs and
	 * sets them back to null in its finally block.
	 */
	protected TargetType currentTypeInfo;
	protected ExistingUnitTestCase existingTestCase;
	protected UnitTestValueManager valueManager;
	protected ExecutionRequest executionRequest;
	protected HashSet testedMethods;
	
	/**
	 * Lazily filled by getTestFixtures at most once per run, because the cache is only filled
	 * while it is null and generate clears it at the end.
	 */
	protected ProposedUnitTestFixture[] currentTestFixtures;
	
	/**
	 * Create a unit test generator for generating unit tests for a single target type.
	 *  
	 * @param executionClient The client through which we can execute target methods.
	 * @param filter The filter to determine which methods should be tested.
	 * @param preferences The various preferences that guide the generation process.
	 * @param typeHierarchyCache Stores the type hierarchy for a project.
	 * @param update  True if we are updating a test, false if we are generating
	 */
	public UnitTestGenerator(
		ExecutionClient executionClient,
		TargetMethodFilter filter,
		TestGenerationPreferences preferences,
		TypeHierarchyCache typeHierarchyCache,
		boolean update,
		TestGenerationResult generationResults)
	{
		this.executionClient = executionClient;
		this.filter = filter;
		this.preferences = preferences;
		this.typeHierarchyCache = typeHierarchyCache;
		this.update = update;
		this.generationResults = generationResults;
	}

	/**
	 * Generate unit tests for the given target type, possibly guided by the results
	 * of analysis on an existing unit test case.
	 * 
	 * @param targetType The type for which to generate unit tests.
	 * @param testCase The existing unit test, if any, where the results of the generation
	 * will be added.
	 * @param monitor A progress monitor so that this can provide information to the user
	 * on its current state.
	 * 
	 * @return The proposed unit test case. A null return value indicates that the user
	 * cancelled.
	 */
	public final ProposedUnitTestCase generate(TargetType targetType, ExistingUnitTestCase testCase, IProgressMonitor monitor)
	{
		Tracer.trace(
			"com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration",
			"Generating unit test class for " + targetType.getDeclaration().getName().getIdentifier() + " in " + 
			targetType.getCompilationUnit().getElementName());
		
		// This hook runs before currentTypeInfo and the other per-run fields are assigned, so an
		// override sees them as null unless it sets them itself.
		preGenerate(targetType, testCase, monitor);

		TargetMethod[] methods = targetType.getMethods();
		int methodCount = methods.length;
		ITypeBinding targetTypeBinding = targetType.getTypeBinding();

		// The task is sized at one unit per method. The loop calls worked(1) for filtered-out
		// methods too, so progress reaches the total even when few methods are tested.
		monitor.beginTask("Generating unit test class for " + targetTypeBinding.getName(), methodCount);

		try {
			// This field must be set before createUnitTestValueManager, which reads
			// currentTypeInfo.getConstructors(). It must also be set before getTestFixtures, which
			// does nothing while it is null.
			currentTypeInfo = targetType;
			existingTestCase = testCase;

			ICompilationUnit targetCompilationUnit = targetType.getCompilationUnit();

			// The manager is created first so that cached constructor argument values are already
			// in place when the explicit method parameter values are added on the next line.
			valueManager = createUnitTestValueManager(targetCompilationUnit);
			targetType.addExplicitValuesToMethodParameters(valueManager);

			TemplateContext context = TemplateUtilities.getTemplateContext(targetCompilationUnit);
			// When the preferences name a factory project, its output and dependencies are added
			// to the execution classpath together with the target project's.
			IJavaProject factoryProject = FactoryClassUtilities.getFactoryProject(preferences, context);
			HashSet referencedProjects = new HashSet();
			if (factoryProject == null) {
				initializeExecutionRequest(
					new IJavaProject[] {
						targetCompilationUnit.getJavaProject(),
					},
					referencedProjects);
			}
			else {
				initializeExecutionRequest(
					new IJavaProject[] {
						targetCompilationUnit.getJavaProject(),
						factoryProject,
					},
					referencedProjects);
			}
			// referencedProjects has served as the visited set for classpath building, so it now
			// holds every project reached. Removing the target leaves only the other projects. For
			// example, with target A depending on B, plus factory F, the list passed to the test
			// case is B and F.
			referencedProjects.remove(targetCompilationUnit.getJavaProject());

			ProposedUnitTestCase proposedTestCase =
				new ProposedUnitTestCase(
					targetType,
					(IJavaProject[]) referencedProjects.toArray(new IJavaProject[referencedProjects.size()]));
			proposedTestCase.setExistingTestCase(existingTestCase);
			targetType.addInvariantsTo(proposedTestCase);
			// getTestFixtures needs currentTypeInfo, valueManager and executionRequest to be set,
			// which is why it runs only after the execution request has been initialized above.
			proposedTestCase.setTestFixtures(getTestFixtures());
			customizeProposedUnitTestCase(proposedTestCase);

			// Methods are processed in getMethods() order. A cancellation between methods drops
			// the partial test case and returns null, while the finally block still clears state.
			for (int i = 0; i < methodCount; ++i) {
				// check for cancellation
				if (monitor.isCanceled()) {
					proposedTestCase = null;
					break;
				}

				TargetMethod methodInfo = methods[i];
				// The status is set to done after generateUnitTests returns, including when that
				// method stopped early after reporting an issue.
				if (shouldGenerateUnitTests(methodInfo, proposedTestCase.getTargetProject())) {
					generationResults.addIMethod(methodInfo.getMethod());
					generationResults.updateIMethodStatus(methodInfo.getMethod(), TestGenNode.IN_PROGRESS_STATUS);
					generateUnitTests(proposedTestCase, methodInfo);
					generationResults.updateIMethodStatus(methodInfo.getMethod(), TestGenNode.DONE_STATUS);
				}
				
				monitor.worked(1);
			}
			return proposedTestCase;
		}
		finally {
			// Clearing these fields lets the same generator handle another type, and clearing
			// currentTestFixtures forces the fixtures to be rebuilt for that type.
			monitor.done();
			currentTypeInfo = null;
			existingTestCase = null;
			valueManager = null;
			executionRequest = null;
			testedMethods =  null;
			currentTestFixtures = null;
		}
	}
	
	/**
	 * Empty by default. Subclasses can override it to prepare before generation starts.
	 */
	protected void preGenerate(TargetType targetType, ExistingUnitTestCase testCase, IProgressMonitor monitor) {
	}
	
	/**
	 * Subclasses can override this method to perform any additional customizations of the
	 * <b>proposedUnitTestCase</b> object.  This is a good place to add extra invariants, code 
	 * modules, etc. that may have specifically be required by your framework.
	 * @param proposedUnitTestCase The unit test case being generated.
	 */
	protected void customizeProposedUnitTestCase (ProposedUnitTestCase proposedUnitTestCase)
	{
		
	}
	
	/**
	 * Create the UnitTestValueManager to be used as a context for value creation.  
	 * A subclass can override this method to further customize the manager with additional   
	 * strategies.  Note that this method is called before addExplicitValuesToMethodParameters 
	 * is called.
	 * @param container The container where the object will be used.
	 * @return A UnitTestValueManager to be used for generation.
	 */
	protected UnitTestValueManager createUnitTestValueManager(ICompilationUnit container)
	{
		// This method reads currentTypeInfo, so it has to be called after generate has assigned
		// that field.
		UnitTestValueManager result = new UnitTestValueManager(container, preferences, typeHierarchyCache);
		
		// Preset the explicit test values of the constructor parameters
		TargetMethod[] constructors = currentTypeInfo.getConstructors();
		// Argument values are cached only for constructors that have a resolved binding, are not
		// private and have explicit parameter values. Other constructors are left to the manager's
		// normal value creation.
		for (int i = 0; i < constructors.length; i++) {
			TargetMethod constructor = constructors[i];
			IMethodBinding constructorBinding = constructor.getMethodBinding();
			if (constructorBinding != null &&
				!Modifier.isPrivate(constructorBinding.getModifiers())) {
	
				if (constructor.hasExplicitParameterValues()) {
					result.cacheArgumentValues(
						constructor.getMethod(),
						constructorBinding,
						constructor.getParameterValuesToTest(result));
				}
			}
		}
		
		return result;
	}

	/**
	 * The classpath is assembled in this order: target and factory projects with their
	 * dependencies, then contributor entries, then the mock framework library. Each string is
	 * added only once. Any failure leaves an empty classpath, and the timeout is still set
	 * afterwards.
	 */
	protected void initializeExecutionRequest(IJavaProject[] projects, HashSet referencedProjects) {
		executionRequest = new ExecutionRequest();
		try {
			ArrayList simpleClasspath = new ArrayList();
			for (int i = 0; i < projects.length; i++) {
				// The same referencedProjects set is passed for every project. A project reachable
				// from both the target and the factory project is therefore walked only once.
				addToClasspath(simpleClasspath, projects[i], referencedProjects);
			}
			TestGenerationContributor[] contributors = TestGenerationManager.getInstance().getContributors();
			for (int i = 0; i < contributors.length; i++) {
				String[] contributedClasspath = contributors[i].getExecutionClasspathEntries(preferences);
				for (int j = 0; j < contributedClasspath.length; j++) {
					if (!simpleClasspath.contains(contributedClasspath[j])) {
						simpleClasspath.add(contributedClasspath[j]);
					}
				}
			}
			
			if (preferences.getMockObjectEnabled()) {
				// projects[0] is always the target project's Java project, so its compliance level
				// decides which of the two EasyMock extensions supplies the classpath.
				if (isJava4OrEarlier(projects[0])) {
					EasyMock1TestFrameworkExtension.getInstance().appendToClasspath(simpleClasspath);
				}
				else {
					EasyMock2TestFrameworkExtension.getInstance().appendToClasspath(simpleClasspath);
				}
			}
			
			String[] classpath = (String[]) simpleClasspath.toArray(new String[simpleClasspath.size()]);
			if (Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration")) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("Initializing execution request: classpath =");
				for (int i = 0; i < classpath.length; i++) {
					buffer.append("\n   ");
					buffer.append(classpath[i]);
				}
				Tracer.trace(
					"com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", 
					buffer.toString());
			}
			executionRequest.setClasspath(classpath);
		}
		catch (Exception e) {
			Logger.log("Unable to initialize execution request", e);
			executionRequest.setClasspath(new String[0]);
		}
		executionRequest.setTimeout(preferences.getExecutionTimeout());
	}

	// Returns true if the project's compiler compliance is Java 1.4 or earlier
	private boolean isJava4OrEarlier(IJavaProject javaProject) {

		// The second argument asks for inherited options, so a project without its own setting
		// uses the workspace value. For example, "1.4" parses to 1.4 and returns true, while "1.6"
		// parses to 1.6 and returns false.
		String javaCompilerVersion = 
			javaProject.getOption(JavaCore.COMPILER_COMPLIANCE, true);
		
		try {
			double version = Double.parseDouble(javaCompilerVersion);
			if (version <= 1.4) return true;
		
		} catch (NumberFormatException e) {
			// something went so wrong that we do not even have a number!
			// let's do the safe thing, assume an earlier version
			return true;
		}
		return false;
		
	}

	/**
	 * This is a depth-first walk over resolved classpath entries that appends absolute OS path
	 * strings without duplicates. visitedProjects stops cycles and repeat visits, and it doubles
	 * as the record of every project reached.
	 */
	private void addToClasspath(ArrayList classpath, IJavaProject project, HashSet visitedProjects) throws JavaModelException
	{
		if (visitedProjects.contains(project)) {
			return;
		}
		visitedProjects.add(project);

		IClasspathEntry[] structuredClasspath = project.getResolvedClasspath(true);
		int count = structuredClasspath.length;
		for (int i = 0; i < count; ++i) {
			// A source entry contributes its output folder, which is the entry's own output
			// location or the project default. The workspace-relative path is turned into a file
			// system location when the folder exists.
			if (structuredClasspath[i].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
				IPath path = structuredClasspath[i].getOutputLocation();
				if (path == null) {
					path = project.getOutputLocation();
				}
				IResource folder = project.getResource().getWorkspace().getRoot().findMember(path);
				if (folder != null) {
					IPath folderPath = folder.getLocation();
					if (folderPath == null) {
						// When the folder has no location of its own, the workspace root location
						// with the workspace path appended is used instead.
						folderPath = project.getResource().getWorkspace().getRoot().getLocation();
						if (folderPath != null) {
						    folderPath = folderPath.append(path);
						}
					}
					if (folderPath == null) {
					    Logger.log("Cannot find absolute path to " + path);
						return;
					}
					path = folderPath;
				}
				String entry = path.toOSString();
				if (!classpath.contains(entry)) {
					classpath.add(entry);
				}
			}
			else if (structuredClasspath[i].getEntryKind() == IClasspathEntry.CPE_PROJECT) {
				// A required project is walked recursively, and then the factory project that the
				// preference template yields for it. The template gets project_name set to the
				// last segment of the required project's path.
				IResource folder = project.getResource().getWorkspace().getRoot().findMember(structuredClasspath[i].getPath());
				if (folder instanceof IProject) {
					addToClasspath(classpath, JavaCore.create((IProject) folder), visitedProjects);
				}

				// Now add the factory project, if defined
				TemplateContext context = new TemplateContext();
				context.setVariable("project_name", structuredClasspath[i].getPath().lastSegment());
				String factoryProjectName = preferences.getFactoryClassProjectName(context);
				folder = project.getResource().getWorkspace().getRoot().findMember(factoryProjectName);
				if (folder instanceof IProject && ((IProject)folder).exists()) {
					addToClasspath(classpath, JavaCore.create((IProject) folder), visitedProjects);
				}
			}
			else if (structuredClasspath[i].getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
				// A library path that names a workspace resource is replaced by that resource's
				// location. Otherwise the path is kept as given, which is the case for jars
				// outside the workspace.
				IPath path = structuredClasspath[i].getPath();
				IResource library = project.getResource().getWorkspace().getRoot().findMember(path);
				if (library != null) {
					path = library.getLocation();
				}
				String entry = path.toOSString();
				if (!classpath.contains(entry)) {
					classpath.add(entry);
				}
			}
			else {
				// Any other resolved entry kind is added by its path unchanged.
				String entry = structuredClasspath[i].getPath().toOSString();
				if (!classpath.contains(entry)) {
					classpath.add(entry);
				}
			}
		}
	}
	
	/**
	 * Subclasses can override this method to add additional logic for skipping certain 
	 * methods.  The default implementation simply calls the filter with the method 
	 * declaration and the current type declaration.  
	 * 
	 * @param methodInfo The method being visited.
	 * @return True if unit tests should be generated for this method.
	 */
	protected boolean shouldGenerateUnitTests(TargetMethod methodInfo, IJavaProject javaProject)
	{
		return filter.shouldGenerateUnitTests(methodInfo.getDeclaration(), methodInfo.getMethod().getDeclaringType());
	}
	
	/**
	 * Generate all the unit tests we believe are necessary in order to test 
	 * the given method.
	 * 
	 * @param testCase The proposed unit test case being generated.
	 * @param methodInfo  The information about the method we are generating unit tests for
	 */
	protected final void generateUnitTests(ProposedUnitTestCase testCase, TargetMethod methodInfo)
	{
		// Maps each assignable static field that contributes to the method to the candidate values
		// it is set to before each call.
		HashMap fieldMap = new HashMap();
		Tracer.trace(
			"com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", 
			"Generating unit test method for " + methodInfo.getDeclaration());
		IMethodBinding methodBinding = methodInfo.getMethodBinding();
		ITypeBinding targetReturnType = methodBinding.getReturnType();
		IJavaProject targetProject = testCase.getTargetProject();

		// A non-void return type that the test type cannot see is reported as an issue, and no
		// tests are generated for the method.
		if (!ITypeBindingUtilities.isVoid(targetReturnType) &&
			!DefaultTypeTestGenerator.isVisible(testCase.getTargetTypeBinding(), targetReturnType)) {
			String returnTypeName = targetReturnType.getQualifiedName();
			generationResults.addIssueToMethod(new ReturnTypeNotVisibleIssue(targetProject, returnTypeName));
			Tracer.trace(
				"com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", 
				"Unit test method generation failed: return type " + returnTypeName +
				" is not visible in this scope");
			return;
		}

		ProposedUnitTestGroup testGroup =  testCase.getOrCreateGroupFor(
			methodInfo.getDeclaration(), methodInfo.getDeclaration().isVarargs());
		methodInfo.addPreconditionsTo(testGroup);
		methodInfo.addPostconditionsTo(testGroup);
		ProposedUnitTestFixture[] fixtures;
		// Constructors and static methods need no receiver. The one-element array holds null, so
		// the iterator still yields each argument combination once, with no fixture.
		if (methodBinding.isConstructor() || Modifier.isStatic(methodBinding.getModifiers())) {
			fixtures = new ProposedUnitTestFixture[1];					// null only
		}
		else {
			fixtures = testCase.getTestFixtures();
		}
		int fixtureCount = fixtures.length;
		// Only an instance method can get here, when getTestFixtures produced no fixtures, for
		// example because every value was null or a mock, or every fixture failed verification.
		if (fixtureCount == 0) {
			Tracer.trace(
				"com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", 
				"Unit test method generation failed: no test fixtures");
	
			IType javaElement =
				ITypeBindingUtilities.getJavaElement(
					methodInfo.getMethodBinding().getDeclaringClass(),
					targetProject);
			if (javaElement != null) {
				ObjectNotCreatedIssue issue = new ObjectNotCreatedIssue(preferences, targetProject, javaElement);
				issue.setGeneratingFor(testCase.getTargetTypeBinding());
				generationResults.addIssueToMethod(issue);
			}
			
			return;
		}
	
		// Generate argument names
		VariableInformation[] parameters = methodInfo.getParameters();
		int parameterCount = parameters.length;
		String[] argumentNames = new String[parameterCount];
		UnitTestValueSet[] argumentValueSets = new UnitTestValueSet[parameterCount];
		ExecutableExpression[][] argumentValues = new ExecutableExpression[parameterCount][];
	
		for (int i = 0; i < parameterCount; ++i) {
			argumentNames[i] = parameters[i].getName();
			argumentValueSets[i] = parameters[i].getValuesToTest(valueManager);
			customizeParameterValueSets(argumentValueSets[i]);
		}
		// The method's flow path count is the minimum number of argument combinations
		// computeQualityLevels tries to reach when choosing each parameter's level.
		int[] levels = computeQualityLevels(argumentValueSets, methodInfo.getFlowPathCount());
	
		for (int i = 0; i < parameterCount; ++i) {
			argumentValues[i] = argumentValueSets[i].getValues(levels[i]);
			// If any parameter has no values at its chosen level, no combination is possible. An
			// issue is reported when the type resolves to a Java element, or when the type is a
			// type variable, and the method is skipped.
			if (argumentValues[i].length == 0) {
				Tracer.trace(
					"com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", 
					"Unit test method generation failed: unable to generate values of type " +
					parameters[i].getTypeBinding().getQualifiedName());
				IType javaElement = 
					ITypeBindingUtilities.getJavaElement(
						parameters[i].getTypeBinding(),
						targetProject);
				if (javaElement != null) {
					generationResults.addIssueToMethod(new ObjectNotCreatedIssue(preferences, targetProject, javaElement));
				}
	            else {
	                // see if we have issues on our hands with the "type"
	                if (parameters[i].getTypeBinding().isTypeVariable()) {
	                    String typeVariableName = parameters[i].getTypeBinding().getName();
	                    String containingClassName = parameters[i].getTypeBinding().getDeclaringClass().getName();
						generationResults.addIssueToMethod(
	                        new DeveloperTestGenerationIssue(
	                            targetProject,
	                            2,
	                            "The \"type\" variable " + typeVariableName + " was registered as not createable.",
	                            "The \"type\" variable " + typeVariableName + " was registered as not createable " +
	                            "in the class " + containingClassName + ", type variable should be handled differently " +
	                            "before this point."));
	                }
	            }
				return;
			}
		}
	
		// Special case for equals() method
		if (methodBinding.getName().equals("equals") && parameterCount == 1 && parameters[0].isType("java.lang.Object") &&
			fixtureCount > 0 && fixtures[0] != null && preferences.getGenerateTestFixtures() && preferences.getGenerateAccessorForTestFixture()) {
	
			// Add fixtures to expressions for second parameter
			int argumentCount = argumentValues[0].length;
			ExecutableExpression[] argumentsAndFixtures = new ExecutableExpression[argumentCount + fixtureCount];
			System.arraycopy(argumentValues[0], 0, argumentsAndFixtures, 0, argumentCount);
			for (int i = 0; i < fixtureCount; i++) {
				argumentsAndFixtures[argumentCount + i] = fixtures[i].asExpression();
			}
			argumentValues[0] = argumentsAndFixtures;
		}
		
		for (Iterator fieldIterator = methodInfo.getContributingFields().iterator(); fieldIterator.hasNext();) {
			VariableInformation field = (VariableInformation) fieldIterator.next();
			IVariableBinding vb = field.getVariableBinding();
			if (vb != null) {
				int modifiers = vb.getModifiers();
				// Only static, non-private, non-final fields are collected, because these are the
				// ones assigned before the call through an initializer expression.
				if (!Modifier.isPrivate(modifiers) && !Modifier.isFinal(modifiers) && Modifier.isStatic(modifiers)) {
					fieldMap.put(field, field.getValuesToTest(valueManager).getValues());
				}
			}
		}
	
		int fieldCount = fieldMap.size();
		LeftHandSideExpression[] fieldAccessors = new LeftHandSideExpression[fieldCount];
		ExecutableExpression[][] possibleFieldValues = new ExecutableExpression[fieldCount][];
		int index = 0;
		// index advances only when a field has a value array, so a field with a null array is
		// overwritten by the next one. This keeps fieldAccessors and possibleFieldValues aligned,
		// and the unused tail is trimmed below.
		for (Iterator keys = fieldMap.keySet().iterator(); keys.hasNext();) {
			VariableInformation field = (VariableInformation) keys.next();
			fieldAccessors[index] = field.getReferenceExpression();
			possibleFieldValues[index] = (ExecutableExpression[]) fieldMap.get(field);
			if (possibleFieldValues[index] != null) {
				++index;
			}
		}
		if (index < fieldCount) {
			ExecutableExpression[][] newValues = new ExecutableExpression[index][];
			System.arraycopy(possibleFieldValues, 0, newValues, 0, index);
			possibleFieldValues = newValues;
			fieldCount = index;
		}
	
		// Generate one or more tests for each set of arguments
		int methodCount = preferences.getMaximumTestMethodCount();
		// Every combination tried costs an attempt, whether it is kept or not. For example, a
		// maximum of 10 tests allows at most 20 executions, so failing combinations cannot run
		// forever. The loop stops when the combinations run out, the maximum is kept, or the
		// attempts are used up.
		int attemptLimit = methodCount * 2;

		IntelligentArgumentIterator iterator = new IntelligentArgumentIterator(fixtures, argumentValues, possibleFieldValues);
		while (iterator.hasNext() && methodCount > 0 && attemptLimit > 0) {
			--attemptLimit;
			ProposedUnitTestFixture fixture = iterator.getFixture();
			ExecutableExpression[] fieldValues = iterator.getOtherValues();
			// Each initializer assigns the current value of one static field. The order follows
			// fieldAccessors, so possibleFieldValues and the iterator's other values must stay in
			// the same order.
			ExecutableExpression[] initializers = new ExecutableExpression[fieldCount];
			for (int i = 0; i < fieldCount; ++i) {
				initializers[i] = fieldValues[i].assignTo(fieldAccessors[i]);
			}
			ExecutableExpression[] argumentList = iterator.getArguments();
	
			// A test is added and counted toward the maximum only once it can be kept. Without an
			// execution client, tests are added without expected values or assertions.
			if (executionClient == null) {
				ProposedUnitTest unitTest = testGroup.addUnitTest(argumentNames, argumentList, initializers);
				unitTest.setTestFixture(fixture);
				generationResults.addGeneratedTest(unitTest);
				--methodCount;
				iterator.advance();
				continue;
			}
	
			ExecutionResponse response = getReturnedValue(methodInfo, fixture, argumentList, initializers);
			// A null response, a timeout or any other abnormal completion drops this combination
			// with an issue that shows the invocation text. The attempt still counts, but
			// methodCount does not decrease.
			if (response == null || !response.getResult().completedNormally()) {
				PrintStringWriter writer = new PrintStringWriter();
				writer.print("Test method not generated: could not evaluate ");
				formatInvocation(methodInfo, fixture, argumentList, writer);
				if (response != null) {
					writer.println();
					ExecutionResult result = response.getResult();
					if (result.timedOut()) {
						writer.print("Execution timed out after ");
						writer.print(executionRequest.getTimeout());
						writer.println(" milliseconds.");
					}
					else {
						writer.println("There was an internal error.");
					}
				}
				generationResults.addIssueToMethod(
					new DeveloperTestGenerationIssue(
						targetProject,
						4,
						"Test method not generated",
						writer.toString()));
				
				Tracer.trace(
					"com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", 
					"Unit test generation failed: no result returned");
				iterator.advance();
				continue;
			}

			ExecutionResult result = response.getResult();
			String exceptionName = result.getExceptionClassName();
			// Set when any class name in the thrown exception's hierarchy equals a declared
			// exception's fully qualified name. It is computed even when nothing was thrown, in
			// which case it is false.
			boolean exceptionDeclared = isDeclared(methodInfo.getMethodBinding().getExceptionTypes(), result.getExceptionHierarchy());
			int exceptionHandlingMethod = preferences.getExceptionHandlingMethod();
			// Exception handling method 2 keeps every test that throws, 1 keeps a throwing test
			// only when the exception is declared, and any other value drops every test that
			// throws. A dropped test is not added to the group; it only gets an issue reported.
			if (exceptionName != null && 
			    exceptionHandlingMethod != 2 && 
			    (exceptionHandlingMethod != 1 || !exceptionDeclared)) {
				if (Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration")) {
					PrintStringWriter writer = new PrintStringWriter();
					writer.println("Test method not generated because of exception");
					formatInvocation(methodInfo, fixture, argumentList, writer);
					writer.print(exceptionName);
					writer.print(": ");
					writer.println(result.getExceptionMessage());
					writer.println(result.getStackTrace());
					Tracer.trace(
						"com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", 
						writer.toString());
				}
				// An out-of-memory report from the execution side triggers a local garbage
				// collection request, and gets its own issue text instead of a trimmed stack
				// trace.
				if (exceptionName.equals(InsufficientMemoryException.class.getName())) {
					System.gc();
					generationResults.addIssueToMethod(
						new DeveloperTestGenerationIssue(
							targetProject, 
							4,
							"Insuffient memory",
							"Test method not generated: insufficient memory available for execution " + 
							formatInvocation(methodInfo, fixture, argumentList)));
				}
				else {
					generationResults.addIssueToMethod(
						new DeveloperTestGenerationIssue(
							targetProject,
							4,
							"Test method not generated",
							"Test method not generated: exception " + 
							exceptionName + " thrown in user code\n" +
							formatInvocation(methodInfo, fixture, argumentList) + "\n" +
							ExceptionUtilities.trimStackTrace(result.getStackTrace())));
				}
			}
			else {
				ProposedUnitTest unitTest = testGroup.addUnitTest(argumentNames, argumentList, initializers);
				unitTest.setTestFixture(fixture);
				generationResults.addGeneratedTest(unitTest);
				--methodCount;
				// Even when an exception is kept, a preference can reject it as an expected
				// exception. The test then has no expected exception and carries the stack-derived
				// error lines instead. For example, a declared IOException with
				// assumeDeclaredExceptionsAreValid false leaves errorLines set and exceptionName
				// null.
				String[] errorLines = null;
				if (exceptionName != null) {
					if (exceptionDeclared && !preferences.getAssumeDeclaredExceptionsAreValid()) {
						errorLines = getErrorLines(response);
						exceptionName = null;
					}
					else
					if (!exceptionDeclared && !preferences.getAssumeUndeclaredExceptionsAreValid()) {
						errorLines = getErrorLines(response);
						exceptionName = null;
					}
				}
				unitTest.setExpectedException(exceptionName);
				unitTest.setErrorLines(errorLines);
				// Assertions are added from the execution response after the expected exception
				// and error lines are set.
				response.addAssertionsTo(unitTest);
				if (errorLines != null) {
					generationResults.addIssueToGeneratedTest(
						new UnexpectedExceptionIssue(targetProject, unitTest.getExpectedException(), unitTest.getErrorLines()));
				}
				// Code modules that the chosen argument expressions need are recorded only for
				// tests that were actually kept.
				addReferencedJavaCodeModules(testCase, argumentValueSets, argumentList);
			}
			iterator.advance();
		}
	}
	
	/**
	 * Subclasses can override this method to add additional customizations of the set of values for the 
	 * given parameter.
	 * 
	 * @param argumentValueSets The set of values to be added to.
	 */
	protected void customizeParameterValueSets(UnitTestValueSet argumentValueSets) {}

	/**
	 * Every value set is asked about every argument, not only the argument at its own position.
	 * Empty results are skipped, and each non-empty array is added to the test case.
	 */
	protected final void addReferencedJavaCodeModules(
		ProposedUnitTestCase testCase,
		UnitTestValueSet[] valueSets,
		ExecutableExpression[] argumentList) {
		
		for (int i = 0; i < valueSets.length; i++) {
			UnitTestValueSet valueSet = valueSets[i];
			for (int j = 0; j < argumentList.length; j++) {
				ExecutableExpression expression = argumentList[j];
				JavaCodeModule[] requiredCodeModules = valueSet.getRequiredCodeModules(expression);
				if (requiredCodeModules.length > 0) {
					testCase.addRequiredCodeModules(requiredCodeModules);
				}
			}
		}
	}

	/**
	 * Returns false when no hierarchy was reported. Otherwise it matches by fully qualified name,
	 * so a thrown java.io.FileNotFoundException whose hierarchy lists java.io.IOException counts
	 * as declared when the method declares IOException.
	 */
	public boolean isDeclared(ITypeBinding[] declaredExceptions, String[] exceptionHierarchy) {
		if (exceptionHierarchy == null) {
			return false;
		}
		
		for (int i = 0; i < declaredExceptions.length; i++) {
			ITypeBinding declaredException = declaredExceptions[i];
			for (int j = 0; j < exceptionHierarchy.length; j++) {
				if (exceptionHierarchy[j].equals(ASTNodeUtilities.getFullyQualifiedName(declaredException))) {
					return true;
				}
			}
		}
		return false;
	}
	
	/*
	 * Start with the best quality levels and widen them at most twice until the
	 * number of value combinations reaches the minimum count.
	 */
	protected int[] computeQualityLevels(UnitTestValueSet[] valueSets, int minimumCount)
	{
		// For example, two parameters with 2 and 3 values give 6 combinations. With a flow path
		// count of 8 the levels are widened and counted again, and after a second widening the
		// levels are returned without a further count.
		int[] levels = getInitialLevels(valueSets);
		int combinations = computeCombinations(valueSets, levels);
		if (combinations >= minimumCount) {
			return levels;
		}
		
		incrementLevels(levels);
		combinations = computeCombinations(valueSets, levels);
		if (combinations >= minimumCount) {
			return levels;
		}
		
		incrementLevels(levels);
		return levels;
	}
	
	/**
	 * Each parameter starts with LEVEL_1 alone if that level has values, otherwise with LEVEL_1
	 * and LEVEL_2 combined. If that is still empty, LEVEL_4 is added as well, even when that level
	 * is empty too.
	 */
	protected final int[] getInitialLevels(UnitTestValueSet[] valueSets)
	{
		int count = valueSets.length;
		int[] result = new int[count];
		for (int i = 0; i < count; ++i) {
			int level = UnitTestValueSet.LEVEL_1;
			int size = valueSets[i].getSize(level);
			if (size == 0) {
				level |= UnitTestValueSet.LEVEL_2;
				size = valueSets[i].getSize(level);
				if (size == 0) {
					level |= UnitTestValueSet.LEVEL_4;
				}
			}
			result[i] = level;
		}
		return result;
	}
	
	/**
	 * This is the product of the set sizes at the given levels, for example 2, 3 and 4 give 24. It
	 * returns 0 as soon as any set is empty, since then no combination exists.
	 */
	private int computeCombinations(UnitTestValueSet[] valueSets, int[] levels) {
		int result = 1;
		for (int i = 0; i < valueSets.length; ++i) {
			int size = valueSets[i].getSize(levels[i]);
			if (size == 0) {
				return 0;
			}
			result *= size;
		}
		return result;
	}
	
	/**
	 * Each mask is shifted left with its lowest bit set, for example 1 becomes 3 and 3 becomes 7.
	 * A mask above 4 is left unchanged.
	 */
	private void incrementLevels(int[] levels)
	{
		int count = levels.length;
		for (int i = 0; i < count; ++i) {
			if (levels[i] <= 4) {
				levels[i] = (levels[i] << 1) | 1;
			}
		}
	}
	
	protected String formatInvocation(TargetMethod methodInfo, ProposedUnitTestFixture fixture, ExecutableExpression[] argumentList)
	{
		PrintStringWriter writer = new PrintStringWriter();
		formatInvocation(methodInfo, fixture, argumentList, writer);
		return writer.toString();
	}
	
	/**
	 * Writes text such as fixture.name(arg1, arg2) for issue and trace messages. The fixture uses
	 * its toString, each argument uses its source, and the receiver prefix is left out when the
	 * fixture is null.
	 */
	protected void formatInvocation(TargetMethod methodInfo, ProposedUnitTestFixture fixture, ExecutableExpression[] argumentList, PrintWriter writer)
	{
		if (fixture != null) {
			writer.print(fixture);
			writer.print('.');
		}
		writer.print(methodInfo.getDeclaration().getName().getIdentifier());
		writer.print('(');
		for (int i = 0; i < argumentList.length; ++i) {
			if (i > 0) {
				writer.print(", ");
			}
			writer.print(argumentList[i].getSource());
		}
		writer.print(')');
	}

	/**
	 * Builds one executable expression from the field initializers followed by the call, then
	 * sends it through the shared execution request. It returns null when the binding is missing
	 * or when building or sending fails. In the failure case an issue is reported first, and the
	 * caller treats null as a failed attempt.
	 */
	protected ExecutionResponse getReturnedValue(TargetMethod methodInfo, ProposedUnitTestFixture fixture, ExecutableExpression[] argumentList, ExecutableExpression[] initializers)
	{
		VariableAccessExpression fieldAccess = null;
		String oldName = null;
		IMethodBinding methodBinding = methodInfo.getMethodBinding();
		if (methodBinding == null) {
			return null;
		}
		
		if (Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration")) {
			PrintStringWriter writer = new PrintStringWriter();
			writer.print("Executing method ");
			writer.println(ASTNodeUtilities.computeSignature(methodBinding));
			writer.print("   fixture = ");
			writer.println(fixture == null ? "null" : fixture.getValue().getSource());
			for (int i = 0; i < argumentList.length; ++i) {
				writer.print("      [");
				writer.print(i);
				writer.print("] = ");
				writer.println(argumentList[i]);
			}
			Tracer.trace(
				"com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", 
				writer.toString());
		}
		try {
			ArrayList expressions = new ArrayList();
			for (int i = 0; i < initializers.length; ++i) {
				expressions.add(initializers[i]);
			}

			// A constructor becomes an instance creation. Any other method is called on the
			// fixture: through its field, after assigning the value and running its initializers,
			// when the fixture lacks simple creation, or else on the fixture value directly, or
			// with no receiver when the fixture is null.
			if (methodBinding.isConstructor()) {
				expressions.add(
					InstanceCreationExpression.forConstructor(
						TypeExpression.forType(methodBinding.getDeclaringClass()),
						TypeExpression.forTypes(methodBinding.getParameterTypes()),
						argumentList,
						TypeExpression.forTypes(methodBinding.getExceptionTypes())));
			}
			else
			if (fixture != null && !fixture.hasSimpleCreation()) {
				fieldAccess = fixture.getFieldAccess();
				oldName = fieldAccess.getVariableName();
				expressions.add(new AssignmentExpression(fieldAccess, fixture.getValue()));
				expressions.addAll(fixture.getInitializationExpressions());
				expressions.add(
					MethodInvocationExpression.forInstanceMethod(
						TypeExpression.forType(methodBinding.getDeclaringClass()),
						TypeExpression.forType(methodBinding.getReturnType()),
						methodBinding.getName(),
						TypeExpression.forTypes(methodBinding.getParameterTypes()),
						fieldAccess,
						argumentList,
						TypeExpression.forTypes(methodBinding.getExceptionTypes())));
			}
			else {
				expressions.add(
					MethodInvocationExpression.forInstanceMethod(
						TypeExpression.forType(methodBinding.getDeclaringClass()),
						TypeExpression.forType(methodBinding.getReturnType()),
						methodBinding.getName(),
						TypeExpression.forTypes(methodBinding.getParameterTypes()),
						fixture == null ? null : fixture.getValue(),
						argumentList,
						TypeExpression.forTypes(methodBinding.getExceptionTypes())));
			}
			// A lone expression is sent as is. Several expressions are wrapped in a sequence so
			// they run in order, with field assignments before the call.
			if (expressions.size() == 1) {
				executionRequest.setExpression((ExecutableExpression) expressions.get(0));
			}
			else {
				executionRequest.setExpression(new ExpressionSequence(expressions));
			}
			try {
				if (fieldAccess != null) {
					// The fixture's field access is shared by every combination that uses this
					// fixture, so its name is restored in the finally block even if sending
					// throws.
					fieldAccess.setVariableName("temp");
				}
				return executionClient.sendRequest(executionRequest);
			}
			finally {
				if (fieldAccess != null) {
					fieldAccess.setVariableName(oldName);
				}
			}
		}
		catch (Exception e) {
			PrintStringWriter writer = new PrintStringWriter();
			writer.println("Could not get returned value");
			writer.print("   expression = ");
			if (executionRequest.getExpression() == null) {
				writer.println(" <not set>");
			}
			else {
				writer.println(executionRequest.getExpression().getSource());
			}
			if (Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration")) {
				Tracer.trace(
					"com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", 
					writer.toString(),
					e);
			}
			generationResults.addIssueToMethod(
				new DeveloperTestGenerationIssue(
					null,
					4,
					"Could not execute expression",
					writer.toString() + "\n\n" + ExceptionUtilities.trimStackTrace(e)));
		}
		finally {
			// The expression is cleared after every attempt, so the request reused for the next
			// call or fixture check never carries a stale one.
			executionRequest.setExpression(null);
		}
		return null;
	}
	
	/**
	 * The test fixtures for the current test
	 */
	protected ProposedUnitTestFixture[] getTestFixtures()
	{
		// Computed once per run, and only while a type is being generated. Later calls return the
		// cached, verified and sorted array.
		if (currentTestFixtures == null && currentTypeInfo != null) {
			try {
				// The target type's name is registered as a mock-object negative pattern only
				// while fixtures are built, and the finally block removes it again.
				preferences.addMockObjectNegativePattern(currentTypeInfo.getTypeBinding().getQualifiedName());
				HashMap existingFixtures = computeExistingFixtures();
				TypeExpression declaringClass = TypeExpression.forType(currentTypeInfo.getTypeBinding());
				
				// Create variations of each value
				VariableInformation[] fields = currentTypeInfo.getFields();
				
				TargetMethod addMethod = currentTypeInfo.getAddMethod();
				MethodInvocationBuilder addMethodBuilder;
				// The add-method builder stays null when there is no add method, when its binding
				// is unresolved, or when it is static, since the builder rejects static methods
				// with IllegalArgumentException.
				if (addMethod == null) {
					addMethodBuilder = null;
				}
				else {
					IMethodBinding addMethodBinding = addMethod.getMethodBinding();
					if (addMethodBinding == null) {
						addMethodBuilder = null;
						Tracer.trace(
							"com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", 
							"Could not resolve binding for add method: " + addMethod.toString());
					}
					else {
						try {
							addMethodBuilder = new MethodInvocationBuilder(addMethodBinding);
						}
						catch (IllegalArgumentException e) { // static method
							addMethodBuilder = null;
						}
					}
				}
	
				int maxFixtureCount = preferences.getMaximumTestMethodCount();
				ExecutableExpression[] values = valueManager.forType(currentTypeInfo.getTypeBinding()).getValues();
				int valueCount = values.length;
				ArrayList fixtureList = new ArrayList(valueCount);
	
				// Each value that is neither null nor a mock yields a base fixture. The total,
				// including the variants built from it, is capped at the maximum test method
				// count.
				for (int i = 0; i < valueCount && fixtureList.size() < maxFixtureCount; ++i) {
					ExecutableExpression value = values[i];
					if (value.isNull() || value instanceof MockObjectExpression) {
						continue;
					}
					ProposedUnitTestFixture proposedFixture = new ProposedUnitTestFixture(declaringClass, value);
					if (update) {
						ExistingUnitTestFixture existingFixture = (ExistingUnitTestFixture) existingFixtures.get(value.getSource());
						proposedFixture.setExistingFixture(existingFixture);
					}
					fixtureList.add(proposedFixture);
					// Variants are built only for values created by a constructor, because only
					// then can findConstructor tell which fields that constructor already assigns
					// and which need a setter.
					if (value instanceof InstanceCreationExpression) {
						VariableAccessExpression variableAccess = proposedFixture.getFieldAccess();
						ArrayList initializers = new ArrayList();
	
						IMethodBinding beanConstructor = currentTypeInfo.findConstructor((InstanceCreationExpression) value);
						for (int j = 0; j < fields.length && fixtureList.size() < maxFixtureCount; ++j) {
							if (fields[j].isAssignedBy(beanConstructor)) {
								continue;
							}
							
							IMethodBinding setter = getSetter(fields[j]);
							if (setter != null) {
								// Null values are removed because the setter argument should give
								// the fixture real state. The values go to the first parameter
								// index through which the setter assigns the field.
								ExecutableExpression[] fieldValues = nonNullValues(fields[j].getValuesToTest(valueManager).getValues());
								try {
									MethodInvocationBuilder methodBuilder;
									if (fieldValues.length > 0) {
										methodBuilder =
											new MethodInvocationBuilder(
												setter, 
												fieldValues, 
												fields[j].getIndicesOfAssignedParameters(setter)[0]);
									}
									else {
										methodBuilder = new MethodInvocationBuilder(setter);
									}
									// initializers holds one array of candidate invocations per
									// usable setter, at most three each because of
									// permuteArguments. MultiValuedIterator turns these arrays
									// into the invocation lists used for the variants.
									initializers.add(methodBuilder.buildInvocations(variableAccess));
								}
								catch (IllegalArgumentException e) {} // static method
							}
						}
						
						if (addMethodBuilder != null) {
							MethodInvocationExpression[] addInvocations = addMethodBuilder.buildInvocations(variableAccess);
							int invocationCount = addInvocations.length;
							// With several add invocations, two choices are added: a single add,
							// and the full set of adds. With exactly one invocation only the
							// single add is offered.
							if (invocationCount > 1) {
								initializers.add(new MethodInvocationExpression[] {addInvocations[0]});
								initializers.add(addInvocations);
							}
							else
							if (invocationCount > 0) {
								initializers.add(new MethodInvocationExpression[] {addInvocations[0]});
							}
						}
						
						if (!initializers.isEmpty()) {
							MultiValuedIterator iterator =
								new MultiValuedIterator((Object[][]) initializers.toArray(new Object[initializers.size()][]));
							while (iterator.hasNext() && fixtureList.size() < maxFixtureCount) {
								Object[] invocations = (Object[]) iterator.next();
								proposedFixture = new ProposedUnitTestFixture(declaringClass, value);
								for (int j = 0; j < invocations.length; ++j) {
									// The invocations were built against the base fixture's field
									// access, so each one is copied onto the new variant's own
									// field access.
									MethodInvocationExpression expression = (MethodInvocationExpression)
										((MethodInvocationExpression) invocations[j]).copyReplacing(
											variableAccess,
											proposedFixture.getFieldAccess());
									proposedFixture.addInitializationExpression(expression);
								}
								fixtureList.add(proposedFixture);
							}
						}
					}
				}
				if (executionClient != null) {
					// Fixtures are verified only when they can be executed. Without a client every
					// built fixture is kept unchecked.
					verifyFixtures(fixtureList);
				}
				currentTestFixtures = (ProposedUnitTestFixture[]) fixtureList.toArray(new ProposedUnitTestFixture[fixtureList.size()]);
				Arrays.sort(currentTestFixtures, ProposedUnitTestFixture.SORT_BY_VALUE);
			}
			finally {
				preferences.removeMockObjectNegativePattern(currentTypeInfo.getTypeBinding().getQualifiedName());
			}
		}
		return currentTestFixtures;
	}

	/**
	 * Returns an empty map unless this is an update with an existing test case. Keys are
	 * expression source text, for example "new Foo()", matched against each proposed value's
	 * getSource(). Fixtures that can be deleted are left out, so they are never linked.
	 */
	private HashMap computeExistingFixtures()
	{
		HashMap result = new HashMap();
		if (!update || existingTestCase == null) {
			return result;
		}
		
		ExistingUnitTestFixture[] fixtures = existingTestCase.getTestFixtures();
		for (int i = 0; i < fixtures.length; ++i) {
			ExistingUnitTestFixture existingFixture = fixtures[i];
			if (!existingFixture.canBeDeleted()) {
				ExecutableExpression expression = existingFixture.getExecutableExpression();
				if (expression != null) {
					result.put(expression.getSource(), existingFixture);
				}
			}
		}
		return result;
	}

	/*
	 * Return the non-constructor method with the fewest parameters that assigns the field
	 * from one of its parameters, or null if there is none.
	 */  
	private IMethodBinding getSetter(VariableInformation field)
	{
		IMethodBinding[] methods = field.getAssigningMethods(false);
		int methodCount = methods.length;
		if (methodCount == 0) {
			return null;
		}
		// Sorts the array returned by getAssigningMethods in place, in ascending order of
		// parameter count. Arrays.sort on objects is stable, so ties keep their original order.
		Arrays.sort(methods, new Comparator() {
			public int compare(Object o1, Object o2) {
				IMethodBinding b1 = (IMethodBinding) o1;
				IMethodBinding b2 = (IMethodBinding) o2;
				return b1.getParameterTypes().length - b2.getParameterTypes().length;
			}
		});

		for (int i = 0; i < methodCount; ++i) {
			if (!methods[i].isConstructor() && field.getIndicesOfAssignedParameters(methods[i]).length > 0) {
				return methods[i];
			}
		}
		return null;
	}

	/**
	 * Returns the same array when it contains no nulls, and otherwise a shorter copy. For example,
	 * [a, null, b] becomes [a, b].
	 */
	private ExecutableExpression[] nonNullValues(ExecutableExpression[] values)
	{
		int valueCount = values.length;
		int nullCount = 0;
		for (int i = 0; i < valueCount; ++i) {
			if (values[i].isNull()) {
				++nullCount;
			}
		}
		if (nullCount == 0) {
			return values;
		}
		ExecutableExpression[] result = new ExecutableExpression[valueCount - nullCount];
		int resultIndex = 0;
		for (int i = 0; i < valueCount; ++i) {
			if (!values[i].isNull()) {
				result[resultIndex++] = values[i];
			}
		}
		return result;
	}
	
	/**
	 * Executes each fixture's expression and removes the fixture when there is no response, no
	 * result value, a failure while sending, or an exception in user code. Every case except a
	 * missing result value reports an issue on the type.
	 */
	private void verifyFixtures(ArrayList fixtureList)
	{
		for (Iterator iterator = fixtureList.iterator(); iterator.hasNext();) {
			ProposedUnitTestFixture proposedFixture = (ProposedUnitTestFixture) iterator.next();
			VariableAccessExpression variableAccess = proposedFixture.getFieldAccess();
			String name;
			if (variableAccess != null) {
				name = variableAccess.getVariableName();
			}
			else {
				name = null;
			}
			ExecutionResponse response;
			try {
				if (variableAccess != null) {
					// The fixture's field variable is renamed for the execution and restored in
					// the finally block, so the name used later in generated tests is unchanged.
					variableAccess.setVariableName("temp");
				}
				executionRequest.setExpression(proposedFixture.asExpression());
				response = executionClient.sendRequest(executionRequest);
				if (response != null && (response.getResult().getResultValue() == null)) {
					response = null;
				}
			}
			catch (Exception e) {
				response = null;
				if (Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration")) {
					PrintStringWriter writer = new PrintStringWriter();
					writer.println("Exception while creating test fixture");
					writer.print("   fixture: ");
					writer.println(proposedFixture.toString());
					writer.print("   exception:\n");
					e.printStackTrace(writer);
					Tracer.trace(
						"com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", 
						writer.toString());
				}
				generationResults.addIssueToType(
					new DeveloperTestGenerationIssue(
						null,
						4,
						"Could not create fixture: " + proposedFixture.toString(),
						"Could not create fixture: " + proposedFixture.toString() + "\n\n" +
						ExceptionUtilities.trimStackTrace(e)));
			}
			finally {
				executionRequest.setExpression(null);
				if (variableAccess != null) {
					variableAccess.setVariableName(name);
				}
			}
			if (response == null || response.getResult().getExceptionClassName() != null) {
				if (response != null) {
					if (Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration")) {
						PrintStringWriter writer = new PrintStringWriter();
						writer.println("Exception while creating test fixture\n");
						writer.print("   fixture: ");
						writer.println(proposedFixture.toString());
						writer.print("   exception:\n");
						writer.println(response.getResult().getStackTrace());
						Tracer.trace(
							"com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", 
							writer.toString());
					}
					generationResults.addIssueToType(
						new DeveloperTestGenerationIssue(
							null,
							4,
							"Could not create fixture: " + proposedFixture.toString(),
							"Could not create fixture: " + proposedFixture.toString() + "\n\n" +
							ExceptionUtilities.trimStackTrace(response.getResult().getStackTrace())));
				}
				iterator.remove();
			}
		}
	}
	
	/**
	 * Builds instance-method invocations on a given target, with argument lists taken from the
	 * outer valueManager. It can only be used while generate runs, and it throws
	 * IllegalArgumentException for static methods, which callers catch to skip the method.
	 */
	private class MethodInvocationBuilder
	{
		private TypeExpression declaringClass;
		private TypeExpression returnType;
		private String methodName;
		private TypeExpression[] parameterTypes;
		private ArrayList argumentLists;
		private TypeExpression[] exceptionTypes;
		
		public MethodInvocationBuilder(IMethodBinding methodBinding)
		{
			initializeFor(methodBinding, null, -1);
		}
		
		public MethodInvocationBuilder(IMethodBinding methodBinding, ExecutableExpression[] designatedArgumentValues, int designatedArgumentIndex)
		{
			initializeFor(methodBinding, designatedArgumentValues, designatedArgumentIndex);
		}

		/**
		 * One invocation is built per stored argument list. Results of forInstanceMethod that are
		 * not MethodInvocationExpression instances are dropped, so fewer invocations than lists
		 * may come back.
		 */
		public MethodInvocationExpression[] buildInvocations(ExecutableExpression target)
		{
			if (argumentLists == null) {
				return new MethodInvocationExpression[0];
			}

			int argumentListCount = argumentLists.size();
			ArrayList invocations = new ArrayList(argumentListCount);
			for (int i = 0; i < argumentListCount; ++i) {
				ExecutableExpression invocation = 
					MethodInvocationExpression.forInstanceMethod(
						declaringClass,
						returnType,
						methodName,
						parameterTypes,
						target,
						(ExecutableExpression[]) argumentLists.get(i),
						exceptionTypes);
				if (invocation instanceof MethodInvocationExpression) {
					invocations.add(invocation);
				}
			}
			return (MethodInvocationExpression[]) invocations.toArray(new MethodInvocationExpression[invocations.size()]);
		}
		
		/**
		 * A designatedArgumentIndex of -1 matches no parameter, so every argument comes from the
		 * value manager. A parameter type with no values falls back to a null literal, so each
		 * parameter has at least one candidate.
		 */
		private void initializeFor(IMethodBinding methodBinding, ExecutableExpression[] designatedArgumentValues, int designatedArgumentIndex)
		{
			if (methodBinding == null) {
				throw new IllegalArgumentException("methodBinding cannot be null");
			}
			if (Modifier.isStatic(methodBinding.getModifiers())) {
				throw new IllegalArgumentException(methodBinding.toString());
			}
			
			declaringClass = TypeExpression.forType(methodBinding.getDeclaringClass());
			returnType = TypeExpression.forType(methodBinding.getReturnType());
			methodName = methodBinding.getName();
			
			ITypeBinding[] types = methodBinding.getParameterTypes();
			int parameterCount = types.length;
			parameterTypes = new TypeExpression[parameterCount];
			ExecutableExpression[][] argumentValues = new ExecutableExpression[parameterCount][];
			for (int i = 0; i < parameterCount; ++i) {
				parameterTypes[i] = TypeExpression.forType(types[i]);
				if (i == designatedArgumentIndex) {
					argumentValues[i] = designatedArgumentValues;
				}
				else {
					ExecutableExpression[] values = valueManager.forType(types[i]).getValues();
					if (values.length > 0) {
						argumentValues[i] = values;
					}
					else {
						argumentValues[i] = new ExecutableExpression[] { LiteralExpression.NULL_VALUE };
					}
				}
			}
			
			ITypeBinding[] exceptions = methodBinding.getExceptionTypes();
			int exceptionCount = exceptions.length;
			exceptionTypes = new TypeExpression[exceptionCount];
			for (int i = 0; i < exceptionCount; ++i) {
				exceptionTypes[i] = TypeExpression.forType(exceptions[i]);
			}

			argumentLists = permuteArguments(argumentValues);
		}
		
		/**
		 * A one-element array holding a null fixture makes the iterator vary only the arguments.
		 * At most the first three argument lists are kept, so two parameters with two values each
		 * give three of their four combinations.
		 */
		private ArrayList permuteArguments(ExecutableExpression[][] argumentValues)
		{
			IntelligentArgumentIterator iterator = new IntelligentArgumentIterator(new ProposedUnitTestFixture[1], argumentValues);
			ArrayList result = new ArrayList();
			for (int count = 0; count < 3 && iterator.hasNext(); count++) {
				result.add(iterator.getArguments());
				iterator.advance();
			}
			return result;
		}
	}

	/**
	 * Builds lines for a test whose exception was not accepted. A header comes first, then the
	 * first stack line indented three spaces, then each following line trimmed and indented six
	 * spaces. Reading stops at the end of the trace or at the first sun.reflect. or
	 * java.lang.reflect. frame, so the frames of the reflective call are left out.
	 */
	protected String[] getErrorLines(ExecutionResponse result) {
		ArrayList errorLines = new ArrayList(4);
		errorLines.add("An unexpected exception was thrown in user code while executing this test:");
		BufferedReader reader = new BufferedReader(new StringReader(result.getResult().getStackTrace()));
		try {
			errorLines.add("   " + reader.readLine());
			boolean endFound = false;
			while (!endFound) {
				String line = reader.readLine();
				if (line == null ||
					line.indexOf("sun.reflect.") >= 0 ||
					line.indexOf("java.lang.reflect.") >= 0) {
					endFound = true;
				}
				else {
					errorLines.add("      " + line.trim());
				}
			}
		}
		catch (IOException e1) {
		}
		return (String[]) errorLines.toArray(new String[errorLines.size()]);
	}

}

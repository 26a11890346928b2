/*
 * Drives unit-test generation for Java compilation units and, when enabled, writes package-level
 * test suites for the packages that received tests. For each unit, the code picks its primary
 * type, checks preferences and UI/test-class rules, and parses it into target types with built-in
 * and contributed parser helpers. It then finds any existing test class by evaluating the
 * test-location templates and asks a UnitTestGenerator for a proposed test case. Each proposal is
 * written inside a workspace operation, and the resulting units are collected in generatedTests,
 * which writeTestSuites later reads. An execution client is created per run and stopped in a
 * finally block, and the shared execution server is then checked to be down.
 */
package com.lanrivia.assist.eclipse.junit.ui.util;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.assist.eclipse.analysis.util.TypeHierarchyCache;
import com.lanrivia.assist.eclipse.core.jdt.PackageFragmentHierarchy;
import com.lanrivia.assist.eclipse.core.model.jdt.AbstractJDTVisitor;
import com.lanrivia.assist.eclipse.core.model.jdt.JDTVisitor;
import com.lanrivia.assist.eclipse.core.util.template.Template;
import com.lanrivia.assist.eclipse.core.util.template.TemplateContext;
import com.lanrivia.assist.eclipse.junit.execution.communication.ExecutionClient;
import com.lanrivia.assist.eclipse.junit.execution.communication.ExecutionServerManager;
import com.lanrivia.assist.eclipse.junit.execution.communication.LocalExecutionClient;
import com.lanrivia.assist.eclipse.junit.execution.communication.RemoteExecutionClient;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationContributor;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationManager;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationOptions;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.assist.eclipse.junit.generation.core.UnitTestGenerator;
import com.lanrivia.assist.eclipse.junit.generation.filter.TargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.parser.TargetTypeParser;
import com.lanrivia.assist.eclipse.junit.generation.parser.TargetTypeParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.TestCaseParser;
import com.lanrivia.assist.eclipse.junit.generation.parser.helper.CalendarParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.helper.CollectionParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.helper.MapParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.helper.MathParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.helper.NumberParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.helper.ObjectParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.helper.StrictMathParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.helper.StringParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.results.TestCaseNotWrittenIssue;
import com.lanrivia.assist.eclipse.junit.generation.util.TemplateUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.generation.writer.TestSuiteWriter;
import com.lanrivia.assist.eclipse.junit.generation.writer.UnitTestWriter;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCompilationUnit;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.target.TargetType;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class TestCaseGenerator {
	/**
	 * Preferences and the update and new-test switches; the constructor and every generation path
	 * read them.
	 */
	protected TestGenerationOptions options;
	protected TestGenerationResult generationResults;
	/**
	 * One cache is shared by every UnitTestGenerator this instance creates, so hierarchy lookups
	 * carry over from one compilation unit to the next.
	 */
	protected TypeHierarchyCache typeHierarchyCache = new TypeHierarchyCache();
	/**
	 * One-shot flags: canGenerateTestCase clears notifyAboutUIClasses and askAboutTestCases after
	 * the first dialog, so the user is told or asked at most once per generator. The answer in
	 * generateForTestCases is then reused for every later test class.
	 */
	private boolean notifyAboutUIClasses = true;
	private boolean askAboutTestCases = true;
	/**
	 * Becomes true once the writer reports that it created a project, and is never reset.
	 */
	protected boolean createdProject = false;
	private boolean generateForTestCases = false;
	/**
	 * Holds the ICompilationUnit of each test class written so far; writeTestSuites derives the
	 * suite packages from this list.
	 */
	protected ArrayList generatedTests = new ArrayList();
	protected final UnitTestWriter unitTestWriter;

	public TestCaseGenerator(TestGenerationOptions options, UnitTestWriter unitTestWriter, TestGenerationResult generationResults) {
		this.options = options;
		// When the preference says to ignore test classes without prompting, both flags go false,
		// so canGenerateTestCase skips JUnit classes silently instead of asking.
		if (options.getPreferences().getIgnoreTestCasesWithoutPrompting()) {
			askAboutTestCases = false;
			generateForTestCases = false;
		}
		this.unitTestWriter = unitTestWriter;
		this.generationResults = generationResults;
	}

	public boolean getUpdate() {
		return options.getUpdate();
	}

	public boolean getGenerateNewTests() {
		return options.getGenerateNewTests();
	}

	public boolean getNotifyAboutUIClasses() {
		return notifyAboutUIClasses;
	}

	public void setNotifyAboutUIClasses(boolean informAboutUIClasses) {
		this.notifyAboutUIClasses = informAboutUIClasses;
	}

	public boolean getAskAboutTestCases() {
		return askAboutTestCases;
	}

	public void setAskAboutTestCases(boolean askAboutTestCases) {
		this.askAboutTestCases = askAboutTestCases;
	}

	public boolean getGenerateForTestCases() {
		return generateForTestCases;
	}

	public void setGenerateForTestCases(boolean generateForTestCases) {
		this.generateForTestCases = generateForTestCases;
	}

	public boolean createdProject() {
		return createdProject;
	}

	public ICompilationUnit[] getGeneratedTests() {
		return (ICompilationUnit[]) generatedTests.toArray(new ICompilationUnit[generatedTests.size()]);
	}

	/**
	 * Entry point for a batch: it owns the progress monitor and turns failures into a log entry
	 * plus a dialog, so nothing propagates to the caller.
	 */
	public void generateTestCases(ICompilationUnit[] compilationUnits, TargetMethodFilter filter, IProgressMonitor monitor) {
		monitor.beginTask("Generating test code", 10);
		try {
			// The 10 work units are split 8 for generation and 2 for suites when suites are
			// enabled. Suites must come after generation because they are built from
			// generatedTests.
			if (options.getPreferences().getCreatePackageLevelTestSuites()) {
				generateAllTestCases(compilationUnits, filter, new SubProgressMonitor(monitor, 8));
				writeTestSuites(new SubProgressMonitor(monitor, 2));
			} else {
				generateAllTestCases(compilationUnits, filter, new SubProgressMonitor(monitor, 10));
			}
		} catch (InterruptedException exception) {
			// cancelled by the user
		} catch (Throwable exception) {
			Logger.log("Failed during test case generation", exception);
			notify("Generation Failure", "One or more test cases were not generated successfully. The details are in the .log file. Please submit a bug report to Northwind Labs and include the .log file contents.");
		} finally {
			monitor.done();
		}
	}

	/**
	 * Generates tests for one already-parsed type declaration. Unlike the batch path, it skips the
	 * preference and UI/test-class checks and makes its own execution client. Any failure is
	 * recorded as a TestCaseNotWrittenIssue on the results rather than rethrown.
	 */
	public void generateTestCase(ICompilationUnit targetClass, AbstractTypeDeclaration targetType, TargetMethodFilter filter, IProgressMonitor monitor) {
		ExecutionClient executionClient = null;
		try {
			executionClient = createExecutionClient();
			UnitTestGenerator generator = getUnitTestGenerator(executionClient, filter, generationResults);
			// The parser is built from the AST that contains targetType, so bindings and positions
			// agree with the declaration being visited.
			TargetTypeParser parser = createTargetTypeParser(targetClass, ASTNodeUtilities.getCompilationUnit(targetType));
			targetType.accept(parser);
			TargetType[] parsedTypes = parser.getParsedTypes();
			for (int i = 0; i < parsedTypes.length; i++) {
				if (monitor.isCanceled()) {
					return;
				}
				ICompilationUnit testCase = findTestCase(options.getPreferences(), parsedTypes[i]);
				ProposedUnitTestCase unitTestCase;
				// An existing test class is parsed and merged only in update mode; otherwise the
				// generator starts fresh even if the file exists. Without an existing file, a test
				// is produced only when new tests are enabled.
				if (testCase != null) {
					if (getUpdate()) {
						ExistingUnitTestCompilationUnit existingCompilationUnit = TestCaseParser.parseTestCase(testCase, targetClass, options.getPreferences());
						ExistingUnitTestCase existingTestCase = findTestCase(testCase, existingCompilationUnit);
						unitTestCase = generator.generate(parsedTypes[i], existingTestCase, new SubProgressMonitor(monitor, 1));
					} else {
						unitTestCase = generator.generate(parsedTypes[i], null, new SubProgressMonitor(monitor, 1));
					}
				} else if (getGenerateNewTests()) {
					unitTestCase = generator.generate(parsedTypes[i], null, new SubProgressMonitor(monitor, 1));
				} else {
					// Skipped types still report one unit of work, so the monitor advances the
					// same amount whichever branch is taken.
					unitTestCase = null;
					monitor.worked(1);
				}
				if (monitor.isCanceled()) {
					return;
				}
				if (unitTestCase != null) {
					writeTestClass(unitTestCase, new SubProgressMonitor(monitor, 1));
				} else {
					monitor.worked(1);
				}
			}
		} catch (Throwable exception) {
			generationResults.addIssueToType(new TestCaseNotWrittenIssue(targetClass.getJavaProject(), exception));
			Logger.log("Failed during test case generation", exception);
		} finally {
			// The client may be null when the execution mode is neither local nor remote, hence
			// the check. The server manager is asked to shut down in every case.
			if (executionClient != null) {
				executionClient.stopServer();
			}
			ExecutionServerManager.getInstance().ensureServerIsNotRunning();
		}
	}

	/**
	 * Runs every unit through one shared generator and execution client, with one work unit per
	 * compilation unit. Cancellation between units is raised as InterruptedException so the caller
	 * can tell it apart from a failure.
	 */
	protected void generateAllTestCases(ICompilationUnit[] compilationUnits, TargetMethodFilter filter, IProgressMonitor monitor) throws InterruptedException, InvocationTargetException {
		final int compilationUnitCount = compilationUnits.length;
		monitor.beginTask("Generating test code", compilationUnitCount);
		ExecutionClient executionClient = createExecutionClient();
		UnitTestGenerator generator = getUnitTestGenerator(executionClient, filter, generationResults);
		try {
			for (int i = 0; i < compilationUnitCount; i++) {
				if (monitor.isCanceled()) {
					throw new InterruptedException("User cancelled");
				}
				generateTestCase(compilationUnits[i], generator, new SubProgressMonitor(monitor, 1));
			}
		} finally {
			monitor.done();
			if (executionClient != null) {
				executionClient.stopServer();
			}
			ExecutionServerManager.getInstance().ensureServerIsNotRunning();
		}
	}

	/**
	 * Handles one compilation unit: it locates the type named after the file, filters by kind and
	 * modifiers through the preferences, applies the UI/test-class rules, and then generates and
	 * writes a test for each parsed type. It returns quietly on cancellation and always calls
	 * monitor.done.
	 */
	protected void generateTestCase(ICompilationUnit targetClass, UnitTestGenerator generator, IProgressMonitor monitor) throws InterruptedException, InvocationTargetException {
		try {
			if (monitor.isCanceled()) return;
			String targetTypeName = getPrimaryTypeName(targetClass);
			monitor.beginTask(new StringBuffer("Generating unit test class for ").append(targetTypeName).toString(), 2);
			CompilationUnit targetClassAST = ASTParsingUtilities.parse(targetClass);
			// Only the top-level type whose name matches the file name is considered. A unit
			// without one gets its 2 work units marked done and produces nothing.
			AbstractTypeDeclaration targetType = findType(targetClassAST, targetTypeName);
			if (targetType != null) {

				ITypeBinding targetTypeBinding = targetType.resolveBinding();
				boolean shouldGenerate;

				// Each kind of declaration has its own preference check; abstract and concrete
				// classes are told apart by the abstract modifier.
				if (targetType instanceof TypeDeclaration) {
					if (Modifier.isAbstract(targetType.getModifiers())) {
						shouldGenerate = options.getPreferences().shouldGenerateAbstractClass(targetType.getModifiers());
					} else {
						shouldGenerate = options.getPreferences().shouldGenerateConcreteClass(targetType.getModifiers());
					}
				} else if (targetType instanceof EnumDeclaration) {
					shouldGenerate = options.getPreferences().shouldGenerateEnum(targetType.getModifiers());
				} else if (targetType instanceof AnnotationTypeDeclaration) {
					shouldGenerate = options.getPreferences().shouldGenerateAnnotation(targetType.getModifiers());
				} else {
					return; // not something we understand
				}
				// canGenerateTestCase runs only after the preference check passes, so a type
				// excluded by preferences never triggers the UI or test-class dialogs.
				if (shouldGenerate && canGenerateTestCase(targetTypeBinding)) {
					TargetTypeParser parser = createTargetTypeParser(targetClass, targetClassAST);
					targetType.accept(parser);
					TargetType[] parsedTypes = parser.getParsedTypes();
					for (int i = 0; i < parsedTypes.length; i++) {
						if (monitor.isCanceled()) {
							return;
						}
						ICompilationUnit testCase = findTestCase(options.getPreferences(), parsedTypes[i]);
						ProposedUnitTestCase unitTestCase;
						if (testCase != null) {
							if (getUpdate()) {
								ExistingUnitTestCompilationUnit existingCompilationUnit = TestCaseParser.parseTestCase(testCase, targetClass, options.getPreferences());
								ExistingUnitTestCase existingTestCase = findTestCase(testCase, existingCompilationUnit);
								unitTestCase = generator.generate(parsedTypes[i], existingTestCase, new SubProgressMonitor(monitor, 1));
							} else {
								unitTestCase = generator.generate(parsedTypes[i], null, new SubProgressMonitor(monitor, 1));
							}
						} else if (getGenerateNewTests()) {
							unitTestCase = generator.generate(parsedTypes[i], null, new SubProgressMonitor(monitor, 1));
						} else {
							unitTestCase = null;
							monitor.worked(1);
						}
						if (monitor.isCanceled()) {
							return;
						}
						if (unitTestCase != null) {
							writeTestClass(unitTestCase, new SubProgressMonitor(monitor, 1));
						} else {
							monitor.worked(1);
						}
					}
				}
			} else {
				monitor.worked(2);
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Wraps the write in a WorkspaceModifyOperation so the file and any project creation happen as
	 * one workspace change. Failures inside are logged and swallowed, so the loop moves on to the
	 * next type.
	 */
	protected void writeTestClass(final ProposedUnitTestCase testCase, IProgressMonitor monitor) throws InterruptedException, InvocationTargetException {
		monitor.beginTask("Writing test class", 1);
		WorkspaceModifyOperation operation = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException {
				try {
					ICompilationUnit testCompilationUnit = unitTestWriter.writeUnitTestCase(testCase, getUpdate(), generationResults, new SubProgressMonitor(monitor, 1));
					// The OR keeps createdProject true once any write has created a project, even
					// if later writes do not.
					createdProject = createdProject || unitTestWriter.createdProject();
					// A null result means nothing was written, and it is left out of
					// generatedTests so no suite is built for it.
					if (testCompilationUnit != null) {
						generatedTests.add(testCompilationUnit);
					}
				} catch (InterruptedException e) {
					// write failed, should we report an issue?
				} catch (Exception exception) {
					Logger.log("Failed while trying to write test case", exception);
				}
			}
		};
		try {
			// The operation gets a NullProgressMonitor, so the outer monitor advances by exactly
			// one unit whatever the writer reports.
			operation.run(new NullProgressMonitor());
			monitor.worked(1);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Collects the package of each generated test, plus qualifying parent packages when the
	 * subpackage-suite preference is on, and writes a suite into each writable one.
	 */
	private void writeTestSuites(IProgressMonitor monitor) throws InterruptedException, InvocationTargetException {
		WorkspaceModifyOperation operation = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException {
				IPackageFragment packageFragment = null;
				try {
					// A set, so a package holding several generated tests is written only once.
					HashSet packagesToGenerate = new HashSet();
					for (int i = 0; i < generatedTests.size(); i++) {
						ICompilationUnit testCompilationUnit = (ICompilationUnit) generatedTests.get(i);
						packageFragment = (IPackageFragment) testCompilationUnit.getAncestor(IJavaElement.PACKAGE_FRAGMENT);
						if (packageFragment != null) {
							addWithParentPackages(packagesToGenerate, packageFragment);
						}
					}
					if (packagesToGenerate.size() > 0) {
						TestSuiteWriter suiteWriter = new TestSuiteWriter(options.getPreferences());
						IPackageFragment[] packageFragments = getSortedPackages(packagesToGenerate);
						int packageCount = packageFragments.length;
						monitor.beginTask("Generating test suites", packageCount);
						for (int i = 0; i < packageCount; i++) {
							packageFragment = packageFragments[i];
							// Read-only packages are counted as worked but skipped, and a failure
							// for one package does not stop the remaining ones.
							if (!packageFragment.isReadOnly()) {
								try {
									suiteWriter.writeUnitTestSuite(packageFragment, getHierarchy(packageFragment), new NullProgressMonitor());
								} catch (Exception e) {
									// no issues
								}
							}
							monitor.worked(1);
						}
					}
				} catch (Exception exception) {
					Logger.log("Failed while trying to write test suites", exception);
				} finally {
					monitor.done();
				}
			}

			// Sorts by name length, longest first. A subpackage's name is its parent's name plus a
			// dot and more, so it is always longer: for a.b.c versus a.b the compare returns 3 - 5
			// = -2, which puts a.b.c first. Child suites are therefore written before the parent
			// suites that may include them.
			private IPackageFragment[] getSortedPackages(HashSet packageSet) {
				IPackageFragment[] packages = (IPackageFragment[]) packageSet.toArray(new IPackageFragment[packageSet.size()]);
				Arrays.sort(packages, new Comparator() {
					public int compare(Object firstPackage, Object secondPackage) {
						String firstName = ((IPackageFragment) firstPackage).getElementName();
						String secondName = ((IPackageFragment) secondPackage).getElementName();
						return secondName.length() - firstName.length();
					}
				});
				return packages;
			}
		};
		operation.run(monitor);
	}

	/**
	 * The eight built-in helpers come first, followed by each contributor's helpers in contributor
	 * order. The parser receives them as one array in exactly this order.
	 */
	private TargetTypeParser createTargetTypeParser(ICompilationUnit targetClass, CompilationUnit targetClassAST) {
		ArrayList helpers = new ArrayList();
		helpers.add(new CalendarParserHelper());
		helpers.add(new CollectionParserHelper());
		helpers.add(new NumberParserHelper());
		helpers.add(new MapParserHelper());
		helpers.add(new MathParserHelper());
		helpers.add(new ObjectParserHelper());
		helpers.add(new StrictMathParserHelper());
		helpers.add(new StringParserHelper());
		final TestGenerationContributor[] contributors = TestGenerationManager.getInstance().getContributors();
		for (int i = 0; i < contributors.length; i++) {
			TargetTypeParserHelper[] contributedHelpers = contributors[i].getTargetTypeParserHelpers(options.getPreferences());
			for (int j = 0; j < contributedHelpers.length; j++) {
				helpers.add(contributedHelpers[j]);
			}
		}
		return new TargetTypeParser(targetClass, targetClassAST, (TargetTypeParserHelper[]) helpers.toArray(new TargetTypeParserHelper[helpers.size()]), generationResults);
	}

	/**
	 * Mode 1 gives a local client and mode 2 a remote one. Any other value yields null, which
	 * callers check before stopping the server.
	 */
	protected ExecutionClient createExecutionClient() {
		int mode = options.getPreferences().getExecutionMode();
		if (mode == 1) {
			return new LocalExecutionClient();
		} else if (mode == 2) {
			return new RemoteExecutionClient();
		}
		return null;
	}

	/**
	 * Strips a trailing ".java" to get the expected primary type name: "Foo.java" has length 8, so
	 * substring(0, 3) gives "Foo". Names without that suffix are returned unchanged.
	 */
	private static String getPrimaryTypeName(ICompilationUnit compilationUnit) {
		String typeName = compilationUnit.getElementName();
		if (typeName.endsWith(".java")) {
			typeName = typeName.substring(0, typeName.length() - 5);
		}
		return typeName;
	}

	/**
	 * Only top-level types are searched; the match compares simple names, and the first match
	 * wins.
	 */
	private static AbstractTypeDeclaration findType(CompilationUnit compilationUnit, String typeName) {
		List types = compilationUnit.types();
		for (int i = 0, typeCount = types.size(); i < typeCount; i++) {
			AbstractTypeDeclaration type = (AbstractTypeDeclaration) types.get(i);
			if (type.getName().getIdentifier().equals(typeName)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * UI classes (AWT Component or SWT Widget subtypes) are always rejected. JUnit TestCase or
	 * TestSuite subtypes, and classes that declare a static suite method, follow the user's
	 * one-time answer. All other classes are accepted.
	 */
	private boolean canGenerateTestCase(ITypeBinding targetTypeBinding) {
		if (ITypeBindingUtilities.isTypeOrSubtype(targetTypeBinding, "java.awt", "Component") || ITypeBindingUtilities.isTypeOrSubtype(targetTypeBinding, "org.eclipse.swt.widgets", "Widget")) {
			if (notifyAboutUIClasses) {
				notifyAboutUIClasses = false;
				notify("Test Generation", "One or more of the selected classes is a UI class. We do not currently support creation of test cases for UI classes.");
			}
			return false;
		} else if (ITypeBindingUtilities.isTypeOrSubtype(targetTypeBinding, "junit.framework", "TestCase") || ITypeBindingUtilities.isTypeOrSubtype(targetTypeBinding, "junit.framework", "TestSuite") || definesSuiteMethod(targetTypeBinding)) {
			if (askAboutTestCases) {
				askAboutTestCases = false;
				generateForTestCases = ask("Test Generation", "One or more of the selected classes are testing classes (either TestCases or TestSuites).\n\nDo you really want to generate test cases for them?");
			}
			return generateForTestCases;
		} else {
			return true;
		}
	}

	/**
	 * Any declared static method named suite counts, whatever its parameters or return type.
	 * Inherited methods are not examined.
	 */
	private boolean definesSuiteMethod(ITypeBinding typeBinding) {
		IMethodBinding[] methods = typeBinding.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			IMethodBinding method = methods[i];
			if (Modifier.isStatic(method.getModifiers()) && method.getName().equals("suite")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps the parsed target type back to its Java model IType, so the template-based lookup below
	 * can be used.
	 */
	private static ICompilationUnit findTestCase(TestGenerationPreferences preferences, TargetType info) {
		IType testType = (IType) ASTNodeUtilities.getJavaElement(info.getCompilationUnit(), info.getDeclaration());
		return findTestCase(preferences, testType);
	}

	/**
	 * Builds the expected workspace path of the test class from four preference templates:
	 * project/sourceFolder/package-as-path/ClassName.java. For example, the values "app-test",
	 * "src", "com.x" and "FooTest" give "app-test/src/com/x/FooTest.java". It returns the
	 * compilation unit at that path, or null if none exists.
	 */
	public static ICompilationUnit findTestCase(TestGenerationPreferences preferences, IType targetType) {
		TemplateContext context = TemplateUtilities.getTemplateContext(targetType);
		String path = new StringBuffer(String.valueOf(new Template(preferences.getTestCodeProjectNameTemplate()).evaluate(context))).append('/').append(new Template(preferences.getTestCodeSourceFolderNameTemplate()).evaluate(context)).append(
			'/').append(toPath(new Template(preferences.getTestCodePackageNameTemplate()).evaluate(context))).append('/').append(new Template(preferences.getTestCodeTestClassNameTemplate()).evaluate(context)).append(".java").toString();
		IResource resource = targetType.getCompilationUnit().getResource().getWorkspace().getRoot().findMember(path);
		ICompilationUnit testCase = getCompilationUnit(resource);
		// The unit is opened when it is not open yet. A failed open is ignored, and the unit is
		// still returned.
		if (testCase != null && !testCase.isOpen()) {
			try {
				testCase.open(new NullProgressMonitor());
			} catch (JavaModelException e) {
				// nothing should be done here
			}
		}
		return testCase;
	}

	private static String toPath(String packageName) {
		return packageName.replace('.', '/'); // org.eclipse.swt -> org/eclipse/swt
	}

	/**
	 * Returns null unless the Java element for the resource is a compilation unit. This covers a
	 * missing file and a path that resolves to some other kind of element.
	 */
	private static ICompilationUnit getCompilationUnit(Object object) {
		IJavaElement element = AbstractJDTVisitor.getJavaElement(object);
		if (element instanceof ICompilationUnit) {
			return (ICompilationUnit) element;
		} else {
			return null;
		}
	}

	/**
	 * Picks the parsed test class whose name equals the file name without ".java". Null, from an
	 * unparsable file or a missing class, makes the generator treat the test as new.
	 */
	private static ExistingUnitTestCase findTestCase(ICompilationUnit testCase, ExistingUnitTestCompilationUnit existingCompilationUnit) {
		if (existingCompilationUnit != null) {
			String testCaseName = testCase.getElementName();
			if (testCaseName.endsWith(".java")) {
				testCaseName = testCaseName.substring(0, testCaseName.length() - 5);
			}
			ExistingUnitTestCase[] testCases = existingCompilationUnit.getTestCases();
			for (int i = 0; i < testCases.length; i++) {
				if (testCases[i].getTestClassName().equals(testCaseName)) {
					return testCases[i];
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Always adds the test's own package; ancestor packages are added only when the
	 * subpackage-suite preference is on. If the hierarchy cannot be built, only the package itself
	 * is kept.
	 */
	final void addWithParentPackages(HashSet packagesToGenerate, IPackageFragment packageFragment) {
		packagesToGenerate.add(packageFragment);
		if (options.getPreferences().getIncludeTestSuitesFromSubpackages()) {
			try {
				PackageFragmentHierarchy hierarchy = getHierarchy(packageFragment);
				addParentPackages(packagesToGenerate, packageFragment, hierarchy);
			} catch (JavaModelException e) {
				// nothing we can do
				packagesToGenerate.add(packageFragment);
			}
		}
	}

	/**
	 * A new hierarchy of the whole project is built on every call, so callers in loops rebuild it
	 * each time.
	 */
	final PackageFragmentHierarchy getHierarchy(IPackageFragment packageFragment) throws JavaModelException {
		return new PackageFragmentHierarchy(packageFragment.getJavaProject());
	}

	/**
	 * Climbs from the nearest ancestor (last in the array) toward the root, adding each ancestor
	 * that qualifies. It stops at the first one that does not, so a gap in the chain also cuts off
	 * every package above it.
	 */
	private void addParentPackages(HashSet packagesToGenerate, IPackageFragment packageFragment, PackageFragmentHierarchy hierarchy) {
		IPackageFragment previousChild = packageFragment;
		IPackageFragment[] ancestors = hierarchy.getAncestors(packageFragment);
		int index = ancestors.length - 1;
		while (index >= 0 && shouldGenerateTestSuite(ancestors[index], previousChild, hierarchy)) {
			previousChild = ancestors[index--];
			packagesToGenerate.add(previousChild);
		}
	}

	/**
	 * An ancestor qualifies if it holds test classes itself, or if any child other than the one
	 * just climbed from holds test classes or suites. The climbed-from child is excluded because
	 * it is already being given a suite.
	 */
	private boolean shouldGenerateTestSuite(IPackageFragment packageFragment, IPackageFragment child, PackageFragmentHierarchy hierarchy) {
		if (getTestCases(packageFragment).length > 0) {
			return true;
		} else {
			IPackageFragment[] children = hierarchy.getChildren(packageFragment);
			for (int i = 0; i < children.length; i++) {
				if (children[i] != child && (getTestCases(children[i]).length > 0 || getTestSuites(children[i]).length > 0)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Every variable in the test-class-name template is replaced with "*", giving a pattern that
	 * StringUtilities.matches checks against each type name found in the package.
	 */
	private IType[] getTestCases(IPackageFragment packageFragment) {
		Template nameTemplate = new Template(options.getPreferences().getTestCodeTestClassNameTemplate());
		final String namePattern = nameTemplate.evaluate(new TemplateContext() {
			public String getVariable(String variableName) {
				return "*";
			}
		});
		final ArrayList testClasses = new ArrayList();
		JDTVisitor visitor = new AbstractJDTVisitor() {
			public boolean visit(IType node) {
				if (StringUtilities.matches(namePattern, node.getElementName())) {
					testClasses.add(node);
				}
				// Returning true keeps the visitor descending, so nested types are checked as
				// well.
				return true;
			}
		};
		visitor.beAcceptedBy(packageFragment);
		return (IType[]) testClasses.toArray(new IType[testClasses.size()]);
	}

	/**
	 * Looks for suite classes in the direct children of the package only, not in the package
	 * itself. If the hierarchy fails, the failure is logged and an empty array is returned.
	 */
	private IType[] getTestSuites(IPackageFragment packageFragment) {
		final ArrayList suiteList = new ArrayList();
		try {
			IPackageFragment[] subpackages = getHierarchy(packageFragment).getChildren(packageFragment);
			for (int i = 0; i < subpackages.length; i++) {
				addTestSuites(subpackages[i], suiteList);
			}
		} catch (JavaModelException exception) {
			Logger.log(new StringBuffer("Could not compute hierarchy for package ").append(packageFragment.getElementName()).toString(), exception);
		}
		return (IType[]) suiteList.toArray(new IType[suiteList.size()]);
	}

	private void addTestSuites(IPackageFragment packageFragment, final List testSuites) {
		final String targetName = options.getPreferences().getTestSuiteClassName();
		JDTVisitor visitor = new AbstractJDTVisitor() {
			public boolean visit(IType node) {
				// A type counts as a suite only if its simple name equals the configured suite
				// class name exactly.
				if (targetName.equals(node.getElementName())) {
					testSuites.add(node);
				}
				return true;
			}
		};
		visitor.beAcceptedBy(packageFragment);
	}

	/**
	 * Each generator shares this instance's type-hierarchy cache and picks up the current update
	 * setting when it is created.
	 */
	protected UnitTestGenerator getUnitTestGenerator(ExecutionClient executionClient, TargetMethodFilter filter, TestGenerationResult testGenerationResult) {
		return new UnitTestGenerator(executionClient, filter, options.getPreferences(), typeHierarchyCache, getUpdate(), testGenerationResult);
	}

	/**
	 * Runs the dialog through syncExec on the default display, so it opens on the UI thread even
	 * when called from a worker thread, and blocks until the user closes it.
	 */
	private static void notify(final String title, final String message) {
		final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				MessageDialog.openInformation(display.getActiveShell(), title, message);
			}
		});
	}

	private static boolean ask(final String title, final String message) {
		// A one-element array carries the answer out of the anonymous Runnable, which can only
		// capture final locals; syncExec returns only after the dialog closes, so response[0] is
		// already set.
		final boolean[] response = new boolean[1];
		final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				response[0] = MessageDialog.openQuestion(display.getActiveShell(), title, message);
			}
		});
		return response[0];
	}
}

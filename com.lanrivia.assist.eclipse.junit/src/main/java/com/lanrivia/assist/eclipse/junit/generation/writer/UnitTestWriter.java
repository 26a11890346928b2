package com.lanrivia.assist.eclipse.junit.generation.writer;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagAnalyzer;
import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.core.util.template.Template;
import com.lanrivia.assist.eclipse.core.util.template.TemplateContext;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.assist.eclipse.junit.generation.framework.EasyMock1TestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.EasyMock2TestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.InstallationStatus;
import com.lanrivia.assist.eclipse.junit.generation.framework.JUnit3TestFramework;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaCodeModule;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFramework;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkManager;
import com.lanrivia.assist.eclipse.junit.generation.results.DeveloperTestGenerationIssue;
import com.lanrivia.assist.eclipse.junit.generation.results.FileNotEditableIssue;
import com.lanrivia.assist.eclipse.junit.generation.util.ExceptionUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.FileUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.JDTBuilder;
import com.lanrivia.assist.eclipse.junit.generation.util.MockObjectVisitor;
import com.lanrivia.assist.eclipse.junit.generation.util.NameGenerator;
import com.lanrivia.assist.eclipse.junit.generation.util.TemplateUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferenceNames;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.generation.util.TypeGatherer;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestFixture;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTest;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestAssertion;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestFixture;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestGroup;
import com.lanrivia.assist.eclipse.junit.model.util.VariableGatherer;
import com.lanrivia.eclipse.analysis.expression.model.ArrayCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.AssignmentExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.LeftHandSideExpression;
import com.lanrivia.eclipse.analysis.expression.model.MockObjectExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;
import com.lanrivia.eclipse.analysis.expression.util.ExpressionCodeWriter;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.ast.editor.core.ASTEditor;
import com.lanrivia.eclipse.debug.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Writes the source of a test class for one ProposedUnitTestCase into a compilation unit, creating
 * the project, source folder, package and file when they are missing. The test case, template
 * context, name generator, assertion resolver and accessor names are set at the start of
 * writeUnitTestCase and released in its finally block.
 */
public class UnitTestWriter
{
	/**
	 * The preferences used to control the format of the generated code.
	 */
	protected TestGenerationPreferences preferences;

	/**
	 * The test framework being used.
	 */
	protected JavaTestFramework testFramework;

	/**
	 * The proposed test case being processed.
	 */
	protected ProposedUnitTestCase unitTestCase;

	/**
	 * The timestamp to be used in generated javadoc.
	 */
	protected String timeStamp;

	/**
	 * The todo tag used by the target project.
	 */
	private String toDoTag;

	/**
	 * The template context from which template variables can be resolved.
	 */
	protected TemplateContext templateContext;

	/**
	 * The name generator used to generate names of fields, methods and local variables.
	 */
	NameGenerator nameGenerator;

	/**
	 * The assertion resolver used to translate assertions found in the proposed test cases into
	 * resolved assertions that can be written into the test class.
	 */
	private AssertionResolver assertionResolver;

	/**
	 * The compilation context used to compile the test class.
	 */
	protected CompilationContext compilationContext;

	/**
	 * The names of the private variable accessor methods referenced by the generated code.
	 */
	protected HashSet privateVariableAccessors;

	/**
	 * The fully qualified name of the class currently having tests generated for it, or
	 * <code>null</code> if the name has not yet been computed.
	 */
	protected String targetClassName;
	
    /**
     * Flag to tell whether we created a new project to put the test class Object in.  
     */
    private boolean createdProject = false;
    /**
     *  Name given to UnitTestWriter by the user (via parameter), if it was provided  
     */
	private String userGeneratorName;

	/**
	 * Initialize a newly created test writer to accept the given preferences.
	 * 
	 * @param preferences
	 *            the preferences being used to determine the content of the generated test case
	 */
	public UnitTestWriter(TestGenerationPreferences preferences)
	{
		super();
		this.preferences = preferences.overridden();
	}
	
	/**
	 * Determine whether this test writer has created a non-existent project during test writing
	 * @return true if this test writer created a project to contain the test class
	 */
    public boolean createdProject()
    {
        return createdProject;
    }

	public ICompilationUnit writeUnitTestCase(ProposedUnitTestCase testCase, boolean update,
		TestGenerationResult generationResults, IProgressMonitor monitor)
		throws InterruptedException, JavaModelException
	{
		if (monitor.isCanceled())
		{
			throw new InterruptedException();
		}
		// Three units of work: one for obtaining the compilation unit and two for generating its
		// content.
		monitor.beginTask("Generating test case...", 3);
		unitTestCase = testCase;
		// One timestamp per run, so every @generatedBy tag written in this run shows the same
		// time, in the default locale's short date and time format.
		timeStamp = DateFormat.getInstance().format(new Date());
		// Framework extensions adjust the preferences before the compilation unit is located,
		// because the project, folder, package and class names are all read from the preferences.
		configurePreferences();
		
		ICompilationUnit testCompilationUnit = null;
		// Computed before the unit exists. The mock framework itself is installed only once the
		// test project is known, below.
		boolean usesMockObjects = MockObjectVisitor.usesMockObjects(unitTestCase);
		try
		{
			testCompilationUnit = getOrCreateCompilationUnit(new SubProgressMonitor(monitor, 1));
			if (testCompilationUnit == null)
			{
				return null;
			}
			if (usesMockObjects)
			{
				// The mock extension is installed into the test project, which may have been
				// created just above. The returned version code is pushed into every mock
				// expression of the test case.
				int mockVersion = configureMockObjectFrameworkExtension(testCompilationUnit.getJavaProject());
				configureMockVersions(unitTestCase, mockVersion);
			}
			IFile testFile = (IFile) testCompilationUnit.getCorrespondingResource();
			if (!FileUtilities.canEditFile(testFile))
			{
				generationResults.addIssueToType(new FileNotEditableIssue(testCompilationUnit
					.getJavaProject(), testCompilationUnit));
				// Cleared so the finally block does not commit a unit that was never turned into a
				// working copy.
				testCompilationUnit = null;
				return null;
			}
			// From here on, edits go to a working copy. The finally block commits it back with
			// force set to true.
			testCompilationUnit = testCompilationUnit.getWorkingCopy(new NullProgressMonitor());
			nameGenerator = new NameGenerator();
			assertionResolver = new AssertionResolver();
			// The compilation context decides which type names the generated code may write
			// unqualified. The test package is imported on demand first.
			compilationContext = new CompilationContext(testCompilationUnit);
			compilationContext.addPackageImport(getTestCodePackageName());
			privateVariableAccessors = new HashSet();
			ASTEditor editor = new ASTEditor(testCompilationUnit);
			try
			{
				// The nested startEdit and commitEdit pairs in deleteGeneratedMembers and doIt run
				// inside this outer edit. If generation throws, commitEdit is skipped and endEdit
				// in the finally block still closes the edit.
				editor.startEdit();
				if (update)
				{
					ExistingUnitTestCase existingTestCase = unitTestCase.getExistingTestCase();
					if (existingTestCase != null)
					{
						deleteGeneratedMembers(editor, existingTestCase);
						// Names of the members that survived deletion are registered with the name
						// generator before any new member is named.
						nameGenerator.addExistingMemberNames(getClassDeclaration(editor));
					}
				}
				else
				{
					// Without update, the unit is emptied and rebuilt from scratch, and
					// hand-written members are lost. With update but no existing test case, the
					// unit is left as it is.
					editor.deleteAll(); 
				}
				doIt(editor, generationResults, new SubProgressMonitor(monitor, 2));
				editor.commitEdit();
			}
			finally
			{
				editor.endEdit();
			}
		}
		finally
		{
			// This runs whether generation succeeded or threw. A failed commit is recorded as an
			// error issue instead of being thrown.
			if (testCompilationUnit != null)
			{
				try
				{
					testCompilationUnit.commitWorkingCopy(true, new NullProgressMonitor());
				}
				catch (JavaModelException exception)
				{
					generationResults.addIssueToType(new DeveloperTestGenerationIssue(unitTestCase
						.getTargetProject(), IStatus.ERROR,
						"UnitTestWriter couldn't commit changes to " + testCompilationUnit.getElementName(),
						"Could not commit changes for " + testCompilationUnit.getElementName() + "\n" +
							ExceptionUtilities.trimStackTrace(exception)));
				}
				try
				{
					testCompilationUnit.discardWorkingCopy();
				}
				catch (JavaModelException exception)
				{
					Logger.log("Could not discard working copy", exception);
				}
			}
			// Per-run state is released whether or not generation succeeded.
			unitTestCase = null;
			targetClassName = null;
			templateContext = null;
			nameGenerator = null;
			assertionResolver = null;
			privateVariableAccessors = null;
			monitor.done();
		}

		// Non-null only when the unit was obtained and editable. The value is the primary
		// compilation unit and is returned even if its commit failed.
		return testCompilationUnit == null ? null : testCompilationUnit.getPrimary();
	}
	
    /**
     * The name is printed in the class javadoc as "using the <name> generator". Null leaves that
     * phrase out.
     */
    public void setGeneratorName(String userGeneratorName)
    {
        this.userGeneratorName = userGeneratorName;
    }

	/**
	* Return the template context to be used when generating unit tests, initializing it if this is
	* the first request.
	*/
	protected TemplateContext getTemplateContext()
	{
		// Created lazily and reset at the end of each run, because it is built from the current
		// test case's target project and type.
		if (templateContext == null)
		{
			templateContext = TemplateUtilities.getTemplateContext(
				unitTestCase.getTargetProject(), unitTestCase.getTargetType());
		}
		return templateContext;
	}

	/**
	 * Return the name of the project into which the test class will be/is contained.
	 */
	protected String getTestCodeProjectName()
	{
		return preferences.getTestCodeProjectName(getTemplateContext());
	}

	/**
	 * Return the name of the source folder into which the test class will be/is stored.
	 */
	protected String getTestCodeSourceFolderName()
	{
		return preferences.getTestCodeSourceFolderName(getTemplateContext());
	}

	/**
	 * Return the name of the package that will be used to contain the test class.
	 */
	protected String getTestCodePackageName()
	{
		return preferences.getTestCodePackageName(getTemplateContext());
	}
	
	/**
	 * Return an array with the names of the types that should be imported.
	 * @return an array with the names of the types that should be imported
	 */
	protected String[] getImportedTypes()
	{
		// Only the id "junit3" counts as JUnit 3. Every other framework gets a static import of
		// org.junit.Assert.* so the generated assertions can be called unqualified.
		boolean isJUnit3 = (testFramework.getId().equals("junit3"));
		String testPackageName = getTestCodePackageName();
		ArrayList importedTypes = new ArrayList();
		String junitPackageName;
		if (isJUnit3)
		{
			junitPackageName = "junit.framework";
		}
		else
		{
			junitPackageName = "org.junit";
			importedTypes.add("static org.junit.Assert.*");
		}
		// For JUnit 4 the list starts with "static org.junit.Assert.*" and "org.junit.*".
		importedTypes.add(junitPackageName + ".*");

		//
		// Collect the names of the types referenced by the test case
		//
		TypeGatherer gatherer = new TypeGatherer(isJUnit3);
		unitTestCase.accept(gatherer);
		String[] referencedTypes = gatherer.getReferencedTypeNames();
		for (int i = 0; i < referencedTypes.length; i++)
		{
			String typeName = referencedTypes[i];
			String packageName;
			String shortName;
			// A name without a dot is in the default package. For example "Foo" gives package ""
			// and short name "Foo", and "java.util.List" gives "java.util" and "List".
			int index = typeName.lastIndexOf('.');
			if (index < 0)
			{
				packageName = "";
				shortName = typeName;
			}
			else
			{
				packageName = typeName.substring(0, index);
				shortName = typeName.substring(index + 1);
			}
			// No import is added for types already reachable through the test package, java.lang
			// or the JUnit wildcard. None is added either when the test package declares a type
			// with the same short name.
			if (!packageName.equals(testPackageName) && !packageName.equals("java.lang")
				&& !packageName.equals(junitPackageName)
				&& compilationContext.findType(testPackageName + '.' + shortName) == null)
			{
				importedTypes.add(typeName);
			}
		}

		return (String[]) importedTypes.toArray(new String[importedTypes.size()]);
	}

	/**
	 * Return the name of the test class that will be generated by this writer.
	 */
	protected String getTestCodeTestClassName()
	{
		return preferences.getTestCodeTestClassName(getTemplateContext());
	}

	/**
	 * Return the name of the superclass of the test class that will be generated by this writer. If
	 * the superclass has a package then return the suffix of the name that excludes the package.
	 * 
	 * @return the name of the superclass of the test class
	 */
	protected String getSuperclassName()
	{
		// For example "junit.framework.TestCase" becomes "TestCase". JUnit 3 classes get a
		// wildcard import of junit.framework, so that short name resolves.
		String superclassName = getFullyQualifiedSuperclassName();
		int index = superclassName.lastIndexOf('.');
		if (index < 0)
		{
			return superclassName;
		}
		return superclassName.substring(index + 1);
	}

	/**
	 * Return the name of the superclass of the test class that will be generated by this writer.
	 */
	protected String getFullyQualifiedSuperclassName()
	{
		return unitTestCase.getTestClassSuperclassName();
	}

	/**
	 * Return the name of the class for which tests are being generated by this writer.
	 */
	protected String getTargetClassName()
	{
		if (targetClassName == null)
		{
			targetClassName = ASTNodeUtilities.getTypeQualifiedName(unitTestCase.getTargetTypeBinding());
		}
		return targetClassName;
	}

	/**
	 * Return the fully qualified name of the class for which tests are being generated by this
	 * writer.
	 */
	protected String getFullyQualifiedTargetClassName()
	{
		return unitTestCase.getTargetTypeBinding().getQualifiedName();
	}

 	/**
	 * Return the name of the user from the user.name system property.
	 */
	protected String getUserName()
	{
		return System.getProperty("user.name");
	}
	
	/**
	 * Return the token that is used in the target project as the todo task tag. This will return
	 * <code>null</code> if there is no token, or if the token cannot be determined for some
	 * reason.
	 * 
	 * @return the token that is used in the target project as the todo task tag
	 */
	protected String getTodoTaskTag()
	{
		// Cached after the first non-empty lookup. When the option is missing or empty the result
		// stays null and the lookup is repeated on the next call.
		if (toDoTag == null)
		{
			IJavaProject project = unitTestCase.getTargetProject();
			String markers;
			if (project == null)
			{
				// With no target project the workspace setting is used. A project lookup with
				// inheritance on also falls back to it.
				markers = JavaCore.getOption(JavaCore.COMPILER_TASK_TAGS);
			}
			else
			{
				markers = project.getOption(JavaCore.COMPILER_TASK_TAGS, true);
			}
			if (markers != null && markers.length() > 0)
			{
				int index = markers.indexOf(',');
				if (index == -1)
				{
					toDoTag = markers;
				}
				else
				{
					toDoTag = markers.substring(0, index);
				}
			}
		}
		return toDoTag;
	}
 
	/**
	 * Configure the preferences used when generating the unit test.
	 */
	private void configurePreferences()
	{
		// Each required extension may change the preferences before anything is generated.
		JavaTestFrameworkExtension[] requiredExtensions = unitTestCase.getTestFrameworkExtensions();
		for (int i = 0; i < requiredExtensions.length; i++)
		{
			requiredExtensions[i].configurePreferences(preferences);
		}
	}
	
	/**
	 * Returns the name of the user-provided unit test class generator, or <code>null</code>, if 
	 * no generator name is given.
     */
    private String getUserGeneratorName()
    {
        return userGeneratorName;
    }

	/**
	 * Delete all of the generate members from the compilation unit the corresponds to the target
	 * type and that are a part of the existing unit test case.
	 */
	private void deleteGeneratedMembers(ASTEditor editor, ExistingUnitTestCase existingTestCase)
		throws JavaModelException
	{
		try
		{
			editor.startEdit();
			List types = editor.getCompilationUnitAST().types();
			// Walks types and members from the end so that deleting one does not shift the indexes
			// still to be visited.
			for (int i = types.size() - 1; i >= 0; i--)
			{
				AbstractTypeDeclaration type = (AbstractTypeDeclaration) types.get(i);
				List members = type.bodyDeclarations();
				for (int j = members.size() - 1; j >= 0; j--)
				{
					BodyDeclaration member = (BodyDeclaration) members.get(j);
					// Only members whose javadoc carries @generatedBy are removed. A member that
					// cannot be deleted is left in place and the pass continues.
					if (isGenerated(editor, member))
					{
						try
						{
							editor.deleteBodyDeclaration(member);
						}
						catch (JavaModelException e)
						{
						}
					}
				}
				// A type is removed only after all of its members are gone and the type itself is
				// tagged as generated. A generated class that still holds hand-written members
				// therefore survives.
				if (members.isEmpty() && isGenerated(editor, type))
				{
					try
					{
						editor.deleteBodyDeclaration(type);
					}
					catch (JavaModelException e)
					{
					}
				}
			}
			editor.commitEdit();
		}
		finally
		{
			editor.endEdit();
		}
	}	
	
	 /**
	 * Get an existing compilation unit, or create one if it does not already exist. The test case
	 * is initialized from the given argument while the compilation unit is created.
	 * 
	 * @param testCase
	 *            the test case from which information can be derived to initialize the compilation
	 *            unit
	 * @param monitor
	 *            the progress monitor used to report the progress being made
	 * @return the (non-working copy) compilation unit in which the generated test code will be
	 *         (or is) contained
	 * @throws InterruptedException
	 *             if the user presses the cancel button
	 */
	public ICompilationUnit getOrCreateCompilationUnit(ProposedUnitTestCase testCase,
		IProgressMonitor monitor) throws InterruptedException
	{
		// The current test case is swapped in and restored afterwards, so this call does not
		// disturb a run in progress. testFramework and createdProject are still updated as side
		// effects.
		ProposedUnitTestCase savedTestCase = unitTestCase;
		try
		{
			unitTestCase = testCase;
			return getOrCreateCompilationUnit(monitor);
		}
		finally
		{
			unitTestCase = savedTestCase;
		}
	}
	
	/**
	 * Get an existing compilation unit, or create one if it does not already exist. The test case
	 * must be initialized before this method can be invoked.
	 * 
	 * @param monitor
	 *            the progress monitor used to report the progress being made
	 * @return the (non-working copy) compilation unit in which the generated test code will be
	 *         (or is) contained
	 * @throws InterruptedException
	 *             if the user presses the cancel button
	 */
	protected ICompilationUnit getOrCreateCompilationUnit(IProgressMonitor monitor)
		throws InterruptedException
	{
		if (monitor.isCanceled())
		{
			throw new InterruptedException();
		}
		// Six units of work: project, code modules, source folder, package, compilation unit, and
		// opening the unit.
		monitor.beginTask("Creating the compilation unit...", 6);
		try
		{
			JDTBuilder builder = new JDTBuilder();
			IJavaProject targetProject = unitTestCase.getTargetProject();
 			IJavaProject[] otherProjects = unitTestCase.getOtherProjects();
			String projectName = getTestCodeProjectName();
			// This is only a handle; the project may not exist yet.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			boolean existed = project.exists();
			// The framework is chosen before the project is created, because it decides which
			// JUnit container goes on the classpath.
			testFramework = getTestFramework(project);
			boolean useJUnit3 = testFramework == JUnit3TestFramework.getInstance();
			if (existed && project.hasNature(JavaCore.NATURE_ID))
			{
				JavaCore.create(project);
			}
			if (useJUnit3)
			{
				// JUnit 3 gets the version 3 JUnit classpath container; every other framework gets
				// version 4.
				builder.addContainerToClassPath("org.eclipse.jdt.junit.JUNIT_CONTAINER/3");
			}
			else
			{
				builder.addContainerToClassPath("org.eclipse.jdt.junit.JUNIT_CONTAINER/4");
			}
			// The test project must see the target project and every other project the test case
			// refers to.
			builder.addProjectToClassPath(targetProject.getProject());
			for (int i = 0; i < otherProjects.length; i++)
			{
				builder.addProjectToClassPath(otherProjects[i].getProject());
			}
			IJavaProject javaProject = builder.getOrCreateProject(projectName, targetProject,
				new SubProgressMonitor(monitor, 1));
			// When no project can be obtained, null is returned and createdProject is left
			// unchanged.
			if (javaProject == null)
			{
				return null;
			}
			// Sticky: once any call has created a project, the flag stays true.
			createdProject = createdProject || !existed;
			JavaCodeModule[] requiredCodeModules = unitTestCase.getRequiredCodeModules();
			if (requiredCodeModules.length > 0)
			{
				IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
				subMonitor.beginTask("Adding JUnit test extensions", requiredCodeModules.length);
				for (int i = 0; i < requiredCodeModules.length; i++)
				{
					JavaCodeModule codeModule = requiredCodeModules[i];
					InstallationStatus status = codeModule.getInstallationStatus(javaProject);
					// Statuses 1 and 4 only advance the progress; any other status installs the
					// module.
					if (status.getStatus() == InstallationStatus.ERROR)
					{
						subMonitor.worked(1);
					}
					else if (status.getStatus() == InstallationStatus.FULLY_INSTALLED)
					{
						subMonitor.worked(1);
					}
					else
					{
						codeModule.installIn(javaProject, new SubProgressMonitor(subMonitor, 1));
					}
				}
				subMonitor.done();
			}
			else
			{
				// Keeps the total at six units when there is nothing to install.
				monitor.worked(1);
			}
			IPackageFragmentRoot sourceFolder = builder.getSourceRoot(javaProject,
				getTestCodeSourceFolderName(), new SubProgressMonitor(monitor, 1));
			if (sourceFolder == null)
			{
				return null;
			}
			IPackageFragment packageFragment = builder.getOrCreatePackageFragment(sourceFolder,
				getTestCodePackageName(), new SubProgressMonitor(monitor, 1));
			if (packageFragment == null)
			{
				return null;
			}

			// The file name is the configured class name plus ".java".
			ICompilationUnit compilationUnit = builder.getOrCreateCompilationUnit(packageFragment,
				getTestCodeTestClassName() + ".java", new SubProgressMonitor(monitor, 1));
			if (compilationUnit == null)
			{
				return null;
			}
			compilationUnit.open(new SubProgressMonitor(monitor, 1));
			return compilationUnit;
		}
		catch (CoreException exception)
		{
			// Any CoreException is logged and reported as null, the same as a missing piece.
			Logger.log("Could not get compilation unit", exception);
			return null;
		}
		finally
		{
			monitor.done();
		}
	}
	
	/**
	 * Do all of the work to generate the test class for the test case that is being generated.
	 * 
	 * @param editor
	 *            the editor used to build the class being generated
	 * @param generationResult
	 *            the object used to accumulate the results of the generation
	 * @param monitor
	 *            the monitor to which progress is to be reported
	 * @throws JavaModelException
	 *             if the generation could not be completed for some reason
	 */
	protected void doIt(ASTEditor editor, TestGenerationResult generationResult,
		IProgressMonitor monitor) throws InterruptedException, JavaModelException
	{
		monitor.beginTask("Generating test case...", 1);
		try
		{
			editor.startEdit();
			// The package and imports are settled before any member is written. The compilation
			// context filled by getOrCreateImportStatements decides which type names can be
			// written unqualified.
			getOrCreatePackageStatement(editor);
			getOrCreateImportStatements(editor);
			TypeDeclaration testType = getOrCreateClassDeclaration(editor);
			MethodDeclaration[] existingMethods = testType.getMethods();
			MethodDeclaration followingMethod = null;
			boolean hasConstructorTest = false;

			ProposedUnitTestFixture[] testFixtures;
			// Fixture fields go before the first existing method, or are appended when the class
			// has none.
			if (preferences.getGenerateTestFixtures())
			{
				if (existingMethods.length > 0)
				{
					followingMethod = existingMethods[0];
				}

				// Create fields for new test fixtures. Count the fixtures without names so that a
				// counter is added to the generated names when there are several of them.
				testFixtures = unitTestCase.getReferencedTestFixtures();
				int fixturesWithoutNames = 0;
				for (int i = 0; i < testFixtures.length; i++)
				{
					if (testFixtures[i].getValue().getSymbolicName() == null)
					{
						fixturesWithoutNames++;
					}
				// Keep track of whether there is a test for the constructor
					if (testFixtures[i].getValue() instanceof InstanceCreationExpression)
					{
						hasConstructorTest = true;
					}
				}
				for (int i = 0; i < testFixtures.length; i++)
				{
					getOrCreateTestFixtureDeclaration(editor, testType, testFixtures[i],
						followingMethod, fixturesWithoutNames > 1);
				}
			}

			// Getters are placed right after the constructor. Without a generated constructor,
			// followingMethod stays null and they are appended.
			followingMethod = null;
			if (preferences.getGenerateConstructor())
			{
				MethodDeclaration constructor = getOrCreateConstructor(editor, testType);
				// Refresh the methods to include the constructor that was just created.
				followingMethod = null;
				existingMethods = testType.getMethods();
				// indexOf returns -1 when the constructor could not be inserted, so
				// followingMethod then becomes the first method.
				int index = indexOf(existingMethods, constructor);
				if (index + 1 < existingMethods.length)
				{
					followingMethod = existingMethods[index + 1];
				}
			}

			if (preferences.getGenerateTestFixtures()
				&& preferences.getGenerateAccessorForTestFixture())
			{
				testFixtures = unitTestCase.getReferencedTestFixtures();
				for (int i = 0; i < testFixtures.length; i++)
				{
					getOrCreateTestFixtureGetter(editor, testType, testFixtures[i], followingMethod);
				}
			}
			// Reset before the next three calls. Each one inserts before the method returned by
			// the previous one, so main is appended first, tearDown lands before it and setUp
			// before tearDown. The file then reads setUp, tearDown, main. A step that is disabled
			// passes its anchor on unchanged.
			followingMethod = null;

			if (preferences.getGenerateMainMethod())
			{
				followingMethod = getOrCreateMainMethod(editor, testType, followingMethod);
			}

			if (preferences.getGenerateTearDownMethod())
			{
				followingMethod = getOrCreateTearDownMethod(editor, testType, followingMethod);
			}

			if (preferences.getGenerateSetUpMethod())
			{
				followingMethod = getOrCreateSetUpMethod(editor, testType, followingMethod);
			}

			// Generate the test method for the implicit constructor unless the test case
			// includes a test of this constructor with some parameter(s).
			if (!hasConstructorTest && unitTestCase.implicitConstructorNeedsTested())
			{
				// hasConstructorTest is set only while fixtures are generated, so with fixture
				// generation off this test depends on implicitConstructorNeedsTested alone. It is
				// inserted before the last method created above, or appended when there is none.
				getOrCreateUnitTestMethodForImplicitConstructor(editor, testType, followingMethod);
			}

			int maximumTestMethodCount = preferences.getMaximumTestMethodCount();
			ProposedUnitTestGroup[] groups = unitTestCase.getGroups();
			// Groups are sorted by target name and each group's tests by SORT_BY_SUCCESS. Every
			// test is inserted directly before the same anchor, so the tests appear in the file in
			// that sorted order and above the setUp, tearDown and main methods created just
			// before.
			Arrays.sort(groups, ProposedUnitTestGroup.SORT_BY_TARGET_NAME);
			for (int i = 0; i < groups.length; i++)
			{
				ProposedUnitTest[] methods = groups[i].getUnitTests();
				if (methods.length == 0)
				{
					continue;
				}
				Arrays.sort(methods, ProposedUnitTest.SORT_BY_SUCCESS);
				int methodCount = methods.length;
				// The cap keeps the first tests after sorting. For example, 14 tests with a
				// maximum of 10 writes 10 and records the warning "Wrote 10 of 14 possible test
				// methods for ...".
				if (methodCount > maximumTestMethodCount)
				{
					generationResult.addIssueToType(new DeveloperTestGenerationIssue(null,
						IStatus.WARNING,
						"Wrote " + maximumTestMethodCount + " of " + methodCount
							+ " possible test methods for "
							+ ASTNodeUtilities.computeSignature(groups[i].getTargetMethodBinding()),
						"Wrote " + maximumTestMethodCount + " of " + methodCount
							+ " possible test methods for "
							+ ASTNodeUtilities.computeSignature(groups[i].getTargetMethodBinding())));
					methodCount = maximumTestMethodCount;
				}
				for (int j = 0; j < methodCount; j++)
				{
					getOrCreateUnitTestMethod(editor, testType, methods[j], followingMethod);
				}
			}

			// Generate private variable accessor methods for any variables that are accessed by the
			// generated code.
			if (!privateVariableAccessors.isEmpty())
			{
				getOrCreatePrivateVariableAccessorMethods(editor, testType);
			}
			editor.commitEdit();
		}
		finally
		{
			editor.endEdit();
			monitor.worked(1);
			monitor.done();
		}
	}

	/**
	 * Initialize the package statement in the compilation unit, adding it if it does not already
	 * exist.
	 */
	protected void getOrCreatePackageStatement(ASTEditor editor) throws JavaModelException
	{
		String packageName = getTestCodePackageName();
		// The default package, with an empty name, gets no package statement.
		if (packageName.length() > 0)
		{
			editor.setPackage(packageName);
		}
	}

	/**
	 * Initialize the import statements in the compilation unit to have exactly the same import
	 * statements as the receiver so that all of the types used in the generated unit test methods
	 * that are currently visible will continue to be visible.
	 */
	protected void getOrCreateImportStatements(ASTEditor editor) throws JavaModelException
	{
		// Types are imported first. Then every import in the unit, including ones that already
		// existed, is registered with the compilation context.
		String[] importedTypeNames = getImportedTypes();
		for (int i = 0, nameCount = importedTypeNames.length; i < nameCount; i++)
		{
			editor.ensureClassImport(importedTypeNames[i]);
		}
		// Register the imports of the compilation unit with the compilation context
		List imports = editor.getCompilationUnitAST().imports();
		int importCount = imports.size();
		for (int i = 0; i < importCount; i++)
		{
			ImportDeclaration importDeclaration = (ImportDeclaration) imports.get(i);
			String importedName = ASTNodeUtilities.toString(importDeclaration.getName());
			// An on-demand import such as "org.junit.*" registers its package; a single-type
			// import registers that type.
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
	 * Return the class declaration in the compilation unit if there is already one defined.
	 * 
	 * @param editor
	 *            the editor used to create the compilation unit
	 * @return the class declaration in the compilation unit, or <code>null</code> if there isn't
	 *         one
	 */
	protected TypeDeclaration getClassDeclaration(ASTEditor editor)
	{
		// Matches top-level types by simple name only.
		String className = getTestCodeTestClassName(); 
		Iterator types = editor.getCompilationUnitAST().types().iterator();
		while (types.hasNext())
		{
			TypeDeclaration type = (TypeDeclaration) types.next();
			if (type.getName().getIdentifier().equals(className))
			{
				return type;
			}
		}
		return null;
	}

	/**
	 * Initialize the class declaration statement in the compilation unit, adding it if it does not
	 * already exist.
	 * 
	 * @param editor
	 *            the editor used to create the compilation unit
	 * @return the new or existing class declaration in the compilation unit
	 */
	protected TypeDeclaration getOrCreateClassDeclaration(ASTEditor editor)
	{
		String className = getTestCodeTestClassName();
		Iterator types = editor.getCompilationUnitAST().types().iterator();
		while (types.hasNext())
		{
			TypeDeclaration type = (TypeDeclaration) types.next();
			if (type.getName().getIdentifier().equals(className))
			{
				return type;
			}
		}
		// When the class is missing, only its declaration is written (includeMembers is false).
		// doIt adds the members one by one afterwards.
		ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
			.getEditorPreferences()), compilationContext);
		writeClassDeclaration(writer, false);
		try
		{
			return editor.insertType(editor.getCompilationUnitAST(), writer.getString());
		}
		catch (JavaModelException exception)
		{
			Logger.log("Could not create test class " + className, exception);
			return null;
		}
	}

	/**
	 * Initialize the field declaration in the test class, adding it if it does not already exist.
	 * 
	 * @param editor
	 *            the editor used to create the compilation unit
	 * @param testType
	 *            the AST node representing the test case class
	 * @param testFixture
	 *            the test fixture for which a declaration is being generated
	 * @param followingMethod
	 *            the method to which the new field will precede
	 * @param multipleFixturesWithoutNames
	 *            a flag indicating whether there are multiple test fixtures, at least one of which
	 *            has no name, and that will therefore require a counter to be added to its name
	 */
	protected void getOrCreateTestFixtureDeclaration(ASTEditor editor, TypeDeclaration testType,
		ProposedUnitTestFixture testFixture, MethodDeclaration followingMethod,
		boolean multipleFixturesWithoutNames)
	{
		if (testFixture.isInherited())
		{
			// Do nothing, the existing field will be used
		}
		else if (testFixture.getExistingFixture() == null)
		{
			ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
				.getEditorPreferences()), compilationContext);
			writer.indent();
			// writeTestFixtureDeclaration adds this fixture only when its creation cannot go into
			// the declaration, so the list holds at most this one fixture.
			ArrayList deferedFixtures = new ArrayList();
			writeTestFixtureDeclaration(writer, testFixture, multipleFixturesWithoutNames,
				deferedFixtures);
			try
			{
				if (followingMethod == null)
				{
					editor.insertField(testType, writer.getString());
				}
				else
				{
					// The field and then the initializer are both inserted before the same method,
					// so the initializer follows the field.
					editor.insertFieldBefore(followingMethod, writer.getString());
				}
				// Create the initializer if the initialization was deferred to the initializer
				// block (otherwise the initialization was done as part of the field declaration).
				int deferedCount = deferedFixtures.size();
				if (deferedCount > 0)
				{
					writer = new ExpressionCodeWriter(
						new CodeWriter(editor.getEditorPreferences()), compilationContext);
					writer.indent();
					writer.println("{"); //$NON-NLS-1$
					writer.indent();
					if (preferences.getGenerateAdditionalComments())
					{
						writer.print("// Initialize the test fixture "); //$NON-NLS-1$
						writer.print(testFixture.getFieldName());
						writer.println("."); //$NON-NLS-1$
					}
					testFixture.writeCreationOn(writer);
					writer.unindent();
					writer.print("}"); //$NON-NLS-1$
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
				Logger.log("Could not create the field " + testFixture.getFieldName(), exception);
			}
		}
		else
		{
			// An existing fixture keeps its field. Copying the field's name makes later generated
			// code refer to it.
			testFixture.setFieldName(testFixture.getExistingFixture().getField().getElementName());
		}
	}

	/**
	 * Initialize the constructor in the test class, adding it if it does not already exist.
	 * 
	 * @param editor
	 *            the editor used to create the compilation unit
	 * @param testType
	 *            the AST node representing the test case class
	 * @return the existing or synthesized constructor
	 */
	protected MethodDeclaration getOrCreateConstructor(ASTEditor editor, TypeDeclaration testType)
	{
		MethodDeclaration[] methods = testType.getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			MethodDeclaration method = methods[i];
			// Any existing constructor is reused, whatever its parameters.
			if (method.isConstructor())
			{
				return method;
			}
		}
		ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
			.getEditorPreferences()), compilationContext);
		writer.indent();
		writeConstructor(writer);
		try
		{
			return editor.insertConstructor(testType, writer.getString());
		}
		catch (JavaModelException exception)
		{
			Logger.log("Could not create constructor", exception);
			return null;
		}
	}

	/**
	 * Initialize the getter method for the test fixture in the test class, adding it if it does not
	 * already exist.
	 * 
	 * @param editor
	 *            the editor used to create the compilation unit
	 * @param testType
	 *            the AST node representing the test case class
	 * @param testFixture
	 *            the test fixture for which the getter method is being generated
	 * @param followingMethod
	 *            the method to which the new method will precede
	 */
	protected void getOrCreateTestFixtureGetter(ASTEditor editor, TypeDeclaration testType,
		ProposedUnitTestFixture testFixture, MethodDeclaration followingMethod)
	{
		if (testFixture.isInherited())
		{
			return;
		}
		ExistingUnitTestFixture existingFixture = testFixture.getExistingFixture();
		// The field name is assigned when the declaration is written or copied from an existing
		// fixture. Without one there is no field for a getter to return.
		if (testFixture.getFieldName() == null)
		{
			Logger.log("Cannot create accessor method for a test fixture with no field name\n" +
				"   source = " + testFixture.getValue().getSource());
			return;
		}
		// A getter is written only for a new fixture or an existing one that has none.
		if (existingFixture == null || existingFixture.getAccessorMethod() == null)
		{
			ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
				.getEditorPreferences()), compilationContext);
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
				Logger.log("Could not create the accessor method for " + testFixture.getFieldName(),
					exception);
			}
		}
	}

	/**
	 * Initialize the main method, adding it if it does not already exist.
	 * 
	 * @param editor
	 *            the editor used to create the compilation unit
	 * @param testType
	 *            the AST node representing the test case class
	 * @return the main method, or <code>null</code> if <code>main</code> couldn't be created
	 */
	protected MethodDeclaration getOrCreateMainMethod(ASTEditor editor, TypeDeclaration testType,
		MethodDeclaration followingMethod)
	{
		MethodDeclaration[] methods = testType.getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			MethodDeclaration method = methods[i];
			// An existing main is kept only if it has exactly one one-dimensional array parameter
			// whose element type is String or a subtype of it. Unlike setUp and tearDown, a
			// generated main is never replaced.
			if (ASTNodeUtilities.isMainMethod(method))
			{
				List parameters = method.parameters();
				if (parameters.size() == 1)
				{
					SingleVariableDeclaration parameter = (SingleVariableDeclaration) parameters
						.get(0);
					ITypeBinding parameterType = parameter.resolveBinding().getType();
					if (parameterType.isArray() && parameterType.getDimensions() == 1)
					{
						if (ITypeBindingUtilities.isTypeOrSubtype(parameterType.getElementType(),
							"java.lang.String"))
						{
							return method;
						}
					}
				}
			}
		}
		ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
			.getEditorPreferences()), compilationContext);
		writer.indent();
		writeMainMethod(writer);
		try
		{
			if (followingMethod == null)
			{
				return editor.insertMethod(testType, writer.getString());
			}
			else
			{
				return editor.insertMethodBefore(followingMethod, writer.getString());
			}
		}
		catch (JavaModelException exception)
		{
			Logger.log("Could not create main method", exception);
			return null;
		}
	}

	/**
	 * Initialize the tearDown() method, adding it if it does not already exist.
	 * 
	 * @param editor
	 *            the editor used to create the compilation unit
	 * @param testType
	 *            the AST node representing the test case class
	 * @return the tearDown() method, or <code>null</code> if <code>tearDown</code> couldn't be
	 *         created
	 */
	protected MethodDeclaration getOrCreateTearDownMethod(ASTEditor editor,
		TypeDeclaration testType, MethodDeclaration followingMethod)
	{
		// Looks for a non-static tearDown with no parameters. A generated one is deleted and
		// rewritten from the current preferences; a hand-written one is returned as it is. If
		// deletion fails, the old method is returned. Null is returned only when none existed and
		// insertion failed.
		MethodDeclaration tearDownMethod = getMethod(testType, "tearDown", 0);
		if (isGenerated(editor, tearDownMethod))
		{
			try
			{
				editor.deleteBodyDeclaration(tearDownMethod);
				tearDownMethod = null;
			}
			catch (JavaModelException e)
			{
			}
		}
		if (tearDownMethod == null)
		{
			ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
				.getEditorPreferences()), compilationContext);
			writer.indent();
			writeTearDownMethod(writer);
			try
			{
				if (followingMethod == null)
				{
					tearDownMethod = editor.insertMethod(testType, writer.getString());
				}
				else
				{
					tearDownMethod = editor.insertMethodBefore(followingMethod, writer.getString());
				}
			}
			catch (JavaModelException exception)
			{
				Logger.log("Could not create tearDown method", exception);
			}
		}
		return tearDownMethod;
	}

	/**
	 * Initialize the setUp() method, adding it if it does not already exist.
	 * 
	 * @param editor
	 *            the editor used to create the compilation unit
	 * @param testType
	 *            the AST node representing the test case class
	 * @return the setUp() method, or <code>null</code> if <code>setUp</code> couldn't be created
	 */
	protected MethodDeclaration getOrCreateSetUpMethod(ASTEditor editor, TypeDeclaration testType,
		MethodDeclaration followingMethod)
	{
		// Same rules as tearDown: a generated setUp is rewritten, a hand-written one is kept, and
		// a failed deletion keeps the old method.
		MethodDeclaration setUpMethod = getMethod(testType, "setUp", 0);
		if (isGenerated(editor, setUpMethod))
		{
			try
			{
				editor.deleteBodyDeclaration(setUpMethod);
				setUpMethod = null;
			}
			catch (JavaModelException e)
			{
			}
		}
		if (setUpMethod == null)
		{
			ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
				.getEditorPreferences()), compilationContext);
			writer.indent();
			writeSetUpMethod(writer);
			try
			{
				if (followingMethod == null)
				{
					setUpMethod = editor.insertMethod(testType, writer.getString());
				}
				else
				{
					setUpMethod = editor.insertMethodBefore(followingMethod, writer.getString());
				}
			}
			catch (JavaModelException exception)
			{
				Logger.log("Could not create setUp method", exception);
			}
		}
		return setUpMethod;
	}

	/**
	 * Initialize the test method for the implicit constructor, adding it if it does not already
	 * exist.
	 * 
	 * @param editor
	 *            the editor used to create the compilation unit
	 * @param testType
	 *            the AST node representing the test case class
	 * @param followingMethod
	 *            the test method used to determine where the new test method should be placed
	 */
	protected void getOrCreateUnitTestMethodForImplicitConstructor(ASTEditor editor,
		TypeDeclaration testType, MethodDeclaration followingMethod)
	{
		// Inserts without looking for an existing method of the same name.
		ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
			.getEditorPreferences()), compilationContext);
		writer.indent();
		writeUnitTestMethodForImplicitConstructor(writer);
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
			Logger.log("Could not create test method for implicit contructor", exception);
		}
	}

	/**
	 * Initialize the given test method, adding it if it does not already exist.
	 * 
	 * @param editor
	 *            the editor used to create the compilation unit
	 * @param testType
	 *            the AST node representing the test case class
	 * @param method
	 *            the test method
	 * @param followingMethod
	 *            the test method used to determine where the new test method should be placed
	 */
	protected void getOrCreateUnitTestMethod(ASTEditor editor, TypeDeclaration testType,
		ProposedUnitTest method, MethodDeclaration followingMethod)
	{
		// Inserts without looking for an existing method of the same name.
		ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
			.getEditorPreferences()), compilationContext);
		writer.indent();
		writeUnitTestMethod(writer, method);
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
			Logger.log("Could not create test method " + method.getMethodName(), exception);
		}
	}

	/**
	 * Initialize the private variable accessor methods, adding them if they do not already exist.
	 * 
	 * @param editor
	 *            the editor used to create the compilation unit
	 * @param testType
	 *            the AST node representing the test case class
	 * @return the <code>valueOfField</code> method, or <code>null</code> if <code>valueOfField</code>
	 *         couldn't be created
	 */
	protected MethodDeclaration getOrCreatePrivateVariableAccessorMethods(ASTEditor editor,
		TypeDeclaration testType)
	{
		// valueOfField is always ensured because every typed helper below unboxes its result. A
		// typed helper is added only when its name is in privateVariableAccessors and it is absent
		// from the class.
		MethodDeclaration valueMethod = getMethod(testType, "valueOfField", 2);
		if (valueMethod == null)
		{
			ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
				.getEditorPreferences()), compilationContext);
			writer.indent();
			writeValueOfFieldMethod(writer);
			try
			{
				valueMethod = editor.insertMethod(testType, writer.getString());
			}
			catch (JavaModelException exception)
			{
				Logger.log("Could not create valueOfField method", exception);
			}
		}

		if (privateVariableAccessors.contains("valueOfBooleanField")
			&& !hasMethod(testType, "valueOfBooleanField", 2))
		{
			ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
				.getEditorPreferences()), compilationContext);
			writer.indent();
			writeValueOfBooleanFieldMethod(writer);

			try
			{
				editor.insertMethod(testType, writer.getString());
			}
			catch (JavaModelException exception)
			{
				Logger.log("Could not create valueOfBooleanField method", exception);
			}
		}

		if (privateVariableAccessors.contains("valueOfByteField")
			&& !hasMethod(testType, "valueOfByteField", 2))
		{
			ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
				.getEditorPreferences()), compilationContext);
			writer.indent();
			writeValueOfByteFieldMethod(writer);
			try
			{
				editor.insertMethod(testType, writer.getString());
			}
			catch (JavaModelException exception)
			{
				Logger.log("Could not create valueOfByteField method", exception);
			}
		}

		if (privateVariableAccessors.contains("valueOfCharField")
			&& !hasMethod(testType, "valueOfCharField", 2))
		{
			ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
				.getEditorPreferences()), compilationContext);
			writer.indent();
			writeValueOfCharFieldMethod(writer);

			try
			{
				editor.insertMethod(testType, writer.getString());
			}
			catch (JavaModelException exception)
			{
				Logger.log("Could not create valueOfCharField method", exception);
			}
		}

		if (privateVariableAccessors.contains("valueOfShortField")
			&& !hasMethod(testType, "valueOfShortField", 2))
		{
			ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
				.getEditorPreferences()), compilationContext);
			writer.indent();
			writeValueOfShortFieldMethod(writer);

			try
			{
				editor.insertMethod(testType, writer.getString());
			}
			catch (JavaModelException exception)
			{
				Logger.log("Could not create valueOfShortField method", exception);
			}
		}

		if (privateVariableAccessors.contains("valueOfIntField")
			&& !hasMethod(testType, "valueOfIntField", 2))
		{
			ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
				.getEditorPreferences()), compilationContext);
			writer.indent();
			writeValueOfIntFieldMethod(writer);

			try
			{
				editor.insertMethod(testType, writer.getString());
			}
			catch (JavaModelException exception)
			{
				Logger.log("Could not create valueOfIntField method", exception);
			}
		}

		if (privateVariableAccessors.contains("valueOfLongField")
			&& !hasMethod(testType, "valueOfLongField", 2))
		{
			ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
				.getEditorPreferences()), compilationContext);
			writer.indent();
			writeValueOfLongFieldMethod(writer);

			try
			{
				editor.insertMethod(testType, writer.getString());
			}
			catch (JavaModelException exception)
			{
				Logger.log("Could not create valueOfLongField method", exception);
			}
		}

		if (privateVariableAccessors.contains("valueOfFloatField")
			&& !hasMethod(testType, "valueOfFloatField", 2))
		{
			ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
				.getEditorPreferences()), compilationContext);
			writer.indent();
			writeValueOfFloatFieldMethod(writer);

			try
			{
				editor.insertMethod(testType, writer.getString());
			}
			catch (JavaModelException exception)
			{
				Logger.log("Could not create valueOfFloatField method", exception);
			}
		}

		if (privateVariableAccessors.contains("valueOfDoubleField")
			&& !hasMethod(testType, "valueOfDoubleField", 2))
		{
			ExpressionCodeWriter writer = new ExpressionCodeWriter(new CodeWriter(editor
				.getEditorPreferences()), compilationContext);
			writer.indent();
			writeValueOfDoubleFieldMethod(writer);

			try
			{
				editor.insertMethod(testType, writer.getString());
			}
			catch (JavaModelException exception)
			{
				Logger.log("Could not create valueOfDoubleField method", exception);
			}
		}
		return valueMethod;
	}

	/**
	 * Write the content of a test case class declaration to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the information is to be written
	 * @param includeMembers
	 *            <code>true</code> if the declaration of the members should be included in the
	 *            unit test case
	 */
	protected void writeClassDeclaration(ExpressionCodeWriter writer, boolean includeMembers)
	{
		if (preferences.getGenerateJavadocComments())
		{
			writeClassJavadoc(writer);
		}
		writer.print("public class "); //$NON-NLS-1$
		writer.print(getTestCodeTestClassName());
		// Only JUnit 3 test classes extend a superclass. The other frameworks use @Test, @Before
		// and @After with the static assertion import.
		if (testFramework.getId().equals("junit3"))
		{
			writer.print(" extends "); //$NON-NLS-1$
			writer.print(getSuperclassName());
		}
		writer.startTypeBody();
		if (includeMembers)
		{
			writeClassMembers(writer);
		}
		writer.endTypeBody();
	}

	/**
	 * Write the javadoc for the test case class to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void writeClassJavadoc(ExpressionCodeWriter writer)
	{
		boolean includeAuthor = preferences.getIncludeAuthorInJavadoc();
		boolean includeVersion = preferences.getIncludeVersionInJavadoc();
		writer.println("/**"); //$NON-NLS-1$
		writer.print(" * The class <code>"); //$NON-NLS-1$
		writer.print(getTestCodeTestClassName());
		writer.print("</code> contains tests for the class <code>{@link "); //$NON-NLS-1$
		writer.print(getTargetClassName());
		writer.println("}</code>."); //$NON-NLS-1$
		if (preferences.getIncludeCopyrightInJavadoc())
		{
			Template template = new Template(preferences.getCopyrightTemplate());
			writer.println(" * <p>");
			writeMultilinePrefixed(writer, " * ", template.evaluate(getTemplateContext()));
		}
		writer.println(" *"); //$NON-NLS-1$
		// Every generated member carries a @generatedBy javadoc tag, and isGenerated looks for
		// exactly this tag to decide what an update may delete or rewrite. Members written while
		// javadoc generation is off have no tag, so the next update treats them as hand-written.
		writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
		writer.print(timeStamp);
		if (getUserGeneratorName() != null)
        {
	        writer.println(", using the " + getUserGeneratorName() + " generator");
        }
		else
        {
			writer.println();
        }
		if (includeAuthor)
		{
			writer.print(" * @author "); //$NON-NLS-1$
			writer.println(getUserName());
		}
		if (includeVersion)
		{
			// The generated line still reads "@version $Revision: 1.0 $".
			writer.print(" * @version $Revi"); //$NON-NLS-1$
			// To avoid its expansion by CVS
			writer.println("sion: 1.0 $"); //$NON-NLS-1$
		}
		writer.println(" */"); //$NON-NLS-1$
	}

	/**
	 * Write the given string to the given writer. Prefix each line of the string with the given
	 * prefix string.
	 * 
	 * @param writer
	 *            the writer to which the string is to be written
	 * @param prefix
	 *            the prefix string to be prepended to each line
	 * @param string
	 *            the string to be written
	 */
	protected void writeMultilinePrefixed(ExpressionCodeWriter writer, String prefix, String string)
	{
		// BufferedReader ends lines at \n, \r or \r\n. With prefix " * ", "a\nb\n" writes " * a"
		// and " * b", and an empty string writes nothing.
		BufferedReader reader = new BufferedReader(new StringReader(string));
		try
		{
			String line = reader.readLine();
			while (line != null)
			{
				writer.print(prefix);
				writer.println(line);
				line = reader.readLine();
			}
		}
		catch (IOException exception)
		{
			// Ignored because we are reading from a StringReader, and as such, won't get any
			// IOExceptions.
		}
	}

	/**
	 * Write the content of a test case class declaration to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the information is to be written
	 */
	protected void writeClassMembers(ExpressionCodeWriter writer)
	{
		// Members are written in a fixed order: fixture fields, initializer, constructor, getters,
		// implicit constructor test, tests, setUp, tearDown, main, accessors. Two line breaks
		// separate members, and needSpaceBefore keeps them off the first one.
		boolean needSpaceBefore = false;

		ProposedUnitTestFixture[] testFixtures = unitTestCase.getReferencedTestFixtures();
		if (preferences.getGenerateTestFixtures())
		{
			int fixturesWithoutNames = 0;
			for (int i = 0; i < testFixtures.length; i++)
			{
				if (testFixtures[i].getValue().getSymbolicName() == null)
				{
					fixturesWithoutNames++;
				}
			}
			ArrayList deferedFixtures = new ArrayList();
			for (int i = 0; i < testFixtures.length; i++)
			{
				if (!testFixtures[i].isInherited() && testFixtures[i].getExistingFixture() == null)
				{
					if (needSpaceBefore)
					{
						writer.println();
						writer.println();
					}
					writeTestFixtureDeclaration(writer, testFixtures[i], fixturesWithoutNames > 1,
						deferedFixtures);
					needSpaceBefore = true;
				}
			}

			// Create the initializer if the there are fields that need to be initialized in the
			// initializer block (otherwise the initialization was done as part of the field
			// declaration).
			int deferedCount = deferedFixtures.size();
			// All deferred fixtures share one instance initializer block placed after the fields.
			if (deferedCount > 0)
			{
				writer.println("{"); //$NON-NLS-1$
				writer.indent();
				if (preferences.getGenerateAdditionalComments())
				{
					writer
						.println("// Initialize the test fixtures with complex initialization."); //$NON-NLS-1$
				}
				for (int i = 0; i < deferedCount; i++)
				{
					((ProposedUnitTestFixture) deferedFixtures.get(i)).writeCreationOn(writer);
				}
				writer.unindent();
				writer.print("}"); //$NON-NLS-1$
				needSpaceBefore = true;
			}
		}
		if (preferences.getGenerateConstructor())
		{
			if (needSpaceBefore)
			{
				writer.println();
				writer.println();
			}
			writeConstructor(writer);
			needSpaceBefore = true;
		}
		if (preferences.getGenerateTestFixtures()
			&& preferences.getGenerateAccessorForTestFixture())
		{
			for (int i = 0; i < testFixtures.length; i++)
			{
				if (!testFixtures[i].isInherited() && testFixtures[i].getExistingFixture() == null)
				{
					if (needSpaceBefore)
					{
						writer.println();
						writer.println();
					}
					writeTestFixtureGetter(writer, testFixtures[i]);
					needSpaceBefore = true;
				}
			}
		}
		if (unitTestCase.hasImplicitConstructor())
		{
			if (needSpaceBefore)
			{
				writer.println();
				writer.println();
			}
			writeUnitTestMethodForImplicitConstructor(writer);
			needSpaceBefore = true;
		}
		int maximumTestMethodCount = preferences.getMaximumTestMethodCount();
		ProposedUnitTestGroup[] groups = unitTestCase.getGroups();
		Arrays.sort(groups, ProposedUnitTestGroup.SORT_BY_TARGET_NAME);
		for (int i = 0; i < groups.length; i++)
		{
			ProposedUnitTest[] methods = groups[i].getUnitTests();
			if (methods.length != 0)
			{
				Arrays.sort(methods, ProposedUnitTest.SORT_BY_SUCCESS);
				int methodCount = methods.length;
				if (methodCount > maximumTestMethodCount)
				{
					methodCount = maximumTestMethodCount;
				}
				for (int j = 0; j < methodCount; j++)
				{
					if (needSpaceBefore)
					{
						writer.println();
						writer.println();
					}
					writeUnitTestMethod(writer, methods[j]);
					needSpaceBefore = true;
				}
			}
			else
			{
				// A group with no tests contributes its problems as a block comment instead.
				writeProblems(writer, groups[i].getProblems());
			}
		}
		if (preferences.getGenerateSetUpMethod())
		{
			if (needSpaceBefore)
			{
				writer.println();
				writer.println();
			}
			writeSetUpMethod(writer);
			needSpaceBefore = true;
		}
		if (preferences.getGenerateTearDownMethod())
		{
			if (needSpaceBefore)
			{
				writer.println();
				writer.println();
			}
			writeTearDownMethod(writer);
			needSpaceBefore = true;
		}
		if (preferences.getGenerateMainMethod())
		{
			if (needSpaceBefore)
			{
				writer.println();
				writer.println();
			}
			writeMainMethod(writer);
			needSpaceBefore = true;
		}
		if (!privateVariableAccessors.isEmpty())
		{
			if (needSpaceBefore)
			{
				writer.println();
				writer.println();
			}
			writePrivateVariableAccessorMethods(writer);
			needSpaceBefore = true;
		}
	}

	/**
	 * Write the constructor to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void writeConstructor(ExpressionCodeWriter writer)
	{
		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer.println(" * Initialize a newly create test instance to have the given name."); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @param name the name of the test"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		// The constructor always takes a String name, and only JUnit 3 passes it to super. main's
		// command-line mode builds tests by name through this constructor.
		writer.print("public "); //$NON-NLS-1$
		writer.print(getTestCodeTestClassName());
		writer.print("(String name)"); //$NON-NLS-1$
		writer.startMethodBody();
		if (testFramework.getId().equals("junit3"))
		{
			writer.println("super(name);");
		}
		writer.endMethodBody();
	}

	/**
	 * Write the setUp() method to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void writeSetUpMethod(ExpressionCodeWriter writer)
	{
		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer.println(" * Perform pre-test initialization."); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @throws Exception"); //$NON-NLS-1$
			writer.println(" *         if the initialization fails for some reason"); //$NON-NLS-1$
			if (testFramework.getId().equals("junit3"))
			{
				writer.println(" *"); //$NON-NLS-1$
				writer.println(" * @see TestCase#setUp()"); //$NON-NLS-1$
			}
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		// A JUnit 4 setUp is public and annotated @Before. A JUnit 3 setUp overrides the protected
		// TestCase.setUp and calls super first.
		if (testFramework.getId().equals("junit4"))
		{
			writer.println("@Before");
			writer.println("public void setUp()");
		}
		else
		{
			writer.println("protected void setUp()");//$NON-NLS-1$
		}
		writer.indent();
		writer.print("throws Exception"); //$NON-NLS-1$
		writer.unindent();
		writer.startMethodBody();
		if (testFramework.getId().equals("junit3"))
		{
			writer.println("super.setUp();"); //$NON-NLS-1$
		}
		// Fixture creation is written here only for initialization location 2, and inherited
		// fixtures are skipped.
		if (preferences.getGenerateTestFixtures()
			&& preferences.getTestFixtureInitializationLocation() == TestGenerationPreferenceNames.IN_SET_UP)
		{
			ProposedUnitTestFixture[] testFixtures = unitTestCase.getTestFixtures();
			int fixtureCount = testFixtures.length;
			if (fixtureCount > 0)
			{
				if (preferences.getGenerateAdditionalComments())
				{
					if (fixtureCount == 1)
					{
						writer.println("// Initialize the test fixture for each test that is run."); //$NON-NLS-1$
					}
					else
					{
						writer.println("// Initialize the test fixtures for each test that is run."); //$NON-NLS-1$
					}
				}
				for (int i = 0; i < fixtureCount; i++)
				{
					if (!testFixtures[i].isInherited())
					{
						testFixtures[i].writeCreationOn(writer);
					}
				}
			}
		}
		if (preferences.getGenerateAdditionalComments())
		{
			if (preferences.getIncludeToDoTagInComments())
			{
				writer.print("// "); //$NON-NLS-1$
				writer.print(getTodoTaskTag());
				writer.println(": add additional set up code here"); //$NON-NLS-1$
			}
			else
			{
				writer.println("// add additional set up code here"); //$NON-NLS-1$
			}
		}
		writer.endMethodBody();
	}

	/**
	 * Write the tearDown() method to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void writeTearDownMethod(ExpressionCodeWriter writer)
	{
		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer.println(" * Perform post-test clean-up."); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @throws Exception"); //$NON-NLS-1$
			writer.println(" *         if the clean-up fails for some reason"); //$NON-NLS-1$
			if (testFramework.getId().equals("junit3"))
			{
				writer.println(" *"); //$NON-NLS-1$
				writer.println(" * @see TestCase#tearDown()"); //$NON-NLS-1$
			}
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		// Same layout as setUp: @After and public for JUnit 4, a protected override calling super
		// first for JUnit 3.
		if (testFramework.getId().equals("junit4"))
		{
			writer.println("@After");
			writer.println("public void tearDown()");
		}
		else
		{
			writer.println("protected void tearDown()");//$NON-NLS-1$
		}
		writer.indent();
		writer.print("throws Exception"); //$NON-NLS-1$
		writer.unindent();
		writer.startMethodBody();
		if (testFramework.getId().equals("junit3"))
		{
			writer.println("super.tearDown();"); //$NON-NLS-1$
		}
		if (preferences.getGenerateAdditionalComments())
		{
			if (preferences.getIncludeToDoTagInComments())
			{
				writer.print("// "); //$NON-NLS-1$
				writer.print(getTodoTaskTag());
				writer.println(": add additional tear down code here"); //$NON-NLS-1$
			}
			else
			{
				writer.println("// Add additional tear down code here"); //$NON-NLS-1$
			}
		}
		writer.endMethodBody();
	}

	/**
	 * Write the private variable accessor methods to the given writer. The methods are only
	 * generated if they are referenced by some part of the generated tests.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void writePrivateVariableAccessorMethods(ExpressionCodeWriter writer)
	{
		writeValueOfFieldMethod(writer);
		if (privateVariableAccessors.contains("valueOfBooleanField"))
		{
			writer.println();
			writer.println();
			writeValueOfBooleanFieldMethod(writer);
		}
		if (privateVariableAccessors.contains("valueOfByteField"))
		{
			writer.println();
			writer.println();
			writeValueOfByteFieldMethod(writer);
		}
		if (privateVariableAccessors.contains("valueOfCharField"))
		{
			writer.println();
			writer.println();
			writeValueOfCharFieldMethod(writer);
		}
		if (privateVariableAccessors.contains("valueOfShortField"))
		{
			writer.println();
			writer.println();
			writeValueOfShortFieldMethod(writer);
		}
		if (privateVariableAccessors.contains("valueOfIntField"))
		{
			writer.println();
			writer.println();
			writeValueOfIntFieldMethod(writer);
		}
		if (privateVariableAccessors.contains("valueOfLongField"))
		{
			writer.println();
			writer.println();
			writeValueOfLongFieldMethod(writer);
		}
		if (privateVariableAccessors.contains("valueOfFloatField"))
		{
			writer.println();
			writer.println();
			writeValueOfFloatFieldMethod(writer);
		}
		if (privateVariableAccessors.contains("valueOfDoubleField"))
		{
			writer.println();
			writer.println();
			writeValueOfDoubleFieldMethod(writer);
		}
	}

	/**
	 * Write the 'valueOfField' method to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void writeValueOfFieldMethod(ExpressionCodeWriter writer)
	{
		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**");
			writer
				.println(" * Return the value of the field with the given name that is defined for");
			writer.println(" * the given object. The values of fields with a primitive type will be");
			writer.println(" * wrapped in an object.");
			writer.println(" *");
			writer.println(" * @param object the object for which the field is defined");
			writer.println(" * @param fieldName the name of the field being accessed");
			writer.println(" *");
			writer.println(" * @return the value of the specified field");
			writer.println(" *");
			if (testFramework.getId().equals("junit3"))
			{
				writer.println(" * @throws AssertionFailedError");
			}
			else
			{
				writer.println(" * @throws AssertionError");
			}
			writer
				.println(" *         if the value of the field could not be returned for any reason");
			writer.println(" *");
			writer.print(" * @generatedBy CodePro at ");
			writer.println(timeStamp);
			writer.println(" */");
		}
		writer.print("private Object valueOfField(Object object, String fieldName)");
		writer.startMethodBody();
		// Class<?> is written when generics are supported, which avoids a raw-type warning. The
		// raw Class is written otherwise, so the code still compiles at older source levels.
		if (compilationContext.areGenericsSupported())
		{
			writer.println("Class<?> targetClass;");
		}
		else
		{
			writer.println("Class targetClass;");
		}
		writer.println("java.lang.reflect.Field field;");
		writer.println("");
		writer.println("try {");
		writer.indent();
		writer.println("targetClass = object.getClass();");
		// The generated loop walks up the class hierarchy, because getDeclaredField only finds
		// fields declared by that exact class. setAccessible lets it read private fields. A
		// NoSuchFieldException moves on to the superclass; any other exception ends the search.
		writer.println("while (targetClass != null) {");
		writer.indent();
		writer.println("try {");
		writer.indent();
		writer.println("field = targetClass.getDeclaredField(fieldName);");
		writer.println("field.setAccessible(true);");
		writer.println("return field.get(object);");
		writer.unindent();
		writer.println("} catch (NoSuchFieldException exception) {");
		if (preferences.getGenerateAdditionalComments())
		{
			writer.indent();
			writer.println("// Ignore the exception so that we will look in the superclass");
			writer.unindent();
		}
		writer.println('}');
		writer.println("targetClass = targetClass.getSuperclass();");
		writer.unindent();
		writer.println('}');
		writer.unindent();
		writer.println("} catch (Exception exception) {");
		if (preferences.getGenerateAdditionalComments())
		{
			writer.indent();
			writer
				.println("// Ignore the exception because we don't care why we didn't find");
			writer.println("// the field, only that it wasn't found");
			writer.unindent();
		}
		writer.println('}');
		// Reaching this point means the field was not found or could not be read, so the test
		// fails with the framework's assertion error type.
		if (testFramework.getId().equals("junit3"))
		{
			writer.println("throw new AssertionFailedError(\"Could not access field \" + fieldName);");
		}
		else
		{
			writer.println("throw new AssertionError(\"Could not access field \" + fieldName);");
		}
		writer.endMethodBody();
	}

	/**
	 * Write the 'valueOfBooleanField' method to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void writeValueOfBooleanFieldMethod(ExpressionCodeWriter writer)
	{
		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer
				.println(" * Return the value of the field with the given name that is defined for"); //$NON-NLS-1$
			writer.println(" * the given object."); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @param object the object for which the field is defined"); //$NON-NLS-1$
			writer.println(" * @param fieldName the name of the field being accessed"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @return the value of the specified field"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			if (testFramework.getId().equals("junit3"))
			{
				writer.println(" * @throws AssertionFailedError"); //$NON-NLS-1$
			}
			else
			{
				writer.println(" * @throws AssertionError"); //$NON-NLS-1$
			}
			writer
				.println(" *         if the value of the field could not be returned for any reason"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		writer.print("private boolean valueOfBooleanField(Object object, String fieldName)"); //$NON-NLS-1$
		writer.startMethodBody();
		// Field.get boxes primitive values, so each typed helper casts to the wrapper and unboxes.
		// A field of another type makes the generated test throw ClassCastException.
		writer.println("return ((Boolean) valueOfField(object, fieldName)).booleanValue();"); //$NON-NLS-1$
		writer.endMethodBody();
	}

	/**
	 * Write the 'valueOfByteField' method to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void writeValueOfByteFieldMethod(ExpressionCodeWriter writer)
	{
		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer
				.println(" * Return the value of the field with the given name that is defined for"); //$NON-NLS-1$
			writer.println(" * the given object."); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @param object the object for which the field is defined"); //$NON-NLS-1$
			writer.println(" * @param fieldName the name of the field being accessed"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @return the value of the specified field"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			if (testFramework.getId().equals("junit3"))
			{
				writer.println(" * @throws AssertionFailedError"); //$NON-NLS-1$
			}
			else
			{
				writer.println(" * @throws AssertionError"); //$NON-NLS-1$
			}
			writer
				.println(" *         if the value of the field could not be returned for any reason"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		writer.print("private byte valueOfByteField(Object object, String fieldName)"); //$NON-NLS-1$
		writer.startMethodBody();
		writer.println("return ((Byte) valueOfField(object, fieldName)).byteValue();"); //$NON-NLS-1$
		writer.endMethodBody();
	}

	/**
	 * Write the 'valueOfCharField' method to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void writeValueOfCharFieldMethod(ExpressionCodeWriter writer)
	{
		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer
				.println(" * Return the value of the field with the given name that is defined for"); //$NON-NLS-1$
			writer.println(" * the given object."); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @param object the object for which the field is defined"); //$NON-NLS-1$
			writer.println(" * @param fieldName the name of the field being accessed"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @return the value of the specified field"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			if (testFramework.getId().equals("junit3"))
			{
				writer.println(" * @throws AssertionFailedError"); //$NON-NLS-1$
			}
			else
			{
				writer.println(" * @throws AssertionError"); //$NON-NLS-1$
			}
			writer
				.println(" *         if the value of the field could not be returned for any reason"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		writer.print("private char valueOfCharField(Object object, String fieldName)"); //$NON-NLS-1$
		writer.startMethodBody();
		writer.println("return ((Character) valueOfField(object, fieldName)).charValue();"); //$NON-NLS-1$
		writer.endMethodBody();
	}

	/**
	 * Write the 'valueOfShortField' method to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void writeValueOfShortFieldMethod(ExpressionCodeWriter writer)
	{
		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer
				.println(" * Return the value of the field with the given name that is defined for"); //$NON-NLS-1$
			writer.println(" * the given object."); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @param object the object for which the field is defined"); //$NON-NLS-1$
			writer.println(" * @param fieldName the name of the field being accessed"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @return the value of the specified field"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			if (testFramework.getId().equals("junit3"))
			{
				writer.println(" * @throws AssertionFailedError"); //$NON-NLS-1$
			}
			else
			{
				writer.println(" * @throws AssertionError"); //$NON-NLS-1$
			}
			writer
				.println(" *         if the value of the field could not be returned for any reason"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		writer.print("private short valueOfShortField(Object object, String fieldName)"); //$NON-NLS-1$
		writer.startMethodBody();
		writer.println("return ((Short) valueOfField(object, fieldName)).shortValue();"); //$NON-NLS-1$
		writer.endMethodBody();
	}

	/**
	 * Write the 'valueOfIntField' method to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void writeValueOfIntFieldMethod(ExpressionCodeWriter writer)
	{
		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer
				.println(" * Return the value of the field with the given name that is defined for"); //$NON-NLS-1$
			writer.println(" * the given object."); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @param object the object for which the field is defined"); //$NON-NLS-1$
			writer.println(" * @param fieldName the name of the field being accessed"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @return the value of the specified field"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			if (testFramework.getId().equals("junit3"))
			{
				writer.println(" * @throws AssertionFailedError"); //$NON-NLS-1$
			}
			else
			{
				writer.println(" * @throws AssertionError"); //$NON-NLS-1$
			}
			writer
				.println(" *         if the value of the field could not be returned for any reason"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		writer.print("private int valueOfIntField(Object object, String fieldName)"); //$NON-NLS-1$
		writer.startMethodBody();
		writer.println("return ((Integer) valueOfField(object, fieldName)).intValue();"); //$NON-NLS-1$
		writer.endMethodBody();
	}

	/**
	 * Write the 'valueOfLongField' method to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void writeValueOfLongFieldMethod(ExpressionCodeWriter writer)
	{
		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer
				.println(" * Return the value of the field with the given name that is defined for"); //$NON-NLS-1$
			writer.println(" * the given object."); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @param object the object for which the field is defined"); //$NON-NLS-1$
			writer.println(" * @param fieldName the name of the field being accessed"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @return the value of the specified field"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			if (testFramework.getId().equals("junit3"))
			{
				writer.println(" * @throws AssertionFailedError"); //$NON-NLS-1$
			}
			else
			{
				writer.println(" * @throws AssertionError"); //$NON-NLS-1$
			}
			writer
				.println(" *         if the value of the field could not be returned for any reason"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		writer.print("private long valueOfLongField(Object object, String fieldName)"); //$NON-NLS-1$
		writer.startMethodBody();
		writer.println("return ((Long) valueOfField(object, fieldName)).longValue();"); //$NON-NLS-1$
		writer.endMethodBody();
	}

	/**
	 * Write the 'valueOfFloatField' method to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void writeValueOfFloatFieldMethod(ExpressionCodeWriter writer)
	{
		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer
				.println(" * Return the value of the field with the given name that is defined for"); //$NON-NLS-1$
			writer.println(" * the given object."); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @param object the object for which the field is defined"); //$NON-NLS-1$
			writer.println(" * @param fieldName the name of the field being accessed"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @return the value of the specified field"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			if (testFramework.getId().equals("junit3"))
			{
				writer.println(" * @throws AssertionFailedError"); //$NON-NLS-1$
			}
			else
			{
				writer.println(" * @throws AssertionError"); //$NON-NLS-1$
			}
			writer
				.println(" *         if the value of the field could not be returned for any reason"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		writer.print("private float valueOfFloatField(Object object, String fieldName)"); //$NON-NLS-1$
		writer.startMethodBody();
		writer.println("return ((Float) valueOfField(object, fieldName)).floatValue();"); //$NON-NLS-1$
		writer.endMethodBody();
	}

	/**
	 * Write the 'valueOfDoubleField' method to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void writeValueOfDoubleFieldMethod(ExpressionCodeWriter writer)
	{
		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer
				.println(" * Return the value of the field with the given name that is defined for"); //$NON-NLS-1$
			writer.println(" * the given object."); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @param object the object for which the field is defined"); //$NON-NLS-1$
			writer.println(" * @param fieldName the name of the field being accessed"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @return the value of the specified field"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			if (testFramework.getId().equals("junit3"))
			{
				writer.println(" * @throws AssertionFailedError"); //$NON-NLS-1$
			}
			else
			{
				writer.println(" * @throws AssertionError"); //$NON-NLS-1$
			}
			writer
				.println(" *         if the value of the field could not be returned for any reason"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		writer.print("private double valueOfDoubleField(Object object, String fieldName)"); //$NON-NLS-1$
		writer.startMethodBody();
		writer.println("return ((Double) valueOfField(object, fieldName)).doubleValue();"); //$NON-NLS-1$
		writer.endMethodBody();
	}

	/**
	 * Write the 'main' method to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void writeMainMethod(ExpressionCodeWriter writer)
	{
		String testRunnerStyle = preferences.getTestRunnerStyle();
		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer.println(" * Launch the test."); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @param args the command line arguments"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		writer.print("public static void main(String[] args)"); //$NON-NLS-1$
		writer.startMethodBody();
		if (testFramework.getId().equals("junit3"))
		{
			// An empty runner style gives JUnit 3 tests an empty main.
			if (testRunnerStyle.length() > 0)
			{
				if (preferences.getSupportCommandLineArguments())
				{
					// With no arguments the generated main runs every test; otherwise it runs only
					// the tests named on the command line.
					writer.println("if (args.length == 0) {"); //$NON-NLS-1$
					writer.indent();
					if (preferences.getGenerateAdditionalComments())
					{
						writer.println("// Run all of the tests"); //$NON-NLS-1$
					}
					// For example, style "textui" produces
					// junit.textui.TestRunner.run(<TestClass>.class).
					writer.print("junit."); //$NON-NLS-1$
					writer.print(testRunnerStyle);
					writer.print(".TestRunner.run("); //$NON-NLS-1$
					writer.print(getTestCodeTestClassName());
					writer.println(".class);"); //$NON-NLS-1$
					writer.unindent();
					writer.println("} else {"); //$NON-NLS-1$
					writer.indent();
					if (preferences.getGenerateAdditionalComments())
					{
						writer.println("// Run only the named tests"); //$NON-NLS-1$
					}
					writer.println("TestSuite suite = new TestSuite(\"Selected tests\");"); //$NON-NLS-1$
					writer.println("for (int i = 0; i < args.length; i++) {"); //$NON-NLS-1$
					writer.indent();
					// Without a generated (String) constructor, each test is made with the
					// no-argument constructor and named with setName.
					if (preferences.getGenerateConstructor())
					{
						writer.print("suite.addTest(new "); //$NON-NLS-1$
						writer.print(getTestCodeTestClassName());
						writer.println("(args[i]));"); //$NON-NLS-1$
					}
					else
					{
						writer.print("TestCase test = new "); //$NON-NLS-1$
						writer.print(getTestCodeTestClassName());
						writer.println("();"); //$NON-NLS-1$
						writer.println("test.setName(args[i]);"); //$NON-NLS-1$
						writer.println("suite.addTest(test);"); //$NON-NLS-1$
					}
					writer.unindent();
					writer.println('}');
					writer.print("junit."); //$NON-NLS-1$
					writer.print(testRunnerStyle);
					writer.println(".TestRunner.run(suite);"); //$NON-NLS-1$
					writer.unindent();
					writer.println('}');
				}
				else
				{
					writer.print("junit."); //$NON-NLS-1$
					writer.print(testRunnerStyle);
					writer.print(".TestRunner.run("); //$NON-NLS-1$
					writer.print(getTestCodeTestClassName());
					writer.println(".class);"); //$NON-NLS-1$
				}
			}
		}
		else
		{
			// A JUnit 4 main runs the whole class through JUnitCore and ignores the arguments.
			writer.print("new org.junit.runner.JUnitCore().run("); //$NON-NLS-1$
			writer.print(getTestCodeTestClassName());
			writer.println(".class);"); //$NON-NLS-1$
		}
		writer.endMethodBody();
	}

	/**
	 * Write the declaration of an instance field on the test fixture to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 * @param testFixture
	 *            the testFixture for which the declaration is being written
	 * @param multipleFixturesWithoutNames
	 *            a flag indicating whether there are multiple test fixtures, at least one of which
	 *            has no name, and that will therefore require a counter to be added to its name
	 * @param deferedFixtures
	 *            return a list of fixtures whose creation must be deferred to the initializer
	 *            (because the creation statement is too complex for the field declaration)
	 */
	protected void writeTestFixtureDeclaration(ExpressionCodeWriter writer,
		ProposedUnitTestFixture testFixture, boolean multipleFixturesWithoutNames,
		ArrayList deferedFixtures)
	{
		String fieldName = testFixture.getFieldName();
		// A fixture is named only once; later calls reuse the stored name.
		if (fieldName == null)
		{
			String valueName = testFixture.getValue().getSymbolicName();
			String baseName;
			boolean includeCounter;
			if (valueName == null)
			{
				baseName = "fixture"; //$NON-NLS-1$
				includeCounter = multipleFixturesWithoutNames;
			}
			else
			{
				// For example, symbolic name "list" gives "fixtureList" with no counter. Unnamed
				// fixtures use "fixture" and get a counter only when more than one fixture is
				// unnamed.
				baseName = "fixture" + Character.toUpperCase(valueName.charAt(0)) //$NON-NLS-1$
					+ valueName.substring(1);
				includeCounter = false;
			}
			fieldName = nameGenerator.generateFieldName(baseName, includeCounter);
			testFixture.setFieldName(fieldName);
		}
		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer.println(" * An instance of the class being tested."); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @see "); //$NON-NLS-1$
			writer.println(getTargetClassName());
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		// Location 0 puts the creation in the declaration when it is simple and defers it to an
		// initializer block otherwise. For any other location only the field is declared; it is
		// created in setUp for 2 or lazily in the getter for 1.
		if (preferences.getTestFixtureInitializationLocation() == TestGenerationPreferenceNames.IN_FIELD_INITIALIZER)
		{
			if (testFixture.hasSimpleCreation())
			{
				writer.print("private "); //$NON-NLS-1$
				writer.print(getTargetClassName());
				writer.print(' ');
				testFixture.writeCreationOn(writer);
			}
			else
			{
				writer.print("private "); //$NON-NLS-1$
				writer.print(getTargetClassName());
				writer.print(' ');
				writer.print(fieldName);
				writer.print(';');
				deferedFixtures.add(testFixture);
			}
		}
		else
		{
			writer.print("private "); //$NON-NLS-1$
			writer.print(getTargetClassName());
			writer.print(' ');
			writer.print(fieldName);
			writer.print(';');
		}
	}

	/**
	 * Write the getter method for the test fixture to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 * @param testFixture
	 *            the testFixture for which the accessor method is being written
	 */
	protected void writeTestFixtureGetter(ExpressionCodeWriter writer,
		ProposedUnitTestFixture testFixture)
	{
		String fieldName = testFixture.getFieldName();
		// For example, field "fixtureList" gives "getFixtureList" before the generator makes it
		// unique. The final name is stored on the fixture so writeFixtureCreation can call it.
		String methodName = "get" + Character.toUpperCase(fieldName.charAt(0)) //$NON-NLS-1$
			+ fieldName.substring(1);
		methodName = nameGenerator.generateMethodName(methodName);
		testFixture.setAccessorMethodName(methodName);
		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer.println(" * Return an instance of the class being tested."); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @return an instance of the class being tested"); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @see "); //$NON-NLS-1$
			writer.println(getTargetClassName());
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		writer.print("public "); //$NON-NLS-1$
		writer.print(getTargetClassName());
		writer.print(' ');
		writer.print(methodName);
		writer.println("()"); //$NON-NLS-1$
		writer.indent();
		writer.print("throws Exception"); //$NON-NLS-1$
		writer.unindent();
		writer.startMethodBody();
		// Reads as location 1, or location 0 with a non-simple creation, because && binds tighter
		// than ||. In those cases the getter creates the fixture on first use.
		if (preferences.getTestFixtureInitializationLocation() == TestGenerationPreferenceNames.IN_ACCESSOR
			|| preferences.getTestFixtureInitializationLocation() == TestGenerationPreferenceNames.IN_FIELD_INITIALIZER
				&& !testFixture.hasSimpleCreation())
		{
			writer.print("if ("); //$NON-NLS-1$
			writer.print(fieldName);
			writer.println(" == null) {"); //$NON-NLS-1$
			writer.indent();
			testFixture.writeCreationOn(writer);
			writer.unindent();
			writer.println('}');
		}
		writer.print("return "); //$NON-NLS-1$
		writer.print(fieldName);
		writer.println(';');
		writer.endMethodBody();
	}

	/**
	 * Write a test method for a single feature of the target code to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 * @param method
	 *            the test case for which a method test is being written
	 */
	protected void writeUnitTestMethod(ExpressionCodeWriter writer, ProposedUnitTest method)
	{
		IMethodBinding methodBinding = method.getTargetMethodBinding();
		if (methodBinding.isConstructor())
		{
			writeUnitTestMethodForConstructor(writer, method);
		}
		else
		{
			writeUnitTestMethodForMethod(writer, method);
		}
	}

	/**
	 * Write a test method for a constructor of the target of the test generation to the given
	 * writer.
	 * 
	 * @param codeWriter
	 *            the writer to which the content is to be written
	 * @param constructor
	 *            the test case for which the constructor method test is being written
	 */
	protected void writeUnitTestMethodForConstructor(ExpressionCodeWriter codeWriter,
		ProposedUnitTest constructor)
	{
		// Local-variable state is reset on the given writer before it is wrapped, so names from
		// the previous test method do not carry over.
		codeWriter.resetLocalVariables();
		ExpressionCodeWriter writer = new ExpressionCodeWriter(codeWriter, compilationContext);
		IMethodBinding constructorBinding = constructor.getTargetMethodBinding();
		TypeExpression className = TypeExpression.forType(constructorBinding.getDeclaringClass());
		// '$' is replaced with '_', so for example "Outer$Inner" is passed on as "Outer_Inner".
		String testMethodName = nameGenerator.generateTestMethodName(className.getTypeName()
			.replace('$', '_'));
		constructor.setMethodName(testMethodName);
		ITypeBinding[] parameterTypes = constructorBinding.getParameterTypes();
		ITypeBinding[] argumentTypes = constructor.getArgumentTypes();
		String[] argumentNames = constructor.getArgumentNames();
		ExecutableExpression[] argumentValues = constructor.getArgumentValues();
		ExecutableExpression[] initializers = constructor.getInitializers();
		int argumentCount = argumentValues.length;
		String expectedException = constructor.getExpectedException();
		boolean isExceptionVisible = expectedException != null
			&& compilationContext.isVisible(expectedException);

		// Local names are kept per test method. Argument names are registered first, so the result
		// name is generated against them.
		nameGenerator.clearLocalVariableNames();
		nameGenerator.addLocalVariableNames(argumentNames);

		String resultName = nameGenerator.generateLocalVariableName("result");
		// A constructor test has no fixture: $fixture is left unresolved and $result names the new
		// object.
		nameGenerator.setFixtureName(null);
		nameGenerator.setResultName(resultName);

		ResolvedAssertion[] preconditions = getPreconditions(constructor, resultName);
		ResolvedAssertion[] postconditions = getPostconditions(constructor, resultName);

		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer.print(" * Run the "); //$NON-NLS-1$
			writer.print(className.getTypeName());
			writer.print('(');
			for (int i = 0; i < parameterTypes.length; i++)
			{
				if (i > 0)
				{
					writer.print(',');
				}
				writer.print(parameterTypes[i].getName());
			}
			writer.println(") constructor test."); //$NON-NLS-1$
			writeFlowPath(writer, constructor);
			if (constructor.declaresThrowable())
			{
				writer.println(" *"); //$NON-NLS-1$
				writer.println(" * @throws Throwable"); //$NON-NLS-1$
			}
			else
			{
				writer.println(" *"); //$NON-NLS-1$
				writer.println(" * @throws Exception"); //$NON-NLS-1$
			}
			writeAssertionComments(writer, preconditions);
			writeAssertionComments(writer, postconditions);
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		// JUnit 4 declares the expected exception in @Test; JUnit 3 wraps the body in the try and
		// catch written below instead.
		if (testFramework.getId().equals("junit4"))
		{
			if (expectedException != null)
			{
				writer.print("@Test(expected = ");
				writer.print(expectedException);
				writer.println(".class)");
			}
			else
			{
				writer.println("@Test");
			}
		}
		writer.print("public void "); //$NON-NLS-1$
		writer.print(testMethodName);
		writer.println("()"); //$NON-NLS-1$
		writer.indent();
		// Throws Throwable when the target declares it, so the call compiles without being caught.
		if (constructor.declaresThrowable())
		{
			writer.print("throws Throwable"); //$NON-NLS-1$
		}
		else
		{
			writer.print("throws Exception"); //$NON-NLS-1$
		}
		writer.unindent();
		writer.startMethodBody();

		// For JUnit 3, everything from the initializers to the call sits inside this try.
		if (expectedException != null && testFramework.getId().equals("junit3"))
		{
			writer.println("try {"); //$NON-NLS-1$
			writer.indent();
		}

		writeInitializers(writer, initializers);

		boolean hasMockObjects = false;
		// Indexed by argument position. Strict mocks are used, with nice mocks turned off.
		MockObjectExpression[] mockObjects = new MockObjectExpression[argumentValues.length];
		for (int i = 0; i < argumentValues.length; i++)
		{
			if (argumentValues[i] instanceof MockObjectExpression)
			{
				mockObjects[i] = (MockObjectExpression) argumentValues[i];
				mockObjects[i].setUseNiceMocks(false);
				hasMockObjects = true;
			}
		}

		argumentValues = writeArgumentCreations(writer, constructor.isVarargs(), argumentTypes,
			argumentNames, argumentValues);
		
		// Varargs expansion can change the count; for example, 3 arguments ending in a 2-element
		// array become 4.
		argumentCount = argumentValues.length;
		
	    if (hasMockObjects)
	    {
            if (preferences.getIncludeToDoTagInComments())
            {
                writer.print("// "); //$NON-NLS-1$
                writer.print(getTodoTaskTag());
                writer.println(": add mock object expectations here"); //$NON-NLS-1$
            }
            else
            {
                writer.println("// add mock object expectations here"); //$NON-NLS-1$
            }
	        writer.println();
	        for (int i = 0; i < mockObjects.length; i++)
	        {
	            if (mockObjects[i] != null)
	            {
	                VariableAccessExpression variable = argumentValues[i] instanceof VariableAccessExpression ? (VariableAccessExpression) argumentValues[i] : null;
	                
	                // Replay mode is written after the arguments exist and before the call.
	                mockObjects[i].writeReplayMode(writer, variable);
	            }
	        }
	    }

		// Captures are written before the call so they hold the state from before it runs. None
		// are written when an exception is expected.
		if (expectedException == null)
		{
			// For the moment assume that pre-conditions are not needed
			writeVariableCaptures(writer, postconditions);
		}

		// Precondition assertions are written before the call.
		writeTests(writer, constructor, preconditions);

		writer.println();
		writer.writeExpression(className);
		writer.print(' ');
		writer.print(resultName);
		writer.print(" = "); //$NON-NLS-1$
		writer.print("new "); //$NON-NLS-1$
		writer.writeExpression(className);
		writer.print('(');
		for (int i = 0; i < argumentCount; i++)
		{
			if (i > 0)
			{
				writer.print(", "); //$NON-NLS-1$
			}
			writer.writeExpression(argumentValues[i]);
		}
		writer.println(");"); //$NON-NLS-1$
		writer.println();
		if (preferences.getGenerateAdditionalComments())
		{
			if (preferences.getIncludeToDoTagInComments())
			{
				writer.print("// "); //$NON-NLS-1$
				writer.print(getTodoTaskTag());
				writer.println(": add additional test code here"); //$NON-NLS-1$
			}
			else
			{
				writer.println("// add additional test code here"); //$NON-NLS-1$
			}
		}

		if (hasMockObjects)
		{
	        for (int i = 0; i < mockObjects.length; i++)
	        {
	            if (mockObjects[i] != null)
	            {
	                VariableAccessExpression variable = argumentValues[i] instanceof VariableAccessExpression ? (VariableAccessExpression) argumentValues[i] : null;
	                
	                // Mock verification is written after the call.
	                mockObjects[i].writeVerifyMockObject(writer, variable);
	            }
	        }
		}
		
		
		if (expectedException != null && testFramework.getId().equals("junit3"))
		{
			// In JUnit 3 this fail call sits inside the try, so it is reached only when no
			// exception was thrown. The postconditions are not written in that case.
			writer.print("fail(\"The exception "); //$NON-NLS-1$
			writer.print(expectedException);
			writer.println(" should have been thrown.\");"); //$NON-NLS-1$
		}
		else
		{
			writeErrorLines(writer, constructor);
			writeTests(writer, constructor, postconditions);
		}
		if (expectedException != null && testFramework.getId().equals("junit3"))
		{
			writer.unindent();
			writer.print("} catch ("); //$NON-NLS-1$
			// When the expected exception type is not visible from the test, Throwable is caught
			// and the class is compared by name, so any other exception fails the test.
			if (isExceptionVisible)
			{
				writer.print(expectedException);
			}
			else
			{
				writer.print("Throwable"); //$NON-NLS-1$
			}
			writer.println(" exception) {"); //$NON-NLS-1$
			writer.indent();
			if (!isExceptionVisible)
			{
				writer.print("if (!exception.getClass().getName().equals(\""); //$NON-NLS-1$
				writer.print(expectedException);
				writer.println("\")) {"); //$NON-NLS-1$
				writer.indent();
				writer.print("fail(\"The exception "); //$NON-NLS-1$
				writer.print(expectedException);
				writer.println(" should have been thrown.\");"); //$NON-NLS-1$
				writer.unindent();
				writer.println('}');
			}
			if (preferences.getGenerateAdditionalComments())
			{
				writer.println("// The test succeeded by throwing the expected exception"); //$NON-NLS-1$
			}
			writer.unindent();
			writer.println('}');
		}
		
		markMethodAsUnverified(writer);

		writer.endMethodBody();

	}
	
	/**
	 * Write a test method for the implicit constructor of the target of the test generation to the
	 * given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void writeUnitTestMethodForImplicitConstructor(ExpressionCodeWriter writer)
	{
		TypeExpression className = TypeExpression.forType(unitTestCase.getTargetTypeBinding());

		String testMethodName = nameGenerator.generateTestMethodName(className.getTypeName()
			.replace('$', '_'));

		writer.resetLocalVariables();
		nameGenerator.clearLocalVariableNames();
		String resultName = nameGenerator.generateLocalVariableName("result");
		nameGenerator.setFixtureName(null);
		nameGenerator.setResultName(resultName);

		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer.print(" * Run the "); //$NON-NLS-1$
			writer.print(className.getTypeName());
			writer.println("() constructor test."); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		if (testFramework.getId().equals("junit4"))
		{
			writer.println("@Test");
		}
		writer.print("public void "); //$NON-NLS-1$
		writer.print(testMethodName);
		writer.println("()"); //$NON-NLS-1$
		writer.indent();
		writer.print("throws Exception"); //$NON-NLS-1$
		writer.unindent();
		writer.startMethodBody();

		writer.writeExpression(className);
		writer.print(' ');
		writer.print(resultName);
		writer.print(" = "); //$NON-NLS-1$
		writer.print("new "); //$NON-NLS-1$
		writer.writeExpression(className);
		writer.println("();"); //$NON-NLS-1$

		// The assertion already holds the concrete result name, so passing a null unit test writes
		// it without substitution.
		writeTests(writer, null, new ProposedUnitTestAssertion[] { ProposedUnitTestAssertion
			.assertNotNull(resultName)});

		if (preferences.getGenerateAdditionalComments())
		{
			if (preferences.getIncludeToDoTagInComments())
			{
				writer.print("// "); //$NON-NLS-1$
				writer.print(getTodoTaskTag());
				writer.println(": add additional test code here"); //$NON-NLS-1$
			}
			else
			{
				writer.println("// add additional test code here"); //$NON-NLS-1$
			}
		}

		markMethodAsUnverified(writer);
		writer.endMethodBody();
	}

	/**
	 * Write a test method for a single feature of the target code to the given writer.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 * @param method
	 *            the test case for which a method test is being written
	 */
	protected void writeUnitTestMethodForMethod(ExpressionCodeWriter writer, ProposedUnitTest method)
	{
		writer.resetLocalVariables();
		IMethodBinding methodBinding = method.getTargetMethodBinding();
		// Static targets are called on the class name and have no fixture.
		boolean isStatic = Modifier.isStatic(methodBinding.getModifiers());
		String methodName = methodBinding.getName();
		ProposedUnitTestFixture testFixture = method.getTestFixture();
		String fixtureName;
		if (testFixture == null)
		{
			fixtureName = null;
		}
		else
		{
			fixtureName = testFixture.getFieldName();
			// Falls back to the fixture value's symbolic name when no field name has been assigned
			// yet.
			if (fixtureName == null)
			{
				fixtureName = testFixture.getValue().getSymbolicName();
			}
		}
		String testMethodName;
		if (fixtureName == null)
		{
			testMethodName = nameGenerator.generateTestMethodName(methodName);
		}
		else
		{
			// For example, method "size" with fixture "fixture2" asks the generator for a name
			// based on "size_fixture2".
			testMethodName = nameGenerator.generateTestMethodName(methodName + '_' + fixtureName);
		}
		method.setMethodName(testMethodName);
		ITypeBinding[] parameterTypes = methodBinding.getParameterTypes();
		ITypeBinding[] argumentTypes = method.getArgumentTypes();
		String[] argumentNames = method.getArgumentNames();
		ExecutableExpression[] argumentValues = method.getArgumentValues();
		ExecutableExpression[] initializers = method.getInitializers();
		int argumentCount = argumentValues.length;
		String returnType = TypeExpression.forType(methodBinding.getReturnType()).getSource(
			compilationContext);
		String expectedException = method.getExpectedException();
		boolean isExceptionVisible = expectedException != null
			&& compilationContext.isVisible(expectedException);

		nameGenerator.clearLocalVariableNames();
		nameGenerator.addLocalVariableNames(argumentNames);

		String resultName;
		// A void method gets no result variable, so $result stays unresolved in its assertions.
		if (returnType.equals("void"))
		{
			resultName = null;
		}
		else
		{
			resultName = nameGenerator.generateLocalVariableName("result");
		}
		nameGenerator.setResultName(resultName);

		ResolvedAssertion[] preconditions = getPreconditions(method, resultName);
		ResolvedAssertion[] postconditions = getPostconditions(method, resultName);

		if (preferences.getGenerateJavadocComments())
		{
			writer.println("/**"); //$NON-NLS-1$
			writer.print(" * Run the "); //$NON-NLS-1$
			writer.print(returnType);
			writer.print(' ');
			writer.print(methodName);
			writer.print('(');
			for (int i = 0; i < parameterTypes.length; i++)
			{
				if (i > 0)
				{
					writer.print(',');
				}
				writer.print(parameterTypes[i].getName());
			}
			writer.println(") method test."); //$NON-NLS-1$
			writeFlowPath(writer, method);
			if (method.declaresThrowable())
			{
				writer.println(" *"); //$NON-NLS-1$
				writer.println(" * @throws Throwable"); //$NON-NLS-1$
			}
			else
			{
				writer.println(" *"); //$NON-NLS-1$
				writer.println(" * @throws Exception"); //$NON-NLS-1$
			}
			writeAssertionComments(writer, preconditions);
			writeAssertionComments(writer, postconditions);
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at "); //$NON-NLS-1$
			writer.println(timeStamp);
			writer.println(" */"); //$NON-NLS-1$
		}
		if (testFramework.getId().equals("junit4"))
		{
			if (expectedException != null)
			{
				writer.print("@Test(expected = ");
				writer.print(expectedException);
				writer.println(".class)");
			}
			else
			{
				writer.println("@Test");
			}
		}
		writer.print("public void "); //$NON-NLS-1$
		writer.print(testMethodName);
		writer.println("()"); //$NON-NLS-1$
		writer.indent();
		if (method.declaresThrowable())
		{
			writer.print("throws Throwable"); //$NON-NLS-1$
		}
		else
		{
			writer.print("throws Exception"); //$NON-NLS-1$
		}
		writer.unindent();
		writer.startMethodBody();

		// Same try, fail and catch structure as the constructor test.
		if (expectedException != null && testFramework.getId().equals("junit3"))
		{
			writer.println("try {"); //$NON-NLS-1$
			writer.indent();
		}

		writeInitializers(writer, initializers);

		if (isStatic)
		{
			fixtureName = getTargetClassName();
			nameGenerator.setFixtureName(null);
		}
		else
		{
			// Either declares a local from the getter, reuses the field, or creates a local
			// fixture; see writeFixtureCreation.
			fixtureName = writeFixtureCreation(writer, testFixture);
			nameGenerator.setFixtureName(fixtureName);
		}

		boolean hasMockObjects = false;
		MockObjectExpression[] mockObjects = new MockObjectExpression[argumentValues.length];
		for (int i = 0; i < argumentValues.length; i++)
		{
			if (argumentValues[i] instanceof MockObjectExpression)
			{
				mockObjects[i] = (MockObjectExpression) argumentValues[i];
				mockObjects[i].setUseNiceMocks(false);
				hasMockObjects = true;
			}
		}
		
		ExecutableExpression[] argumentReferences = writeArgumentCreations(writer,
			method.isVarargs(), argumentTypes, argumentNames, argumentValues);
		// Varargs expansion can make this longer than argumentValues.
		argumentCount = argumentReferences.length;
		
	    if (hasMockObjects)
	    {
            if (preferences.getIncludeToDoTagInComments())
            {
                writer.print("// "); //$NON-NLS-1$
                writer.print(getTodoTaskTag());
                writer.println(": add mock object expectations here"); //$NON-NLS-1$
            }
            else
            {
                writer.println("// add mock object expectations here"); //$NON-NLS-1$
            }
	        writer.println();
	        for (int i = 0; i < mockObjects.length; i++)
	        {
	            if (mockObjects[i] != null)
	            {
	                // Mock positions refer to the original arguments. Varargs expansion keeps the
	                // first n-1 positions in place, so those indexes still match the expanded
	                // array.
	                VariableAccessExpression variable = argumentReferences[i] instanceof VariableAccessExpression ? (VariableAccessExpression) argumentReferences[i] : null;
	                
	                mockObjects[i].writeReplayMode(writer, variable);
	            }
	        }
	    }
	    
		// Captures are written before the call so they hold the state from before it runs. None
		// are written when an exception is expected.
		if (expectedException == null)
		{
			// For the moment assume that pre-conditions are not needed
			writeVariableCaptures(writer, postconditions);
		}

		writeTests(writer, method, preconditions);

		writer.println();

		if (!returnType.equals("void"))
		{
			writer.print(returnType);
			writer.print(' ');
			writer.print(resultName);
			writer.print(" = "); //$NON-NLS-1$
		}

		// Either the class name for a static target, or the fixture local or field.
		writer.print(fixtureName);
		writer.print('.');
		writer.print(methodName);
		writer.print('(');

		for (int i = 0; i < argumentCount; i++)
		{
			if (i > 0)
			{
				writer.print(", "); //$NON-NLS-1$
			}
			writer.writeExpression(argumentReferences[i]);
		}
		writer.println(");"); //$NON-NLS-1$
		writer.println();
		if (preferences.getGenerateAdditionalComments())
		{
			if (preferences.getIncludeToDoTagInComments())
			{
				writer.print("// "); //$NON-NLS-1$
				writer.print(getTodoTaskTag());
				writer.println(": add additional test code here"); //$NON-NLS-1$
			}
			else
			{
				writer.println("// add additional test code here"); //$NON-NLS-1$
			}
		}

		if (hasMockObjects)
		{
	        for (int i = 0; i < mockObjects.length; i++)
	        {
	            if (mockObjects[i] != null)
	            {
	                VariableAccessExpression variable = argumentReferences[i] instanceof VariableAccessExpression ? (VariableAccessExpression) argumentReferences[i] : null;
	                
	                mockObjects[i].writeVerifyMockObject(writer, variable);
	            }
	        }
		}
		
		
		if (expectedException != null && testFramework.getId().equals("junit3"))
		{
			writer.print("fail(\"The exception "); //$NON-NLS-1$
			writer.print(expectedException);
			writer.println(" should have been thrown.\");"); //$NON-NLS-1$
		}
		else
		{
			writeErrorLines(writer, method);
			writeTests(writer, method, postconditions);
		}
		if (expectedException != null && testFramework.getId().equals("junit3"))
		{
			writer.unindent();
			writer.print("} catch ("); //$NON-NLS-1$
			if (isExceptionVisible)
			{
				writer.print(expectedException);
			}
			else
			{
				writer.print("Throwable"); //$NON-NLS-1$
			}
			writer.println(" exception) {"); //$NON-NLS-1$
			writer.indent();
			if (!isExceptionVisible)
			{
				writer.print("if (!exception.getClass().getName().equals(\""); //$NON-NLS-1$
				writer.print(expectedException);
				writer.println("\")) {"); //$NON-NLS-1$
				writer.indent();
				writer.print("fail(\"The exception "); //$NON-NLS-1$
				writer.print(expectedException);
				writer.println(" should have been thrown.\");"); //$NON-NLS-1$
				writer.unindent();
				writer.println('}');
			}
			if (preferences.getGenerateAdditionalComments())
			{
				writer.println("// The test succeeded by throwing the expected exception"); //$NON-NLS-1$
			}
			writer.unindent();
			writer.println('}');
		}

		markMethodAsUnverified(writer);

		writer.endMethodBody();
	}

	/**
	 * Write each initializer statement after renaming its variables to names unique within the
	 * current test method.
	 */
	private void writeInitializers(ExpressionCodeWriter writer, ExecutableExpression[] initializers)
	{
		for (int i = 0; i < initializers.length; i++)
		{
			VariableAccessExpression[] variables = VariableGatherer
				.gatherVariables(initializers[i]);
			for (int j = 0; j < variables.length; j++)
			{
				VariableAccessExpression variable = variables[j];
				variable.setVariableName(nameGenerator.generateLocalVariableName(variable
					.getVariableName()));
			}
			writer.writeExpression(initializers[i]);
			writer.println(';');
		}
	}

	/**
	 * Return the name by which the test method refers to the fixture, writing a local declaration
	 * first when one is needed.
	 */
	private String writeFixtureCreation(ExpressionCodeWriter writer, ProposedUnitTestFixture fixture)
	{
		String fixtureName;
		if (fixture.isInherited())
		{
			// An inherited fixture is read through its accessor into a local when it has one, and
			// used directly as the inherited field otherwise.
			if (fixture.getAccessorMethodName() != null)
			{
				fixtureName = nameGenerator.generateLocalVariableName("fixture");
				String fixtureSource = fixture.getAccessorMethodName() + "()";
				writer.print(getTargetClassName());
				writer.print(' ');
				writer.print(fixtureName);
				writer.print(" = "); //$NON-NLS-1$
				writer.print(fixtureSource);
				writer.println(';');
				return fixtureName;
			}
			else
			{
				return fixture.getFieldName();
			}
		}
		if (preferences.getGenerateTestFixtures())
		{
			// With generated getters, the fixture is read into a local named from "fixture".
			// Without getters, the field is used directly.
			if (preferences.getGenerateAccessorForTestFixture())
			{
				fixtureName = nameGenerator.generateLocalVariableName("fixture");
				String fixtureSource = fixture.getAccessorMethodName() + "()";
				writer.print(getTargetClassName());
				writer.print(' ');
				writer.print(fixtureName);
				writer.print(" = "); //$NON-NLS-1$
				writer.print(fixtureSource);
				writer.println(';');
				return fixtureName;
			}
			else
			{
				return fixture.getFieldName();
			}
		}
		else
		{
			fixtureName = nameGenerator.generateLocalVariableName("fixture");
			// The field name is set only while writeCreationOn runs, so the creation is written
			// with the local name. It is cleared afterwards so the fixture is not later taken to
			// have a field.
			fixture.setFieldName(fixtureName);
			fixture.writeCreationOn(writer, getTargetClassName());
			fixture.setFieldName(null);
			return fixtureName;
		}
	}

	/**
	 * Write the argument creations, expanding the elements of a variable argument array into
	 * separate arguments.
	 */
	protected ExecutableExpression[] writeArgumentCreations(ExpressionCodeWriter writer, boolean isVarargs, ITypeBinding[] argumentTypes,
			String[] argumentNames, ExecutableExpression[] argumentValues)
	{
		// Only a last argument given as an array creation is expanded; any other value is passed
		// as it is.
		if (isVarargs)
		{
			int argumentCount = argumentValues.length; 
			int lastIndex = argumentCount - 1;
			if (argumentValues[lastIndex] instanceof ArrayCreationExpression)
			{
				ExecutableExpression[] expressions = ((ArrayCreationExpression) argumentValues[argumentCount - 1]).getInitializer().getExpressions();
				int expressionCount = expressions.length;
				// Worked example: 3 arguments whose last is an array creation with 2 elements
				// gives newCount = 3 + 2 - 1 = 4. Positions 0 and 1 keep their types, names and
				// values, and positions 2 and 3 take the array's component type. An empty array
				// initializer gives newCount = 2, so the varargs argument disappears from the
				// call.
				int newCount = argumentCount + expressionCount - 1;

				ITypeBinding[] newTypes = new ITypeBinding[newCount];
				System.arraycopy(argumentTypes, 0, newTypes, 0, argumentCount - 1);
				ITypeBinding componentType = argumentTypes[lastIndex].getComponentType();
				for (int i = lastIndex; i < newCount; i++)
				{
					newTypes[i] = componentType;
				}

				String[] newNames = new String[newCount];
				System.arraycopy(argumentNames, 0, newNames, 0, argumentCount - 1);
				// Each element gets its own local name, derived from the singular form of the
				// array argument's name.
				String baseName = StringUtilities.singularize(argumentNames[lastIndex]);
				for (int i = 0; i < expressionCount; i++)
				{
					newNames[lastIndex + i] = nameGenerator.generateLocalVariableName(baseName, true);
				}

				ExecutableExpression[] newValues = new ExecutableExpression[newCount];
				System.arraycopy(argumentValues, 0, newValues, 0, argumentCount - 1);
				for (int i = 0; i < expressionCount; i++)
				{
					newValues[lastIndex + i] = expressions[i];
				}

				argumentTypes = newTypes;
				argumentNames = newNames;
				argumentValues = newValues;
			}
		}
		return writeArgumentCreations(writer, argumentTypes, argumentNames, argumentValues);
	}
	
	/**
	 * Write code that will create appropriate values for the arguments used in one of the tests.
	 * This includes rewriting any variable names so that they are unique within the test method.
	 * Arguments whose types are not currently visible are used as they are.
	 * 
	 * @param writer
	 *            the writer to which the values are to be written
	 * @param argumentTypes
	 *            the types of the arguments
	 * @param argumentNames
	 *            the names of the argument values
	 * @param argumentValues
	 *            the source of the argument values
	 * @return the expressions that reference the arguments (because some expressions have to be
	 *         moved to new locations)
	 */
	protected ExecutableExpression[] writeArgumentCreations(ExpressionCodeWriter writer,
		ITypeBinding[] argumentTypes, String[] argumentNames, ExecutableExpression[] argumentValues)
	{
		// The three arrays must have equal lengths; varargs expansion has already happened by this
		// point.
		int argumentCount = argumentTypes.length;
		ExecutableExpression[] actualArguments = new ExecutableExpression[argumentCount];
		for (int i = 0; i < argumentCount; i++)
		{
			ITypeBinding argumentType = argumentTypes[i];
			// A bounded wildcard uses its bound; for example "? extends Number" gives Number.
			if (argumentType.isWildcardType() && argumentType.getBound() != null)
			{
				argumentType = argumentType.getBound();
			}
			// Arguments whose type the test cannot name are passed inline, with no local variable.
			if (compilationContext.isVisible(argumentType))
			{
				ExecutableExpression argumentValue = argumentValues[i];
				if (argumentValue instanceof MockObjectExpression)
				{
					// A mock contributes the expression it generates rather than itself.
					argumentValue = ((MockObjectExpression) argumentValue).getGeneratedExpression();
				}
				// Rewrite the expression so that any variable names are
				// unique.
				VariableAccessExpression[] variables = VariableGatherer.gatherVariables(argumentValue);
				int variableCount = variables.length;
				String[] oldNames = new String[variableCount];
				for (int j = 0; j < variableCount; j++)
				{
					String variableName = variables[j].getVariableName();
					oldNames[j] = variableName;
					// Unnamed variables get a fresh name based on "temp". Named ones are renamed
					// only if they allow it.
					if (variableName == null)
					{
						variableName = nameGenerator.generateLocalVariableName("temp");
					}
					else
					{
						if (variables[j].canBeRenamed())
						{
							variableName = nameGenerator.generateLocalVariableName(variableName);
						}
					}
					writer.renameLocalVariable(variables[j], variableName);
				}

				try
				{
					if (argumentValue instanceof ExpressionSequence)
					{
						ExpressionSequence sequence = (ExpressionSequence) argumentValue;
						int primaryIndex = sequence.getPrimaryIndex();
						ExecutableExpression[] expressions = sequence.getExpressions();
						LeftHandSideExpression leftHandSide;
						// When the primary expression assigns to a variable, that variable takes
						// the argument's name, so later references use the same name as a plain
						// declaration would.
						if (expressions[primaryIndex] instanceof AssignmentExpression)
						{
							leftHandSide = ((AssignmentExpression) expressions[primaryIndex]).getLeftHandSide();
							if (leftHandSide instanceof VariableAccessExpression)
							{
								((VariableAccessExpression) leftHandSide).setVariableName(argumentNames[i]);
								writer.renameLocalVariable((VariableAccessExpression) leftHandSide, argumentNames[i]);
							}
						}
						else
						{
							leftHandSide = null;
						}
						int expressionCount = expressions.length;
						// The other expressions in the sequence are written as plain statements,
						// in their order, around the primary one.
						for (int j = 0; j < expressionCount; j++)
						{
							if (j == primaryIndex)
							{
								TypeExpression argumentTypeExpression;
								if (leftHandSide == null)
								{
									argumentTypeExpression = TypeExpression.forType(argumentType);
									leftHandSide = new VariableAccessExpression(argumentTypeExpression,
											argumentNames[i]);
								}
								else
								{
									argumentTypeExpression = leftHandSide.getType();
								}
								if (expressions[j] instanceof AssignmentExpression)
								{
									// In this case the variable has already been
									// declared and written.
								}
								else
								{
									writer.writeExpression(argumentTypeExpression);
									writeComments(writer, argumentValue.getType());
									writer.print(' ');
									writer.print(argumentNames[i]);
									writer.print(" = ");
								}
								writer.writeExpression(expressions[j]);
								writer.print(';');
								writeComments(writer, expressions[j]);
								writer.println();
								actualArguments[i] = leftHandSide;
							}
							else
							{
								writer.writeExpression(expressions[j]);
								writer.print(';');
								writeComments(writer, expressions[j]);
								writer.println();
							}
						}
					}
					else
					{
						writer.preStatement(argumentValue, false);
						TypeExpression argumentTypeExpression = TypeExpression
								.forType(argumentType);
						writer.writeExpression(argumentTypeExpression);
						writer.print(' ');
						writer.print(argumentNames[i]);
						writer.print(" = ");
						writer.writeExpression(argumentValue);
						writer.print(';');
						writeComments(writer, argumentValue);
						writer.println();
						// The call site refers to the new local, not to the original expression.
						actualArguments[i] = new VariableAccessExpression(argumentTypeExpression,
								argumentNames[i]);
					}
				}
				finally
				{
					// The original variable names are restored even when writing fails, so the
					// expressions read the same afterwards for any later test that writes them.
					for (int j = 0; j < variableCount; j++)
					{
						variables[j].setVariableName(oldNames[j]);
					}
				}
			}
			else
			{
				actualArguments[i] = argumentValues[i];
			}
		}
		return actualArguments;
	}
	
	/**
	 * Write code that will capture the values of any variables whose value needs to be captured in
	 * order to support the assertions. For each such variable a declaration of the variable is
	 * written, initialized to the expression that computes its value.
	 * 
	 * @param writer
	 *            the writer to which the captures are to be written
	 * @param conditions
	 *            the conditions for which variable values might need to be captured
	 */
	protected void writeVariableCaptures(ExpressionCodeWriter writer, ResolvedAssertion[] conditions)
	{
		// Captures resolve $fixture against the fixture, or against the result when there is none,
		// as in constructor tests.
		String fixtureName = nameGenerator.getFixtureName();
		if (fixtureName == null)
		{
			fixtureName = nameGenerator.getResultName();
		}
		for (int i = 0; i < conditions.length; i++)
		{
			VariableDescriptor[] descriptors = conditions[i].getVariableDescriptors();
			for (int j = 0; j < descriptors.length; j++)
			{
				writer.print(descriptors[j].getVariableType());
				writer.print(' ');
				writer.print(descriptors[j].getVariableName());
				writer.print(" = ");
				// For example, a descriptor of type int with expression "$fixture.count" writes
				// "int <temp> = fixture.count;" when the fixture is named fixture.
				writer.print(resolveVariables(fixtureName, descriptors[j].getExpression()));
				writer.println(';');
			}
		}
	}

	private void writeFlowPath(ExpressionCodeWriter writer, ProposedUnitTest unitTest)
	{
		// Flow path information is not written.
	}

	private String encodeCommentEnd(String string)
	{
		int index = string.indexOf("*/");
		if (index < 0)
		{
			return string;
		}
		return string.substring(0, index + 1) + "\" + \"" + string.substring(index + 1);
	}

	private void writeAssertionComments(ExpressionCodeWriter writer, ResolvedAssertion[] assertions)
	{
		// The " *" separator line is written once, before the first assertion that has tag source.
		// Assertions without tag source are skipped.
		boolean needsSeparator = true;
		for (int i = 0; i < assertions.length; i++)
		{
			String tagSource = assertions[i].getDBCTagSource();
			if (tagSource != null)
			{
				if (needsSeparator)
				{
					writer.println(" *");
					needsSeparator = false;
				}
				writer.print(" * @targetAssertion ");
				writer.println(encodeCommentEnd(tagSource));
			}
		}
	}

	/**
	 * Print out all the error lines associated with the unitTest as comments.
	 * 
	 * @param writer
	 *            the writer being used to generate the unit test method
	 * @param unitTest
	 *            the unit test for which the error lines are being displayed
	 */
	protected void writeErrorLines(ExpressionCodeWriter writer, ProposedUnitTest unitTest)
	{
		// Accepts a null unit test and a null list of error lines.
		if (unitTest == null)
			return;
		String[] errorLines = unitTest.getErrorLines();
		if (errorLines == null)
			return;
		for (int i = 0; i < errorLines.length; i++)
		{
			writer.print("// ");
			writer.println(errorLines[i]);
		}
	}

	/**
	 * Write code that will assert some facet of the behavior of the code being tested.
	 * 
	 * @param writer
	 *            the writer to which the tests are to be written
	 * @param unitTest
	 *            the unit test for which the tests are being written
	 * @param conditions
	 *            the conditions that need to be asserted
	 */
	protected void writeTests(ExpressionCodeWriter writer, ProposedUnitTest unitTest,
		ProposedUnitTestAssertion[] conditions)
	{
		// Static targets resolve $fixture to the class name; others resolve it to the fixture, or
		// to the result when there is no fixture. A null unit test writes the sources unchanged.
		String fixtureName;
		if (unitTest != null)
		{
			boolean isStatic = Modifier.isStatic(unitTest.getTargetMethodBinding().getModifiers());
			if (isStatic)
			{
				fixtureName = getTargetClassName();
			}
			else
			{
				fixtureName = nameGenerator.getFixtureName();
				if (fixtureName == null)
				{
					fixtureName = nameGenerator.getResultName();
				}
			}
		}
		else
		{
			fixtureName = null;
		}
		int count = conditions.length;
		for (int i = 0; i < count; i++)
		{
			writer.print(resolveVariables(fixtureName, conditions[i].getSource()));
			writer.println(';');
		}
	}

	/**
	 * Write code that will cause a test to be marked as unverified if it has an empty method body.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 */
	protected void markMethodAsUnverified(ExpressionCodeWriter writer)
	{
		if (preferences.getMarkTestMethodsAsUnverified())
		{
			int markStyle = preferences.getMarkTestMethodsAsUnverifiedStyle();
			// Style 1 writes a failing call, so the test fails until it is edited. Any other style
			// only leaves a comment.
			if (markStyle == 1)
			{
				writer.println("fail(\"unverified\");");
			}
			else
			{
				writer.println("// unverified");
			}
		}
	}

	/**
	 * Write all of the comments associated with the execution of the given expression to the given
	 * writer, or do nothing if there are no comments.
	 * 
	 * @param writer
	 *            the writer to which the comments are to be written
	 * @param expression
	 *            the expression whose comments are being written
	 */
	protected void writeComments(ExpressionCodeWriter writer, ExecutableExpression expression)
	{
		List comments = expression.getAllComments();
		int count = comments.size();
		if (count > 0)
		{
			writer.print(" /* ");
			for (int i = 0; i < count; i++)
			{
				if (i > 0)
				{
					writer.print(", ");
				}
				writer.print((String) comments.get(i));
			}
			writer.print(" */");
		}
	}

	/**
	 * Write the problems associated with a test method that could not be resolved.
	 * 
	 * @param writer
	 *            the writer to which the content is to be written
	 * @param problems
	 *            the problems being written
	 */
	protected void writeProblems(ExpressionCodeWriter writer, String[] problems)
	{
		if (problems.length > 0)
		{
			writer.println("/*");
			for (int j = 0; j < problems.length; j++)
			{
				writer.print(" * ");
				writer.println(problems[j]);
			}
			writer.println("*/");
		}
	}

	/**
	 * Return all of the pre-conditions that apply to the given unit test. The pre-conditions will
	 * be empty if the generation of precondition assertions is disabled. Resolve any references in
	 * the assertions (such as $result) to the names that will be used in the generated test method.
	 * 
	 * @param unitTest
	 *            the unit test for which preconditions are being returned
	 * @param resultName
	 *            the name of the variable containing the result
	 * @return all of the pre-conditions that apply to the given unit test
	 */
	protected ResolvedAssertion[] getPreconditions(ProposedUnitTest unitTest, String resultName)
	{
		// Only the group's preconditions are used, and the result is empty when precondition tests
		// are disabled.
		if (!preferences.getTestPreconditions())
		{
			return ResolvedAssertion.NO_ASSERTIONS;
		}
		ArrayList preconditions = new ArrayList();
		ProposedUnitTestAssertion[] assertions = unitTest.getGroup().getPreconditions();
		for (int i = 0; i < assertions.length; i++)
		{
			preconditions.add(assertionResolver.resolveAssertion(assertions[i]));
		}
		return (ResolvedAssertion[]) preconditions
			.toArray(new ResolvedAssertion[preconditions.size()]);
	}

	/**
	 * Return all of the post-conditions that apply to the given unit test. The post-conditions
	 * include default assertions (such as asserting that the return value of a method is non-null)
	 * when the unit test has no assertions of its own, the post-conditions of the test group if
	 * enabled and -- if the generation of invariant tests is enabled -- the invariants computed for
	 * the class being tested. Resolve any references in the assertions (such as $result) to the
	 * names that will be used in the generated test method.
	 * 
	 * @param unitTest
	 *            the unit test for which post-conditions are being returned
	 * @param resultName
	 *            the name of the variable containing the result
	 * @return all of the post-conditions that apply to the given unit test
	 */
	protected ResolvedAssertion[] getPostconditions(ProposedUnitTest unitTest, String resultName)
	{
		ArrayList postconditions = new ArrayList();
		ProposedUnitTestAssertion[] assertions = unitTest.getAssertions();
		int assertionCount = assertions.length;
		// Defaults are used only when the test has no assertions of its own. Group postconditions
		// and then class invariants are appended after them.
		if (assertionCount == 0)
		{
			assertions = getDefaultAssertions(resultName, unitTest.getTargetMethodBinding());
			assertionCount = assertions.length;
		}
		for (int i = 0; i < assertionCount; i++)
		{
			postconditions.add(assertionResolver.resolveAssertion(assertions[i]));
		}
		ProposedUnitTestGroup group = unitTest.getGroup();
		if (preferences.getTestPostconditions())
		{
			assertions = group.getPostconditions();
			for (int i = 0; i < assertions.length; i++)
			{
				postconditions.add(assertionResolver.resolveAssertion(assertions[i]));
			}
		}
		// Invariants are checked only for instance targets, including constructors, since a static
		// call leaves no instance to check.
		if (!Modifier.isStatic(unitTest.getTargetMethodBinding().getModifiers())
			&& preferences.getTestInvariants())
		{
			assertions = group.getTestCase().getInvariants();
			for (int i = 0; i < assertions.length; i++)
			{
				postconditions.add(assertionResolver.resolveAssertion(assertions[i]));
			}
		}
		if (postconditions.isEmpty())
		{
			return ResolvedAssertion.NO_ASSERTIONS;
		}
		return (ResolvedAssertion[]) postconditions
			.toArray(new ResolvedAssertion[postconditions.size()]);
	}

	/**
	 * Return the default assertions that are appropriate for the return value of the given method.
	 * 
	 * @param resultName
	 *            the name of the variable containing the result of the method's execution
	 * @param method
	 *            a method being tested by the test case
	 * @return default assertions that are appropriate for the return value of the given method
	 */
	private ProposedUnitTestAssertion[] getDefaultAssertions(String resultName, IMethodBinding method)
	{
		// Defaults by kind: constructors and object results are asserted non-null, boolean true,
		// char ' ', float 0.0f within 0.1f, double 0.0 within 0.1, long 0L, int 0, and byte or
		// short "(byte) 0" or "(short) 0". void gets none.
		if (method.isConstructor())
		{
			return new ProposedUnitTestAssertion[] { ProposedUnitTestAssertion
				.assertNotNull(resultName)};
		}
		ITypeBinding returnType = method.getReturnType();
		if (returnType.isPrimitive())
		{
			String typeName = returnType.getName();
			if (typeName.equals("boolean"))
			{
				return new ProposedUnitTestAssertion[] { ProposedUnitTestAssertion
					.assertTrue(resultName)};
			}
			if (typeName.equals("char"))
			{
				return new ProposedUnitTestAssertion[] { ProposedUnitTestAssertion.assertEquals(
					"' '", resultName)};
			}
			if (typeName.equals("float"))
			{
				return new ProposedUnitTestAssertion[] { ProposedUnitTestAssertion.assertEquals(
					"0.0f", resultName, "0.1f")};
			}
			if (typeName.equals("double"))
			{
				return new ProposedUnitTestAssertion[] { ProposedUnitTestAssertion.assertEquals(
					"0.0", resultName, "0.1")};
			}
			if (typeName.equals("long"))
			{
				return new ProposedUnitTestAssertion[] { ProposedUnitTestAssertion.assertEquals(
					"0L", resultName)};
			}
			if (typeName.equals("int"))
			{
				return new ProposedUnitTestAssertion[] { ProposedUnitTestAssertion.assertEquals(
					"0", resultName)};
			}
			if (typeName.equals("byte") || typeName.equals("short"))
			{
				return new ProposedUnitTestAssertion[] { ProposedUnitTestAssertion.assertEquals(
					"(" + typeName + ") 0", resultName)};
			}
			// JDT reports void as a primitive type, so it reaches this point without being logged;
			// any other unhandled primitive is logged.
			if (!typeName.endsWith("void"))
			{
				Logger.log("Failed to compute default assertions for primitive type " + typeName);
			}
			return new ProposedUnitTestAssertion[0];
		}
		return new ProposedUnitTestAssertion[] { ProposedUnitTestAssertion.assertNotNull(resultName)};
	}

	/**
	 * Return the result of substituting all of the substring keywords in the given source string
	 * with appropriate "real" names (such as replacing the string "&#36;result" with the variable
	 * name being used to refer to the result value).
	 * 
	 * @param fixtureName
	 *            the name of the text fixture, or <code>null</code> if there is none
	 * @param source
	 *            the source in which names are being resolved
	 * @return the result of substituting all of the substring keywords in the given source string
	 *         with appropriate "real" names
	 */
	protected String resolveVariables(final String fixtureName, String source)
	{
		try
		{
			// With no fixture nothing is substituted, not even $result.
			if (fixtureName == null)
			{
				return source;
			}
			// The source must parse as a Java expression; otherwise it is logged and returned
			// unchanged.
			Expression expression = ASTParsingUtilities.parseExpression(source, 0);
			if (expression == null)
			{
				Logger.log("Could not parse source: " + source);
				return source;
			}
			final ArrayList editList = new ArrayList();
			expression.accept(new ASTVisitor()
			{
				public void endVisit(SimpleName node)
				{
					String identifier = node.getIdentifier();
					// Only $result, $ret and $fixture are replaced. Other identifiers starting
					// with '$' are left, and so is a token whose replacement is null, such as
					// $result for a void method.
					if (identifier.charAt(0) == '$')
					{
						String replacement;
						if (identifier.equals("$result") || identifier.equals("$ret"))
						{
							replacement = nameGenerator.getResultName();
						}
						else if (identifier.equals("$fixture"))
						{
							replacement = fixtureName;
						}
						else
						{
							return;
						}
						if (replacement != null)
						{
							editList.add(new DeferredEdit(node.getStartPosition(), node.getLength(),
								replacement));
						}
					}
				}
			});
			if (editList.isEmpty())
			{
				return source;
			}
			DeferredEdit[] edits = (DeferredEdit[]) editList.toArray(new DeferredEdit[editList
				.size()]);
			// Apply the edits from the end of the source backwards so that positions stay valid
			Arrays.sort(edits, new Comparator()
			{
				public int compare(Object firstObject, Object secondObject)
				{
					// Sorts by descending start position. The subtraction cannot overflow because
					// both positions are non-negative offsets into the same string. For
					// "$fixture.size() == $result" the edit at 19 is applied before the edit at 0,
					// so offset 0 is still valid when its turn comes.
					return ((DeferredEdit) secondObject).getStartPosition()
						- ((DeferredEdit) firstObject).getStartPosition();
				}
			});
			String resolvedSource = source;
			for (int i = 0; i < edits.length; i++)
			{
				resolvedSource = edits[i].edit(resolvedSource);
			}
			return resolvedSource;
		}
		catch (Exception exception)
		{
			// Any failure leaves the source unchanged.
			Logger.log("Could not resolve variables in \"" + source + "\"", exception);
			return source;
		}
	}

	/**
	 * Return <code>true</code> if the test class has a method with the given name and number of
	 * arguments. The number of arguments is used as a quick way to check for compatibility.
	 * 
	 * @param testType
	 *            the Java model element representing the test case class
	 * @param methodName
	 *            the name of the method being tested
	 * @param parameterCount
	 *            the number of parameters declared on the method being tested
	 * @return <code>true</code> if the test class has a method with the given name and number
	 *         of arguments
	 */
	protected boolean hasMethod(IType testType, String methodName, int parameterCount)
	{
		if (getMethod(testType, methodName, parameterCount) != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Return the first non-static method with the given name and number of arguments if such a
	 * method is declared in the given test class. Return <code>null</code> if there is no such
	 * method.
	 * 
	 * @param testType
	 *            the Java model element representing the test case class
	 * @param methodName
	 *            the name of the method being tested
	 * @param parameterCount
	 *            the number of parameters declared on the method being tested
	 * @return the method with the given name and number of arguments if such a method is declared
	 */
	protected IMethod getMethod(IType testType, String methodName, int parameterCount)
	{
		try
		{
			// Only non-static, non-constructor methods count. The first one with a matching name
			// and parameter count wins; parameter types are not compared.
			IMethod[] methods = testType.getMethods();
			for (int i = 0; i < methods.length; i++)
			{
				IMethod method = methods[i];
				int modifiers = method.getFlags();
				if (!method.isConstructor() && !Modifier.isStatic(modifiers))
				{
					if (method.getElementName().equals(methodName)
						&& method.getParameterTypes().length == parameterCount)
					{
						return method;
					}
				}
			}
		}
		catch (JavaModelException exception)
		{
			// Assume that no method is a match.
		}
		return null;
	}

	/**
	 * Return <code>true</code> if the test class has a method with the given name and number of
	 * arguments. The number of arguments is used as a quick way to check for compatibility.
	 * 
	 * @param type
	 *            the AST node representing the test case class
	 * @param methodName
	 *            the name of the method being tested
	 * @param parameterCount
	 *            the number of parameters declared on the method being tested
	 * @return <code>true</code> if the test class has a method with the given name and number
	 *         of arguments
	 */
	protected boolean hasMethod(TypeDeclaration type, String methodName, int parameterCount)
	{
		if (getMethod(type, methodName, parameterCount) != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Return the first non-static method with the given name and number of arguments if such a
	 * method is declared in the given test class. Return <code>null</code> if there is no such
	 * method.
	 * 
	 * @param type
	 *            the AST node representing the test case class
	 * @param methodName
	 *            the name of the method being tested
	 * @param parameterCount
	 *            the number of parameters declared on the method being tested
	 * @return the method with the given name and number of arguments if such a method is declared
	 */
	private MethodDeclaration getMethod(TypeDeclaration type, String methodName, int parameterCount)
	{
		// Same rule as the IType version: non-static, non-constructor, and the first match by name
		// and parameter count.
		MethodDeclaration[] methods = type.getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			MethodDeclaration method = methods[i];
			int modifiers = method.getFlags();
			if (!method.isConstructor() && !Modifier.isStatic(modifiers))
			{
				if (method.getName().getIdentifier().equals(methodName)
					&& method.parameters().size() == parameterCount)
				{
					return method;
				}
			}
		}
		return null;
	}
	
	/**
	 * Return <code>true</code> if the javadoc of the given method contains a @generatedBy tag.
	 */
	protected boolean isGenerated(IMethod method)
	{
		if (method == null)
		{
			return false;
		}
		String source;
		try
		{
			source = method.getSource();
		}
		catch (JavaModelException e)
		{
			return false;
		}
		int javadocStart = source.indexOf("/**");
		if (javadocStart < 0)
		{
			return false;
		}
		int javadocEnd = source.indexOf("*/", javadocStart);
		if (javadocEnd < 0)
		{
			return false;
		}
		TagAnalyzer analyzer = new TagAnalyzer(source.substring(javadocStart, javadocEnd + 2));
		TagInfo[] tags = analyzer.getTags(CodeProCorePlugin.getDefault().getJavaDocPreferences(),
			new String[] { "@generatedBy" });
		if (tags.length > 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Return <code>true</code> if the javadoc of the given declaration contains a @generatedBy tag.
	 */
	protected boolean isGenerated(ASTEditor editor, BodyDeclaration method)
	{
		// Same test as for IMethod, applied to the source the editor holds for the declaration.
		if (method == null)
		{
			return false;
		}
		String source;
		try
		{
			source = editor.getSource(method);
		}
		catch (JavaModelException e)
		{
			return false;
		}
		int javadocStart = source.indexOf("/**");
		if (javadocStart < 0)
		{
			return false;
		}
		int javadocEnd = source.indexOf("*/", javadocStart);
		if (javadocEnd < 0)
		{
			return false;
		}
		TagAnalyzer analyzer = new TagAnalyzer(source.substring(javadocStart, javadocEnd + 2));
		TagInfo[] tags = analyzer.getTags(CodeProCorePlugin.getDefault().getJavaDocPreferences(),
			new String[] { "@generatedBy" });
		if (tags.length > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Return the index of the given method in the given array, or <code>-1</code> if the
	 * method does not occur in the array.
	 */
	protected int indexOf(MethodDeclaration[] methods, MethodDeclaration method)
	{
		for (int i = 0; i < methods.length; i++)
		{
			// Compared by identity, not by equals or by signature.
			if (methods[i] == method)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Return the test framework to be used when generating test cases for the given project.
	 * 
	 * @param project
	 *            the project for which the test framework will be used
	 * @return the test framework to be used when generating test cases for the given project
	 */
	protected JavaTestFramework getTestFramework(IProject project)
	{
		// The handle may refer to a project that does not exist yet.
		return JavaTestFrameworkManager.getInstance().getFrameworkFor(JavaCore.create(project),
				unitTestCase.getTestFrameworkExtensions());
	}
	
	/**
	 * Configure the Mock Object framework extension
	 * 
	 * @param testProject
	 */
	private int configureMockObjectFrameworkExtension(IJavaProject testProject)
	{
		// Set up the mock objects extensions
		JavaTestFrameworkExtension mockFrameworkExtension = JavaTestFrameworkManager.getInstance()
				.getMockFrameWorkExtensionFor(testProject);
		
		// Returns the version code passed to configureMockVersions: 1 for EasyMock 1, 2 for
		// EasyMock 2, and 0 when no extension is found or it is neither. The extension is
		// installed before the code is chosen.
		if (mockFrameworkExtension == null)
		{
		    return 0;
		}
		
		mockFrameworkExtension.installIn(testProject, new NullProgressMonitor());
		
		if (mockFrameworkExtension == EasyMock1TestFrameworkExtension.getInstance())
		{
		    return 1;
		}
		else if (mockFrameworkExtension == EasyMock2TestFrameworkExtension.getInstance())
		{
		    return 2;
		}
		else
		{
		    return 0;
		}
	}

	/**
	 * Set the mock object versions to be used for all the mock objects that appear
	 * in the test expressions
	 * 
	 * @param unitTestCase
	 * @param mockVersion 
	 */
	private void configureMockVersions(ProposedUnitTestCase unitTestCase, int mockVersion)
	{
		MockObjectVisitor.configureMockVersions(unitTestCase, mockVersion);
	}
	

	/**
	 * An object used to resolve the assertions associated with the unit test cases. This includes
	 * the replacement of tokens beginning with the '$' (such as '$result') with the actual names
	 * being used, and the determination of any variables whose values need to be captured in
	 * order to support the assertions.
	 */
	public class AssertionResolver
	{
		/**
		 * Initialize a newly created assertion resolver.
		 */
		public AssertionResolver()
		{
			super();
		}

		/**
		 * Return the resolved assertion corresponding to the given unresolved assertion.
		 * 
		 * @param assertion
		 *            the unresolved assertion
		 * @return the resolved assertion corresponding to the given unresolved assertion
		 */
		public ResolvedAssertion resolveAssertion(ProposedUnitTestAssertion assertion)
		{
			// Reads the current result and fixture names from the enclosing writer's name
			// generator, which is why this is an inner class. Variables from the expected, actual
			// and delta operands are collected into one list, in that order.
			ArrayList variableList = new ArrayList();
			ResolvedAssertion resolvedAssertion = new ResolvedAssertion(assertion.getMethodName(),
				assertion.getMessage(), parseSource(assertion.getExpected(), variableList),
				parseSource(assertion.getActual(), variableList), parseSource(assertion.getDelta(),
					variableList));
			resolvedAssertion.variables = variableList;
			resolvedAssertion.setDBCTagSource(assertion.getDBCTagSource());
			return resolvedAssertion;
		}

		/**
		 * Parse the given source string, replacing any named values substrings (such as the string
		 * &quot;&#36;result&quot;) with the name being used for the variable.
		 * 
		 * @param source
		 *            the source string being parsed
		 * @param variableList
		 *            a list to which descriptions of variables are added
		 * @return the resolved source string
		 */
		private String parseSource(String source, ArrayList variableList)
		{
			if (source == null)
			{
				return null;
			}
			int start = 0;
			int index = indexOfVariable(source, start);
			if (index < 0)
			{
				return source;
			}
			StringBuffer buffer = new StringBuffer();
			while (index >= 0)
			{
				buffer.append(source.substring(start, index));
				String variableName;
				// For example, "$result != null" with result name "result2" becomes "result2 !=
				// null". A token whose name is not known yet is kept as written.
				if (source.startsWith("$result", index))
				{
					variableName = nameGenerator.getResultName();
					if (variableName == null)
					{
						buffer.append("$result");
					}
					else
					{
						buffer.append(variableName);
					}
					start = index + "$result".length();
				}
				else if (source.startsWith("$ret", index))
				{
					variableName = nameGenerator.getResultName();
					if (variableName == null)
					{
						buffer.append("$ret");
					}
					else
					{
						buffer.append(variableName);
					}
					start = index + "$ret".length();
				}
				else if (source.startsWith("$fixture", index))
				{
					variableName = nameGenerator.getFixtureName();
					if (variableName == null)
					{
						buffer.append("$fixture");
					}
					else
					{
						buffer.append(variableName);
					}
					start = index + "$fixture".length();
				}
				else if (source.startsWith("$pre", index))
				{
					// $pre(type, expression) is replaced by a fresh temp name and recorded as a
					// variable to capture. For example "$pre(int, $fixture.count) + 1" becomes
					// "<temp> + 1" with a descriptor of type int and expression "$fixture.count".
					// The expression runs to the first ')' after the comma, so it cannot itself
					// contain a closing parenthesis. A malformed $pre returns the whole source
					// unchanged.
					variableName = nameGenerator.generateLocalVariableName("temp");
					buffer.append(variableName);
					index = source.indexOf('(', index + "$pre".length());
					if (index < 0)
					{
						return source;
					}
					start = index + 1;
					index = source.indexOf(',', start);
					if (index < 0)
					{
						return source;
					}
					String variableType = source.substring(start, index).trim();
					start = index + 1;
					index = source.indexOf(')', start);
					if (index < 0)
					{
						return source;
					}
					String expression = source.substring(start, index).trim();
					variableList.add(new VariableDescriptor(variableName, variableType,
						expression));
					start = index + 1;
				}
				else
				{
					return source;
				}
				index = indexOfVariable(source, start);
			}
			buffer.append(source.substring(start));
			return buffer.toString();
		}

		/**
		 * Return the index of the first variable substring (substring beginning with '$') in the
		 * given string starting at the given index. Return <code>-1</code> if the remainder of
		 * the string does not contain a variable substring.
		 * 
		 * @param string
		 *            the string to be searched
		 * @param startIndex
		 *            the index at which searching is to begin
		 * @return the index of the first variable substring found
		 */
		private int indexOfVariable(String string, int startIndex)
		{
			// A '$' not followed by one of the four token names is skipped, as in "a$b".
			int index = string.indexOf('$', startIndex);
			while (index >= 0)
			{
				if (string.startsWith("$result", index) || string.startsWith("$ret", index)
					|| string.startsWith("$fixture", index) || string.startsWith("$pre", index))
				{
					return index;
				}
				index = string.indexOf('$', index + 1);
			}
			return index;
		}
	} // end inner class AssertionResolver


	/**
	 * An assertion whose operand tokens have been replaced. It also carries the variables that
	 * must be captured before the tested call, so the operands can refer to earlier values.
	 */
	public static class ResolvedAssertion extends ProposedUnitTestAssertion
	{
		/**
		 * The descriptions of the variables whose values need to be captured in order to support the
		 * variable references made by operands of the assertion. This list might make reference to
		 * other variables.
		 */
		private ArrayList variables;

		/**
		 * An empty array of resolved assertions.
		 */
		public static final ResolvedAssertion[] NO_ASSERTIONS = new ResolvedAssertion[0];

		/**
		 * Initialize a newly created resolved assertion to assert the properties included in the
		 * operand values.
		 * 
		 * @param methodName
		 *            the name of the assertion method
		 * @param message
		 *            the message associated with the assertion
		 * @param expected
		 *            the expected value, or <code>null</code> if no value is expected
		 * @param actual
		 *            the actual value, or <code>null</code> if no value is expected
		 * @param delta
		 *            the delta value, or <code>null</code> if no value is expected
		 */
		public ResolvedAssertion(String methodName, String message, String expected, String actual,
			String delta)
		{
			super(methodName, message, expected, actual, delta);
		}

		/**
		 * Return an array containing the descriptors for the variables that need to be captured in
		 * order to support this assertion.
		 * @return an array of variables that need to be captured to support this assertion
		 */
		public VariableDescriptor[] getVariableDescriptors()
		{
			// AssertionResolver sets the list directly; a null list gives an empty array.
			if (this.variables == null)
			{
				return new VariableDescriptor[0];
			}
			return (VariableDescriptor[]) this.variables
				.toArray(new VariableDescriptor[this.variables.size()]);
		}

		/**
		 * Return a string representation of the receiver suitable for debugging.
		 * @return a string representation of the receiver
		 */
		public String toString()
		{
			return "\"" + getSource() + "\"";
		}
	} // end static inner class ResolvedAssertion
	
	/**
	* A description of a variable whose value needs to be captured in order to support some
	* assertion.
	* @see UnitTestWriter.ResolvedAssertion
	*/
	public static class VariableDescriptor
	{
		/**
		 * The name of the variable whose value is being captured.
		 */
		private String variableName;

		/**
		 * The type of the variable whose value is being captured.
		 */
		private String variableType;

		/**
		 * The expression to be evaluated to compute the value.
		 */
		private String expression;

		/**
		 * Initialize a newly created descriptor according to the given description.
		 * @param variableName
		 *            the name of the variable whose value is being captured
		 * @param variableType
		 *            the type of the variable whose value is being captured
		 * @param expression
		 *            the expression to be evaluated to compute the value
		 */
		public VariableDescriptor(String variableName, String variableType, String expression)
		{
			super();
			this.variableName = variableName;
			this.variableType = variableType;
			this.expression = expression;
		}

		/** Return the name of the variable whose value is being captured. */
		public String getVariableName()
		{
			return this.variableName;
		}

		/** Return the type of the variable whose value is being captured. */
		public String getVariableType()
		{
			return this.variableType;
		}

		/** Return the expression to be evaluated to compute the value. */
		public String getExpression()
		{
			return this.expression;
		}
	} // end static inner class VariableDescriptor
	
	/**
	 * An edit that needs to be performed to resolve a place holder in a condition. The edit is
	 * deferred so that several edits can be collected from one parse of the source and then
	 * applied.
	 */
	public static class DeferredEdit
	{
		/**
		 * The position at which replacement is to occur.
		 */
		private int startPosition;

		/**
		 * The length of the source to be replaced.
		 */
		private int length;

		/**
		 * The string to be replaced by.
		 */
		private String replacement;

		/**
		 * Initialize a newly create edit to replace the characters in a source string between the
		 * start position and the start position plus the length with the replacement string.
		 * 
		 * @param startPosition
		 *            the position at which replacement is to occur
		 * @param length
		 *            the length of the source to be replaced
		 * @param replacement
		 *            the string to be replaced by
		 */
		public DeferredEdit(int startPosition, int length, String replacement)
		{
			super();
			this.startPosition = startPosition;
			this.length = length;
			this.replacement = replacement;
		}

		/**
		 * Return the start position of the edit.
		 * @return the start position of the edit
		 */
		public int getStartPosition()
		{
			return this.startPosition;
		}

		/**
		 * Perform this edit on the given source string.
		 * @param source
		 *            the source being modified
		 * @return the result of performing this edit on the given source
		 */
		public String edit(String source)
		{
			// For example, on "$result != null" with start 0, length 7 and replacement "result2",
			// the result is "result2 != null". Edits must be applied from the highest start
			// downward, because each edit shifts every position after it.
			return source.substring(0, startPosition) + replacement
				+ source.substring(startPosition + length);
		}
	} // end static inner class DeferredEdit
	
}

package com.lanrivia.assist.eclipse.junit.generation.core;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.JUnitUtilities;
import com.lanrivia.assist.eclipse.analysis.util.TypeHierarchyCache;
import com.lanrivia.assist.eclipse.core.model.jdt.AbstractJDTVisitor;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.assist.eclipse.core.util.template.Template;
import com.lanrivia.assist.eclipse.core.util.template.TemplateContext;
import com.lanrivia.assist.eclipse.junit.generation.filter.TargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.parser.FieldUsageInfoManager;
import com.lanrivia.assist.eclipse.junit.generation.parser.TestCaseParser;
import com.lanrivia.assist.eclipse.junit.generation.results.DeveloperTestGenerationIssue;
import com.lanrivia.assist.eclipse.junit.generation.results.NotValidTypeForTestGenIssue;
import com.lanrivia.assist.eclipse.junit.generation.results.ObjectNotCreatedIssue;
import com.lanrivia.assist.eclipse.junit.generation.results.ReturnTypeNotVisibleIssue;
import com.lanrivia.assist.eclipse.junit.generation.results.TestCaseNotWrittenIssue;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenNode;
import com.lanrivia.assist.eclipse.junit.generation.results.UnexpectedExceptionIssue;
import com.lanrivia.assist.eclipse.junit.generation.type.TypeTestGenerationServices;
import com.lanrivia.assist.eclipse.junit.generation.util.AssertionGenerator;
import com.lanrivia.assist.eclipse.junit.generation.util.OverriddenTestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.generation.util.TemplateUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueManager;
import com.lanrivia.assist.eclipse.junit.generation.values.ExecutableExpressionBuilder;
import com.lanrivia.assist.eclipse.junit.generation.values.TypeInfoManager;
import com.lanrivia.assist.eclipse.junit.generation.writer.UnitTestWriter;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCompilationUnit;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTest;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestFixture;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestGroup;
import com.lanrivia.assist.eclipse.junit.model.target.TargetType;
import com.lanrivia.assist.eclipse.junit.ui.util.TestCaseGenerator;
import com.lanrivia.eclipse.analysis.dataflow.decoration.MethodDecoration;
import com.lanrivia.eclipse.analysis.dataflow.decorator.CompilationUnitDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.DataflowOptions;
import com.lanrivia.eclipse.analysis.dataflow.decorator.TypeDecorator;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.dataflow.variables.VariableMap;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;
import com.lanrivia.eclipse.analysis.flowpath.core.ExceptionThrownDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class DefaultTypeTestGenerator implements TypeTestGenerator
{
    /** The currently active test generation services */
    private TypeTestGenerationServices testGenerationServices;

    ////////////////////////////////////////////////////////////////////////////
    //
    // TypeTestGenerator interface
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Create a new TypeTestGenerationBid for the
     * TypeTestGenerator
     *
     * @param   target  The proposed TypeDescriptor for which we
     *      are bidding to
     * @return  the newly created TypeTestGenerationBid
     */
    public TypeTestGenerationBid getBidFor(final TypeDescriptor target)
    {
        // The bid does not depend on the target, so every type gets the same value.
        final TypeTestGenerationBid ret =
            new TypeTestGenerationBid(this, InterestLevel.MILD_INTEREST);

        return ret;
    }

    /**
     * Generate the test for the specified TypeTestGenerationBid.
     *
     * @param bid   The TypeTestGenerationBid previously awarded by this TypeTestGenerator
     * @param target    The TypeDescriptor for which we are generating tests
     */
    public TestGenerationResult generateTestFor(
        final TypeTestGenerationBid bid,
        final TypeDescriptor target,
        final TypeTestGenerationServices services,
        final IProgressMonitor progressMonitor)
    {
        // don't do anything if we've already been cancelled
        if (progressMonitor.isCanceled())
            return services.getTestResult();
        
        // The helper methods read the services from this field, not from a parameter, so it is set
        // before any of them run. Because the field is shared, overlapping calls on one instance
        // would overwrite each other's services. A call cancelled before this point returns
        // without touching status or preferences.
        this.testGenerationServices = services;

        // The original is kept so the finally block can put it back. Everything configured during
        // this call is applied to the overriding object, not to the original reference.
        final TestGenerationPreferences originalPreferences = services.getOptions().getPreferences();
        final TestGenerationPreferences newPreferences =
            new OverriddenTestGenerationPreferences(originalPreferences);

        final TestGenerationResult generationResults = services.getTestResult();

        generationResults.addIType(target.getType());
        generationResults.updateITypeStatus(target.getType(), TestGenNode.IN_PROGRESS_STATUS);

        // A rejected type still passes through the finally block, so it is marked done and the
        // original preferences are set back.
        boolean generateForThisType = true;

        final ITypeBinding targetTypeBinding = target.getTypeBinding();

        // UI classes, annotations and test classes are not valid targets
        if (isUIClass( targetTypeBinding ))
        {            
            final NotValidTypeForTestGenIssue issue = new NotValidTypeForTestGenIssue(target.getJavaProject(), targetTypeBinding, "cannot generate tests for UI classes"); //$NON-NLS-1$
            generationResults.addIssueToType(issue);
            generateForThisType = false;
        }
        else if (targetTypeBinding.isAnnotation())
        {
            final NotValidTypeForTestGenIssue issue = new NotValidTypeForTestGenIssue(target.getJavaProject(), targetTypeBinding, "cannot generate tests for annotations"); //$NON-NLS-1$
            generationResults.addIssueToType(issue);
            generateForThisType = false;
        }
        else if ( JUnitUtilities.isTestRelatedClass( targetTypeBinding ) )
        {          
            final NotValidTypeForTestGenIssue issue = new NotValidTypeForTestGenIssue(target.getJavaProject(), targetTypeBinding, "cannot generate tests for test classes"); //$NON-NLS-1$
            generationResults.addIssueToType(issue);
            generateForThisType = false;
        }

        try
        {
            if (generateForThisType)
            {
                // The override is installed before configurePreferences and generation, since both
                // read preferences through services.getOptions().
                services.getOptions().setPreferences(newPreferences);

                // configure the preferences to our needs.
                configurePreferences(bid, target, services, newPreferences);

                // use the flow-path engine if enabled, otherwise fall back to the old generator
                if (originalPreferences.getUseDataflowTestCodeGenerator())
                {
                    // Three work units: one for creating the test compilation unit, one for the
                    // method loop, and one for writing the test case. The old path below uses two,
                    // both handed to TestCaseGenerator.
                    progressMonitor.beginTask(
                        new StringBuffer("Generating test for ") //$NON-NLS-1$
                            .append(target.getTypeBinding().getQualifiedName())
                            .toString(),
                        3);

                    try
                    {
                        // The target type is added to the mock-object negative patterns for the
                        // whole dataflow run. It is removed in the finally block so the pattern
                        // does not stay behind if generation throws.
                        newPreferences.addMockObjectNegativePattern(target.getType().getFullyQualifiedName());
                        generateNewTestFor(bid, target, services.getTestResult(), progressMonitor);
                    }
                    finally
                    {
                        newPreferences.removeMockObjectNegativePattern(target.getType().getFullyQualifiedName());
                    }
                }
                else
                {
                    progressMonitor.beginTask(
                        new StringBuffer("Generating test for ") //$NON-NLS-1$
                            .append(target.getTypeBinding().getQualifiedName())
                            .toString(),
                        2);

                    generateOldTestFor(bid, target, services.getTestResult(), progressMonitor);
                }
            }
        }
        catch(final InterruptedException ie)
        {
            // ignore
        }
        finally
        {
            // The preferences are restored through the field, so this order matters: clearing
            // testGenerationServices first would leave nothing to restore through. The type is
            // marked done here on every exit, including rejection, cancellation and exceptions.
            generationResults.updateITypeStatus(target.getType(), TestGenNode.DONE_STATUS);

            // reset the test gen options to the original preferences
            testGenerationServices.getOptions().setPreferences(originalPreferences);

            // set the services to null just to be on the safe side
            // we don't want this information to be stale or left around.
            this.testGenerationServices = null;

            // done with this progress monitor
            progressMonitor.done();
        }

        return generationResults;
    }
    
    /**
     * @return the name of the test generator that the user selected in test gen scenario. 
     */
    public String getUserGeneratorName()
    {
        // subclasses will override
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Test Generation
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Create the appropriate UnitTestWriter to use.
     *
     * @param   preferences The TestGenerationPreferences that we need to use
     *
     * @return  the appropriate UnitTestWriter.
     */
    public UnitTestWriter createUnitTestWriter(final TestGenerationPreferences preferences)
    {
        // Subclasses may return a different writer. Both generation paths call this with the
        // preferences in effect for the current call.
        return new UnitTestWriter(preferences);
    }

    /**
     * Configure the preferences so that they are set up for whatever optimizations this
     * TypeTestGenerator calls for.
     *
     * @param   bid The bid that was originally accepted
     * @param   target  The target TypeDescriptor
     * @param   services    The various test generation services
     * @param   preferences The preferences to configure
     */
    protected void configurePreferences(
        final TypeTestGenerationBid bid,
        final TypeDescriptor target,
        final TypeTestGenerationServices services,
        final TestGenerationPreferences preferences)
    {
        // These are the overriding preferences for this call, so turning fixtures off ends when
        // the original preferences are restored.
        if (preferences.getUseDataflowTestCodeGenerator())
        {
            // don't need to gen fixtures for new Dataflow gen
            preferences.setGenerateTestFixtures(false);
        }
    }

    /**
     * Generate a test using the "old" DefaultTestGenerator code.  This does
     * 3 things:<ul>
     * <li>Creates a TestCaseGenerator</li>
     * <li>Generates the test case</li>
     * <li>Update the test generation result with the new test case</li>
     * </ul>
     *
     * @param   bid The bid that was originally accepted
     * @param   target  The target TypeDescriptor
     * @param   generationResult    The TestGenerationResults to be updated
     * @param   progressMonitor The progress monitor to use
     */
    private void generateOldTestFor(
        final TypeTestGenerationBid bid,
        final TypeDescriptor target,
        final TestGenerationResult generationResult,
        final IProgressMonitor progressMonitor)
    throws InterruptedException
    {
        final TestGenerationOptions options = this.testGenerationServices.getOptions();

        final TestCaseGenerator testCaseGenerator =
            new TestCaseGenerator(options,
                createUnitTestWriter(options.getPreferences()),
                generationResult);

        testCaseGenerator.generateTestCase(target.getCompilationUnit(), target.getTypeDeclaration(),
            options.getFilter(), progressMonitor);

        // Every generated test is added, and the first becomes the created test case. An empty
        // array leaves the created test case unset.
        generationResult.addNewTests( testCaseGenerator.getGeneratedTests() );
        if (testCaseGenerator.getGeneratedTests().length > 0)
            generationResult.setCreatedTestCase( testCaseGenerator.getGeneratedTests()[0] );
    }

    private void generateNewTestFor(
        final TypeTestGenerationBid bid,
        final TypeDescriptor target,
        final TestGenerationResult generationResult,
        final IProgressMonitor progressMonitor)
    throws InterruptedException 
    {
        final IType type = target.getType();

        // get the current test gen preferences
        final TestGenerationPreferences testGenerationPreferences =
            testGenerationServices.getOptions().getPreferences();

        // create the "right" writer
        final UnitTestWriter writer =
            createUnitTestWriter(testGenerationPreferences);
        // The default name is null, and subclasses may supply one.
        writer.setGeneratorName(getUserGeneratorName());
            
        // get the type declaration
        final AbstractTypeDeclaration targetType = target.getTypeDeclaration();
        
        // decorate the target type to get the flow-paths
        decorateTargetType( target );

        // create the ProposedUnitTestCase
        final ProposedUnitTestCase testCase =
            new ProposedUnitTestCase(
                    buildTargetType(type.getCompilationUnit(), targetType, new FieldUsageInfoManager(targetType.getAST(), type.getJavaProject())),
                    new IJavaProject[0]);
        
        // This runs before the writer locates or creates the compilation unit, so customizations
        // are already in place when the test case is handed to it.
        customizeProposedUnitTestCase(testCase);

        // get the compilation unit for the test case (note: create first)
        final ICompilationUnit compilationUnit =
            writer.getOrCreateCompilationUnit(testCase, new SubProgressMonitor(progressMonitor, 1));
        // The unit is recorded as the created test case even if no tests are written to it later.
        generationResult.setCreatedTestCase(compilationUnit);

        // create the in-memory cache of test values
        final UnitTestValueManager valueManager =
            new UnitTestValueManager(
                compilationUnit,
                testGenerationPreferences,
                new TypeHierarchyCache());

        // create the TypeInfoManager needed for the value/expression conversion
        final TypeInfoManager typeInfoManager =
            new TypeInfoManager(
                    compilationUnit.getJavaProject(),
                testGenerationServices.getASTCache(),
                valueManager);

        // determine if we're updating the test code, if so
        // we need to see if the test exists and parse out
        // the test is parts, otherwise, we just want to write out the
        // files as new.
        final boolean update = testGenerationServices.getOptions().getUpdate();

        // In update mode the existing test class is parsed, and the test case matching the new
        // unit's name becomes the basis for the update. When none matches, the existing test case
        // is set to null.
        if (update)
        {
            final ExistingUnitTestCompilationUnit existingCompilationUnit =
                TestCaseParser.parseTestCase(compilationUnit, target.getCompilationUnit(),
                    testGenerationPreferences);
            final ExistingUnitTestCase existingTestCase =
                findTestCase(compilationUnit, existingCompilationUnit);

            testCase.setExistingTestCase(existingTestCase);
        }

        // generate the unit tests for each method
        final TargetMethodFilter filter = testGenerationServices.getOptions().getFilter();
        // Only methods declared directly in the target type are visited. Other body declarations,
        // including nested types, are skipped. A method needs both the filter and shouldGenerate
        // to agree.
        final List members = targetType.bodyDeclarations();
        final int memberCount = members.size();
        for (int i=0; i<memberCount; i++)
        {
            final BodyDeclaration member = (BodyDeclaration)members.get(i);
            if ( (member instanceof MethodDeclaration) == false)
                continue;
            final MethodDeclaration targetMethod = (MethodDeclaration)member;
            if (filter.shouldGenerateUnitTests(targetMethod, type) && shouldGenerate(targetMethod))
            {
                IMethod iMethod = null;

                final IJavaElement javaElement =
                    ASTNodeUtilities.getJavaElement(
                        type.getCompilationUnit(),
                        targetMethod
                        );

                // The element lookup is tried first, and a search by declaration is the fallback.
                // When both fail, tests are still generated, but the method is not added to the
                // result and gets no status updates.
                if (javaElement != null && javaElement instanceof IMethod)
                {
                    iMethod = (IMethod)javaElement;
                }
                else
                {
                    // try to find the method based upon the MethodDeclaration
                    iMethod =
                        ASTNodeUtilities.findMethod(
                            target.getType(),
                            targetMethod);
                }
                if ( iMethod == null )
                {
                    Logger.log("Could not find method "+targetMethod.getName().getIdentifier()+" in "+target.getType().getElementName());
                    generateTestsFor(
                            testCase,
                            compilationUnit,
                            target,
                            typeInfoManager,
                            targetMethod);
                }
                else
                {
                    generationResult.addIMethod(iMethod);
                    generationResult.updateIMethodStatus(iMethod, TestGenNode.IN_PROGRESS_STATUS);

                    generateTestsFor(
                            testCase,
                            compilationUnit,
                            target,
                            typeInfoManager,
                            targetMethod);

                    generationResult.updateIMethodStatus(iMethod, TestGenNode.DONE_STATUS);
                }
            }
        }
        // A single unit of work covers the whole loop, however many methods it has.
        progressMonitor.worked(1);

        // write out the unit test case
        try
        {
            final ICompilationUnit testCompilationUnit = 
                writer.writeUnitTestCase(
                    testCase,
                    testGenerationServices.getOptions().getUpdate(),
                    generationResult,
                    new SubProgressMonitor(progressMonitor, 1)
                    );
            // Only a non-null unit from the writer counts as a new test.
            if ( testCompilationUnit != null )
            {
                generationResult.addNewTest(compilationUnit);
            }
        }
        // report the failure as an issue instead of propagating it
        catch ( InterruptedException ex )
        {
        	Logger.log("Could not write test case", ex);
            final TestCaseNotWrittenIssue testCaseNotWrittenIssue = new TestCaseNotWrittenIssue( type.getCompilationUnit().getJavaProject(), ex);
            generationResult.addIssueToType( testCaseNotWrittenIssue );
        }
        catch ( Exception ex )
        {
        	Logger.log("Could not write test case", ex);
            final TestCaseNotWrittenIssue testCaseNotWrittenIssue = new TestCaseNotWrittenIssue( type.getCompilationUnit().getJavaProject(), ex);
            generationResult.addIssueToType( testCaseNotWrittenIssue );
        }
    }

	private void generateTestsFor(
        final ProposedUnitTestCase testCase,
        final ICompilationUnit compilationUnit,
        final TypeDescriptor target,
        final TypeInfoManager expressionConverter,
        final MethodDeclaration targetMethod)
    {
        final IMethodBinding methodBinding = targetMethod.resolveBinding();
        final ITypeBinding declaringClass = methodBinding.getDeclaringClass();
        final ProposedUnitTestGroup testGroup =
            testCase.getOrCreateGroupFor(
                targetMethod,
                targetMethod.isVarargs());

		// Try to avoid generating test code that won't compile into the class
		final ITypeBinding returnType = methodBinding.getReturnType();
		// Tests are only produced when the return type is void or visible from the target type.
		// Otherwise an issue is recorded and no flow path is examined. The group has already been
		// created at this point, so it remains even when the method is skipped.
		if (! (ITypeBindingUtilities.isVoid(returnType) || isVisible(testCase.getTargetTypeBinding(), returnType))) {
        	String returnTypeName = returnType.getQualifiedName();
			this.testGenerationServices.getTestResult().addIssueToMethod(
					new ReturnTypeNotVisibleIssue(testCase.getTargetProject(), returnTypeName));
			return;
		}

        // generate flow-paths for this method
        final MethodDecoration decoration =
            (MethodDecoration)targetMethod.getProperty(
                "com.lanrivia.property.dataflow.decoration");
        if (decoration == null)
            return;

        final VariableMap variableMap = decoration.getVariableMap();
        if(variableMap == null) return;

        final Variable[] parameters = getParameterVariables(targetMethod, variableMap);
        final int parameterCount = parameters.length;

        final FlowPath[] flowPaths = decoration.getFlowPaths();
        for (int i=0; i<flowPaths.length; i++)
        {
            final FlowPath flowPath = flowPaths[i];
            // Without final states no values can be built, so the path is reported as a developer
            // issue and skipped.
            final VariableStates finalStates = decoration.getFinalStates(flowPath);

            if (finalStates == null)
            {
                if (Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration"))
                {
                    Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", "Invalid flow path:\r\n" + flowPath); //$NON-NLS-1$
                }

                this.testGenerationServices.getTestResult().addIssueToMethod(
                        new DeveloperTestGenerationIssue(compilationUnit.getJavaProject(),
                                4,
                                "Final states of a flowpath was null for " + compilationUnit.getElementName()+"#"+targetMethod.getName().getIdentifier(),  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                                "Invalid flow path:\r\n" + flowPath));  //$NON-NLS-1$

                continue;
            }

            // are we going to use this flow path
            boolean validPath = true;

            final ExecutableExpressionBuilder builder =
                new ExecutableExpressionBuilder( compilationUnit,
                        target,
                        testGenerationServices,
                        expressionConverter,
                        finalStates );

            // first build the value for the "this" instance
            ExecutableExpression thisInstance;
            // Only instance methods need a receiver. Constructors and static methods leave
            // thisInstance null, so no fixture is attached to their tests.
            if (!methodBinding.isConstructor() && !Modifier.isStatic(methodBinding.getModifiers()) )
            {
                TestGenerationPreferences testGenPrefs =
                    testGenerationServices.getOptions().getPreferences();

                final String typeName = declaringClass.getQualifiedName();
                try
                {
                    // add type name to mock object list
                    testGenPrefs.addMockObjectNegativePattern(typeName);

                    // create the fixture
                    thisInstance = buildValueForFixture(
                        builder,
                        finalStates,
                        variableMap.getThis(declaringClass));

                    // we've got a problem (failed to build a fixture)
                    // the test case may not have enough resolved values
                    if (thisInstance == null || thisInstance.isNull())
                    {
                    	// create an 'Object not created' issue for the uncreated object...

                        // try to get the java element of the Object in question...
                        IType uncreatedType =
                            ITypeBindingUtilities.getJavaElement(
                                    declaringClass,
                                    compilationUnit.getJavaProject());

                        // An issue is only recorded when the declaring class resolves to an IType.
                        // Either way the path is rejected, and it is then reported as an invalid
                        // flow path below.
                        if ( uncreatedType != null )
                        {
                            ObjectNotCreatedIssue objectNotCreatedIssue =
                                new ObjectNotCreatedIssue(
                                    testGenPrefs,
                                    compilationUnit.getJavaProject(),
                                    uncreatedType);

                            this.testGenerationServices.getTestResult().addIssueToMethod(objectNotCreatedIssue);
                        }

                        validPath = false;
                    }
                }
                finally
                {
                    // make sure we reset
                    testGenPrefs.removeMockObjectNegativePattern(typeName);
                }
            }
            else
            {
                thisInstance = null;
            }

            final String[] argumentNames = getParameterNames(targetMethod);
            final ExecutableExpression[] argumentValues = new ExecutableExpression[parameterCount];
            for (int j=0; j<parameterCount; j++)
            {
                // create the parameter value.
                argumentValues[j] =
                    buildValueForFixtureParameter(
                        builder,
                        targetMethod,
                        finalStates,
                        parameters[j]);

                // if we don't have the argument value we cannot generate a test
                if (argumentValues[j] == null)
                {
                    // The loop goes on to the remaining parameters, but the path can no longer
                    // produce a test.
                    validPath = false;
                    continue;
                }
                else
                {
                    // patch up all of the argument names
                    fixupArgumentName(argumentValues[j], argumentNames[j]);
                }

                // check to see if this came up as null
                if ( argumentValues[j] != null &&
                        argumentValues[j].equals(LiteralExpression.NULL_VALUE) )
                {
                    // check to see if the variable can be null

                    // check get the original value from the variable states
                    final ValueSet vs = finalStates.getOriginalValue(parameters[j]);

                    if (vs instanceof ReferenceValueSet)
                    {
                        final ReferenceValueSet rvs = (ReferenceValueSet)vs;
                        if (rvs.canBeNull() == false)
                        {
                            // try to get the java element of the Object in question...
                        	IType uncreatedType =
                                ITypeBindingUtilities.getJavaElement(
                                        parameters[j].getVariableBinding().getType(),
                                        compilationUnit.getJavaProject());

                        	if ( uncreatedType != null )
                        	{
                                ObjectNotCreatedIssue objectNotCreatedIssue =
	                        	    new ObjectNotCreatedIssue(null, compilationUnit.getJavaProject(), uncreatedType);

                                this.testGenerationServices.getTestResult().addIssueToMethod(objectNotCreatedIssue);
                        	}
                        }
                    }
                }
            }

            // if we have a valid flow path then we want to generate the
            // corresponding test case.
            if (validPath)
            {
                // The expected-values array starts empty. Assertions are added afterwards by the
                // assertion generator.
                final ProposedUnitTest unitTest =
                    testGroup.addUnitTest(argumentNames, argumentValues, new ExecutableExpression[0]);

                this.testGenerationServices.getTestResult().addGeneratedTest(unitTest);

                // The flow path, expected exception and fixture are all attached before the
                // customization hook and the assertion generator run, so both see a complete test.
                unitTest.setFlowPath(flowPath);

                final ExceptionThrownDecisionPoint thrownException = flowPath.getThrownException();
                if ( thrownException != null )
                {
                    unitTest.setExpectedException(
                        thrownException.getExceptionType().getQualifiedName());
                }

                if (thisInstance != null)
                {
                    unitTest.setTestFixture(
                        new ProposedUnitTestFixture(
                            TypeExpression.forType(declaringClass),
                            thisInstance));
                }

                customizeProposedUnitTest(unitTest);

                final AssertionGenerator assertionGenerator =
                    this.testGenerationServices.getAssertionGenerator(testCase.getTargetCompilationUnit());

                // have the AssertionGenerator create our assertions.
                assertionGenerator.generateAssertions(unitTest);

                // Non-null error lines become an issue attached to the generated test rather than
                // to the method.
                if (unitTest.getErrorLines() != null)
                {
                    final UnexpectedExceptionIssue unexpectedExceptionIssue =
                        new UnexpectedExceptionIssue(
                            testCase.getTargetCompilationUnit().getJavaProject(),
                            unitTest.getExpectedException(),
                            unitTest.getErrorLines());

                    this.testGenerationServices.getTestResult().addIssueToGeneratedTest(unexpectedExceptionIssue);
                }

                if (Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration"))
                {
                    final PrintStringWriter writer = new PrintStringWriter();
                    writer.print( "Generated test for " ); //$NON-NLS-1$
                    writer.println( methodBinding );
                    writer.println( "Argument values:" ); //$NON-NLS-1$
                    writer.print( "   fixture = " ); //$NON-NLS-1$
                    writer.println( thisInstance );
                    for (int j=0; j<parameterCount; j++)
                    {
                        writer.print( "   " ); //$NON-NLS-1$
                        writer.print( ((SingleVariableDeclaration)targetMethod.parameters().get(j)).getName().getIdentifier() );
                        writer.print( " = " ); //$NON-NLS-1$
                        writer.println( argumentValues[j] );
                    }
                    writer.println( "Flow path:" ); //$NON-NLS-1$
                    writer.print( flowPath );

                    Tracer.trace( "com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", writer.toString() );
                }
            }
            else
            {
                if (Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration"))
                {
                    Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", "Invalid flow path:\r\n" + flowPath); //$NON-NLS-1$
                }

                this.testGenerationServices.getTestResult().addIssueToMethod(
                        new DeveloperTestGenerationIssue(compilationUnit.getJavaProject(),
                                4,
                                "A flowpath was invalid for " + compilationUnit.getElementName()+"#"+targetMethod.getName().getIdentifier(),  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                                "Invalid flow path:\r\n" + flowPath));  //$NON-NLS-1$
            }
        }
    }
    
    // Renames the variable behind an argument value to the parameter's name
    private void fixupArgumentName(final ExecutableExpression value, final String argName)
    {
       // For an expression sequence, the primary variable is renamed, so the generated local takes
       // the parameter's name. For example, a built list held in a variable ends up named after
       // the parameter it feeds. Expressions that are not variable accesses, such as literals, are
       // left unchanged.
       ExecutableExpression argValue = value;
        
        if (argValue instanceof ExpressionSequence)
        {
            final ExpressionSequence es = (ExpressionSequence)argValue;
            argValue = es.getPrimaryVariable();
        }
        
        if (argValue instanceof VariableAccessExpression)
        {
            final VariableAccessExpression var = (VariableAccessExpression)argValue;
            var.setVariableName(argName);
        }
    }

    /**
     * Variables are returned in declaration order, so index j lines up with getParameterNames and
     * with the argument array.
     */
    private Variable[] getParameterVariables(
        final MethodDeclaration targetMethod,
        final VariableMap variableMap)
    {
        final List parameters = targetMethod.parameters();
        final int parameterCount = parameters.size();
        final Variable[] variables = new Variable[parameterCount];

        for (int i = 0; i <parameterCount; i++)
        {
            variables[i] =
                variableMap.getVariable(
                    ((SingleVariableDeclaration)parameters.get(i)).resolveBinding());
        }

        return variables;
    }

    /**
     * This is a hook for building the receiver. The default treats it like any other variable.
     */
    protected ExecutableExpression buildValueForFixture(
        final ExecutableExpressionBuilder builder,
        final VariableStates variableStates,
        final Variable variable)
    {
        return buildValueFor(builder, variableStates, variable);
    }

    /**
     * This is a hook for building one argument. The default ignores targetMethod, but it is passed
     * so subclasses can make decisions per method.
     */
    protected ExecutableExpression buildValueForFixtureParameter(
        final ExecutableExpressionBuilder builder,
        final MethodDeclaration targetMethod,
        final VariableStates variableStates,
        final Variable variable)
    {
        return buildValueFor(builder, variableStates, variable);
    }

    /**
     * Builds the test value for one variable on one flow path. The order of checks matters. With
     * no state recorded, the variable's default value is used. An empty value set returns null,
     * and the caller treats null as "path unusable". A reference value fails as soon as any of its
     * field variables has an empty set. If the builder cannot turn the set into an expression, the
     * default value is the fallback. For example, a parameter the path never constrains gets its
     * default value, while one whose set is empty on this path rejects the whole path.
     */
    protected ExecutableExpression buildValueFor(
        final ExecutableExpressionBuilder builder,
        final VariableStates variableStates,
        final Variable variable)
    {
        if (variableStates.hasValueFor(variable) == false)
        {
            // Has no original value in the state map so it is invalid
            // This will cause the test generator to use the defaultValue when it builds
            // our test case
            return builder.createValueFor(variable.getDefaultValue());
        }

        // check get the original value from the variable states
        final ValueSet valueSet = variable.getOriginalValue(variableStates);
        // An empty set means no value satisfies this path, so no test can be built from it.
        if (valueSet.isEmpty())
        {
            return null;
        }

        // if we've found a reference value
        if (valueSet instanceof ReferenceValueSet)
        {
            final ReferenceValueSet refValueSet = (ReferenceValueSet)valueSet;
            final Variable[] fieldVariables = refValueSet.getFieldVariables();
            for (int i = 0, count = fieldVariables.length; i < count; i++)
            {
                final Variable fieldVariable = fieldVariables[i];

                // get the field values for the variable
                final ValueSet fieldValue =
                    fieldVariable.getOriginalValue(variableStates);

                // if no values then we cannot generate a test
                if (fieldValue.isEmpty())
                    return null;
            }
        }

        // create the value set
        ExecutableExpression value = builder.createValueFor(valueSet);
        if (value == null)
        {
            value = builder.createValueFor(variable.getDefaultValue());
        }

        return value;
    }
    
    private String[] getParameterNames(final MethodDeclaration targetMethod)
    {
        final List parameters = targetMethod.parameters();
        final int parameterCount = parameters.size();
        final String[] parameterNames = new String[parameterCount];
        for (int i = 0; i < parameterCount; i++)
        {
            parameterNames[i] =
                ((SingleVariableDeclaration) parameters.get(i)).getName().getIdentifier();
        }
        return parameterNames;
    }

    /**
     * Class and enum declarations are the only kinds handled. Annotations are rejected in
     * generateTestFor before this point is reached.
     */
    private TargetType buildTargetType(final ICompilationUnit compilationUnit, final AbstractTypeDeclaration targetClass, final FieldUsageInfoManager fieldUsageInfoManager)
    {
        if (targetClass instanceof TypeDeclaration)
        {
            return new TargetType(compilationUnit, (TypeDeclaration)targetClass, fieldUsageInfoManager);
        }
        else if (targetClass instanceof EnumDeclaration)
        {
            return new TargetType(compilationUnit, (EnumDeclaration)targetClass, fieldUsageInfoManager);
        }
        else
        {
            return null; // should not be reached
        }
    }

    /**
     * Runs a path-sensitive dataflow analysis. When the declaration belongs to a full
     * CompilationUnit, the whole unit is decorated, including any other types in it. Otherwise
     * only the type declaration itself is visited.
     */
    protected void decorateTargetType( final TypeDescriptor targetType )
    {
        final DataflowOptions dataflowOptions = new DataflowOptions();
        dataflowOptions.setPathSensitive(true);
        final CompilationUnitDecorator compilationUnitDecorator =
            new CompilationUnitDecorator(dataflowOptions, targetType.getJavaProject());
        final ASTNode root = targetType.getTypeDeclaration().getRoot();
        if (root instanceof CompilationUnit)
        {
            compilationUnitDecorator.decorateCompilationUnit(
                targetType.getCompilationUnit(),
                (CompilationUnit)root);
        }
        else
        {
            final TypeDecorator typeDecorator = new TypeDecorator(compilationUnitDecorator);
            targetType.getTypeDeclaration().accept(typeDecorator);
        }
    }

    /**
     * Returns true if the specified MethodDeclaration should have tests
     * generated for it; false otherwise
     * @param targetMethod MethodDeclaration
     * @return boolean
     */
    protected boolean shouldGenerate(final MethodDeclaration targetMethod)
    {
        return true;
    }
    
    /**
     * Provides an extension point to allow {@link TypeTestGenerator} subclasses to override properties 
     * or behavior in the {@link ProposedUnitTestCase}
     */
    protected void customizeProposedUnitTestCase(final ProposedUnitTestCase proposedUnitTestCase)
    {
        // Override this method if you want to customize ProposedUnitTestCases
        // in your TypeTestGenerator subclass
    }

    /**
     * Provides an extension point to allow {@link TypeTestGenerator} subclasses to override properties 
     * or behavior in {@link ProposedUnitTest}
     */
    protected void customizeProposedUnitTest(final ProposedUnitTest proposedUnitTest)
    {
        // Override this method if you want to customize ProposedUnitTest
        // in your TypeTestGenerator subclass
    }

    /**
     * Given a type binding, returns true if it is or extends java.awt.Component,
     * org.eclipse.swt.widgets.Widget or org.eclipse.ui.part.WorkbenchPart.
     * */
    private static boolean isUIClass(final ITypeBinding typeBinding)
    {
        // The UI base types are matched by package and simple name as strings, so none of these
        // libraries has to be on the class path.
        if
            (
                ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "java.awt", "Component")
                ||
                ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "org.eclipse.swt.widgets", "Widget")
                ||
                ITypeBindingUtilities.isTypeOrSubtype(typeBinding,"org.eclipse.ui.part","WorkbenchPart")                
            )
        {
            return true;
        }

        return false;
    }

    /**
     * Builds a workspace path from the preference templates as project/folder/package path/class
     * name plus ".java". For example, "app-test", "src", "com.example.util" and "FooTest" give
     * "app-test/src/com/example/util/FooTest.java". A unit that fails to open is still returned,
     * unopened.
     */
    private ICompilationUnit findTestCase(final TestGenerationPreferences preferences,
        final ICompilationUnit targetCompilationUnit,
        final AbstractTypeDeclaration targetType)
    {
        final IType targetClass =
            (IType)ASTNodeUtilities.getJavaElement(targetCompilationUnit, targetType);

        // compute the name of the test case
        final TemplateContext context = TemplateUtilities.getTemplateContext(targetClass);

        final String testCasePath =
            new StringBuffer(String.valueOf(new Template(preferences.getTestCodeProjectNameTemplate()).evaluate(context)))
                .append('/')
                .append(new Template(preferences.getTestCodeSourceFolderNameTemplate()).evaluate(context))
                .append('/')
                .append(toPath(new Template(preferences.getTestCodePackageNameTemplate()).evaluate(context)))
                .append('/')
                .append(new Template(preferences.getTestCodeTestClassNameTemplate()).evaluate(context))
                .append(".java") //$NON-NLS-1$
                .toString();

        final IResource resource = targetCompilationUnit.getResource().getWorkspace().getRoot().findMember(testCasePath);
        final ICompilationUnit testCase = getCompilationUnit(resource);
        if (testCase != null && testCase.isOpen() == false)
        {
            try
            {
                testCase.open(new NullProgressMonitor());
            }
            catch (final JavaModelException ex)
            {
                // ignore
            }
        }

        return testCase;
    }

    /**
     * Dots become slashes, so "com.example" becomes "com/example".
     */
    private String toPath(final String packageName)
    {
        return packageName.replace('.', '/');
    }

    private ICompilationUnit getCompilationUnit(final Object object)
    {
        final IJavaElement element = AbstractJDTVisitor.getJavaElement(object);
        if (element instanceof ICompilationUnit)
            return (ICompilationUnit)element;

        return null;
    }

    /**
     * The test case is matched by the unit's file name without ".java", so "FooTest.java" matches
     * a class named "FooTest". The first match wins. Null is returned when nothing matches or when
     * the parse gave no result.
     */
    private ExistingUnitTestCase findTestCase(
        final ICompilationUnit compilationUnit,
        final ExistingUnitTestCompilationUnit existingCompilationUnit)
    {
        if (existingCompilationUnit != null)
        {
            String resourceName = compilationUnit.getElementName();
            if (resourceName.endsWith(".java")) //$NON-NLS-1$
            {
                resourceName =
                    resourceName.substring(
                        0,
                        resourceName.length() - ".java".length());
            }

            final ExistingUnitTestCase[] testCases =
                existingCompilationUnit.getTestCases();
            for (int i = 0; i < testCases.length; i++)
            {
                if (testCases[i].getTestClassName().equals(resourceName))
                {
                    return testCases[i];
                }
            }
        }

        return null;
    }
    
	/**
	 * Return true if the specified type is visible from a location in the specified
	 * target type.
	 */
	public static boolean isVisible(final ITypeBinding targetType, final ITypeBinding type)
	{
		// these are visible everywhere
		ITypeBinding baseType;
		if ( type.isArray() )
		{
			baseType = type.getElementType();
		}
		else
		{
			baseType = type;
		}
		// Primitives and the null type can be named from anywhere.
		if ( baseType.isPrimitive() || baseType.isNullType()  )
		{
			return true;
		}

		// search through the parent structure for hidden elements

		// ignore local and anonymous types
		if ( baseType.isLocal() )
			return false;

		// remove binding information for parameterized types
		if ( (baseType.isParameterizedType()) || baseType.isRawType()  )
		{
		    baseType = baseType.getErasure();
		}

		// type variables are always visible
		if ( baseType.isTypeVariable() )
		{
			return true;
		}

		// use the bounds for wildcards
		if ( baseType.isWildcardType() )
		{
			baseType = baseType.getBound();
		}

		final int modifiers = baseType.getModifiers();
		if (Modifier.isPublic(modifiers))
		{
			if ( baseType.isMember() )
			{
				// A member type is only as visible as its enclosing types, so the check recurses
				// outward until it reaches a top-level type.
				return isVisible(targetType, baseType.getDeclaringClass());
			}

			return true;
		}
		if( Modifier.isPrivate( modifiers ) )
		{
			return false;
		}
		if( Modifier.isProtected( modifiers ) )
		{
			// TODO: Write test and fix for protected visibility. For now we will choke if the
			// target type is not in the same package.
		}

		// package private visibility characteristics (default for classes without an
		// explicit modifier).

		final IPackageBinding targetPackage = targetType.getPackage();
		// A type with no package binding, on either side, is treated as not visible.
		if ( targetPackage == null )
			return false;
		final IPackageBinding packageBinding = baseType.getPackage();
		if ( packageBinding == null )
			return false;

		// Packages are matched by name only, so equal names in different projects count as the
		// same package.
		if ( targetPackage.getName().equals(packageBinding.getName()) )
		{
			// We can see package protected and higher visibility members
			if ( baseType.isMember() )
			{
				return isVisible(targetType, baseType.getDeclaringClass());
			}

			return true;
		}

		return false;
	}
}

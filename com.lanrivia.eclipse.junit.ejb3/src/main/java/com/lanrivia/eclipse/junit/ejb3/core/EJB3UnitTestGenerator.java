/*
 * Adapts unit test generation to session bean classes. Before a type is generated, preGenerate
 * collects the names of the methods declared by the interfaces that type implements directly.
 * shouldGenerateUnitTests then accepts any target method with one of those names and leaves all
 * other methods to the base rules. Generated test classes extend BaseSessionBeanFixture
 * parameterized with the bean type, and the one fixture is the inherited getBeanToTest() call.
 * Argument value sets are stripped of null values and of some invocation expressions, and quality
 * levels stay at their initial values.
 */
package com.lanrivia.eclipse.junit.ejb3.core;

import com.lanrivia.assist.eclipse.analysis.util.TypeHierarchyCache;
import com.lanrivia.assist.eclipse.junit.execution.communication.ExecutionClient;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.assist.eclipse.junit.generation.core.UnitTestGenerator;
import com.lanrivia.assist.eclipse.junit.generation.filter.TargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkManager;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueSet;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestFixture;
import com.lanrivia.assist.eclipse.junit.model.target.TargetMethod;
import com.lanrivia.assist.eclipse.junit.model.target.TargetType;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.InvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ThisKeywordExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

public class EJB3UnitTestGenerator extends UnitTestGenerator {
	/**
	 * Holds method names from the current type's interfaces. preGenerate fills it, so
	 * shouldGenerateUnitTests must not run for a type before preGenerate has.
	 */
	private List toTestMethods;

	public EJB3UnitTestGenerator(ExecutionClient executionClient, TargetMethodFilter filter, TestGenerationPreferences preferences, TypeHierarchyCache typeHierarchyCache, boolean update, TestGenerationResult generationResults) {
		super(executionClient, filter, preferences, typeHierarchyCache, update, generationResults);
	}

	protected void preGenerate(TargetType targetType, ExistingUnitTestCase testCase, IProgressMonitor monitor) {
		toTestMethods = getToTestMethods(targetType.getTypeBinding());
	}
	
	/**
	 * Reads only the directly implemented interfaces and keeps bare names, so overloads collapse
	 * into a shared name. For example, save(Order) and save(Long) each add "save", so the list can
	 * hold duplicates.
	 */
	private List getToTestMethods(ITypeBinding binding) {
		List list = new ArrayList();
		ITypeBinding[] interfaces = binding.getInterfaces();
		for (int i = 0; i < interfaces.length; i++) {
			IMethodBinding[] methods = interfaces[i].getDeclaredMethods();
			for (int j = 0; j < methods.length; j++) {
				list.add(methods[j].getName());
			}
		}
		return list;
	}

	protected void customizeProposedUnitTestCase(ProposedUnitTestCase proposedUnitTestCase) {
		proposedUnitTestCase.setTestClassSuperclassName(getTestSuperClassName());
		proposedUnitTestCase.addTestFrameworkExtensions(JavaTestFrameworkManager.getInstance().getJavaTestFrameworkExtension("ejb3unit"));
	}

	/**
	 * For a bean whose binding name is OrderBean this returns BaseSessionBeanFixture<OrderBean>.
	 */
	private String getTestSuperClassName() {
		return new StringBuffer("BaseSessionBeanFixture<").append(currentTypeInfo.getTypeBinding().getName()).append(">").toString();
	}

	protected ProposedUnitTestFixture[] getTestFixtures() {
		// With no current type, this returns the fixtures from an earlier call unchanged.
		if (currentTypeInfo != null) {
			TypeExpression declaringClass = TypeExpression.forType(currentTypeInfo.getTypeBinding());
			ArrayList fixtureList = new ArrayList(1);
			ExecutableExpression[] values = valueManager.forType(currentTypeInfo.getTypeBinding()).getValues();
			// add a real expression for the values
			TypeExpression expression = TypeExpression.forType("com.bm.testsuite", "BaseSessionBeanFixture");
			// Overwrites the first computed value, so the value set must hold at least one entry.
			// The fixture becomes this.getBeanToTest() on the fixture superclass, typed as the
			// bean class.
			values[0] = MethodInvocationExpression.forInstanceMethod(expression, declaringClass, "getBeanToTest", new ThisKeywordExpression(expression), new TypeExpression[0]);
			ProposedUnitTestFixture proposedFixture = new ProposedUnitTestFixture(declaringClass, values[0]);
			// Marked inherited because the getBeanToTest accessor comes from the test superclass
			// set in customizeProposedUnitTestCase.
			proposedFixture.setInherited(true);
			fixtureList.add(proposedFixture);
			currentTestFixtures = (ProposedUnitTestFixture[])fixtureList.toArray(new ProposedUnitTestFixture[fixtureList.size()]);
			Arrays.sort(currentTestFixtures, ProposedUnitTestFixture.SORT_BY_VALUE);
		}

		return currentTestFixtures;
	}

	protected boolean shouldGenerateUnitTests(TargetMethod targetMethod, IJavaProject javaProject) {
		// A match on name alone means an interface method is tested whatever its parameters, even
		// when the base filter would reject it.
		if (toTestMethods.contains(targetMethod.getMethodBinding().getName())) {
			return true;
		}
		return super.shouldGenerateUnitTests(targetMethod, javaProject);
	}

	protected void customizeParameterValueSets(UnitTestValueSet argumentValueSet) {
		// Null values go first and invocation expressions second, so arguments come only from the
		// values that remain.
		argumentValueSet.removeNullValues();
		removeNullArgumentExpressions(argumentValueSet);
	}

	private void removeNullArgumentExpressions(UnitTestValueSet valueSet) {
		ExecutableExpression[] expressions = valueSet.getValues();
		for (int i = 0; i < expressions.length; i++) {
			if (expressions[i] instanceof InvocationExpression) {
				InvocationExpression expression = (InvocationExpression)expressions[i];
				ExecutableExpression[] argumentExpressions =
					expression.getArgumentExpressions();
				// An invocation that takes parameters is removed only when one of its arguments is
				// null, and a parameterless one is always removed. For example, new Order(null)
				// and Order.create() are dropped, while new Order("a") stays.
				if (expression.getParameterTypes().length > 0) {
					for (int j = 0; j < argumentExpressions.length; j++) {
						if (argumentExpressions[j].isNull()) {
							valueSet.removeValue(expression);
						}
					}
				}
				else if (expression.getParameterTypes().length == 0) {
					valueSet.removeValue(expression);
				}

			}
		}
	}

	protected int[] computeQualityLevels(UnitTestValueSet[] valueSets, int minimumCount) {
		// Ignores minimumCount and uses the base class's initial levels as the final ones.
		return getInitialLevels(valueSets);
	}

}

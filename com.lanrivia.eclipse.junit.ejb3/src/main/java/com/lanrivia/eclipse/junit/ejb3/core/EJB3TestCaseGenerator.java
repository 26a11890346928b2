/*
 * Plugs the EJB3 unit test generator into the shared test-case generation flow for session beans;
 * the base class builds that generator through the overridden factory method.
 */
package com.lanrivia.eclipse.junit.ejb3.core;

import com.lanrivia.assist.eclipse.junit.execution.communication.ExecutionClient;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationOptions;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.assist.eclipse.junit.generation.core.UnitTestGenerator;
import com.lanrivia.assist.eclipse.junit.generation.filter.TargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.writer.UnitTestWriter;
import com.lanrivia.assist.eclipse.junit.ui.util.TestCaseGenerator;

public class EJB3TestCaseGenerator extends TestCaseGenerator {
	public EJB3TestCaseGenerator(TestGenerationOptions options, UnitTestWriter unitTestWriter, TestGenerationResult generationResults) {
		super(options, unitTestWriter, generationResults);
	}

	/**
	 * The base class calls this with the execution client, filter and result. It passes on the
	 * inherited preferences, type hierarchy cache and update flag, so the EJB3 generator works on
	 * the same state as the base class.
	 */
	protected UnitTestGenerator getUnitTestGenerator(ExecutionClient executionClient, TargetMethodFilter filter, TestGenerationResult testGenerationResult) {
		return new EJB3UnitTestGenerator(executionClient, filter, options.getPreferences(), typeHierarchyCache, getUpdate(), testGenerationResult);
	}
}

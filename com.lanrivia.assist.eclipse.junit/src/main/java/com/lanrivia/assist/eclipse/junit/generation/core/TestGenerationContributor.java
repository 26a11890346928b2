package com.lanrivia.assist.eclipse.junit.generation.core;

import com.lanrivia.assist.eclipse.junit.generation.parser.TargetTypeParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;

/**
 * An interface that contributes items to test generation.
 */
public interface TestGenerationContributor {

	/**
	 * Returns the unique identifier for this contributor
	 * 
	 * @return identifier of the extension
	 */
	public String getId();

	/**
	 * Sets the unique identifier of this extension.
	 */
	public void setId(String id);

	/**
	 * Returns the label to show the user for the test generation contributor.
	 * 
	 * @return the user visible label of this extension
	 */
	public String getName();

	/**
	 * Sets the human-readable name for this extension.
	 */
	public void setName(String name);

	/**
	 * @return all of the TargetTypeParserHelpers contributed by this TestGenerationContributor
	 */
	public TargetTypeParserHelper[] getTargetTypeParserHelpers(TestGenerationPreferences preferences);

	/**
	 * @return an array of ValueFactory that can be used to determine values used by unit tests with
	 *         this contributor
	 */
	public ValueFactory[] getValueFactories(TestGenerationPreferences preferences);

	/**
	 * @param preferences the preferences that tests are being generated for
	 * @return execution class paths required for these preferences
	 */
	public String[] getExecutionClasspathEntries(TestGenerationPreferences preferences);
}

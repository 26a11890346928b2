/*
 * Holds the settings that a test generation run reads: the preferences, whether to update existing
 * tests, whether to add new ones, and the filter that picks target methods. Both flags start true,
 * and the preferences start as the shared defaults.
 */
package com.lanrivia.assist.eclipse.junit.generation.core;

import com.lanrivia.assist.eclipse.junit.generation.filter.PreferenceBasedTargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.filter.TargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;

/**
 * This is the container for the parameters that control the generation of tests.
 */
public class TestGenerationOptions {
  private TestGenerationPreferences  testGenerationPreferences = TestGenerationPreferences.getDefault();
  private boolean                    update                    = true;
  private boolean                    generateNewTests          = true;
  /**
   * Must stay declared after testGenerationPreferences, because field initializers run in text
   * order; above it, the filter would be built with null.
   */
  private TargetMethodFilter         filter                    = new PreferenceBasedTargetMethodFilter(testGenerationPreferences);
  public TestGenerationPreferences getPreferences() {
    return testGenerationPreferences;
  }

  /**
   * Replaces only the stored preferences; the filter keeps the preferences it was built with.
   */
  public void setPreferences(TestGenerationPreferences preferences) {
    this.testGenerationPreferences = preferences;
  }

  public boolean getUpdate() {
    return update;
  }

  public void setUpdate(boolean update) {
    this.update = update;
  }

  public boolean getGenerateNewTests() {
    return generateNewTests;
  }

  public void setGenerateNewTests(boolean generateNewTests) {
    this.generateNewTests = generateNewTests;
  }

  public TargetMethodFilter getFilter() {
    return filter;
  }

  public void setFilter(TargetMethodFilter filter) {
    this.filter = filter;
  }

}

package com.lanrivia.assist.eclipse.junit;

/** A collection of constants used for trace options in CodeProJUnit. */
public interface CodeProJUnitDebugOptions {
  /** The Boolean indicating whether or not debug messages are emitted. */
  boolean DEBUGGING = false;
  
  /** The option to trace AutoTestCaseUpdater activity. */
  String AUTO_TEST_CASE_UPDATER = CodeProJUnit.PLUGIN_IDENTIFIER + "/debug/autoTestCaseUpdater";
  /** The option to trace incomplete information activity. */
  String INCOMPLETE_INFORMATION = CodeProJUnit.PLUGIN_IDENTIFIER + "/debug/incompleteInformation";
  /** The option to trace LocalExecutionClient activity. */
  String LOCAL_EXECUTION_CLIENT = CodeProJUnit.PLUGIN_IDENTIFIER + "/debug/localExecutionClient";
  /** The option to trace RemoteExecutionClient activity. */
  String REMOTE_EXECUTION_CLIENT = CodeProJUnit.PLUGIN_IDENTIFIER + "/debug/remoteExecutionClient";
  /** The option to trace the bidding process of test generators activity. */
  String TEST_GENERATOR_BIDDING = CodeProJUnit.PLUGIN_IDENTIFIER + "/debug/testGenerator/bidding";
  /** The option to trace JUnit test case generation. */
  String UNIT_TEST_GENERATION = CodeProJUnit.PLUGIN_IDENTIFIER + "/debug/unitTestGeneration";
}

/*
 * Holds the preference name suffixes and the integer codes stored under some of them. Each name
 * starts with a dot and is appended to a caller-chosen prefix by StoredTestGenerationPreferences
 * to form the real store key. The int groups are visibility bit flags, which can be combined, and
 * four sets of codes for execution mode, exception handling, marking style and fixture
 * initialization location.
 */
package com.lanrivia.assist.eclipse.junit.generation.util;

/**
 * Interface fields are implicitly public, static and final, so these constants are public even
 * though only static final is written.
 */
public interface TestGenerationPreferenceNames
{
   /**
    * These strings are the persistent key text after the prefix, so renaming one leaves any value
    * saved under the old text unreachable; the string is what counts, for example
    * FACTORY_CLASS_NAME_TEMPLATE is stored as .factoryClassTestClassNameTemplate and
    * MOCK_OBJECTS_PATTERN as .mockObjectPattern.
    */
   static final String TEST_CODE_PROJECT_NAME_TEMPLATE = ".testCodeProjectNameTemplate";
   static final String TEST_CODE_SOURCE_FOLDER_NAME_TEMPLATE = ".testCodeSourceFolderNameTemplate";
   static final String TEST_CODE_PACKAGE_NAME_TEMPLATE = ".testCodePackageNameTemplate";
   static final String TEST_CODE_TEST_CLASS_NAME_TEMPLATE = ".testCodeTestClassNameTemplate";
   static final String USE_DATA_FLOW_TEST_GENERATOR = ".useDataFlowTestGenerator";
   static final String FRAMEWORK_ORDER = ".frameworkOrder";
   static final String CREATE_PACKAGE_LEVEL_TEST_SUITES = ".createPackageLevelTestSuites";
   static final String INCLUDE_TEST_SUITES_FROM_SUBPACKAGES = ".includeTestSuitesFromSubpackages";
   static final String TEST_SUITE_CLASS_NAME = ".testSuiteClassName";
   static final String CREATE_PROJECT_LEVEL_ABSTRACT_CLASSES = ".createProjectLevelAbstractClasses";
   static final String CREATE_PACKAGE_LEVEL_ABSTRACT_CLASSES = ".createPackageLevelAbstractClasses";
   static final String INCLUDE_SUBPACKAGES = ".includeSubpackages";
   static final String INTERFACE_VISIBILITIES = ".interfaceVisibilities";
   static final String ABSTRACT_CLASS_VISIBILITIES = ".abstractClassVisibilities";
   static final String CONCRETE_CLASS_VISIBILITIES = ".concreteClassVisibilities";
   static final String ENUM_VISIBILITIES = ".enumVisibilities";
   static final String ANNOTATION_VISIBILITIES = ".annotationVisibilities";
   static final String IGNORE_TEST_CASES_WITHOUT_PROMPTING = ".ignoreTestCasesWithoutPrompting";
   static final String CONSTRUCTOR_VISIBILITIES = ".constructorVisibilities";
   static final String INSTANCE_METHOD_VISIBILITIES = ".instanceMethodVisibilities";
   static final String STATIC_METHOD_VISIBILITIES = ".staticMethodVisibilities";
   static final String IGNORE_EMPTY_METHODS = ".ignoreEmptyMethods";
   static final String IGNORE_CONSTANT_RETURN = ".ignoreConstantReturn";
   static final String MAXIMUM_TEST_METHOD_COUNT = ".maximumTestMethodCount";
   static final String GENERATE_JAVADOC_COMMENTS = ".generateJavadocComments";
   static final String INCLUDE_COPYRIGHT_IN_JAVADOC = ".includeCopyrightInJavadoc";
   static final String COPYRIGHT_TEMPLATE = ".copyrightTemplate";
   static final String INCLUDE_AUTHOR_IN_JAVADOC = ".includeAuthorInJavadoc";
   static final String INCLUDE_VERSION_IN_JAVADOC = ".includeVersionInJavadoc";
   static final String GENERATE_ADDITIONAL_COMMENTS = ".generateAdditionalComments";
   static final String INCLUDE_TO_DO_TAG_IN_COMMENTS = ".includeToDoTagInComments";
   static final String MARK_TEST_METHODS_AS_UNVERIFIED = ".markTestMethodsAsUnverified";
   static final String MARK_TEST_METHODS_AS_UNVERIFIED_STYLE = ".markTestMethodsAsUnverifiedStyle";
   static final String GENERATE_CONSTRUCTOR = ".generateConstructor";
   static final String GENERATE_SET_UP_METHOD = ".generateSetUpMethod";
   static final String GENERATE_TEAR_DOWN_METHOD = ".generateTearDownMethod";
   static final String GENERATE_MAIN_METHOD = ".generateMainMethod";
   static final String SUPPORT_COMMAND_LINE_ARGUMENTS = ".supportCommandLineArguments";
   static final String TEST_RUNNER_STYLE = ".testRunnerStyle";
   /**
    * StoredTestGenerationPreferences registers no default for this key or for
    * MOCK_OBJECTS_MOCK_INTERFACES, so until a value is saved a boolean read of either returns the
    * store's fallback of false.
    */
   static final String MOCK_OBJECTS_ENABLED = ".mockObjectsEnabled";
   static final String MOCK_OBJECTS_PATTERN = ".mockObjectPattern";
   static final String MOCK_OBJECTS_MOCK_INTERFACES = ".mockInterfaces";
   static final String EXECUTION_MODE = ".executionMode";
   static final String EXCEPTION_HANDLING_METHOD = ".exceptionHandlingMethod";
   static final String ASSUME_DECLARED_EXCEPTIONS_ARE_VALID = ".assumeDeclaredExceptionsAreValid";
   static final String ASSUME_UNDECLARED_EXCEPTIONS_ARE_VALID = ".assumeUndeclaredExceptionsAreValid";
   static final String EXECUTION_TIMEOUT = ".executionTimeout";
   static final String GENERATE_TEST_FIXTURES = ".generateTestFixtures";
   static final String GENERATE_ACCESSOR_FOR_TEST_FIXTURES = ".generateAccessorForTestFixtures";
   static final String TEST_FIXTURE_INITIALIZATION_LOCATION = ".testFixtureInitializationLocation";
   static final String FACTORY_CLASS_PROJECT_NAME_TEMPLATE = ".factoryClassProjectNameTemplate";
   static final String FACTORY_CLASS_SOURCE_FOLDER_NAME_TEMPLATE = ".factoryClassSourceFolderNameTemplate";
   static final String FACTORY_CLASS_PACKAGE_NAME_TEMPLATE = ".factoryClassPackageNameTemplate";
   static final String FACTORY_CLASS_NAME_TEMPLATE = ".factoryClassTestClassNameTemplate";
   static final String TEST_INVARIANTS = ".testInvariants";
   static final String TEST_POSTCONDITIONS = ".testPostconditions";
   static final String TEST_PRECONDITIONS = ".testPreconditions";
   static final String COPY_CONSOLE_OUTPUT_TO_LOG = ".copyConsoleOutputToLog";


   /**
    * Each visibility constant is a distinct bit, so a setting can hold any combination, for
    * example PUBLIC | PROTECTED is 0x0005; a single kind is present when the stored value ANDed
    * with its bit is nonzero.
    */
   static final int PUBLIC = 0x0001;
   static final int PRIVATE = 0x0002;
   static final int PROTECTED = 0x0004;
   static final int PACKAGE = 0x0008;
   /**
    * NON_PRIVATE is 1 | 4 | 8 = 13 (0x000D), every visibility bit except PRIVATE, and it is the
    * default for all eight visibility settings.
    */
   static final int NON_PRIVATE = PUBLIC | PROTECTED | PACKAGE;

   /**
    * Codes here and in the groups below repeat values across groups: PUBLIC, EXECUTE_CODE_LOCALLY,
    * GENERATE_FOR_EXCEPTIONS_WHEN_DECLARED, MARK_USING_FAIL_METHOD and IN_ACCESSOR are all 1, so a
    * stored int only has meaning together with the key it was read from.
    */
   static final int NO_EXECUTION = 0x0000;
   static final int EXECUTE_CODE_LOCALLY = 0x0001;
   static final int EXECUTE_CODE_REMOTELY = 0x0002;

   /**
    * The stored default is GENERATE_FOR_EXCEPTIONS_ALWAYS (2), and the related assume-declared and
    * assume-undeclared flags default to true and false.
    */
   static final int GENERATE_FOR_EXCEPTIONS_NEVER = 0x0000;
   static final int GENERATE_FOR_EXCEPTIONS_WHEN_DECLARED = 0x0001;
   static final int GENERATE_FOR_EXCEPTIONS_ALWAYS = 0x0002;

   /**
    * MARK_USING_COMMENT is 0, while the stored preferences register MARK_USING_FAIL_METHOD (1) as
    * the default style.
    */
   static final int MARK_USING_COMMENT = 0x0000;
   static final int MARK_USING_FAIL_METHOD = 0x0001;

   /**
    * The stored default is IN_ACCESSOR (1), with IN_FIELD_INITIALIZER (0) and IN_SET_UP (2) as the
    * other choices.
    */
   static final int IN_FIELD_INITIALIZER = 0x0000;
   static final int IN_ACCESSOR = 0x0001;
   static final int IN_SET_UP = 0x0002;
}

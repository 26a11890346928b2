/*
 * Keeps test-generation settings in a JFace preference store, under keys formed by putting a
 * caller-given prefix in front of each name from TestGenerationPreferenceNames. The constructor
 * records the store and prefix and then registers a default for every name except
 * MOCK_OBJECTS_ENABLED and MOCK_OBJECTS_MOCK_INTERFACES, so the typed getters return a value even
 * before anything is saved. Each getter and setter builds the same prefixed key and delegates to
 * the store, so several instances can share one store and stay independent as long as their
 * prefixes differ. overridden() produces an OverriddenTestGenerationPreferences built around this
 * instance.
 */
package com.lanrivia.assist.eclipse.junit.generation.util;

import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionRequest;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * An implementation of {@link TestGenerationPreferences} that
 * stores the preferences in an instance of {@link IPreferenceStore}.
 */
public class StoredTestGenerationPreferences
   extends TestGenerationPreferences
{
   /**
    * The preference store in which the preference settings
    * are stored.
    */
   private IPreferenceStore preferenceStore;

   /**
    * The prefix to add to a preference name
    * when looking up the preference setting.
    */
   private String preferencePrefix;

   /**
    * Creates a new preferences object setup to obtain its
    * values from the given preference store.
    * @param preferenceStore The store in which preferences are stored.
    * @param preferencePrefix A prefix that is prepended to the names
    * of preferences when looking them up in the preferences object.
    */
   public StoredTestGenerationPreferences(IPreferenceStore preferenceStore,
                                          String preferencePrefix)
   {
      // Both fields must be set before initializeDefaults runs, because every default it registers
      // is keyed by preferencePrefix and written into preferenceStore.
      this.preferenceStore = preferenceStore;
      this.preferencePrefix = preferencePrefix;
      // Registering defaults here means a getter called on a fresh store returns these values
      // instead of the store's own fallbacks; setDefault only changes the fallback, so values
      // already saved under the same keys survive when another instance is built.
      initializeDefaults();
   }

   /* (non-Javadoc)
    * @see TestGenerationPreferences#overridden()
    */
   public TestGenerationPreferences overridden()
   {
      // Passes this instance to the new object, so the result is built on the same store and
      // prefix; each call creates a fresh one.
      return new OverriddenTestGenerationPreferences(this);
   }

   /**
    * Obtains the preference store from which this object obtains values.
    */
   public IPreferenceStore getPreferenceStore()
   {
      return preferenceStore;
   }

   /**
    * Obtains the preference prefix used to modify preference names when looking
    * up preference settings.
    */
   public String getPreferencePrefix()
   {
      return preferencePrefix;
   }

   /**
    * The prefix is joined to the name with no separator; the names in
    * TestGenerationPreferenceNames begin with a dot, so prefix p and FRAMEWORK_ORDER give the key
    * p.frameworkOrder, and a null prefix would be concatenated as the text null.
    */
   protected boolean getBoolean(String preferenceName)
   {
      String fullPreferenceName = preferencePrefix + preferenceName;
      // For a key with no saved value the store falls back to the default registered in
      // initializeDefaults, or to false when none was registered.
      return preferenceStore.getBoolean(fullPreferenceName);
   }

   /**
    * Uses the same key construction as getBoolean, so a value written here is the one read back
    * there; every typed getter and setter pair below follows the same pattern.
    */
   protected void setBoolean(String preferenceName, boolean value)
   {
      String fullPreferenceName = preferencePrefix + preferenceName;
      preferenceStore.setValue(fullPreferenceName, value);
   }

   /**
    * Example: MAXIMUM_TEST_METHOD_COUNT reads 30 until another value is saved, and a visibility
    * setting such as INTERFACE_VISIBILITIES reads 13, the OR of the PUBLIC, PROTECTED and PACKAGE
    * bits.
    */
   protected int getInt(String preferenceName)
   {
      String fullPreferenceName = preferencePrefix + preferenceName;
      return preferenceStore.getInt(fullPreferenceName);
   }

   protected void setInt(String preferenceName, int value)
   {
      String fullPreferenceName = preferencePrefix + preferenceName;
      preferenceStore.setValue(fullPreferenceName, value);
   }

   protected long getLong(String preferenceName)
   {
      String fullPreferenceName = preferencePrefix + preferenceName;
      return preferenceStore.getLong(fullPreferenceName);
   }

   protected void setLong(String preferenceName, long value)
   {
      String fullPreferenceName = preferencePrefix + preferenceName;
      preferenceStore.setValue(fullPreferenceName, value);
   }

   protected String getString(String preferenceName)
   {
      String fullPreferenceName = preferencePrefix + preferenceName;
      return preferenceStore.getString(fullPreferenceName);
   }

   protected void setString(String preferenceName, String value)
   {
      String fullPreferenceName = preferencePrefix + preferenceName;
      preferenceStore.setValue(fullPreferenceName, value);
   }

   /**
    * Each default uses the same prefixed key as the accessors, which stays consistent because both
    * fields are private and assigned only in the constructor.
    */
   private void initializeDefaults()
   {
      // The template defaults use ${project_name}, ${source_folder}, ${package_name} and
      // ${class_name}, the variable names that TemplateUtilities.getTemplateContext sets for a
      // project and type.
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.TEST_CODE_PROJECT_NAME_TEMPLATE,
          "${project_name}Test");
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.TEST_CODE_SOURCE_FOLDER_NAME_TEMPLATE,
          "${source_folder}");
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.TEST_CODE_PACKAGE_NAME_TEMPLATE,
          "${package_name}");
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.TEST_CODE_TEST_CLASS_NAME_TEMPLATE,
          "${class_name}Test");
      // Framework order is one string holding two entries separated by a semicolon, with junit4
      // listed before junit3.
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.FRAMEWORK_ORDER, "junit4;junit3");
      preferenceStore
         .setDefault(preferencePrefix + TestGenerationPreferenceNames.USE_DATA_FLOW_TEST_GENERATOR, true);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.CREATE_PACKAGE_LEVEL_TEST_SUITES,
         true);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.INCLUDE_TEST_SUITES_FROM_SUBPACKAGES,
         true);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.TEST_SUITE_CLASS_NAME, "TestAll");
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.CREATE_PROJECT_LEVEL_ABSTRACT_CLASSES, false);
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.CREATE_PACKAGE_LEVEL_ABSTRACT_CLASSES, false);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.INCLUDE_SUBPACKAGES, true);
      // Visibility settings are int bit sets; NON_PRIVATE is 0x0001 | 0x0004 | 0x0008 = 13, so by
      // default every visibility bit except PRIVATE (0x0002) is set.
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.INTERFACE_VISIBILITIES,
         TestGenerationPreferenceNames.NON_PRIVATE);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.ABSTRACT_CLASS_VISIBILITIES, TestGenerationPreferenceNames.NON_PRIVATE);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.CONCRETE_CLASS_VISIBILITIES, TestGenerationPreferenceNames.NON_PRIVATE);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.ENUM_VISIBILITIES, TestGenerationPreferenceNames.NON_PRIVATE);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.ANNOTATION_VISIBILITIES, TestGenerationPreferenceNames.NON_PRIVATE);
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.IGNORE_TEST_CASES_WITHOUT_PROMPTING, true);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.CONSTRUCTOR_VISIBILITIES, TestGenerationPreferenceNames.NON_PRIVATE);
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.INSTANCE_METHOD_VISIBILITIES, TestGenerationPreferenceNames.NON_PRIVATE);
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.STATIC_METHOD_VISIBILITIES, TestGenerationPreferenceNames.NON_PRIVATE);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.IGNORE_EMPTY_METHODS, false);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.IGNORE_CONSTANT_RETURN, false);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.MAXIMUM_TEST_METHOD_COUNT, 30);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.GENERATE_JAVADOC_COMMENTS, true);
      preferenceStore
         .setDefault(preferencePrefix + TestGenerationPreferenceNames.INCLUDE_COPYRIGHT_IN_JAVADOC, false);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.COPYRIGHT_TEMPLATE,
                                 "Copyright (c) ${year}");
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.INCLUDE_AUTHOR_IN_JAVADOC, true);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.INCLUDE_VERSION_IN_JAVADOC, true);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.GENERATE_ADDITIONAL_COMMENTS,
         true);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.INCLUDE_TO_DO_TAG_IN_COMMENTS, false);
      preferenceStore
         .setDefault(preferencePrefix + TestGenerationPreferenceNames.MARK_TEST_METHODS_AS_UNVERIFIED, false);
      // The style defaults to MARK_USING_FAIL_METHOD (1) even though
      // MARK_TEST_METHODS_AS_UNVERIFIED defaults to false.
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.MARK_TEST_METHODS_AS_UNVERIFIED_STYLE, TestGenerationPreferenceNames.MARK_USING_FAIL_METHOD);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.GENERATE_CONSTRUCTOR, false);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.GENERATE_SET_UP_METHOD, true);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.GENERATE_TEAR_DOWN_METHOD, true);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.GENERATE_MAIN_METHOD, true);
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.SUPPORT_COMMAND_LINE_ARGUMENTS, true);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.TEST_RUNNER_STYLE, "textui");
      // Execution mode defaults to EXECUTE_CODE_LOCALLY (1) rather than NO_EXECUTION (0).
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.EXECUTION_MODE, TestGenerationPreferenceNames.EXECUTE_CODE_LOCALLY);
      // Exception handling defaults to GENERATE_FOR_EXCEPTIONS_ALWAYS (2), the highest of its
      // three codes.
      preferenceStore
         .setDefault
         (preferencePrefix + TestGenerationPreferenceNames.EXCEPTION_HANDLING_METHOD, TestGenerationPreferenceNames.GENERATE_FOR_EXCEPTIONS_ALWAYS);
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.ASSUME_DECLARED_EXCEPTIONS_ARE_VALID, true);
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.ASSUME_UNDECLARED_EXCEPTIONS_ARE_VALID, false);
      // The timeout default is read from ExecutionRequest.DEFAULT_EXECUTION_TIMEOUT, so changing
      // that constant changes the default here as well.
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.EXECUTION_TIMEOUT, ExecutionRequest.DEFAULT_EXECUTION_TIMEOUT);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.GENERATE_TEST_FIXTURES, true);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.GENERATE_ACCESSOR_FOR_TEST_FIXTURES,
         true);
      // Fixture initialization defaults to IN_ACCESSOR (1), alongside
      // GENERATE_ACCESSOR_FOR_TEST_FIXTURES defaulting to true just above.
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.TEST_FIXTURE_INITIALIZATION_LOCATION,
          TestGenerationPreferenceNames.IN_ACCESSOR);
      // The factory class templates match the test code templates except for the class name
      // suffix, Factory instead of Test.
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.FACTORY_CLASS_PROJECT_NAME_TEMPLATE,
          "${project_name}Test");
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.FACTORY_CLASS_SOURCE_FOLDER_NAME_TEMPLATE,
          "${source_folder}");
      preferenceStore.setDefault
         (preferencePrefix + TestGenerationPreferenceNames.FACTORY_CLASS_PACKAGE_NAME_TEMPLATE,
          "${package_name}");
      preferenceStore
         .setDefault(preferencePrefix + TestGenerationPreferenceNames.FACTORY_CLASS_NAME_TEMPLATE,
                     "${class_name}Factory");
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.TEST_INVARIANTS, true);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.TEST_PRECONDITIONS, false);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.TEST_POSTCONDITIONS, true);
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.COPY_CONSOLE_OUTPUT_TO_LOG, true);
      // The mock-object pattern default comes from getMockObjectsPatternDefaults, inherited from
      // TestGenerationPreferences, and is the only default here not written as a literal or
      // constant.
      preferenceStore.setDefault(preferencePrefix + TestGenerationPreferenceNames.MOCK_OBJECTS_PATTERN,
         getMockObjectsPatternDefaults());
   }
}

/*
 * Typed preferences for test generation, where each getter or setter turns one setting into a
 * fixed key string and hands it to the abstract getBoolean, getInt, getLong or getString family,
 * which subclasses back with real storage. Name settings keep a template string, and the matching
 * name getter builds a Template from it and evaluates it against a caller-supplied
 * TemplateContext. Visibility settings are bitmasks trimmed to NON_PRIVATE when written, and each
 * shouldGenerate method tests a member's modifier bits against one of them. Mocking choices
 * combine a stored semicolon-separated pattern list with a per-instance, unstored list of negative
 * patterns that take priority. A single shared default instance is created lazily on top of the
 * plugin's preference store.
 */
package com.lanrivia.assist.eclipse.junit.generation.util;

import com.lanrivia.assist.eclipse.core.util.template.Template;
import com.lanrivia.assist.eclipse.core.util.template.TemplateContext;
import com.lanrivia.assist.eclipse.junit.CodeProJUnit;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.ArrayList;

/**
 * Preferences controlling how test code is generated. Storage of the values is
 * left to subclasses.
 */
public abstract class TestGenerationPreferences implements
		TestGenerationPreferenceNames {
	/** Mask for extracting valid visibility modifiers (public, protected, package) */
	private static final int VALID_VISIBILITIES_MASK = NON_PRIVATE;

	/** Mask for extracting visibility (public, private, protected) */
	private static final int VISIBILITY_MASK = 7;

	/**
	 * Shared instance handed out by getDefault; it stays null until the first call and is reused
	 * after that.
	 */
	private static TestGenerationPreferences DefaultPreferences;

	/**
	 * Protected so only subclasses, or code in this package, can create instances; the storage
	 * methods at the end of the class must be supplied by such a subclass.
	 */
	protected TestGenerationPreferences() {
	}

	/**
	 * Lazy creation: the first call builds a StoredTestGenerationPreferences over the plugin
	 * preference store, and every later call returns that same object. It does not call
	 * overridden(), so callers get this instance's own values.
	 */
	public static TestGenerationPreferences getDefault() {
		if (DefaultPreferences == null) {
			DefaultPreferences = new StoredTestGenerationPreferences(
					CodeProJUnit.getDefault().getPreferenceStore(),
					"manual");
		}
		return DefaultPreferences;
	}

	/**
	 * Override this method to get the right preferences in all cases.
	 */
	public abstract TestGenerationPreferences overridden();

	public String getTestCodeProjectNameTemplate() {
		return getString(".testCodeProjectNameTemplate");
	}

	public void setTestCodeProjectNameTemplate(String template) {
		setString(".testCodeProjectNameTemplate", template);
	}

	/**
	 * A fresh Template is built from the stored text on every call, so a template changed through
	 * the setter is used on the next evaluation. The resulting name depends entirely on
	 * Template.evaluate and the given context.
	 */
	public String getTestCodeProjectName(TemplateContext context) {
		Template template = new Template(getTestCodeProjectNameTemplate());
		return template.evaluate(context);
	}

	public String getTestCodeSourceFolderNameTemplate() {
		return getString(".testCodeSourceFolderNameTemplate");
	}

	public void setTestCodeSourceFolderNameTemplate(String template) {
		setString(".testCodeSourceFolderNameTemplate", template);
	}

	/**
	 * Same template-then-evaluate steps as getTestCodeProjectName, using the source folder
	 * template.
	 */
	public String getTestCodeSourceFolderName(TemplateContext context) {
		Template template = new Template(getTestCodeSourceFolderNameTemplate());
		return template.evaluate(context);
	}

	public String getTestCodePackageNameTemplate() {
		return getString(".testCodePackageNameTemplate");
	}

	public void setTestCodePackageNameTemplate(String template) {
		setString(".testCodePackageNameTemplate", template);
	}

	/**
	 * Same template-then-evaluate steps, using the package name template.
	 */
	public String getTestCodePackageName(TemplateContext context) {
		Template template = new Template(getTestCodePackageNameTemplate());
		return template.evaluate(context);
	}

	public String getTestCodeTestClassNameTemplate() {
		return getString(".testCodeTestClassNameTemplate");
	}

	public void setTestCodeTestClassNameTemplate(String template) {
		setString(".testCodeTestClassNameTemplate", template);
	}

	/**
	 * Same template-then-evaluate steps, using the test class name template.
	 */
	public String getTestCodeTestClassName(TemplateContext context) {
		Template template = new Template(getTestCodeTestClassNameTemplate());
		return template.evaluate(context);
	}

	/**
	 * Method name says Dataflow, but the stored key is ".useDataFlowTestGenerator"; the getter
	 * below reads that same key.
	 */
	public void setUseDataflowTestCodeGenerator(boolean useDataFlowGenerator) {
		setBoolean(".useDataFlowTestGenerator", useDataFlowGenerator);
	}

	public boolean getUseDataflowTestCodeGenerator() {
		return getBoolean(".useDataFlowTestGenerator");

	}

	/**
	 * The stored value is one string split on ';' by StringUtilities; setFrameworkOrder joins with
	 * the same separator, so the two round-trip.
	 */
	public String[] getFrameworkOrder() {

		return StringUtilities.splitString(getString(".frameworkOrder"), ";",
				false);
	}

	/**
	 * All checks run before anything is stored, so a rejected array leaves the previous order in
	 * place. A null or empty array fails first, then the first null or empty element found,
	 * scanning from index 0.
	 */
	public void setFrameworkOrder(String[] order) {

		if (order == null)
			throw new IllegalArgumentException(
					"Framework identifiers must not be null");
		if (order.length == 0)
			throw new IllegalArgumentException(
					"Framework identifiers must not be empty");

		for (int i = 0; i < order.length; i++) {
			if (order[i] == null)
				throw new IllegalArgumentException(
						"Framework identifier must not be null");
			if (order[i].length() == 0)
				throw new IllegalArgumentException(
						"Framework identifier must not be empty");
		}

		// Identifiers are joined with ';', which getFrameworkOrder splits on again.
		setString(".frameworkOrder", StringUtilities.mergeStrings(order, ";"));
	}

	public boolean getCreatePackageLevelTestSuites() {
		return getBoolean(".createPackageLevelTestSuites");
	}

	public void setCreatePackageLevelTestSuites(boolean create) {
		setBoolean(".createPackageLevelTestSuites", create);
	}

	public boolean getIncludeTestSuitesFromSubpackages() {
		return getBoolean(".includeTestSuitesFromSubpackages");
	}

	public void setIncludeTestSuitesFromSubpackages(boolean include) {
		setBoolean(".includeTestSuitesFromSubpackages", include);
	}

	/**
	 * Plain suite class name, stored as is and not passed through a Template like the other name
	 * settings.
	 */
	public String getTestSuiteClassName() {
		return getString(".testSuiteClassName");
	}

	public void setTestSuiteClassName(String name) {
		setString(".testSuiteClassName", name);
	}

	public boolean getCreateProjectLevelAbstractTestClasses() {
		return getBoolean(".createProjectLevelAbstractClasses");
	}

	public void setCreateProjectLevelAbstractTestClasses(boolean create) {
		setBoolean(".createProjectLevelAbstractClasses", create);
	}

	public boolean getCreatePackageLevelAbstractTestClasses() {
		return getBoolean(".createPackageLevelAbstractClasses");
	}

	public void setCreatePackageLevelAbstractTestClasses(boolean create) {
		setBoolean(".createPackageLevelAbstractClasses", create);
	}

	public boolean getIncludeSubpackages() {
		return getBoolean(".includeSubpackages");
	}

	public void setIncludeSubpackages(boolean includeSubpackages) {
		setBoolean(".includeSubpackages", includeSubpackages);
	}

	/**
	 * The stored value is a bitmask tested by shouldGenerateInterface.
	 */
	public int getVisibilitiesOfInterfaces() {
		return getInt(".interfaceVisibilities");
	}

	public void setVisibilitiesOfInterfaces(int visibilities) {
		// Bits outside NON_PRIVATE are cleared before storing, so this setter never records any
		// bit outside that mask.
		setInt(".interfaceVisibilities", visibilities
				& VALID_VISIBILITIES_MASK);
	}

	/**
	 * Keeps only the low three modifier bits; for example modifiers 9 give 9 & 7 = 1. If none of
	 * those bits is set, the member counts as PACKAGE so that package-level members can be chosen
	 * through the mask too.
	 */
	public boolean shouldGenerateInterface(int modifiers) {
		int visibility = modifiers & VISIBILITY_MASK;
		if (visibility == 0) {
			visibility = PACKAGE;
		}
		// True when the member's visibility bit appears anywhere in the stored interface mask.
		if ((getVisibilitiesOfInterfaces() & visibility) > 0)
			return true;
		else
			return false;
	}

	public int getVisibilitiesOfAbstractClasses() {
		return getInt(".abstractClassVisibilities");
	}

	public void setVisibilitiesOfAbstractClasses(int visibilities) {
		setInt(".abstractClassVisibilities", visibilities
				& VALID_VISIBILITIES_MASK);
	}

	/**
	 * Same visibility test as shouldGenerateInterface, checked against the abstract class mask.
	 */
	public boolean shouldGenerateAbstractClass(int modifiers) {
		int visibility = modifiers & VISIBILITY_MASK;
		if (visibility == 0) {
			visibility = PACKAGE;
		}
		if ((getVisibilitiesOfAbstractClasses() & visibility) > 0)
			return true;
		else
			return false;
	}

	public int getVisibilitiesOfConcreteClasses() {
		return getInt(".concreteClassVisibilities");
	}

	public void setVisibilitiesOfConcreteClasses(int visibilities) {
		setInt(".concreteClassVisibilities", visibilities
				& VALID_VISIBILITIES_MASK);
	}

	/**
	 * Same visibility test, checked against the concrete class mask.
	 */
	public boolean shouldGenerateConcreteClass(int modifiers) {
		int visibility = modifiers & VISIBILITY_MASK;
		if (visibility == 0) {
			visibility = PACKAGE;
		}
		if ((getVisibilitiesOfConcreteClasses() & visibility) > 0)
			return true;
		else
			return false;
	}

	public int getVisibilitiesOfEnums() {
		return getInt(".enumVisibilities");
	}

	public void setVisibilitiesOfEnums(int visibilities) {
		setInt(".enumVisibilities", visibilities & VALID_VISIBILITIES_MASK);
	}

	/**
	 * Same visibility test, checked against the enum mask.
	 */
	public boolean shouldGenerateEnum(int modifiers) {
		int visibility = modifiers & VISIBILITY_MASK;
		if (visibility == 0) {
			visibility = PACKAGE;
		}
		if ((getVisibilitiesOfEnums() & visibility) > 0)
			return true;
		else
			return false;
	}

	public int getVisibilitiesOfAnnotations() {
		return getInt(".annotationVisibilities");
	}

	public void setVisibilitiesOfAnnotations(int visibilities) {
		setInt(".annotationVisibilities", visibilities & VALID_VISIBILITIES_MASK);
	}

	/**
	 * Same visibility test, checked against the annotation mask.
	 */
	public boolean shouldGenerateAnnotation(int modifiers) {
		int visibility = modifiers & VISIBILITY_MASK;
		if (visibility == 0) {
			visibility = PACKAGE;
		}
		if ((getVisibilitiesOfAnnotations() & visibility) > 0)
			return true;
		else
			return false;
	}

	public boolean getIgnoreTestCasesWithoutPrompting() {
		return getBoolean(".ignoreTestCasesWithoutPrompting");
	}

	public void setIgnoreTestCasesWithoutPrompting(boolean ignore) {
		setBoolean(".ignoreTestCasesWithoutPrompting", ignore);
	}

	public int getVisibilitiesOfConstructors() {
		return getInt(".constructorVisibilities");
	}

	public void setVisibilitiesOfConstructors(int visibilities) {
		setInt(".constructorVisibilities", visibilities & VALID_VISIBILITIES_MASK);
	}

	/**
	 * Same visibility test, checked against the constructor mask; a member with none of the low
	 * three bits set is treated as PACKAGE.
	 */
	public boolean shouldGenerateConstructor(int modifiers) {
		int visibility = modifiers & VISIBILITY_MASK;
		if (visibility == 0)
			visibility = PACKAGE;
		if ((getVisibilitiesOfConstructors() & visibility) > 0)
			return true;
		else
			return false;
	}

	public int getVisibilitiesOfInstanceMethods() {
		return getInt(".instanceMethodVisibilities");
	}

	public void setVisibilitiesOfInstanceMethods(int visibilities) {
		setInt(".instanceMethodVisibilities", visibilities & VALID_VISIBILITIES_MASK);
	}

	/**
	 * Same visibility test, checked against the instance method mask.
	 */
	public boolean shouldGenerateInstanceMethod(int modifiers) {
		int visibility = modifiers & VISIBILITY_MASK;
		if (visibility == 0)
			visibility = PACKAGE;
		if ((getVisibilitiesOfInstanceMethods() & visibility) > 0)
			return true;
		else
			return false;
	}

	public int getVisibilitiesOfStaticMethods() {
		return getInt(".staticMethodVisibilities");
	}

	public void setVisibilitiesOfStaticMethods(int visibilities) {
		setInt(".staticMethodVisibilities", visibilities & VALID_VISIBILITIES_MASK);
	}

	/**
	 * Same visibility test, checked against the static method mask.
	 */
	public boolean shouldGenerateStaticMethod(int modifiers) {
		int visibility = modifiers & VISIBILITY_MASK;
		if (visibility == 0)
			visibility = PACKAGE;
		if ((getVisibilitiesOfStaticMethods() & visibility) > 0)
			return true;
		else
			return false;
	}

	public boolean getIgnoreEmptyMethods() {
		return getBoolean(".ignoreEmptyMethods");
	}

	public void setIgnoreEmptyMethods(boolean ignore) {
		setBoolean(".ignoreEmptyMethods", ignore);
	}

	public boolean getIgnoreConstantReturn() {
		return getBoolean(".ignoreConstantReturn");
	}

	public void setIgnoreConstantReturn(boolean ignore) {
		setBoolean(".ignoreConstantReturn", ignore);
	}

	/**
	 * Stored and returned without any range check; any int passed to the setter is kept as given.
	 */
	public int getMaximumTestMethodCount() {
		return getInt(".maximumTestMethodCount");
	}

	public void setMaximumTestMethodCount(int maximum) {
		setInt(".maximumTestMethodCount", maximum);
	}

	public boolean getGenerateJavadocComments() {
		return getBoolean(".generateJavadocComments");
	}

	public void setGenerateJavadocComments(boolean generate) {
		setBoolean(".generateJavadocComments", generate);
	}

	public boolean getIncludeCopyrightInJavadoc() {
		return getBoolean(".includeCopyrightInJavadoc");
	}

	public void setIncludeCopyrightInJavadoc(boolean include) {
		setBoolean(".includeCopyrightInJavadoc", include);
	}

	public String getCopyrightTemplate() {
		return getString(".copyrightTemplate");
	}

	public void setCopyrightTemplate(String template) {
		setString(".copyrightTemplate", template);
	}

	public boolean getIncludeAuthorInJavadoc() {
		return getBoolean(".includeAuthorInJavadoc");
	}

	public void setIncludeAuthorInJavadoc(boolean include) {
		setBoolean(".includeAuthorInJavadoc", include);
	}

	public boolean getIncludeVersionInJavadoc() {
		return getBoolean(".includeVersionInJavadoc");
	}

	public void setIncludeVersionInJavadoc(boolean include) {
		setBoolean(".includeVersionInJavadoc", include);
	}

	public boolean getGenerateAdditionalComments() {
		return getBoolean(".generateAdditionalComments");
	}

	public void setGenerateAdditionalComments(boolean generate) {
		setBoolean(".generateAdditionalComments", generate);
	}

	public boolean getIncludeToDoTagInComments() {
		return getBoolean(".includeToDoTagInComments");
	}

	public void setIncludeToDoTagInComments(boolean include) {
		setBoolean(".includeToDoTagInComments", include);
	}

	public boolean getMarkTestMethodsAsUnverified() {
		return getBoolean(".markTestMethodsAsUnverified");
	}

	public void setMarkTestMethodsAsUnverified(boolean mark) {
		setBoolean(".markTestMethodsAsUnverified", mark);
	}

	/**
	 * Style value is stored as a plain int with no check against known styles.
	 */
	public int getMarkTestMethodsAsUnverifiedStyle() {
		return getInt(".markTestMethodsAsUnverifiedStyle");
	}

	public void setMarkTestMethodsAsUnverifiedStyle(int style) {
		setInt(".markTestMethodsAsUnverifiedStyle", style);
	}

	public boolean getGenerateConstructor() {
		return getBoolean(".generateConstructor");
	}

	public void setGenerateConstructor(boolean generate) {
		setBoolean(".generateConstructor", generate);
	}

	public boolean getGenerateSetUpMethod() {
		return getBoolean(".generateSetUpMethod");
	}

	public void setGenerateSetUpMethod(boolean generate) {
		setBoolean(".generateSetUpMethod", generate);
	}

	public boolean getGenerateTearDownMethod() {
		return getBoolean(".generateTearDownMethod");
	}

	public void setGenerateTearDownMethod(boolean generate) {
		setBoolean(".generateTearDownMethod", generate);
	}

	public boolean getGenerateMainMethod() {
		return getBoolean(".generateMainMethod");
	}

	public void setGenerateMainMethod(boolean generate) {
		setBoolean(".generateMainMethod", generate);
	}

	public boolean getSupportCommandLineArguments() {
		return getBoolean(".supportCommandLineArguments");
	}

	public void setSupportCommandLineArguments(boolean support) {
		setBoolean(".supportCommandLineArguments", support);
	}

	public String getTestRunnerStyle() {
		return getString(".testRunnerStyle");
	}

	public void setTestRunnerStyle(String style) {
		setString(".testRunnerStyle", style);
	}

	public int getExecutionMode() {
		// Always the fixed mode; the stored value is ignored.
		return EXECUTE_CODE_LOCALLY;
	}

	/**
	 * The value is still written under ".executionMode", though getExecutionMode returns its fixed
	 * mode instead of reading it.
	 */
	public void setExecutionMode(int mode) {
		setInt(".executionMode", mode);
	}

	public int getExceptionHandlingMethod() {
		return getInt(".exceptionHandlingMethod");
	}

	public void setExceptionHandlingMethod(int method) {
		setInt(".exceptionHandlingMethod", method);
	}

	public boolean getAssumeDeclaredExceptionsAreValid() {
		return getBoolean(".assumeDeclaredExceptionsAreValid");
	}

	public void setAssumeDeclaredExceptionsAreValid(boolean valid) {
		setBoolean(".assumeDeclaredExceptionsAreValid", valid);
	}

	public boolean getAssumeUndeclaredExceptionsAreValid() {
		return getBoolean(".assumeUndeclaredExceptionsAreValid");
	}

	public void setAssumeUndeclaredExceptionsAreValid(boolean valid) {
		setBoolean(".assumeUndeclaredExceptionsAreValid", valid);
	}

	/**
	 * Stored as a long; the unit is not fixed by this class.
	 */
	public long getExecutionTimeout() {
		return getLong(".executionTimeout");
	}

	public void setExecutionTimeout(long timeout) {
		setLong(".executionTimeout", timeout);
	}

	public boolean getGenerateTestFixtures() {
		return getBoolean(".generateTestFixtures");
	}

	public void setGenerateTestFixtures(boolean generate) {
		setBoolean(".generateTestFixtures", generate);
	}

	/**
	 * Method names use the singular Fixture, while the stored key is
	 * ".generateAccessorForTestFixtures".
	 */
	public boolean getGenerateAccessorForTestFixture() {
		return getBoolean(".generateAccessorForTestFixtures");
	}

	public void setGenerateAccessorForTestFixture(boolean generate) {
		setBoolean(".generateAccessorForTestFixtures", generate);
	}

	/**
	 * Both the IN_ACCESSOR and the IN_SET_UP check depend on another setting, so the answer can
	 * change when accessor or setUp generation is toggled.
	 */
	public int getTestFixtureInitializationLocation() {
		int location = getInt(".testFixtureInitializationLocation");

		// Fall back to inline initialization when the required accessor or
		// setUp method is not generated
		if (location == IN_ACCESSOR
				&& !getGenerateAccessorForTestFixture())
			location = IN_FIELD_INITIALIZER;
		else if (location == IN_SET_UP && !getGenerateSetUpMethod())
			location = IN_FIELD_INITIALIZER;

		// Only the returned value is replaced; the stored location stays as it was, so turning the
		// accessor or setUp flag back on brings the stored choice back.
		return location;
	}

	public void setTestFixtureInitializationLocation(int location) {
		setInt(".testFixtureInitializationLocation", location);
	}

	public String getFactoryClassProjectNameTemplate() {
		return getString(".factoryClassProjectNameTemplate");
	}

	public void setFactoryClassProjectNameTemplate(String template) {
		setString(".factoryClassProjectNameTemplate", template);
	}

	/**
	 * Factory class names follow the same template-then-evaluate steps as the test code names.
	 */
	public String getFactoryClassProjectName(TemplateContext context) {
		Template template = new Template(getFactoryClassProjectNameTemplate());
		return template.evaluate(context);
	}

	public String getFactoryClassSourceFolderNameTemplate() {
		return getString(".factoryClassSourceFolderNameTemplate");
	}

	public void setFactoryClassSourceFolderNameTemplate(String template) {
		setString(".factoryClassSourceFolderNameTemplate", template);
	}

	public String getFactoryClassSourceFolderName(TemplateContext context) {
		Template template = new Template(
				getFactoryClassSourceFolderNameTemplate());
		return template.evaluate(context);
	}

	public String getFactoryClassPackageNameTemplate() {
		return getString(".factoryClassPackageNameTemplate");
	}

	public void setFactoryClassPackageNameTemplate(String template) {
		setString(".factoryClassPackageNameTemplate", template);
	}

	public String getFactoryClassPackageName(TemplateContext context) {
		Template template = new Template(getFactoryClassPackageNameTemplate());
		return template.evaluate(context);

	}

	/**
	 * Stored under ".factoryClassTestClassNameTemplate"; getFactoryClassName evaluates this same
	 * key.
	 */
	public String getFactoryClassNameTemplate() {
		return getString(".factoryClassTestClassNameTemplate");
	}

	public void setFactoryClassNameTemplate(String template) {
		setString(".factoryClassTestClassNameTemplate", template);
	}

	public String getFactoryClassName(TemplateContext context) {
		Template template = new Template(getFactoryClassNameTemplate());
		return template.evaluate(context);

	}

	public boolean getTestInvariants() {
		return getBoolean(".testInvariants");
	}

	public void setTestInvariants(boolean test) {
		setBoolean(".testInvariants", test);
	}

	public boolean getTestPreconditions() {
		return getBoolean(".testPreconditions");
	}

	public void setTestPreconditions(boolean test) {
		setBoolean(".testPreconditions", test);
	}

	public boolean getTestPostconditions() {
		return getBoolean(".testPostconditions");
	}

	public void setTestPostconditions(boolean test) {
		setBoolean(".testPostconditions", test);
	}

	public boolean getCopyConsoleOutputToLog() {
		return getBoolean(".copyConsoleOutputToLog");
	}

	public void setCopyConsoleOutputToLog(boolean copy) {
		setBoolean(".copyConsoleOutputToLog", copy);
	}

	/**
	 * Reads ".mockObjectsEnabled", the key the setter below writes; shouldCreateMock and
	 * shouldAlwaysMockInterfaces both check it first.
	 */
	public boolean getMockObjectEnabled() {
		return getBoolean(".mockObjectsEnabled");
	}

	public void setMockObjectsEnabled(boolean value) {
		setBoolean(".mockObjectsEnabled", value);
	}

	/**
	 * The stored value is a semicolon-separated list of type name patterns, read by
	 * shouldCreateMock and extended by addMockObjectsPattern.
	 */
	public String getMockObjectsPattern() {
		return getString(".mockObjectPattern");
	}

	public void setMockObjectsPattern(String value) {
		setString(".mockObjectPattern", value);
	}

	/**
	 * A fixed three-entry, semicolon-separated list; no method of this class stores it, so callers
	 * must pass it to setMockObjectsPattern themselves.
	 */
	public String getMockObjectsPatternDefaults() {
		return "java.sql.Connection;java.sql.ResultSet;java.sql.Statement";
	}

	/**
	 * This can be used to test if the type will be mocked or not.
	 * 
	 * @param typeName
	 *            the name of the type
	 * @return true if it should be mocked, false otherwise
	 */
	public boolean shouldCreateMock(String typeName) {
		// When mocking is disabled the answer is false regardless of either pattern list.
		if (getMockObjectEnabled()) {
			// Negative patterns are tested before the stored ones, so a type matching both a
			// negative pattern and a stored pattern is not mocked.
			for (int i = 0; i < mockObjectNegativePatterns.size(); i++) {
				String pattern = (String) mockObjectNegativePatterns.get(i);
				if (StringUtilities.matches(pattern, typeName)) {
					return false;
				}
			}
			// The stored list is split again on every call; the first pattern that matches decides
			// true.
			String[] typeNamePatterns = StringUtilities.splitString(
					getMockObjectsPattern(), ";", false);
			for (int i = 0; i < typeNamePatterns.length; i++) {
				if (StringUtilities.matches(typeNamePatterns[i], typeName)) {
					return true;
				}
			}
			// Mocking is enabled but no stored pattern matched, so the type is not mocked.
			return false;
		}
		return false;
	}

	/**
	 * This will add a pattern into the list. If the pattern is already in the
	 * list, it will be ignored.
	 * 
	 * @param typeName
	 *            the name of the type that should be mocked
	 */
	public void addMockObjectsPattern(String typeName) {
		// First test to see if the pattern is already in it
		String[] patterns = StringUtilities.splitString(
				getMockObjectsPattern(), ";", false);
		// Duplicates are found by exact string equality, not by StringUtilities.matches. A name
		// already covered by a broader stored pattern is still appended.
		for (int i = 0; i < patterns.length; i++) {
			if (patterns[i].equals(typeName))
				return;
		}

		// Not found, add it
		String newValue = getMockObjectsPattern();
		// The ';' is added only when something is already stored, which avoids a leading
		// separator. For example "" becomes "a.B", and "x.Y" becomes "x.Y;a.B".
		if (newValue.length() > 0) {
			newValue = newValue + ';' + typeName;
		} else {
			newValue = typeName;
		}
		// Writes the whole rebuilt list back through the setter in one call.
		setMockObjectsPattern(newValue);
	}

	/**
	 * This is a list of type name patterns. If any of them match the mock type
	 * name, this type will not be mocked.
	 */
	private ArrayList mockObjectNegativePatterns = new ArrayList();

	/**
	 * This will add a pattern to the list of negative patterns.
	 * 
	 * @param pattern
	 *            a pattern for type names that should not be mocked
	 */
	public void addMockObjectNegativePattern(String pattern) {
		// Negative patterns exist only in this object's list and are never written to storage, so
		// they are lost with the instance. Duplicates are not checked, so the same pattern can be
		// added more than once.
		mockObjectNegativePatterns.add(pattern);
	}

	public boolean removeMockObjectNegativePattern(String pattern) {
		// ArrayList.remove drops only the first equal entry and returns whether one was found; a
		// pattern added twice needs two removals.
		return mockObjectNegativePatterns.remove(pattern);
	}

	/**
	 * This can be used to test if the type matches any negative pattern.
	 * 
	 * @param typeName
	 *            the name of the type
	 * @return true if it matches a negative pattern, false otherwise
	 */
	public boolean getMockObjectsMatchesNegativePattern(String typeName) {
		// Same loop as the negative check in shouldCreateMock, but it runs whether or not mocking
		// is enabled.
		for (int i = 0; i < mockObjectNegativePatterns.size(); i++) {
			String pattern = (String) mockObjectNegativePatterns.get(i);
			if (StringUtilities.matches(pattern, typeName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true to mock all interfaces, false to only minimal ones.
	 */
	public boolean getMockObjectsMockInterfaces() {
		// Stored under ".mockInterfaces"; shouldAlwaysMockInterfaces reads it only together with
		// the enable flag.
		return getBoolean(".mockInterfaces");
	}

	public void setMockObjectsMockInterfaces(boolean value) {
		setBoolean(".mockInterfaces", value);
	}

	/**
	 * This convenience method will be the equivalent of
	 * getMockObjectsMockInterfaces and getMockObjectEnabled.
	 * 
	 * @return true if all interfaces should be mocked.
	 */
	public boolean shouldAlwaysMockInterfaces() {
		// Both flags must be true; an interface-mocking setting has no effect while mocking itself
		// is disabled.
		if (getMockObjectEnabled() && getMockObjectsMockInterfaces()) {
			return true;
		}
		return false;
	}

	// Subclasses fetch and store the property values.

	protected abstract boolean getBoolean(String key);

	/**
	 * Every key passed to these storage methods is one of the dot-prefixed literals above; a
	 * subclass decides how a key maps to its store.
	 */
	protected abstract void setBoolean(String key, boolean value);

	/**
	 * The ints read here serve as visibility bitmasks, styles, modes and counts, depending on the
	 * key.
	 */
	protected abstract int getInt(String key);

	protected abstract void setInt(String key, int value);

	protected abstract long getLong(String key);

	protected abstract void setLong(String key, long value);

	/**
	 * The returned string is split, length-checked or wrapped in a Template by the callers above,
	 * depending on the key.
	 */
	protected abstract String getString(String key);

	protected abstract void setString(String key, String value);

}

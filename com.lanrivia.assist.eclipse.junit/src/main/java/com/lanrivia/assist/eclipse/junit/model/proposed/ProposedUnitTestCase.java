package com.lanrivia.assist.eclipse.junit.model.proposed;

import com.lanrivia.assist.eclipse.junit.generation.framework.JavaCodeModule;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.target.TargetType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * A representation of the "proposed" unit test class.
 */
public class ProposedUnitTestCase {

	/** The target class for this test case */
	private TargetType typeInfo;

	/** The other projects that the test case depends on */
	private IJavaProject[] otherProjects;

	/** The existing test case, if any */
	private ExistingUnitTestCase existingTestCase;

	/** A list of required test extensions */
	private ArrayList requiredFrameworkExtensions;

	/** The name of the superclass of the test class */
	private String testClassSuperclassName;

	/** The proposed invariants */
	private HashSet invariants;

	/** The proposed test fixture creation methods */
	private ProposedUnitTestFixture[] testFixtures;

	/** A mapping from MethodDeclaration -> ProposedUnitTestGroup */
	private HashMap groupMap;

	/** The set of all required JavaCodeModules */
	private Set requiredCodeModules;

	public ProposedUnitTestCase(TargetType typeInfo, IJavaProject[] otherProjects) {
		this.groupMap = new HashMap();
		this.typeInfo = typeInfo;
		this.otherProjects = otherProjects;
	}

	public TargetType getTargetTypeInfo() {
		return typeInfo;
	}

	public IJavaProject getTargetProject() {
		return getTargetCompilationUnit().getJavaProject();
	}

	public ICompilationUnit getTargetCompilationUnit() {
		return typeInfo.getCompilationUnit();
	}

	/**
	 * Searches all types, including nested ones, using '.' separators so that member types match
	 * the binding's qualified name.
	 */
	public IType getTargetType() {
		String typeName = typeInfo.getTypeBinding().getQualifiedName();
		try {
			IType[] types = typeInfo.getCompilationUnit().getAllTypes();
			for (int i = 0; i < types.length; i++) {
				IType type = types[i];
				if (type.getFullyQualifiedName('.').equals(typeName)) {
					return type;
				}
			}
			return null;
		} catch (JavaModelException e) {
			typeName = typeInfo.getTypeBinding().getName();
			IType type = typeInfo.getCompilationUnit().getType(typeName);
			if (type.exists()) {
				return type;
			}
		}
		return null;
	}

	public ITypeBinding getTargetTypeBinding() {
		return typeInfo.getTypeBinding();
	}

	public String getFullyQualifiedTargetClassName() {
		return getTargetTypeBinding().getQualifiedName();
	}

	/**
	 * Returns true in the case that the target type has an implicit constructor.
	 */
	public boolean hasImplicitConstructor() {
		return typeInfo.hasImplicitConstructor();
	}

	/**
	 * Returns true in the case that the default constructor needs tested.
	 */
	public boolean implicitConstructorNeedsTested() {
		// The implicit constructor is tested only when field initializers give it behaviour to
		// check.
		if (typeInfo.hasImplicitConstructor() && typeInfo.hasFieldInitializers()) {
			return true;
		}
		return false;
	}

	/**
	 * The other projects (i.e. non target project) that test case depends on.
	 */
	public IJavaProject[] getOtherProjects() {
		return otherProjects;
	}

	/**
	 * Return the existing unit test class, or <code>null</code> if it has not been set.
	 */
	public ExistingUnitTestCase getExistingTestCase() {
		return existingTestCase;
	}

	public void setExistingTestCase(ExistingUnitTestCase testCase) {
		existingTestCase = testCase;
	}

	/**
	 * Adds a required test framework extension, which is also a code module that the test project
	 * needs
	 * 
	 * @param extension
	 *            A required extension
	 */
	public void addTestFrameworkExtensions(JavaTestFrameworkExtension extension) {
		if (requiredFrameworkExtensions == null) {
			requiredFrameworkExtensions = new ArrayList();
		}
		requiredFrameworkExtensions.add(extension);
		addRequiredCodeModules(new JavaCodeModule[] { extension });
	}

	/**
	 * Returns the JavaTestFrameworkExtensions that are required by the test case.
	 */
	public JavaTestFrameworkExtension[] getTestFrameworkExtensions() {
		if (requiredFrameworkExtensions == null) {
			return JavaTestFrameworkExtension.EMPTY_ARRAY;
		}
		return (JavaTestFrameworkExtension[]) requiredFrameworkExtensions
				.toArray(new JavaTestFrameworkExtension[requiredFrameworkExtensions.size()]);
	}

	/**
	 * The name of the superclass of the test class, junit.framework.TestCase if none has been set.
	 */
	public String getTestClassSuperclassName() {
		// Defaults to the JUnit 3 base class until a name is set. Setting null restores the
		// default.
		if (testClassSuperclassName == null) {
			return "junit.framework.TestCase";
		}
		return testClassSuperclassName;
	}

	public void setTestClassSuperclassName(String name) {
		testClassSuperclassName = name;
	}

	/**
	 * Returns an array of the invariants
	 */
	public ProposedUnitTestAssertion[] getInvariants() {
		// Invariants are kept in a HashSet, so equal assertions appear once and the order is
		// unspecified. The result is never null.
		if (invariants == null) {
			return new ProposedUnitTestAssertion[0];
		}
		return (ProposedUnitTestAssertion[]) invariants.toArray(new ProposedUnitTestAssertion[invariants
				.size()]);
	}

	/**
	 * Adds an invariant.
	 */
	public void addInvariant(ProposedUnitTestAssertion invariant) {
		if (invariants == null) {
			invariants = new HashSet();
		}
		invariants.add(invariant);
	}

	/**
	 * Return the complete list of test fixtures set for this test case.
	 */
	public ProposedUnitTestFixture[] getTestFixtures() {
		// Returns null if setTestFixtures was never called, unlike getReferencedTestFixtures,
		// which always returns an array.
		return testFixtures;
	}

	/**
	 * @return Returns the fixtures referenced by the unit tests, sorted by value.
	 */
	public ProposedUnitTestFixture[] getReferencedTestFixtures() {
		// Fixtures shared by several tests are collected once through the HashSet. The result is
		// an empty array when no test has a fixture.
		HashSet fixtures = new HashSet();
		Iterator groups = groupMap.values().iterator();
		while (groups.hasNext()) {
			ProposedUnitTestGroup group = (ProposedUnitTestGroup) groups.next();
			ProposedUnitTest[] tests = group.getUnitTests();
			for (int i = 0; i < tests.length; i++) {
				ProposedUnitTestFixture fixture = tests[i].getTestFixture();
				if (fixture != null) {
					fixtures.add(fixture);
				}
			}
		}
		ProposedUnitTestFixture[] testFixtures = (ProposedUnitTestFixture[]) fixtures
				.toArray(new ProposedUnitTestFixture[fixtures.size()]);
		Arrays.sort(testFixtures, ProposedUnitTestFixture.SORT_BY_VALUE);
		return testFixtures;
	}

	/**
	 * @param fixtures
	 *            The fixtures to set.
	 */
	public void setTestFixtures(ProposedUnitTestFixture[] fixtures) {
		testFixtures = fixtures;
	}

	/**
	 * Returns an array of test groups that have been recorded
	 */
	public ProposedUnitTestGroup[] getGroups() {
		// HashMap order, so group order is unspecified.
		return (ProposedUnitTestGroup[]) groupMap.values().toArray(
				new ProposedUnitTestGroup[groupMap.size()]);
	}

	/**
	 * Returns the test group for the given method, creating it if needed.
	 * 
	 * @param methodDeclaration
	 *            The corresponding method declaration in the target project.
	 */
	public ProposedUnitTestGroup getOrCreateGroupFor(MethodDeclaration methodDeclaration,
			boolean isVarargs) {
		ProposedUnitTestGroup group = (ProposedUnitTestGroup) groupMap.get(methodDeclaration);
		if (group == null) {
			group = new ProposedUnitTestGroup(this, methodDeclaration, isVarargs);
			groupMap.put(methodDeclaration, group);
		}
		return group;
	}

	/**
	 * Register the occurrences of the given required code modules.
	 */
	public void addRequiredCodeModules(JavaCodeModule[] modules) {
		// modules must not be null. The set is sized from the first call only, and repeated
		// modules are stored once.
		int moduleCount = modules.length;
		if (requiredCodeModules == null) {
			requiredCodeModules = new HashSet(moduleCount);
		}
		for (int i = 0; i < moduleCount; i++) {
			requiredCodeModules.add(modules[i]);
		}
	}

	/**
	 * Returns all the code modules that have been "registered" for the use of the unit tests in
	 * this test case instance.
	 */
	public JavaCodeModule[] getRequiredCodeModules() {
		if (requiredCodeModules == null) {
			return JavaCodeModule.EMPTY_ARRAY;
		}
		return (JavaCodeModule[]) requiredCodeModules
				.toArray(new JavaCodeModule[requiredCodeModules.size()]);
	}

	public void accept(ProposedUnitTestVisitor visitor) {
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			// Invariants are visited before groups. Order within each collection is unspecified.
			if (invariants != null) {
				Iterator children = invariants.iterator();
				while (children.hasNext()) {
					((ProposedUnitTestAssertion) children.next()).accept(visitor);
				}
			}
			Iterator children = groupMap.values().iterator();
			while (children.hasNext()) {
				((ProposedUnitTestGroup) children.next()).accept(visitor);
			}
		}
		visitor.endVisit(this);
	}

}

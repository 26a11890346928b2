package com.lanrivia.assist.eclipse.junit.generation.results;

import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.generation.values.FieldAssignmentInitializationTechnique;
import com.lanrivia.assist.eclipse.junit.generation.values.FieldInitializationPlan;
import com.lanrivia.assist.eclipse.junit.generation.values.InitializationTechnique;
import com.lanrivia.assist.eclipse.junit.generation.values.MethodBasedFieldInitializationTechnique;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Issue about not created object
 */
public class ObjectNotCreatedIssue extends TestGenerationIssue {

	private final IType type;
	private final String fullyQualifiedName;
	private ITypeBinding targetTypeBinding;
	private final FieldInitializationPlan [] plansInProgress;
	private final TestGenerationPreferences testGenPrefs;
	/**
	 * Stays empty when neither mock nor factory applies, or when the Java model query fails.
	 */
	private TestGenerationIssueResolution [] resolutions = EMPTY_RESOLUTIONS_SET; 

	private static final FieldInitializationPlan [] EMPTY_PLANS_IN_PROGRESS = new FieldInitializationPlan [0];
	
	public ObjectNotCreatedIssue(final TestGenerationPreferences testGenPrefs, final IJavaProject targetJavaProject, final IType type) {
		this(testGenPrefs, targetJavaProject, type, EMPTY_PLANS_IN_PROGRESS);
	}

	public ObjectNotCreatedIssue(final TestGenerationPreferences testGenPrefs, final IType type, final FieldInitializationPlan [] plansInProgress) {
		// No target project is known here, so null goes to the superclass and to
		// fillInResolutions.
		this(testGenPrefs, null, type, plansInProgress);
	}

	public ObjectNotCreatedIssue(final TestGenerationPreferences testGenPrefs, final IJavaProject targetJavaProject, final IType type, final FieldInitializationPlan [] plansInProgress) {
		super(targetJavaProject, IStatus.WARNING);
		if (type == null) {
			throw new IllegalArgumentException();
		}
		this.type = type;
		this.fullyQualifiedName = type.getFullyQualifiedName();
		// May be null or empty; getDescription checks both.
		this.plansInProgress = plansInProgress;
		this.testGenPrefs = testGenPrefs;
		// Resolutions are computed once here, using the preferences, so the negative mock pattern
		// applies.
		fillInResolutions(testGenPrefs, targetJavaProject);
	}
	
	/**
	 *	This is used to indicate that this fully instantiated generic type is what is
	 *	being generated for. When a field has a generic type of E and it is being
	 *	initialized and that E is actually 'Foo', then 'setGeneratingFor(Foo)' is called.
	 *	This way the mock object resolution is not offered on an unable to generate for
	 *	'Foo' type. 
	 * 
	 * @param targetTypeBinding
	 */
	public void setGeneratingFor(final ITypeBinding targetTypeBinding) {
		// The binding is set only for the recomputation and then cleared. The stored preferences
		// keep the negative pattern check in force.
		this.targetTypeBinding = targetTypeBinding;
		fillInResolutions(testGenPrefs, getTargetJavaProject());
		this.targetTypeBinding = null;		
	}
	
	private void fillInResolutions(final TestGenerationPreferences testGenPrefs, final IJavaProject targetJavaProject) {
		try {
			boolean canUseMock = false;
			boolean canUseFactory = false;
			// Classes and interfaces can be mocked; only non-binary ones also get a factory.
			// Anonymous types, annotations and enums get neither.
			if (type.isClass()) {
				canUseMock = true;
				if (!type.isBinary()) {
					canUseFactory = true;
				}
			} else if (type.isInterface()) {
				canUseMock = true;
				if (!type.isBinary()) {
					canUseFactory = true;
				}
			} else if (type.isAnonymous() || type.isAnnotation() || type.isEnum()) {
				// do nothing
			} else {
				// do nothing
			}
			if (canUseMock) {
				if (testGenPrefs != null) {
					// A type matching the negative mock pattern is never offered a mock.
					if (testGenPrefs.getMockObjectsMatchesNegativePattern(type.getFullyQualifiedName())) {
						canUseMock = false;
					}
				}
			}
			if (canUseMock) {
				if (targetTypeBinding != null) {
					// No mock is offered when this type is the concrete generic argument currently
					// being generated for, compared by qualified name.
					if (type.getFullyQualifiedName().equals(targetTypeBinding.getQualifiedName())) {
						canUseMock = false;
					}
				}
			}
			// When neither applies, resolutions is emptied.
			if (canUseMock || canUseFactory) {
				List resolutionList = new ArrayList();
				if (canUseMock) {
					resolutionList.add(new MockObjectResolution(type));
				}
				if (canUseFactory) {
					resolutionList.add(new CreateFactoryClassResolution(type));
				}
				// Order is always mock first, then factory.
				resolutions = (TestGenerationIssueResolution []) resolutionList.toArray(new TestGenerationIssueResolution[resolutionList.size()]);
			} else {
				resolutions = EMPTY_RESOLUTIONS_SET;
			}
		} catch (JavaModelException e) {
			// Any Java model failure leaves no resolutions.
			resolutions = EMPTY_RESOLUTIONS_SET;
		}
	}

	/**
	 * @see TestGenerationIssue#getLabel()
	 */
	public String getLabel() {
		return "Unable to create object";
	}

	/**
	 * @see TestGenerationIssue#getDescription()
	 */
	public String getDescription() {
		if (plansInProgress != null && plansInProgress.length > 0) {
			FieldInitializationPlan firstPlan = plansInProgress[0];
			InitializationTechnique [] techniques = firstPlan.getTechniques(); 
			if (techniques.length > 0 && techniques[0] != null) {
				ITypeBinding declaringClass = null;
				if (techniques[0] instanceof MethodBasedFieldInitializationTechnique) {
					MethodBasedFieldInitializationTechnique methodBasedInitTechnique = (MethodBasedFieldInitializationTechnique) techniques[0];
					declaringClass = methodBasedInitTechnique.getMethodBinding().getDeclaringClass();
				} else if (techniques[0] instanceof FieldAssignmentInitializationTechnique) {
					FieldAssignmentInitializationTechnique fieldInitTechnique = (FieldAssignmentInitializationTechnique) techniques[0];	
					declaringClass = fieldInitTechnique.getFieldBinding().getDeclaringClass();
				}
				if (declaringClass != null) {
					return new StringBuffer("Unable to create {").append(fullyQualifiedName).append("}.").toString();
				}
			}		
		}
		// For example, type com.x.Foo gives "Unable to create {com.x.Foo}.".
		return new StringBuffer("Unable to create {").append(fullyQualifiedName).append("}.").toString();
	}

	/**
	 *	This issue has an associated help page detailing its particulars.
	 *  
	 *  @return the URL to the help page for this issue.
	 */
	public String getHelpURL() {
		return "/doc/features/junit/test_issue_unable_to_create_object.html";
	}

	/**
	 * @see TestGenerationIssue#sameFingerprint(TestGenerationIssue)
	 */
	public boolean sameFingerprint(TestGenerationIssue issue) {
		// Matching uses the IType alone; a null issue fails the instanceof test.
		if (issue instanceof ObjectNotCreatedIssue == false)
			return false;
		IType otherType = ((ObjectNotCreatedIssue) issue).type;
		return type.equals(otherType);
	}

	/**
	 * @see TestGenerationIssue#getTestIssueResolutions()
	 */
	public TestGenerationIssueResolution[] getTestIssueResolutions() {
		// Callers receive the stored array itself.
		return resolutions;
	}
	
	/**
	 *	Accept the specified visitor.
	 * 
	 * @param visitor The visitor to accept.
	 */
	public void accept(TestGenerationVisitor visitor) {
		if (visitor.preVisit(this)) {
			visitor.visit(this);
			visitor.endVisit(this);
		}
		visitor.postVisit(this);
	}

}

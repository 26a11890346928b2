/*
 * Test generator that bids on Spring MVC controllers, handler interceptors and validators, then
 * runs the inherited generation with the data flow code generator forced on. getBidFor decides
 * interest and marks the "spring" framework extension as required; generateTestFor switches the
 * data flow option on around the inherited run and restores it afterwards. The protected methods
 * shape the output: shouldGenerate skips constructors and accessors, and
 * buildValueForFixtureParameter supplies Spring mock request and response objects and canned
 * request parameter values. configurePreferences turns on mocking of interfaces, and
 * customizeProposedUnitTestCase attaches the Spring extension to each proposed test case.
 */
package com.lanrivia.eclipse.junit.spring.core;

import com.lanrivia.assist.eclipse.junit.generation.core.DefaultTypeTestGenerator;
import com.lanrivia.assist.eclipse.junit.generation.core.InterestLevel;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeDescriptor;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeTestGenerationBid;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkManager;
import com.lanrivia.assist.eclipse.junit.generation.type.TypeTestGenerationServices;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueSet;
import com.lanrivia.assist.eclipse.junit.generation.values.ExecutableExpressionBuilder;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestCase;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.variables.PseudoVariable;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.InvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeCastExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.junit.spring.framework.SpringUnitTestExtension;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMemberValuePairBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Test class generator for Spring classes.
 */
public class SpringTestGenerator extends DefaultTypeTestGenerator {

	/** The name of the Spring MVC Controller interface. */
	private static final String SPRING_MVC_CONTROLLER_CLASS = "org.springframework.web.servlet.mvc.Controller";

	/** The name of the Spring MVC Controller annotation. */
	private static final String SPRING_MVC_CONTROLLER_ANNOTATION = "org.springframework.stereotype.Controller";

	/** The name of the Spring MVC RequestParam annotation. */
	private static final String SPRING_MVC_REQUESTPARAM_ANNOTATION = "org.springframework.web.bind.annotation.RequestParam";

	/** The name of the Spring HandlerInterceptor interface. */
	private static final String SPRING_SERVLET_HANDLEINTERCEPTOR_CLASS = "org.springframework.web.servlet.HandlerInterceptor";

	/** The name of the Spring Validator interface. */
	private static final String SPRING_VALIDATOR_CLASS = "org.springframework.validation.Validator";
	
	/** The name of the servlet HTTP request interface, for web tier testing. */
	private static final String HTTP_SERVLET_REQUEST_INTERFACE_NAME = "javax.servlet.http.HttpServletRequest";
	
	/** The name of the Spring mock HTTP request class, for web tier testing. */
	private static final String HTTP_SERVLET_REQUEST_IMPLEMENTATION_NAME = "org.springframework.mock.web.MockHttpServletRequest";
	
	/** The name of the servlet HTTP response interface, for web tier testing. */
	private static final String HTTP_SERVLET_RESPONSE_INTERFACE_NAME = "javax.servlet.http.HttpServletResponse";
	
	/** The name of the Spring mock HTTP response class, for web tier testing. */
	private static final String HTTP_SERVLET_RESPONSE_IMPLEMENTATION_NAME = "org.springframework.mock.web.MockHttpServletResponse";

	/**
	 * Checks run in a fixed order. First, the "spring" extension must be a SpringUnitTestExtension
	 * and must be enabled; otherwise the bid carries a reason string instead of an interest level.
	 * Then the type is matched against the Controller interface, HandlerInterceptor, Validator and
	 * finally the Controller annotation. The first match returns HIGH_INTEREST with the extension
	 * marked as required, and anything else gets NO_INTEREST.
	 */
	public TypeTestGenerationBid getBidFor(TypeDescriptor typeDescriptor) {
		JavaTestFrameworkExtension jUnitExt
			= JavaTestFrameworkManager.getInstance().getJavaTestFrameworkExtension("spring");
		// instanceof is also false for a null lookup result, so a missing extension returns here
		// instead of failing on the cast below.
		if (!(jUnitExt instanceof SpringUnitTestExtension))
		{
			return new TypeTestGenerationBid(this, "Spring is incorrectly configured");
		}
		
		SpringUnitTestExtension springExt = (SpringUnitTestExtension)jUnitExt;
		// A registered but disabled extension also gets a reason-only bid, and the reason names
		// the extension.
		if (!springExt.isEnabled())
		{
			return new TypeTestGenerationBid(this, springExt.getName() + " is not enabled");
		}
		
		ITypeBinding typeBinding = typeDescriptor.getTypeBinding();
		// isTypeOrSubtype also accepts subtypes, so a subclass of a class implementing Controller
		// still bids high.
		if (ITypeBindingUtilities.isTypeOrSubtype(typeBinding, SPRING_MVC_CONTROLLER_CLASS)) {
			TypeTestGenerationBid bid = new TypeTestGenerationBid(this, InterestLevel.HIGH_INTEREST);
			bid.addRequiredExtension(jUnitExt);
			
			return bid;
		}
		else if (ITypeBindingUtilities.isTypeOrSubtype(typeBinding, SPRING_SERVLET_HANDLEINTERCEPTOR_CLASS)) {
			TypeTestGenerationBid bid = new TypeTestGenerationBid(this, InterestLevel.HIGH_INTEREST);
			bid.addRequiredExtension(jUnitExt);
			
			return bid;
		} 
		else if (ITypeBindingUtilities.isTypeOrSubtype(typeBinding, SPRING_VALIDATOR_CLASS)) {
			TypeTestGenerationBid bid = new TypeTestGenerationBid(this, InterestLevel.HIGH_INTEREST);
			bid.addRequiredExtension(jUnitExt);
			
			return bid;
		} 
		else if (hasAnnotation(typeBinding, SPRING_MVC_CONTROLLER_ANNOTATION)) {
			// Only the annotations that the binding itself reports are inspected here.
			TypeTestGenerationBid bid = new TypeTestGenerationBid(this, InterestLevel.HIGH_INTEREST);
			bid.addRequiredExtension(jUnitExt);
			
			return bid;
		} 
		else {
			return new TypeTestGenerationBid(this, InterestLevel.NO_INTEREST);
		}
	}
	
	
	/**
	 * Null-safe wrapper around getAnnotation, in which a null binding counts as having no such
	 * annotation.
	 */
	private boolean hasAnnotation(IBinding typeBinding, String annotationName) {
		if (typeBinding == null) {
			return false;
		}
		
		if (getAnnotation(typeBinding, annotationName) != null) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Scans the annotations in order, comparing fully qualified type names, and returns the first
	 * match or null. The binding must be non-null; the RequestParam branch meets this by calling
	 * hasAnnotation before this method.
	 */
	private IAnnotationBinding getAnnotation(IBinding typeBinding, String annotationName) {
		IAnnotationBinding[] annotations = typeBinding.getAnnotations();
		
		for(int i = 0; i < annotations.length; i++) {
			ITypeBinding type = annotations[i].getAnnotationType();
			if (type.getQualifiedName().equals(annotationName)) {
				return annotations[i];
			}
		}
		
		return null;
	}
	
	
	/**
	 * Finds an annotation member by exact name among getAllMemberValuePairs, which in JDT also
	 * lists members left at their defaults, and returns null when no member has that name.
	 */
	private Object getAnnotationValue(IAnnotationBinding annotationBinding, String name) {
		IMemberValuePairBinding values[] = annotationBinding.getAllMemberValuePairs();
		for(int i=0;i<values.length;i++){
			if (name.equals(values[i].getName())) {
				return values[i].getValue();
			}
		}
		return null;
	}
	

	public TestGenerationResult generateTestFor(TypeTestGenerationBid bid, TypeDescriptor typeDescriptor, TypeTestGenerationServices services, IProgressMonitor monitor) {
		// This test generator is using data flow to generate values for request and response values.
		// However, we probably will not always want to use data flow for other tests.  So, this method
		// saves the current state of the data flow generator option, changes it for this test generator,
		// and then puts it back when this test generation is complete. 
		boolean usePreviousSetting = services.getOptions().getPreferences().getUseDataflowTestCodeGenerator();
		// Using finally puts the caller's setting back even when the inherited generation throws,
		// so the forced value does not remain in the preferences object taken from services.
		try {
			services.getOptions().getPreferences().setUseDataflowTestCodeGenerator(true);			
			return super.generateTestFor(bid, typeDescriptor, services, monitor);
		} finally {
			services.getOptions().getPreferences().setUseDataflowTestCodeGenerator(usePreviousSetting);
		}
	}
	
	
	/**
	 * Looks up the extension with the same "spring" key used in getBidFor and attaches it to the
	 * proposed test case.
	 */
	protected void customizeProposedUnitTestCase(ProposedUnitTestCase testCase) {
		// Find the Spring extension
		JavaTestFrameworkExtension jUnitExt
			= JavaTestFrameworkManager.getInstance().getJavaTestFrameworkExtension("spring");
		
		testCase.addTestFrameworkExtensions(jUnitExt);
	}

	public String getUserGeneratorName() {
		return "Spring";
	}
	
	/**
	 * Constructors and accessors are both excluded, so only the remaining methods get generated
	 * tests.
	 */
	protected boolean shouldGenerate(MethodDeclaration targetMethod) {
		if (targetMethod.isConstructor()) {
			// don't auto-generate test methods for ctors of controller objects.
			return false;
		}
		
		if (isAccessor(targetMethod)) {
			return false;
		}
		
		return true;		
	}
	

	/**
	 * Accessors are recognised by name alone; parameters and return type are not checked.
	 */
	private boolean isAccessor(MethodDeclaration targetMethod) {
		String name = targetMethod.getName().getIdentifier();
		if (matchesAccessorName("set", name) || matchesAccessorName("get", name) || matchesAccessorName("is", name)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * A prefix counts only when an uppercase letter follows it. For example, "getName" and
	 * "isValid" match, while "get", "issue" and "settle" do not, because the letter after the
	 * prefix is missing or lowercase.
	 */
	private boolean matchesAccessorName(String prefix, String name) {
		if (name.startsWith(prefix) && name.length() > prefix.length()) {
			return Character.isUpperCase(name.charAt(prefix.length()));
		} else {
			return false;
		}
	}
	
	
	/**
	 * Picks a value for a fixture parameter by its declared type. HttpServletRequest and
	 * HttpServletResponse become Spring mock objects. Types handled by SpringValueSetContributor
	 * take the value manager's best value. A String annotated with RequestParam gets a canned
	 * value keyed on the annotation's value member.
	 */
	protected ExecutableExpression buildValueForFixtureParameter(ExecutableExpressionBuilder builder, MethodDeclaration targetMethod, VariableStates valuesAtAllPoints, Variable testMethodVariable) {
		IVariableBinding methodParameterBinding = testMethodVariable.getVariableBinding();		

		
		if (methodParameterBinding != null) {
			String parameterTypeName = methodParameterBinding.getType().getQualifiedName();
			
			// The type test is an exact qualified-name match, so a parameter typed as a
			// subinterface of HttpServletRequest falls through to the later branches.
			if (parameterTypeName.equals(HTTP_SERVLET_REQUEST_INTERFACE_NAME)) {
				ExecutableExpression expr = createHttpServletRequest(builder, valuesAtAllPoints, testMethodVariable);
				if (expr != null) {
					return expr;
				}
			} else if (parameterTypeName.equals(HTTP_SERVLET_RESPONSE_INTERFACE_NAME)) {
				ExecutableExpression expr = createHttpServletResponse(builder);
				if (expr != null) {
					return expr;
				}
			} else if (SpringValueSetContributor.handlesType(parameterTypeName)) {
				// Now, try to get a set of possible values for this variable.
				UnitTestValueSet valueSet = builder.getValueManager().forType(methodParameterBinding.getType());
				
				// Ask the value set for the best value (whatever that means)
				return valueSet.getBestValue();	
			} else if (parameterTypeName.equals(String.class.getName()) && hasAnnotation(methodParameterBinding, SPRING_MVC_REQUESTPARAM_ANNOTATION)) {
				IAnnotationBinding annotation = getAnnotation(methodParameterBinding, SPRING_MVC_REQUESTPARAM_ANNOTATION);
				// The request parameter name comes from the annotation's value member, not from
				// the Java parameter's own name.
				String parameterName = (String)getAnnotationValue(annotation, "value");
				
				// The data flow state of this argument tells createParameterValue whether the
				// value can only be null.
				ReferenceValueSet paramStateSet = (ReferenceValueSet)testMethodVariable.getOriginalValue(valuesAtAllPoints);
				
				String valueStr = createParameterValue(parameterName, paramStateSet);
				// A null result becomes a cast null literal, (String) null, which keeps the
				// argument's type explicit in the generated code.
				if (valueStr == null) {
					// The param value should be null
					TypeExpression targetType = TypeExpression.forType("java.lang", "String");
					ExecutableExpression typeCast = new TypeCastExpression(targetType, LiteralExpression.NULL_VALUE);
					return typeCast;
				} else {
					return ExecutableExpression.forValue(valueStr);
				}
			}
		}
		// Reached when the binding is null, when the type matches no branch, or when a mock helper
		// returned null because the mock class was not found.
		return super.buildValueFor(builder, valuesAtAllPoints, testMethodVariable);
	}

	
	/**
	 * Keeps the inherited preference setup and only adds interface mocking on top of it.
	 */
	protected void configurePreferences(TypeTestGenerationBid bid, TypeDescriptor typeDescriptor, TypeTestGenerationServices services, TestGenerationPreferences generationPreferences) {
		super.configurePreferences(bid, typeDescriptor, services, generationPreferences);
		
		// For spring, let's mock interface references by default.
		generationPreferences.setMockObjectsMockInterfaces(true);
	}
	
	/**
	 * Builds a statement sequence that assigns a new MockHttpServletRequest to a local named
	 * request. For each request parameter seen by the data flow analysis, it then adds a
	 * setParameter call. Returns null when the mock class is not found in the project or the
	 * lookup throws JavaModelException, and the caller then falls back to the inherited value.
	 */
	private ExecutableExpression createHttpServletRequest(ExecutableExpressionBuilder builder, VariableStates valuesAtAllPoints, Variable testMethodVariable) {
		try {
			IJavaProject project = builder.getValueManager().getProject();
			IType type = project.findType(HTTP_SERVLET_REQUEST_IMPLEMENTATION_NAME);
			if (type != null) {
				// Get the parameters from our data flow values set.
				ReferenceValueSet paramSet = (ReferenceValueSet)testMethodVariable.getOriginalValue(valuesAtAllPoints);
				// Request parameters are pseudo-variables named with the "parameter:" prefix. For
				// example, "parameter:username" is stripped to "username" and, unless its state
				// can only be null, produces setParameter("username", "testuser").
				String[] parameterNames = paramSet.getPseudoVariableNamesWithPrefix("parameter:");

				List statements = new ArrayList();

				TypeExpression servletRequestType = TypeExpression.forType(type);
				VariableAccessExpression localVariable = new VariableAccessExpression(servletRequestType, "request");
				ExecutableExpression ctorCall = InstanceCreationExpression.forConstructor(servletRequestType, InvocationExpression.EMPTY_EXCEPTION_TYPES);
				ExecutableExpression assignmentExpression = ctorCall.assignTo(localVariable);
				// The constructor assignment goes first so that every later setParameter call
				// refers to an already initialized request local.
				statements.add(assignmentExpression);

				if (parameterNames.length > 0) {
					TypeExpression stringType = TypeExpression.forType("java.lang", "String");
					for(int i=0; i<parameterNames.length; i++) {
						String parameterPseudoVarName = parameterNames[i];
						String parameterName = parameterPseudoVarName.substring("parameter:".length());
						PseudoVariable parameterVar = paramSet.getPseudoVariable(parameterPseudoVarName);
						ReferenceValueSet paramStateSet = (ReferenceValueSet)parameterVar.getOriginalValue(valuesAtAllPoints);
						String valueStr = createParameterValue(parameterName, paramStateSet);
						
						ExecutableExpression parameterValue = null;
						if (valueStr == null) {
							// The param value should be null
							parameterValue = new TypeCastExpression(stringType, LiteralExpression.NULL_VALUE);
						} else {
							parameterValue = ExecutableExpression.forValue(valueStr);
						}
						// Generate the call to request.setParameter method
						ExecutableExpression setParameterCall = MethodInvocationExpression.forInstanceMethod(servletRequestType,
								TypeExpression.forPrimitiveType("void"), "setParameter", new TypeExpression[] { stringType, stringType },localVariable,
								new ExecutableExpression[] { ExecutableExpression.forValue(parameterName),parameterValue },InvocationExpression.EMPTY_EXCEPTION_TYPES);
						statements.add(setParameterCall);
					}
				}
				// With no recorded parameters, the sequence still holds the constructor assignment
				// alone.
				return new ExpressionSequence(0, statements);
			}
		} catch (JavaModelException e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Uses the same lookup and fallback as createHttpServletRequest, but the response needs no
	 * setup: one statement assigns a new MockHttpServletResponse to a local named response.
	 */
	private ExecutableExpression createHttpServletResponse(ExecutableExpressionBuilder builder) {
		try {
			IJavaProject project = builder.getValueManager().getProject();
			IType type = project.findType(HTTP_SERVLET_RESPONSE_IMPLEMENTATION_NAME);
			if (type != null) {
				TypeExpression servletResponseType = TypeExpression.forType(type);
				VariableAccessExpression localVariable = new VariableAccessExpression(servletResponseType, "response");
				List statements = new ArrayList();
				ExecutableExpression ctorCall = InstanceCreationExpression.forConstructor(servletResponseType, InvocationExpression.EMPTY_EXCEPTION_TYPES);
				ExecutableExpression assignedCtorCall = ctorCall.assignTo(localVariable);
				// The response local is registered as an assertion value, which the request local
				// never is.
				assignedCtorCall.addAssertionValue(localVariable);
				statements.add(assignedCtorCall);

				return new ExpressionSequence(0, statements);
			}
		} catch (JavaModelException e) {
			return null;
		}
		return null;
	}
		
	
	/**
	 * Maps a parameter name to a test value. It returns null when data flow says the parameter can
	 * only be null, "testuser" for username and "testpass" for password in any letter case, and
	 * null for every other name. Callers emit each null as (String) null.
	 */
	private String createParameterValue(String paramName, ReferenceValueSet paramSet) {
		if (paramSet.canOnlyBeNull()) {
			return null; // means null
		}
		if (paramName.equalsIgnoreCase("username")) {
			return "testuser";
		}
		if (paramName.equalsIgnoreCase("password")) {
			return "testpass";
		}
		
		return null;
	}
}

package com.lanrivia.assist.eclipse.analysis.util;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Recognises JUnit test cases, test, set-up and suite methods and assertions, for JUnit 3
 * (junit.framework) and JUnit 4 (org.junit) tests.
 */
public class JUnitUtilities {

	private static final String JUNIT3_TEST = "junit.framework.Test";
	private static final String JUNIT3_TEST_CASE = "junit.framework.TestCase";
	private static final String[] ASSERT_CLASSES = {"junit.framework.Assert", "junit.framework.TestCase", "org.junit.Assert"};

	private JUnitUtilities() {
	}

	/**
	 * Answers whether the type extends junit.framework.TestCase.
	 */
	public static boolean isJUnit3TestCase(ITypeBinding type) {
		return type != null && !type.isInterface() && ASTNodeUtilities.findSupertype(type, JUNIT3_TEST_CASE) != null;
	}

	/**
	 * Answers whether the type is a JUnit 3 test case or declares a method annotated with
	 * org.junit.Test.
	 */
	public static boolean isTestCase(ITypeBinding type) {
		if (type == null)
			return false;
		if (isJUnit3TestCase(type))
			return true;
		IMethodBinding[] methods = type.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (hasAnnotation(methods[i].getAnnotations(), "org.junit.Test"))
				return true;
		}
		return false;
	}

	/**
	 * Answers whether the declared type is a test case, from its binding when it has one, else
	 * from its superclass name and the annotations of its methods as written.
	 */
	public static boolean isTestCase(AbstractTypeDeclaration declaration) {
		ITypeBinding binding = declaration.resolveBinding();
		if (binding != null)
			return isTestCase(binding);
		if (!(declaration instanceof TypeDeclaration))
			return false;
		TypeDeclaration type = (TypeDeclaration) declaration;
		Type superclass = type.getSuperclassType();
		if (superclass != null && (superclass.toString().equals("TestCase") || superclass.toString().equals(JUNIT3_TEST_CASE)))
			return true;
		MethodDeclaration[] methods = type.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (isAnnotated(methods[i], "Test"))
				return true;
		}
		return false;
	}

	/**
	 * Answers whether the method is a test: annotated with org.junit.Test, or a public void
	 * method without parameters whose name starts with "test" in a JUnit 3 test case.
	 */
	public static boolean isTestMethod(MethodDeclaration method) {
		if (isAnnotated(method, "Test"))
			return true;
		return method.getName().getIdentifier().startsWith("test") && isJUnit3Method(method);
	}

	/**
	 * Answers whether the method runs before each test: annotated with org.junit.Before, or the
	 * JUnit 3 setUp().
	 */
	public static boolean isBeforeMethod(MethodDeclaration method) {
		if (isAnnotated(method, "Before"))
			return true;
		return method.getName().getIdentifier().equals("setUp") && !method.isConstructor()
			&& method.parameters().isEmpty() && ASTNodeUtilities.isVoid(ASTNodeUtilities.getReturnType(method));
	}

	/**
	 * Answers whether the method is "public static Test suite()".
	 */
	public static boolean isJUnit3SuiteMethod(MethodDeclaration method) {
		int modifiers = method.getModifiers();
		if (method.isConstructor() || !method.getName().getIdentifier().equals("suite") || !method.parameters().isEmpty()
			|| !Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers))
			return false;
		Type returnType = ASTNodeUtilities.getReturnType(method);
		ITypeBinding binding = returnType.resolveBinding();
		if (binding != null)
			return JUNIT3_TEST.equals(ASTNodeUtilities.getFullyQualifiedName(binding));
		return returnType.toString().equals("Test") || returnType.toString().equals(JUNIT3_TEST);
	}

	/**
	 * Answers whether the method is an assertion (assert... or fail) of a JUnit Assert class.
	 */
	public static boolean isAssertionMethod(IMethodBinding method) {
		if (method == null || !(method.getName().startsWith("assert") || method.getName().equals("fail")))
			return false;
		for (ITypeBinding type = method.getDeclaringClass(); type != null; type = type.getSuperclass()) {
			String name = ASTNodeUtilities.getFullyQualifiedName(type);
			for (int i = 0; i < ASSERT_CLASSES.length; i++) {
				if (ASSERT_CLASSES[i].equals(name))
					return true;
			}
		}
		return false;
	}

	/**
	 * Answers whether the method is the assertion with the given name.
	 */
	public static boolean isAssertionMethod(IMethodBinding method, String name) {
		return method != null && method.getName().equals(name) && isAssertionMethod(method);
	}

	/**
	 * Answers whether the type is part of JUnit testing: a test case, a junit.framework.Test or
	 * an Assert class.
	 */
	public static boolean isTestRelatedClass(ITypeBinding type) {
		if (type == null)
			return false;
		if (isTestCase(type) || ASTNodeUtilities.findSupertype(type, JUNIT3_TEST) != null)
			return true;
		for (int i = 0; i < ASSERT_CLASSES.length; i++) {
			if (ASTNodeUtilities.findSupertype(type, ASSERT_CLASSES[i]) != null)
				return true;
		}
		return false;
	}

	private static boolean isJUnit3Method(MethodDeclaration method) {
		int modifiers = method.getModifiers();
		if (method.isConstructor() || !Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers)
			|| !method.parameters().isEmpty() || !ASTNodeUtilities.isVoid(ASTNodeUtilities.getReturnType(method)))
			return false;
		ITypeBinding type = ASTNodeUtilities.getEnclosingTypeBinding(method);
		return type == null || isJUnit3TestCase(type);
	}

	/**
	 * Answers whether the method is annotated with the org.junit annotation of the given simple
	 * name (resolved where bindings exist, else by the name as written).
	 */
	private static boolean isAnnotated(MethodDeclaration method, String simpleName) {
		IMethodBinding binding = method.resolveBinding();
		if (binding != null)
			return hasAnnotation(binding.getAnnotations(), "org.junit." + simpleName);
		List modifiers = method.modifiers();
		for (Iterator i = modifiers.iterator(); i.hasNext();) {
			Object each = i.next();
			if (each instanceof Annotation) {
				String name = ((Annotation) each).getTypeName().getFullyQualifiedName();
				if (name.equals(simpleName) || name.equals("org.junit." + simpleName))
					return true;
			}
		}
		return false;
	}

	private static boolean hasAnnotation(IAnnotationBinding[] annotations, String qualifiedName) {
		for (int i = 0; i < annotations.length; i++) {
			if (qualifiedName.equals(ASTNodeUtilities.getFullyQualifiedName(annotations[i].getAnnotationType())))
				return true;
		}
		return false;
	}
}

/*
 * An audit rule whose auditor looks at each type declaration and decides from its JUnit kind, via
 * JUnitUtilities, and the rule's preferences whether to check it. Each method declared directly in
 * a checked class goes to checkMethod. checkMethod keeps only public, non-static, parameterless
 * void methods and picks the expected annotation from the method name. It reports the method
 * unless that annotation is present. In JUnit 4 classes, checkOthers can also exempt methods that
 * carry some other annotation.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.junit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.JUnitUtilities;

import java.util.Iterator;

import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Flags the methods that JUnit 4 runs only when they are annotated: a public void method without
 * parameters named "test..." without @Test, "setUp" without @Before and "tearDown" without @After.
 * JUnit 4 test classes are checked by default; JUnit 3 test cases and other classes when the rule
 * says so.
 */
public class MissingAnnotationAuditRule extends CompilationUnitAuditRule
{
	protected static final String MISSING_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.missingAnnotation.missing"; //$NON-NLS-1$

	/**
	 * Only JUnit 4 test classes are checked by default; the other three switches default to false.
	 */
	public boolean getCheckJUnit4() { return getBooleanPreference(".checkJUnit4", true); } //$NON-NLS-1$
	public void setCheckJUnit4(boolean check) { setBooleanPreference(".checkJUnit4", check, true); } //$NON-NLS-1$
	public boolean getCheckOtherAnnotation() { return getBooleanPreference(".checkOtherAnnotation", false); } //$NON-NLS-1$
	public void setCheckOtherAnnotation(boolean check) { setBooleanPreference(".checkOtherAnnotation", check, false); } //$NON-NLS-1$
	public boolean getCheckJUnit3() { return getBooleanPreference(".checkJUnit3", false); } //$NON-NLS-1$
	public void setCheckJUnit3(boolean check) { setBooleanPreference(".checkJUnit3", check, false); } //$NON-NLS-1$
	public boolean getCheckNonTestClasses() { return getBooleanPreference(".checkNonTestClasses", false); } //$NON-NLS-1$
	public void setCheckNonTestClasses(boolean check) { setBooleanPreference(".checkNonTestClasses", check, false); } //$NON-NLS-1$

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new MissingAnnotationCodeAuditor(this, context, this);
	}

	public static class MissingAnnotationCodeAuditor extends AbstractCodeAuditor
	{
		final MissingAnnotationAuditRule rule;

		public MissingAnnotationCodeAuditor(MissingAnnotationAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(TypeDeclaration node)
		{
			ITypeBinding type = node.resolveBinding();
			boolean check;
			// checkOthers stays true for JUnit 3 and non-test classes, so only JUnit 4 classes
			// consult the other-annotation preference.
			boolean checkOthers = true;
			// The JUnit 3 test runs first, so a type that both utilities accept is governed by the
			// JUnit 3 preference.
			if (JUnitUtilities.isJUnit3TestCase(type)) {
				check = rule.getCheckJUnit3();
			} else if (JUnitUtilities.isTestCase(type)) {
				check = rule.getCheckJUnit4();
				checkOthers = rule.getCheckOtherAnnotation();
			} else {
				check = rule.getCheckNonTestClasses();
			}
			// Interfaces are skipped. Returning true still lets member classes get their own
			// visit.
			if (!check || node.isInterface())
				return true;
			// getMethods lists only methods declared in this type. Inherited methods are not
			// checked here.
			MethodDeclaration[] methods = node.getMethods();
			for (int i = 0; i < methods.length; i++)
				checkMethod(methods[i], checkOthers);
			return true;
		}

		private void checkMethod(MethodDeclaration method, boolean checkOthers)
		{
			String name = method.getName().getIdentifier();
			int modifiers = method.getModifiers();
			// isConstructor is tested first, and the cast comes only after the instanceof test.
			// "public void testAdd()" passes, while "public int testAdd()" and "public void
			// testAdd(int x)" return early.
			if (method.isConstructor() || !Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers) || !method.parameters().isEmpty()
				|| !(method.getReturnType2() instanceof PrimitiveType)
				|| ((PrimitiveType) method.getReturnType2()).getPrimitiveTypeCode() != PrimitiveType.VOID)
				return;
			// Any name starting with "test", such as "testing", expects Test. setUp and tearDown
			// must match exactly, and every other name returns.
			String expected = name.startsWith("test") ? "Test" : name.equals("setUp") ? "Before" : name.equals("tearDown") ? "After" : null; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			if (expected == null)
				return;
			boolean hasOthers = false;
			for (Iterator iter = method.modifiers().iterator(); iter.hasNext();) {
				Object each = iter.next();
				if (each instanceof Annotation) {
					String annotation = getQualifiedName((Annotation) each);
					// Either the qualified name from the binding or the simple name as written
					// matches. Any match returns without a report, and any other annotation sets
					// hasOthers.
					if (annotation.equals("org.junit." + expected) || annotation.equals(expected)) //$NON-NLS-1$
						return;
					hasOthers = true;
				}
			}
			// For example, in a JUnit 4 class with the other-annotation preference off, "@Ignore
			// public void testX()" is not reported, but an unannotated testX is.
			if (hasOthers && !checkOthers)
				return;
			// The name is marked, and the method name and the annotation with "@", such as
			// "@Test", are passed as message parameters.
			addViolation(new AuditViolationImpl(MISSING_VIOLATION_ID, getContext(), method.getName().getStartPosition(),
				method.getName().getStartPosition() + method.getName().getLength(), new String[] { name, "@" + expected })); //$NON-NLS-1$
		}

		private static String getQualifiedName(Annotation annotation)
		{
			// When the binding or its annotation type cannot be resolved, the name as written in
			// source is used.
			IAnnotationBinding binding = annotation.resolveAnnotationBinding();
			if (binding != null && binding.getAnnotationType() != null)
				return binding.getAnnotationType().getQualifiedName();
			return annotation.getTypeName().getFullyQualifiedName();
		}
	}
}

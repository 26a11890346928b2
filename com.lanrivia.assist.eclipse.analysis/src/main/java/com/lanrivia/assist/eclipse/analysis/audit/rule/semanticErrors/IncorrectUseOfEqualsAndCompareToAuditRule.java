/*
 * Checks each class, anonymous class, annotation type and enum, in compilation units or JSP
 * declarations, for compareTo and equals declarations that do not match the one-argument Object
 * signatures. The rule hands out an auditor that walks the syntax tree. Each type declaration
 * pushes a record onto a stack, each method declaration sets flags on the record at the top, and
 * the matching end visit pops that record and reports at most one violation. Because of the stack,
 * methods of a nested or local type mark only that type and not the enclosing one.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.semanticErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * @see IncorrectUseOfEqualsAndCompareToCodeAuditor
 */
public class IncorrectUseOfEqualsAndCompareToAuditRule extends CompilationUnitAuditRule
{

	/**
	 * The descriptors without a parameter list are tested first in visit(MethodDeclaration); the
	 * descriptors naming a single Object parameter then decide between an override and an
	 * overload.
	 */
	static final MethodDescriptor ANY_EQUALS_METHOD = new MethodDescriptor("java.lang.Object.equals");
	static final MethodDescriptor PROPER_EQUALS_METHOD = new MethodDescriptor("java.lang.Object.equals(java.lang.Object)");
	static final MethodDescriptor ANY_COMPARETO_METHOD = new MethodDescriptor("java.lang.Object.compareTo");
	static final MethodDescriptor PROPER_COMPARETO_METHOD = new MethodDescriptor("java.lang.Object.compareTo(java.lang.Object)");

	/*
	 * @see AbstractAuditRule#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Any target type other than these two kinds is rejected, so the rule never runs on other
		// targets.
		if(!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPDeclarationAnalysisTargetType))
			return false;
		return true;
	}

	/*
	 * @see AbstractAuditRule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if(!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPDeclarationAnalysisTarget))
			return false;
		return true;
	}

	/**
	 * @see AbstractAuditRule#getDefaultSeverity()
	 */
	public int getDefaultSeverity()
	{
		return MEDIUM_SEVERITY;
	}

	/**
	 * The rule itself is also passed as the analysis item the auditor reports for.
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new IncorrectUseOfEqualsAndCompareToCodeAuditor(this, context, this);
	}

	/**
	 * IncorrectUseOfEqualsAndCompareToCodeAuditor examines each type and reports a violation if
	 * compareTo is overloaded but not overridden, or if compareTo is overridden while equals is not
	 * (distinguishing the case where equals is only overloaded).
	 */
	public static class IncorrectUseOfEqualsAndCompareToCodeAuditor extends AbstractCodeAuditor
	{
		/**
		 * Holds one TypeInfo per type whose body is currently being visited; the top is the
		 * innermost type.
		 */
		private SimpleStack typeInfoStack;
		final IncorrectUseOfEqualsAndCompareToAuditRule rule;

		public IncorrectUseOfEqualsAndCompareToCodeAuditor(IncorrectUseOfEqualsAndCompareToAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			typeInfoStack = new SimpleStack();
		}

		public boolean visit(TypeDeclaration node)
		{
			return beginType(node.getName().getIdentifier());
		}

		public boolean visit(AnonymousClassDeclaration node)
		{
			return beginType("(anonymous)");
		}

		public boolean visit(AnnotationTypeDeclaration node)
		{
			return beginType(node.getName().getIdentifier());
		}

		public boolean visit(EnumDeclaration node)
		{
			return beginType(node.getName().getIdentifier());
		}

		/**
		 * Every push here must be matched by the pop in endType, or later methods would be
		 * credited to the wrong type.
		 */
		public boolean beginType(String name)
		{
			typeInfoStack.push(new TypeInfo(name));
			return true;
		}

		public boolean visit(MethodDeclaration node)
		{
			IMethodBinding bind = node.resolveBinding();
			// Both equals kinds may be recorded for one type. For example, declaring equals(Foo)
			// and equals(Object) sets both overloadsEquals and overridesEquals. A method that
			// matches the equals check is never tested against compareTo.
			if (ANY_EQUALS_METHOD.isIncluded(bind))
			{
				if (PROPER_EQUALS_METHOD.isIncluded(bind))
					((TypeInfo)typeInfoStack.peek()).overridesEquals = true;
				else
					((TypeInfo)typeInfoStack.peek()).overloadsEquals = true;
			}
			else if (ANY_COMPARETO_METHOD.isIncluded(bind))
			{
				if (PROPER_COMPARETO_METHOD.isIncluded(bind))
					((TypeInfo)typeInfoStack.peek()).overridesCompareTo = true;
				else
					((TypeInfo)typeInfoStack.peek()).overloadsCompareTo = true;
			}
			// Returning true lets the visitor enter the method body, so anonymous or local classes
			// inside it push their own records.
			return true;
		}

		public void endVisit(TypeDeclaration node)
		{
			endType(node.getName());
		}

		public void endVisit(AnonymousClassDeclaration node)
		{
			// An anonymous body has no name node, so the violation is placed on the type named in
			// its creation expression, or on the name of the enum constant that declares it.
			ASTNode parent = node.getParent();
			// An anonymous body's parent is either an enum constant or an instance creation; any
			// other parent would fail the cast.
			if (parent instanceof EnumConstantDeclaration)
				endType(((EnumConstantDeclaration)parent).getName());
			else
				endType(((ClassInstanceCreation)parent).getType());
		}

		public void endVisit(AnnotationTypeDeclaration node)
		{
			endType(node.getName());
		}

		public void endVisit(EnumDeclaration node)
		{
			endType(node.getName());
		}

		public void endType(ASTNode node)
		{
			// Trace: compareTo(Foo) alone gives overloadedCompareTo, whatever equals does.
			// compareTo(Object) with equals(Foo) gives overloadedEquals. compareTo(Object) with no
			// equals gives mismatched. compareTo(Object) with equals(Object) gives nothing.
			TypeInfo currentType = (TypeInfo) typeInfoStack.pop();
			if (currentType.overloadsCompareTo && !currentType.overridesCompareTo)
				addViolation(makeViolation(node, currentType.name, "overloadedCompareTo"));
			else if (currentType.overridesCompareTo && !currentType.overridesEquals)
			{
				if (currentType.overloadsEquals)
					addViolation(makeViolation(node, currentType.name, "overloadedEquals"));
				else
					addViolation(makeViolation(node, currentType.name, "mismatched"));
			}
		}

		/**
		 * The violation id is the fixed prefix plus violationName, and it spans the whole node.
		 * The type name serves as both the message argument and the recommendation parameter.
		 */
		private AuditViolationImpl makeViolation(ASTNode node, String typeName, String violationName)
		{
			AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.incorrectUseOfEqualsAndCompareTo." + violationName,
																  getContext(),
															      node.getStartPosition(),
															      node.getStartPosition() + node.getLength(),
																  new String[] {typeName});
			violation.setResolutionParameter("recommendationParam1", typeName);
			return violation;
		}

		/**
		 * Each flag starts false and is only ever set to true while the type is open.
		 */
		private class TypeInfo
		{
			String name;
			boolean overridesEquals;
			boolean overloadsEquals;
			boolean overridesCompareTo;
			boolean overloadsCompareTo;

			TypeInfo(String name)
			{
				this.name = name;
			}
		}
	}
}

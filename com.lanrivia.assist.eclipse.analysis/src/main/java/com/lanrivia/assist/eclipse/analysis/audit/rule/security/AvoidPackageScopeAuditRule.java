/*
 * Reports nested types, constructors, methods and fields whose modifiers
 * ASTNodeUtilities.isPackage accepts, attaching three resolutions to each report whose replacement
 * text is public, protected or private. The auditor is an AST visitor: each type visit increments
 * a nesting depth and pushes onto a boolean stack whether that type's members are exempt, and the
 * matching endVisit pops and decrements, so visit and endVisit must stay paired. Member visits
 * consult only the top of the stack, while type visits consult the depth and the enclosing type's
 * flag. Every report is a zero-width marker placed where the declaration's signature begins, after
 * any Javadoc.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Rule for compilation units and JSP declarations that hands each analysis a new auditor, and the
 * rule object itself also serves as that auditor's analysis item.
 */
public class AvoidPackageScopeAuditRule extends CompilationUnitAuditRule 
{
	/**
	 * Each ID names one violation kind, and appending .makePublic, .makeProtected or .makePrivate
	 * gives the IDs of its three resolutions.
	 */
	protected static final String INNERCLASSWITHPACKAGESCOPE_VIOLATION_ID =
		"com.lanrivia.assist.eclipse.analysis.avoidPackageScopeAuditRule.innerClassWithPackageScope";

	protected static final String CONSTRUCTORWITHPACKAGESCOPE_VIOLATION_ID =
		"com.lanrivia.assist.eclipse.analysis.avoidPackageScopeAuditRule.constructorWithPackageScope";

	protected static final String METHODWITHPACKAGESCOPE_VIOLATION_ID =
		"com.lanrivia.assist.eclipse.analysis.avoidPackageScopeAuditRule.methodWithPackageScope";

	protected static final String FIELDWITHPACKAGESCOPE_VIOLATION_ID =
		"com.lanrivia.assist.eclipse.analysis.avoidPackageScopeAuditRule.fieldWithPackageScope";


	/**
	 * createAnalyzer builds a new instance for each analysis context, so the nesting depth and
	 * stack start fresh for every walk.
	 */
	public static class AvoidPackageScopeAuditRuleCodeAuditor extends AbstractCodeAuditor
	{

		/**
		 * Replacement texts for the three resolutions; the trailing space keeps the keyword apart
		 * from the token that follows, so "int x;" would read "private int x;".
		 */
		private final String PUBLIC_MODIFIER = "public ";
		private final String PROTECTED_MODIFIER = "protected ";
		private final String PRIVATE_MODIFIER = "private ";
		/**
		 * Number of type declarations currently open: 1 inside a top-level type and 2 or more
		 * inside a nested one, so a value above 1 marks a nested type.
		 */
		private int nestedTypeCounter;
		/**
		 * Holds one flag per open type, true when that type's members are exempt: true for
		 * interfaces and annotation types, false for classes and enums.
		 */
		private BooleanStack inInterface;

		public AvoidPackageScopeAuditRuleCodeAuditor(AvoidPackageScopeAuditRule rule, AnalysisContext context, AnalysisItem analysisItem) 
		{
			super(context, analysisItem);
			this.rule = rule;
			inInterface = new BooleanStack();
			nestedTypeCounter = 0;
			// Seeds the stack so that peek on a top-level type returns false (not enclosed by an
			// interface) instead of reading an empty stack.
			inInterface.push(false);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
		 */
		public boolean visit(AnnotationTypeDeclaration annotationTypeDeclaration)
		{
			nestedTypeCounter++;
			// Read before the push, so it reflects the enclosing type and not this one.
			boolean declaredInInterface = inInterface.peek();
			// Members of an annotation type are exempt, so methods and fields found inside it are
			// skipped.
			inInterface.push(true);
			// Flags only nested annotation types whose enclosing type is not an interface or
			// annotation type; a top-level one has depth 1 and is never reported.
			if (ASTNodeUtilities.isPackage(annotationTypeDeclaration.getModifiers()) && nestedTypeCounter > 1 && !declaredInInterface)
			{
				int startIndex = getStartOfSignature(annotationTypeDeclaration);
				// Start and end coincide, giving a zero-width marker at the start of the
				// signature.
				int endIndex = startIndex;
				AuditViolationImpl violation = new AuditViolationImpl(INNERCLASSWITHPACKAGESCOPE_VIOLATION_ID, getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
				// Each resolution range ends one before its start, so it spans no characters of
				// the declaration itself.
				violation.setReplaceTextResolutionParameters(INNERCLASSWITHPACKAGESCOPE_VIOLATION_ID + ".makePublic", startIndex, endIndex - 1, PUBLIC_MODIFIER);
				violation.setReplaceTextResolutionParameters(INNERCLASSWITHPACKAGESCOPE_VIOLATION_ID + ".makeProtected", startIndex, endIndex - 1, PROTECTED_MODIFIER);
				violation.setReplaceTextResolutionParameters(INNERCLASSWITHPACKAGESCOPE_VIOLATION_ID + ".makePrivate", startIndex, endIndex - 1, PRIVATE_MODIFIER);
				addViolation(violation);
			}
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
		 */
		public void endVisit(AnnotationTypeDeclaration annotationTypeDeclaration)
		{
			// Undoes exactly one push and one increment from visit; if either were missing, later
			// sibling declarations would see the wrong flag or depth.
			inInterface.pop();
			nestedTypeCounter--;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public boolean visit(EnumDeclaration enumDeclaration)
		{
			nestedTypeCounter++;
			boolean declaredInInterface = inInterface.peek();
			// Enum bodies push false, so package-scope methods, constructors and fields inside
			// enums are still reported.
			inInterface.push(false);
			if (ASTNodeUtilities.isPackage(enumDeclaration.getModifiers()) && nestedTypeCounter > 1 && !declaredInInterface)
			{
				int startIndex = getStartOfSignature(enumDeclaration);
				int endIndex = startIndex;
				AuditViolationImpl violation = new AuditViolationImpl(INNERCLASSWITHPACKAGESCOPE_VIOLATION_ID, getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
				violation.setReplaceTextResolutionParameters(INNERCLASSWITHPACKAGESCOPE_VIOLATION_ID + ".makePublic", startIndex, endIndex - 1, PUBLIC_MODIFIER);
				violation.setReplaceTextResolutionParameters(INNERCLASSWITHPACKAGESCOPE_VIOLATION_ID + ".makeProtected", startIndex, endIndex - 1, PROTECTED_MODIFIER);
				violation.setReplaceTextResolutionParameters(INNERCLASSWITHPACKAGESCOPE_VIOLATION_ID + ".makePrivate", startIndex, endIndex - 1, PRIVATE_MODIFIER);
				addViolation(violation);
			}
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public void endVisit(EnumDeclaration enumDeclaration)
		{
			inInterface.pop();
			nestedTypeCounter--;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public boolean visit(TypeDeclaration typeDeclaration) 
		{
			nestedTypeCounter++;
			boolean declaredInInterface = inInterface.peek();
			// Interfaces push true, so their members are skipped, and classes push false.
			inInterface.push(typeDeclaration.isInterface());
			// Unlike enums and annotation types, a nested interface is never reported itself; only
			// nested classes are.
			if (ASTNodeUtilities.isPackage(typeDeclaration.getModifiers()) && nestedTypeCounter > 1 && !typeDeclaration.isInterface() && !declaredInInterface)
			{
				createInnerClassWithPackageScopeViolation(typeDeclaration);
			}
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public void endVisit(TypeDeclaration typeDeclaration) 
		{
			inInterface.pop();
			nestedTypeCounter--;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		public boolean visit(MethodDeclaration methodDeclaration)
		{
			// Only the innermost type's flag counts: a class nested inside an interface pushed
			// false, so its members are still checked.
			if (!inInterface.peek() && ASTNodeUtilities.isPackage(methodDeclaration.getModifiers()))
			{
				// Constructors and ordinary methods get separate violation IDs but the same three
				// resolutions.
				if (methodDeclaration.isConstructor())
				{
					createConstructorWithPackageScopeViolation(methodDeclaration);
				}
				else
				{
					createMethodWithPackageScopeViolation(methodDeclaration);
				}
			}
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.FieldDeclaration)
		 */
		public boolean visit(FieldDeclaration fieldDeclaration)
		{
			// Fields follow the same exemption as methods, and one report covers every variable in
			// the declaration, so "int a, b;" yields a single violation.
			if (!inInterface.peek() && ASTNodeUtilities.isPackage(fieldDeclaration.getModifiers()))
			{
				createFieldWithPackageScopeViolation(fieldDeclaration);
			}
			return true;
		}

		/**
		 * Called only by visit(TypeDeclaration); the enum and annotation-type visits build the
		 * same inner-class violation inline.
		 */
		public void createInnerClassWithPackageScopeViolation(TypeDeclaration typeDeclaration)
		{
			int startIndex = getStartOfSignature(typeDeclaration);
			int endIndex = startIndex;
			AuditViolationImpl violation = new AuditViolationImpl(INNERCLASSWITHPACKAGESCOPE_VIOLATION_ID, getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
			violation.setReplaceTextResolutionParameters(INNERCLASSWITHPACKAGESCOPE_VIOLATION_ID + ".makePublic", startIndex, endIndex - 1, PUBLIC_MODIFIER);
			violation.setReplaceTextResolutionParameters(INNERCLASSWITHPACKAGESCOPE_VIOLATION_ID + ".makeProtected", startIndex, endIndex - 1, PROTECTED_MODIFIER);
			violation.setReplaceTextResolutionParameters(INNERCLASSWITHPACKAGESCOPE_VIOLATION_ID + ".makePrivate", startIndex, endIndex - 1, PRIVATE_MODIFIER);
			addViolation(violation);
		}

		public void createConstructorWithPackageScopeViolation(MethodDeclaration methodDeclaration)
		{
			int startIndex = getStartOfSignature(methodDeclaration);
			int endIndex = startIndex;
			AuditViolationImpl violation = new AuditViolationImpl(CONSTRUCTORWITHPACKAGESCOPE_VIOLATION_ID, getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
			violation.setReplaceTextResolutionParameters(CONSTRUCTORWITHPACKAGESCOPE_VIOLATION_ID + ".makePublic", startIndex, endIndex - 1, PUBLIC_MODIFIER);
			violation.setReplaceTextResolutionParameters(CONSTRUCTORWITHPACKAGESCOPE_VIOLATION_ID + ".makeProtected", startIndex, endIndex - 1, PROTECTED_MODIFIER);
			violation.setReplaceTextResolutionParameters(CONSTRUCTORWITHPACKAGESCOPE_VIOLATION_ID + ".makePrivate", startIndex, endIndex - 1, PRIVATE_MODIFIER);
			addViolation(violation);
		}

		public void createMethodWithPackageScopeViolation(MethodDeclaration methodDeclaration)
		{
			int startIndex = getStartOfSignature(methodDeclaration);
			int endIndex = startIndex;
			AuditViolationImpl violation = new AuditViolationImpl(METHODWITHPACKAGESCOPE_VIOLATION_ID, getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
			violation.setReplaceTextResolutionParameters(METHODWITHPACKAGESCOPE_VIOLATION_ID + ".makePublic", startIndex, endIndex - 1, PUBLIC_MODIFIER);
			violation.setReplaceTextResolutionParameters(METHODWITHPACKAGESCOPE_VIOLATION_ID + ".makeProtected", startIndex, endIndex - 1, PROTECTED_MODIFIER);
			violation.setReplaceTextResolutionParameters(METHODWITHPACKAGESCOPE_VIOLATION_ID + ".makePrivate", startIndex, endIndex - 1, PRIVATE_MODIFIER);
			addViolation(violation);
		}

		public void createFieldWithPackageScopeViolation(FieldDeclaration fieldDeclaration)
		{
			int startIndex = getStartOfSignature(fieldDeclaration);
			int endIndex = startIndex;
			AuditViolationImpl violation = new AuditViolationImpl(FIELDWITHPACKAGESCOPE_VIOLATION_ID, getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
			violation.setReplaceTextResolutionParameters(FIELDWITHPACKAGESCOPE_VIOLATION_ID + ".makePublic", startIndex, endIndex - 1, PUBLIC_MODIFIER);
			violation.setReplaceTextResolutionParameters(FIELDWITHPACKAGESCOPE_VIOLATION_ID + ".makeProtected", startIndex, endIndex - 1, PROTECTED_MODIFIER);
			violation.setReplaceTextResolutionParameters(FIELDWITHPACKAGESCOPE_VIOLATION_ID + ".makePrivate", startIndex, endIndex - 1, PRIVATE_MODIFIER);
			addViolation(violation);
		}

		/**
		 * Returns the offset where the modifiers or keyword begin. JDT counts a declaration's
		 * Javadoc in its start position, so without this step the marker would sit before the doc
		 * comment.
		 */
		private int getStartOfSignature(BodyDeclaration bodyDeclaration)
		{
			Javadoc javadoc = bodyDeclaration.getJavadoc();
			if (javadoc != null)
			{
				// skipWhiteSpace works on the declaration's own source text starting from the
				// Javadoc length, which makes its result relative to the declaration, hence the
				// added start position.
				return bodyDeclaration.getStartPosition() + skipWhiteSpace(getSource(bodyDeclaration), bodyDeclaration.getJavadoc().getLength());
			}
			return bodyDeclaration.getStartPosition();
		}

		/**
		 * Holds the rule that created this auditor and is set once in the constructor.
		 */
		final AvoidPackageScopeAuditRule rule;

	}

	/////////////////////////////////////////////////////////////////////////////
	// AuditRule methods
	/////////////////////////////////////////////////////////////////////////////

	public boolean isAppropriateFor(AnalysisTargetType target) 
	{
		// True for compilation-unit and JSP-declaration target types; any other type, or null,
		// gives false.
		if (target instanceof CompilationUnitAnalysisTargetType)
		{
			return true;
		}
		else if (target instanceof JSPDeclarationAnalysisTargetType)
		{
			return true;
		}
		return false;
	}

	/**
	 * Same test as above, applied to a concrete target rather than its type.
	 */
	public boolean isAppropriateFor(AnalysisTarget target) 
	{
		if (target instanceof CompilationUnitAnalysisTarget)
		{
			return true;
		}
		else if (target instanceof JSPDeclarationAnalysisTarget)
		{
			return true;
		}
		return false;
	}

	public Analyzer createAnalyzer(AnalysisContext context) 
	{
		// Passes this rule both as the owning rule and as the analysis item given to the auditor's
		// superclass.
		return new AvoidPackageScopeAuditRuleCodeAuditor(this, context, this);
	}
}

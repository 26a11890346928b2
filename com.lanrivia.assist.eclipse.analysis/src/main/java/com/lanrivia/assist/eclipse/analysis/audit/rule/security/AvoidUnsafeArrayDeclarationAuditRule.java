/*
 * Reports fields whose declared type resolves to an array and which carry public, static and final
 * together. The auditor overrides only the field visit, and each match becomes one violation
 * spanning the whole declaration. The rule accepts compilation units and JSP declarations and
 * builds a new auditor for each analysis.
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

import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Type;

/**
 * A rule that reports array fields declared public, static and final.
 */
public class AvoidUnsafeArrayDeclarationAuditRule extends CompilationUnitAuditRule
{

	/**
	 * Holds no state apart from the rule reference, so each field visit decides its report on its
	 * own.
	 */
	public static class AvoidUnsafeArrayDeclarationcodeAuditor extends AbstractCodeAuditor
	{

		public AvoidUnsafeArrayDeclarationcodeAuditor(AvoidUnsafeArrayDeclarationAuditRule rule, AnalysisContext context, AnalysisItem analysisItem) 
		{
			super(context, analysisItem);
			this.rule = rule;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.FieldDeclaration)
		 */
		public boolean visit(FieldDeclaration fieldDeclaration)
		{
			Type fieldType = fieldDeclaration.getType();
			// JDT returns a null binding when bindings are unavailable or the type cannot be
			// resolved, and such fields are skipped rather than reported.
			ITypeBinding fieldTypeBinding = fieldType.resolveBinding();
			if (fieldTypeBinding != null && fieldTypeBinding.isArray())
			{
				int modifiers = fieldDeclaration.getModifiers();
				// All three modifiers must be present, so neither "public static int[]" (not
				// final) nor "private static final int[]" is reported.
				if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && Modifier.isFinal(modifiers))
				{
					int startIndex = fieldDeclaration.getStartPosition();
					// The range covers the whole declaration, from its start, which in JDT
					// includes any Javadoc, to its last character.
					int endIndex = startIndex + fieldDeclaration.getLength();
					// Adds one violation per declaration, so "int[] a, b;" gives one report, and
					// no resolution is attached to it.
					addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.avoidUnsafeArrayDeclaration.arrayDeclaration", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS));
				}
			}
			else
			{
				// Both branches return true, so the children of every field, array or not, are
				// still visited.
				return true;
			}
			return true;
		}

		/////////////////////////////////////////////////////////////////////////////
		// Data Members
		/////////////////////////////////////////////////////////////////////////////

		final AvoidUnsafeArrayDeclarationAuditRule rule;
		

	}

	/////////////////////////////////////////////////////////////////////////////
	// AuditRule methods
	/////////////////////////////////////////////////////////////////////////////

	public boolean isAppropriateFor(AnalysisTargetType target) 
	{
		// True for compilation-unit or JSP-declaration target types; anything else, including
		// null, is false.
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
		return new AvoidUnsafeArrayDeclarationcodeAuditor(this, context, this);
	}

}

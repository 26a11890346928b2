package com.lanrivia.assist.eclipse.analysis.audit.rule.programComplexity;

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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Audit rule looking for nested type definitions.
 */
public class TypeDepthAuditRule extends CompilationUnitAuditRule
{
	//---------------------------------------------------------------------------------------------
	// Constants
	//---------------------------------------------------------------------------------------------

	/**
	 * The preference key suffix for the maximum depth of nested type definitions.
	 */
	protected static final String MAX_TYPE_DEPTH_PREFERENCE_SUFFIX = ".maxTypeDepth"; //$NON-NLS-1$

	//---------------------------------------------------------------------------------------------
	// TypeDepthAuditRule Implementation
	//---------------------------------------------------------------------------------------------

	/**
	 * Return the maximum depth of nested type definitions.
	 * This method should return a non-negative integer.
	 *
	 * @return the maximum depth of nested type definitions
	 */
	public int getMaxTypeDepth()
	{
		String key = getPreferenceIdentifier() + MAX_TYPE_DEPTH_PREFERENCE_SUFFIX;
		// Default is 2. setDefault only sets the fallback value, so a stored user value still
		// wins.
		getPreferenceStore().setDefault(key, 2);
		return getPreferenceStore().getInt(key);
	}

	/**
	 * Set the maximum depth of nested type definitions.
	 * This method should not be called with negative integers.
	 *
	 * @param max the maximum depth of nested type definitions
	 */
	public void setMaxTypeDepth(int max)
	{
		String key = getPreferenceIdentifier() + MAX_TYPE_DEPTH_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, max);
	}

	/**
	 * This rule runs on compilation units and JSP expressions only.
	 */
	public boolean isAppropriateFor(AnalysisTargetType target) {
		if ((target instanceof CompilationUnitAnalysisTargetType) || (target instanceof JSPExpressionAnalysisTargetType)) {
			return true;
		}
		return false;
	}

	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPExpressionAnalysisTarget)) {
			return true;
		}
		return false;
	}

	/**
	 * Instantiate a new analyzer for this rule.
	 */
	@SuppressWarnings("unchecked")
	public Analyzer createAnalyzer(AnalysisContext analysisContext)
	{
		return new TypeDepthCodeAuditor(this, analysisContext, this);
	}

	//---------------------------------------------------------------------------------------------
	// Code auditor inner class
	//---------------------------------------------------------------------------------------------

	/**
	 * Performs the type depth complexity audit inside of a given AST.
	 */
	public static class TypeDepthCodeAuditor extends AbstractCodeAuditor
	{
		/** The audit rule */
		final TypeDepthAuditRule auditRule;

		/** The current nested type depth */
		int typeDepth;

		/**
		 * Initialize a new Type Depth audit.
		 *
		 * @param auditRule   The audit rule being used.
		 * @param analysisContext   The analysis context being used.
		 */
		public TypeDepthCodeAuditor(TypeDepthAuditRule auditRule, AnalysisContext analysisContext, AnalysisItem parent)
		{
			super(analysisContext, parent);

			this.auditRule = auditRule;
			// Starting at -1 makes the outermost type depth 0. With the default maximum of 2, the
			// first reported type is nested three levels deep.
			this.typeDepth = -1;
		}

		//-----------------------------------------------------------------------------------------
		// Type depth logic
		//-----------------------------------------------------------------------------------------

		public boolean visit(AnnotationTypeDeclaration node)
		{
			// Each visit increments and the matching endVisit decrements, so the depth counts
			// enclosing types of all four declaration kinds together.
			this.typeDepth++;
			if (this.typeDepth > this.auditRule.getMaxTypeDepth())
			{
				SimpleName name = node.getName();

				// Named types highlight just the type name, not the whole declaration.
				int startIndex = name.getStartPosition();
				int endIndex = startIndex + name.getLength();

				addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.typeDepth.named", //$NON-NLS-1$
					getContext(), startIndex, endIndex, new String[] { Integer.toString(this.typeDepth), Integer.toString(this.auditRule.getMaxTypeDepth()) }));
			}
			// Returning true lets nested types be visited, so their depth is counted.
			return true;
		}

		public void endVisit(AnnotationTypeDeclaration node)
		{
			this.typeDepth--;
		}

		public boolean visit(AnonymousClassDeclaration node)
		{
			this.typeDepth++;
			if (this.typeDepth > this.auditRule.getMaxTypeDepth())
			{
				int startIndex = node.getStartPosition();
				// An anonymous class has no name to highlight, so only its start position is
				// marked.
				int endIndex = startIndex;

				addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.typeDepth.anonymous", //$NON-NLS-1$
					getContext(), startIndex, endIndex, new String[] { Integer.toString(this.typeDepth), Integer.toString(this.auditRule.getMaxTypeDepth()) }));
			}
			return true;
		}

		public void endVisit(AnonymousClassDeclaration node)
		{
			this.typeDepth--;
		}

		public boolean visit(EnumDeclaration node)
		{
			this.typeDepth++;
			if (this.typeDepth > this.auditRule.getMaxTypeDepth())
			{
				SimpleName name = node.getName();
				
				// Named types highlight just the type name, not the whole declaration.
				int startIndex = name.getStartPosition();
				int endIndex = startIndex + name.getLength();

				addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.typeDepth.named", //$NON-NLS-1$
					getContext(), startIndex, endIndex, new String[] { Integer.toString(this.typeDepth), Integer.toString(this.auditRule.getMaxTypeDepth()) }));
			}
			return true;
		}

		public void endVisit(EnumDeclaration node)
		{
			this.typeDepth--;
		}

		public boolean visit(TypeDeclaration node)
		{
			this.typeDepth++;
			if (this.typeDepth > this.auditRule.getMaxTypeDepth())
			{
				SimpleName name = node.getName();
				
				int startIndex = name.getStartPosition();
				int endIndex = startIndex + name.getLength();

				addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.typeDepth.named", //$NON-NLS-1$
					getContext(), startIndex, endIndex, new String[] { Integer.toString(this.typeDepth), Integer.toString(this.auditRule.getMaxTypeDepth()) }));
			}
			return true;
		}

		public void endVisit(TypeDeclaration node)
		{
			this.typeDepth--;
		}
	}
}

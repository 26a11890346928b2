/*
 * Reports type declarations that are not private and whose visibility could be narrowed. For each
 * visited type the auditor resolves its IType, fetches all its references from JavaIndexer, and
 * tests private, then package, then protected through ReduceSmtScopeUtils. It keeps the first
 * level that every reference satisfies. When that level ranks below the declared one, it records a
 * violation whose resolution parameters give the character range of the modifier and the text to
 * put there. The rule accepts compilation-unit and JSP-expression targets and creates one auditor
 * per analysis context.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisCanceledException;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.indexer.exceptions.IndexTemporarilyNonOperational;
import com.lanrivia.eclipse.analysis.indexer.extensions.java.JavaIndexer;
import com.lanrivia.eclipse.analysis.indexer.extensions.java.JavaIndexerResult;
import com.lanrivia.eclipse.analysis.indexer.locations.Location;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ReduceTypeScopeAuditRule extends CompilationUnitAuditRule
{
	public static class ReduceTypeScopeCodeAuditor extends AbstractCodeAuditor
	{
		final ReduceTypeScopeAuditRule	rule;

		public ReduceTypeScopeCodeAuditor(ReduceTypeScopeAuditRule rule, AnalysisContext context)
		{
			super(context, rule);
			this.rule = rule;
		}

		public boolean visit(TypeDeclaration node)
		{
			// Private types are skipped because nothing is narrower; returning true still lets
			// nested type declarations be visited.
			if (node == null || Modifier.isPrivate(node.getModifiers()))
				return true;
			processType(node);
			return true;
		}

		private void processType(TypeDeclaration node)
		{
			IType typeEl = getType(node);
			if (typeEl == null)
				return;
			try
			{
				JavaIndexerResult result = JavaIndexer.getReferences(typeEl, getAuditContext().getSafeProgressMonitor());
				Location refs[] = result.getResult();
				// Example: a public type (3) whose references all come from its own package gets
				// minimum 1, and 1 < 3 yields a package violation.
				int minimum = getMinimumTypeVisibilityModifier(typeEl, refs);
				int existing = getVisibilityModifier(node.getModifiers());
				// Unreferenced types get no report; UNUSED (-1) is lower than every level and
				// would otherwise pass the comparison below.
				if (minimum == ReduceSmtScopeUtils.UNUSED && existing > ReduceSmtScopeUtils.PRIVATE)
				{
					// The type is not referenced
					return;
				}
				if (minimum < existing)
					createViolation(node, minimum);
			}
			catch (InterruptedException exception)
			{
				// An interruption cancels the whole analysis, while a non-operational index only
				// skips this type.
				throw new AnalysisCanceledException(exception);
			}
			catch (IndexTemporarilyNonOperational operational)
			{
				// The index has signalled to halt processing, just return
			}
		}

		private void createViolation(TypeDeclaration node, int visibility)
		{
			// Only 0, 1 or 2 reach this point: private types never get here, unused types returned
			// earlier, and minimum must be below the declared level, which is at most 3.
			if (visibility == ReduceSmtScopeUtils.PRIVATE)
				createShouldBePrivateViolation(node);
			else if (visibility == ReduceSmtScopeUtils.PACKAGE)
				createShouldBePackageViolation(node);
			else if (visibility == ReduceSmtScopeUtils.PROTECTED)
				createShouldBeProtectedViolation(node);
			else
				throw new IllegalStateException();
		}

		private int getVisibilityModifier(int modifiers)
		{
			// With no public, protected or private modifier the type has default access, ranked as
			// PACKAGE.
			if (Modifier.isPublic(modifiers))
				return ReduceSmtScopeUtils.PUBLIC;
			if (Modifier.isProtected(modifiers))
				return ReduceSmtScopeUtils.PROTECTED;
			if (Modifier.isPrivate(modifiers))
				return ReduceSmtScopeUtils.PRIVATE;
			return ReduceSmtScopeUtils.PACKAGE;
		}

		private int getMinimumTypeVisibilityModifier(IMember type, Location[] references)
		{
			if (references.length == 0)
				return ReduceSmtScopeUtils.UNUSED;
			// Order matters because the narrowest passing level wins: a type used only inside its
			// own top-level type is reported private even though package would also pass.
			if (ReduceSmtScopeUtils.canBePrivate(type, references))
				return ReduceSmtScopeUtils.PRIVATE;
			if (ReduceSmtScopeUtils.canBePackage(type, references))
				return ReduceSmtScopeUtils.PACKAGE;
			if (ReduceSmtScopeUtils.canBeProtected(type, references, getAuditContext().getSafeProgressMonitor()))
				return ReduceSmtScopeUtils.PROTECTED;
			return ReduceSmtScopeUtils.PUBLIC;
		}

		private IType getType(TypeDeclaration node)
		{
			IJavaElement result = ASTNodeUtilities.getJavaElement(getCompilationUnit(), node);
			if (result instanceof IType)
				return (IType) result;
			return null;
		}

		private void createShouldBePrivateViolation(TypeDeclaration node)
		{
			// Replacement texts end with a space so the modifier stays apart from the next token;
			// package access uses the empty string, which removes the modifier.
			createViolation(node, "private ", SHOULDBEPRIVATE_VIOLATION_ID);
		}

		private void createShouldBePackageViolation(TypeDeclaration node)
		{
			createViolation(node, "", SHOULDBEPACKAGE_VIOLATION_ID);
		}

		private void createShouldBeProtectedViolation(TypeDeclaration node)
		{
			createViolation(node, "protected ", SHOULDBEPROTECTED_VIOLATION_ID);
		}

		private void createViolation(TypeDeclaration node, String replacement, String id)
		{
			CharacterRange methodNameRange = getRangeOfVisibilityModifier(node);
			int startIndex = methodNameRange.getStartIndex();
			int endIndex = methodNameRange.getEndIndex();
			// The violation receives the unadjusted range and the type's simple name as its
			// message argument.
			AuditViolationImpl violation = new AuditViolationImpl(id, getContext(), startIndex, endIndex,
				new String[] { node.getName().getIdentifier() });
			// For an empty range the replacement end is set one below the start; only the
			// resolution parameters see this adjustment.
			if (startIndex == endIndex)
				endIndex--;
			violation.setResolutionParameter("replacementStart", new Integer(startIndex));
			violation.setResolutionParameter("replacementEnd", new Integer(endIndex));
			violation.setResolutionParameter("replacementText", replacement);
			addViolation(violation);
		}
	}

	protected static final String	SHOULDBEPRIVATE_VIOLATION_ID	= "com.lanrivia.assist.eclipse.analysis.reduceTypeScope.shouldBePrivate";
	protected static final String	SHOULDBEPACKAGE_VIOLATION_ID	= "com.lanrivia.assist.eclipse.analysis.reduceTypeScope.shouldBePackage";
	protected static final String	SHOULDBEPROTECTED_VIOLATION_ID	= "com.lanrivia.assist.eclipse.analysis.reduceTypeScope.shouldBeProtected";

	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType))
			return false;
		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget))
			return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new ReduceTypeScopeCodeAuditor(this, context);
	}
}

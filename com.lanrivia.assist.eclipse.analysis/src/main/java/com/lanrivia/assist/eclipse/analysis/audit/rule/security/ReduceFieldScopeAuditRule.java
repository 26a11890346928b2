/*
 * Reports non-private fields whose declared visibility is wider than their references need. The
 * rule accepts compilation-unit and JSP-expression targets and creates one auditor per analysis
 * context. The auditor takes each field declaration and resolves every declared variable to its
 * Java model field. It asks the index for that field's references and ranks the narrowest workable
 * access as private=0, package=1, protected=2, public=3. When that rank is below the declared one,
 * it records a violation that may carry the text range and the modifier to put there.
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

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class ReduceFieldScopeAuditRule extends CompilationUnitAuditRule {

	/**
	 * One violation id for each narrower level a field can be moved to; there is no unused id,
	 * because fields without references are not reported.
	 */
	protected static final String SHOULDBEPRIVATE_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.reduceFieldScope.shouldBePrivate";
	protected static final String SHOULDBEPACKAGE_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.reduceFieldScope.shouldBePackage";
	protected static final String SHOULDBEPROTECTED_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.reduceFieldScope.shouldBeProtected";
	

	/**
	 * Only compilation units and JSP expressions are audited; any other target type gives false.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType))
			return false;
		return true;
	}
	
	public boolean isAppropriateFor(AnalysisTarget target) {
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget))
			return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new ReduceMethodScopeCodeAuditor(this, context);
	}
	
	public static class ReduceMethodScopeCodeAuditor extends AbstractCodeAuditor {
		final ReduceFieldScopeAuditRule rule;
		public ReduceMethodScopeCodeAuditor(ReduceFieldScopeAuditRule rule, AnalysisContext context) {
			super(context, rule);
			this.rule = rule;
		}
		
		/**
		 * Private fields are already as narrow as possible and are skipped. A declaration such as
		 * int a, b; holds several fragments, and each is checked separately against its own
		 * references. Returns true in every case, so child nodes are still visited.
		 */
		public boolean visit(FieldDeclaration node) {
			if (node == null || Modifier.isPrivate(node.getModifiers()))
				return true;
			
			List fragments = node.fragments();
			for (Iterator iterator = fragments.iterator(); iterator.hasNext();) {
				VariableDeclarationFragment fragment = (VariableDeclarationFragment) iterator.next();
				processFragment(node, fragment);
			}
			
			return true;
		}

		/**
		 * Fragments that do not resolve to an IField are skipped. Example: a public field (3)
		 * whose references allow package access ranks 1, and 1 < 3 gives a should-be-package
		 * violation.
		 */
		private void processFragment(FieldDeclaration fieldNode, VariableDeclarationFragment fragment) {
			IField fieldEl = getField(fragment);
			if(fieldEl == null)
				return;
			try {
				JavaIndexerResult result = JavaIndexer.getReferences(fieldEl, getAuditContext().getSafeProgressMonitor());
				final Location[] refs = result.getResult();
				
				int minimum = getMinimumMethodVisibilityModifier(fieldEl, refs);

				int existing = getVisibilityModifier(fieldNode.getModifiers());
				// A non-private field with no references is left alone, so this rule never reports
				// unused fields.
				if(minimum == -1 && existing > 0) {
					return;
				}
				if (minimum < existing) {
					createViolation(fieldNode, fragment, minimum);
				}
			}
			catch (InterruptedException exception) {
				// Cancellation during the index query aborts the whole analysis, not just this
				// field.
				throw new AnalysisCanceledException(exception);
			}
			catch (IndexTemporarilyNonOperational exception) {
				// While the index is unavailable, the field is skipped without a violation.
				return;
			}
		}

		/**
		 * Receives only 0, 1 or 2. The caller returns earlier for -1 and calls this only when the
		 * rank is below the declared one, which is at most 3.
		 */
		private void createViolation(FieldDeclaration fieldNode, VariableDeclarationFragment fragmentNode, int visibility) {
			if (visibility == Modifier.NONE)
				createShouldBePrivateViolation(fieldNode, fragmentNode);
			else if (visibility == 1)
				createShouldBePackageViolation(fieldNode, fragmentNode);
			else if (visibility == 2)
				createShouldBeProtectedViolation(fieldNode, fragmentNode);
			else
				throw new IllegalStateException();
		}
		
		/**
		 * Ranks declared access so that a larger number means wider visibility, and no access
		 * keyword means package (1). Private maps to Modifier.NONE, which is 0 in JDT, so the
		 * less-than comparisons in processFragment follow this order.
		 */
		private int getVisibilityModifier(int modifiers) {
			if (Modifier.isPublic(modifiers))
				return 3;
			if (Modifier.isProtected(modifiers))
				return 2;
			if (Modifier.isPrivate(modifiers))
				return Modifier.NONE;
			return 1;
		}
		
		/**
		 * Interface fields are pinned at public before any narrowing test. The remaining tests run
		 * from narrowest to widest and the first one that holds wins, so a field that qualifies
		 * for both private and package is ranked private.
		 */
		private int getMinimumMethodVisibilityModifier(IMember method, Location[] refs) {
		    if (refs.length == 0)
		        return -1;   // No references, so we don't have to make it protected
		        
		    if (ReduceSmtScopeUtils.isDeclaredInInterface(method))
		        return 3;	// An interface field must be public
		   
		    if (ReduceSmtScopeUtils.canBePrivate(method, refs))
		        return Modifier.NONE;
		    if (ReduceSmtScopeUtils.canBePackage(method, refs))
		        return 1;
		    if (ReduceSmtScopeUtils.canBeProtected(method, refs, getAuditContext().getSafeProgressMonitor()))
		        return 2;
		    return 3;
		}

		/**
		 * Any result that is not an IField, including null, gives null and makes the caller skip
		 * the fragment.
		 */
		private IField getField(VariableDeclarationFragment fragment) {
			IJavaElement result = ASTNodeUtilities.getJavaElement(getCompilationUnit(), fragment);
	        if (result instanceof IField)
	            return (IField) result;
	        return null;
			
		}
		
		/**
		 * Replacement texts end in a space so they sit before the type; the package level uses an
		 * empty string, which removes the modifier.
		 */
		private void createShouldBePrivateViolation(FieldDeclaration fieldNode, VariableDeclarationFragment node) {
			createViolation(fieldNode, node, "private ", SHOULDBEPRIVATE_VIOLATION_ID);
		}

		private void createShouldBePackageViolation(FieldDeclaration fieldNode, VariableDeclarationFragment node) {
			createViolation(fieldNode, node, "", SHOULDBEPACKAGE_VIOLATION_ID);
		}

		private void createShouldBeProtectedViolation(FieldDeclaration fieldNode, VariableDeclarationFragment node) {
			createViolation(fieldNode, node, "protected ", SHOULDBEPROTECTED_VIOLATION_ID);
		}

		private void createViolation(FieldDeclaration fieldNode, VariableDeclarationFragment node, String replacement, String id) {
			CharacterRange methodNameRange = getRangeOfVisibilityModifier(fieldNode);
			int startIndex = methodNameRange.getStartIndex();
			int endIndex = methodNameRange.getEndIndex();
			// The violation gets the unadjusted range and the variable name as its message
			// argument, so only the replacement parameters see the decremented end.
			AuditViolationImpl violation = new AuditViolationImpl(id, getContext(), startIndex, endIndex, new String[]{node.getName().getIdentifier()});
			if(startIndex == endIndex)
				endIndex--;	// If it is a zero-length range, extend it by one for the removal adjustment which subtracts 1 from the end index
			// Modifiers belong to the whole declaration, so rewriting them would change every
			// variable in it; with several fragments the violation carries no replacement
			// parameters.
			if(fieldNode.fragments().size() == 1) {
				violation.setResolutionParameter("replacementStart", new Integer(startIndex));	
				violation.setResolutionParameter("replacementEnd", new Integer(endIndex));
				violation.setResolutionParameter("replacementText", replacement);	
			}
			addViolation(violation);
		}
	}
	

}

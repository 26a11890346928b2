/*
 * Reports non-private methods and constructors whose visibility is wider than their callers need,
 * or that have no callers at all. The auditor resolves each method declaration to a Java model
 * method and gets its call sites from the index. It ranks the narrowest workable access as
 * private=0, package=1, protected=2, public=3, with -1 meaning unused. Before that rank is
 * compared with the declared one, it is raised to the widest visibility among the methods being
 * overridden. A per-rule preference, false by default, makes the auditor skip constructors.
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
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;

public class ReduceMethodScopeAuditRule extends CompilationUnitAuditRule {

	/**
	 * Ids for the unused report and for the three narrowing reports; only the narrowing reports
	 * carry replacement parameters.
	 */
	protected static final String UNUSED_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.reduceMethodScope.unused";
	protected static final String SHOULDBEPRIVATE_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.reduceMethodScope.shouldBePrivate";
	protected static final String SHOULDBEPACKAGE_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.reduceMethodScope.shouldBePackage";
	protected static final String SHOULDBEPROTECTED_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.reduceMethodScope.shouldBeProtected";
	
	/**
	 * Appended to the rule's preference identifier to form the key of the ignore-constructor flag.
	 */
	protected static final String	IGNORECONSTRUCTOR_PREFERENCE_SUFFIX	= ".ignoreConstructor";

	/**
	 * Only compilation units and JSP expressions are audited.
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
	
	/**
	 * Registers false as the default before every read, so the flag reads false until
	 * setIgnoreConstructor stores a value.
	 */
	public boolean getIgnoreConstructor() {
		String preferenceName = getPreferenceIdentifier() + IGNORECONSTRUCTOR_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/**
	 * Writes under the same key that getIgnoreConstructor reads.
	 */
	public void setIgnoreConstructor(boolean ignoreConstructor) {
		String preferenceName = getPreferenceIdentifier() + IGNORECONSTRUCTOR_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, ignoreConstructor);
	}

	public static class ReduceMethodScopeCodeAuditor extends AbstractCodeAuditor {
		final ReduceMethodScopeAuditRule rule;
		public ReduceMethodScopeCodeAuditor(ReduceMethodScopeAuditRule rule, AnalysisContext context) {
			super(context, rule);
			this.rule = rule;
		}
		
		/**
		 * Skips, in this order: private methods, main methods, constructors when the preference is
		 * on, and declarations that do not resolve to an IMethod. A non-private method with no
		 * calls is reported as unused. Otherwise the rank is widened by the overridden methods and
		 * checked again. Every path returns true, so nested declarations are still visited.
		 */
		public boolean visit(MethodDeclaration node) {
			if (node == null || Modifier.isPrivate(node.getModifiers()))
				return true;
			
			if (ASTNodeUtilities.isMainMethod(node))
				return true; // main() methods are public
						
			if(((ReduceMethodScopeAuditRule)rule).getIgnoreConstructor())
				if(node.isConstructor())
					return true;
			
			IMethod iMethod = getIMethod(node);
			if (iMethod == null)
				return true;
			try {
				JavaIndexerResult result = JavaIndexer.getReferences(iMethod, getAuditContext().getSafeProgressMonitor());
				final Location[] calls = result.getResult();
				
				int minimum = getMinimumMethodVisibilityModifier(node, iMethod, calls);

				int existing = getVisibilityModifier(node.getModifiers());
				// Private methods returned earlier, so existing is at least 1 here and every
				// uncalled method gets an unused report.
				if(minimum == -1 && existing > 0) {
					createUnusedViolation(node);
					return true;
				}
				if (minimum < existing) {
					minimum = constrainByOverriddenMethodVisibilities(node, minimum);
					if (minimum < existing)   // Need to check again in case constraining reduced the minimum to be equal/greater than the existing
						createViolation(node, minimum);
					return true;
				}
			}
			
			catch (InterruptedException exception) {
				// Cancellation during the index query aborts the whole analysis, not just this
				// method.
				throw new AnalysisCanceledException(exception);
			}
			catch (IndexTemporarilyNonOperational exception) {
				// While the index is unavailable, the method is skipped without a report.
				return true;
			}
			return true;
		}
		
		/**
		 * The rank is raised to the widest visibility among the overridden methods, and kept as is
		 * when none are found. Example: rank 1 with overridden methods at protected (2) and public
		 * (3) becomes max(1, 3) = 3, which equals a public declaration, so nothing is reported.
		 */
		private int constrainByOverriddenMethodVisibilities(MethodDeclaration node, int minimum) {
			IMethodBinding[] overridden = ASTNodeUtilities.findOverriddenMethods(node.resolveBinding());
			if (overridden.length == 0)
				return minimum;
			return Math.max(minimum, mostPublicVisibilityOf(overridden));
		}

		/**
		 * Receives only 0, 1 or 2, because it is called only when the rank is below the declared
		 * one, which is at most 3.
		 */
		private void createViolation(MethodDeclaration node, int visibility) {
			if(visibility == Modifier.NONE)
				createShouldBePrivateViolation(node);
			else if(visibility == 1)
				createShouldBePackageViolation(node);
			else if(visibility == 2)
				createShouldBeProtectedViolation(node);
			else
				throw new IllegalStateException();
		}

		/**
		 * Requires at least one element, which the caller guarantees by returning early on an
		 * empty array. Returns the largest rank, which is the widest visibility.
		 */
		private int mostPublicVisibilityOf(IMethodBinding[] overriddenMethods) {
		    int mostPublicOverriddenMethodVisibilityModifier = getVisibilityModifier(overriddenMethods[0].getModifiers());
		    for (int i = 1; i < overriddenMethods.length; i++) {  // loop will execute only if more than 1 element in array
		        int current = getVisibilityModifier(overriddenMethods[i].getModifiers());
		        if (mostPublicOverriddenMethodVisibilityModifier < current)
		            mostPublicOverriddenMethodVisibilityModifier = current;
		    }
		    return mostPublicOverriddenMethodVisibilityModifier;
		}

		/**
		 * Larger means wider, no keyword means package (1), and private maps to Modifier.NONE (0);
		 * the less-than comparisons in visit depend on this order.
		 */
		private int getVisibilityModifier(int modifiers) {
			if(Modifier.isPublic(modifiers))
				return 3;
			if(Modifier.isProtected(modifiers))
				return 2;
			if(Modifier.isPrivate(modifiers))
				return Modifier.NONE;
			return 1;
		}
		
		/**
		 * Overriding methods rank public before the call count is checked, so they are never
		 * reported as unused. For abstract methods the private and package tests are skipped,
		 * which leaves protected or public as the only results. Otherwise the tests run narrowest
		 * first and the first match wins.
		 */
		private int getMinimumMethodVisibilityModifier(MethodDeclaration methodDeclaration, IMethod method, Location[] calls) {
		    if (ASTNodeUtilities.overridesMethod(methodDeclaration.resolveBinding()))
		        return 3;  // overriding methods are treated as public

		    if (calls.length == 0)
		        return -1;   // No references, so we don't have to make it protected
		        
		    if (ReduceSmtScopeUtils.isDeclaredInInterface(method))
		        return 3;	// An interface method must be public
		   
		    if (!Modifier.isAbstract(methodDeclaration.getModifiers())) {
		        if (ReduceSmtScopeUtils.canBePrivate(method, calls))
		            return Modifier.NONE;
		        if (ReduceSmtScopeUtils.canBePackage(method, calls))
		            return 1;
		    }
		    if (ReduceSmtScopeUtils.canBeProtected(method, calls, getAuditContext().getSafeProgressMonitor()))
		        return 2;
		    return 3;
		}

		/**
		 * Any result that is not an IMethod, including null, gives null and makes visit skip the
		 * declaration.
		 */
		private IMethod getIMethod(MethodDeclaration methodDeclaration) {
			IJavaElement result = ASTNodeUtilities.getJavaElement(getCompilationUnit(), methodDeclaration);
	        if (result instanceof IMethod)
	            return (IMethod) result;
	        return null;
		}

		
		private void createUnusedViolation(MethodDeclaration node) {
			createViolation(node, UNUSED_VIOLATION_ID);
		}
		
		private void createShouldBePrivateViolation(MethodDeclaration node) {
			createViolation(node, "private ", SHOULDBEPRIVATE_VIOLATION_ID);
		}

		private void createShouldBePackageViolation(MethodDeclaration node) {
			createViolation(node, "", SHOULDBEPACKAGE_VIOLATION_ID);
		}

		private void createShouldBeProtectedViolation(MethodDeclaration node) {
			createViolation(node, "protected ", SHOULDBEPROTECTED_VIOLATION_ID);
		}

		/**
		 * Replacement parameters are always set here, because a method declaration holds a single
		 * method. The violation gets the range before the end is decremented, so only
		 * replacementEnd sees the adjustment.
		 */
		private void createViolation(MethodDeclaration node, String replacement, String id) {
			CharacterRange methodNameRange = getRangeOfVisibilityModifier(node);
			int startIndex = methodNameRange.getStartIndex();
			int endIndex = methodNameRange.getEndIndex();
			AuditViolationImpl violation = new AuditViolationImpl(id, getContext(), startIndex, endIndex, new String[]{node.getName().getIdentifier()});
			if(startIndex == endIndex)
				endIndex--;	// If it is a zero-length range, extend it by one for the removal adjustment which subtracts 1 from the end index
			violation.setResolutionParameter("replacementStart", new Integer(startIndex));	
			violation.setResolutionParameter("replacementEnd", new Integer(endIndex));
			violation.setResolutionParameter("replacementText", replacement);	
			addViolation(violation);
		}

		/**
		 * Used for unused methods: it marks the modifier range and names the method, but sets no
		 * replacement parameters.
		 */
		private void createViolation(MethodDeclaration node, String id) {			
			CharacterRange methodNameRange = getRangeOfVisibilityModifier(node);
			int startIndex = methodNameRange.getStartIndex();
			int endIndex = methodNameRange.getEndIndex();
			AuditViolationImpl violation = new AuditViolationImpl(id, getContext(), startIndex, endIndex, new String[]{node.getName().getIdentifier()});
			if(startIndex == endIndex)
				endIndex--;
			addViolation(violation);
		}
	}
	

}

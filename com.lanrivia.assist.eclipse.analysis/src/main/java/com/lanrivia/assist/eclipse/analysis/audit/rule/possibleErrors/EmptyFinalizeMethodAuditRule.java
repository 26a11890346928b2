/*
 * Reports finalize methods with an empty body, in Java compilation units and JSP declaration
 * blocks. createAnalyzer builds an auditor for each context. Its visit callback first keeps method
 * declarations that have a body with no statements, then applies isFinalizeMethod's signature
 * test. A match becomes a violation spanning the whole declaration, with a resolution attached for
 * that node before the violation is added. isEnabledByDefault is not overridden here, so default
 * enablement comes from the base rule class.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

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
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Flags empty finalize methods as likely bugs.
 * 
 */
public class EmptyFinalizeMethodAuditRule extends CompilationUnitAuditRule {

	/**
	 * Message key used for every violation this rule creates.
	 */
	protected static final String EMPTYFINALIZE_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.emptyFinalizeMethod.empty";

	/**
	 * @see IAuditRule#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Declaration targets are accepted rather than scriptlets, because a finalize method is a
		// member declaration, not a statement; any other type gives false.
		if (targetType instanceof CompilationUnitAnalysisTargetType
				|| targetType instanceof JSPDeclarationAnalysisTargetType)
			return true;
		return false;
	}

	/**
	 * @see IAuditRule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		// The same filter, applied to a concrete target instance.
		if (target instanceof CompilationUnitAnalysisTarget || target instanceof JSPDeclarationAnalysisTarget)
			return true;
		return false;
	}

	/**
	 * @see AbstractAnalysisRule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule serves both as the auditor's rule and as the AnalysisItem that violations are
		// reported under.
		return new EmptyFinalizeMethodCodeAuditor(this, context, this);
	}

	/**
	 * Analyzes the source for empty finalize methods.
	 * 
	 * 
	 */
	public static class EmptyFinalizeMethodCodeAuditor extends AbstractCodeAuditor {

		final EmptyFinalizeMethodAuditRule rule;

		/**
		 * @param rule The associated rule.
		 * @param context The context in which this analyzer should process the AST.
		 * @param item The associated analysis item.
		 */
		public EmptyFinalizeMethodCodeAuditor(EmptyFinalizeMethodAuditRule rule, AnalysisContext context,
				AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(MethodDeclaration node) {
			// check for finalize() declaration
			Block block = node.getBody();
			// A null body, as on an abstract or native method, is skipped. The cheap statement
			// count runs before the name and binding checks. A body holding only comments has zero
			// statements and is flagged; a body holding a lone ";" has one EmptyStatement and is
			// not.
			if (block != null && block.statements().size() == 0 && isFinalizeMethod(node))
				createEmptyFinalizeViolation(node);
			return true;
		}

		/**
		 * Returns true only when the method is named finalize, takes no parameters, is neither
		 * private nor package access, and has a void or unresolved return type.
		 */
		private boolean isFinalizeMethod(MethodDeclaration node) {
			// quick return for the most likely case
			if (!node.getName().getIdentifier().equals("finalize"))
				return false;

			// check for 'void finalize()' declaration
			if (node.parameters().size() == 0) {
				// Private declarations, and those ASTNodeUtilities.isPackage reports as package
				// access, are excluded from the report.
				if (Modifier.isPrivate(node.getModifiers()) || ASTNodeUtilities.isPackage(node.getModifiers()))
					return false;
				ITypeBinding returnType = null;
				// JDT's resolveBinding returns null when bindings are unavailable. returnType then
				// stays null and the method is treated as matching, so the check still fires
				// without bindings.
				IMethodBinding methodBinding = node.resolveBinding();
				if (methodBinding != null)
					returnType = methodBinding.getReturnType();
				// A parameterless finalize with a resolved non-void return type falls through to
				// false.
				if (returnType == null || ITypeBindingUtilities.isVoid(returnType))
					return true;
			}
			return false;
		}

		private void createEmptyFinalizeViolation(MethodDeclaration node) {
			// prepare positional information for AuditViolation
			int startIndex = node.getStartPosition();
			// The range covers whatever JDT includes in the declaration node: a node starting at
			// 300 with length 45 gives 300 to 345.
			int endIndex = (startIndex + node.getLength());

			// create and add AuditViolation
			AuditViolationImpl violation = new AuditViolationImpl(EMPTYFINALIZE_VIOLATION_ID, getContext(), startIndex,
					endIndex, EMPTY_PARAMETERS);

			// add resolution
			addResolutionToDelete(violation, node);

			// The delete resolution above must be attached before the violation is handed to
			// addViolation.
			addViolation(violation);
		}
	}
}

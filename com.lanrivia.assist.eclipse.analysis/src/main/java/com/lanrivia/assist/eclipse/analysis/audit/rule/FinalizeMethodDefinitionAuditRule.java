/*
 * Flags declarations of a method named finalize that take parameters, return something other than
 * void, or are public, in Java compilation units and JSP declaration targets. The rule answers
 * which targets it applies to and builds a new auditor for each analysis context. That auditor
 * then gets one visit call per method declaration during the AST traversal. The three checks are
 * independent, so one declaration can yield up to three violations, each highlighting the same
 * name range. The parameter and public violations also carry resolution parameters, for a rename
 * and a modifier replacement.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * This audit rule looks for method definitions of finalize() that
 * <ul>
 * <li>take parameters
 * <li>do not return void
 * <li>are public
 * </ul>
 */
public class FinalizeMethodDefinitionAuditRule extends CompilationUnitAuditRule {
	/**
	 * @see AbstractAuditRule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		return true;
	}
	
	/**
	 * @see IAnalysisItem#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType type) {
		// Only compilation unit and JSP declaration target types pass; any other type, null
		// included, fails both instanceof tests and gets false.
		if (!(type instanceof CompilationUnitAnalysisTargetType) && !(type instanceof JSPDeclarationAnalysisTargetType)) {
			return false;
		}
		return true;
	}
	
	/**
	 * @see IAnalysisItem#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		// This mirrors the type check above, so both overloads accept the same two kinds of
		// target.
		if ((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPDeclarationAnalysisTarget)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @see Analyzer#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new FinalizeMethodDefinitionAuditRuleCodeAuditor(this, context, this);
	}
	

	/**
	 * This class audits method definitions of finalize()
	 */
	public static class FinalizeMethodDefinitionAuditRuleCodeAuditor extends AbstractCodeAuditor {
		final FinalizeMethodDefinitionAuditRule rule;
		public FinalizeMethodDefinitionAuditRuleCodeAuditor(FinalizeMethodDefinitionAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		/**
		 * @see ASTVisitor#visit(MethodDeclaration)
		 */
		public boolean visit(MethodDeclaration node) {
			// Matching is by simple name alone, so a method called finalize in any class is
			// examined; returning true still lets the traversal descend into other declarations.
			if (!node.getName().getIdentifier().equals("finalize")) {
				return true;
			}
			
			int start = node.getName().getStartPosition();
			int end;
			// A negative start means the name node has no source position, so the violation spans
			// the whole declaration instead; for example, start 120 and length 45 give the range
			// 120 to 165.
			if (start < 0) {
				start = node.getStartPosition();
				end = start + node.getLength();
			} else {
				end = start + node.getName().getLength();
			}
			
			// Any parameter at all triggers this violation, and the rename resolution receives the
			// Java element for this declaration.
			if (!node.parameters().isEmpty()) {
				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.finalizeMethodDefinition.hasParameters", 
					getContext(),
					start, end,
					AbstractAuditRule.EMPTY_PARAMETERS);
				violation.setResolutionParameter("elementToRename", getJavaElement(node));
				addViolation(violation);
			}
			
			// When the binding can't be resolved, the return-type check is skipped and no
			// violation is added for it.
			IMethodBinding methodBinding = node.resolveBinding();
			if (methodBinding != null && !ITypeBindingUtilities.isVoid(methodBinding.getReturnType())) {
				addViolation(new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.finalizeMethodDefinition.returnNotVoid", 
					getContext(),
					start, end,
					AbstractAuditRule.EMPTY_PARAMETERS));
			}
			
			
			if (Flags.isPublic(node.getModifiers())) {
				start = node.getName().getStartPosition();
				if (start < 0) {
					start = node.getStartPosition();
					end = start + node.getLength();
				} else {
					end = start + node.getName().getLength();
				}
				// The highlight covers the method name, but the replacement uses the range of the
				// visibility modifier, so the resolution rewrites only that keyword; the trailing
				// space in "protected " keeps it apart from the token that follows.
				CharacterRange range = getRangeOfVisibilityModifier(node);
				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.finalizeMethodDefinition.avoidPublic", 
					getContext(),
					start, end,
					AbstractAuditRule.EMPTY_PARAMETERS);
				violation.setResolutionParameter("replacementStart", new Integer(range.getStartIndex()));
				violation.setResolutionParameter("replacementEnd", new Integer(range.getEndIndex()));
				violation.setResolutionParameter("replacementText", "protected ");
				addViolation(violation);
			}
			
			return true;
		}
	}
}

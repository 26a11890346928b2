/*
 * Flags each final modifier on a parameter of a method declared in an interface, with a fix that
 * removes the keyword. The single flag inInterface is set when a type declaration is entered and
 * restored from its parent when it is left, and the method visit reads it. Since visit returns
 * that flag, class bodies are never traversed, and method bodies are not traversed either.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.modifierUsage;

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

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * This rule checks for 'final' modifiers in the parameter list of methods
 * declared in an interface.
 */
public class FinalMethodParameterInInterfaceAuditRule extends CompilationUnitAuditRule {
	
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		return (targetType instanceof CompilationUnitAnalysisTargetType);
	}

	public boolean isAppropriateFor(AnalysisTarget target) {
		return (target instanceof CompilationUnitAnalysisTarget);
	}

	public int getDefaultSeverity() {
		return MEDIUM_SEVERITY;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new FinalMethodParameterInInterfaceCodeAuditor(this, context, this);
	}

	/**
	 * inInterface is true while the innermost type declaration being walked is an interface, and
	 * it starts false outside any type.
	 */
	public static class FinalMethodParameterInInterfaceCodeAuditor extends AbstractCodeAuditor {
		// ivars
		private boolean inInterface;
		
		// constants
		private final static String RULE_ID = "com.lanrivia.assist.eclipse.audit.finalMethodParameterInInterface";
		private final static String VIOLATION_ID = RULE_ID + ".finalParam";
		
		final FinalMethodParameterInInterfaceAuditRule rule;
		
		public FinalMethodParameterInInterfaceCodeAuditor(FinalMethodParameterInInterfaceAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			inInterface = false;
		}
		
		/**
		 * Returning false for a class skips its whole body, including any interfaces nested in
		 * that class.
		 */
		public boolean visit(TypeDeclaration node) {
			inInterface = node.isInterface();
			return inInterface;
		}
		
		/**
		 * JDT calls endVisit even when visit returned false, so leaving a class nested in an
		 * interface sets the flag back to true. For a top-level type the parent is the compilation
		 * unit, which gives false.
		 */
		public void endVisit(TypeDeclaration node) {
			inInterface = node.getParent() instanceof TypeDeclaration && ((TypeDeclaration) node.getParent()).isInterface();
		}
		
		/**
		 * Always returns false, so bodies of interface methods and anything declared in them are
		 * not walked.
		 */
		public boolean visit(MethodDeclaration node) {
			if (inInterface) {
				List params = node.parameters();
				if (params == null || params.size() <= 0) return false;
				Iterator it = params.iterator();
				while (it.hasNext()) {
					SingleVariableDeclaration varDecl = (SingleVariableDeclaration)it.next();
					if (Modifier.isFinal(varDecl.getModifiers())) {
						addViolation(makeViolation(varDecl));
					}
				}
			}
			return false;
		}
		
		
		private AuditViolationImpl makeViolation(SingleVariableDeclaration node) {
			
			int start = -1;
			int end = -1;

			// Finds the first final in the parameter's own text: final int count at offset 200
			// gives 0, so the violation spans 200 to 205.
			int posInNode = getSource(node).indexOf("final");
			start = node.getStartPosition() + posInNode;
			end = start + "final".length();

			AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(), start, end, AbstractAuditRule.EMPTY_PARAMETERS);	
			// The replacementText is empty, so the fix replaces the highlighted keyword with
			// nothing.
			violation.setResolutionParameter("replacementText", "");
			
			return violation;
		}
		
	}

}

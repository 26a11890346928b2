/*
 * Flags calls to the parameterless toString() when the called method's declaring class is ASTNode
 * or a subtype of it. The rule accepts only compilation-unit and JSP-expression targets and
 * creates one auditor per analysis context. The auditor visits each method invocation, resolves
 * its binding and reports a violation over the invoked name.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.eclipseSpecific;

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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * This class checks for calls to toString() on an AST object.
 * This is probably not what is meant and a useful resultant
 * string is rarely returned.
 *
 */
public class DisallowASTToStringAuditRule extends CompilationUnitAuditRule {

	/**
	 * A type passes if it is either of the two accepted kinds; every other target type is
	 * rejected.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType)) {
			return false;
		}
		return true;
	}

	/**
	 * Applies the same two-kind check to concrete targets rather than their types.
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget)) {
			return false;
		}
		return true;
	}

	/**
	 * The rule is passed twice, once as the owning rule and once as the analysis item.
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new DisallowASTToStringCodeAuditor(this, context,this);
	}

	/**
	 * This class represents a code auditor.  It finds method invocations
	 * which invoke toString() on an AST object. 
	 *
	 */
	public static class DisallowASTToStringCodeAuditor extends AbstractCodeAuditor {
		
		final DisallowASTToStringAuditRule rule;
		
		public DisallowASTToStringCodeAuditor(DisallowASTToStringAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context,item);
			this.rule = rule;
		}
		
		/* 
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodInvocation)
		 */
		public boolean visit(MethodInvocation node) {
			IMethodBinding binding = node.resolveMethodBinding();
			// An unresolved binding cannot be checked, so the call is skipped without any report
			// and traversal goes on.
			if (binding == null) {
				return true;
			}
			// All three tests must hold, so an overload such as toString(int) is not flagged
			// because it takes a parameter.
			if (binding.getName().equals("toString") &&  //$NON-NLS-1$
				binding.getParameterTypes().length == 0 &&
				ITypeBindingUtilities.isTypeOrSubtype(binding.getDeclaringClass(),
													"org.eclipse.jdt.core.dom", //$NON-NLS-1$
													"ASTNode")) { //$NON-NLS-1$
				// The range covers only the method name, not the receiver or arguments; a name at
				// offset 40 with length 8 gives 40 to 48.
				int startIndex = node.getName().getStartPosition();
				int endIndex = startIndex + node.getName().getLength();
				AuditViolationImpl violation = new AuditViolationImpl(
														"com.lanrivia.assist.eclipse.audit.disallowASTToString.reference", //$NON-NLS-1$
														getContext(),
														startIndex,
														endIndex,
														AbstractAuditRule.EMPTY_PARAMETERS);
				addViolation(violation);
			}
			// Returning true also visits invocations nested in the receiver or the arguments, so
			// each matching call in a chain is reported.
			return true;
		}
		
	}

}

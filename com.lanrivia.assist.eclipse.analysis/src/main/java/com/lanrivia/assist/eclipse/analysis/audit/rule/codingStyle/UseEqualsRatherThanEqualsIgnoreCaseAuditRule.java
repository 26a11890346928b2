/*
 * Reports each call that resolves to String.equalsIgnoreCase taking one String argument and offers
 * to rename it to equals. The single visit method filters the resolved method binding by name,
 * declaring type and parameter list. It then records a violation spanning only the method name,
 * with the replacement text "equals". Java compilation units and JSP expressions are the accepted
 * targets.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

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
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Rule for detecting uses of the equalsIgnoreCase method of the String class.
 */
public class UseEqualsRatherThanEqualsIgnoreCaseAuditRule extends CompilationUnitAuditRule{

	//---------------------------------------------------------------

	@Override
	public boolean isAppropriateFor(AnalysisTargetType targetType){
		// Only compilation units and JSP expressions pass; other target types return false.
		if(!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType)){
			return false;
		}
		return true;
	}

	@Override
	public boolean isAppropriateFor(AnalysisTarget target){
		if(!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget)){
			return false;
		}
		return true;
	}

	@Override
	public Analyzer createAnalyzer(AnalysisContext context){
		// The rule doubles as the AnalysisItem passed to the auditor.
		return new UseEqualsRatherThanEqualsIgnoreCaseCodeAuditor(this, context, this);
	}

	//---------------------------------------------------------------

	public static class UseEqualsRatherThanEqualsIgnoreCaseCodeAuditor extends AbstractCodeAuditor{
		final UseEqualsRatherThanEqualsIgnoreCaseAuditRule rule;

		public UseEqualsRatherThanEqualsIgnoreCaseCodeAuditor(UseEqualsRatherThanEqualsIgnoreCaseAuditRule rule, AnalysisContext context, AnalysisItem item){
			super(context, item);
			this.rule = rule;
		}

		@Override
		public boolean visit(MethodInvocation node){
			// method must be named equalsIgnoreCase
			IMethodBinding binding = node.resolveMethodBinding();
			// An unresolved call has no binding and is skipped rather than judged by its written
			// name.
			if(binding == null){
				return true;
			}
			if(!binding.getName().equals("equalsIgnoreCase")){
				return true;
			}

			// method must be declared by String
			if(!ASTNodeUtilities.getFullyQualifiedName(binding.getDeclaringClass()).equals("java.lang.String")){
				return true;
			}

			// method must have one String parameter
			ITypeBinding[] paramTypes = binding.getParameterTypes();
			// Both the parameter count and the parameter's fully qualified type must match
			// exactly.
			if(paramTypes.length != 1){
				return true;
			}
			if(!ASTNodeUtilities.getFullyQualifiedName(paramTypes[0]).equals("java.lang.String")){
				return true;
			}

			// create an audit violation
			int startIndex = node.getName().getStartPosition();
			// The range covers just the identifier, so for `a.equalsIgnoreCase(b)` the replacement
			// text "equals" yields `a.equals(b)` and leaves the receiver and argument untouched.
			int endIndex = startIndex + node.getName().getLength();
			// Only the replacement text is supplied as a resolution parameter; no replacementStart
			// or replacementEnd is set here.
			AuditViolationImpl violation =
					new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.useEqualsRatherThanEqualsIgnoreCase.foundEqualsIgnoreCase", getContext(), startIndex, endIndex, EMPTY_PARAMETERS);
			// supply parameters for the resolutions
			violation.setResolutionParameter("replacementText", "equals");
			// report the audit violation
			addViolation(violation);
			// Returning true lets the visitor continue into the receiver and arguments, so a
			// nested equalsIgnoreCase call inside them is found too.
			return true;
		}
	}
}

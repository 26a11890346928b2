/*
 * Reports single-argument visit(...) and endVisit(...) calls whose argument is not this and whose
 * static type declares or inherits a one-parameter method named accept. The rule accepts
 * compilation units and JSP expressions as targets and gives each analysis a new auditor. The
 * auditor checks every MethodInvocation in the tree, resolves the argument's type binding, and
 * searches that type, its superclass chain and its interfaces for such a method. If the binding is
 * missing, it adds an incomplete-bindings report instead of a rule violation.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.patternUsage;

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

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ThisExpression;

/**
 * Rule for detecting visit() and endVisit() calls whose argument is of a type that declares an
 * accept method, where the argument's accept method should be called instead.
 */
public class InvalidVisitorUsageAuditRule extends CompilationUnitAuditRule {

	/**
	 * Both overloads return true only for compilation-unit and JSP-expression targets; any other
	 * kind gives false.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if ((!(targetType instanceof CompilationUnitAnalysisTargetType)) &&
			(!(targetType instanceof JSPExpressionAnalysisTargetType))) return false;
		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((!(target instanceof CompilationUnitAnalysisTarget)) && 
			(!(target instanceof JSPExpressionAnalysisTarget))) return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed twice: once as the owning rule and once as the AnalysisItem that the
		// auditor's superclass receives.
		return new InvalidVisitorUsageCodeAuditor(this, context, this);
	}

	/** Detects visit() and endVisit() calls passed an object that declares an accept method. */
	public static class InvalidVisitorUsageCodeAuditor extends AbstractCodeAuditor {
		final InvalidVisitorUsageAuditRule rule;
		
		public InvalidVisitorUsageCodeAuditor(InvalidVisitorUsageAuditRule rule, AnalysisContext context, 
											  AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		/**
		 * Returning true lets the traversal continue into the invocation's children, so a visit
		 * call nested in another call's arguments is checked as well.
		 */
		public boolean visit(MethodInvocation node) {
			if (isVisitMethod(node) || 
				isEndVisitMethod(node)) {
				// Index 0 always exists here, because both predicates above require exactly one
				// argument.
				Expression argument = (Expression) node.arguments().get(0);
				if (isNotThis(argument) && 
					declaresAccept(argument)) {
					// The violation spans the whole invocation, receiver included, and its single
					// message parameter is the called name, visit or endVisit.
					int startIndex = node.getStartPosition();
					int endIndex = startIndex + node.getLength();
					AuditViolationImpl violation = new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.invalidVisitorUsage.invalidArgument", 
							getContext(), 
							startIndex, endIndex,
							new String[] {node.getName().getIdentifier()});
					addViolation(violation);
				}
			}
			return true;
		}
		
		private boolean isVisitMethod(MethodInvocation invocation) {
			if (invocation.getName().getIdentifier().equals("visit") &&
				invocation.arguments().size() == 1) return true;
			return false;
		}

		private boolean isEndVisitMethod(MethodInvocation invocation) {
			if (invocation.getName().getIdentifier().equals("endVisit") &&
				invocation.arguments().size() == 1) return true;
			return false;
		}

		/** Is this expression not a this-expression? */
		private boolean isNotThis(Expression expression) {
			// A this argument is never reported, whatever its type.
			return !(expression instanceof ThisExpression);
		}

		/** @return true if the expression is of a type that declares or inherits an accept method. */
		private boolean declaresAccept(Expression expression) {
			ITypeBinding type = expression.resolveTypeBinding();
			// Without a binding the call cannot be judged, so it is not flagged and the
			// incomplete-bindings report is added instead.
			if (type == null) {
				addIncompleteBindingsViolation();
				return false;
			}
			return declaresOrInheritsAccept(type);
		}
		
		
		/**
		 * Searches depth first: the type's own methods, then its superclass chain, then each
		 * interface and its superinterfaces. The null check ends the recursion when getSuperclass
		 * has nothing to return. Example: for class C extends B implements I, C's methods are
		 * checked first, then B's and its ancestors', then I's.
		 */
		private boolean declaresOrInheritsAccept(ITypeBinding type) {
			if (type == null) return false;
			if (declaresAccept(type)) return true;
			if (declaresOrInheritsAccept(type.getSuperclass())) return true;
			ITypeBinding[] interfaces = type.getInterfaces();
			for (int i = 0; i < interfaces.length; i++) {
				if (declaresOrInheritsAccept(interfaces[i])) return true;
			}
			return false;
		}

		private boolean declaresAccept(ITypeBinding type) {
			IMethodBinding[] methods = type.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (isAccept(methods[i])) return true;
			}
			return false;
		}

		private boolean isAccept(IMethodBinding method) {
			// Any method named accept with one parameter matches, whatever the parameter type,
			// visibility or static modifier.
			if (method.getName().equals("accept") && method.getParameterTypes().length == 1) return true;
			return false;
		}
		
	}
}

package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.CodeProAnalysisDebugOptions;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.util.TaintedInputSourceMethodsUtilities;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.LambdaExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * The base of the rules that find tainted data reaching a security-sensitive method call, a
 * "sink". Data is tainted when it can come from a call to one of the tainted input source methods
 * (see TaintedInputSourceMethodsUtilities). Each argument of a sink call is followed backwards
 * through the compilation unit: through expressions, through the initializers and assignments of
 * local variables and fields (and the calls that append to them), into the return values of the
 * methods declared in the unit, and from a parameter to the arguments of every call of its method
 * in the unit. Calls of other methods pass on the taint of their receiver and arguments, except
 * calls of the rule's cleaning methods. When the search has to go deeper into calls than the
 * maximum stack depth, or a parameter has more callers than the maximum fan, and no tainted data
 * was found elsewhere, the sink is reported as not decided.
 */
public abstract class AbstractTaintedSourceAuditRule extends CompilationUnitAuditRule
{
	protected static final String VIOLATION_ID_PREFIX = "com.lanrivia.assist.eclipse.audit.";
	protected static final String MAXIMUM_STACK_DEPTH_PREFERENCE_SUFFIX = ".maximumStackDepth";
	protected static final String MAXIMUM_FAN_PREFERENCE_SUFFIX = ".maximumFan";

	/**
	 * The outcomes of following a value, in increasing order of precedence.
	 */
	static final int CLEAN = 0;
	static final int TOO_DEEP = 1;
	static final int TOO_WIDE = 2;
	static final int TAINTED = 3;

	/**
	 * Return the methods whose arguments must not be tainted.
	 */
	public abstract MethodDescriptor[] getDefaultSinkMethods();

	/**
	 * Return the methods whose result is never tainted, whatever is passed to them.
	 */
	public MethodDescriptor[] getCleaningMethods()
	{
		return MethodDescriptor.EMPTY_ARRAY;
	}

	/**
	 * Return the identifier of the violation for tainted data reaching a sink; subclasses append
	 * their own part.
	 */
	public String getTaintedSourceViolationID()
	{
		return VIOLATION_ID_PREFIX;
	}

	/**
	 * Return the identifier of the violation for a sink whose data could not be followed within the
	 * maximum stack depth; subclasses append their own part.
	 */
	public String getDeepDepthViolationID()
	{
		return VIOLATION_ID_PREFIX;
	}

	/**
	 * Return the identifier of the violation for a sink whose data could not be followed because a
	 * method has more callers than the maximum fan; subclasses append their own part.
	 */
	public String getLargeFanViolationID()
	{
		return VIOLATION_ID_PREFIX;
	}

	public int getMaximumStackDepth()
	{
		return getIntPreference(MAXIMUM_STACK_DEPTH_PREFERENCE_SUFFIX, 5);
	}

	public int getMaximumFan()
	{
		return getIntPreference(MAXIMUM_FAN_PREFERENCE_SUFFIX, 10);
	}

	public int getDefaultSeverity()
	{
		return HIGH_SEVERITY;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new TaintedSourceCodeAuditor(this, context, this);
	}

	public static class TaintedSourceCodeAuditor extends AbstractCodeAuditor
	{
		final AbstractTaintedSourceAuditRule rule;

		private CompilationUnit unit;
		private int maximumDepth;
		private int maximumFan;

		/**
		 * The keys of the variables and methods being followed, so that a cycle ends.
		 */
		private final HashSet inProgress = new HashSet();

		public TaintedSourceCodeAuditor(AbstractTaintedSourceAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(CompilationUnit node)
		{
			unit = node;
			maximumDepth = rule.getMaximumStackDepth();
			maximumFan = rule.getMaximumFan();
			return true;
		}

		public boolean visit(MethodInvocation node)
		{
			checkSink(node, node.resolveMethodBinding(), node.arguments());
			return true;
		}

		public boolean visit(SuperMethodInvocation node)
		{
			checkSink(node, node.resolveMethodBinding(), node.arguments());
			return true;
		}

		public boolean visit(ClassInstanceCreation node)
		{
			checkSink(node, node.resolveConstructorBinding(), node.arguments());
			return true;
		}

		private void checkSink(ASTNode node, IMethodBinding binding, List arguments)
		{
			if (binding == null || !matches(rule.getDefaultSinkMethods(), binding)) return;
			int result = CLEAN;
			for (int i = 0; i < arguments.size() && result != TAINTED; i++) {
				result = Math.max(result, taintOf((Expression) arguments.get(i), 0));
			}
			String violationId;
			if (result == TAINTED) violationId = rule.getTaintedSourceViolationID();
			else if (result == TOO_WIDE) violationId = rule.getLargeFanViolationID();
			else if (result == TOO_DEEP) violationId = rule.getDeepDepthViolationID();
			else return;
			if (Tracer.isTracing(CodeProAnalysisDebugOptions.TAINTED_SOURCE)) {
				Tracer.trace(CodeProAnalysisDebugOptions.TAINTED_SOURCE, violationId + " at " + node);
			}
			addViolation(new AuditViolationImpl(violationId, getContext(), node.getStartPosition(),
				node.getStartPosition() + node.getLength(), new String[] { binding.getName() }));
		}

		private static boolean matches(MethodDescriptor[] descriptors, IMethodBinding binding)
		{
			for (int i = 0; i < descriptors.length; i++) {
				if (descriptors[i].isIncluded(binding)) return true;
			}
			return false;
		}

		// ---------------------------------------------------------------------------------------
		// Following values
		// ---------------------------------------------------------------------------------------

		/**
		 * Return CLEAN, TOO_DEEP, TOO_WIDE or TAINTED for the value of the expression, where depth is
		 * the number of calls followed to reach it.
		 */
		int taintOf(Expression expression, int depth)
		{
			if (expression == null) return CLEAN;
			if (expression instanceof ParenthesizedExpression) {
				return taintOf(((ParenthesizedExpression) expression).getExpression(), depth);
			}
			if (expression instanceof CastExpression) return taintOf(((CastExpression) expression).getExpression(), depth);
			if (expression instanceof ConditionalExpression) {
				ConditionalExpression conditional = (ConditionalExpression) expression;
				return Math.max(taintOf(conditional.getThenExpression(), depth), taintOf(conditional.getElseExpression(), depth));
			}
			if (expression instanceof Assignment) {
				Assignment assignment = (Assignment) expression;
				int result = taintOf(assignment.getRightHandSide(), depth);
				if (assignment.getOperator() != Assignment.Operator.ASSIGN) result = Math.max(result, taintOf(assignment.getLeftHandSide(), depth));
				return result;
			}
			if (expression instanceof InfixExpression) {
				InfixExpression infix = (InfixExpression) expression;
				int result = Math.max(taintOf(infix.getLeftOperand(), depth), taintOf(infix.getRightOperand(), depth));
				return Math.max(result, taintOfAll(infix.extendedOperands(), depth));
			}
			if (expression instanceof ArrayAccess) return taintOf(((ArrayAccess) expression).getArray(), depth);
			if (expression instanceof ArrayCreation) return taintOf(((ArrayCreation) expression).getInitializer(), depth);
			if (expression instanceof ArrayInitializer) return taintOfAll(((ArrayInitializer) expression).expressions(), depth);
			if (expression instanceof MethodInvocation) {
				MethodInvocation invocation = (MethodInvocation) expression;
				return taintOfCall(invocation.resolveMethodBinding(), invocation.getExpression(), invocation.arguments(), depth);
			}
			if (expression instanceof SuperMethodInvocation) {
				SuperMethodInvocation invocation = (SuperMethodInvocation) expression;
				return taintOfCall(invocation.resolveMethodBinding(), null, invocation.arguments(), depth);
			}
			if (expression instanceof ClassInstanceCreation) {
				ClassInstanceCreation creation = (ClassInstanceCreation) expression;
				return taintOfCall(creation.resolveConstructorBinding(), creation.getExpression(), creation.arguments(), depth);
			}
			if (expression instanceof Name) return taintOfBinding(((Name) expression).resolveBinding(), depth);
			if (expression instanceof FieldAccess) return taintOfBinding(((FieldAccess) expression).resolveFieldBinding(), depth);
			if (expression instanceof SuperFieldAccess) return taintOfBinding(((SuperFieldAccess) expression).resolveFieldBinding(), depth);
			return CLEAN;
		}

		private int taintOfAll(List expressions, int depth)
		{
			int result = CLEAN;
			for (int i = 0; i < expressions.size() && result != TAINTED; i++) {
				result = Math.max(result, taintOf((Expression) expressions.get(i), depth));
			}
			return result;
		}

		/**
		 * A source gives tainted data and a cleaning method clean data. A method declared in the unit
		 * gives what it returns; any other method, and any constructor, passes on the taint of its
		 * receiver and arguments.
		 */
		private int taintOfCall(IMethodBinding binding, Expression receiver, List arguments, int depth)
		{
			if (binding != null) {
				if (TaintedInputSourceMethodsUtilities.isTaintedSource(rule, binding)) return TAINTED;
				if (matches(rule.getCleaningMethods(), binding)) return CLEAN;
				ASTNode declaration = unit.findDeclaringNode(binding.getMethodDeclaration());
				if (declaration instanceof MethodDeclaration && ((MethodDeclaration) declaration).getBody() != null
					&& !binding.isConstructor()) {
					return taintOfReturns((MethodDeclaration) declaration, binding.getMethodDeclaration().getKey(), depth);
				}
			}
			return Math.max(taintOf(receiver, depth), taintOfAll(arguments, depth));
		}

		private int taintOfReturns(MethodDeclaration declaration, String key, int depth)
		{
			if (depth >= maximumDepth) return TOO_DEEP;
			if (!inProgress.add(key)) return CLEAN;
			final ArrayList returned = new ArrayList();
			declaration.getBody().accept(new ASTVisitor() {
				public boolean visit(ReturnStatement node)
				{
					if (node.getExpression() != null) returned.add(node.getExpression());
					return true;
				}

				public boolean visit(LambdaExpression node)
				{
					return false;
				}

				public boolean visit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration node)
				{
					return false;
				}
			});
			int result = taintOfAll(returned, depth + 1);
			inProgress.remove(key);
			return result;
		}

		private int taintOfBinding(IBinding binding, int depth)
		{
			if (!(binding instanceof IVariableBinding)) return CLEAN;
			IVariableBinding variable = ((IVariableBinding) binding).getVariableDeclaration();
			String key = variable.getKey();
			if (key == null || !inProgress.add(key)) return CLEAN;
			int result = variable.isParameter() ? taintOfParameter(variable, depth) : taintOfVariable(variable, depth);
			inProgress.remove(key);
			return result;
		}

		/**
		 * A local variable or field has the values of its initializer, of its assignments in the
		 * unit, and of the arguments of the calls made on it (such as append).
		 */
		private int taintOfVariable(final IVariableBinding variable, int depth)
		{
			ASTNode declaration = unit.findDeclaringNode(variable);
			int result = CLEAN;
			if (declaration instanceof VariableDeclarationFragment) {
				result = taintOf(((VariableDeclarationFragment) declaration).getInitializer(), depth);
			} else if (declaration instanceof SingleVariableDeclaration && declaration.getParent() instanceof EnhancedForStatement) {
				result = taintOf(((EnhancedForStatement) declaration.getParent()).getExpression(), depth);
			}
			List assignments = ASTNodeUtilities.getAllAssignmentsTo(unit, variable);
			for (int i = 0; i < assignments.size() && result != TAINTED; i++) {
				ASTNode assignment = (ASTNode) assignments.get(i);
				if (assignment instanceof Expression) result = Math.max(result, taintOf((Expression) assignment, depth));
			}
			if (result == TAINTED) return result;
			final ArrayList updates = new ArrayList();
			unit.accept(new ASTVisitor() {
				public boolean visit(MethodInvocation node)
				{
					if (node.getExpression() instanceof Name && variable.isEqualTo(((Name) node.getExpression()).resolveBinding())) {
						updates.addAll(node.arguments());
					}
					return true;
				}
			});
			return Math.max(result, taintOfAll(updates, depth));
		}

		/**
		 * A parameter has the values of the matching arguments of the calls of its method in the
		 * unit.
		 */
		private int taintOfParameter(IVariableBinding parameter, int depth)
		{
			final IMethodBinding method = parameter.getDeclaringMethod();
			ASTNode declaration = unit.findDeclaringNode(parameter);
			if (method == null || !(declaration instanceof SingleVariableDeclaration)
				|| !(declaration.getParent() instanceof MethodDeclaration)) {
				return CLEAN;
			}
			MethodDeclaration methodDeclaration = (MethodDeclaration) declaration.getParent();
			int index = methodDeclaration.parameters().indexOf(declaration);
			boolean varargs = ((SingleVariableDeclaration) declaration).isVarargs();
			final ArrayList calls = new ArrayList();
			unit.accept(new ASTVisitor() {
				public void endVisit(MethodInvocation node)
				{
					add(node, node.resolveMethodBinding(), node.arguments());
				}

				public void endVisit(SuperMethodInvocation node)
				{
					add(node, node.resolveMethodBinding(), node.arguments());
				}

				public void endVisit(ClassInstanceCreation node)
				{
					add(node, node.resolveConstructorBinding(), node.arguments());
				}

				public void endVisit(ConstructorInvocation node)
				{
					add(node, node.resolveConstructorBinding(), node.arguments());
				}

				public void endVisit(SuperConstructorInvocation node)
				{
					add(node, node.resolveConstructorBinding(), node.arguments());
				}

				private void add(ASTNode node, IMethodBinding binding, List arguments)
				{
					if (binding != null && method.isEqualTo(binding.getMethodDeclaration())) calls.add(arguments);
				}
			});
			if (calls.isEmpty()) return CLEAN;
			if (calls.size() > maximumFan) return TOO_WIDE;
			if (depth >= maximumDepth) return TOO_DEEP;
			int result = CLEAN;
			for (int i = 0; i < calls.size() && result != TAINTED; i++) {
				List arguments = (List) calls.get(i);
				if (varargs) {
					result = Math.max(result, taintOfAll(arguments.subList(Math.min(index, arguments.size()), arguments.size()), depth + 1));
				} else if (index < arguments.size()) {
					result = Math.max(result, taintOf((Expression) arguments.get(index), depth + 1));
				}
			}
			return result;
		}
	}
}

/*
 * Reports each assignment, postfix expression and prefix ++ or -- that sits inside another such
 * expression or inside the initializer of a declared variable, for compilation units and JSP
 * expressions. The auditor keeps a stack of ints whose top counts the assignment-like nodes open
 * in the current scope. Method declarations and initializer blocks push 0, while field
 * declarations and fragments with an initializer push 1. Each matching endVisit pops that entry,
 * so visits and endVisits must stay paired for the stack to balance.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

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
import com.lanrivia.assist.eclipse.core.util.IntStack;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class AvoidNestedAssignmentsAuditRule extends CompilationUnitAuditRule
{
	public AvoidNestedAssignmentsAuditRule()
	{
	}

	public boolean isEnabledByDefault()
	{
		return true;
	}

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
		return new AvoidNestedAssignmentsCodeAuditor(this, context, this);
	}

	public static class AvoidNestedAssignmentsCodeAuditor extends AbstractCodeAuditor
	{
		final AvoidNestedAssignmentsAuditRule rule;
		/**
		 * Stack of nesting depths; the 0 pushed by the constructor is the scope for code outside
		 * any declaration, so a pop has an entry even before any declaration is visited.
		 */
		protected IntStack assignmentDepths;

		public AvoidNestedAssignmentsCodeAuditor(AvoidNestedAssignmentsAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			assignmentDepths = new IntStack();
			assignmentDepths.push(0);
		}

		public boolean visit(Assignment node)
		{
			// Popping and then pushing depth + 1 replaces the top, so children see this node as
			// enclosing. For a = b = c the outer assignment sees 0 and is not reported; the inner
			// b = c then sees 1 and is reported.
			int depth = assignmentDepths.pop();
			if (depth > 0)
			{
				int startIndex = node.getStartPosition();
				int endIndex = startIndex + node.getLength();
				AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.avoidNestedAssignments.nested", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
				addViolation(violation);
			}
			assignmentDepths.push(depth + 1);
			return true;
		}

		public void endVisit(Assignment node)
		{
			// Restores the depth from before visit, so a later sibling such as the next statement
			// starts from the outer count again.
			int depth = assignmentDepths.pop();
			assignmentDepths.push(depth - 1);
		}

		public boolean visit(Initializer node)
		{
			// An initializer block opens its own scope at 0, so its statements are judged by
			// themselves.
			assignmentDepths.push(0);
			return true;
		}

		public void endVisit(Initializer node)
		{
			assignmentDepths.pop();
		}

		public boolean visit(FieldDeclaration node)
		{
			// A field declaration pushes 1; each of its fragments then pushes its own value on top
			// of it.
			assignmentDepths.push(1);
			return true;
		}

		public void endVisit(FieldDeclaration node)
		{
			assignmentDepths.pop();
		}

		public boolean visit(MethodDeclaration node)
		{
			// Methods restart at 0, so a method of an anonymous class created inside a variable
			// initializer is not reported just for sitting there.
			assignmentDepths.push(0);
			return true;
		}

		public void endVisit(MethodDeclaration node)
		{
			assignmentDepths.pop();
		}

		public boolean visit(PostfixExpression node)
		{
			int depth = assignmentDepths.pop();
			if (depth > 0)
			{
				int startIndex = node.getStartPosition();
				int endIndex = startIndex + node.getLength();
				AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.avoidNestedAssignments.nested", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
				addViolation(violation);
			}
			assignmentDepths.push(depth + 1);
			return true;
		}

		public void endVisit(PostfixExpression node)
		{
			int depth = assignmentDepths.pop();
			assignmentDepths.push(depth - 1);
		}

		public boolean visit(PrefixExpression node)
		{
			PrefixExpression.Operator operator = node.getOperator();
			// Only ++ and -- count; other prefix operators such as ! or unary minus leave the
			// stack alone, and endVisit repeats this test so its pop matches.
			if (operator == PrefixExpression.Operator.DECREMENT || operator == PrefixExpression.Operator.INCREMENT)
			{
				int depth = assignmentDepths.pop();
				if (depth > 0)
				{
					int startIndex = node.getStartPosition();
					int endIndex = startIndex + node.getLength();
					AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.avoidNestedAssignments.nested", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
					addViolation(violation);
				}
				assignmentDepths.push(depth + 1);
			}
			return true;
		}

		public void endVisit(PrefixExpression node)
		{
			PrefixExpression.Operator operator = node.getOperator();
			if (operator == PrefixExpression.Operator.DECREMENT || operator == PrefixExpression.Operator.INCREMENT)
			{
				int depth = assignmentDepths.pop();
				assignmentDepths.push(depth - 1);
			}
		}

		public boolean visit(VariableDeclarationFragment node)
		{
			// A fragment with an initializer pushes 1: in int x = y = 0 the assignment y = 0 sees
			// depth 1 and is reported, while int x; pushes 0.
			if (node.getInitializer() == null)
			{
				assignmentDepths.push(0);
			}
			else
			{
				assignmentDepths.push(1);
			}
			return true;
		}

		public void endVisit(VariableDeclarationFragment node)
		{
			assignmentDepths.pop();
		}
	}
}

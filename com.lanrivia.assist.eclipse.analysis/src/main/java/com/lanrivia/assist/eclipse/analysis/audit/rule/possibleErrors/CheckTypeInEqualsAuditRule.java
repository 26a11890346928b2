/*
 * Reports each one-parameter method named equals whose body does not use the kind of type check
 * the rule's two preferences allow. The auditor keeps two parallel BooleanStacks with one frame
 * per method, field declaration or initializer. An instanceof expression, or a getClass() call
 * with no arguments, marks the top frame. endVisit(MethodDeclaration) reads that frame before
 * popping it. A method whose body only returns a comparison of this with the argument is exempt.
 * The preferences are read from the preference store under the rule's identifier plus a suffix.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.ast.ExpressionUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.ThisExpression;

public class CheckTypeInEqualsAuditRule extends CompilationUnitAuditRule
{
	public static class CheckTypeInEqualsCodeAuditor extends AbstractCodeAuditor
	{
		final CheckTypeInEqualsAuditRule rule;

		public CheckTypeInEqualsCodeAuditor(CheckTypeInEqualsAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			// Both stacks must stay the same depth, because pushContext and popContext always
			// change them together.
			foundGetClass = new BooleanStack();
			foundInstanceof = new BooleanStack();
		}

		/**
		 * Initializers get their own frame, so type checks inside them are not counted toward an
		 * enclosing method.
		 */
		public boolean visit(Initializer node)
		{
			pushContext();
			return true;
		}

		public void endVisit(Initializer node)
		{
			popContext();
		}

		public boolean visit(InstanceofExpression node)
		{
			// Only the innermost frame is marked. An instanceof inside a method of a nested
			// anonymous class counts for that inner method, not for the outer equals.
			foundInstanceof.replaceTop(true);

			return true;
		}

		/**
		 * Field initializers get their own frame, so a getClass() in an anonymous class's field
		 * initializer does not satisfy the enclosing equals.
		 */
		public boolean visit(FieldDeclaration node)
		{
			pushContext();

			return true;
		}

		public void endVisit(FieldDeclaration node)
		{
			popContext();
		}

		public boolean visit(MethodDeclaration node)
		{
			pushContext();

			return true;
		}

		/**
		 * The check runs at end of visit, after the whole body has marked the top frame, and
		 * before that frame is popped.
		 */
		public void endVisit(MethodDeclaration node)
		{
			SimpleName name = node.getName();
			List parameters = node.parameters();

			// The parameter's type is not checked, so equals(String) is audited the same way as
			// equals(Object).
			if (name.getIdentifier().equals("equals") && parameters.size() == 1)
			{
				if (!isIdentityCheck(node))
				{
					int startIndex = name.getStartPosition();
					int endIndex = startIndex + name.getLength();

					String violationId = null;
					// Both allowed: report only if neither check was found. Only getClass allowed:
					// a getClass() call is required. Only instanceof allowed: instanceof is
					// required. Neither allowed: nothing is reported. With the defaults (false,
					// true), an equals using only getClass() gets the instanceof violation.
					if (rule.getAllowGetClass())
					{
						if (rule.getAllowInstanceof())
						{
							if (!hasFoundGetClass() && !hasFoundInstanceof())
								violationId = "com.lanrivia.assist.eclipse.audit.checkTypeInEquals.any";
						}
						else
						{
							if (!hasFoundGetClass()) violationId = "com.lanrivia.assist.eclipse.audit.checkTypeInEquals.getClass";
						}
					}
					else
					{
						if (rule.getAllowInstanceof())
						{
							if (!hasFoundInstanceof()) violationId = "com.lanrivia.assist.eclipse.audit.checkTypeInEquals.instanceof";
						}
					}

					if (violationId != null)
					{
						// The reported range covers only the method's name, not its body.
						AuditViolationImpl violation = new AuditViolationImpl(violationId, getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
						addViolation(violation);
					}
				}
			}

			popContext();
		}

		public boolean visit(MethodInvocation node)
		{
			// Matching is by name and argument count only, so getClass() on any receiver counts,
			// including an implicit this.
			if (node.getName().getIdentifier().equals("getClass"))
			{
				if (node.arguments().size() == 0)
				{
					foundGetClass.replaceTop(true);
				}
			}

			return true;
		}

		protected void pushContext()
		{
			foundGetClass.push(false);
			foundInstanceof.push(false);
		}

		protected void popContext()
		{
			foundGetClass.pop();
			foundInstanceof.pop();
		}

		protected boolean hasFoundGetClass()
		{
			return foundGetClass.peek();
		}

		protected boolean hasFoundInstanceof()
		{
			return foundInstanceof.peek();
		}

		protected BooleanStack	foundGetClass;
		protected BooleanStack	foundInstanceof;

		/**
		 * Nested blocks that each hold exactly one statement are peeled down, so "{ { return this
		 * == o; } }" still counts. Any block with zero or more than one statement means the method
		 * is not exempt.
		 */
		private boolean isIdentityCheck(MethodDeclaration method)
		{
			Statement statement = method.getBody();
			while (statement instanceof Block)
			{
				List statements = ((Block) statement).statements();
				if (statements.size() != 1) return false;
				statement = (Statement) statements.get(0);
			}

			if (statement instanceof ReturnStatement)
			{
				// The returned expression must be an == comparison after
				// ExpressionUtilities.unwrap. The argument's side is compared by binding identity,
				// so it must name the parameter itself.
				Expression expression = ExpressionUtilities.unwrap(((ReturnStatement) statement).getExpression());
				if (!(expression instanceof InfixExpression)) return false;
				InfixExpression infixExpression = (InfixExpression) expression;
				if (infixExpression.getOperator() != InfixExpression.Operator.EQUALS) return false;
				IVariableBinding argumentBinding = ((SingleVariableDeclaration) method.parameters().get(0)).resolveBinding();
				// Either operand order is accepted: "this == o" and "o == this" both count.
				if ((isThis(infixExpression.getLeftOperand()) && equal(infixExpression.getRightOperand(), argumentBinding)) || (equal(infixExpression.getLeftOperand(), argumentBinding) && isThis(infixExpression
						.getRightOperand()))) { return true; }
			}

			return false;
		}

		private boolean isThis(Expression expression)
		{
			// A qualified form such as "Outer.this" is rejected, so comparing against an enclosing
			// instance does not make the method exempt.
			if (expression instanceof ThisExpression)
			{
				ThisExpression thisExpression = (ThisExpression) expression;
				if (thisExpression.getQualifier() == null) { return true; }
			}
			return false;
		}

		private boolean equal(Expression expression, IVariableBinding binding)
		{
			// Only a bare simple name can match. A cast or a field access such as "(Object) o"
			// returns false.
			if (expression instanceof SimpleName)
			{
				if (((SimpleName) expression).resolveBinding() == binding) return true;
			}
			return false;
		}
	}

	/**
	 * Each suffix is appended to getPreferenceIdentifier() to form the preference key for its
	 * option.
	 */
	protected final static String	ALLOW_GET_CLASS_PREFERENCE_SUFFIX	= ".allowGetClass";
	protected final static String	ALLOW_INSTANCEOF_PREFERENCE_SUFFIX	= ".allowInstanceof";

	public CheckTypeInEqualsAuditRule()
	{}

	public boolean getAllowGetClass()
	{
		String preferenceName = getPreferenceIdentifier() + ALLOW_GET_CLASS_PREFERENCE_SUFFIX;
		// The default is registered before every read, so a key with no stored value reads false
		// here. The instanceof getter likewise reads true when unset.
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setAllowGetClass(boolean value)
	{
		String preferenceName = getPreferenceIdentifier() + ALLOW_GET_CLASS_PREFERENCE_SUFFIX;
		// Only the stored value is written. The default registered by the getter remains in place.
		getPreferenceStore().setValue(preferenceName, value);
	}

	public boolean getAllowInstanceof()
	{
		String preferenceName = getPreferenceIdentifier() + ALLOW_INSTANCEOF_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setAllowInstanceof(boolean value)
	{
		String preferenceName = getPreferenceIdentifier() + ALLOW_INSTANCEOF_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, value);
	}

	/**
	 * The rule is enabled by default.
	 */
	public boolean isEnabledByDefault()
	{
		return true;
	}

	/*
	 * @see AnalysisRule#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Only compilation units and JSP declaration sections qualify. A null target type yields
		// false.
		if (targetType instanceof CompilationUnitAnalysisTargetType) return true;
		if (targetType instanceof JSPDeclarationAnalysisTargetType) return true;
		return false;
	}

	/*
	 * @see AnalysisRule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (target instanceof CompilationUnitAnalysisTarget) return true;
		if (target instanceof JSPDeclarationAnalysisTarget) return true;
		return false;
	}

	/*
	 * @see AnalysisRule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// Each context gets a fresh auditor, so the frame stacks start empty for every analysis.
		return new CheckTypeInEqualsCodeAuditor(this, context, this);
	}
}

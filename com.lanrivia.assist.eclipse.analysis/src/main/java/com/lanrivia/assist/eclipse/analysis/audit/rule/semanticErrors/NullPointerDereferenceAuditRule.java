/*
 * Reports places where an expression is dereferenced or evaluated although dataflow results say it
 * can only be null. The rule registers a dataflow assistant class, loaded by name once and kept in
 * a static field, and then creates an auditor. The auditor's visit methods pass each dereferenced
 * part (array, receiver, qualifier, outer instance, condition, iterated collection, lock or thrown
 * value) to validate. validate asks mustBeNull, which reads a decoration stored as a property on
 * the expression. Every visit returns true, so nested expressions are checked as well.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.semanticErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.dataflow.decoration.ExpressionDecoration;
import com.lanrivia.eclipse.analysis.dataflow.decoration.PathBasedExpressionDecoration;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;

import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * @see NullPointerDereferenceCodeAuditor
 */
public class NullPointerDereferenceAuditRule extends CompilationUnitAuditRule
{

	/**
	 * @see AbstractAuditRule#getDefaultSeverity()
	 */
	public int getDefaultSeverity()
	{
		return HIGH_SEVERITY;
	}

	/**
	 * @see AbstractAuditRule#createAnalysisAssistants(AnalysisContext)
	 */
	public void createAnalysisAssistants(AnalysisContext context)
	{
		// The class is looked up reflectively only while the cache is empty; later calls reuse the
		// cached class.
		final Class assistantClass;
		if(cachedAssistantClass != null)
			assistantClass = cachedAssistantClass;
		else
		{
			try
			{
				assistantClass = Class.forName("com.lanrivia.assist.eclipse.analysis.audit.assistant.DataflowAssistant");
			}
			catch(ClassNotFoundException e)
			{
				// The checked exception becomes an Error that keeps its message, so a missing
				// assistant stops the caller.
				throw new NoClassDefFoundError(e.getMessage());
			}
			// The cache is filled only after a successful lookup, so a failed lookup is retried on
			// the next call.
			cachedAssistantClass = assistantClass;
		}
		context.createAnalysisAssistant(assistantClass);
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new NullPointerDereferenceCodeAuditor(this, context, this);
	}

	/**
	 * NullPointerDereferenceCodeAuditor examines the dataflow state when a
	 * dereference to an expression is about to occur. A violation is reported
	 * when, on some valid path, the tracked value can only be 'null'.
	 *
	 *
	 * @see CompilationUnitAnalysisTargetType
	 * @see DataflowAssistant
	 */
	public static class NullPointerDereferenceCodeAuditor extends AbstractCodeAuditor
	{
		final NullPointerDereferenceAuditRule rule;

		public NullPointerDereferenceCodeAuditor(NullPointerDereferenceAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(ArrayAccess node)
		{
			validate(node.getArray());
			return true;
		}

		public boolean visit(AssertStatement node)
		{
			validate(node.getExpression());
			return true;
		}

		public boolean visit(ClassInstanceCreation node)
		{
			// This is the outer instance in a qualified creation such as outer.new Inner(); it is
			// null when there is none, and mustBeNull then returns false.
			validate(node.getExpression());
			return true;
		}

		public boolean visit(ConditionalExpression node)
		{
			// The condition of a ternary, if or while is unboxed when it is a Boolean, so a null
			// value throws just as a dereference does.
			validate(node.getExpression());
			return true;
		}

		public boolean visit(EnhancedForStatement node)
		{
			validate(node.getExpression());
			return true;
		}

		public boolean visit(FieldAccess node)
		{
			validate(node.getExpression());
			return true;
		}

		public boolean visit(IfStatement node)
		{
			validate(node.getExpression());
			return true;
		}

		public boolean visit(MethodInvocation node)
		{
			// A call without a receiver has a null expression and is never reported.
			validate(node.getExpression());
			return true;
		}

		public boolean visit(QualifiedName node)
		{
			validate(node.getQualifier());
			return true;
		}

		public boolean visit(SwitchStatement node)
		{
			validate(node.getExpression());
			return true;
		}

		public boolean visit(SynchronizedStatement node)
		{
			validate(node.getExpression());
			return true;
		}

		public boolean visit(ThrowStatement node)
		{
			// Throwing a null value raises a NullPointerException, so the thrown expression counts
			// as a dereference.
			validate(node.getExpression());
			return true;
		}

		public boolean visit(WhileStatement node)
		{
			validate(node.getExpression());
			return true;
		}


		/**
		 * The violation covers the expression's source range and carries no message parameters.
		 */
		private void validate(Expression expression)
		{
			if (mustBeNull(expression))
			{
				int startIndex = expression.getStartPosition();
				int endIndex = startIndex + expression.getLength();
				AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.nullPointerDereference.null", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
				addViolation(violation);
			}
		}

		/**
		 * Returns true if the specified expression can only be <code>null</code>.
		 * If there are any doubts or non-null values, the expression is not
		 * considered to be "null-only".
		 *
		 * @param expression
		 * @return true if the specified expression can only be <code>null</code>.
		 */
		private boolean mustBeNull(Expression expression)
		{
			if (expression == null)
				return false;

			// A null literal is null by construction, and a new instance never is, so neither
			// needs dataflow data.
			if (expression instanceof NullLiteral)
				return true;

			if (expression instanceof ClassInstanceCreation)
				return false;

			PathBasedExpressionDecoration decorations = (PathBasedExpressionDecoration) expression.getProperty("com.lanrivia.property.dataflow.decoration");
			// An expression without dataflow data is given the benefit of the doubt.
			if(decorations == null)
				return false;

			ExpressionDecoration[] allDecorations = decorations.getAllDecorations();
			for (int i = 0; i < allDecorations.length; i++)
			{
				// A path is skipped when some variable in its final state has no possible value.
				boolean invalidPath = allDecorations[i].getFinalStates().hasVariableWithEmptyValue();
				if (!invalidPath)
				{
					ValueSet expressionValue = allDecorations[i].getValue().getValue();
					if ((Object) expressionValue instanceof ReferenceValueSet)
					{
						// One feasible path whose value set holds only null is enough. For
						// example, with paths yielding {null} and {non-null}, the first one
						// returns true. Value sets that are not reference sets never cause a
						// report.
						if (!((ReferenceValueSet) (Object) expressionValue).canBeNonNull())
							return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Shared by every instance of the rule, so the lookup happens once per class loader.
	 */
	private static Class cachedAssistantClass;
}

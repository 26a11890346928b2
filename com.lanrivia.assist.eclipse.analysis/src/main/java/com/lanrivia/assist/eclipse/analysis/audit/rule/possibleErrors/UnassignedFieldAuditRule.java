package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScope;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScopeListener;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.SimpleName;

/**
 * <p>
 * This rule detects private fields that are never explicitly assigned.  Fields that are
 * never assigned always have the Java compiler's default (usually null) value, meaning
 * that references to such fields will usually cause NullPointerExceptions at run-time.
 * </p>
 * <p>
 * Example:
 * <pre>
 *	public class Foo
 *	{
 *		private String name; <b>// never explicitly set to a value</b>
 *
 *		private String getName()
 *		{
 *			return this.name;
 *		}
 *	}
 * </pre>
 * </p>
 * <p>
 * An unassigned field is an indication that the code is either overly complex,
 * or that it has not been tested thoroughly enough.  In either case, it should
 * be fixed.  The best way to fix an unassigned field is to delete it.  If the
 * field is truly necessary, make sure it is assigned in all appropriate constructors.
 * Often, this involves moving part or all of a constructor's logic to initializers
 * (using <code>{ }</code>).  If that is not possible, you can always assign the field
 * to null or some other value in the constructor.  However, doing so is a sign that
 * you will have to test your code more thoroughly to ensure that code that will fail
 * when the variable is null is not executed.
 * </p>
 */

public class UnassignedFieldAuditRule extends CompilationUnitAuditRule
{
	protected static final String UNASSIGNEDFIELD_VIOLATION_ID =
		"com.lanrivia.assist.eclipse.analysis.unassignedField.unassignedField";

	public Analyzer createAnalyzer(AnalysisContext context) { return new UnassignedFieldCodeAuditor(this, context, this); }

	public void createAnalysisAssistants(AnalysisContext context)
	{
		context.createAnalysisAssistant(VariableInformationAssistant.class);
	}

	/**
	 * Code auditor for the UnassignedField rule.
	 *
	 */
	public static class UnassignedFieldCodeAuditor extends AbstractCodeAuditor implements VariableScopeListener
	{
		/**
		 * Number of variable scopes currently open; the scopes list exists only while this is
		 * above zero.
		 */
		private int scopeDepth;
		private ArrayList scopes;

		public UnassignedFieldCodeAuditor(UnassignedFieldAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);

			// The listener is added here and removed in analysisEnded, so it is attached only for
			// the span of one analysis.
			registerForNotification(context);

			scopeDepth = 0;
		}

		protected void registerForNotification(AnalysisContext context)
		{
			VariableInformationAssistant assistant = (VariableInformationAssistant) context.createAnalysisAssistant(VariableInformationAssistant.class);
			assistant.addScopeListener(this);
		}

		public void analysisEnded()
		{
			VariableInformationAssistant assistant = (VariableInformationAssistant) context.createAnalysisAssistant(VariableInformationAssistant.class);
			assistant.removeScopeListener(this);
		}

		public Analyzer getAnalyzer()
		{
			return this;
		}

		public void enteringScope(VariableScope scope)
		{
			// A fresh list is made only when the outermost scope opens, so each top-level scope
			// collects its own set.
			if (scopeDepth == 0) scopes = new ArrayList();
			scopeDepth++;
		}

		public void exitingScope(VariableScope scope)
		{
			// Only scopes of kind 0 are kept. The add happens before the depth drops, so the
			// outermost scope itself is included.
			if (scope.getKind() == 0) scopes.add(scope);

			// Checking waits until the outermost scope closes. Collected scopes are checked in the
			// order they exited, inner before outer, and then the list is dropped.
			if (--scopeDepth == 0)
			{
				int scopeCount = scopes.size();
				for (int i = 0; i < scopeCount; ++i)
				{
					checkScope((VariableScope) scopes.get(i));
				}
				scopes = null;
			}
		}

		/**
		 * Nothing is recorded per definition; the check reads each scope's state only once it has
		 * closed.
		 */
		public void variableDefined(VariableScope scope, SimpleName variable)
		{
		}

		private void checkScope(VariableScope scope)
		{
			// Final variables are already left out by this query. Of the rest, only those marked
			// private are reported.
			SimpleName[] defs = scope.getUnassignedNonFinalVariables();
			for (int i = 0; i < defs.length; ++i)
			{
				SimpleName variable = defs[i];
				if (scope.getStateFor(variable).isPrivate())
				{
					createUnassignedFieldViolation(variable);
				}
			}
		}

		private void createUnassignedFieldViolation(SimpleName node)
		{
			// The range covers only the variable's name: start plus length, so the end is one past
			// its last character.
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();

			AuditViolationImpl violation = new AuditViolationImpl(
					UNASSIGNEDFIELD_VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					new String[] { node.getIdentifier() });
			addViolation(violation);
		}

	}
}

/*
 * Reports switch case labels that can be reached by falling through from the clause above them,
 * and optionally a last clause that does not end by leaving the switch. The rule keeps its options
 * in the preference store under keys made of its preference identifier plus the suffixes below.
 * createAnalyzer hands each analysis a NonTerminatedCaseClauseCodeAuditor, which reads those
 * options back through the rule's getters while it visits. For each SwitchStatement the auditor
 * walks the flat statement list, where case labels and clause bodies are siblings. It checks the
 * statement just before each non-exempt label with validLastStatement and isAppropriatelyMarked,
 * and records any violation with addViolation.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;

import java.util.List;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.ThrowStatement;

/**
 * An audit which identifies non-terminated case clauses.
 */
public class NonTerminatedCaseClauseAuditRule
		extends CompilationUnitAuditRule
{

	////////
	// Miscellaneous
	////////

	protected static final String CAN_END_WITH_BREAK 			= ".canEndWithBreak";
	protected static final String CAN_END_WITH_CONTINUE 		= ".canEndWithContinue";
	protected static final String CAN_END_WITH_RETURN 			= ".canEndWithReturn";
	protected static final String CAN_END_WITH_THROW 			= ".canEndWithThrow";
	protected static final String CAN_END_WITH_COMMENT 			= ".canEndWithComment";
	protected static final String TERMINATING_COMMENT 			= ".terminatingComment";
	/**
	 * The three required-for flags widen which labels visit checks, while the other suffixes
	 * choose which final statements or marker comment count as a proper end of a clause.
	 */
	protected static final String REQUIRED_FOR_EMPTY_CASES_PREFERENCE_SUFFIX = ".requiredForEmptyCases";
	protected static final String REQUIRED_FOR_LAST_CASE_PREFERENCE_SUFFIX = ".requiredForLastCase";
	protected static final String REQUIRED_FOR_DEFAULT_CASE_PREFERENCE_SUFFIX = ".requiredForDefaultCase";

	////////
	// Properties
	////////

	public boolean getCanEndWithBreak()
	{
		// Each getter registers its default before reading, so an unset key yields the default
		// (true here, as for continue, return and throw); the setter writes straight to the store,
		// and the value is read again on every call.
		String preferenceName = getPreferenceIdentifier() + CAN_END_WITH_BREAK;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setCanEndWithBreak(boolean allowed)
	{
		String preferenceName = getPreferenceIdentifier() + CAN_END_WITH_BREAK;
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	public boolean getCanEndWithContinue()
	{
		String preferenceName = getPreferenceIdentifier() + CAN_END_WITH_CONTINUE;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setCanEndWithContinue(boolean allowed)
	{
		String preferenceName = getPreferenceIdentifier() + CAN_END_WITH_CONTINUE;
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	public boolean getCanEndWithReturn()
	{
		String preferenceName = getPreferenceIdentifier() + CAN_END_WITH_RETURN;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setCanEndWithReturn(boolean allowed)
	{
		String preferenceName = getPreferenceIdentifier() + CAN_END_WITH_RETURN;
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	public boolean getCanEndWithThrow()
	{
		String preferenceName = getPreferenceIdentifier() + CAN_END_WITH_THROW;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setCanEndWithThrow(boolean allowed)
	{
		String preferenceName = getPreferenceIdentifier() + CAN_END_WITH_THROW;
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	public boolean getCanEndWithComment()
	{
		String preferenceName = getPreferenceIdentifier() + CAN_END_WITH_COMMENT;
		// Unlike the statement kinds, ending with a marker comment is off unless enabled, so
		// isAppropriatelyMarked returns false by default.
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setCanEndWithComment(boolean allowed)
	{
		String preferenceName = getPreferenceIdentifier() + CAN_END_WITH_COMMENT;
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	public String getTerminatingComment()
	{
		String preferenceName = getPreferenceIdentifier() + TERMINATING_COMMENT;
		// The marker is matched as a substring of the text between a clause's last statement and
		// the next label, so any comment containing it qualifies.
		getPreferenceStore().setDefault(preferenceName, "// no break");
		return getPreferenceStore().getString(preferenceName);
	}

	public void setTerminatingComment(String comment)
	{
		String preferenceName = getPreferenceIdentifier() + TERMINATING_COMMENT;
		getPreferenceStore().setValue(preferenceName, comment);
	}

	public boolean getRequiredForEmptyCases()
	{
		String preferenceName = getPreferenceIdentifier() + REQUIRED_FOR_EMPTY_CASES_PREFERENCE_SUFFIX;
		// Off by default: a label right after another label, or the first label, is then skipped,
		// which lets several labels share one body.
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setRequiredForEmptyCases(boolean required)
	{
		String preferenceName = getPreferenceIdentifier() + REQUIRED_FOR_EMPTY_CASES_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, required);
	}

	public boolean getRequiredForLastCase()
	{
		String preferenceName = getPreferenceIdentifier() + REQUIRED_FOR_LAST_CASE_PREFERENCE_SUFFIX;
		// Off by default: visit checks the final clause only when this is set.
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setRequiredForLastCase(boolean required)
	{
		String preferenceName = getPreferenceIdentifier() + REQUIRED_FOR_LAST_CASE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, required);
	}

	public boolean getRequiredForDefaultCase()
	{
		String preferenceName = getPreferenceIdentifier() + REQUIRED_FOR_DEFAULT_CASE_PREFERENCE_SUFFIX;
		// Off by default: default labels are then exempt from the fall-through check.
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setRequiredForDefaultCase(boolean required)
	{
		String preferenceName = getPreferenceIdentifier() + REQUIRED_FOR_DEFAULT_CASE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, required);
	}

	////////
	// Rule protocol
	////////

	public boolean isEnabledByDefault()
	{
		return true;
	}

	public boolean isAppropriateFor(AnalysisTargetType analysisTargetType)
	{
		// Runs only on Java compilation units and JSP scriptlets; every other target type is
		// declined.
		if (!(analysisTargetType instanceof CompilationUnitAnalysisTargetType) && !(analysisTargetType instanceof JSPScriptletAnalysisTargetType))
			return false;
		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget analysisTarget)
	{
		if (!(analysisTarget instanceof CompilationUnitAnalysisTarget) && !(analysisTarget instanceof JSPScriptletAnalysisTarget))
			return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule is passed both as the rule whose options the auditor reads and as the
		// AnalysisItem the base auditor receives.
		return new NonTerminatedCaseClauseCodeAuditor(this, context, this);
	}

	////////
	// AuditRule implementation class
	////////

	/**
	 * A visitor to identify non-terminated case clauses.
	 */
	public static class NonTerminatedCaseClauseCodeAuditor
			extends AbstractCodeAuditor
	{

		/**
		 * Options are read through this rule while visiting, not copied at construction.
		 */
		final NonTerminatedCaseClauseAuditRule rule;

		public NonTerminatedCaseClauseCodeAuditor(NonTerminatedCaseClauseAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		@Override
		public boolean visit(SwitchStatement node)
		{
			// Read once per switch; the can-end-with options are read again on every
			// validLastStatement call.
			boolean requiredForEmptyCases = rule.getRequiredForEmptyCases();
			boolean requiredForLastCase = rule.getRequiredForLastCase();
			boolean requiredForDefaultCase = rule.getRequiredForDefaultCase();
			List<Statement> statementList = node.statements();
			int statementCount = statementList.size();
			// Index of the most recent case label; -1 before any label, so index 0 satisfies
			// statementIndex <= lastCaseIndex + 1.
			int lastCaseIndex = -1;
			for (int statementIndex = 0; statementIndex < statementCount; ++statementIndex)
			{
				Statement statement = statementList.get(statementIndex);

				if (statement instanceof SwitchCase)
				{
					boolean isDefault = ((SwitchCase) statement).isDefault();
					// Since lastCaseIndex < statementIndex, the second test holds only when the
					// label directly follows another label or is the first statement, that is,
					// when the clause above has no body. Example: for [case 1:, case 2:, foo();,
					// case 3:, bar();] with default options, indexes 0 and 1 are exempt and index
					// 3 is checked against foo();, which is reported.
					if ((isDefault && !requiredForDefaultCase) || (!requiredForEmptyCases && (statementIndex <= lastCaseIndex + 1)))
					{
						// this case clause is exempt from non-terminated checking
					}
					else if (statementIndex > 0)
					{
						// Only the statement right before the label is examined; when empty cases
						// are required it may be a SwitchCase, which fails validLastStatement and
						// so needs the marker comment.
						Statement previousStatement = statementList.get(statementIndex - 1);
						if (!validLastStatement(previousStatement) && !isAppropriatelyMarked(previousStatement, statement))
						{
							// The violation spans the case label itself, and the label's source
							// text is the message parameter.
							int startIndex = statement.getStartPosition();
							int endIndex = startIndex + statement.getLength();
							addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.nonTerminatedCaseClause.internal", getContext(), startIndex, endIndex, new String[]
							{ getSource(statement) }));
						}
					}
					// Updated for exempt labels too, so the empty-case test always compares with
					// the nearest preceding label.
					lastCaseIndex = statementIndex;
				}
			}
			// The trailing check applies only when a label exists and has statements after it, so
			// a switch ending in a bare label is not reported. In the example above, with
			// requiredForLastCase set, lastCaseIndex 3 < 4, so bar(); is checked and reported.
			if (statementCount > 0)
			{
				Statement statement = statementList.get(statementCount - 1);
				if (requiredForLastCase)
					if (lastCaseIndex >= 0 && lastCaseIndex < statementCount - 1)
					{
						if (!validLastStatement(statement))
						{
							int startIndex = statement.getStartPosition();
							int endIndex = startIndex + statement.getLength();
							// Unlike the internal violation, this one spans the last statement and
							// carries no parameters.
							addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.nonTerminatedCaseClause.final", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS));
						}
					}
			}
			return true;
		}

		protected boolean validLastStatement(Statement statement)
		{
			// Descends into nested blocks to their last statement, so { foo(); { break; } } counts
			// as ending with break; an empty block at any depth is never a valid end.
			while (statement instanceof Block)
			{
				List<Statement> statementList = ((Block) statement).statements();
				if (statementList.isEmpty())
					return false;
				statement = statementList.get(statementList.size() - 1);
			}
			// Only the statement kinds whose options are enabled count; anything else, including
			// an if statement whose branches all end in break, is not a valid end.
			if (rule.getCanEndWithBreak() && statement instanceof BreakStatement)
				return true;
			if (rule.getCanEndWithContinue() && statement instanceof ContinueStatement)
				return true;
			if (rule.getCanEndWithReturn() && statement instanceof ReturnStatement)
				return true;
			if (rule.getCanEndWithThrow() && statement instanceof ThrowStatement)
				return true;
			return false;
		}
		protected boolean isAppropriatelyMarked(Statement previousStatement, Statement statement)
		{
			if (!rule.getCanEndWithComment())
				return false;
			// The text that getSourceBetween returns for the two statements is searched for the
			// marker anywhere within it.
			String terminationText = getSourceBetween(previousStatement, statement);

			if (terminationText.indexOf(rule.getTerminatingComment()) >= 0)
				return true;

			return false;
		}

	}

}

/*
 * Reports loop bodies and if/else clauses that are single statements rather than braced blocks.
 * Each statement kind is switched on or off by its own boolean preference, stored under the rule's
 * preference identifier plus a suffix. The getters register a default before every read, so the
 * required-for options and the same-line option start true and the four next-line options start
 * false. Before reporting, the auditor asks shouldBeIgnored, which scans the source backwards from
 * the statement to see whether it starts on a new line. Then it decides by statement kind and
 * those preferences. Loop bodies are reported under the missingBlock.statement identifier and
 * if/else clauses under missingBlock.clause.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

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

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EmptyStatement;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

public class MissingBlockAuditRule extends CompilationUnitAuditRule {

	/**
	 * Each suffix is appended to getPreferenceIdentifier() to form the key of one boolean option;
	 * the getter and setter of an option must use the same suffix.
	 */
	private static final String REQUIRED_FOR_DO_PREFERENCE_SUFFIX = ".requiredForDo";
	private static final String REQUIRED_FOR_FOR_PREFERENCE_SUFFIX = ".requiredForFor";
	private static final String REQUIRED_FOR_IF_PREFERENCE_SUFFIX = ".requiredForIf";
	private static final String REQUIRED_FOR_WHILE_PREFERENCE_SUFFIX = ".requiredForWhile";
	private static final String IGNORE_SINGLE_STATEMENTS_ON_SAME_LINE_PREFERENCE_SUFFIX = ".ignoreSingleStatementsOnSameLine";
	private static final String IGNORE_RETURN_ON_NEXT_LINE_PREFERENCE_SUFFIX = ".ignoreReturnOnNextLine";
	private static final String IGNORE_THROW_ON_NEXT_LINE_PREFERENCE_SUFFIX = ".ignoreThrowOnNextLine";
	private static final String IGNORE_BREAK_ON_NEXT_LINE_PREFERENCE_SUFFIX = ".ignoreBreakOnNextLine";
	private static final String IGNORE_CONTINUE_ON_NEXT_LINE_PREFERENCE_SUFFIX = ".ignoreContinueOnNextLine";


	public static class MissingBlockCodeAuditor extends AbstractCodeAuditor {

		// The rule associated with this auditor.
		final MissingBlockAuditRule rule;


		public MissingBlockCodeAuditor(MissingBlockAuditRule rule, AnalysisContext context, AnalysisItem owner) {
			super(context, owner);
			this.rule = rule;
		}

		@Override
		public boolean visit(DoStatement node) {
			// The preference is read again on every visited do statement, so a change takes effect
			// on the next run without rebuilding the auditor.
			if (rule.getRequiredForDo()) {
				Statement body = node.getBody();
				if (!shouldBeIgnored(body)) {
					int startPosition = body.getStartPosition();
					int endPosition = startPosition + body.getLength();
					// The message arguments are the keyword and the body's source text, and the
					// range covers the whole body statement.
					AuditViolationImpl auditViolation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.missingBlock.statement", getContext(), startPosition, endPosition, new String[] { "do", getSource(body) });
					// The keyword is also stored as a resolution parameter so the violation
					// carries which construct lacks a block.
					auditViolation.setResolutionParameter("recommendationParam1", "do");
					addViolation(auditViolation);
				}
			}
			return true;
		}

		@Override
		public boolean visit(ForStatement node) {
			if (rule.getRequiredForFor()) {
				Statement body = node.getBody();
				if (!shouldBeIgnored(body)) {
					int startPosition = body.getStartPosition();
					int endPosition = startPosition + body.getLength();
					AuditViolationImpl auditViolation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.missingBlock.statement", getContext(), startPosition, endPosition, new String[] { "for", getSource(body) });
					auditViolation.setResolutionParameter("recommendationParam1", "for");
					addViolation(auditViolation);
				}
			}
			return true;
		}

		@Override
		public boolean visit(IfStatement node) {
			Statement statement;
			int startPosition;
			int endPosition;
			AuditViolationImpl auditViolation;
			if (rule.getRequiredForIf()) {
				statement = node.getThenStatement();
				if (!shouldBeIgnored(statement)) {
					if (statement instanceof EmptyStatement) {
						// The search start is one character past the end of the condition
						// expression. For "if (x);" the x is at offset 4 with length 1, so the
						// search starts at 6, the ';' is found there, and the reported range is 6
						// to 7.
						int conditionEnd = node.getExpression().getStartPosition() + node.getExpression().getLength() + 1;
						String source = getAuditContext().getSource();
						// Without source text, or with no ';' after the condition, the violation
						// gets a zero-width range at the search start instead of failing.
						if (source == null) startPosition = endPosition = conditionEnd;
						else {
							startPosition = source.indexOf(';', conditionEnd);
							if (startPosition < 0) startPosition = endPosition = conditionEnd;
							else endPosition = startPosition + 1;
						}
						auditViolation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.missingBlock.clause", getContext(), startPosition, endPosition, new String[] { "if", "(empty statement)" });
						auditViolation.setResolutionParameter("recommendationParam1", "if");
						addViolation(auditViolation);
					} else {
						startPosition = statement.getStartPosition();
						endPosition = startPosition + statement.getLength();
						auditViolation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.missingBlock.clause", getContext(), startPosition, endPosition, new String[] { "if", getSource(statement) });
						auditViolation.setResolutionParameter("recommendationParam1", "if");
						addViolation(auditViolation);
					}
				}
				// A missing else clause gives null here, which shouldBeIgnored treats as nothing
				// to report.
				statement = node.getElseStatement();
				// An else followed directly by another if is skipped, so an else-if chain isn't
				// reported as an unbraced else. The nested if is still checked on its own, because
				// this visit returns true and the visitor reaches it as a child.
				if (!shouldBeIgnored(statement) && !(statement instanceof IfStatement)) {
					if (statement instanceof EmptyStatement) {
						// For an empty else the search starts right after the then statement. In
						// "if (a) b(); else ;" it skips the then clause's own semicolon and finds
						// the one that forms the empty else.
						int conditionEnd = node.getThenStatement().getStartPosition() + node.getThenStatement().getLength();
						String source = getAuditContext().getSource();
						if (source == null) startPosition = endPosition = conditionEnd;
						else {
							startPosition = source.indexOf(';', conditionEnd);
							if (startPosition < 0) startPosition = endPosition = conditionEnd;
							else endPosition = startPosition + 1;
						}
						auditViolation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.missingBlock.clause", getContext(), startPosition, endPosition, new String[] { "else", "(empty statement)" });
						auditViolation.setResolutionParameter("recommendationParam1", "else");
						addViolation(auditViolation);
					} else {
						startPosition = statement.getStartPosition();
						endPosition = startPosition + statement.getLength();
						auditViolation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.missingBlock.clause", getContext(), startPosition, endPosition, new String[] { "else", getSource(statement) });
						auditViolation.setResolutionParameter("recommendationParam1", "else");
						addViolation(auditViolation);
					}
				}
			}
			return true;
		}

		@Override
		public boolean visit(WhileStatement node) {
			if (rule.getRequiredForWhile()) {
				Statement body = node.getBody();
				if (!shouldBeIgnored(body)) {
					int startPosition = body.getStartPosition();
					int endPosition = startPosition + body.getLength();
					AuditViolationImpl auditViolation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.missingBlock.statement", getContext(), startPosition, endPosition, new String[] { "while", getSource(body) });
					auditViolation.setResolutionParameter("recommendationParam1", "while");
					addViolation(auditViolation);
				}
			}
			return true;
		}

		/**
		 * Decides whether a non-block statement is exempt. Null and Block are always exempt. A
		 * statement on its own line is exempt only if it is a return, throw, break or continue
		 * whose next-line option is on. Any other statement on its own line is reported.
		 */
		private boolean shouldBeIgnored(Statement statement) {
			if (statement == null || statement instanceof Block) {
				return true;
			} else if (hasLineTerminatorBefore(statement)) {
				if ((rule.getIgnoreReturnOnNextLine() && statement instanceof ReturnStatement) ||
					(rule.getIgnoreThrowOnNextLine() && statement instanceof ThrowStatement) ||
					(rule.getIgnoreBreakOnNextLine() && statement instanceof BreakStatement) ||
					(rule.getIgnoreContinueOnNextLine() && statement instanceof ContinueStatement)) {
					return true;
				} else {
					return false;
				}
			} 
			// Reached when the statement follows other code on the same line as its header, or
			// when no source is available. The single same-line option then decides for every
			// statement kind.
			return rule.getIgnoreSingleStatementsOnSameLine();
		}

		/**
		 * Walks backwards from the character just before the node. It returns true on the first
		 * line terminator, and false on the first non-whitespace character or at the start of the
		 * source. For "if (a)\n    return;" the walk passes four spaces, meets the newline and
		 * returns true. For "if (a) return;" it meets ')' first and returns false.
		 */
		private boolean hasLineTerminatorBefore(ASTNode node) {
			String source = getAuditContext().getSource();
			// With no source text a statement never counts as on its own line, so shouldBeIgnored
			// falls through to the same-line option.
			if (source == null) return false;
			else {
				for (int i = node.getStartPosition() - 1; i >= 0; i--) {
					if (isLineTerminator(source.charAt(i))) return true;
					if (!Character.isWhitespace(source.charAt(i))) return false;
				}
				return false;
			}

		}

	}


	public MissingBlockAuditRule() {
		super();
	}

	/**
	 * @return boolean
	 */
	public boolean getRequiredForDo() {
		// setDefault runs before each read, so an option that was never stored reads as true. A
		// value written by the setter overrides this default.
		String preferenceName = getPreferenceIdentifier() + REQUIRED_FOR_DO_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * @param requiredForDo
	 *            boolean
	 */
	public void setRequiredForDo(boolean requiredForDo) {
		String preferenceName = getPreferenceIdentifier() + REQUIRED_FOR_DO_PREFERENCE_SUFFIX;
		// The value is written under the same key the getter reads, so the next visit of a do
		// statement sees it.
		getPreferenceStore().setValue(preferenceName, requiredForDo);
	}

	/**
	 * @return boolean
	 */
	public boolean getRequiredForFor() {
		String preferenceName = getPreferenceIdentifier() + REQUIRED_FOR_FOR_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * @param requiredForFor
	 *            boolean
	 */
	public void setRequiredForFor(boolean requiredForFor) {
		String preferenceName = getPreferenceIdentifier() + REQUIRED_FOR_FOR_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, requiredForFor);
	}

	/**
	 * @return boolean
	 */
	public boolean getRequiredForIf() {
		String preferenceName = getPreferenceIdentifier() + REQUIRED_FOR_IF_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * @param requiredForIf
	 *            boolean
	 */
	public void setRequiredForIf(boolean requiredForIf) {
		String preferenceName = getPreferenceIdentifier() + REQUIRED_FOR_IF_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, requiredForIf);
	}

	/**
	 * @return boolean
	 */
	public boolean getRequiredForWhile() {
		String preferenceName = getPreferenceIdentifier() + REQUIRED_FOR_WHILE_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * @param requiredForWhile
	 *            boolean
	 */
	public void setRequiredForWhile(boolean requiredForWhile) {
		String preferenceName = getPreferenceIdentifier() + REQUIRED_FOR_WHILE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, requiredForWhile);
	}

	/**
	 * @return boolean
	 */
	public boolean getIgnoreSingleStatementsOnSameLine() {
		// Defaults to true, so a body written on the same line as its header, such as "if (a)
		// b();", is not reported unless this option is turned off.
		String preferenceName = getPreferenceIdentifier() + IGNORE_SINGLE_STATEMENTS_ON_SAME_LINE_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * @param ignoreSingleStatementsOnSameLine
	 *            boolean
	 */
	public void setIgnoreSingleStatementsOnSameLine(boolean ignoreSingleStatementsOnSameLine) {
		String preferenceName = getPreferenceIdentifier() + IGNORE_SINGLE_STATEMENTS_ON_SAME_LINE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, ignoreSingleStatementsOnSameLine);
	}

	/**
	 * @return boolean
	 */
	public boolean getIgnoreReturnOnNextLine() {
		// Defaults to false, so a return on the line after its header is reported unless this
		// option is turned on. The throw, break and continue options below follow the same
		// pattern.
		String preferenceName = getPreferenceIdentifier() + IGNORE_RETURN_ON_NEXT_LINE_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * @param ignoreReturnOnNextLine
	 *            boolean
	 */
	public void setIgnoreReturnOnNextLine(boolean ignoreReturnOnNextLine) {
		String preferenceName = getPreferenceIdentifier() + IGNORE_RETURN_ON_NEXT_LINE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, ignoreReturnOnNextLine);
	}

	/**
	 * @return boolean
	 */
	public boolean getIgnoreThrowOnNextLine() {
		String preferenceName = getPreferenceIdentifier() + IGNORE_THROW_ON_NEXT_LINE_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * @param ignoreThrowOnNextLine
	 *            boolean
	 */
	public void setIgnoreThrowOnNextLine(boolean ignoreThrowOnNextLine) {
		String preferenceName = getPreferenceIdentifier() + IGNORE_THROW_ON_NEXT_LINE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, ignoreThrowOnNextLine);
	}

	/**
	 * @return boolean
	 */
	public boolean getIgnoreBreakOnNextLine() {
		// Only consulted when the body starts on a new line and is a BreakStatement.
		String preferenceName = getPreferenceIdentifier() + IGNORE_BREAK_ON_NEXT_LINE_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * @param ignoreBreakOnNextLine
	 *            boolean
	 */
	public void setIgnoreBreakOnNextLine(boolean ignoreBreakOnNextLine) {
		String preferenceName = getPreferenceIdentifier() + IGNORE_BREAK_ON_NEXT_LINE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, ignoreBreakOnNextLine);
	}

	/**
	 * @return boolean
	 */
	public boolean getIgnoreContinueOnNextLine() {
		// Only consulted when the body starts on a new line and is a ContinueStatement.
		String preferenceName = getPreferenceIdentifier() + IGNORE_CONTINUE_ON_NEXT_LINE_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * @param ignoreContinueOnNextLine
	 *            boolean
	 */
	public void setIgnoreContinueOnNextLine(boolean ignoreContinueOnNextLine) {
		String preferenceName = getPreferenceIdentifier() + IGNORE_CONTINUE_ON_NEXT_LINE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, ignoreContinueOnNextLine);
	}

	@Override
	public boolean isEnabledByDefault() {
		// The rule runs by default, unlike rules that leave this to their base class.
		return true;
	}

	@Override
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Accepts Java compilation units and JSP scriptlets; the target overload below accepts the
		// matching two target classes.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPScriptletAnalysisTargetType))
			return false;
		return true;
	}

	@Override
	public boolean isAppropriateFor(AnalysisTarget target) {
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPScriptletAnalysisTarget))
			return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		// A fresh auditor is built for each context, while the preference values are read through
		// the shared rule.
		return new MissingBlockCodeAuditor(this, context, this);
	}

}

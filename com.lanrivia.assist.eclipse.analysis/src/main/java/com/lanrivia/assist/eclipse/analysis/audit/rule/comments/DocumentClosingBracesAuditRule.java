/*
 * Checks that the end of a block-bodied if, for, while, do or switch statement is followed, on the
 * same line, by an end-of-line comment that contains configured text such as "end if". Each
 * statement kind has its own on/off switch and its own required text. Both live in the preference
 * store under the rule's preference identifier plus a suffix, and each getter registers the
 * default before reading. createAnalysisAssistants registers a line-information assistant on the
 * context, and the auditor fetches it in its constructor. Each visit method filters its statement
 * kind and hands it to checkStatement, which finds the line of the statement's last character,
 * searches that line's comment for the text and records a violation carrying suggested replacement
 * text.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.comments;

import com.lanrivia.assist.eclipse.analysis.audit.assistant.LineInfoAssistant;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfo;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfoBuilder;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

public class DocumentClosingBracesAuditRule extends CompilationUnitAuditRule
{
    /**
     * Visitor created by createAnalyzer; it rereads the rule's preferences for every visited
     * statement and keeps the line assistant until analysisEnded.
     */
    public static class DocumentClosingBracesCodeAuditor extends AbstractCodeAuditor
    {
        /**
         * A class used as a visitor for scanning the code for brace-enclosed blocks.
         */
        public DocumentClosingBracesCodeAuditor(final DocumentClosingBracesAuditRule ruleToUse,
                                                final AnalysisContext auditContext,
                                                final AnalysisItem itemBeingAnalyzed)
        {
            super(auditContext, itemBeingAnalyzed);
            rule = ruleToUse;

            // Uses the class cached in the rule's static field and resolves it with Class.forName
            // only while that field is null.
            Class lineInfoAssistantClass = DocumentClosingBracesAuditRule.lineInfoAssistantClass;

            if (lineInfoAssistantClass == null)
            {
                try
                {
                    lineInfoAssistantClass = Class.forName("com.lanrivia.assist.eclipse.analysis.audit.assistant.LineInfoAssistant");
                }
                catch (final ClassNotFoundException error)
                {
                    // ClassNotFoundException is checked, so it is rethrown as an Error that the
                    // constructor need not declare.
                    throw new NoClassDefFoundError(error.getMessage());
                }

                DocumentClosingBracesAuditRule.lineInfoAssistantClass = lineInfoAssistantClass;
            }

            // Looked up by the same class object that createAnalysisAssistants hands to the
            // context.
            assistant = (LineInfoAssistant)auditContext.getAnalysisAssistant(lineInfoAssistantClass);
        }


        /**
         * A do statement is checked whatever its body, since its last character is the semicolon
         * after the while condition; the comment is expected on that line and the suggested text
         * starts with ";".
         */
        public boolean visit(final DoStatement statement)
        {
            if (rule.getCheckDoStatements())
                checkStatement(statement, rule.getDoComment());

            // Returning true keeps the visitor going into nested statements, so inner blocks get
            // their own checks.
            return true;
        }


        public boolean visit(final ForStatement statement)
        {
            // Only a block body is checked, so a braceless loop such as "for (...) x++;" is never
            // reported.
            if (rule.getCheckForStatements() && (statement.getBody() instanceof Block))
                checkStatement(statement, rule.getForComment());

            return true;
        }


        public boolean visit(final IfStatement statement)
        {
            if (rule.getCheckIfStatements())
            {
                // With an else, only a block else qualifies, since the statement then ends with
                // that block's brace; with no else, the then block decides. An else-if chain is
                // not checked at the outer level: in "if (a) {} else if (b) {}" the outer else is
                // an IfStatement, but the inner if is visited as well and is checked at the same
                // final brace.
                final Statement elseClause = statement.getElseStatement();

                if ((elseClause instanceof Block) ||
                    ((elseClause == null) && (statement.getThenStatement() instanceof Block)))
                {
                    checkStatement(statement, rule.getIfComment());
                }
            }

            return true;
        }


        public boolean visit(final SwitchStatement statement)
        {
            // A switch always ends with its closing brace, so no body test is needed.
            if (rule.getCheckSwitchStatements())
                checkStatement(statement, rule.getSwitchComment());

            return true;
        }


        public boolean visit(final WhileStatement statement)
        {
            // As with for, a braceless body is skipped.
            if (rule.getCheckWhileStatements() && (statement.getBody() instanceof Block))
                checkStatement(statement, rule.getWhileComment());

            return true;
        }


        public void analysisEnded()
        {
            // checkStatement depends on this reference, so no visit may come after the analysis
            // ends.
            assistant = null;
        }


        private void checkStatement(final Statement statement, final String requiredComment)
        {
            final LineInfoBuilder lineInfoBuilder = assistant.getBuilder();
            // endPosition is one past the statement's last character, so for a block-bodied
            // statement endPosition - 1 is the closing brace.
            final int startPosition = statement.getStartPosition();
            final int endPosition = startPosition + statement.getLength();
            final LineInfo lineInfo = lineInfoBuilder.getLineInfoForOffset(endPosition);

            // A line that cannot be found for the offset yields no check and no violation.
            if (lineInfo != null)
            {
                // Example with the required text "end if": "} // end if" passes, while "}" alone
                // and "} // done" are both reported.
                if (! hasComment(lineInfo.getEndOfLineCommentStart(), lineInfo.getLineEnd(), requiredComment))
                {
                    // The violation marks only the last character, the brace or, for do, the
                    // semicolon, and takes no message parameters.
                    final AuditViolationImpl violation =
                        new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.documentClosingBraces.noComment",
                                               getContext(),
                                               endPosition - 1,
                                               endPosition,
                                               AbstractAuditRule.EMPTY_PARAMETERS);
                    // The suggested text repeats that character, then " // " and the required
                    // text, giving "} // end if" for an if with the default text.
                    violation.setResolutionParameter("replacementText",
                                                     "" + getAuditContext().getSource().charAt(endPosition - 1) + " // " + requiredComment);
                    addViolation(violation);
                }
            }
        }


        /**
         * startPosition is the comment's start offset and endPosition the line end. Example:
         * comment at 40, line end 60 and text found at 45 gives true; text first found at 90, on a
         * later line, or not found (-1) gives false. Only the start of the match has to lie before
         * the line end.
         */
        private boolean hasComment(final int startPosition, final int endPosition, final String requiredComment)
        {
            // A negative start means the line has no end-of-line comment, so the text cannot be
            // present.
            if (startPosition < 0)
                return false;

            // indexOf searches from the comment start, so any match is at or after it, or -1.
            final int commentPosition = getAuditContext().getSource().indexOf(requiredComment, startPosition);

            return ((commentPosition >= startPosition) && (commentPosition <= endPosition));
        }


        private LineInfoAssistant assistant;
        final DocumentClosingBracesAuditRule rule;
    }


    /**
     * The name of the property containing a preference that indicates whether you would like to
     * check "if" statements.
     */
    protected static final String CHECK_IF_PREFERENCE_SUFFIX = ".checkIf";

    /**
     * The name of the property containing a preference that indicates what comment text is require
     * after the block terminating "}" character of an "if" statement.
     */
    protected static final String IF_COMMENT_PREFERENCE_SUFFIX = ".ifComment";

    /**
     * The name of the property containing a preference that indicates whether you would like to
     * check "switch" statements.
     */
    protected static final String CHECK_SWITCH_PREFERENCE_SUFFIX = ".checkSwitch";

    /**
     * The name of the property containing a preference that indicates what comment text is require
     * after the block terminating "}" character of a "switch" statement.
     */
    protected static final String SWITCH_COMMENT_PREFERENCE_SUFFIX = ".switchComment";

    /**
     * The name of the property containing a preference that indicates whether you would like to
     * check "for" statements.
     */
    protected static final String CHECK_FOR_PREFERENCE_SUFFIX = ".checkFor";

    /**
     * The name of the property containing a preference that indicates what comment text is require
     * after the block terminating "}" character of a "for" statement.
     */
    protected static final String FOR_COMMENT_PREFERENCE_SUFFIX = ".forComment";

    /**
     * The name of the property containing a preference that indicates whether you would like to
     * check "while" statements.
     */
    protected static final String CHECK_WHILE_PREFERENCE_SUFFIX = ".checkWhile";

    /**
     * The name of the property containing a preference that indicates what comment text is require
     * after the block terminating "}" character of a "while" statement.
     */
    protected static final String WHILE_COMMENT_PREFERENCE_SUFFIX = ".whileComment";

    /**
     * The name of the property containing a preference that indicates whether you would like to
     * check "do" statements.
     */
    protected static final String CHECK_DO_PREFERENCE_SUFFIX = ".checkDo";

    /**
     * The name of the property containing a preference that indicates what comment text is require
     * after the block terminating "}" character of a "do" statement.
     */
    protected static final String DO_COMMENT_PREFERENCE_SUFFIX = ".doComment";


    /**
     * Each getter here registers its default first, true for every check switch and "end" plus the
     * keyword for every text, so an unset preference yields that default; each setter writes the
     * same key its getter reads.
     */
    public boolean getCheckIfStatements()
    {
        final String preference = getPreferenceIdentifier() + CHECK_IF_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preference, true);
        return getPreferenceStore().getBoolean(preference);
    }


    public void setCheckIfStatements(final boolean check)
    {
        final String preference = getPreferenceIdentifier() + CHECK_IF_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, check);
    }


    /**
     * The text returned here is searched for verbatim in the comment and is also copied into the
     * suggested fix.
     */
    public String getIfComment()
    {
        final String preference = getPreferenceIdentifier() + IF_COMMENT_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preference, "end if");
        return getPreferenceStore().getString(preference);
    }


    public void setIfComment(final String comment)
    {
        final String preference = getPreferenceIdentifier() + IF_COMMENT_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, comment);
    }


    public boolean getCheckSwitchStatements()
    {
        final String preference = getPreferenceIdentifier() + CHECK_SWITCH_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preference, true);
        return getPreferenceStore().getBoolean(preference);
    }


    public void setCheckSwitchStatements(final boolean check)
    {
        final String preference = getPreferenceIdentifier() + CHECK_SWITCH_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, check);
    }


    public String getSwitchComment()
    {
        final String preference = getPreferenceIdentifier() + SWITCH_COMMENT_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preference, "end switch");
        return getPreferenceStore().getString(preference);
    }


    public void setSwitchComment(final String comment)
    {
        final String preference = getPreferenceIdentifier() + SWITCH_COMMENT_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, comment);
    }


    public boolean getCheckForStatements()
    {
        final String preference = getPreferenceIdentifier() + CHECK_FOR_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preference, true);
        return getPreferenceStore().getBoolean(preference);
    }


    public void setCheckForStatements(final boolean check)
    {
        final String preference = getPreferenceIdentifier() + CHECK_FOR_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, check);
    }


    public String getForComment()
    {
        final String preference = getPreferenceIdentifier() + FOR_COMMENT_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preference, "end for");
        return getPreferenceStore().getString(preference);
    }


    public void setForComment(final String comment)
    {
        final String preference = getPreferenceIdentifier() + FOR_COMMENT_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, comment);
    }


    public boolean getCheckWhileStatements()
    {
        final String preference = getPreferenceIdentifier() + CHECK_WHILE_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preference, true);
        return getPreferenceStore().getBoolean(preference);
    }


    public void setCheckWhileStatements(final boolean check)
    {
        final String preference = getPreferenceIdentifier() + CHECK_WHILE_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, check);
    }


    public String getWhileComment()
    {
        final String preference = getPreferenceIdentifier() + WHILE_COMMENT_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preference, "end while");
        return getPreferenceStore().getString(preference);
    }


    public void setWhileComment(final String comment)
    {
        final String preference = getPreferenceIdentifier() + WHILE_COMMENT_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, comment);
    }


    public boolean getCheckDoStatements()
    {
        final String preference = getPreferenceIdentifier() + CHECK_DO_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preference, true);
        return getPreferenceStore().getBoolean(preference);
    }


    public void setCheckDoStatements(final boolean check)
    {
        final String preference = getPreferenceIdentifier() + CHECK_DO_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, check);
    }


    public String getDoComment()
    {
        final String preference = getPreferenceIdentifier() + DO_COMMENT_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preference, "end do");
        return getPreferenceStore().getString(preference);
    }


    public void setDoComment(final String comment)
    {
        final String preference = getPreferenceIdentifier() + DO_COMMENT_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, comment);
    }


    public boolean isAppropriateFor(final AnalysisTargetType type)
    {
        // The same target filter as for local variables: compilation units and JSP scriptlets.
        final boolean result = (type instanceof CompilationUnitAnalysisTargetType) ||
                               (type instanceof JSPScriptletAnalysisTargetType);
        return result;
    }


    public boolean isAppropriateFor(final AnalysisTarget target)
    {
        final boolean result = (target instanceof CompilationUnitAnalysisTarget) ||
                               (target instanceof JSPScriptletAnalysisTarget);
        return result;
    }


    public void createAnalysisAssistants(final AnalysisContext context)
    {
        // Registers the line assistant that the auditor's constructor fetches, resolving and
        // caching its class in the same way.
        Class lineInfoAssistantClass = DocumentClosingBracesAuditRule.lineInfoAssistantClass;

        if (lineInfoAssistantClass == null)
        {
            try
            {
                lineInfoAssistantClass = Class.forName("com.lanrivia.assist.eclipse.analysis.audit.assistant.LineInfoAssistant");
            }
            catch (final ClassNotFoundException error)
            {
                throw new NoClassDefFoundError(error.getMessage());
            }

            DocumentClosingBracesAuditRule.lineInfoAssistantClass = lineInfoAssistantClass;
        }

        context.createAnalysisAssistant(lineInfoAssistantClass);
    }


    public Analyzer createAnalyzer(final AnalysisContext context)
    {
        // The rule itself serves both as the source of preferences and as the analyzed item.
        return new DocumentClosingBracesCodeAuditor(this, context, this);
    }


    /**
     * This cache is separate from the one in the local-variable rule; it is filled on first use by
     * createAnalysisAssistants or by the auditor constructor.
     */
    static Class lineInfoAssistantClass;
}

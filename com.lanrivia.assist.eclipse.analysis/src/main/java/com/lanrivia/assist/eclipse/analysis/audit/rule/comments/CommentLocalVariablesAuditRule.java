/*
 * Reports each local variable in a declaration statement whose line has no end-of-line comment,
 * and can pass over arrays, collections and maps. The rule registers a line-information assistant
 * on the analysis context in createAnalysisAssistants. The auditor built by createAnalyzer fetches
 * that assistant from the same context, using the same cached class object. The auditor's visit
 * walks the fragments of each declaration, maps the end of each fragment to a line, and records a
 * violation on the variable's name when that line has no end-of-line comment. The skip-collections
 * switch is read from the preference store again for every visited statement.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.comments;

import com.lanrivia.assist.eclipse.analysis.audit.assistant.LineInfoAssistant;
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
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

public class CommentLocalVariablesAuditRule extends CompilationUnitAuditRule
{
    /**
     * Visitor created by createAnalyzer; it holds the rule, for its preference, and the line
     * assistant, for comment positions, until analysisEnded clears the assistant.
     */
    public static class CommentLocalVariablesCodeAuditor extends AbstractCodeAuditor
    {
        /**
         * A class used as a visitor for scanning the code for variable declarations.
         */
        public CommentLocalVariablesCodeAuditor(final CommentLocalVariablesAuditRule ruleToUse,
                                                final AnalysisContext auditContext,
                                                final AnalysisItem itemBeingAnalyzed)
        {
            super(auditContext, itemBeingAnalyzed);
            rule = ruleToUse;

            // Takes the class cached in the rule's static field, so Class.forName runs only while
            // that field is still null; createAnalysisAssistants fills the same field.
            Class lineInfoAssistantClass = CommentLocalVariablesAuditRule.lineInfoAssistantClass;

            if (lineInfoAssistantClass == null)
            {
                try
                {
                    lineInfoAssistantClass = Class.forName("com.lanrivia.assist.eclipse.analysis.audit.assistant.LineInfoAssistant");
                }
                catch (final ClassNotFoundException error)
                {
                    // ClassNotFoundException is checked, so it is rethrown as an Error and the
                    // constructor declares no exceptions.
                    throw new NoClassDefFoundError(error.getMessage());
                }

                CommentLocalVariablesAuditRule.lineInfoAssistantClass = lineInfoAssistantClass;
            }

            // Looked up by the same class object that createAnalysisAssistants passes to the
            // context.
            assistant = (LineInfoAssistant)auditContext.getAnalysisAssistant(lineInfoAssistantClass);
        }


        /**
         * Fragments without a resolved binding are skipped and leave the line tracking unchanged;
         * returning true lets the visitor go on into the statement's children.
         */
        public boolean visit(final VariableDeclarationStatement variableDeclarationStatement)
        {
            final LineInfoBuilder builder = assistant.getBuilder();
            final boolean skipCollections = rule.getSkipCollections();
            final List variables = variableDeclarationStatement.fragments();
            // -1 matches no line index, so the first fragment's line is always looked up. A later
            // fragment on the same line keeps the result of that lookup.
            int previousVariableLineNumber = -1;
            boolean hasComment = false;

            for (int count1 = 0, size1 = variables.size(); count1 < size1; count1++)
            {
                final VariableDeclarationFragment variable = (VariableDeclarationFragment)variables.get(count1);
                final IVariableBinding variableBinding = variable.resolveBinding();

                if (variableBinding != null)
                {
                    // With skipping on, a fragment typed as an array, Collection or Map is passed
                    // over entirely and does not update previousVariableLineNumber; with skipping
                    // off, isCollection is not called.
                    if ((! skipCollections) || (! isCollection(variableBinding.getType())))
                    {
                        // The offset just past the fragment picks the line where the fragment
                        // ends, so in "int a =" followed by "1; // note" on the next line, the
                        // comment on the second line is the one that counts.
                        final int lineNumber = builder.getIndexForOffset(variable.getStartPosition() + variable.getLength());

                        if (lineNumber != previousVariableLineNumber)
                        {
                            final LineInfo lineInfo = assistant.getBuilder().getLineInfoForIndex(lineNumber);

                            // A negative comment start means the line has no end-of-line comment.
                            // Example: in "int a = 1, b = 2; // sizes" both fragments end on one
                            // line, so one lookup finds the comment and neither is reported; split
                            // as "int a = 1," and "b = 2; // sizes" on two lines, only a is
                            // reported.
                            hasComment = (lineInfo.getEndOfLineCommentStart() >= 0);
                        }

                        if (! hasComment)
                        {
                            // The violation covers only the variable's name, and that name is its
                            // single message parameter.
                            final int start = variable.getName().getStartPosition();
                            final int end = start + variable.getName().getLength();
                            final String name = variable.getName().getIdentifier();
                            final AuditViolationImpl violation =
                                new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.commentLocalVariables.uncommented",
                                                       getContext(),
                                                       start,
                                                       end,
                                                       new String[] { name });

                            addViolation(violation);
                        }

                        previousVariableLineNumber = lineNumber;
                    }
                }
            }

            return true;
        }


        public void analysisEnded()
        {
            // visit relies on this reference, so no visit may follow the end of the analysis.
            assistant = null;
        }


        private LineInfoAssistant assistant;
        final CommentLocalVariablesAuditRule rule;


        /**
         * Determines if the specified type is an array or either IS or is a subtype of
         * java.util.Collection or java.util.Map.
         */
        private boolean isCollection(final ITypeBinding type)
        {
            // A null type counts as not a collection, so that fragment is still checked.
            if (type != null)
            {
                if (type.isArray() ||
                    ITypeBindingUtilities.isTypeOrSubtype(type, "java.util", "Collection") ||
                    ITypeBindingUtilities.isTypeOrSubtype(type, "java.util", "Map"))
                {
                    return true;
                }
            }

            return false;
        }
    }


    /**
     * The name of the property containing a preference that indicates whether we should bypass
     * collections.
     */
    protected static final String SKIP_COLLECTIONS_PREFERENCE_SUFFIX = ".skipCollections";


    public boolean getSkipCollections()
    {
        // The key is the rule's preference identifier plus the suffix; registering true as the
        // default first means collections are skipped until the preference is set otherwise.
        final String preference = getPreferenceIdentifier() + SKIP_COLLECTIONS_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preference, true);
        return getPreferenceStore().getBoolean(preference);
    }


    public void setSkipCollections(final boolean flag)
    {
        // Writes the same key that getSkipCollections reads, so the next visited statement sees
        // the new value.
        final String preference = getPreferenceIdentifier() + SKIP_COLLECTIONS_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, flag);
    }


    public boolean isAppropriateFor(final AnalysisTargetType type)
    {
        // Limits the rule to compilation-unit and JSP-scriptlet target types; the overload below
        // applies the same test to concrete targets.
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
        // Registers on the context the assistant that the auditor's constructor later fetches; the
        // class object is resolved once and shared with that constructor through the static field.
        Class lineInfoAssistantClass = CommentLocalVariablesAuditRule.lineInfoAssistantClass;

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

            CommentLocalVariablesAuditRule.lineInfoAssistantClass = lineInfoAssistantClass;
        }

        context.createAnalysisAssistant(lineInfoAssistantClass);
    }


    public Analyzer createAnalyzer(final AnalysisContext context)
    {
        // The rule itself is passed both as the rule whose preference is read and as the item
        // being analyzed.
        return new CommentLocalVariablesCodeAuditor(this, context, this);
    }


    /**
     * Class cache shared by all instances, filled by whichever of createAnalysisAssistants or the
     * auditor constructor runs first.
     */
    static Class lineInfoAssistantClass;
}

package com.lanrivia.eclipse.analysis.spelling.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.AuditViolationResolution;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.eclipse.analysis.spelling.audit.resolution.SpellCheckResolution;
import com.lanrivia.eclipse.analysis.spelling.audit.resolution.SpellingResolutionParameterNames;
import com.lanrivia.eclipse.analysis.spelling.audit.rule.ISpellCheckAuditRule;
import com.lanrivia.eclipse.analysis.spelling.audit.rule.ISpellCheckMultiWordAuditRule;
import com.lanrivia.eclipse.analysis.spelling.audit.rule.SpellCheckAnalyzer;
import com.lanrivia.eclipse.analysis.spelling.audit.util.IdentifierPart;
import com.lanrivia.eclipse.analysis.spelling.audit.util.SpellingUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.spelling.ISpellingProblemCollector;
import org.eclipse.ui.texteditor.spelling.SpellingProblem;

/**
 * Turns the problems that the spelling engine finds in a piece of text into audit violations of
 * the analyzer's rule. The text was taken from the source at <code>position</code>, so a problem
 * at offset n in the document is reported at <code>position + n</code>. Words the rule excludes
 * are not reported; words that look like identifiers are ignored, split into their parts and
 * checked again, or reported, as the identifier response says. When a lone mnemonic ampersand was
 * blanked at <code>mnemonicIndex</code> (two characters in place of one), offsets past it are one
 * less in the source. Each violation offers the engine's proposals for the word, as
 * SpellCheckResolutions, before the resolutions registered for it.
 */
public class SpellingProblemCollector
    implements ISpellingProblemCollector, SpellingResolutionParameterNames
{
    private SpellCheckAnalyzer analyzer;
    private IDocument document;
    private int position;
    private int identifierResponse;
    private int mnemonicIndex;
    private String violationId;
    private SpellingViolationProcessor violationProcessor;
    private ArrayList problems = new ArrayList();

    public SpellingProblemCollector(SpellCheckAnalyzer analyzer, IDocument document, int position, String violationId)
    {
        this(analyzer, document, position, ISpellCheckMultiWordAuditRule.REPORT_IDENTIFIERS, -1, violationId, null);
    }

    public SpellingProblemCollector(SpellCheckAnalyzer analyzer, IDocument document, int position,
        int identifierResponse, int mnemonicIndex, String violationId)
    {
        this(analyzer, document, position, identifierResponse, mnemonicIndex, violationId, null);
    }

    public SpellingProblemCollector(SpellCheckAnalyzer analyzer, IDocument document, int position,
        int identifierResponse, int mnemonicIndex, String violationId, SpellingViolationProcessor violationProcessor)
    {
        this.analyzer = analyzer;
        this.document = document;
        this.position = position;
        this.identifierResponse = identifierResponse;
        this.mnemonicIndex = mnemonicIndex;
        this.violationId = violationId;
        this.violationProcessor = violationProcessor;
    }

    public void beginCollecting()
    {
        problems.clear();
    }

    /**
     * Problems are kept until the engine is done, so that identifier parts can be checked again.
     */
    public void accept(SpellingProblem problem)
    {
        problems.add(problem);
    }

    public void endCollecting()
    {
        for (int i = 0; i < problems.size(); i++)
        {
            SpellingProblem problem = (SpellingProblem) problems.get(i);
            try
            {
                report(problem, document.get(problem.getOffset(), problem.getLength()), problem.getOffset());
            }
            catch (BadLocationException exception)
            {
                Logger.log("Spelling problem outside of the checked text", exception);
            }
        }
        problems.clear();
    }

    private void report(final SpellingProblem problem, String word, final int offset)
    {
        if (SpellingUtilities.mightBeIdentifier(word))
        {
            if (identifierResponse == ISpellCheckMultiWordAuditRule.IGNORE_IDENTIFIERS)
            {
                return;
            }
            if (identifierResponse == ISpellCheckMultiWordAuditRule.SPLIT_IDENTIFIERS)
            {
                IdentifierPart[] parts = SpellingUtilities.divideIdentifier(word);
                for (int i = 0; i < parts.length; i++)
                {
                    SpellingUtilities.spellCheck(parts[i].getPart(), analyzer,
                        getSourceOffset(offset) + parts[i].getStart(), violationId);
                }
                return;
            }
        }
        AnalysisItem rule = analyzer.getAnalysisItem();
        if (rule instanceof ISpellCheckAuditRule && ((ISpellCheckAuditRule) rule).isExcluded(word))
        {
            return;
        }
        int start = getSourceOffset(offset);
        AuditViolationImpl violation = new AuditViolationImpl(
            violationId, analyzer.getAuditContext(), start, start + word.length(), new Object[] { word })
        {
            private AuditViolationResolution[] resolutions;

            public AuditViolationResolution[] getResolutions()
            {
                if (resolutions == null)
                {
                    ICompletionProposal[] proposals = problem.getProposals();
                    int count = proposals == null ? 0 : proposals.length;
                    AuditViolationResolution[] registered = super.getResolutions();
                    resolutions = new AuditViolationResolution[count + registered.length];
                    for (int i = 0; i < count; i++)
                    {
                        resolutions[i] = new SpellCheckResolution(proposals[i], document, offset);
                    }
                    System.arraycopy(registered, 0, resolutions, count, registered.length);
                }
                return resolutions;
            }
        };
        violation.setResolutionParameter(WORD_TO_ADD, word);
        if (violationProcessor != null)
        {
            violationProcessor.processViolation(violation);
        }
        analyzer.getAuditContext().addViolation(violation);
    }

    private int getSourceOffset(int offset)
    {
        if (mnemonicIndex >= 0 && offset > mnemonicIndex)
        {
            return position + offset - 1;
        }
        return position + offset;
    }
}

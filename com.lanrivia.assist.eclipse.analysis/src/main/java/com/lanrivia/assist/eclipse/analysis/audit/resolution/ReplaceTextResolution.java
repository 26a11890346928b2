/*
 * Replaces text to resolve a violation. canResolve, getModifiedRange and resolve all read the
 * range and text through AnalysisResolutionUtilities under this resolution's identifier, so a
 * violation missing either one cannot be resolved. resolve reads them again rather than relying on
 * an earlier canResolve.
 */
package com.lanrivia.assist.eclipse.analysis.audit.resolution;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Resolves a violation by replacing the range of text that the rule named for this resolution
 * (see <code>AnalysisResolutionUtilities</code>) with the replacement text.
 */
public class ReplaceTextResolution extends AbstractAuditViolationResolution
{
    public boolean canResolve(AuditViolation violation)
    {
        return super.canResolve(violation)
            && getModifiedRange(violation) != null
            && AnalysisResolutionUtilities.getResolutionReplacementText(violation, getIdentifier()) != null;
    }

    public CharacterRange getModifiedRange(AuditViolation violation)
    {
        return AnalysisResolutionUtilities.getResolutionReplacementRange(violation, getIdentifier());
    }

    public void resolve(AuditViolation violation, TextualResourceEditor editor, IProgressMonitor progressMonitor)
        throws ResolutionException
    {
        CharacterRange range = getModifiedRange(violation);
        String text = AnalysisResolutionUtilities.getResolutionReplacementText(violation, getIdentifier());
        // Because of short-circuiting, the editor is called only when both the range and the text
        // are present; a false answer from the editor fails the same way as a missing parameter.
        if (range == null || text == null || !editor.replaceText(range.getStartIndex(), range.getEndIndex(), text))
        {
            throw new ResolutionException("Could not replace the text for " + getIdentifier());
        }
        // This line is reached only after a successful replacement, so a failed one leaves the
        // violation unmarked.
        violation.markUserResolved();
    }
}

package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.AuditViolationResolution;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionException;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.TextualResourceEditor;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.TextualResourceEditorFactory;

import java.util.Comparator;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A violation together with the resolution chosen to resolve it.
 */
public class ResolvableViolation
{
    /**
     * Orders resolvable violations by the start of their modified ranges, the last first, so that
     * resolving them in order leaves the ranges of those still to come where they were.
     */
    public static final Comparator SORT_BY_START_REVERSED = new Comparator()
    {
        public int compare(Object first, Object second)
        {
            int firstStart = ((ResolvableViolation) first).getModifiedRange().getStartIndex();
            int secondStart = ((ResolvableViolation) second).getModifiedRange().getStartIndex();
            return secondStart < firstStart ? -1 : (secondStart == firstStart ? 0 : 1);
        }
    };

    private final AuditViolation violation;

    private final AuditViolationResolution resolution;

    public ResolvableViolation(AuditViolation violation, AuditViolationResolution resolution)
    {
        this.violation = violation;
        this.resolution = resolution;
    }

    public AuditViolation getViolation()
    {
        return violation;
    }

    public AuditViolationResolution getResolution()
    {
        return resolution;
    }

    public CharacterRange getModifiedRange()
    {
        return resolution.getModifiedRange(violation);
    }

    /**
     * Resolve the violation through an editor of its resource made by the factory.
     */
    public void resolve(TextualResourceEditorFactory factory, IProgressMonitor monitor) throws ResolutionException
    {
        TextualResourceEditor editor = factory.createEditor(violation);
        if (editor == null)
        {
            throw new ResolutionException("No editor for " + violation.getResource());
        }
        try
        {
            resolution.resolve(violation, editor, monitor);
        }
        finally
        {
            editor.doneEditing();
        }
    }
}

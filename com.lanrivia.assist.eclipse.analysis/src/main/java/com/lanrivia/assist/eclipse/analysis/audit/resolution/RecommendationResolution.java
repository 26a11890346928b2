package com.lanrivia.assist.eclipse.analysis.audit.resolution;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The resolution of a descriptor that names no class: it only recommends what to do, in its
 * description, and changes nothing.
 */
public class RecommendationResolution extends AbstractAuditViolationResolution
{
    public boolean canResolve(AuditViolation violation)
    {
        return false;
    }

    public boolean isSupported()
    {
        return false;
    }

    public CharacterRange getModifiedRange(AuditViolation violation)
    {
        return null;
    }

    public void resolve(AuditViolation violation, TextualResourceEditor editor, IProgressMonitor progressMonitor)
        throws ResolutionException
    {
        throw new ResolutionException("A recommendation cannot be applied: " + getIdentifier());
    }
}

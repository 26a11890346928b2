package com.lanrivia.assist.eclipse.analysis.audit.resolution;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationResolutionDescriptor;

/**
 * Base of the resolutions: the identifier, name, description and flags come from the descriptor
 * the resolution was created from, formatted with the violation's parameters.
 */
public abstract class AbstractAuditViolationResolution implements AuditViolationResolution
{
    protected static final Object[] EMPTY_PARAMETERS = new Object[0];

    private AuditViolationResolutionDescriptor descriptor;

    public AuditViolationResolutionDescriptor getDescriptor()
    {
        return descriptor;
    }

    public void setDescriptor(AuditViolationResolutionDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    public String getIdentifier()
    {
        return descriptor.getIdentifier();
    }

    public String getName(AuditViolation violation)
    {
        return descriptor.getName(getParameters(violation));
    }

    public String getDescription(AuditViolation violation)
    {
        return descriptor.getDescription(getParameters(violation));
    }

    /**
     * Return the parameters that the name and description are formatted with: by default the
     * violation's own.
     */
    protected Object[] getParameters(AuditViolation violation)
    {
        return violation == null ? EMPTY_PARAMETERS : ((AuditViolationImpl) violation).getParameters();
    }

    /**
     * Answer whether the violation is unchanged since it was found and not yet resolved.
     */
    public boolean canResolve(AuditViolation violation)
    {
        return violation.canBeResolved() && !violation.hasBeenResolved();
    }

    /**
     * Return the violation's resolution parameter of the given name, as set for this resolution
     * (prefixed with its identifier and a dot) or else as set for any resolution.
     */
    protected Object getResolutionParameter(AuditViolation violation, String name)
    {
        return AnalysisResolutionUtilities.getParameter(violation, getIdentifier(), name);
    }

    public boolean isAppropriateForMultipleViolations()
    {
        return descriptor != null && descriptor.isAppropriateForMultipleViolations();
    }

    public boolean isSupported()
    {
        return true;
    }
}

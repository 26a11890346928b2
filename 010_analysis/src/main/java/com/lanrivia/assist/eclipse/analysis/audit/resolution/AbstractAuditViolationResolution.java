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
        return descriptor.getName(((AuditViolationImpl) violation).getParameters());
    }

    public String getDescription(AuditViolation violation)
    {
        return descriptor.getDescription(((AuditViolationImpl) violation).getParameters());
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

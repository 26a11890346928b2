package com.lanrivia.assist.eclipse.analysis.audit.resolution;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationResolutionDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A way of resolving an audit violation, such as replacing the offending text. Instances are
 * created from the resolution descriptors of a violation's descriptor.
 */
public interface AuditViolationResolution
{
    public String getIdentifier();

    public String getName(AuditViolation violation);

    public String getDescription(AuditViolation violation);

    /**
     * Answer whether this resolution can resolve the violation.
     */
    public boolean canResolve(AuditViolation violation);

    /**
     * Answer whether this resolution can be applied to many violations at once.
     */
    public boolean isAppropriateForMultipleViolations();

    /**
     * Answer whether applying this resolution changes the source; a resolution that only
     * recommends does not.
     */
    public boolean isSupported();

    /**
     * Return the range of text that resolving the violation changes, or <code>null</code> if it
     * changes no text.
     */
    public CharacterRange getModifiedRange(AuditViolation violation);

    public void resolve(AuditViolation violation, TextualResourceEditor editor, IProgressMonitor progressMonitor)
        throws ResolutionException;

    public void setDescriptor(AuditViolationResolutionDescriptor descriptor);
}

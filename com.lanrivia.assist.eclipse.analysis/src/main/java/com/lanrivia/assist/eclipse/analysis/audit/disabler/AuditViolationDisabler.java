/*
 * Contract for filters that decide whether an audit violation is kept: in the implementations
 * shown, selects returns false to suppress a violation and true to keep it.
 */
package com.lanrivia.assist.eclipse.analysis.audit.disabler;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;

import org.eclipse.core.runtime.IConfigurationElement;

public interface AuditViolationDisabler
{
    public IConfigurationElement getConfigurationElement();
    public void setConfigurationElement(IConfigurationElement configurationElement);

    public boolean isEnabled();
    public boolean selects(AuditContext context, AuditViolation violation);
}

/*
 * Base for disablers that keep the configuration element they were created from, leaving isEnabled
 * and selects to subclasses; the field stays null until set.
 */
package com.lanrivia.assist.eclipse.analysis.audit.disabler;

import org.eclipse.core.runtime.IConfigurationElement;

public abstract class AbstractViolationDisabler implements AuditViolationDisabler
{
    private IConfigurationElement configurationElement;

    public IConfigurationElement getConfigurationElement()
    {
        return configurationElement;
    }

    public void setConfigurationElement(IConfigurationElement configurationElement)
    {
        this.configurationElement = configurationElement;
    }
}

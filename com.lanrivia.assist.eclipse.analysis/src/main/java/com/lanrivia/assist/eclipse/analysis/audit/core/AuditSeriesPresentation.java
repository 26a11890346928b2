package com.lanrivia.assist.eclipse.analysis.audit.core;

import java.util.Map;
import java.util.TreeMap;

/**
 * One way of presenting an audit series (a graph or a table), identified by the descriptor it was
 * created from and configured by named string parameters.
 */
public class AuditSeriesPresentation
{
    private AuditSeriesPresentationDescriptor descriptor;

    /**
     * The parameter values, kept in name order so that they are written in a stable order.
     */
    private final Map parameters = new TreeMap();

    public AuditSeriesPresentationDescriptor getDescriptor()
    {
        return descriptor;
    }

    public void setDescriptor(AuditSeriesPresentationDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    public String getIdentifier()
    {
        return descriptor == null ? null : descriptor.getIdentifier();
    }

    public String getName()
    {
        return descriptor == null ? null : descriptor.getName();
    }

    public String[] getParameterNames()
    {
        return (String[]) parameters.keySet().toArray(new String[parameters.size()]);
    }

    public String getStringParameter(String name, String defaultValue)
    {
        String value = (String) parameters.get(name);
        return value == null ? defaultValue : value;
    }

    public boolean getBooleanParameter(String name, boolean defaultValue)
    {
        String value = (String) parameters.get(name);
        return value == null ? defaultValue : Boolean.valueOf(value).booleanValue();
    }

    public void setParameter(String name, String value)
    {
        parameters.put(name, value);
    }

    public void setParameter(String name, boolean value)
    {
        parameters.put(name, String.valueOf(value));
    }

    /**
     * Return a presentation from the same descriptor with the same parameter values.
     */
    public AuditSeriesPresentation copy()
    {
        AuditSeriesPresentation copy = descriptor == null ? new AuditSeriesPresentation() : descriptor.createPresentation();
        copy.setDescriptor(descriptor);
        copy.parameters.clear();
        copy.parameters.putAll(parameters);
        return copy;
    }
}

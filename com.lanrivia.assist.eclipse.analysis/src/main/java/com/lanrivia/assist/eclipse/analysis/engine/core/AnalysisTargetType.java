package com.lanrivia.assist.eclipse.analysis.engine.core;

/**
 * A kind of target that analyses can be performed on (Java compilation units, XML files, ...).
 * Instances are created from the <code>analysis_target</code> extension point, which also supplies
 * their identifier and name, and are compared by identity.
 */
public abstract class AnalysisTargetType
{
    /**
     * The identifier of this type, as given in the extension.
     */
    private String identifier;

    /**
     * The name of this type, as given in the extension.
     */
    private String name;

    public AnalysisTargetType()
    {
        super();
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Add to the target set the targets of this type that are found in the specified object (a
     * resource, a Java element, ...). Objects that hold no target of this type add nothing.
     */
    public abstract void addAnalysisTargets(AnalysisTargetSet targetSet, Object object);

}

/*
 * Gives contributors a settable id and name and makes every contribution method return an empty
 * array, so a subclass overrides only what it adds. The id and the name stay null until their
 * setters are called.
 */
package com.lanrivia.assist.eclipse.junit.generation.core;

import com.lanrivia.assist.eclipse.junit.generation.parser.TargetTypeParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;

/**
 * The base of test generation contributors: it holds the id and name and contributes nothing until
 * a subclass overrides a method.
 */
public abstract class AbstractTestGenerationContributor implements TestGenerationContributor
{
    private String id;
    private String name;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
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
     * Every call returns a new empty array, never null, whatever the preferences, so callers can
     * loop over the result without a null check; the two methods below behave the same way.
     */
    public TargetTypeParserHelper[] getTargetTypeParserHelpers(TestGenerationPreferences preferences)
    {
        return new TargetTypeParserHelper[0];
    }

    public ValueFactory[] getValueFactories(TestGenerationPreferences preferences)
    {
        return new ValueFactory[0];
    }

    public String[] getExecutionClasspathEntries(TestGenerationPreferences preferences)
    {
        return new String[0];
    }
}

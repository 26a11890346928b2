package com.lanrivia.assist.eclipse.junit.generation.core;

import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension;

import java.util.LinkedHashSet;

/**
 * A type test generation bid combines a type test generator with the level of interest it has in
 * generating tests for a type, an optional explanation shown to users, and the framework
 * extensions the generated tests need.
 */
public class TypeTestGenerationBid
{
    private final TypeTestGenerator generator;
    private final int interestLevel;
    private final String explanation;
    private LinkedHashSet requiredExtensions;

    public TypeTestGenerationBid(TypeTestGenerator generator, int interestLevel)
    {
        this(generator, interestLevel, null);
    }

    /**
     * A bid with no interest; the explanation says why.
     */
    public TypeTestGenerationBid(TypeTestGenerator generator, String explanation)
    {
        this(generator, InterestLevel.NO_INTEREST, explanation);
    }

    public TypeTestGenerationBid(TypeTestGenerator generator, int interestLevel, String explanation)
    {
        if (interestLevel < InterestLevel.NO_INTEREST || interestLevel > InterestLevel.HIGH_INTEREST)
        {
            throw new IllegalArgumentException("Invalid interest level: " + interestLevel);
        }
        this.generator = generator;
        this.interestLevel = interestLevel;
        this.explanation = explanation;
    }

    public TypeTestGenerator getGenerator()
    {
        return generator;
    }

    public int getInterestLevel()
    {
        return interestLevel;
    }

    public String getExplanation()
    {
        return explanation;
    }

    public JavaTestFrameworkExtension[] getRequiredExtensions()
    {
        if (requiredExtensions == null) return JavaTestFrameworkExtension.EMPTY_ARRAY;
        return (JavaTestFrameworkExtension[]) requiredExtensions.toArray(new JavaTestFrameworkExtension[requiredExtensions.size()]);
    }

    public void addRequiredExtension(JavaTestFrameworkExtension extension)
    {
        if (requiredExtensions == null) requiredExtensions = new LinkedHashSet();
        requiredExtensions.add(extension);
    }

}

package com.lanrivia.assist.eclipse.junit.generation.util;

import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestFixture;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;

import java.util.NoSuchElementException;

/**
 * Iterator for fixtures and arguments that doesn't do the naive thing and loop over
 * all arguments for a given fixture before moving to the next fixture.  Instead, it
 * intelligently iterates through all possible combinations, looping on both.
 * 
 *
 */
public class IntelligentArgumentIterator implements ArgumentIterator
{
    /**
     * Each combination is laid out as the fixture at index 0, then argumentCount arguments, then
     * valueCount other values at the end.
     */
    private int argumentCount;
    private int valueCount;
    private MultiValuedIterator baseIterator;
    private boolean hasNext;
    private Object[] currentResults;
    
    /**
     * Constructs an IntelligentArgumentIterator with and array of fixture options and 
     * the associated array of argument options.
     * 
     * @param fixtureOptions the options for the list of fixtures.
     * @param argumentOptions the options for the argument values.
     */
    public IntelligentArgumentIterator(
                ProposedUnitTestFixture[] fixtureOptions,
                ExecutableExpression[][] argumentOptions)
    {
        //the number of arguments
        this.argumentCount = argumentOptions.length;
        //the number of other values -- none
        this.valueCount = 0;
        
        //the joined list of inputs for iteration.
        Object[][] inputOptions = new Object[1 + this.argumentCount][];
        
        //the fixtures
        inputOptions[0] = fixtureOptions;
        //the arguments
        System.arraycopy(argumentOptions, 0, inputOptions, 1, this.argumentCount);
        
        // For example, 2 argument option lists give 3 input lists: fixtures at 0 and arguments at
        // 1 and 2.
        this.baseIterator = new MultiValuedIterator(inputOptions);
        
        //grab an initial next -- not everything will have an arg combination.
        this.hasNext = this.baseIterator.hasNext();
    }
    
    /**
     * Constructs an IntelligentArgumentIterator with (at least) and array of fixture options and 
     * the associated array of argument options.
     * 
     * @param fixtureOptions the options for the list of fixtures.
     * @param argumentOptions the options for the argument values.
     * @param otherValueOptions options for other values.
     */
    public IntelligentArgumentIterator(
            ProposedUnitTestFixture[] fixtureOptions,
            ExecutableExpression[][] argumentOptions,
            ExecutableExpression[][] otherValueOptions)
    {
        //the number of arguments
        this.argumentCount = argumentOptions.length;
        //the number of other values
        this.valueCount = otherValueOptions.length;
        
        //the joined list of inputs for iteration.
        Object[][] inputOptions = new Object[1 + this.argumentCount + this.valueCount][];
        
        //the fixtures
        inputOptions[0] = fixtureOptions;
        //the arguments
        System.arraycopy(argumentOptions, 0, inputOptions, 1, this.argumentCount);
        //the other values
        System.arraycopy(otherValueOptions, 0, inputOptions, 1 + this.argumentCount, this.valueCount);
        
        // For example, 2 argument lists and 1 other value list give 4 input lists, with the other
        // values at 3.
        this.baseIterator = new MultiValuedIterator(inputOptions);
        
        //grab an initial next -- not everything will have an arg combination.
        this.hasNext = this.baseIterator.hasNext();
    }
    
    /* (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.junit.generation.util.ArgumentIterator#hasNext()
     */
    public boolean hasNext()
    {
        // Stays true after the last combination has been read, and only turns false once advance
        // finds the base iterator exhausted.
        return this.hasNext;
    }

    /* (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.junit.generation.util.ArgumentIterator#getFixture()
     */
    public ProposedUnitTestFixture getFixture()
    {
        //view this as a null? this is a vague spec -
        //basically anything using Iterator should
        //throw it.
        if (!this.hasNext)
        {
            throw new NoSuchElementException();
        }
        
        // The constructor fetches no combination, so the first getter call pulls the first one.
        // Later combinations come only from advance.
        if (this.currentResults == null)
        {
            this.advance();
        }

        return (ProposedUnitTestFixture) this.currentResults[0];
    }
    
    /* (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.junit.generation.util.ArgumentIterator#getArguments()
     */
    public ExecutableExpression[] getArguments()
    {
        if (!this.hasNext)
        {
            throw new NoSuchElementException();
        }
        
        if (this.currentResults == null)
        {
            this.advance();
        }
        
        ExecutableExpression[] arguments = new ExecutableExpression[this.argumentCount];
        // The arguments are copied, so changes to the returned array do not alter the stored
        // combination.
        System.arraycopy(this.currentResults, 1, arguments, 0, argumentCount);
        
        return arguments;
    }
    
    /**
     * 
     * @return the other values of the current combination.
     */
    public ExecutableExpression[] getOtherValues()
    {
        if (!this.hasNext)
        {
            throw new NoSuchElementException();
        }
        
        if (this.currentResults == null)
        {
            this.advance();
        }
        
        ExecutableExpression[] otherValues = new ExecutableExpression[this.valueCount];
        // Other values are taken from the end of the combination. With the two-argument
        // constructor valueCount is 0, so the array is empty.
        System.arraycopy(this.currentResults, this.currentResults.length - valueCount, otherValues, 0, valueCount);
        
        return otherValues;
    }

    /**
     * Advance the iterator.
     */
    public void advance()
    {
        //  See if we can move forward?
        if (this.baseIterator.hasNext())
        {
            this.currentResults = this.baseIterator.next();
        }
        else
        {
            // Clearing hasNext makes every getter throw NoSuchElementException from here on.
            this.currentResults = null;
            //no more...
            this.hasNext = false;
        }
    }
}

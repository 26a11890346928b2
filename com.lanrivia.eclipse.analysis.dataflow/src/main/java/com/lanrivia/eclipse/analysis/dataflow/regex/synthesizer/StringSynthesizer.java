package com.lanrivia.eclipse.analysis.dataflow.regex.synthesizer;

/**
 * <code>StringSynthesizer</code> defines the protocol that allows an object to
 * iteratively construct a string.  The object may be reset back to the
 * beginning, or it may achieve a minimized state (i.e. it cannot be advanced
 * further).  The value of the synthesized string is not guaranteed to be unique,
 * as it depends on the implementation of the synthesizer.
 *
 */
public interface StringSynthesizer
{

    /**
     * Returns whether this synthesizer has a synthesizable value.  Synthesizers
     * may become incapable of synthesizing a value after continuous modification.
     * This causes the synthesizer to return <code>false</code>.  If a value is
     * <code>false</code>, then calling <code>getValue()</code> will return undefined
     * results.
     */
    boolean hasValue();

    /**
     * Returns the string that this synthesizer currently generates.  If the state
     * of the synthesizer is not valid (i.e. <code>hasValue()</code> returns false)
     * then this method returns undefined results.
     */
    String getValue();

    /**
     * Advances this synthesizer to its next state.  The synthesized string is
     * guaranteed to be unique until the synthesizer has permanently advanced its
     * state
     */
    void advance();

    /**
     * Resets the state of this synthesizer.  Objects that have been advanced to
     * its maximum state may be reset back to the beginning to start the synthesis
     * process again.
     */
    void reset();

}

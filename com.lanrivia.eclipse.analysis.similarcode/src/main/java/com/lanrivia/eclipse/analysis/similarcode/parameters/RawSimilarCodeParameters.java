/*
 * Concrete settings object bundling one algorithm parameter set, one parser parameter set and the
 * complete-sequences flag.
 */
package com.lanrivia.eclipse.analysis.similarcode.parameters;

import com.lanrivia.cpminer.core.CPMinerParameters;

public class RawSimilarCodeParameters implements SimilarCodeParameters
{
    private final RawCPMinerParameters algorithmParameters;
    private final RawSourceParserParameters parserPreferences;
    private boolean completeSequencesOnly;
    
    public RawSimilarCodeParameters()
    {
        this.algorithmParameters = new RawCPMinerParameters();
        this.parserPreferences = new RawSourceParserParameters();
        this.completeSequencesOnly = false;
    }
    
    public boolean isCompleteSequencesOnly()
    {
        return completeSequencesOnly;
    }
    public void setCompleteSequencesOnly(boolean completeSequencesOnly)
    {
        this.completeSequencesOnly = completeSequencesOnly;
    }
    
    /**
     * This and getModifiableAlgorithmParameters return the same object, typed read-only or
     * writable, so changes made through the writable getter show here; the parser preference
     * getters pair the same way.
     */
    public CPMinerParameters getAlgorithmParameters()
    {
        return algorithmParameters;
    }
    
    public SourceParserParameters getParserPreferences()
    {
        return parserPreferences;
    }
    
    public RawCPMinerParameters getModifiableAlgorithmParameters()
    {
        return algorithmParameters;
    }
    
    public RawSourceParserParameters getModifiableParserPreferences()
    {
        return parserPreferences;
    }
}

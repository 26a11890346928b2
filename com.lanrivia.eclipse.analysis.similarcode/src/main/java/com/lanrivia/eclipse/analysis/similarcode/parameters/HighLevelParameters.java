/*
 * Holds the user-facing analysis choices, a search mode, a strictness and a longer-search flag,
 * and turns them into a fresh RawSimilarCodeParameters on each buildParameters call. It also adds
 * short phrases describing the choices to a caller's collection.
 */
package com.lanrivia.eclipse.analysis.similarcode.parameters;

import com.lanrivia.eclipse.debug.Logger;

import java.util.Collection;

public class HighLevelParameters
{
    private SearchMode searchMode;
    private boolean longerSearch;
    private Strictness strictness;

    
    public HighLevelParameters()
    {
        this.searchMode = SearchMode.FOR_REFACTORING;
        this.longerSearch = false;
        this.strictness = Strictness.LOOSE;
    }

    public boolean isLongerSearch()
    {
        return longerSearch;
    }

    public void setLongerSearch(boolean longSearch)
    {
        this.longerSearch = longSearch;
    }

    public SearchMode getSearchMode()
    {
        return searchMode;
    }

    public void setSearchMode(SearchMode searchMode)
    {
        // A null mode is logged and replaced by the default, so the field never holds null.
        if (searchMode == null)
        {
            Logger.log("Null search mode; defaulting to FOR_REFACTORING", new IllegalArgumentException("search mode cannot be null"));
            this.searchMode = SearchMode.FOR_REFACTORING;
        }
        else
            this.searchMode = searchMode;
    }
    
    public Strictness getStrictness()
    {
        return strictness;
    }

    public void setStrictness(Strictness strictness)
    {
        if (strictness == null)
        {
            Logger.log("Null strictness; defaulting to LOOSE", new IllegalArgumentException("strictness cannot be null"));
            this.strictness = Strictness.LOOSE;
        }
        else
            this.strictness = strictness;
    }

    public SimilarCodeParameters buildParameters()
    {
        // Order matters: the search mode is applied first, then quality and gaps from
        // longerSearch, then strictness last, so STRICT's zero gaps override longerSearch; e.g.
        // longerSearch with STRICT gives quality 1.0, maxGap 0 and maxTotalGap 0, while with LOOSE
        // it keeps 1.0, 1 and 3.
        RawSimilarCodeParameters params = new RawSimilarCodeParameters();
        
        searchMode.applyToParameters(params);

        params.getModifiableAlgorithmParameters().setAlgorithmQuality(longerSearch? 1.0 : 0.0);
        
        params.getModifiableAlgorithmParameters().setMaxGap(longerSearch? 1 : 0);
        params.getModifiableAlgorithmParameters().setMaxTotalGap(longerSearch? 3 : 1);

        strictness.applyToParameters(params);
        
        return params;
    }

    
    public void addToClarifications(Collection clarificationStrings)
    {
        // Modes without a phrase are skipped; e.g. FOR_REFACTORING, LOOSE and a longer search add
        // "for refactoring" and "longer search".
        if (getSearchMode() != null)
            addClarification(clarificationStrings, getSearchMode().getDescriptionClarification());
        if (getStrictness() != null)
            addClarification(clarificationStrings, getStrictness().getDescriptionClarification());
        if (longerSearch)
            clarificationStrings.add("longer search");
    }
    
    private void addClarification(Collection clarificationStrings, String modeClarification)
    {
        if (modeClarification != null)
            clarificationStrings.add(modeClarification);
    }
}

/*
 * Fixed set of search modes built as anonymous subclasses, each giving a name, an optional
 * description phrase and a setting for the complete-sequences flag. The name is both the lookup
 * key for forName and the value the exporter writes.
 */
package com.lanrivia.eclipse.analysis.similarcode.parameters;

import java.util.HashMap;
import java.util.Map;

public abstract class SearchMode
{
	public final static SearchMode FOR_REFACTORING = new SearchMode()
	{
        public void applyToParameters(RawSimilarCodeParameters params)
        {
            params.setCompleteSequencesOnly(true);
        }

		public String getName()
        {
			return "refactoring";
		}

        public String getDescriptionClarification()
        {
            return "for refactoring";
        }
    };

	public final static SearchMode FOR_RENAMING_ERRORS = new SearchMode()
	{
        public void applyToParameters(RawSimilarCodeParameters params)
        {
            params.setCompleteSequencesOnly(false);
        }
        
		public String getName()
        {
			return "renaming-errors";
		}

        public String getDescriptionClarification()
        {
            return "for renaming errors";
        }
    };

	public final static SearchMode FOR_SIMILAR_SNIPPETS = new SearchMode()
	{
        public void applyToParameters(RawSimilarCodeParameters params)
        {
            // Same effect as FOR_RENAMING_ERRORS; the two differ only in name and description
            // phrase, and this one has no phrase.
            params.setCompleteSequencesOnly(false);
        }
        
		public String getName()
        {
			return "similar-snippets";
		}

        public String getDescriptionClarification()
        {
            return null;
        }
    };

    /**
     * Must stay declared above the static block, since static initializers run in text order and
     * add would otherwise find the map null.
     */
    private static final Map namesToValues = new HashMap();

	static
	{
		add(FOR_REFACTORING);
		add(FOR_RENAMING_ERRORS);
		add(FOR_SIMILAR_SNIPPETS);
	}

	public abstract String getName();
    public abstract String getDescriptionClarification();
    public abstract void applyToParameters(RawSimilarCodeParameters params);

	private static void add(SearchMode mode)
	{
		namesToValues.put(mode.getName(), mode);
	}

	public static SearchMode forName(String name)
	{
		// Returns null for an unknown name; HighLevelParameters.setSearchMode replaces such a null
		// by FOR_REFACTORING.
		return (SearchMode) namesToValues.get(name);
	}
}

/*
 * Two fixed strictness levels as anonymous subclasses that write parser flags, and for STRICT also
 * the gap limits, into a RawSimilarCodeParameters, with name lookup as in SearchMode.
 * HighLevelParameters applies strictness last, so the values set here win over earlier ones.
 */
package com.lanrivia.eclipse.analysis.similarcode.parameters;

import java.util.HashMap;
import java.util.Map;

public abstract class Strictness
{
	public final static Strictness STRICT = new Strictness()
	{
        public void applyToParameters(RawSimilarCodeParameters params)
        {
            params.getModifiableParserPreferences().setMergingConstants(false);
            params.getModifiableParserPreferences().setMergingIdentifiers(false);
            params.getModifiableParserPreferences().setMappingToMetaType(false);
            params.getModifiableParserPreferences().setUsingBindings(true);
            params.getModifiableParserPreferences().setIgnoringParenthesesInExpressions(false);
            // Both gap limits are zeroed, overriding what buildParameters set from longerSearch.
            params.getModifiableAlgorithmParameters().setMaxGap(0);
            params.getModifiableAlgorithmParameters().setMaxTotalGap(0);
        }

		public String getName()
        {
			return "strict";
		}

        public String getDescriptionClarification()
        {
            return "strict";
        }
    };

	public final static Strictness LOOSE = new Strictness()
	{
        public void applyToParameters(RawSimilarCodeParameters params)
        {
            // LOOSE leaves the gap limits as buildParameters set them; neither level sets the
            // array-declaration flag, so it keeps its default of true.
            params.getModifiableParserPreferences().setMergingConstants(true);
            params.getModifiableParserPreferences().setMergingIdentifiers(true);
            params.getModifiableParserPreferences().setMappingToMetaType(true);
            params.getModifiableParserPreferences().setUsingBindings(true);
            params.getModifiableParserPreferences().setIgnoringParenthesesInExpressions(true);
        }

		public String getName()
        {
			return "loose";
		}

        public String getDescriptionClarification()
        {
            // No phrase, so a loose analysis adds nothing to the description clarifications.
            return null;
        }
    };

    private static final Map namesToValues = new HashMap();

	/**
	 * Like SearchMode, this block has to follow the map declaration.
	 */
	static
	{
		add(STRICT);
		add(LOOSE);
	}

	public abstract String getName();
    public abstract String getDescriptionClarification();
    public abstract void applyToParameters(RawSimilarCodeParameters params);

	private static void add(Strictness mode)
	{
		namesToValues.put(mode.getName(), mode);
	}

	public static Strictness forName(String name)
	{
		// Returns null for an unknown name.
		return (Strictness) namesToValues.get(name);
	}
}

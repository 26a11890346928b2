package com.lanrivia.assist.eclipse.analysis.audit.rule;

/**
 * The base of the rules that compare names: two names are similar when they differ, are both at
 * least the minimum length long, differ in no more than the allowed number of characters (edits)
 * and share at least the required percentage of their characters.
 */
public abstract class NameComparisonAuditRule extends CompilationUnitAuditRule
{
	protected static final String MIN_NAME_LENGTH_PREFERENCE_SUFFIX = ".minNameLength"; //$NON-NLS-1$
	protected static final String MAX_EDIT_DISTANCE_PREFERENCE_SUFFIX = ".maxEditDistance"; //$NON-NLS-1$
	protected static final String PERCENT_SIMILAR_PREFERENCE_SUFFIX = ".percentSimilar"; //$NON-NLS-1$

	public static int getMinNameLengthDefault()
	{
		return 4;
	}

	public static int getMaxEditDistanceDefault()
	{
		return 1;
	}

	public static int getPercentSimilarDefault()
	{
		return 75;
	}

	public int getMinNameLength()
	{
		return getIntPreference(MIN_NAME_LENGTH_PREFERENCE_SUFFIX, getMinNameLengthDefault());
	}

	public void setMinNameLength(int length)
	{
		setIntPreference(MIN_NAME_LENGTH_PREFERENCE_SUFFIX, length, getMinNameLengthDefault());
	}

	public int getMaxEditDistance()
	{
		return getIntPreference(MAX_EDIT_DISTANCE_PREFERENCE_SUFFIX, getMaxEditDistanceDefault());
	}

	public void setMaxEditDistance(int distance)
	{
		setIntPreference(MAX_EDIT_DISTANCE_PREFERENCE_SUFFIX, distance, getMaxEditDistanceDefault());
	}

	public int getPercentSimilar()
	{
		return getIntPreference(PERCENT_SIMILAR_PREFERENCE_SUFFIX, getPercentSimilarDefault());
	}

	public void setPercentSimilar(int percent)
	{
		setIntPreference(PERCENT_SIMILAR_PREFERENCE_SUFFIX, percent, getPercentSimilarDefault());
	}

	/**
	 * Answers whether the two different names are similar under this rule's settings.
	 */
	public boolean areSimilar(String name, String otherName)
	{
		if (name.equals(otherName) || name.length() < getMinNameLength() || otherName.length() < getMinNameLength())
			return false;
		int distance = getEditDistance(name, otherName);
		int longer = Math.max(name.length(), otherName.length());
		return distance <= getMaxEditDistance() && (longer - distance) * 100 >= getPercentSimilar() * longer;
	}

	/**
	 * The number of single character insertions, deletions and replacements that turn one name into
	 * the other.
	 */
	public static int getEditDistance(String name, String otherName)
	{
		int[] previous = new int[otherName.length() + 1];
		int[] current = new int[otherName.length() + 1];
		for (int j = 0; j <= otherName.length(); j++)
			previous[j] = j;
		for (int i = 1; i <= name.length(); i++) {
			current[0] = i;
			for (int j = 1; j <= otherName.length(); j++) {
				int replace = previous[j - 1] + (name.charAt(i - 1) == otherName.charAt(j - 1) ? 0 : 1);
				current[j] = Math.min(replace, Math.min(previous[j], current[j - 1]) + 1);
			}
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		return previous[otherName.length()];
	}
}

package com.lanrivia.assist.eclipse.junit.generation.util;

import com.lanrivia.assist.eclipse.junit.generation.framework.JavaCodeModule;
import com.lanrivia.assist.eclipse.junit.model.util.VariableGatherer;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A set of values that should be included in the unit tests being generated
 * 
 */
public class UnitTestValueSet
{
	/** A quality constant that identifies high-quality test data */
	public static final int LEVEL_1   = 1 << 0;
	/** A quality constant that identifies medium-quality test data */
	public static final int LEVEL_2 = 1 << 1;
	/** A quality constant that identifies low-quality test data */
	public static final int LEVEL_4    = 1 << 2;
	
	/** An array of test data quality levels, sorted by descending quality */
	public static final int[] QUALITY_LEVELS = new int[] { LEVEL_1, LEVEL_2, LEVEL_4 };
	
	/**
	 * Each index is the bit position of its flag (1 to 0, 2 to 1, 4 to 2). Loops rely on ascending
	 * index meaning descending quality.
	 */
	private static final int HIGH_QUALITY_INDEX   = 0;
	private static final int MEDIUM_QUALITY_INDEX = 1;
	private static final int LOW_QUALITY_INDEX    = 2;
	private static final int QUALITY_COUNT        = 3;
	
	/**
	 * One slot per quality index, lowest index being highest quality. A slot is null until first
	 * used. removeValue nulls emptied lists but removeNullValues leaves them empty, so readers
	 * must check both.
	 */
	private ArrayList[]    valueLists;
	/**
	 * Created lazily and keyed by expression. Entries stay after their value is removed.
	 */
	private Map            codeModuleMap;

	/**
	 * Constructs an empty set of values.
	 */
	public UnitTestValueSet()
	{
		valueLists = new ArrayList[QUALITY_COUNT];
	}

	/**
	 * Constructs a set of values with the given quality.
	 */
	public UnitTestValueSet(int quality, ExecutableExpression[] values)
	{
		valueLists = new ArrayList[QUALITY_COUNT];
		
		int qualityIndex = toQualityIndex(quality);
		// Values go in without duplicate checks, unlike the add methods.
		valueLists[qualityIndex] = new ArrayList();

		for (int i = 0; i < values.length; i++)
		{
			valueLists[qualityIndex].add(values[i]);
		}
	}

	/**
	 * Builds a copy of the given UnitTestValueSet.
	 */
	public UnitTestValueSet(final UnitTestValueSet valueSet)
	{
		// Lists are new but the expressions and code module arrays are shared with the source.
		valueLists = new ArrayList[QUALITY_COUNT];
		for (int i = 0; i < QUALITY_COUNT; i++)
		{
			if (valueSet.valueLists[i] != null)
			{
				valueLists[i] = new ArrayList();
				valueLists[i].addAll(valueSet.valueLists[i]);
			}
		}
		
		if (valueSet.codeModuleMap != null)
		{
			codeModuleMap = new HashMap();

			// Perform a shallow copy of the map
			Iterator entries = valueSet.codeModuleMap.entrySet().iterator();
			while (entries.hasNext())
			{
				Map.Entry entry = (Map.Entry)entries.next();
				codeModuleMap.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Builds a UnitTestValueSet using the given lists of values and the given map.
	 */
	private UnitTestValueSet(final ArrayList[] valueLists, final Map inCodeValueMap)
	{
		// Takes the arrays as given; only the map is copied.
		this.valueLists = valueLists;
		if (inCodeValueMap != null)
		{
			codeModuleMap = new HashMap(inCodeValueMap); 
		}
	}

	public boolean isEmpty()
	{
		for (int i = 0; i < QUALITY_COUNT; i++)
		{
			if (valueLists[i] != null && !valueLists[i].isEmpty())
			{
				return false;
			}
		}
		return true;
	}
	
	public boolean hasNonNullValues()
	{
		for (int i = 0; i < QUALITY_COUNT; i++)
		{
			ArrayList list = valueLists[i];
			if (list != null)
			{
				int count = list.size();
				for (int j = 0; j < count; j++)
				{
					if (!((ExecutableExpression)list.get(j)).isNull())
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Gets the number of values managed by this instance.
	 */
	public int getSize()
	{
		int size = 0;
		for (int i = 0; i < QUALITY_COUNT; i++)
		{
			if (valueLists[i] != null)
			{
				size += valueLists[i].size();
			}
		}
		return size;
	}

	/**
	 * Gets the number of values managed by this instance that are in the given quality levels.
	 * More than one quality level can be passed by OR'ing the values together.
	 */
	public int getSize(final int qualityLevels)
	{
		int size = 0;

		// qualityLevels is a mask: LEVEL_1 | LEVEL_4 (5) counts the high and low lists
		// and skips medium.
		if ((qualityLevels & LEVEL_1) > 0 && valueLists[HIGH_QUALITY_INDEX] != null)
		{
			size += valueLists[HIGH_QUALITY_INDEX].size();
		}
		if ((qualityLevels & LEVEL_2) > 0 && valueLists[MEDIUM_QUALITY_INDEX] != null)
		{
			size += valueLists[MEDIUM_QUALITY_INDEX].size();
		}
		if ((qualityLevels & LEVEL_4) > 0 && valueLists[LOW_QUALITY_INDEX] != null)
		{
			size += valueLists[LOW_QUALITY_INDEX].size();
		}

		return size;
	}

	/**
	 * Gets the representative value managed by this instance (null if no values have been added).
	 */
	public ExecutableExpression getRepresentativeValue()
	{
		// Try to pull from the highest quality levels first
		for (int i = 0; i < QUALITY_COUNT; i++)
		{
			if (valueLists[i] != null && !valueLists[i].isEmpty())
			{
				// Picks the middle by insertion order, not source order: with 4 values index 2,
				// with 1 value index 0.
				return (ExecutableExpression)valueLists[i].get(valueLists[i].size() / 2);
			}
		}

		return null;
	}

	/**
	 * Gets any of the best values managed by this instance (null if no values have been added).
	 */
	public ExecutableExpression getBestValue()
	{
		// Try to pull from the highest quality levels first
		for (int i = 0; i < QUALITY_COUNT; i++)
		{
			if (valueLists[i] != null && !valueLists[i].isEmpty())
			{
				// The first value inserted at the highest non-empty quality.
				return (ExecutableExpression)valueLists[i].get(0);
			}
		}

		return null;
	}

	/**
	 * Gets all the values managed by this instance.  The values are returned in order from highest
	 * quality to lowest quality.  Within each quality level the values are sorted by source.
	 */
	public ExecutableExpression[] getValues()
	{
		int size = getSize();
		ExecutableExpression[] values = new ExecutableExpression[size];

		int index = 0;
		for (int i = 0; i < QUALITY_COUNT; i++)
		{
			if (valueLists[i] != null)
			{
				int count = valueLists[i].size();

				for (int j = 0; j < count; j++)
				{
					values[index + j] = (ExecutableExpression)valueLists[i].get(j);
				}
				// Only this quality's segment is sorted, so quality order is kept across segments.
				// The lists themselves keep insertion order.
				Arrays.sort(values, index, index + count, ExecutableExpression.SORT_BY_SOURCE);
				index += count;
			}
		}

		return values;
	}

	/**
	 * Gets all the values managed by this instance that are in the given quality levels.  More than
	 * one quality level can be passed by OR'ing the values together.  The values are returned in
	 * order from highest quality to lowest quality.  Within each quality level the values are
	 * sorted by source.
	 */
	public ExecutableExpression[] getValues(final int qualityLevels)
	{
		int size = getSize(qualityLevels);
		ExecutableExpression[] values = new ExecutableExpression[size];
		
		int index = 0;

		if ((qualityLevels & LEVEL_1) > 0)
		{
			ArrayList list = valueLists[HIGH_QUALITY_INDEX];
			if (list != null)
			{
				int count = list.size();

				for (int j = 0; j < count; j++)
				{
					values[index + j] = (ExecutableExpression)list.get(j);
				}
				
				Arrays.sort(values, index, index + count, ExecutableExpression.SORT_BY_SOURCE);
				index += count;
			}
		}

		if ((qualityLevels & LEVEL_2) > 0)
		{
			ArrayList list = valueLists[MEDIUM_QUALITY_INDEX];
			if (list != null)
			{
				int count = list.size();

				for (int j = 0; j < count; j++)
				{
					values[index + j] = (ExecutableExpression)list.get(j);
				}
				
				Arrays.sort(values, index, index + count, ExecutableExpression.SORT_BY_SOURCE);
				index += count;
			}
		}

		if ((qualityLevels & LEVEL_4) > 0)
		{
			ArrayList list = valueLists[LOW_QUALITY_INDEX];
			if (list != null)
			{
				int count = list.size();

				for (int j = 0; j < count; j++)
				{
					values[index + j] = (ExecutableExpression)list.get(j);
				}
				
				Arrays.sort(values, index, index + count, ExecutableExpression.SORT_BY_SOURCE);
				index += count;
			}
		}

		return values;
	}

	/**
	 * Gets the set of code modules that were targeted when selecting the given value.
	 * This method will only return valid results if the given expression was added using the
	 * {@link #addValue(int, ExecutableExpression, JavaCodeModule[])} or
	 * {@link #addValues(int, ExecutableExpression[], JavaCodeModule[])} methods.  An empty array is
	 * returned if no code modules were recorded for the given value.
	 */
	public JavaCodeModule[] getRequiredCodeModules(final ExecutableExpression expression)
	{
		JavaCodeModule[] requiredCodeModules = (codeModuleMap == null) 
			? null 
			: (JavaCodeModule[])codeModuleMap.get(expression);

		if (requiredCodeModules == null)
		{
			requiredCodeModules = JavaCodeModule.EMPTY_ARRAY;
		}

		return requiredCodeModules;
	}

	/**
	 * Indicates whether the given value exists in this set of values.
	 */
	public boolean hasValue(final ExecutableExpression value)
	{
		for (int i = 0; i < QUALITY_COUNT; i++)
		{
			if (valueLists[i] != null && valueLists[i].contains(value))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Adds a single well-defined test value represented as the given expression.  The given value
	 * will be added as long as the same value is not already present at equal or higher quality.
	 */
	public void addValue(final int qualityLevel, final ExecutableExpression value)
	{
		addValues(qualityLevel, new ExecutableExpression[] { value }, null);
	}

	/**
	 * Adds a single well-defined test value represented as the given expression and also records what
	 * code modules (if any) were targeted when selecting the given expression.
	 * @see #addValue(int, ExecutableExpression)
	 * @see #getRequiredCodeModules(ExecutableExpression)
	 */
	public void addValue(
		final int qualityLevel, 
		final ExecutableExpression value, 
		final JavaCodeModule[] requiredCodeModules)
	{
		addValues(qualityLevel, new ExecutableExpression[] { value }, requiredCodeModules);
	}

	/**
	 * Adds all of the values as well-defined test values.  Each value will only be added as long as
	 * the same value is not already present at equal or higher quality.
	 */
	public void addValues(final int qualityLevel, final ExecutableExpression[] values)
	{
		addValues(qualityLevel, values, null);
	}

	/**
	 * Adds all of the values as well-defined test values and also records what code modules (if any)
	 * were targeted when selecting the given expressions.  Each value will only be added as long as
	 * the same value is not already present at equal or higher quality.
	 * @see #addValues(int, ExecutableExpression[])
	 * @see #getRequiredCodeModules(ExecutableExpression)
	 */
	public void addValues(
		final int qualityLevel, 
		final ExecutableExpression[] values,
		final JavaCodeModule[] requiredCodeModules)
	{
		int qualityIndex = toQualityIndex(qualityLevel);

		for (int i = 0; i < values.length; i++)
		{
			safelyAddValue(qualityIndex, values[i], requiredCodeModules);
		}
	}

	/**
	 * Adds all of the test values from the given set of values.  Each value will only be added as
	 * long as the same value is not already present at equal or higher quality.
	 */
	public void addValues(final UnitTestValueSet valueSet)
	{
		for (int i = 0; i < QUALITY_COUNT; i++)
		{
			ArrayList values = valueSet.valueLists[i];
			if (values != null)
			{
				int valueCount = values.size();
				for (int j = 0; j < valueCount; j++)
				{
					ExecutableExpression executableExpression = (ExecutableExpression)values.get(j);
					// Indices match between sets, so i serves as the quality index.
					// getRequiredCodeModules never returns null, so every value added here writes
					// an entry, an empty array when the source had none, replacing any entry this
					// set held.
					safelyAddValue(i, executableExpression, valueSet.getRequiredCodeModules(executableExpression));
				}
			}
		}
	}

	/**
	 * Removes the given value from this set of values.
	 */
	public void removeValue(final ExecutableExpression value)
	{
		for (int i = 0; i < QUALITY_COUNT; i++)
		{
			if (valueLists[i] != null)
			{
				// Removes only the first equal element in each list. Code module entries are kept.
				valueLists[i].remove(value);
				if (valueLists[i].isEmpty())
				{
					valueLists[i] = null;
				}
			}
		}
	}

	/**
	 * Removes all the null values from this set of values.
	 */
	public void removeNullValues()
	{
		for (int i = 0; i < QUALITY_COUNT; i++)
		{
			ArrayList list = valueLists[i];
			if (list != null)
			{
				int count = list.size();
				// Walking backwards keeps the unvisited indices stable as elements are removed.
				// Emptied lists stay as empty lists.
				for (int j = count - 1; j >= 0; j--)
				{
					if (((ExecutableExpression)list.get(j)).isNull())
					{
						list.remove(j);
					}
				}
			}
		}
	}

	/**
	 * Returns a copy of this instance where the variable expressions found within this instance
	 * have been replaced with new copies of those variables.  This instance is returned as is if
	 * its values do not contain any variable expressions.
	 */
	public UnitTestValueSet copyWithUniqueVariables()
	{
		// First find all the variables this expression references
		VariableGatherer gatherer = new VariableGatherer();
		for (int i = 0; i < QUALITY_COUNT; i++)
		{
			if (valueLists[i] != null)
			{
				int count = valueLists[i].size();
				for (int j = 0; j < count; j++)
				{
					((ExecutableExpression)valueLists[i].get(j)).accept(gatherer);
				}
			}
		}

		// If no variables are referenced this instance doesn't need to change
		if (!gatherer.hasResults())
		{
			// The same instance is returned, so the caller shares it rather than holding a copy.
			return this;
		}
		
		// Create copies of all these variables
		HashMap variableMap = createVariables(gatherer.getResultSet());
		
		// Now, make the actual copies
		ArrayList[] newLists = new ArrayList[QUALITY_COUNT];
		for (int i = 0; i < QUALITY_COUNT; i++)
		{
			if (valueLists[i] != null)
			{
				int count = valueLists[i].size();
				newLists[i] = new ArrayList(count);
				for (int j = 0; j < count; j++)
				{
					newLists[i].add(copyExpression((ExecutableExpression)valueLists[i].get(j), variableMap));
				}
			}
		}

		// The code module map keeps its original expressions as keys.
		return new UnitTestValueSet(newLists, codeModuleMap);
	}

	/**
	 * Provides a string representation of this instance.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append('[');
		for (int i = 0; i < QUALITY_COUNT; i++)
		{
			// Segments are separated even when empty, e.g. "[a, b; ; c]".
			if (i > 0)
			{
				buffer.append("; ");
			}
			
			ArrayList list = valueLists[i];
			if (list != null)
			{
				int count = list.size();
				for (int j = 0; j < count; j++)
				{
					if (j > 0)
					{
						buffer.append(", ");
					}
					buffer.append(list.get(j).toString());
				}
			}
		}
		buffer.append(']');

		return buffer.toString();
	}

	// -----------------------------------
	// Private Methods
	// -----------------------------------

	private int toQualityIndex(final int qualityLevel)
	{
		// Accepts exactly one flag; a combined mask such as 3 throws.
		if (qualityLevel == LEVEL_1)
		{
			return HIGH_QUALITY_INDEX;
		}
		else if (qualityLevel == LEVEL_2)
		{
			return MEDIUM_QUALITY_INDEX;
		}
		else if (qualityLevel == LEVEL_4)
		{
			return LOW_QUALITY_INDEX;
		}
		else
		{
			throw new IllegalArgumentException("Invalid quality: " + qualityLevel);
		}
	}
	
	/**
	 * Keeps each value in at most one list, at its best quality. A value already present at equal
	 * or higher quality returns early without touching its code modules. A value present only at
	 * lower quality moves up: with a value in LOW, adding it at HIGH appends it to the high list
	 * and removes it from the low one.
	 */
	private void safelyAddValue(
		final int qualityIndex, 
		final ExecutableExpression value, 
		final JavaCodeModule[] requiredCodeModules)
	{
		// Don't add the value if there is an equivalent one whose quality is >= this one
		for (int i = 0; i <= qualityIndex; i++)
		{
			if (valueLists[i] != null && valueLists[i].contains(value))
			{
				return;
			}
		}

		// Add the value to the appropriate quality index
		if (valueLists[qualityIndex] == null)
		{
			valueLists[qualityIndex] = new ArrayList();
		}
		valueLists[qualityIndex].add(value);

		// Remove the value from any lower indexes
		for (int i = qualityIndex + 1; i < QUALITY_COUNT; i++)
		{
			if (valueLists[i] != null)
			{
				valueLists[i].remove(value);
				if (valueLists[i].isEmpty())
				{
					valueLists[i] = null;
				}
			}
		}
		
		// A null array leaves any earlier entry for the value unchanged, while a non-null one
		// replaces it.
		if (requiredCodeModules != null)
		{
			if (codeModuleMap == null)
			{
				codeModuleMap = new HashMap();
			}
			codeModuleMap.put(value, requiredCodeModules);
		}
	}
	
	private HashMap createVariables(final Set resultSet)
	{
		HashMap variableMap = new HashMap(resultSet.size());
		Iterator variables = resultSet.iterator();
		while (variables.hasNext())
		{
			VariableAccessExpression variable = (VariableAccessExpression)variables.next();
			
			// The replacement keeps the type, name, rename flag, symbolic name, comment and
			// assertion values, and is keyed by the original.
			VariableAccessExpression replacement = new VariableAccessExpression(
				variable.getVariableType(), 
				variable.getVariableName(),
				variable.canBeRenamed());
			replacement.setSymbolicName(variable.getSymbolicName());
			replacement.setComment(variable.getComment());

			ExecutableExpression[] assertionValues = variable.getAssertionValues();
			for (int i = 0; i < assertionValues.length; i++)
			{
				replacement.addAssertionValue(assertionValues[i]);
			}
			
			variableMap.put(variable, replacement);
		}
		
		return variableMap;
	}
	
	private ExecutableExpression copyExpression(final ExecutableExpression expression, final HashMap variableMap)
	{
		// Create a copy with the replacement variables
		ExecutableExpression content = expression;
		
		VariableGatherer gatherer = new VariableGatherer();
		content.accept(gatherer);

		Iterator variables = gatherer.getResultSet().iterator();
		while (variables.hasNext())
		{
			VariableAccessExpression oldVariable = (VariableAccessExpression)variables.next();
			// Each replacement feeds the next, so all variables end up substituted. Every gathered
			// variable has a map entry because the map was built from all values.
			content = content.copyReplacing(oldVariable, (VariableAccessExpression)variableMap.get(oldVariable));
		}
		
		return content;
	}
}

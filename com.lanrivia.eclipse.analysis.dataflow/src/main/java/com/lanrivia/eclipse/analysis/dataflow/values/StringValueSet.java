/*
 * Models the possible values of a Java string for dataflow analysis as four optional hash sets
 * plus one flag bit: exact values, matching patterns, excluded values, excluding patterns, and
 * "has unknown values". Nullness is inherited from ReferenceValueSet. Set operations first call
 * the superclass, then rebuild the four sets: union widens the included sets and narrows the
 * exclusions, while intersection and difference do the reverse. A "length" pseudo variable built
 * from the binding of String.length() feeds getLength, which narrows it further when every value
 * is known exactly.
 */
package com.lanrivia.eclipse.analysis.dataflow.values;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.dataflow.regex.RegularExpression;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.variables.ConstrainedPseudoVariable;
import com.lanrivia.eclipse.analysis.dataflow.variables.MethodBasedAccessor;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.debug.Tracer;

import java.text.ParseException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * A string set models a set of possible string values.  Strings are modeled
 * as follows:
 * 
 * 1) A string is modeled by a set of regular expression patterns.
 * 2) A string is modeled by a set of known values.
 * 3) String values may be excluded by a set of patterns.
 * 4) String values may be excluded by a known set of values. 
 * 5) A string can be flagged as having unknown values.
 * 6) A string is flagged as having possibly infinite values if it has any
 *    patterns or if hasUnknownValues() is true.
 */
public class StringValueSet extends ReferenceValueSet {
  /**
   * Exact strings the value may take; null stands for none recorded, and getKnownValues turns null
   * into an empty array.
   */
  private HashSet knownValues;
  /**
   * RegularExpression objects the value may match; while this is non-null, hasOnlyKnownValues is
   * false, so getLength and concatenate cannot enumerate values.
   */
  private HashSet matchingPatterns;
  /**
   * Exact strings ruled out; union narrows these, while intersection and difference grow them.
   */
  private HashSet knownNonValues;
  /**
   * Patterns whose matches are ruled out; isExplicitlyExcluded scans them after the exact
   * exclusions.
   */
  private HashSet nonMatchingPatterns;
  
  /**
   * Bit in the inherited flag word, read and written only through getFlag, setFlag and clearFlag.
   */
  private static final int HAS_UNKNOWN_VALUES_MASK = 0x100;
  
  /** The name of the pseudo variable representing the length property */
  private static final String LENGTH_VARIABLE_NAME = "length";  //$NON-NLS-1$
  
  /**
   * Shared zero-length result for the String getters; an empty array has no elements to change, so
   * sharing it exposes no state.
   */
  private static final String[] EMPTY_VALUES = new String[0];
  
	/**
	 * Allocate a string with all its default values (i.e. non null).
	 */	
  public StringValueSet(ITypeBinding stringType) {
    
    // Throws IllegalArgumentException when the binding is null or has no length() method.
    initializePseudoVariables(stringType);
  }
	  
	/**
	 * Creates a copy of a string value set that is normalized
	 * relative to a new string type.
	 */
  public StringValueSet(ReferenceValueSet valueSet, ITypeBinding stringType) {
    super(valueSet);
    // A string source has its four sets and flag copied into fresh sets; only a non-string source
    // gets the length pseudo variable defined here from stringType.
    if (valueSet instanceof StringValueSet) {
    	initializeKnownValuesFrom((StringValueSet) valueSet);
    } else {
    	initializePseudoVariables(stringType);
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  // Enable/Disable null values
  //
  
  public void setCanBeNonNull(boolean canBeNonNull) {
    super.setCanBeNonNull(canBeNonNull);
    // A set that cannot be non-null can only be null, so all string content is discarded and the
    // unknown flag is cleared.
    if (!canBeNonNull) {
      setHasUnknownValues(false);
      knownValues = null;
      matchingPatterns = null;
      knownNonValues = null;
      nonMatchingPatterns = null;
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  // Access/Modify all string modeling information
  //
    
  public boolean hasUnknownValues() {
    return getFlag(HAS_UNKNOWN_VALUES_MASK);
  }
    
  public boolean hasOnlyKnownValues() {
    // Exclusions are ignored here; for example {"a","b"} with no patterns is true, and adding any
    // pattern or the unknown flag makes it false.
    return !hasUnknownValues() && matchingPatterns == null;
  }
  
  public void setHasUnknownValues(boolean hasUnknown) {
    // Mutators call ensureUnlocked before changing any field.
    ensureUnlocked();
    if (hasUnknown) {
      setFlag(HAS_UNKNOWN_VALUES_MASK);
    } else {
      clearFlag(HAS_UNKNOWN_VALUES_MASK);
    }
  }
  
  public String[] getKnownValues() {
    if (knownValues == null) {
      return EMPTY_VALUES;
    } else {
      // Returns a fresh array, so callers may change it; element order follows HashSet iteration
      // and is unspecified.
      return (String[]) knownValues.toArray(new String[knownValues.size()]);
    }
  }
  
  public void addKnownValue(String value) {
    ensureUnlocked();
    if (knownValues == null) {
      knownValues = new HashSet();
    }
    knownValues.add(value);
  }
  
  public void addKnownValues(Collection values) {
    ensureUnlocked();
    if (knownValues == null) {
      knownValues = new HashSet();
    }
    knownValues.addAll(values);
  }
  
  /**
   * Remove a known value from the set!
   * N.B. Use with caution; this will not remove the value if it also matches a regular 
   * expression within the set.  
   */
  public void removeKnownValue(String value) {
    ensureUnlocked();
    // Removing an absent value, or removing from a null set, changes nothing.
    if ( knownValues != null )
    {
      knownValues.remove(value);
      
      // An emptied set is reset to null, so getters and printElementsOn see the same state as a
      // set that never had values.
      if ( knownValues.isEmpty() )
        knownValues = null;
    }
  }

  public RegularExpression[] getMatchingPatterns() {
    if (matchingPatterns == null) {
      // Allocates a new empty array on each call, unlike the String getters.
      return new RegularExpression[0];
    } else {
      return (RegularExpression[])
        matchingPatterns.toArray(new RegularExpression[matchingPatterns.size()]);
    }
  }
  
  public void addMatchingPattern(String pattern) {
    ensureUnlocked();
    if (matchingPatterns == null) {
      matchingPatterns = new HashSet();
    }
    try
    {
      // Parsing can fail with ParseException; the pattern is then traced and skipped rather than
      // added.
      matchingPatterns.add(RegularExpression.fromPattern(pattern));
    } catch ( ParseException ice )
    {
      Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", "Invalid pattern added: \""+pattern+"\"", ice);
      
      // If the invalid pattern is the last one, remove the HashSet
      if ( matchingPatterns != null && matchingPatterns.isEmpty() )
        matchingPatterns = null;
    }
  }
  
  public void addMatchingPattern(RegularExpression pattern) {
    ensureUnlocked();
    if (matchingPatterns == null) {
      matchingPatterns = new HashSet();
    }
    matchingPatterns.add(pattern);
  }

  public String[] getKnownNonValues() {
    if (knownNonValues == null) {
      return EMPTY_VALUES;
    } else {
      return (String[]) knownNonValues.toArray(new String[knownNonValues.size()]);
    }
  }
  
  public void addKnownNonValue(String value) {
    ensureUnlocked();
    if (knownNonValues == null) {
      knownNonValues = new HashSet();
    }
    knownNonValues.add(value);
  }
  
  public void addKnownNonValues(Collection values) {
    ensureUnlocked();
    if (knownNonValues == null) {
      knownNonValues = new HashSet();
    }
    knownNonValues.addAll(values);
  }

  public RegularExpression[] getNonMatchingPatterns() {
    if (nonMatchingPatterns == null) {
      return new RegularExpression[0];
    } else {
      return (RegularExpression[])
        nonMatchingPatterns.toArray(new RegularExpression[nonMatchingPatterns.size()]);
    }
  }
  
  public void addNonMatchingPattern(String pattern) {
    ensureUnlocked();
    if (nonMatchingPatterns == null) {
      nonMatchingPatterns = new HashSet();
    }
    try
    {
      // Unlike addMatchingPattern, a parse failure here leaves any newly created empty set in
      // place.
      nonMatchingPatterns.add(RegularExpression.fromPattern(pattern));
    } catch ( ParseException ice )
    {
      // Silently trace
      Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", "Invalid pattern added: \""+pattern+"\"", ice);
    }
  }
  
  public void addNonMatchingPattern(RegularExpression pattern) {
    ensureUnlocked();
    if (nonMatchingPatterns == null) {
      nonMatchingPatterns = new HashSet();
    }
    nonMatchingPatterns.add(pattern);
  }
  
  public boolean isExplicitlyExcluded(String possibleValue) {
    // Exact exclusions are checked before any pattern is run; inclusions are not consulted, and
    // with both exclusion sets null the answer is false.
    if (knownNonValues != null && knownNonValues.contains(possibleValue)) {
      return true;
    }
    if (nonMatchingPatterns != null) {
      for (Iterator patterns = nonMatchingPatterns.iterator(); patterns.hasNext();) {
        RegularExpression pattern = (RegularExpression) patterns.next();
        if (pattern.matches(possibleValue)) {
          return true;
        }
      }
    }
    return false;
  }
  
  public Variable getLengthVariable() {
    // Null when no pseudo variable named "length" is defined on this set.
    return getPseudoVariable(LENGTH_VARIABLE_NAME);
  }
  
  /**
   * Returns the length of the string.
   */
  public IntegerValueSet getLength(VariableStates variableStates) {
    Variable lengthVariable = getLengthVariable();
    
    IntegerValueSet knownLengths;
    // Without a length variable, the range falls back to all non-negative ints.
    if (lengthVariable == null) {
      knownLengths = IntegerValueSet.NON_NEGATIVE_INTS;
    } else {
      knownLengths = (IntegerValueSet) lengthVariable.getValue(variableStates);
    }
    
    // Example: known values {"ab","xyz"} with a length range of non-negative ints gives {2,3};
    // patterns or the unknown flag return the range unchanged.
    if (hasOnlyKnownValues()) {
      String[] values = getKnownValues();
      int valueCount = values.length;
      int[] lengths = new int[valueCount];
      for (int i = 0; i < valueCount; i++) {
        lengths[i] = values[i].length();
      }
      return IntegerValueSet.forInts(lengths).intersection(knownLengths);
    } else {
      return knownLengths;
    }
  }
  
  //////////////////////////////////////////////////////////////////////////////
  // Lifetime
  //
  
	public ReferenceValueSet copy() {
    // Each set is copied into a new HashSet so later adds and removes on either set do not affect
    // the other; the strings and RegularExpression elements themselves are shared.
    StringValueSet copy = (StringValueSet) super.copy();
    
    copy.setHasUnknownValues(hasUnknownValues());
    
    if (knownValues != null) {
      copy.knownValues = new HashSet(knownValues);
    }
    
    if (matchingPatterns != null) {
      copy.matchingPatterns = new HashSet(matchingPatterns);
    }
    
    if (knownNonValues != null) {
      copy.knownNonValues = new HashSet(knownNonValues);
    }
    
    if (nonMatchingPatterns != null) {
      copy.nonMatchingPatterns = new HashSet(nonMatchingPatterns);
    }
    return copy;
	}
    
	// Visitor-style callbacks
	public void accept(ValueSetVisitor visitor) {
		// Double dispatch: the visitor's overload for StringValueSet is selected.
		visitor.visit(this);
	}

  //////////////////////////////////////////////////////////////////////////////
  // Set operations
  //
  
	public ValueSet union(ValueSet values)
			throws IncompatibleTypesException {
    ReferenceValueSet union = (ReferenceValueSet) super.union(values);
    
    // When either operand is not a string set, the superclass result is returned unchanged.
    if (union instanceof StringValueSet && values instanceof StringValueSet) {
      StringValueSet unionValues = (StringValueSet) union;
      StringValueSet otherValues = (StringValueSet) values;
      // A value is excluded from the union only if both sides exclude it, so exclusions are
      // intersected; for example, excluding {"a","b"} and {"b"} leaves {"b"}.
      unionValues.setHasUnknownValues(this.hasUnknownValues() || otherValues.hasUnknownValues());
      unionValues.knownValues = union(this.knownValues, otherValues.knownValues);
      unionValues.matchingPatterns = union(this.matchingPatterns, otherValues.matchingPatterns);
      unionValues.knownNonValues = intersection(this.knownNonValues, otherValues.knownNonValues);
      unionValues.nonMatchingPatterns = intersection(this.nonMatchingPatterns, otherValues.nonMatchingPatterns);
    }
    
    return union;
	}
		
	public ValueSet intersection(ValueSet values)
			throws IncompatibleTypesException {
    ReferenceValueSet intersection = (ReferenceValueSet) super.intersection(values);
    
    if (intersection instanceof StringValueSet && values instanceof StringValueSet) {
      StringValueSet intersectionValues = (StringValueSet) intersection;
      StringValueSet otherValues = (StringValueSet) values;
      // The result has unknown values only if both sides do; a side with unknown values does not
      // bound the result, so the other side's included sets are copied as they are.
      intersectionValues.setHasUnknownValues(this.hasUnknownValues() && otherValues.hasUnknownValues());
      // When both sides have unknown values, the included sets are left as the superclass
      // intersection produced them.
      if (this.hasUnknownValues()) {
        if (!otherValues.hasUnknownValues()) {
          intersectionValues.knownValues = union(otherValues.knownValues, null);
          intersectionValues.matchingPatterns = union(otherValues.matchingPatterns, null);
        }
      } else if (otherValues.hasUnknownValues()) {
        intersectionValues.knownValues = union(this.knownValues, null);
        intersectionValues.matchingPatterns = union(this.matchingPatterns, null);
      } else {
        // Example: {"a","b"} and {"b","c"} give {"b"}; patterns are kept only if equal by
        // equals/hashCode in both sets, and an empty result becomes null.
        intersectionValues.knownValues = 
          intersection(this.knownValues, otherValues.knownValues);
        intersectionValues.matchingPatterns =
          intersection(this.matchingPatterns, otherValues.matchingPatterns);
      }
      // Anything excluded by either side is excluded from the intersection.
      intersectionValues.knownNonValues = union(this.knownNonValues, otherValues.knownNonValues);
      intersectionValues.nonMatchingPatterns = union(this.nonMatchingPatterns, otherValues.nonMatchingPatterns);
    }
    
    return intersection;
	}

	public ValueSet difference(ValueSet values)
	  throws IncompatibleTypesException {
    // Cast assumes the superclass result is a StringValueSet.
    StringValueSet difference = (StringValueSet) super.difference(values);
    
    if (values instanceof StringValueSet) {
      StringValueSet otherValues = (StringValueSet) values;
      // The unknown flag is kept from this side; example: {"a","b"} minus {"a"} gives known values
      // {"b"} and excluded values {"a"}.
      difference.setHasUnknownValues(this.hasUnknownValues());
      difference.knownValues = difference(this.knownValues, otherValues.knownValues);
      difference.matchingPatterns = difference(this.matchingPatterns, otherValues.matchingPatterns);
      difference.knownNonValues = union(this.knownNonValues, otherValues.knownValues);
      // The other side's matching patterns become exclusions of the result.
      difference.nonMatchingPatterns = union(this.nonMatchingPatterns, otherValues.matchingPatterns);
    }
    
    return difference;
	}

  public StringValueSet concatenate(ITypeBinding stringType, ValueSet values) {
    // The right operand is converted first so both sides can be read as string sets; the result
    // starts as a fresh non-null string.
    StringValueSet rightData = values.convertToString(stringType);
    StringValueSet result = createNonNullString(stringType);
    
    // If either side has unknown values or matching patterns, the concatenation has unknown values.
    result.setHasUnknownValues(!this.hasOnlyKnownValues() || !rightData.hasOnlyKnownValues());
    
    String[] leftValues = getKnownValues();
    String[] rightValues = rightData.getKnownValues();
    
    // Do not perform the operation if the cartesian product of the
    // values set is greater than MAX_VALUE_COUNT
    int leftCount = leftValues.length;
    int rightCount = rightValues.length;
    
    int maxCount = MAX_VALUE_COUNT.intValue();
    
    // Because of short-circuiting, the product is computed only when both counts are at most 20,
    // so it cannot overflow. For example, 4 × 5 = 20 enumerates 20 strings, while 5 × 5 = 25 only
    // sets the unknown flag and records no known values.
    if (leftCount > maxCount || rightCount > maxCount || leftCount * rightCount > maxCount) {
      result.setHasUnknownValues(true);
    } else {    
      for(int i=0; i<leftCount; i++) {
        for(int j=0; j<rightCount; j++) {
          result.addKnownValue(leftValues[i] + rightValues[j]);
        }
      }
    }
    return result;
  }
	
	public StringValueSet convertToString(ITypeBinding stringType) {
		// Returns this instance rather than a copy, so a caller that changes the result changes
		// this set.
		return this;
	}

  /**
   * Null means empty; the result is always a new set unless both inputs are null, so it never
   * aliases either operand.
   */
  private HashSet union(HashSet set1, HashSet set2) {
    if (set1 == null) {
      if (set2 == null) {
        return null;
      } else {
        return new HashSet(set2);
      }
    } else if (set2 == null) {
      return new HashSet(set1);
    } else {
      HashSet union = new HashSet(set1);
      union.addAll(set2);
      return union;
    }
  }
  
  private HashSet intersection(HashSet set1, HashSet set2) {
    // Null if either input is null or nothing is shared.
    if (set1 == null || set2 == null) {
      return null;
    } else {
      HashSet union = new HashSet(set1);
      union.retainAll(set2);
      return union.isEmpty() ? null : union;
    }
  }
  
  private HashSet difference(HashSet set1, HashSet set2) {
    // Removes set2's members from a copy of set1; a null set1 or an empty result yields null.
    if (set1 == null) {
      return null;
    } else if (set2 == null) {
      return new HashSet(set1);
    } else {
      HashSet difference = new HashSet(set1);
      difference.removeAll(set2);
      return difference.isEmpty() ? null : difference;
    }
  }
  
	protected void printElementsOn(StringBuffer output) {
		// Output order: "null", quoted known values, p-prefixed patterns, "-"-prefixed exclusions,
		// "-p"-prefixed excluded patterns, then "+", for example: null, "a", p"x*", -"b", +.
		boolean needsSeperator = false;

        if ( canBeNull() )
        {
          output.append("null");
          needsSeperator = true;
        }

		// Insert all the known values
		if (knownValues != null) {
			for (Iterator values = knownValues.iterator();
					values.hasNext();) {
				if (needsSeperator) {
					output.append(", \"");
				} else {
					output.append('"');
				}
				output.append(values.next());
				output.append('"');
				needsSeperator = true;
			}
		}
		
		// Insert all the patterns
		if (matchingPatterns != null) {
			for (Iterator patterns = matchingPatterns.iterator();
					patterns.hasNext();) {
				if (needsSeperator) {
					output.append(", p\"");
				} else {
					output.append("p\"");
				}
				output.append(patterns.next());
				output.append('"');
				needsSeperator = true;
			}
		}
		
		// Insert all the known non values
		if (knownNonValues != null) {
			for (Iterator values = knownNonValues.iterator();
					values.hasNext();) {
				if (needsSeperator) {
					output.append(", -\"");
				} else {
					output.append("-\"");
				}
				output.append(values.next());
				output.append('"');
				needsSeperator = true;
			}
		}
		
		// Insert all the non patterns
		if (nonMatchingPatterns != null) {
			for (Iterator patterns = nonMatchingPatterns.iterator();
					patterns.hasNext();) {
				if (needsSeperator) {
					output.append(", -p\"");
				} else {
					output.append("-p\"");
				}
				output.append(patterns.next());
				output.append('"');
				needsSeperator = true;
			}
		}
		
		// Insert '+' to show unknownValues
		if (hasUnknownValues()) {
			// The unknown marker is always written with a leading ", ", whatever precedes it.
			output.append(", +");
		}
	}

	private void initializePseudoVariables(ITypeBinding stringType) {
    // Both failures throw IllegalArgumentException, so no set is built from an unusable binding.
    if(stringType == null) {
      throw new IllegalArgumentException("Could not access binding for java.lang.String");
    }

    IMethodBinding lengthMethod = 
      ASTNodeUtilities.findMethod(stringType, "length()");
    if (lengthMethod == null) {
      throw new IllegalArgumentException("Invalid binding for java.lang.String: " + 
          ASTNodeUtilities.getFullyQualifiedName(stringType));
    }
    
    // The length variable is bounded by non-negative ints, reads its value through the length()
    // method binding, and is owned by this set.
    definePseudoVariable(LENGTH_VARIABLE_NAME, new ConstrainedPseudoVariable(
        IntegerValueSet.NON_NEGATIVE_INTS,
        new MethodBasedAccessor(lengthMethod, null),
        this));
	}

	private void initializeKnownValuesFrom(StringValueSet valueSet) {
    // Copies the flag and gives each non-null set its own HashSet.
    setHasUnknownValues(valueSet.hasUnknownValues());
    if (valueSet.knownValues != null) {
      knownValues = new HashSet(valueSet.knownValues);
    }
    if (valueSet.matchingPatterns != null) {
      matchingPatterns = new HashSet(valueSet.matchingPatterns);
    }
    if (valueSet.knownNonValues != null) {
      knownNonValues = new HashSet(valueSet.knownNonValues);
    }
    if (valueSet.nonMatchingPatterns != null) {
      nonMatchingPatterns = new HashSet(valueSet.nonMatchingPatterns);
    }
	}

  public void becomeDefaultValue() {
    super.becomeDefaultValue();
    
    // Default and empty values clear the unknown flag and drop all four sets after the superclass
    // updates nullness.
    setHasUnknownValues(false);
    knownValues = null;
    matchingPatterns = null;
    knownNonValues = null;
    nonMatchingPatterns = null;
  }

  public void becomeEmptyValue() {
    super.becomeEmptyValue();
    
    setHasUnknownValues(false);
    knownValues = null;
    matchingPatterns = null;
    knownNonValues = null;
    nonMatchingPatterns = null;
  }
  
  public void becomeNonNullValue() {
    super.becomeNonNullValue();
    
    // Non-null and universal values set the unknown flag, so any string is possible, and drop all
    // recorded values and exclusions.
    setHasUnknownValues(true);
    knownValues = null;
    matchingPatterns = null;
    knownNonValues = null;
    nonMatchingPatterns = null;
  }
  
  public void becomeUniversalValue() {
    super.becomeUniversalValue();
    
    setHasUnknownValues(true);
    knownValues = null;
    matchingPatterns = null;
    knownNonValues = null;
    nonMatchingPatterns = null;
  }
}

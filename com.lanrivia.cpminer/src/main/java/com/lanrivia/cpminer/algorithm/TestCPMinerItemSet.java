/*
 * One item set of a test sequence, stored as parallel arrays indexed by item position: item codes,
 * start lines, end lines and each item's identifier row. The warnings list starts empty and only
 * grows through addWarning.
 */
package com.lanrivia.cpminer.algorithm;

import com.lanrivia.cpminer.database.CPMinerItemSet;
import com.lanrivia.cpminer.database.Warning;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which represents item sets of TestCPMinerSequence.
 */
public class TestCPMinerItemSet implements CPMinerItemSet {

   private int[] items;
   private int[] startLines; 
   private int[] endLines;
   private String[][] identifiers;
   private List warnings;
   
   
   /**
    * The arrays are kept as given, not copied, and the getters return these same arrays, so the
    * parallel arrays must all have the same length.
    */
   public TestCPMinerItemSet(int items[], String[][] identifiers, int[] startLines, int[] endLines) {
      this.items = items;
      this.identifiers = identifiers;
      this.startLines = startLines;
      this.endLines = endLines;
      this.warnings = new ArrayList();
   }

   
   public int[] getItems() {
      return items;
   }

   public String[][] getIdentifiers() {
      return identifiers;
   }

   public void addWarning(Warning warning) {
      warnings.add(warning);
   }

   /**
    * Builds a new array on each call, so later warnings do not appear in an array already
    * returned.
    */
   public Warning[] getWarnings() {
      return (Warning[]) warnings.toArray(new Warning[warnings.size()]);
   }

   public boolean hasWarnings() {
      if (warnings.size() != 0) {
         return true;
      } else {
         return false;
      }
   }
   
   /**
    * Each item's identifiers are joined by a comma and space and end with a line feed and carriage
    * return, e.g. rows {a,b} and {c} give "a, b", a break, "c", a break.
    */
   public String toString() {
      String s = "";
      for (int i = 0; i < identifiers.length; i++) {
         for (int j = 0; j < identifiers[i].length; j++) {
            s += identifiers[i][j];
            if (j != identifiers[i].length - 1) {
               s += ", ";
            }
         }
         s+= "\n\r";
      }
      return s;
   }


public int[] getEndLines() {
	return endLines;
}


public int[] getStartLines() {
	return startLines;
}

}

/*
 * Accumulates per-member complexity values into a total, a count and running extremes, and merges
 * such accumulators through FACTORY. addComplexity folds in one member, and fromData folds in
 * whole accumulators, so a scope's figures can be built from those of its children.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.DataFactory;
import com.lanrivia.assist.eclipse.analysis.engine.data.DataObject;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;

/**
 * The cyclomatic complexity of zero or more members (methods, and optionally instance fields and
 * instance initializers): the total, the smallest, the largest and the number of members.
 */
public class CyclomaticComplexityData extends DataObject
{
   protected int totalComplexity = 0;
   /**
    * These start at the opposite extremes so that the first value replaces both; with no members
    * they stay Integer.MAX_VALUE and Integer.MIN_VALUE.
    */
   protected int minComplexity = Integer.MAX_VALUE;
   protected int maxComplexity = Integer.MIN_VALUE;
   protected int memberCount = 0;

   public CyclomaticComplexityData(ScopedDataHolder owner)
   {
      super(owner);
   }

   public int getTotalComplexity() { return totalComplexity; }

   public int getMinComplexity() { return minComplexity; }

   public int getMaxComplexity() { return maxComplexity; }

   public int getMemberCount() { return memberCount; }

   public double getAverageComplexity()
   {
      // Example: a total of 7 over 2 members gives 3.5; no members gives 0 instead of dividing by
      // zero.
      if (memberCount == 0) return 0.0;
      return (double) totalComplexity / memberCount;
   }

   /**
    * Add the complexity of one member.
    */
   public void addComplexity(int complexity)
   {
      totalComplexity += complexity;
      minComplexity = Math.min(minComplexity, complexity);
      maxComplexity = Math.max(maxComplexity, complexity);
      memberCount++;
   }

   public DataFactory getFactory()
   {
      return FACTORY;
   }

   public static final DataFactory FACTORY = new DataFactory() {
      public DataObject fromData(ScopedDataHolder owner, DataObject[] dataObjects)
      {
         CyclomaticComplexityData newData = new CyclomaticComplexityData(owner);
         for (int i = 0; i < dataObjects.length; i++) {
            CyclomaticComplexityData oldData = (CyclomaticComplexityData) dataObjects[i];
            newData.totalComplexity += oldData.totalComplexity;
            // An empty accumulator still holds the extreme start values, so it leaves the merged
            // minimum and maximum unchanged.
            newData.minComplexity = Math.min(newData.minComplexity, oldData.minComplexity);
            newData.maxComplexity = Math.max(newData.maxComplexity, oldData.maxComplexity);
            newData.memberCount += oldData.memberCount;
         }
         return newData;
      }
   };
}

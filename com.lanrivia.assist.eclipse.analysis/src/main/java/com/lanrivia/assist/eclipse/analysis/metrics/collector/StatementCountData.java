package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.DataFactory;
import com.lanrivia.assist.eclipse.analysis.engine.data.DataObject;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;

/**
 * StatementCountData contains information about statement counts.  This data is generated
 * by StatementCountDataCollector; you can read the data accumulated in a StatementCountData
 * by calling the following methods:
 * 
 * <ul>
 *   <li>getTotalStatementCount() - The total number of executable statements in all 
 *   methods in the target.</li>
 *   <li>getMinStatementCount() - The minimum number of executable statements in  
 *   any single method in the target.</li>
 *   <li>getMaxStatementCount() - The maximum number of executable statements in  
 *   any single method in the target.</li>
 *   <li>getMemberCount() - The number of methods the statements are counted in.</li>
 *   <li>getAverageStatementCount() - The average number of executable statements in
 *   each method in the target.</li>
 * </ul>
 */
public class StatementCountData extends DataObject
{
	protected int totalStatementCount = 0;
	/**
	 * These are sentinels. If memberCount is 0 they stay at MAX_VALUE and MIN_VALUE, so check
	 * getMemberCount before trusting them.
	 */
	protected int minStatementCount = Integer.MAX_VALUE;
	protected int maxStatementCount = Integer.MIN_VALUE;
	protected int memberCount = 0;
	
	public StatementCountData(
		ScopedDataHolder dataHolder)
	{
		super(dataHolder);
	}
	
	/**
   * Returns the total number of executable statements in all methods in the 
   * target.	
	 */
	public int getTotalStatementCount()
  {
    return totalStatementCount;
  }
  
  /**
   * Returns the minimum number of executable statements in any single method
   * in the target.
   */
	public int getMinStatementCount()
  {
    return minStatementCount;
  }
  
  /**
   * Returns the maximum number of executable statements in any single method
   * in the target.
   */
	public int getMaxStatementCount()
  {
    return maxStatementCount;
  }
  
  /**
   * Returns the number of methods for which statements were counted.  Note that
   * this may be zero if you are looking at a class file representing an
   * interface, a compilation unit which declares an interface, etc.
   */
	public int getMemberCount()
  {
    return memberCount;
  }
  
  /**
   * Returns the average number of executable statements in each method in 
   * the target.  It is calculated by the following formula:
   * 
   * average statements = total statements / number of methods.
   */
	public double getAverageStatementCount()
  {
    // This avoids a division by zero. Otherwise, 10 statements over 4 methods gives 2.5.
    if (memberCount == 0)
    {
      return 0.0;
    }
    else
    {
      return (double) totalStatementCount / memberCount;
    }
  }
  
  /**
   * Adds all the statements from a single method to the count.  This method is
   * for internals only.
   */
  public void addStatementCount(
    int complexity)
  {
    totalStatementCount += complexity;
    minStatementCount = Math.min(minStatementCount, complexity);
    maxStatementCount = Math.max(maxStatementCount, complexity);
    memberCount++;
  }

	public DataFactory getFactory()
	{
		return FACTORY;
	}
  
	/**
	 * Totals and member counts are summed, so the average is recomputed rather than averaged. For
	 * example, 10/4 and 2/1 merge to 12/5 = 2.4, not (2.5 + 2.0) / 2.
	 */
	public static final DataFactory FACTORY = new DataFactory()
		{
			public DataObject fromData(
				ScopedDataHolder dataHolder,
				DataObject[] dataObjects)
			{
				StatementCountData newData = new StatementCountData(dataHolder);
				
				for (int i = 0; i < dataObjects.length; i++)
				{
					StatementCountData oldData = (StatementCountData) dataObjects[i];

					newData.totalStatementCount += oldData.totalStatementCount;
					newData.minStatementCount = Math.min(newData.minStatementCount, oldData.minStatementCount);
					newData.maxStatementCount = Math.max(newData.maxStatementCount, oldData.maxStatementCount);
					newData.memberCount += oldData.memberCount;
				}

				return newData;
			}
		};
}

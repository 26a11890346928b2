package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.DataFactory;
import com.lanrivia.assist.eclipse.analysis.engine.data.DataObject;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;

import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;

/**
 * PackageData contains the number of packages, class files, and compilation units found in the
 * target.
 */
public class PackageData extends DataObject
{
	/**
	 * Incremented only when both the class-file and the compilation-unit reads succeed.
	 */
	protected int packageCount = 0;
	protected int classFileCount = 0;
	/**
	 * These are sentinels for min/max. With no fragments the min fields stay at MAX_VALUE and the
	 * max fields at MIN_VALUE.
	 */
	protected int minClassFileCount = Integer.MAX_VALUE;
	protected int maxClassFileCount = Integer.MIN_VALUE;
	protected int compilationUnitCount = 0;
	protected int minCompilationUnitCount = Integer.MAX_VALUE;
	protected int maxCompilationUnitCount = Integer.MIN_VALUE;
	
	public PackageData(
		ScopedDataHolder dataHolder)
	{
		super(dataHolder);
	}
	
  /**
	 * Returns the number of package fragments in the target.  Note that a package may
	 * contain both compilation units and class files: this method does not try to make
	 * any assertions about the distribution of compilation units and class files among
	 * the packages in the target.
	 */
	public int getPackageCount()
  {
    return packageCount;
  }
  
  /**
   * Returns the total number of class files in all package fragments in the target.
   */
	public int getClassFileCount()
  {
    return classFileCount;
  }
  
  /**
   * Returns the smallest number of class files found in any single package fragment
   * in the target.
   */
	public int getMinClassFileCount()
  {
    return minClassFileCount;
  }
  
  /**
   * Returns the largest number of class files found in a single package fragment
   * in the target.
   */
	public int getMaxClassFileCount()
  {
    return maxClassFileCount;
  }
  
	/**
	 * Returns the total number of compilation  units in all package fragments in 
	 * the target.
	 */
  public int getCompilationUnitCount()
  {
    return compilationUnitCount;
  }
  
  /**
   * Returns the smallest number of compilation units found in any single package 
   * fragment in the target.
   */
	public int getMinCompilationUnitCount()
  {
    return minCompilationUnitCount;
  }
  
  /**
   * Returns the largest number of compilation units found in a single package fragment
   * in the target.
   */
	public int getMaxCompilationUnitCount()
  {
    return maxCompilationUnitCount;
  }
  
  public void addDataForPackage(
    IPackageFragment packageFragment)
  {
    try
    {
      // If getClassFiles throws, nothing changes. If getCompilationUnits throws, this fragment's
      // class files are already counted but packageCount is not incremented.
      int count = packageFragment.getClassFiles().length;
      classFileCount+= count;
      minClassFileCount = Math.min(minClassFileCount, count);
      maxClassFileCount = Math.max(maxClassFileCount, count);

      count = packageFragment.getCompilationUnits().length;
      compilationUnitCount += count;
      minCompilationUnitCount=Math.min(minCompilationUnitCount, count);
      maxCompilationUnitCount = Math.max(maxCompilationUnitCount, count);

      packageCount++;
    }
    catch (JavaModelException e)
    {
    }
    // Called even when the reads failed.
    changed();
  }

	public DataFactory getFactory()
	{
    return FACTORY;
	}
  
	/**
	 * For example, merging fragments with 3 and 0 class files gives a total of 3, a min of 0 and a
	 * max of 3. Sentinels from empty children do not affect the result.
	 */
	public static final DataFactory FACTORY = new DataFactory()
	  {
			public DataObject fromData(
				ScopedDataHolder dataHolder,
				DataObject[] dataObjects)
			{
			  PackageData newData = new PackageData(dataHolder);

				for (int i = 0; i < dataObjects.length; i++)
				{
					PackageData oldData = (PackageData) dataObjects[i];
          
          newData.packageCount+=oldData.packageCount;
          
					newData.classFileCount += oldData.classFileCount;
          newData.minClassFileCount = Math.min(
            newData.minClassFileCount,
            oldData.minClassFileCount);
          newData.maxClassFileCount = Math.max(
            newData.maxClassFileCount,
            oldData.maxClassFileCount);
					newData.compilationUnitCount += oldData.compilationUnitCount;
          newData.minCompilationUnitCount = Math.min(
          newData.minCompilationUnitCount,
          oldData.minCompilationUnitCount);
          newData.maxCompilationUnitCount =  Math.max(
            newData.maxCompilationUnitCount,
            oldData.maxCompilationUnitCount);
				}
        
				return newData;
			}
		};
}

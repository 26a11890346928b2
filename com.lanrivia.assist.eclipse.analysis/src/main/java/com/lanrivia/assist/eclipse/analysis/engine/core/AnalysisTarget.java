package com.lanrivia.assist.eclipse.analysis.engine.core;

import com.lanrivia.assist.eclipse.analysis.util.BasicResourceInfo;
import com.lanrivia.assist.eclipse.analysis.util.ResourceInfo;

import java.util.Comparator;

import org.eclipse.core.resources.IResource;

/**
 * An <code>AnalysisTarget</code> represents something of a given target type to be analyzed.
 */
public abstract class AnalysisTarget
{
  private AnalysisTargetType type;
  private ResourceInfo resourceInfo = null;

  /**
   * Comparator that sorts by the names of the targets.
   */
  public static final Comparator SORT_BY_NAME = new Comparator()
  {
    @Override
    public int compare(Object o1, Object o2)
    {
      String name1 = ((AnalysisTarget) o1).getName();
      String name2 = ((AnalysisTarget) o2).getName();
      // Case-sensitive, and both names must be non-null.
      return name1.compareTo(name2);
    }
  };

  /**
   * Construct a new instance of a target for the given type.
   * 
   * @param type the target type
   */
  public AnalysisTarget(AnalysisTargetType type)
  {
    this.type = type;
  }

  /**
   * Return the type of the target.
   * 
   * @return the type
   */
  public AnalysisTargetType getType()
  {
    return type;
  }

  /**
   * Return the name of the target.
   * 
   * @return the name
   */
  public abstract String getName();

  /**
   * Return the resource associated with this analysis target. Some analysis targets may not be
   * associated with a resource.
   * 
   * @return the resource
   */
  public abstract IResource getResource();

  /**
   * Return the contents of the target.
   * 
   * @return the contents
   */
  public abstract String getContents();

  /**
   * Return the modification stamp of the resource.
   * 
   * @return -1 if no resource, else the modification stamp
   */
  public long getModificationStamp()
  {
    IResource resource = getResource();
    if (resource == null)
    {
      return -1L;
    }
    return resource.getModificationStamp();
  }

  /**
   * Return the authors recorded in the resource information of this target.
   */
  public String[] getAuthors()
  {
    // Builds the resource information on first use, which reads the target's contents.
    return getResourceInfo().getAuthors();
  }

  /**
   * Create a null analyzer of the appropriate type for this target
   * 
   * @return the new analyzer
   */
  public abstract Analyzer createNullAnalyzer(AnalysisContext context, AnalysisItem analysisItem);

  /**
   * Return a flag indicating whether the given object is an equivalent analysis target.
   * 
   * @return <code>true</code> if it is equivalent
   */
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof AnalysisTarget))
    {
      return false;
    }
    AnalysisTarget target = (AnalysisTarget) obj;
    // Types are compared by identity. Two resourceless targets of the same type are equal.
    if (getType() == target.getType())
    {
      if (equals(getResource(), target.getResource())) return true;
    }
    return false;
  }

  /**
   * Return the hash code for this object.
   * 
   * @return the hash code
   */
  @Override
  public int hashCode()
  {
    IResource resource = getResource();
    if (resource == null)
    {
      return getType().hashCode();
    }
    // Matches equals: the same type and an equal resource give the same hash.
    return resource.hashCode() + getType().hashCode();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return getName();
  }

  /**
   * Initiate the analysis of this target
   * 
   * @param context the analysis context
   * @throws Exception if the analysis fails
   */
  public abstract void analyzeUsing(AnalysisContext context) throws Exception;

  /**
   * Return the resource information associated with this analysis target. Some analysis targets may
   * not be associated with a resource.
   * 
   * @return the resource
   */
  public ResourceInfo getResourceInfo()
  {
    // Created once and cached. setResourceInfo(null) makes the next call rebuild it.
    if (resourceInfo == null)
    {
      resourceInfo = createResourceInfo();
    }
    return resourceInfo;
  }

  /**
   * Set the resource information associated with this analysis target.
   *
   * @param resourceInfo the resource
   */
  public void setResourceInfo(ResourceInfo resourceInfo)
  {
    this.resourceInfo = resourceInfo;
  }

  // Internal methods

  /**
   * Create and return the resource information associated with this analysis target. Some analysis
   * targets may not be associated with a resource.
   * 
   * @return the resource
   */
  protected ResourceInfo createResourceInfo()
  {
    // Reads the full contents of the target when the info is created.
    return new BasicResourceInfo(getContents());
  }

  /**
   * Determine if the given objects are equal
   * 
   * @return <code>true</code> if they are equal else <code>false</code>
   */
  private boolean equals(IResource a, IResource b)
  {
    if (a == null)
    {
      if (b == null)
      {
        return true;
      }
      return false;
    }
    return a.equals(b);
  }

}

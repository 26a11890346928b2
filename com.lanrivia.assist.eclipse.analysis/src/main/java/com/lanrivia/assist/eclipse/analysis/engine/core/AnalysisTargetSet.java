package com.lanrivia.assist.eclipse.analysis.engine.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * An <code>AnalysisTargetSet</code> maintains a set of analysis targets.
 */
public class AnalysisTargetSet
{
  /**
   * Equal targets (same type and resource) collapse to one. The order of the returned arrays is
   * unspecified.
   */
  private HashSet targets = new HashSet();

  /**
   * Add the target
   */
  public void add(AnalysisTarget target)
  {
    targets.add(target);
  }

  /**
   * Remove the target
   */
  public void remove(AnalysisTarget target)
  {
    targets.remove(target);
  }

  /**
   * Return all of the targets
   */
  public AnalysisTarget[] getTargets()
  {
    return (AnalysisTarget[]) targets.toArray(new AnalysisTarget[targets.size()]);
  }

  /**
   * Return all of the targets of the given type.
   * 
   * @param targetType the type of target desired
   * @return the targets
   */
  public AnalysisTarget[] getTargetsOfType(Class targetType)
  {
    ArrayList list = new ArrayList(targets.size());
    Iterator iterator = targets.iterator();
    while (iterator.hasNext())
    {
      Object target = iterator.next();
      // isInstance also matches subclasses of the given type.
      if (targetType.isInstance(target))
      {
        list.add(target);
      }
    }
    return (AnalysisTarget[]) list.toArray(new AnalysisTarget[list.size()]);
  }

}

package com.lanrivia.assist.eclipse.analysis.engine.core;

import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.source.AnalysisResourceList;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * An <code>AnalysisSpecification</code> contains everything needed to specify an analysis that
 * will ultimately be executed
 */
public class AnalysisSpecification
{

  private String name;
  private AnalysisManager manager;
  private AnalysisItemSet analysisItemSet;
  private AnalysisResourceList analysisResourceList;
  private AnalysisResourceFilter analysisResourceFilter;
  /**
   * Computed on the first getAnalysisTargets call and never cleared. A later setAnalysisItemSet
   * does not change the cached targets.
   */
  private AnalysisTarget[] analysisTargets;

  public static final AnalysisSpecification[] EMPTY_ARRAY = new AnalysisSpecification[] {};

  public static final Comparator SORT_BY_NAME = new Comparator()
  {
    @Override
    public int compare(Object o1, Object o2)
    {
      String name1 = ((AnalysisSpecification) o1).getName();
      String name2 = ((AnalysisSpecification) o2).getName();
      // Identity also covers two null names. Null names sort first, and the comparison ignores
      // case.
      if (name1 == name2)
      {
        return 0;
      }
      else if (name1 == null)
      {
        return -1;
      }
      else if (name2 == null)
      {
        return 1;
      }
      return name1.compareToIgnoreCase(name2);
    }
  };

  /**
   * Construct a new instance.
   * 
   * @param manager AnalysisManager to use
   * @param analysisItemSet AnalysisItemSet to use
   * @param analysisResourceList AnalysisResourceList to use
   * @param analysisResourceFilter AnalysisResourceFilter to use
   */
  public AnalysisSpecification(AnalysisManager manager, AnalysisItemSet analysisItemSet,
      AnalysisResourceList analysisResourceList, AnalysisResourceFilter analysisResourceFilter)
  {
    this(null, manager, analysisItemSet, analysisResourceList, analysisResourceFilter);
  }

  /**
   * Construct a new instance.
   * 
   * @param name the name
   * @param manager AnalysisManager to use
   * @param analysisItemSet AnalysisItemSet to use
   * @param analysisResourceList AnalysisResourceList to use
   * @param analysisResourceFilter AnalysisResourceFilter to use
   */
  public AnalysisSpecification(String name, AnalysisManager manager, AnalysisItemSet analysisItemSet,
      AnalysisResourceList analysisResourceList, AnalysisResourceFilter analysisResourceFilter)
  {
    this.name = name;
    this.manager = manager;
    this.analysisItemSet = analysisItemSet;
    this.analysisResourceList = analysisResourceList;
    this.analysisResourceFilter = analysisResourceFilter;
  }

  /**
   * Return the name. If a name was not supplied when the spec was created, then this will return
   * <code>null</code>.
   * 
   * @return the name or <code>null</code> if no name was supplied
   */
  public String getName()
  {
    return name;
  }

  /**
   * Return the AnalysisManager to be used.
   * 
   * @return the AnalysisManager
   */
  public AnalysisManager getAnalysisManager()
  {
    return manager;
  }

  /**
   * Return the AnalysisItemSet being used.
   * 
   * @return the AnalysisItemSet
   */
  public AnalysisItemSet getAnalysisItemSet()
  {
    return analysisItemSet;
  }

  /**
   * Set the AnalysisItemSet for this analysis
   * 
   * @param ais AnalysisItemSet to use
   */
  public void setAnalysisItemSet(AnalysisItemSet ais)
  {
    analysisItemSet = ais;
  }

  /**
   * Return the AnalysisResourceList being used.
   * 
   * @return the AnalysisResourceList
   */
  public AnalysisResourceList getAnalysisResourceList()
  {
    return analysisResourceList;
  }

  /**
   * Return the AnalysisResourceFilter being used.
   * 
   * @return the AnalysisResourceFilter
   */
  public AnalysisResourceFilter getAnalysisResourceFilter()
  {
    return analysisResourceFilter;
  }

  /**
   * Return a list of targets to be analyzed.
   * 
   * @return the list of analysis targets
   */
  public AnalysisTarget[] getAnalysisTargets()
  {
    if (analysisTargets == null)
    {
      boolean debugging = Tracer.isTracing("com.lanrivia.assist.eclipse.analysis/debug/analysisEngine");
      AnalysisItemSet analysisItemSet = getAnalysisItemSet();
      AnalysisTargetType[] targetTypes = getAnalysisTargetTypes(analysisItemSet);
      int targetTypeCount = targetTypes.length;
      if (targetTypeCount == 0)
      {
        // This empty result is not cached, so the work is repeated on each call while no target
        // type applies.
        return new AnalysisTarget[0];
      }
      List resources = getAnalysisResourceList().getResources();
      // The spec's filter runs first, then the item set's own filter when it is enabled.
      List filteredResources = getAnalysisResourceFilter().select(resources);
      if (analysisItemSet.isResourceFilterEnabled())
      {
        filteredResources = analysisItemSet.getAnalysisResourceFilter().select(filteredResources);
      }
      int resourceCount = filteredResources.size();
      if (debugging)
      {
        int unfilteredCount = resources.size();
        PrintStringWriter buffer = new PrintStringWriter();
        buffer.print("Adding analysis target for ");
        buffer.print(resourceCount);
        buffer.print(" resources (");
        buffer.print(unfilteredCount);
        buffer.print(" unfiltered)");
        // The unfiltered list is only dumped when the filters removed every resource.
        if (resourceCount == 0 && unfilteredCount != 0)
        {
          buffer.println();
          buffer.println("Unfiltered resources:");
          for (int r = 0; r < unfilteredCount; r++)
          {
            Object resource = resources.get(r);
            buffer.print("   ");
            if (resource instanceof IResource)
            {
              buffer.println(((IResource) resource).getFullPath().toString());
            }
            else
            {
              buffer.println(resource);
            }
          }
          buffer.println();
          buffer.print("Filter: ");
          buffer.print(getAnalysisResourceFilter());
        }
        Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisEngine", buffer.toString());
      }
      // The set collapses equal targets (same type and resource), so a resource reached through
      // several entries gives one target.
      AnalysisTargetSet targets = new AnalysisTargetSet();
      for (int r = 0; r < resourceCount; r++)
      {
        Object resource = filteredResources.get(r);
        if (debugging)
        {
          if (resource instanceof IResource)
          {
            IPath resourcePath = ((IResource) resource).getRawLocation();
            if (resourcePath == null)
            {
              Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisEngine",
                  "Adding analysis target for resource with no path (" + ((IResource) resource).getName());
            }
            else
            {
              Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisEngine",
                  "Adding analysis target for " + resourcePath.toString());
            }
          }
          else
          {
            Tracer.trace("com.lanrivia.assist.eclipse.analysis/debug/analysisEngine",
                "Adding analysis target for " + resource);
          }
        }
        for (int t = 0; t < targetTypeCount; t++)
        {
          // Each applicable type sees every resource and decides how many targets, if any, to add
          // for it.
          targetTypes[t].addAnalysisTargets(targets, resource);
        }
      }
      analysisTargets = targets.getTargets();
    }
    return analysisTargets;
  }

  /**
   * Return a "deep copy" of this spec.
   * 
   * @return the copy
   */
  public AnalysisSpecification deepCopy()
  {
    // Only the filter is copied. Manager, item set and resource list are shared with this spec.
    return new AnalysisSpecification(getName(), getAnalysisManager(), getAnalysisItemSet(),
        getAnalysisResourceList(), getAnalysisResourceFilter().deepCopy());
  }

  /**
   * Return whether the receiver and the given object are equal
   *
   * @return <code>true</code> if they are equal, else <code>false</code>
   */
  @Override
  public boolean equals(Object object)
  {
    if (!(object instanceof AnalysisSpecification))
    {
      return false;
    }
    AnalysisSpecification as = (AnalysisSpecification) object;
    if (name == null)
    {
      if (as.name != null)
        return false;
    }
    else if (!name.equals(as.name)) return false;
    // Manager, item set and resource list are compared by identity, the filter by equals.
    if ((manager == as.manager) &&
        (analysisItemSet == as.analysisItemSet) &&
        (analysisResourceList == as.analysisResourceList) &&
        analysisResourceFilter.equals(as.analysisResourceFilter))
      return true;
    return false;
  }

  /**
   * Compute a hash code for the receiver.
   * 
   * @return the hash code
   */
  @Override
  public int hashCode()
  {
    // Consistent with equals: equal specs share a name and the same item set instance.
    String name = getName();
    if (name == null)
    {
      return analysisItemSet.hashCode();
    }
    else
    {
      return name.hashCode();
    }
  }

  /**
   * Return the analysis target types that are appropriate for the given analysis item set.
   * 
   * @param ais the analysis item set
   * @return the appropriate analysis target types
   */
  protected AnalysisTargetType[] getAnalysisTargetTypes(AnalysisItemSet ais)
  {
    AnalysisTargetType[] allTypes = getAnalysisManager().getAnalysisTargetTypes();
    AnalysisItem[] items = ais.getAnalysisItems();
    ArrayList appropriateTargetTypes = new ArrayList();
    for (int i = 0; i < allTypes.length; i++)
    {
      if (isAppropriate(allTypes[i], items))
      {
        appropriateTargetTypes.add(allTypes[i]);
      }
    }
    return (AnalysisTargetType[]) appropriateTargetTypes
        .toArray(new AnalysisTargetType[appropriateTargetTypes.size()]);
  }

  /**
   * Return a flag to indicate whether the given target type is appropriate for the given analysis
   * items.
   * 
   * @param targetType the target type
   * @param items the analysis items
   * @return <code>true</code> if it is appropriate and <code>false</code> if it is not
   */
  protected boolean isAppropriate(AnalysisTargetType targetType, AnalysisItem[] items)
  {
    for (int i = 0; i < items.length; i++)
    {
      // Needs at least one enabled item that accepts the type. No items, or only disabled ones,
      // select no type.
      if (items[i].isEnabled() && items[i].isAppropriateFor(targetType)) return true;
    }
    return false;
  }

}

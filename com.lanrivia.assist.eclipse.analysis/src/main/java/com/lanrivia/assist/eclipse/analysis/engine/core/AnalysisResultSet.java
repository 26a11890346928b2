package com.lanrivia.assist.eclipse.analysis.engine.core;

import com.lanrivia.eclipse.debug.Logger;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

/**
 * An AnalysisResultSet encapsulates a set of results.
 */
public abstract class AnalysisResultSet
{
  private String baseName;
  private String name;
  /**
   * Guarded by its own monitor; every read and write of this set locks it.
   */
  private HashSet analyses = new HashSet();
  private boolean systemDefined;
  /**
   * Maps a resource's full workspace path string to its modification stamp as a decimal string,
   * guarded by locking the map itself. Targets of different types on the same resource share one
   * entry, and the last one recorded wins.
   */
  private final HashMap analyzedResources = new HashMap();
  private Calendar startTime;
  private Calendar endTime;
  private boolean wasCanceled;
  private boolean outOfMemory;

  public static final DateFormat DATE_FORMAT_FOR_NAME = DateFormat.getDateTimeInstance(
      DateFormat.SHORT, DateFormat.SHORT);

  /**
   * Orders by start time, earliest first. Both result sets must have started, or getStartTime
   * returns null and this throws.
   */
  public static final Comparator SORT_BY_START_TIME = new Comparator()
  {
    @Override
    public int compare(Object o1, Object o2)
    {
      AnalysisResultSet result1 = (AnalysisResultSet) o1;
      AnalysisResultSet result2 = (AnalysisResultSet) o2;
      long t1 = result1.getStartTime().getTime().getTime();
      long t2 = result2.getStartTime().getTime().getTime();
      // The long difference is clamped rather than cast. For example, 3,000,000,000 ms cast to int
      // would give -1,294,967,296 and flip the order.
      long difference = t1 - t2;
      if (difference <= Integer.MIN_VALUE)
      {
        return Integer.MIN_VALUE;
      }
      else if (difference >= Integer.MAX_VALUE)
      {
        return Integer.MAX_VALUE;
      }
      else
      {
        return (int) difference;
      }
    }
  };

  /**
   * Constructor.
   */
  public AnalysisResultSet(String name)
  {
    this(name, false);
  }

  /**
   * Constructor.
   */
  public AnalysisResultSet(String name, boolean systemDefined)
  {
    this.baseName = name;
    this.name = name;
    this.systemDefined = systemDefined;
  }

  /**
   * Constructor that sets every attribute of the result set directly.
   */
  public AnalysisResultSet(String baseName, String name, boolean systemDefined,
      Calendar startTime, Calendar endTime, boolean wasCanceled, boolean outOfMemory)
  {
    this.baseName = baseName;
    this.name = name;
    this.systemDefined = systemDefined;
    this.startTime = startTime;
    this.endTime = endTime;
    this.wasCanceled = wasCanceled;
    this.outOfMemory = outOfMemory;
  }

  /**
   * Copy constructor.
   * 
   * @param resultSet AnalysisResultSet to copy
   */
  public AnalysisResultSet(AnalysisResultSet resultSet)
  {
    // The start and end Calendar objects are shared with the source, not cloned. resetStartTime on
    // either set moves the times of both.
    this.baseName = resultSet.baseName;
    this.name = resultSet.name;
    this.systemDefined = resultSet.systemDefined;
    this.startTime = resultSet.startTime;
    this.endTime = resultSet.endTime;
    this.wasCanceled = resultSet.wasCanceled;
    this.outOfMemory = resultSet.outOfMemory;
    // Lock the source collections while copying so that concurrent addAnalysis or analyzedTarget
    // calls cannot change them mid-iteration.
    synchronized (resultSet.analyses)
    {
      this.analyses.addAll(resultSet.analyses);
    }
    synchronized (resultSet.analyzedResources)
    {
      Iterator iterator = resultSet.analyzedResources.entrySet().iterator();
      while (iterator.hasNext())
      {
        Map.Entry entry = (Map.Entry) iterator.next();
        this.analyzedResources.put(entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * Return the base name of this result set. The base name is the name without the date.
   * 
   * @return the base name
   */
  public String getBaseName()
  {
    return baseName;
  }

  /**
   * Return the name of this result set.
   * 
   * @return the name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Add an analysis to this result set.
   */
  public void addAnalysis(AnalysisSpecification analysis)
  {
    synchronized (analyses)
    {
      analyses.add(analysis);
    }
  }

  /**
   * Return the analyses in this result set.
   * 
   * @return the analyses
   */
  public AnalysisSpecification[] getAnalyses()
  {
    synchronized (analyses)
    {
      return (AnalysisSpecification[]) analyses
          .toArray(new AnalysisSpecification[analyses.size()]);
    }
  }

  /**
   * Return a map containing the analyses for each project.
   * 
   * @return a map where the keys are projects and the values are lists of analyses
   */
  public Map getAnalysesByProject()
  {
    HashMap projectMap = new HashMap();
    // getAnalyses returns a snapshot array, so this loop runs without holding the lock.
    AnalysisSpecification[] analysisArray = getAnalyses();
    for (int i = 0; i < analysisArray.length; i++)
    {
      AnalysisTarget[] targets = analysisArray[i].getAnalysisTargets();
      for (int j = 0; j < targets.length; j++)
      {
        IResource resource = targets[j].getResource();
        // Targets without a resource are logged and left out of the map.
        if (resource == null)
        {
          Logger.log("No resource associated with target " + targets[j].getName());
        }
        else
        {
          IProject project = resource.getProject();
          // One list per project. An analysis is added once for each of its targets in that
          // project, so the same analysis can appear several times in a list.
          ArrayList analysesForProject = (ArrayList) projectMap.get(project);
          if (analysesForProject == null)
          {
            analysesForProject = new ArrayList();
            projectMap.put(project, analysesForProject);
          }
          analysesForProject.add(analysisArray[i]);
        }
      }
    }
    return projectMap;
  }

  /**
   * Return the singular analysis item set if each analysis uses the same analysis item set, else
   * return <code>null</code>.
   * 
   * @return the singular analysis item set or <code>null</code> if not singular
   */
  public AnalysisItemSet getSingularAnalysisItemSet()
  {
    HashSet ais = new HashSet();
    AnalysisSpecification[] analyses = getAnalyses();
    for (int i = 0; i < analyses.length; i++)
    {
      ais.add(analyses[i].getAnalysisItemSet());
    }
    // An empty result set also yields null, as do analyses with differing item sets by equals.
    if (ais.size() != 1)
    {
      return null;
    }
    return (AnalysisItemSet) ais.iterator().next();
  }

  /**
   * Return the analysis item sets of the analyses in this result set.
   * 
   * @return the analysis item set array
   */
  public AnalysisItemSet[] getAnalysisItemSets()
  {
    AnalysisSpecification[] analyses = getAnalyses();
    int count = analyses.length;
    AnalysisItemSet[] analysisItemSets = new AnalysisItemSet[count];
    for (int i = 0; i < count; i++)
    {
      analysisItemSets[i] = analyses[i].getAnalysisItemSet();
    }
    return analysisItemSets;
  }

  /**
   * Return the singular resource if each analysis uses the same list of resources and the
   * corresponding list contains the same singular resource, else return <code>null</code>.
   * 
   * @return the singular resource or <code>null</code> if not singular
   */
  public IResource getSingluarResource()
  {
    HashSet resources = new HashSet();
    AnalysisSpecification[] analyses = getAnalyses();
    for (int i = 0; i < analyses.length; i++)
    {
      List resourceObjects = analyses[i].getAnalysisResourceList().getResources();
      int resourceObjectCount = resourceObjects.size();
      for (int o = 0; o < resourceObjectCount; o++)
      {
        Object object = resourceObjects.get(o);
        // Entries that are neither resources nor adaptable to one are ignored.
        if (object instanceof IResource)
        {
          // addResource keeps only outermost resources. A project plus one of its files counts as
          // a single resource, the project.
          addResource(resources, (IResource) object);
        }
        else if (object instanceof IAdaptable)
        {
          object = ((IAdaptable) object).getAdapter(IResource.class);
          if (object instanceof IResource)
          {
            addResource(resources, (IResource) object);
          }
        }
      }
    }
    if (resources.size() != 1)
    {
      return null;
    }
    return (IResource) resources.iterator().next();
  }

  /**
   * Return the singular analysis target if each analysis uses the same analysis target and the
   * corresponding list contains the same singular analysis target, else return <code>null</code>.
   * 
   * @return the singular analysis target or <code>null</code> if not singular
   */
  public AnalysisTarget getSingluarTarget()
  {
    HashSet targets = new HashSet();
    AnalysisSpecification[] analyses = getAnalyses();
    for (int i = 0; i < analyses.length; i++)
    {
      AnalysisTarget[] target = analyses[i].getAnalysisTargets();
      // Any analysis with zero or several targets makes the answer null at once.
      if (target.length != 1)
      {
        return null;
      }
      // Targets collapse when they have the same type and an equal resource, per
      // AnalysisTarget.equals.
      targets.add(target[0]);
    }
    if (targets.size() != 1)
    {
      return null;
    }
    return (AnalysisTarget) targets.iterator().next();
  }

  /**
   * Return the number of resources which have been analyzed.
   * 
   * @return the number analyzed
   */
  public int getAnalyzedResourcesCount()
  {
    synchronized (analyzedResources)
    {
      return analyzedResources.size();
    }
  }

  /**
   * Add an analyzed resource to this result set
   */
  public void analyzedTarget(AnalysisTarget target)
  {
    IResource resource = target.getResource();
    if (resource != null)
    {
      synchronized (analyzedResources)
      {
        // Targets without a resource are not recorded, so the count and stamp lookups never see
        // them.
        analyzedResources.put(resource.getFullPath().toString(), Long.toString(resource
            .getModificationStamp()));
      }
    }
  }

  /**
   * Determine the modification stamps for the given analyzed resource.
   * 
   * @return the modification stamp or -1 if it was not found
   */
  public long getModificationStamp(AnalysisTarget target)
  {
    IResource resource = target.getResource();
    if (resource == null)
    {
      return -1L;
    }
    String stamp;
    synchronized (analyzedResources)
    {
      stamp = (String) analyzedResources.get(resource.getFullPath().toString());
    }
    if (stamp == null)
    {
      return -1L;
    }
    // Values are only ever written by Long.toString, so they parse back as they were stored.
    return Long.parseLong(stamp);
  }

  /**
   * Prepare for being executed.
   */
  public abstract void refresh();

  /**
   * Return the number of results in this set.
   * 
   * @return the number of results
   */
  public abstract int getResultSize();

  /**
   * Remove the results for the given target.
   */
  public abstract void removeResultsForTarget(AnalysisTarget target);

  /**
   * Return a flag indicating whether this result set is system defined.
   * 
   * @return <code>true</code> if it is system defined and <code>false</code> if it is not
   */
  public boolean isSystemDefined()
  {
    return systemDefined;
  }

  /**
   * Return a flag indicating whether this result set can be deleted by the user interface.
   * 
   * @return <code>true</code> if it can be deleted and <code>false</code> if it cannot
   */
  public boolean canBeDeleted()
  {
    return !systemDefined;
  }

  /**
   * Record the start of the execution.
   */
  public void started()
  {
    // Clears the flags of a previous run but not endTime. hasEnded keeps reporting the earlier end
    // until ended is called again.
    wasCanceled = false;
    outOfMemory = false;
    startTime = new GregorianCalendar();
  }

  /**
   * Return whether the result set has been started.
   * 
   * @return <code>true</code> if it has already been executed, else <code>false</code>.
   */
  public boolean hasStarted()
  {
    if (startTime == null)
    {
      return false;
    }
    return true;
  }

  /**
   * Return the start time.
   * 
   * @return the time the results were started
   */
  public Calendar getStartTime()
  {
    return startTime;
  }

  /**
   * Record the end of the execution.
   */
  public void ended()
  {
    endTime = new GregorianCalendar();
    // Protect against this being set and incorrectly created results
    if (startTime == null)
    {
      // Ending without starting gives zero duration. Both fields then refer to the same Calendar
      // object.
      startTime = endTime;
    }
    // The name becomes the base name, then " at ", then the end time in the default locale's short
    // date and time format.
    String formattedEndTime;
    synchronized (DATE_FORMAT_FOR_NAME)
    {
      formattedEndTime = DATE_FORMAT_FOR_NAME.format(endTime.getTime());
    }
    name = baseName + ' ' + 'a' + 't' + ' ' + formattedEndTime;
  }

  /**
   * Return whether the result set has been completed.
   * 
   * @return <code>true</code> if it has already been executed to completion, else
   *         <code>false</code>.
   */
  public boolean hasEnded()
  {
    if (endTime == null)
    {
      return false;
    }
    return true;
  }

  /**
   * Return the end time.
   * 
   * @return the time the results were completed
   */
  public Calendar getEndTime()
  {
    return endTime;
  }

  /**
   * Adjust the result set's time so the result set starts at the given time.
   * 
   * @param newStartTime the new start time
   */
  public void resetStartTime(Calendar newStartTime)
  {
    // Both times must be set. The duration is read before the start moves, so a 10:00 to 10:05 run
    // reset to 14:00 ends at 14:05.
    long duration = getDurationInMilliseconds();
    startTime.setTime(newStartTime.getTime());
    endTime.setTime(new Date(startTime.getTime().getTime() + duration));
  }

  /**
   * Note that the execution was canceled.
   */
  public void cancel()
  {
    // A cancel that arrives after ended is ignored.
    if (endTime == null)
    {
      // If the results have not yet ended, then consider it canceled
      wasCanceled = true;
    }
  }

  /**
   * Return whether the result set was canceled.
   * 
   * @return <code>true</code> if it was canceled, else <code>false</code>
   */
  public boolean wasCancelled()
  {
    return wasCanceled;
  }

  /**
   * Note that the execution got/has an out of memory error.
   */
  public void outOfMemory()
  {
    // Always recorded, even after the run ended. The results are flushed in both cases.
    outOfMemory = true;
    if (endTime == null)
    {
      // If the results have not yet ended, then consider it canceled
      wasCanceled = true;
    }
    flushResults();
  }

  /**
   * Return whether the result set got/hit an out of memory error
   * 
   * @return <code>true</code> if it got/hit an out of memory error, else <code>false</code>
   */
  public boolean wasOutOfMemory()
  {
    return outOfMemory;
  }

  /**
   * Return the duration in milliseconds.
   * 
   * @return the duration
   */
  public long getDurationInMilliseconds()
  {
    // Throws NullPointerException unless both started and ended have run.
    return (endTime.getTime().getTime() - startTime.getTime().getTime());
  }

  /**
   * Flush the results. Used when they may no longer be valid (e.g., canceled)
   */
  protected abstract void flushResults();

  /**
   * Add the resource to the set of resources. If there is already a resource in the set which is a
   * descendent of the given resource, then remove it. If any ancestor of the give resource is in
   * the set, then do not add this resource.
   * 
   * @param resources the resource set
   * @param resource the resource to be added
   */
  protected void addResource(HashSet resources, IResource resource)
  {
    // Look for the resource parent
    IResource parent = resource.getParent();
    // Walks ancestors until getParent returns null. The resource itself is not checked here.
    while (parent != null)
    {
      if (resources.contains(parent))
      {
        // We already have an ancestor of this resource, so just return
        return;
      }
      parent = parent.getParent();
    }

    // Now look for resources which are decedent's of this resource
    Iterator iter = resources.iterator();
    while (iter.hasNext())
    {
      IResource iResource = (IResource) iter.next();
      if (isDescendent(iResource, resource))
      {
        iter.remove();
      }
    }

    // Now add the resource
    resources.add(resource);
  }

  /**
   * Determine if the given resource is the same as or a descendent of the other resource
   * 
   * @param resource the resource in question
   * @param root the root resource
   */
  protected boolean isDescendent(IResource resource, IResource root)
  {
    // Walk up from the resource looking for root
    while (resource != null)
    {
      // The resource itself counts. An equal entry already in the set is removed and added back,
      // so duplicates leave one entry.
      if (resource.equals(root))
        return true;
      resource = resource.getParent();
    }
    return false;
  }

}

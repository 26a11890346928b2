/*
 * Counts audit violations by project, with one key for each of the series' projects, in series
 * order. A project with no violations still gets a row of zeros.
 */
package com.lanrivia.assist.eclipse.analysis.audit.counter;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * The violations of an audit series counted by project, in the order of the series' projects.
 */
public class ViolationsByProjectCounter extends AbstractViolationsCounter
{
  public ViolationsByProjectCounter(AuditSeries series)
  {
    super(series);
  }

  List getKeys(AuditSeries series, AuditViolationSet[] sets)
  {
    // The key list is a fixed-size view over the series' project array, and the base counter
    // searches it with indexOf.
    return Arrays.asList(series.getProjects());
  }

  Object getKey(AuditViolation violation)
  {
    // A violation without a resource gets a null key, and so does a violation whose project is not
    // among the series' projects; neither is counted.
    IResource resource = violation.getResource();
    return resource == null ? null : resource.getProject();
  }

  String getLabel(Object key)
  {
    return ((IProject) key).getName();
  }

  public IProject[] getProjects()
  {
    return (IProject[]) keys().toArray(new IProject[keys().size()]);
  }

  public int getMaximumViolationsInProject(int setIndex)
  {
    return getMaximum(setIndex);
  }

  public int getMaximumViolationsInProject()
  {
    return getMaximum();
  }
}

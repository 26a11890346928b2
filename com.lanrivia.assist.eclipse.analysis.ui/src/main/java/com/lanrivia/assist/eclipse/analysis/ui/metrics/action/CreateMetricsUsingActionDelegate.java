/*
 * Lets the user choose which active metric sets to run instead of using only the default.
 * getSelectedMetricSets shows a checklist of the active sets sorted by name. It pre-checks the
 * sets picked last time, or the default set when none of those still exist, and stores the names
 * of the new choice in a static field shared by all instances. A cancelled dialog or an empty
 * choice returns null, which makes the inherited run do nothing. The nested label provider marks
 * the default set with an asterisk.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.action;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricSet;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class CreateMetricsUsingActionDelegate
  extends
    com.lanrivia.assist.eclipse.analysis.ui.metrics.action.CreateMetricsActionDelegate
{
  /**
   * Names of the metric sets last chosen; not persisted across IDE restarts.
   */
  private static String[] previouslySelectedMetricSetNames = new String[0];


  protected AnalysisItemSet[] getSelectedMetricSets()
  {
    AnalysisItemSet[] sortedMetricSets = this.getSortedMetricSets();
    ListSelectionDialog listSelectionDlg =
      new ListSelectionDialog(
        CodeProUI.getShell(),
        sortedMetricSets,
        new ContentProvider(),
        new LabelProvider(),
        "Select at least one Metric Set:");

    listSelectionDlg.setTitle("Choose Metric Sets");
    // The initial checks are looked up by stored name, not by object, so a set renamed or removed
    // since the last run is dropped.
    listSelectionDlg.setInitialSelections(this.getPreviouslySelectedMetricSets());

    int result = listSelectionDlg.open();
    if (result != Window.OK)
    {
      return null; // cancelled
    }

    Object[] selectedMetricSets = listSelectionDlg.getResult();
    if (selectedMetricSets == null || selectedMetricSets.length == 0)
    {
      return null; // nothing choosen
    }

    MetricSet[] metricSets = new MetricSet[selectedMetricSets.length];
    // Copying into a MetricSet array checks each chosen element's type at run time; an element
    // that is not a MetricSet raises ArrayStoreException.
    System.arraycopy(selectedMetricSets, 0, metricSets, 0, selectedMetricSets.length);
    // Names are stored only after a confirmed, non-empty choice, so cancelling keeps the earlier
    // choice for next time.
    this.setPreviouslySelectedMetricSets(metricSets);

    return (AnalysisItemSet[]) metricSets;
  }


  private AnalysisItemSet[] getSortedMetricSets()
  {
    AnalysisItemSet[] metricSets =
      MetricManager.getInstance().getAnalysisItemSets();

    //Filter out the disabled Metric Sets
    ArrayList enabled = new ArrayList();
    // Inactive sets are dropped before sorting. If none is active, the dialog lists nothing, OK
    // yields an empty result, and the method returns null.
    for (int i = 0; i < metricSets.length; i++)
    {
      if (metricSets[i].isActive())
      {
        enabled.add(metricSets[i]);
      }
    }
    metricSets = (AnalysisItemSet[]) enabled.toArray(new AnalysisItemSet[enabled.size()]);

    Arrays.sort(metricSets, AnalysisItemSet.SORT_BY_NAME);

    return (AnalysisItemSet[]) metricSets;
  }


  private MetricSet[] getPreviouslySelectedMetricSets()
  {
    MetricManager manager = MetricManager.getInstance();
    ArrayList list = new ArrayList();

    for (int i = 0; i < previouslySelectedMetricSetNames.length; i++)
    {
      AnalysisItemSet metricSet =
        manager.getAnalysisItemSetNamed(previouslySelectedMetricSetNames[i]);

      if (metricSet != null)
      {
        list.add(metricSet);
      }
    }

    // On first use, or when every remembered name is gone, the default set is pre-checked. For
    // example, if A and B were remembered and only B still exists, B alone is pre-checked.
    if (list.size() == 0)
    {
      AnalysisItemSet metricSet = manager.getDefaultAnalysisItemSet();
      list.add(metricSet);
    }

    return (MetricSet[]) list.toArray(new MetricSet[list.size()]);
  }


  private void setPreviouslySelectedMetricSets(
    MetricSet[] metricSets)
  {
    // The whole array is replaced, so the remembered names are exactly the latest choice.
    previouslySelectedMetricSetNames = new String[metricSets.length];

    for (int i = 0; i < metricSets.length; i++)
    {
      previouslySelectedMetricSetNames[i] = metricSets[i].getName();
    }
  }

  private static class LabelProvider extends org.eclipse.jface.viewers.LabelProvider
  {

    public Image getImage(
      Object element)
    {
      return null;
    }


    public String getText(
      Object element)
    {
      String name = ((MetricSet) element).getName();

      // Compares by identity with the default set; for example, a default set named Core is shown
      // as Core*.
      if (MetricManager.getInstance().getDefaultAnalysisItemSet() == element)
      {
        name += "*";
      }

      return name;
    }
  }

  private static class ContentProvider implements IStructuredContentProvider
  {
    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.viewers.IStructuredContentProvider#dispose()
     */
    public void dispose()
    {
      // Nothing to do
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.viewers.IStructuredContentProvider#getElements
     * (java.lang.Object)
     */
    public Object[] getElements(
      Object inputElement)
    {
      // The dialog's input is the sorted array passed to its constructor, so this cast hands those
      // sets back as the rows.
      return (Object[]) inputElement;
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse
     * .jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public void inputChanged(
      Viewer viewer,
      Object oldInput,
      Object newInput)
    {
      // Nothing to do
    }
  }
}

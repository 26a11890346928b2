package com.lanrivia.assist.eclipse.analysis.ui.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricSet;
import com.lanrivia.assist.eclipse.analysis.metrics.metrics.NumberOfLinesMetric;
import com.lanrivia.assist.eclipse.analysis.testsupport.AuditPreferencesDriver;
import com.lanrivia.assist.eclipse.analysis.ui.TestProject;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.preferences.MetricSetManagePanel;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.preferences.MetricSetSelectionPanel;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.util.MetricsPreferences;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The metrics job as the workbench runs it: the popup action computes the metrics of a project
 * and the metrics view shows each with its value. Then a copied metric set with a lower maximum
 * number of lines, chosen on the preference page, flags the lines in the view.
 */
public class MetricsViewTest
{
  @Test
  public void theViewShowsTheComputedMetrics() throws Exception
  {
    MetricsView view = computeMetrics("metricsview");
    assertNotNull(view);
    TreeItem[] items = view.tableTree.getItems();
    assertTrue(items.length > 0);
    for (TreeItem item : items)
      assertTrue(item.getText(0), item.getText(0).length() > 0 && item.getText(1).length() > 0);
  }

  /**
   * Copy... on the Metric Sets tab, with the name the prompt offers, gives the set that the Metrics
   * tab shows; with its maximum number of lines lowered, and made the default that the action uses,
   * it has the view show the number of lines in the violated-bounds color.
   */
  @Test
  public void aCopiedMetricSetWithALowerMaximumFlagsTheLines() throws Exception
  {
    PreferenceDialog dialog = AuditPreferencesDriver.open("com.lanrivia.assist.eclipse.metricsPreferencePage");
    try
    {
      PreferencePage preferencePage = (PreferencePage) dialog.getSelectedPage();
      Control page = preferencePage.getControl();
      Control sets = AuditPreferencesDriver.find(page, MetricSetManagePanel.class, null);
      ((Table) AuditPreferencesDriver.find(sets, Table.class, null)).setSelection(0);
      Display.getCurrent().asyncExec(() -> {
        for (Shell shell : Display.getCurrent().getShells())
          if ("Copy Metric Set".equals(shell.getText()))
            AuditPreferencesDriver.find(shell, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
      });
      AuditPreferencesDriver.find(sets, Button.class, "Copy...").notifyListeners(SWT.Selection, new Event());
      MetricSet copy = ((MetricSetSelectionPanel) AuditPreferencesDriver.find(page, MetricSetSelectionPanel.class, null)).getSelectedMetricSet();
      assertTrue(copy.getName().startsWith("Copy of "));
      ((NumberOfLinesMetric) copy.getAnalysisItem("com.lanrivia.assist.eclipse.metrics.numberOfLines")).getMaximumCount().setMaximum(3);
      AuditPreferencesDriver.find(sets, Button.class, "Set Default").notifyListeners(SWT.Selection, new Event());
      assertTrue(preferencePage.performOk());
    }
    finally
    {
      dialog.close();
    }
    MetricsView view = computeMetrics("metricsset");
    TreeItem lines = null;
    for (TreeItem item : view.tableTree.getItems())
      if (item.getText(0).equals("Number of Lines"))
        lines = item;
    assertEquals(MetricsPreferences.getInstance().getViolatedBoundsColor().getRGB(), lines.getForeground().getRGB());
  }

  /**
   * The metric set combo of a scheduled metrics task, which leads with its "<default>" entry, selects
   * a set added to the list.
   */
  @Test
  public void theSetComboWithADefaultEntrySelectsAnAddedSet() throws Exception
  {
    Shell shell = new Shell(Display.getCurrent());
    try
    {
      AnalysisItemSetList list = new AnalysisItemSetList(MetricManager.getInstance());
      MetricSetSelectionPanel panel = new MetricSetSelectionPanel(shell, SWT.NONE, list, true);
      panel.updateMetricSets();
      MetricSet added = (MetricSet) list.getAnalysisItemSet(0).copy("zz added");
      list.addAnalysisItemSet(added);
      assertSame(added, panel.getSelectedMetricSet());
    }
    finally
    {
      shell.dispose();
    }
  }

  /** Runs the popup action that computes the metrics of a new project of that name; answers the view that shows them. */
  private static MetricsView computeMetrics(String projectName) throws Exception
  {
    TestProject.runAction("com.lanrivia.assist.eclipse.analysis.ui.createMetrics", TestProject.create(projectName),
      MetricManagerUI.METRICS_JOBS_FAMILY);
    return (MetricsView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(MetricsView.VIEW_ID);
  }
}

package com.lanrivia.assist.eclipse.analysis.ui.metrics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.ui.TestProject;

import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The metrics job as the workbench runs it: the popup action computes the metrics of a project
 * and the metrics view shows each with its value.
 */
public class MetricsViewTest
{
  @Test
  public void theViewShowsTheComputedMetrics() throws Exception
  {
    TestProject.runAction("com.lanrivia.assist.eclipse.analysis.ui.createMetrics", TestProject.create("metricsview"),
      MetricManagerUI.METRICS_JOBS_FAMILY);
    MetricsView view = (MetricsView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(MetricsView.VIEW_ID);
    assertNotNull(view);
    TreeItem[] items = view.tableTree.getItems();
    assertTrue(items.length > 0);
    for (TreeItem item : items)
      assertTrue(item.getText(0), item.getText(0).length() > 0 && item.getText(1).length() > 0);
  }
}

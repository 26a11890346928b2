/*
 * Contract for a viewer that is handed a metric result detail and builds an SWT control under a
 * given parent to show it.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultDetail;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface MetricResultDetailViewer
{
  public void setDetail(
    MetricResultDetail detail);

  public Control createControl(
    Composite parent);
}

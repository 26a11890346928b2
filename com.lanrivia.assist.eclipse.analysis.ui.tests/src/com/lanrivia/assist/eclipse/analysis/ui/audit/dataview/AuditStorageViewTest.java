/*
 * Audits a fresh project from the popup action, opens the storage view, takes a stored violation
 * set from local storage, wraps it in a new audit series stored in the same location and opens
 * that series through the view. The test then checks that the editor's tab folder has one tab per
 * registered series presentation and that the first table row shows the stored set's violation
 * count. The second test builds each of the three bar graph models with no data and checks that
 * scaling them to two value labels gives the single label 0.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.dataview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.ViolationCountBarGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.ViolationsByGroupBarGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.ViolationsByProjectBarGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.storage.StoredAuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.assist.eclipse.analysis.ui.TestProject;
import com.lanrivia.assist.eclipse.analysis.ui.audit.AuditManagerUI;
import com.lanrivia.assist.eclipse.analysis.ui.audit.series.editor.AuditSeriesEditor;
import com.lanrivia.swt.graph.data.SegmentedBarGraphData;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * An audit run from the popup menu is stored; the storage view lists it, and a series made of it
 * opens in the series editor with one graph page per registered presentation.
 */
public class AuditStorageViewTest
{
  @Test
  public void aSeriesOfAStoredAuditOpensWithItsGraphPages() throws Exception
  {
    TestProject.runAction("com.lanrivia.assist.eclipse.analysis.ui.auditCode", TestProject.create("auditstorage"), AuditManagerUI.AUDIT_JOBS_FAMILY);
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    // showView opens or activates the view, so its tree can be checked at once.
    AuditStorageView view = (AuditStorageView) page.showView(AuditStorageView.ID_VIEW);
    StorageLocation location = AuditManager.getInstance().getStorageManager().getLocalStorage();
    assertTrue(view.getTree().getItemCount() > 0);

    // The series is made as the view's Create Series item makes it, of a stored result.
    StoredAuditViolationSet stored = null;
    // The raw Iterator goes over every stored violation set, and the loop keeps the last item it
    // yields.
    for (Iterator items = location.itemsOfType(AuditViolationSet.class); items.hasNext();)
      stored = (StoredAuditViolationSet) items.next();
    assertNotNull(stored);
    // A new series named storagetest, in the storage directory, holding just the one stored set.
    AuditSeries series = new AuditSeries(location.getDirectory(), "storagetest");
    series.addStoredViolationSet(stored);
    StoredItem storedSeries = location.createItem(series);
    // The refresh makes the view list the new series item before it is opened.
    view.refresh(location);

    view.openSelection(new StructuredSelection(storedSeries));
    AuditSeriesEditor editor = (AuditSeriesEditor) page.getActiveEditor();
    assertNotNull(editor);
    // The editor's selected page is taken to be a Composite whose parent is the CTabFolder that
    // holds all the pages.
    Composite totals = (Composite) editor.getSelectedPage();
    int presentations = AuditManager.getInstance().getAuditSeriesPresentationDescriptors().length;
    assertEquals(presentations, ((CTabFolder) totals.getParent()).getItemCount());
    Table table = findTable(totals);
    // Column 1 of the first row must equal the stored set's total violation count as a decimal
    // string.
    assertEquals(String.valueOf(((AuditViolationSet) stored.getData()).getViolationCount()), table.getItem(0).getText(1));
    // Closed without saving, so the series editor does not stay open.
    page.closeEditor(editor, false);
  }

  /**
   * Depth-first search for the first Table under a control, the control itself included; returns
   * null when there is none.
   */
  private static Table findTable(Control control)
  {
    if (control instanceof Table) return (Table) control;
    if (control instanceof Composite)
      for (Control child : ((Composite) control).getChildren())
      {
        Table found = findTable(child);
        if (found != null) return found;
      }
    return null;
  }

  @Test
  public void theBarGraphsOfAnAuditWithoutViolationsFitIntoTwoValueLabels()
  {
    // Each graph type gets an empty count array, a maximum of 0 and null as its first argument.
    ViolationCount[] none = new ViolationCount[0];
    SegmentedBarGraphData[] graphs = { new ViolationCountBarGraphData(null, new String[0], none, 0),
      new ViolationsByGroupBarGraphData(null, new AnalysisItemGroup[0], none, 0),
      new ViolationsByProjectBarGraphData(null, new IProject[0], none, 0) };
    for (SegmentedBarGraphData graph : graphs)
    {
      // Even when two labels are allowed, a graph whose values are all 0 yields the one label 0.
      graph.scaleValuesToCount(2);
      assertArrayEquals(new String[] { "0" }, graph.getValueLabels());
    }
  }
}

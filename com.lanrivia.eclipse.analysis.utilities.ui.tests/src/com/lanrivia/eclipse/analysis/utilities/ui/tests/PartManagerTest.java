/*
 * Runs in a live workbench and checks that PartManager passes workbench part events to registered
 * listeners. Each event must reach a listener once even though it was added twice, and removal
 * must stop delivery. Windows opened after registration must also be covered. After each step the
 * tests pump the display so that pending listener setup and part events are delivered before the
 * assertions run.
 */
package com.lanrivia.eclipse.analysis.utilities.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivia.eclipse.analysis.utilities.ui.PartManager;
import com.lanrivia.eclipse.startup.StartupUIManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class PartManagerTest
{
  private static final String VIEW_ID = "org.eclipse.ui.views.ProblemView"; //$NON-NLS-1$

  /**
   * Must run on the UI thread, where Display.getCurrent is not null. It waits up to ten seconds,
   * dispatching events, for StartupUIManager to report that the UI has started, then drains every
   * pending event.
   */
  private static void processEvents()
  {
    Display display = Display.getCurrent();
    long end = System.currentTimeMillis() + 10000;
    while (!StartupUIManager.hasUIStarted() && System.currentTimeMillis() < end)
      if (!display.readAndDispatch())
        Thread.yield();
    while (display.readAndDispatch())
    {
    }
  }

  /**
   * Pumps after showing and again after hiding, so that both part events are delivered before the
   * caller inspects them.
   */
  private static void openAndCloseView(IWorkbenchPage page) throws Exception
  {
    IViewPart view = page.showView(VIEW_ID);
    processEvents();
    page.hideView(view);
    processEvents();
  }

  @Test
  public void partEventsOfTheWorkbenchReachEachListenerOnceUntilRemoved() throws Exception
  {
    final List events = new ArrayList();
    IPartListener2 listener = new IPartListener2()
    {
      public void partOpened(IWorkbenchPartReference partRef)
      {
        if (VIEW_ID.equals(partRef.getId()))
          events.add("opened"); //$NON-NLS-1$
      }

      public void partClosed(IWorkbenchPartReference partRef)
      {
        if (VIEW_ID.equals(partRef.getId()))
          events.add("closed"); //$NON-NLS-1$
      }
    };
    PartManager.addPartListener(listener);
    // The second add checks that a duplicate registration does not double the events.
    PartManager.addPartListener(listener);
    processEvents();

    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    IViewPart existing = page.findView(VIEW_ID);
    // A view that is already open would be reused by showView without an open event, so it is
    // hidden first and its close event is discarded.
    if (existing != null)
    {
      page.hideView(existing);
      processEvents();
      events.clear();
    }
    openAndCloseView(page);
    assertEquals(Arrays.asList(new String[] {"opened", "closed"}), events); //$NON-NLS-1$ //$NON-NLS-2$

    PartManager.removePartListener(listener);
    openAndCloseView(page);
    // No new events after removal, so the list still holds only the two from before.
    assertEquals(2, events.size());
    assertTrue(StartupUIManager.hasUIStarted());
  }

  @Test
  public void partEventsOfAWindowOpenedLaterReachTheListener() throws Exception
  {
    final List events = new ArrayList();
    IPartListener2 listener = new IPartListener2()
    {
      public void partOpened(IWorkbenchPartReference partRef)
      {
        if (VIEW_ID.equals(partRef.getId()))
          events.add("opened"); //$NON-NLS-1$
      }
    };
    PartManager.addPartListener(listener);
    processEvents();

    // A window opened after the listener was added; its part events must still reach the listener.
    IWorkbenchWindow window = PlatformUI.getWorkbench().openWorkbenchWindow(null);
    try
    {
      processEvents();
      IWorkbenchPage page = window.getActivePage();
      IViewPart existing = page.findView(VIEW_ID);
      if (existing != null)
        page.hideView(existing);
      processEvents();
      openAndCloseView(page);
      // This listener implements only partOpened, so closing the view adds nothing.
      assertEquals(Arrays.asList(new String[] {"opened"}), events); //$NON-NLS-1$
    }
    finally
    {
      // Removed in finally, so a failed assertion leaves no listener behind to affect other tests.
      PartManager.removePartListener(listener);
      window.close();
    }
  }
}

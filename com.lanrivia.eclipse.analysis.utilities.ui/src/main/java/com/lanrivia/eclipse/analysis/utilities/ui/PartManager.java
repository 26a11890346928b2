/*
 * Forwards part events from every page of every workbench window to a static array of registered
 * IPartListener2 listeners. The first addPartListener call schedules, for after the UI starts, a
 * window listener plus hooks on windows already open. Each hooked window gets pageTracker, and
 * each hooked page gets the single partTracker, which passes every part event to each listener in
 * registration order. Adding and removing listeners build a new array and swap it in rather than
 * editing the old one.
 */
package com.lanrivia.eclipse.analysis.utilities.ui;

import com.lanrivia.eclipse.startup.IStartupUI;
import com.lanrivia.eclipse.startup.StartupUIManager;

import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Convenience class to manage the monitoring of all workbench parts.
 */
public class PartManager
{
  /**
   * Add a listener to monitor the status of all workbench parts.
   */
  public static void addPartListener(IPartListener2 listener)
  {
    // Null only before the first add, so the workbench hooks are installed once; removing every
    // listener leaves an empty array, not null, and a later add reuses those hooks.
    if (listeners != null)
    {
      // Avoid duplicates:
      int len = listeners.length;
      for (int i = 0; i < len; i++)
      {
        // Identity comparison, so an equal but distinct listener object is still added.
        if (listener == listeners[i])
          return;
      }

      // Add the listener
      IPartListener2[] temp = new IPartListener2[len+1];
      System.arraycopy(listeners, 0, temp, 0, len);
      // Appends at the end, e.g. len 2 gives a three-slot array with the new listener at index 2.
      temp[len] = listener;
      listeners = temp;
    }
    else
    {
      listeners = new IPartListener2[] { listener };

      // Hooking waits for the startupUI callback rather than querying the workbench during this
      // call.
      StartupUIManager.notifyAfterUIStarted(new IStartupUI()
      {
        public void startupUI()
        {
          // Hook every window, including those opened later:

          PlatformUI.getWorkbench().addWindowListener(windowTracker);
          // The window listener is registered first, so windows opened after this point arrive
          // through windowOpened.
          IWorkbenchWindow windows[] = PlatformUI.getWorkbench().getWorkbenchWindows();
          for (int i = 0; i < windows.length; i++)
            hookWindow(windows[i]);
        }
      });
    }
  }

  /**
   * Removes a listener that monitors the status of all workbench parts.
   */
  public static void removePartListener(IPartListener2 listener)
  {
    if (listeners != null)
    {
      int len = listeners.length;

      for(int i = 0; i < listeners.length; i++)
      {
        if (listener == listeners[i])
        {
          // Example: len 3 with a match at i 1 copies index 0, then index 2 into temp[1]; only the
          // first match is removed.
          IPartListener2[] temp = new IPartListener2[len-1];
          System.arraycopy(listeners, 0, temp, 0, i);
          System.arraycopy(listeners, i+1, temp, i, len-i-1);
          listeners = temp;

          return;
        }
      }
    }
  }

  private static void hookWindow(IWorkbenchWindow window)
  {
    // The page listener is added before existing pages are hooked, so later pages are caught by
    // pageOpened.
    window.addPageListener(pageTracker);
    IWorkbenchPage pages[] = window.getPages();
    for (int i = 0; i < pages.length; i++)
      hookPage(pages[i]);
  }

  private static IWindowListener windowTracker = new IWindowListener()
  {
    public void windowActivated(IWorkbenchWindow window)
    {
    }

    public void windowDeactivated(IWorkbenchWindow window)
    {
    }

    public void windowClosed(IWorkbenchWindow window)
    {
    }

    public void windowOpened(IWorkbenchWindow window)
    {
      hookWindow(window);
    }
  };

  private static IPageListener pageTracker = new IPageListener()
  {
    public void pageActivated(IWorkbenchPage page)
    {
    }

    public void pageOpened(IWorkbenchPage page)
    {
      hookPage(page);
    }

    public void pageClosed(IWorkbenchPage page)
    {
      // Closed pages drop partTracker; closed windows have no handler here.
      unhookPage(page);
    }
  };

  private static void hookPage(IWorkbenchPage page)
  {
    page.addPartListener(partTracker);
  }

  private static void unhookPage(IWorkbenchPage page)
  {
    page.removePartListener(partTracker);
  }

  /**
   * One shared instance is added to every hooked page, so unhookPage can remove it by reference.
   */
  private static IPartListener2 partTracker = new IPartListener2()
  {
    public void partActivated(IWorkbenchPartReference partRef)
    {
      if (listeners != null)
      {
        // The loop body is empty; each call and the index increment happen in the update
        // expression.
        for (int i = 0; i < listeners.length; listeners[i++].partActivated(partRef));
      }
    }

    public void partBroughtToTop(IWorkbenchPartReference partRef)
    {
      if (listeners != null)
      {
        for (int i = 0; i < listeners.length; listeners[i++].partBroughtToTop(partRef));
      }
    }

    public void partClosed(IWorkbenchPartReference partRef)
    {
      if (listeners != null)
      {
        for (int i = 0; i < listeners.length; listeners[i++].partClosed(partRef));
      }
    }

    public void partDeactivated(IWorkbenchPartReference partRef)
    {
      if (listeners != null)
      {
        for (int i = 0; i < listeners.length; listeners[i++].partDeactivated(partRef));
      }
    }

    public void partOpened(IWorkbenchPartReference partRef)
    {
      if (listeners != null)
      {
        for (int i = 0; i < listeners.length; listeners[i++].partOpened(partRef));
      }
    }

    public void partHidden(IWorkbenchPartReference partRef)
    {
      if (listeners != null)
      {
        for (int i = 0; i < listeners.length; listeners[i++].partHidden(partRef));
      }
    }

    public void partVisible(IWorkbenchPartReference partRef)
    {
      if (listeners != null)
      {
        for (int i = 0; i < listeners.length; listeners[i++].partVisible(partRef));
      }
    }

    public void partInputChanged(IWorkbenchPartReference partRef)
    {
      if (listeners != null)
      {
        for (int i = 0; i < listeners.length; listeners[i++].partInputChanged(partRef));
      }
    }
  };

  private static IPartListener2[] listeners = null;
}

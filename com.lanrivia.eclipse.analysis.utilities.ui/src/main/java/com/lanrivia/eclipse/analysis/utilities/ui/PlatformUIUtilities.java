package com.lanrivia.eclipse.analysis.utilities.ui;

import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Convenience class for Eclipse UI API stuff
 */
public class PlatformUIUtilities
{
  private PlatformUIUtilities()
  {
  }

  /**
   * Returns the current platform Display
   * @return Display
   */
  public static Display getDisplay()
  {
    // This returns null when no usable workbench window exists. Callers must handle that.
    Shell shell = getShell();
    if (shell == null)
      return null;

    return shell.getDisplay();
  }

  /**
   * Returns the shell for the current workbench window
   * @return Shell
   */
  public static Shell getShell()
  {
    IWorkbenchWindow window = getWorkbenchWindow();
    if (window == null)
      return null;

    return window.getShell();
  }

  /**
   * Returns the active workbench window
   * @return IWorkbenchWindow
   */
  public static IWorkbenchWindow getWorkbenchWindow()
  {
    IWorkbench workbench = PlatformUI.getWorkbench();

    // Use the active (the one with focus) if there is one
    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
    // If no window is active, this falls back to the first window whose shell is not disposed, and
    // returns null if there is none.
    if (window != null)
      return window;

    // Otherwise, just take the first one we can find that's open
    IWorkbenchWindow[] openWindows = workbench.getWorkbenchWindows();
    for(int i = 0; i < openWindows.length; i++)
    {
      if (!openWindows[i].getShell().isDisposed())
        return openWindows[i];
    }
    return null;
  }

  /**
   * For the given view id this opens the view (injecting it into the workbench
   * if needed).  The view will be brought to the top if already visible.
   */
  public static void showView(final String viewId)
  {
    // The view is shown later on the UI thread, so this returns before the view opens. A
    // PartInitException is logged.
    PlatformUIUtilities.asyncExec(new Runnable()
    {
      public void run()
      {
        try
        {
          IWorkbenchWindow win = getWorkbenchWindow();
          IWorkbenchPage page = win.getActivePage();
          page.showView(viewId);
        }
        catch (PartInitException e)
        {
          Logger.log("Failed to show view " + viewId, e);
        }
      }
    });
  }

  /**
   * Returns the wait cursor
   * @return Cursor
   */
  public static Cursor getWaitCursor()
  {
    // The cursor is created once, lazily, and shared. Null is returned, and nothing is cached,
    // while no display is available.
    if (WAIT_CURSOR == null)
    {
      Display display = getDisplay();
      if (display == null)
        return null;

      WAIT_CURSOR = new Cursor(display, SWT.CURSOR_WAIT);
    }

    return WAIT_CURSOR;
  }

  /**
   * Shows the wait cursor
   */
  public static void showWaitCursor()
  {
    Shell shell = getShell();
    if (shell == null)
      return;
    shell.setCursor(getWaitCursor());
  }

  /**
   * Shows the default cursor
   */
  public static void showDefaultCursor()
  {
    Shell shell = getShell();
    if (shell == null)
      return;
    shell.setCursor(null);
  }

  /**
   * Shows cursor while runnable is being executed.
   *
   * @param cursor cursor to display
   * @param runnable what we're running.
   */
  public static void showCursorWhile(Cursor cursor, Runnable runnable)
  {
    // The shell's own cursor is captured so the finally block restores exactly what was shown
    // before.
    Cursor previousCursor = null;
    Shell shell = getShell();

    try
    {
      // With no shell, the runnable still runs, only without the cursor change.
      if (shell != null)
      {
        previousCursor = shell.getCursor();
        shell.setCursor(cursor);
      }

      runnable.run();
    }
    finally
    {
      // This runs even if the runnable throws, so the cursor is never left changed.
      if (shell != null)
        shell.setCursor(previousCursor);
    }
  }

  /**
   * Executes a runnable object asynchronously on the UI thread.
   * Use this when calling from a non-UI thread.
   */
  public static void asyncExec(Runnable runnable)
  {
    if (runnable == null)
      throw new IllegalArgumentException("runnable");

    Display display = getDisplay();
    // Without a display, the runnable is logged and dropped, and it never runs.
    if (display == null)
    {
      Logger.logStackTrace("Failed to execute runnable on UI thread: " + runnable.getClass().getName());
      return;
    }

    display.asyncExec(runnable);
  }

  /**
   * Executes a runnable object asynchronously on the UI thread.
   * Use this when calling from a non-UI thread.
   *
   * Allows also to wrap execution in a cursor.
   *
   * @param cursor cursor shown while the runnable executes
   * @param runnable runnable to execute asynch from UI thread
   */
  public static void asyncExec(final Cursor cursor, final Runnable runnable)
  {
    // The shell and cursor change are resolved when the runnable runs on the UI thread, not at
    // call time.
    asyncExec(new Runnable()
    {
      public void run()
      {
        showCursorWhile(cursor, runnable);
      }
    });
  }

  private static Cursor WAIT_CURSOR = null;
}

/*
 * Detects when the workbench UI has started without blocking the workbench's early-startup call. A
 * minimum-priority daemon thread first waits until the workbench is running, re-checking after
 * each one-second Tracer.traceSleep. It then waits the same way until some workbench window has a
 * shell that is not disposed. Finally it posts StartupUIManager.uiStarted() to that shell's
 * display, so listeners are notified on the UI thread.
 */
package com.lanrivia.eclipse.startup;

import com.lanrivia.eclipse.debug.Tracer;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * StartupListener detects when the UI has started. It waits for the workbench to start and for a shell
 * to open in the workbench, then notifies {@link StartupUIManager#uiStarted()} in the UI thread.
 */
public class StartupListener implements IStartup {

    /**
     * @see StartupPlugin#earlyStartup()
     */
    public void earlyStartup() {
        Tracer.trace(StartupUIManager.STARTUP_UI_OPTION, "earlyStartup");
        /*
         * the waiting is done in a low priority daemon thread so that earlyStartup() returns immediately.
         */
        Thread earlyStartup = new Thread("UI Background Startup") {
            public void run() {
                earlyStartupInBackground();
            }
        };
        // Minimum priority keeps the waiting loop from competing with the workbench's own startup
        // work.
        earlyStartup.setPriority(Thread.MIN_PRIORITY);
        // As a daemon, the thread does not keep the JVM alive if the workbench never opens a
        // window.
        earlyStartup.setDaemon(true);
        earlyStartup.start();
    }

    final void earlyStartupInBackground() {
        Tracer.trace(StartupUIManager.STARTUP_UI_OPTION, "earlyStartupInBackground");
        // The order matters: PlatformUI.getWorkbench(), reached through getShell(), throws
        // IllegalStateException until the workbench is running.
        waitForWorkbench();
        waitForShellToOpen();
        getShell().getDisplay().asyncExec(new Runnable() {
            /**
             * The following code is run in the UI thread.
             */
            public void run() {
                // StartupUIManager.uiStarted() returns early once it has already run, so a second
                // call from another StartupListener does not notify listeners twice.
                StartupUIManager.uiStarted();
            }
        });
    }

    private static void waitForWorkbench() {
        Tracer.trace(StartupUIManager.STARTUP_UI_OPTION, "waiting for workbench to start");
        while (!PlatformUI.isWorkbenchRunning()) {
            Tracer.traceSleep(1000L, null, "StartupListener.waitForWorkbench");
        }
        Tracer.trace(StartupUIManager.STARTUP_UI_OPTION, "workbench has started");
    }

    private static void waitForShellToOpen() {
        Tracer.trace(StartupUIManager.STARTUP_UI_OPTION, "waiting for shell to open");
        while (!isShellOpen()) {
            Tracer.traceSleep(1000L, null, "StartupListener.waitForShellToOpen");
        }
        Tracer.trace(StartupUIManager.STARTUP_UI_OPTION, "shell is open");
    }

    private static boolean isShellOpen() {
        Shell shell = getShell();
        // A null shell means no workbench window exists yet.
        if (shell == null || shell.isDisposed()) {
            return false;
        }
        return true;
    }

    private static Shell getShell() {
        IWorkbenchWindow window = getWorkbenchWindow();
        if (window == null) {
            return null;
        }
        return window.getShell();
    }

    /**
     * @see StartupUIManager#getWorkbenchWindow()
     */
    private static IWorkbenchWindow getWorkbenchWindow() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        // From this background thread the active window is commonly null, so the loop below
        // usually supplies the result.
        IWorkbenchWindow uiWindow = workbench.getActiveWorkbenchWindow();

        if (uiWindow == null) {
            IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
            for (int i = 0; i < windows.length; i++) {
                if (!windows[i].getShell().isDisposed()) {
                    uiWindow = windows[i];
                    break;
                }
            }
        }

        // This is still null when no window has an undisposed shell, which makes isShellOpen()
        // keep waiting.
        return uiWindow;
    }
}

package com.lanrivia.eclipse.startup;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * StartupUIManager allows plug-ins in this product to register for when the workbench UI (shell) has
 * started.
 * <p>
 * UI startup is detected by {@link StartupListener} once the workbench is running and one of its shells
 * has opened.
 * <p>
 * Simply passing an IStartupUI instance to the
 * {@link StartupUIManager#notifyAfterUIStarted(IStartupUI) StartupUIManager.notifyAfterUIStarted(IStartupUI)}
 * method will notify the listener after the UI has started.
 * 
 * @see IStartupUI
 */
public class StartupUIManager {
    static final String STARTUP_UI_OPTION = "com.lanrivia.eclipse.startup/startupUI";

    /**
     * Guarded by the startupUIListeners monitor, as is the list itself.
     */
    private static boolean hasUIStarted = false;

    private static ArrayList startupUIListeners = new ArrayList();

    private StartupUIManager() {
    }

    /**
     * Returns whether the UI (workbench) has started up.
     */
    public static boolean hasUIStarted() {
        synchronized (startupUIListeners) {
            return hasUIStarted;
        }
    }

    /**
     * Notifies listeners that UI (workbench) has started up. The notification occurs in the UI thread.
     * 
     * @see StartupListener#earlyStartup()
     * @see #notifyAfterUIStarted(IStartupUI)
     */
    public static void uiStarted() {
        Tracer.trace(STARTUP_UI_OPTION, "UI has started");

        IStartupUI[] proxies;
        synchronized (startupUIListeners) {
            // Only the first call notifies; later calls return without firing again.
            if (StartupUIManager.hasUIStarted) { return; }
            StartupUIManager.hasUIStarted = true;

            // Listeners are copied and fired outside the lock, so a listener may register others
            // without changing the list under this loop.
            proxies = (IStartupUI[]) startupUIListeners.toArray(new IStartupUI[startupUIListeners.size()]);
        }
        for (int i = 0; i < proxies.length; i++) {
            fireStartupUIEvent(proxies[i]);
        }
    }

    /**
     * Notifies the listener when the UI (workbench) starts up. A null or already registered listener is
     * ignored. If the notification is requested before the UI has started, the notification occurs after
     * the UI has started up. If it is requested afterwards, the listener is notified immediately when called
     * in the UI thread, otherwise in the UI thread once background startup has completed.
     * 
     * @param obj
     *            the listener
     * @see IStartupUI
     */
    public static void notifyAfterUIStarted(final IStartupUI obj) {
        Tracer.trace(STARTUP_UI_OPTION, "notify when UI starts ", obj);

        synchronized (startupUIListeners) {
            // Listeners stay in the list after startup, so registering the same listener again is
            // ignored at any time.
            if (obj == null || startupUIListeners.contains(obj)) { return; }
            startupUIListeners.add(obj);

            // Before startup, uiStarted() will fire it; after startup, it is fired below instead.
            if (!hasUIStarted) { return; }
        }

        final Display display = getWorkbenchDisplay();
        if (display == null) {
            Tracer.trace(STARTUP_UI_OPTION, "failed to notify because display is null");
            return;
        }

        // Already on the UI thread, so it is fired synchronously.
        if (display.getThread() == Thread.currentThread()) {
            fireStartupUIEvent(obj);
            return;
        }

        // Off the UI thread, the call is queued on StartupManager's background thread. It is
        // posted to the UI thread only once early startup has finished.
        StartupManager.notifyAfterStarted(new Runnable() {
            public void run() {
                display.asyncExec(new Runnable() {
                    /**
                     * The following code is run in the UI thread after the workbench has started up.
                     */
                    public void run() {
                        fireStartupUIEvent(obj);
                    }
                });
            }
        });
    }

    /**
     * Exceptions from a listener are logged, so the remaining listeners still run.
     */
    static void fireStartupUIEvent(IStartupUI obj) {
        Tracer.trace(STARTUP_UI_OPTION, "notify UI has started ", obj);
        try {
            obj.startupUI();
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    /**
     * Returns the active workbench window if its shell is open, otherwise the first workbench window with an
     * open shell, or null if there is none.
     * 
     * @see org.eclipse.ui.IWorkbench#getActiveWorkbenchWindow()
     */
    public static IWorkbenchWindow getWorkbenchWindow() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow uiWindow = workbench.getActiveWorkbenchWindow();

        if (uiWindow != null) {
            Shell shell = uiWindow.getShell();
            if (shell != null && !shell.isDisposed()) return uiWindow;
        }

        // Windows whose shell is null or disposed are skipped.
        IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
        for (int i = 0; i < windows.length; i++) {
            uiWindow = windows[i];
            Shell shell = uiWindow.getShell();
            if (shell != null && !shell.isDisposed()) return uiWindow;
        }

        return null;
    }

    public static Shell getWorkbenchShell() {
        IWorkbenchWindow window = getWorkbenchWindow();
        if (window == null) return null;

        return window.getShell();
    }

    public static Display getWorkbenchDisplay() {
        Shell shell = getWorkbenchShell();
        if (shell == null) return null;

        return shell.getDisplay();
    }

    static Class cachedClass;

    public static void resetForTest() {
        StringBuffer msg = new StringBuffer("reset ");
        if (cachedClass == null) {
            try {
                cachedClass = Class.forName("com.lanrivia.eclipse.startup.StartupUIManager");
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
        }
        msg.append(cachedClass.getName());
        Logger.log(msg.toString());

        // After this, a later uiStarted() fires again, and earlier listeners are forgotten.
        hasUIStarted = false;
        startupUIListeners.clear();
    }

}

/*
 * Checks two startup behaviors inside a running platform: a bundle marked for early startup
 * becomes active once the startup plug-in restarts, and a listener registered for UI start runs
 * exactly once. Both tests poll with bounded waits. The second pumps the current display's event
 * loop, so it needs a thread that has a Display.
 */
package com.lanrivia.eclipse.startup.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.lanrivia.eclipse.startup.StartupManager;
import com.lanrivia.eclipse.startup.StartupPlugin;
import com.lanrivia.eclipse.startup.StartupUIManager;

public class StartupTest {
    private static final String SAMPLE = "com.lanrivia.eclipse.startup.tests.sample";

    @Test
    public void enabledBundleIsStartedEarly() throws Exception {
        Bundle sample = Platform.getBundle(SAMPLE);
        // Without this guard, an already active sample would pass the final assertion even if
        // early startup did nothing.
        assertNotEquals("not used yet", Bundle.ACTIVE, sample.getState());
        StartupManager.setStartup(SAMPLE, true);
        // Early startup runs when the startup plug-in starts, as when Eclipse starts.
        Bundle startup = Platform.getBundle(StartupPlugin.PLUGIN_ID);
        // Transient stop and start leave the bundle's persistent autostart setting unchanged.
        startup.stop(Bundle.STOP_TRANSIENT);
        startup.start(Bundle.START_TRANSIENT);
        // Waits at most about 10 seconds, 100 polls of 100 ms, and stops as soon as the sample is
        // active.
        for (int i = 0; i < 100 && sample.getState() != Bundle.ACTIVE; i++)
            Thread.sleep(100);
        assertEquals(Bundle.ACTIVE, sample.getState());
    }

    @Test
    public void listenerIsNotifiedAfterUIStarted() {
        // A one-element array lets the lambda change the count, since captured locals must be
        // effectively final.
        final int[] calls = { 0 };
        StartupUIManager.notifyAfterUIStarted(() -> calls[0]++);
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 10000;
        // Dispatching events lets a notification posted to the UI thread run. When no event is
        // waiting, the thread yields instead of spinning. The loop gives up after 10 seconds.
        while (calls[0] == 0 && System.currentTimeMillis() < end)
            if (!display.readAndDispatch())
                Thread.yield();
        assertTrue(StartupUIManager.hasUIStarted());
        assertEquals(1, calls[0]);
    }
}

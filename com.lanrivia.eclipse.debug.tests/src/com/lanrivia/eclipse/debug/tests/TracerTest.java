/*
 * Drives Tracer through the running framework's DebugOptions service. It toggles debug mode, the
 * master option and a sample option. It checks that tracing needs the master option, plus the
 * named option when one is given, while a null option follows the master alone. After each test
 * both options are set back to false and debug mode is restored.
 */
package com.lanrivia.eclipse.debug.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.osgi.service.debug.DebugOptions;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

import com.lanrivia.eclipse.debug.Tracer;

public class TracerTest {
    private static final String OPTION = "com.lanrivia.eclipse.debug.tests/debug/sample";

    private final DebugOptions options = debugOptions();

    /**
     * Captured at construction, before any test changes the mode, so that restore can put it back.
     */
    private final boolean wasEnabled = options.isDebugEnabled();

    private static DebugOptions debugOptions() {
        BundleContext context = FrameworkUtil.getBundle(TracerTest.class).getBundleContext();
        return context.getService(context.getServiceReference(DebugOptions.class));
    }

    @After
    public void restore() {
        options.setOption(Tracer.DEBUG_OPTION, "false");
        options.setOption(OPTION, "false");
        options.setDebugEnabled(wasEnabled);
    }

    @Test
    public void tracesOnlyWhenMasterAndOptionAreOn() {
        options.setDebugEnabled(true);
        options.setOption(OPTION, "true");
        options.setOption(Tracer.DEBUG_OPTION, "false");
        assertFalse(Tracer.isDebugging());
        assertFalse(Tracer.isTracing(OPTION));

        options.setOption(Tracer.DEBUG_OPTION, "true");
        assertTrue(Tracer.isDebugging());
        assertTrue(Tracer.isTracing(OPTION));
        assertTrue(Tracer.isTracing(null));

        options.setOption(OPTION, "false");
        assertFalse(Tracer.isTracing(OPTION));

        options.setDebugEnabled(false);
        assertFalse(Tracer.isDebugging());
    }
}

package com.lanrivia.eclipse.debug;

import org.eclipse.core.runtime.Platform;

/**
 * Prints trace messages to standard out when the platform runs in debug mode (-debug) with the master option
 * <code>com.lanrivia.eclipse.debug/debug</code> on and, for a named option such as
 * <code>&lt;plugin id&gt;/debug/&lt;option&gt;</code>, that option set to <code>true</code> in the .options file.
 */
public final class Tracer
{
    /** The master trace option of all the plug-ins. */
    public static final String DEBUG_OPTION = "com.lanrivia.eclipse.debug/debug";

    private Tracer()
    {
    }

    /**
     * Answers whether tracing is on at all.
     */
    public static boolean isDebugging()
    {
        return "true".equalsIgnoreCase(Platform.getDebugOption(DEBUG_OPTION));
    }

    /**
     * Answers whether the given trace option is on; <code>null</code> stands for the master option.
     */
    public static boolean isTracing(String option)
    {
        return isDebugging() && (option == null || "true".equalsIgnoreCase(Platform.getDebugOption(option)));
    }

    /**
     * Prints the message if the option is on.
     */
    public static void trace(String option, String message)
    {
        if (isTracing(option))
            System.out.println("[trace] " + (option != null ? option + ": " : "") + message);
    }

    /**
     * Prints the message followed by the object, such as the plug-in or listener it is about, if the option is
     * on; an exception's stack trace is printed after it.
     */
    public static void trace(String option, String message, Object object)
    {
        if (!isTracing(option))
            return;
        trace(option, message + object);
        if (object instanceof Throwable)
            ((Throwable) object).printStackTrace(System.out);
    }

    /**
     * Sleeps for the given time, tracing the wait under the option.
     */
    public static void traceSleep(long milliseconds, String option, String where)
    {
        trace(option, "sleeping " + milliseconds + " ms in " + where);
        try
        {
            Thread.sleep(milliseconds);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}

package com.lanrivia.eclipse.debug;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Writes messages and exceptions to the platform log of the bundle whose class calls it.
 */
public final class Logger
{
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private Logger()
    {
    }

    /**
     * Logs an informational message.
     */
    public static void log(String message)
    {
        log(IStatus.INFO, message, null);
    }

    /**
     * Logs an exception as an error.
     */
    public static void log(Throwable exception)
    {
        log(IStatus.ERROR, exception.toString(), exception);
    }

    /**
     * Logs a message with the exception that caused it as an error.
     */
    public static void log(String message, Throwable exception)
    {
        log(exception == null ? IStatus.INFO : IStatus.ERROR, message, exception);
    }

    /**
     * Logs a message as an error, with the stack trace of the place that calls it.
     */
    public static void logStackTrace(String message)
    {
        log(IStatus.ERROR, message, new Exception("Stack trace"));
    }

    private static void log(int severity, String message, Throwable exception)
    {
        Bundle bundle = callerBundle();
        String id = bundle == null ? "com.lanrivia.eclipse.debug" : bundle.getSymbolicName();
        IStatus status = new Status(severity, id, String.valueOf(message), exception);
        ILog log = bundle == null ? null : Platform.getLog(bundle);
        if (log != null)
            log.log(status);
        else
        {
            System.err.println(id + ": " + message);
            if (exception != null)
                exception.printStackTrace();
        }
    }

    /**
     * Answers the bundle of the first class on the stack outside this package, or this package's own bundle.
     */
    static Bundle callerBundle()
    {
        Class<?> caller = WALKER.walk(frames -> frames.<Class<?>>map(StackWalker.StackFrame::getDeclaringClass)
            .filter(c -> c.getPackage() != Logger.class.getPackage()).findFirst().orElse((Class<?>) Logger.class));
        Bundle bundle = FrameworkUtil.getBundle(caller);
        return bundle != null ? bundle : FrameworkUtil.getBundle(Logger.class);
    }
}

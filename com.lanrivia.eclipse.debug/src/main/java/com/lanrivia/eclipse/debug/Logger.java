package com.lanrivia.eclipse.debug;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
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
     * Logs a message with what it is about, such as the source of a malformed element, as a warning.
     */
    public static void log(String message, Object detail)
    {
        log(IStatus.WARNING, message + ": " + detail, null);
    }

    /**
     * Logs a message as an error, with the stack trace of the place that calls it.
     */
    public static void logStackTrace(String message)
    {
        log(IStatus.ERROR, message, new Exception("Stack trace"));
    }

    /**
     * Logs a message with the status that caused it, the status as its child.
     */
    public static void log(String message, IStatus status)
    {
        Bundle bundle = callerBundle();
        String id = bundle == null ? "com.lanrivia.eclipse.debug" : bundle.getSymbolicName();
        log(bundle, new MultiStatus(id, status.getCode(), new IStatus[] {status}, message, status.getException()));
    }

    /**
     * Logs a status.
     */
    public static void log(IStatus status)
    {
        log(callerBundle(), status);
    }

    private static void log(int severity, String message, Throwable exception)
    {
        Bundle bundle = callerBundle();
        String id = bundle == null ? "com.lanrivia.eclipse.debug" : bundle.getSymbolicName();
        log(bundle, new Status(severity, id, String.valueOf(message), exception));
    }

    private static void log(Bundle bundle, IStatus status)
    {
        ILog log = bundle == null ? null : Platform.getLog(bundle);
        if (log != null)
            log.log(status);
        else
        {
            System.err.println(status.getPlugin() + ": " + status.getMessage());
            if (status.getException() != null)
                status.getException().printStackTrace();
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

package com.lanrivia.eclipse.debug;

/**
 * Traces the memory of the Java virtual machine.
 */
public final class MemoryUtilities
{
    private MemoryUtilities()
    {
    }

    /**
     * Prints the free, total and maximum memory, in kilobytes, when tracing is on.
     */
    public static void dumpMemoryUsageInfo()
    {
        Runtime runtime = Runtime.getRuntime();
        Tracer.trace(null, "free memory = " + runtime.freeMemory() / 1024 + "K, total memory = "
            + runtime.totalMemory() / 1024 + "K, maximum memory = " + runtime.maxMemory() / 1024 + "K");
    }
}

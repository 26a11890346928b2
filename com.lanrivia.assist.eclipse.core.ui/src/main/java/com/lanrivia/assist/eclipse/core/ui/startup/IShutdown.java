package com.lanrivia.assist.eclipse.core.ui.startup;

/**
 * Classes that implement this interface may be registered
 * through the shutdown extension point.
 * They will be notified of the impending shutdown.
 */
public interface IShutdown {

    /* Notification of the impending shutdown; the implementation can
     * determine whether it's ok to shut down
     *
     * @returns <code>true</code> its ok to shut down.
     *          <code>false</code> cancel shutdown
     */
    boolean aboutToShutdown();

}
